package app.prinenix.view.fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Crypto;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private LineChart mChart;

    Typeface type;
    Typeface fatype;
    private ArrayList<String> timeList;
    private ArrayList<Float> priceList;
    String formattedDate;
    private Date date;


    ProgressBar chartProgress;
    TextView progressText;

    private double amount;
    private double firstamount;
    private double lastamount;
    TextView daysDollar;

    DecimalFormat df;
    SimpleDateFormat sdf;
    private boolean isLoadingChart;

    Double doubles[][];
    LottieAnimationView progressBar;
    View view;

    private String usdtCoinAmount;
    ArrayList<String> dateLists;
    ArrayList<Crypto> tradesArraylist;

    private void setData(ArrayList<String> xVal, ArrayList<Float> yVal, String days) {
        try {
            ValueFormatter formatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {

                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                        try {

                            SimpleDateFormat currentSDF = new SimpleDateFormat("MM-dd HH:mm");
                            PersianDateFormat pdFormater = new PersianDateFormat("j F H:i");
                            if (days.compareTo("1") == 0) {
                                currentSDF = new SimpleDateFormat("MM-dd HH:mm");
                                pdFormater = new PersianDateFormat("j F H:i");
                            } else if (days.compareTo("7") == 0) {
                                currentSDF = new SimpleDateFormat("MM-dd HH:mm");
                                pdFormater = new PersianDateFormat("j F H:i");
                            } else if (days.compareTo("30") == 0) {
                                currentSDF = new SimpleDateFormat("yyy-MM-dd");
                                pdFormater = new PersianDateFormat("j F");
                            } else if (days.compareTo("90") == 0) {
                                currentSDF = new SimpleDateFormat("yyy-MM-dd");
                                pdFormater = new PersianDateFormat("j F Y");
                            } else if (days.compareTo("365") == 0) {
                                currentSDF = new SimpleDateFormat("yyy-MM-dd");
                                pdFormater = new PersianDateFormat("j F Y");
                            } else if (days.compareTo("max") == 0) {
                                currentSDF = new SimpleDateFormat("yyy-MM-dd");
                                pdFormater = new PersianDateFormat("j F Y");
                            }

                            // The x value is an entry index, so the label is looked up in xVal and
                            // converted to the Persian calendar. Any lookup or parse failure shows
                            // "0".
                            Date ddd = currentSDF.parse(xVal.get((int) value));
                            String pDate = pdFormater.format(new PersianDate(ddd));
                            return pDate;
                        } catch (Exception e) {
                            return "0";
                        }
                    } else {
                        // Outside Persian, the label string is shown as stored. Index 0 and any
                        // index past the end show "0".
                        if (value < xVal.size() && value > 0) {
                            return (xVal.get((int) value));
                        } else {
                            return "0";
                        }
                    }
                }
            };

            ValueFormatter formatter2 = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {

                    // Smaller prices get more decimals, so 150.123 shows as "$150.12" and 0.005
                    // shows as "$0.005".
                    if (value > 100) {
                        df.setMaximumFractionDigits(2);
                    } else if (value < 100 && value > 1) {
                        df.setMaximumFractionDigits(3);
                    } else if (value < 1 && value > 0.01) {
                        df.setMaximumFractionDigits(4);
                    } else if (value < 0.01 && value > 0.001) {
                        df.setMaximumFractionDigits(5);
                    } else if (value < 0.001 && value > 0.0001) {
                        df.setMaximumFractionDigits(6);
                    } else if (value < 0.0001 && value > 0.00001) {
                        df.setMaximumFractionDigits(7);
                    } else if (value < 0.0001 && value > 0.000001) {
                        df.setMaximumFractionDigits(8);
                    } else {
                        df.setMaximumFractionDigits(9);
                    }

                    return ("$" + df.format(value));
                }
            };

            LineDataSet set1;

            ArrayList<Entry> yVals1 = setYAxisValues(yVal);

            set1 = new LineDataSet(yVals1, "");
            Legend legend = mChart.getLegend();
            legend.setEnabled(false);
            set1.setCircleColor(Color.WHITE);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.8f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(0f);

            set1.setDrawHorizontalHighlightIndicator(true);

            set1.setDrawFilled(true);

            Log.d("firstlast", firstamount + " - " + lastamount);

            // df is shared with the y-axis formatter, which changes its fraction digits, so the
            // two-decimal limit is set again before formatting the change.
            df.setMaximumFractionDigits(2);
            // The change is shown as an absolute value, with direction given by color and wording.
            // For example, first 120.5 and last 100 gives "20.5$ down". Equal values fall into the
            // green "up" branch.
            double countAmount = firstamount - lastamount;
            countAmount = Math.abs(countAmount);
            String tString = df.format(countAmount);
            if (firstamount > lastamount) {
                set1.setColor(getResources().getColor(R.color.goodred));
                daysDollar.setTextColor(getResources().getColor(R.color.goodred));
                if (days.compareTo("1") == 0) {
                    daysDollar.setText(tString + Lang.t("$ منفی نسبت به 24 ساعت گذشته", "$ down over the last 24 hours"));
                } else if (days.compareTo("7") == 0) {
                    daysDollar.setText(tString + Lang.t("$ منفی نسبت به 7 روز گذشته", "$ down over the last 7 days"));
                } else if (days.compareTo("30") == 0) {
                    daysDollar.setText(tString + Lang.t("$ منفی نسبت به 1 ماه گذشته", "$ down over the last month"));
                } else if (days.compareTo("365") == 0) {
                    daysDollar.setText(tString + Lang.t("$ منفی نسبت به 1 سال گذشته", "$ down over the last year"));
                } else if (days.compareTo("max") == 0) {
                    daysDollar.setText(tString + Lang.t("$ منفی در کل", "$ down overall"));
                }
                // Gradient fill drawables are used only from API 18 on; older versions get a solid
                // black fill.
                if (Utils.getSDKInt() >= 18) {
                    set1.setFillDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.fade_red));
                } else {
                    set1.setFillColor(Color.BLACK);
                }
            } else {
                set1.setColor(getResources().getColor(R.color.darkgreen));
                daysDollar.setTextColor(getResources().getColor(R.color.darkgreen));
                if (days.compareTo("1") == 0) {
                    daysDollar.setText(tString + Lang.t("$ مثبت نسبت به 24 ساعت گذشته", "$ up over the last 24 hours"));
                } else if (days.compareTo("7") == 0) {
                    daysDollar.setText(tString + Lang.t("$ مثبت نسبت به 7 روز گذشته", "$ up over the last 7 days"));
                } else if (days.compareTo("30") == 0) {
                    daysDollar.setText(tString + Lang.t("$ مثبت نسبت به 1 ماه گذشته", "$ up over the last month"));
                } else if (days.compareTo("365") == 0) {
                    daysDollar.setText(tString + Lang.t("$ مثبت نسبت به 1 سال گذشته", "$ up over the last year"));
                } else if (days.compareTo("max") == 0) {
                    daysDollar.setText(tString + Lang.t("$ مثبت در کل", "$ up overall"));
                }
                if (Utils.getSDKInt() >= 18) {
                    set1.setFillDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.fade_green));
                } else {
                    set1.setFillColor(Color.BLACK);
                }
            }

            mChart.setScaleEnabled(false);
            mChart.setDescription(null);
            mChart.setDrawBorders(false);
            mChart.getAxisLeft().setDrawGridLines(true);
            mChart.getXAxis().setDrawGridLines(false);
            mChart.getXAxis().setTextSize(7f);
            mChart.getXAxis().setTypeface(type);

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                mChart.getXAxis().setTextColor(getResources().getColor(R.color.white));
                mChart.getAxis(YAxis.AxisDependency.LEFT).setTextColor(getResources().getColor(R.color.white));
            } else {
                mChart.getXAxis().setTextColor(getResources().getColor(R.color.grayText2));
                mChart.getAxis(YAxis.AxisDependency.LEFT).setTextColor(getResources().getColor(R.color.grayText2));
            }
            mChart.getAxis(YAxis.AxisDependency.LEFT).setTextSize(8f);
            mChart.setExtraOffsets(0, 0, 10, 0);
            // This resets any previous zoom before the new data is applied.
            mChart.setScaleMinima(0f, 0f);
            mChart.fitScreen();

            YAxis yAxisRight = mChart.getAxis(YAxis.AxisDependency.LEFT);
            yAxisRight.setValueFormatter(formatter2);
            yAxisRight.setStartAtZero(false);
            yAxisRight.setLabelCount(4);
            mChart.getAxisRight().setEnabled(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            // Labels are at least 5 entries apart, so dense ranges don't crowd the axis.
            xAxis.setGranularity(5f); // minimum axis-step (interval) is 5
            xAxis.setGranularityEnabled(true);
            xAxis.setValueFormatter(formatter);
            xAxis.setTypeface(fatype);

            // Only the 1-day range keeps the first and last labels inside the chart edges.
            if (days.compareTo("1") == 0) {
                xAxis.setAvoidFirstLastClipping(true);
            } else {
                xAxis.setAvoidFirstLastClipping(false);
            }
            xAxis.setLabelRotationAngle(345);
            xAxis.setLabelCount(5, false);
            PortfoMarkerView markerView = new PortfoMarkerView(getActivity(), R.layout.marker, xVal, days);

            mChart.setMarkerView(markerView);

            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.getAxisRight().setDrawAxisLine(false);


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(true);
            // The animation is started before setData so that it plays on the new data.
            mChart.animateXY(800, 800, Easing.EaseOutQuad, Easing.EaseOutQuad);

            mChart.setData(data);
            mChart.notifyDataSetChanged();
            mChart.invalidate();

        } catch (Exception e) {

        }
    }


    /**
     * Each point's x is its list index, which matches the index the x-axis formatter uses to look
     * up xVal.
     */
    private ArrayList<Entry> setYAxisValues(ArrayList<Float> jsonArray) {

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < jsonArray.size(); i++) {
            yVals.add(new Entry(i, jsonArray.get(i)));
        }

        return yVals;
    }

    /**
     * Null values become empty strings in place, and the same map is returned. Putting a value on
     * an existing key does not change the map's structure, so iteration continues.
     */
    private Map<String, String> checkParams(Map<String, String> map) {

        for (Map.Entry<String, String> entry : map.entrySet()) {

            if (entry.getValue() == null) {
                map.put(entry.getKey(), "");
            }

        }
        return map;
    }

    // Adds the coin's traded amount up to d3 and stores its dollar value in doubles[coin][col];
    // on the last call the columns are summed and the chart is drawn.
    private void getAmountByDate(Date d3, Date d1, String shortName, boolean nowFlag, boolean isLast, final String days, Double pAmount, int col, int coin) {

        double fAmount;

        // amount is a field that this method only adds to or subtracts from and never resets, so
        // its value carries over from earlier calls.
        if (tradesArraylist.size() > 0) {

            for (int i = 0; i < tradesArraylist.size(); i++) {

                try {
                    if (tradesArraylist.get(i).getShortName().compareTo(shortName) == 0) {

                        try {
                            // Trade dates are read as UTC with minute precision. A date that fails
                            // to parse skips only that trade, through the inner catch.
                            SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                            tempDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date tDate = tempDate.parse(tradesArraylist.get(i).getTransDate());

                            if (nowFlag) {
                                // When nowFlag is set, every trade before d3 counts. Otherwise
                                // only trades strictly between d1 and d3 count, so a trade at
                                // exactly d1 or d3 is left out.
                                if (tDate.getTime() < d3.getTime()) {

                                    // Only "Sell" lowers the holding; every other transaction type
                                    // adds to it.
                                    if (tradesArraylist.get(i).getTransType().compareTo("Sell") == 0) {
                                        amount = amount - Double.parseDouble(tradesArraylist.get(i).getTotalAmountCoin());
                                    } else {
                                        amount = amount + Double.parseDouble(tradesArraylist.get(i).getTotalAmountCoin());
                                    }
                                }

                            } else {

                                if (tDate.getTime() > d1.getTime() && tDate.getTime() < d3.getTime()) {

                                    if (tradesArraylist.get(i).getTransType().compareTo("Sell") == 0) {
                                        amount = amount - Double.parseDouble(tradesArraylist.get(i).getTotalAmountCoin());
                                    } else {
                                        amount = amount + Double.parseDouble(tradesArraylist.get(i).getTotalAmountCoin());
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This is the dollar value of the coin held at this point. For example, a price of 2.5
            // times 4 coins gives 10. When nowFlag is set, usdtCoinAmount is added on top, so
            // "100" gives 110. A non-numeric usdtCoinAmount throws here, outside any catch.
            fAmount = pAmount * amount;
            if (nowFlag) {
                fAmount = fAmount + Double.parseDouble(usdtCoinAmount);
            }

            Log.d("pricex", pAmount + " - " + amount + " == " + fAmount + " -- " + usdtCoinAmount);

            try {
                // An out-of-range coin or col is dropped silently, but the date below is still
                // appended. dateLists gets one entry per call.
                doubles[coin][col] = fAmount;
            } catch (Exception e) {

            }


            // The pattern depends on days. For any other value, sdf keeps whatever pattern it was
            // last given.
            if (days.compareTo("1") == 0) {
                sdf = new SimpleDateFormat("MM-dd HH:mm");
            } else if (days.compareTo("7") == 0) {
                sdf = new SimpleDateFormat("MM-dd HH:mm");
            } else if (days.compareTo("30") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
            } else if (days.compareTo("90") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
            } else if (days.compareTo("365") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
            } else if (days.compareTo("max") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
            }

            // These labels are what the x-axis formatter in setData parses back, so the patterns
            // here and there have to stay the same.
            formattedDate = sdf.format(d3);

            dateLists.add(formattedDate);

            if (isLast) {

                double amToshow = 0;

                // Rows of doubles are coins and columns are time points, so each column's values
                // are summed across every coin up to the row `coin`. Null and zero cells are
                // skipped.
                for (int j = 0; j < col + 1; j++) {
                    for (int k = 0; k < coin + 1; k++) {

                        try {

                            if (doubles[k][j] != null) {
                                if (doubles[k][j] != 0) {
                                    amToshow = amToshow + doubles[k][j];

                                    // firstamount is taken only once the running sum reaches the
                                    // last coin row of column 0, so it holds that column's full
                                    // total. If that last cell is null or zero, firstamount is not
                                    // set here.
                                    if (j == 0 && k == coin) {
                                        firstamount = amToshow;
                                    }

                                    // Column col-1 is visited before col, so lastamount ends as
                                    // col's total. If the last coin's cell in col is null or zero,
                                    // lastamount keeps the col-1 total.
                                    if (k == coin && j == col) {
                                        lastamount = amToshow;
                                    } else if (k == coin && j == col - 1) {
                                        lastamount = amToshow;
                                    }
                                }
                            }


                        } catch (Exception e) {

                        }

                    }

                    // A column whose total is zero is left out. A price and its date label are
                    // always added together, so timeList and priceList keep the same length and
                    // index.
                    if(amToshow != 0){
                        priceList.add((float) amToshow);
                        timeList.add(dateLists.get(j));

                    }
                    amToshow = 0;

                }

                // The chart and its data are set only when at least one column had a nonzero
                // total. Otherwise the progress views stay visible.
                isLoadingChart = false;
                if (timeList.size() > 0) {
                    progressBar.setVisibility(View.GONE);
                    mChart.setVisibility(View.VISIBLE);
                    chartProgress.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    setData(timeList, priceList, days);
                }
            }

        }
    }
}
