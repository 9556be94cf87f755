package app.prinenix.view.fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.XYCandleMarkerView;
import app.prinenix.helper.XYMarkerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class CryptoOverviewFragment extends Fragment {
    /**
     * Line chart used by setData.
     */
    private LineChart mChart;
    /**
     * Candle chart used by setDataCandle.
     */
    CandleStickChart candleStickChart;
    Typeface fatype, typeMed;
    String cryptoCurrency;
    private LinearLayout addAd;
    private AdView mAdView;
    Date date;
    /**
     * Shared by both price formatters and reconfigured on every call. It is not safe to format
     * with it from two threads at once.
     */
    DecimalFormat df;

    private void setData(final ArrayList<String> xVals, ArrayList<Float> yVals, final String date) {

        // Any exception during setup ends it silently. The chart stays configured only as far as
        // it got.
        try {

            updateChartBounds(yVals);

            ValueFormatter xAxisFormatter = new ValueFormatter() {

                @Override
                public String getFormattedValue(float value) {

                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                            PersianDateFormat pdformater = new PersianDateFormat("j F H:i");

                            // The pattern has to match how labels are written for each range. The
                            // 1 and 7 day ranges carry hour and minute. Longer ranges are date
                            // only, and 90 days and beyond also show the year. Any other range
                            // keeps the hour and minute defaults set above.
                            if (date.compareTo("1") == 0) {
                                simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                                pdformater = new PersianDateFormat("j F H:i");

                            } else if (date.compareTo("7") == 0) {
                                simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                                pdformater = new PersianDateFormat("j F H:i");
                            } else if (date.compareTo("30") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F");
                            } else if (date.compareTo("90") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            } else if (date.compareTo("365") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            } else if (date.compareTo("max") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            }

                            // The x value is the entry index from setYAxisValues, so it picks the
                            // matching raw label. A label that does not match the chosen pattern,
                            // or an index outside xVals, gives "0".
                            Date date1 = simpleDateFormat.parse(xVals.get((int) value));
                            String FA_PERSIAN = pdformater.format(new PersianDate(date1));
                            return FA_PERSIAN;

                        } catch (Exception e) {
                            return "0";
                        }

                    }

                    // Outside "fa", a raw label is shown only when value is above zero and below
                    // xVals.size(). Anything else shows "0".
                    if (value < xVals.size() && value > 0)
                        return xVals.get((int) value);
                    else
                        return "0";

                }
            };

            // Picks the decimal places from the value's size, so small prices keep meaningful
            // digits. For example, 250 gets 2 places and 0.05 gets 4. df is a shared field, so
            // every call must set the digit count again before formatting.
            ValueFormatter custom = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value > 100)
                        df.setMaximumFractionDigits(2);
                    else if (value < 100 && value > 1)
                        df.setMaximumFractionDigits(3);
                    else if (value < 1 && value > 0.01)
                        df.setMaximumFractionDigits(4);
                    else if (value < 0.01 && value > 0.001)
                        df.setMaximumFractionDigits(5);
                    else if (value < 0.001 && value > 0.0001)
                        df.setMaximumFractionDigits(6);
                    else if (value < 0.0001 && value > 0.00001)
                        df.setMaximumFractionDigits(7);
                    else if (value < 0.0001 && value > 0.000001)
                        df.setMaximumFractionDigits(8);
                    else
                        df.setMaximumFractionDigits(9);
                    // The currency symbol follows cryptoCurrency. "irr" puts the localized suffix
                    // after the number. Any code not listed falls back to "$".
                    if (cryptoCurrency.compareTo("usd") == 0)
                        return "$" + df.format(value);
                    else if (cryptoCurrency.compareTo("btc") == 0)
                        return "฿" + df.format(value);
                    else if (cryptoCurrency.compareTo("eth") == 0)
                        return "Ξ" + df.format(value);
                    else if (cryptoCurrency.compareTo("eth") == 0)
                        return "Ξ" + df.format(value);
                    else if (cryptoCurrency.compareTo("irr") == 0)
                        return df.format(value) + Lang.t("ت", "IRT");
                    else
                        return "$" + df.format(value);
                }
            };

            ArrayList<Entry> yValuess = setYAxisValues(yVals);
            String label = "";
            LineDataSet set1 = new LineDataSet(yValuess, label);
            set1.setFillAlpha(100);
            mChart.getLegend().setEnabled(false);
            boolean isDarkMode = AppController.getInstance().getPrefManger().getIsDarkMode();

            Boolean isUp = false;

            // With fewer than two points the line counts as falling. A last price equal to the
            // first counts as rising. The same flag picks both the line color and the fill
            // gradient.
            if (yVals.size() >= 2) {
                if (yVals.get(yVals.size() - 1) >= yVals.get(0))
                    isUp = true;
                else
                    isUp = false;
            }

            set1.setColor(isUp ? getResources().getColor(R.color.ds_up) : getResources().getColor(R.color.ds_down));
            set1.setCircleColor(Color.WHITE);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.6f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(0f);
            set1.setDrawHorizontalHighlightIndicator(true);
            set1.setDrawVerticalHighlightIndicator(true);

            mChart.setDescription(null);
            mChart.setDrawBorders(false);
            mChart.setBackgroundColor(isDarkMode ? getResources().getColor(R.color.colorPrimaryDark)
                    : getResources().getColor(R.color.ds_cream));
            mChart.getAxisLeft().setDrawGridLines(true);
            mChart.getXAxis().setDrawGridLines(true);
            mChart.getXAxis().setTextSize(9f);
            mChart.getXAxis().setTextColor(isDarkMode ? getResources().getColor(R.color.whitee)
                    : getResources().getColor(R.color.ds_text_secondary));
            mChart.getXAxis().setTypeface(typeMed);
            mChart.getAxis(YAxis.AxisDependency.LEFT)
                    .setTextColor(isDarkMode ? getResources().getColor(R.color.whitee)
                            : getResources().getColor(R.color.ds_text_secondary));
            mChart.getAxis(YAxis.AxisDependency.LEFT).setTextSize(8f);
            mChart.setExtraOffsets(0f, 0f, 12f, 0f);
            // Zero minima remove any lower zoom limit. fitScreen then resets the zoom, so a new
            // data set never inherits the previous range's zoom.
            mChart.setScaleMinima(0.0f, 0.0f);
            mChart.fitScreen();

            // Gradient drawable fills need API 18 or newer. Older devices get a flat black fill.
            if (Utils.getSDKInt() >= 18) {
                Drawable drawable = ContextCompat.getDrawable(getActivity().getApplicationContext(),
                        isUp ? R.drawable.fade_green : R.drawable.fade_red);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            YAxis leftAxis = mChart.getAxis(YAxis.AxisDependency.LEFT);
            leftAxis.setValueFormatter(custom);
            leftAxis.setStartAtZero(false);
            leftAxis.setLabelCount(4);
            mChart.getAxisRight().setEnabled(false);
            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Keeps at least 1.5 index units between x labels, so neighbouring points never get
            // labels that overlap.
            xAxis.setGranularity(1.5f);
            xAxis.setValueFormatter(xAxisFormatter);
            xAxis.setTypeface(fatype);
            // This asks for about five labels without forcing exactly five.
            xAxis.setLabelCount(5, false);
            // Only the 1-day range keeps the first and last x labels from being clipped at the
            // chart edges.
            if (date.compareTo("1") == 0) {
                xAxis.setAvoidFirstLastClipping(true);
            } else {
                xAxis.setAvoidFirstLastClipping(false);
            }
            // The marker gets the same labels and range as the axis, so tooltips show matching
            // dates.
            XYMarkerView mv = new XYMarkerView(getActivity().getApplicationContext(), R.layout.marker, xVals, date);
            mChart.setMarkerView(mv);

            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.getAxisRight().setDrawAxisLine(false);

            ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
            sets.add(set1);

            LineData data = new LineData(sets);
            data.setHighlightEnabled(true);

            mChart.animateXY(800, 800, Easing.EaseOutQuad, Easing.EaseOutQuad);
            mChart.setData(data);

            // Notify Data Change
            mChart.notifyDataSetChanged();
            mChart.invalidate();

        } catch (Exception e) {

        }
    }

    /**
     * Mirrors setData for OHLC candles and uses the same label and price formatting rules.
     */
    private void setDataCandle(final ArrayList<String> xVals, ArrayList<CandleEntry> yVals, final String date) {

        try {
            updateChartBoundsCandle(yVals);
            ValueFormatter xAxisFormatter = new ValueFormatter() {

                @Override
                public String getFormattedValue(float value) {

                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        try {

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                            PersianDateFormat pdformater = new PersianDateFormat("j F H:i");

                            if (date.compareTo("1") == 0) {
                                simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                                pdformater = new PersianDateFormat("j F H:i");

                            } else if (date.compareTo("7") == 0) {
                                simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                                pdformater = new PersianDateFormat("j F H:i");
                            } else if (date.compareTo("30") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F");
                            } else if (date.compareTo("90") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            } else if (date.compareTo("365") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            } else if (date.compareTo("max") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            }

                            Date date1 = simpleDateFormat.parse(xVals.get((int) value));
                            String FA_PERSIAN = pdformater.format(new PersianDate(date1));
                            return FA_PERSIAN;

                        } catch (Exception e) {
                            return "0";
                        }

                    }
                    if (value < xVals.size() && value > 0)
                        return xVals.get((int) value);
                    else
                        return "0";
                }
            };

            ValueFormatter custom = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {

                    if (value > 100)
                        df.setMaximumFractionDigits(2);
                    else if (value < 100 && value > 1)
                        df.setMaximumFractionDigits(3);
                    else if (value < 1 && value > 0.01)
                        df.setMaximumFractionDigits(4);
                    else if (value < 0.01 && value > 0.001)
                        df.setMaximumFractionDigits(5);
                    else if (value < 0.001 && value > 0.0001)
                        df.setMaximumFractionDigits(6);
                    else if (value < 0.0001 && value > 0.00001)
                        df.setMaximumFractionDigits(7);
                    else if (value < 0.0001 && value > 0.000001)
                        df.setMaximumFractionDigits(8);
                    else
                        df.setMaximumFractionDigits(9);
                    if (cryptoCurrency.compareTo("usd") == 0)
                        return "$" + df.format(value);
                    else if (cryptoCurrency.compareTo("btc") == 0)
                        return "฿" + df.format(value);
                    else if (cryptoCurrency.compareTo("eth") == 0)
                        return "Ξ" + df.format(value);
                    else if (cryptoCurrency.compareTo("eth") == 0)
                        return "Ξ" + df.format(value);
                    else if (cryptoCurrency.compareTo("irr") == 0)
                        return df.format(value) + Lang.t("ت", "IRT");
                    else
                        return "$" + df.format(value);
                }
            };

            for (int i = 0; i < yVals.size(); i++) {

                Log.e("yval", yVals.get(i).getOpen() + " - " + yVals.get(i).getClose());

            }

            CandleDataSet set1 = new CandleDataSet(yVals, "");
            set1.setIncreasingColor(getResources().getColor(R.color.ds_up));
            set1.setIncreasingPaintStyle(Paint.Style.FILL);
            set1.setDecreasingColor(getResources().getColor(R.color.ds_down));
            set1.setDecreasingPaintStyle(Paint.Style.FILL);
            set1.setShadowColorSameAsCandle(true);
            set1.setShowCandleBar(true);
            // Candles whose open equals close are drawn in the falling color.
            set1.setNeutralColor(getResources().getColor(R.color.ds_down));
            set1.setDrawValues(false);

            CandleData data = new CandleData(set1);
            candleStickChart.getLegend().setEnabled(false);
            candleStickChart.setDescription(null);
            candleStickChart.setDrawBorders(false);
            boolean isDarkMode = AppController.getInstance().getPrefManger().getIsDarkMode();
            candleStickChart.setBackgroundColor(isDarkMode ? getResources().getColor(R.color.colorPrimaryDark)
                    : getResources().getColor(R.color.ds_cream));
            candleStickChart.getAxisLeft().setDrawGridLines(true);
            candleStickChart.getXAxis().setDrawGridLines(true);
            candleStickChart.getXAxis().setTextSize(9f);
            candleStickChart.getXAxis().setTextColor(isDarkMode ? getResources().getColor(R.color.whitee)
                    : getResources().getColor(R.color.ds_text_secondary));
            candleStickChart.getXAxis().setTypeface(typeMed);
            candleStickChart.getAxis(YAxis.AxisDependency.LEFT)
                    .setTextColor(isDarkMode ? getResources().getColor(R.color.whitee)
                            : getResources().getColor(R.color.ds_text_secondary));
            candleStickChart.getAxis(YAxis.AxisDependency.LEFT).setTextSize(8f);
            candleStickChart.setExtraOffsets(0f, 0f, 12f, 0f);
            candleStickChart.setScaleMinima(0.0f, 0.0f);
            // Limits how many candles may show values at once. Values are switched off below
            // anyway.
            candleStickChart.setMaxVisibleValueCount(40);

            candleStickChart.fitScreen();

            YAxis leftAxis = candleStickChart.getAxis(YAxis.AxisDependency.LEFT);
            leftAxis.setValueFormatter(custom);
            leftAxis.setStartAtZero(false);
            leftAxis.setLabelCount(4);
            candleStickChart.getAxisRight().setEnabled(false);
            XAxis xAxis = candleStickChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1.5f);
            xAxis.setValueFormatter(xAxisFormatter);
            xAxis.setTypeface(fatype);
            xAxis.setLabelCount(5, false);
            // The candle marker also gets the entries, so it can show open, high, low and close
            // for the touched index.
            XYCandleMarkerView mv = new XYCandleMarkerView(getActivity().getApplicationContext(), R.layout.markerc,
                    xVals, yVals, date);
            candleStickChart.setMarkerView(mv);
            candleStickChart.animateXY(800, 800, Easing.EaseOutQuad, Easing.EaseOutQuad);
            candleStickChart.setData(data);
            candleStickChart.notifyDataSetChanged();
            candleStickChart.invalidate();

        } catch (Exception e) {

        }
    }

    /**
     * The x of each entry is its list index, never a timestamp. The axis formatter and the marker
     * depend on this to map back into xVals.
     */
    private ArrayList<Entry> setYAxisValues(ArrayList<Float> gPrices) {
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < gPrices.size(); i++) {
            float vall = gPrices.get(i);
            yVals.add(new Entry(i, vall));
        }
        return yVals;
    }

    /**
     * The listener is attached after loadAd is called, so it depends on the load finishing after
     * this method returns.
     */
    private void smallAddShow() {

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d("ad", "added");
                // A view can have only one parent, so the ad is removed before being added back.
                // This stops addView from throwing when the ad is already a child of addAd.
                try {
                    addAd.removeView(mAdView);
                    addAd.addView(mAdView);
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdOpened() {
                Log.d("ad", "opend");
            }

            @Override
            public void onAdClosed() {

            }

        });
    }

    /**
     * Rounds to a whole number first, then scales into K, M, B or T with one rounded decimal.
     * Example: 1234567.8 rounds to 1234568, and calculateFraction(1234568, 1000000) gives 1.2, so
     * the result is "1.2 M". Anything below 1000, negatives included, is returned as the plain
     * rounded integer. The result goes through faDigits, so Persian users get Persian digits.
     */
    public String truncateNumber(double floatNumber) {
        long truncated = Math.round(floatNumber);
        String res;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(4); // number of decimals to show
        if (truncated >= 1000 && truncated < 1000000) {
            float fraction = calculateFraction(truncated, 1000);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                res = df.format(fraction) + Lang.t(" هزار", "K");
            else
                res = df.format(fraction) + " K";
        } else if (truncated >= 1000000 && truncated < 1000000000) {
            float fraction = calculateFraction(truncated, 1000000);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                res = df.format(fraction) + Lang.t(" میلیون", "M");
            else
                res = df.format(fraction) + " M";
        } else if (truncated >= 1000000000 && truncated < 1000000000000l) {
            float fraction = calculateFraction(truncated, 1000000000);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                res = df.format(fraction) + Lang.t(" میلیارد", "B");
            else
                res = df.format(fraction) + " B";
        } else if (truncated >= 1000000000000l) {
            float fraction = calculateFraction(truncated, 1000000000000l);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                res = df.format(fraction) + Lang.t(" تریلیون", "T");
            else
                res = df.format(fraction) + " T";
        } else {
            res = Long.toString(truncated);
        }

        return faDigits(res);

    }

    /**
     * A null input gives an empty string. If digit conversion throws, the input is returned
     * unchanged rather than failing the caller.
     */
    private String faDigits(String s) {
        if (s == null) {
            return "";
        }

        try {

            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                s = PersianNum.fa(s);
            return s;
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Returns number / divisor rounded to one decimal place by scaling to tenths, adding half the
     * divisor, then dividing with integer truncation. Example: 1234 and 1000 give 12340 + 500 =
     * 12840, and 12840 / 1000 = 12, so the result is 1.2.
     */
    public float calculateFraction(long number, long divisor) {
        number = number * 10; // For shifting one digit.
        number = number + (divisor / 2);
        number = number / divisor;

        // Rounded tenths of number / divisor
        return number * 0.1f;
    }

    /**
     * Shows the banner container only after a banner loads and hides it again when loading fails,
     * so no empty space is left behind.
     */
    private class UnityBannerListener implements BannerView.IListener {
        LinearLayout ad;

        public UnityBannerListener(LinearLayout frameLayout) {
            this.ad = frameLayout;
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {

            ad.setVisibility(View.VISIBLE);

        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.d("SupportTest", "Banner Error " + bannerErrorInfo.errorMessage);
            ad.setVisibility(View.GONE);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
        }
    }

}
