package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Crypto;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;

/**
 * Fragment that refreshes on swipe. It holds the state that the nested add-asset dialog writes to.
 */
public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Typeface fatype;
    private ProgressDialog pDialog;
    /**
     * Shared formatter whose maximum fraction digits the price methods change in place, so the
     * last setting carries over to other uses.
     */
    DecimalFormat df;
    private String id;
/**
 * Set true once a price has been displayed and false when the last source fails. It is shared
 * across the fragment and its nested dialogs.
 */
private boolean canAddTrans=false;

    /**
     * Non-static inner dialog, so its network callbacks write the fragment's canAddTrans and df
     * directly.
     */
    public class AddAssetsDialog extends Dialog {

        public Activity c;
        public Dialog d;
        TextView price, dateText;
        PersianDatePickerDialog picker;
        ProgressBar priceProgress;
        private Crypto crypto;
        String gorgDate;

        /**
         * First of three price sources. A non-success result, empty data, a parse error or a
         * network error each fall through to Binance, then to CoinGecko. canAddTrans turns true
         * only once a price is shown.
         */
        private void fetchPriceFromLBank() {
            // The symbol keeps its own case here, e.g. btc gives btc_usdt, unlike the uppercased
            // Binance pair.
            final String symbol = crypto.getSymbol() + "_usdt";
            String urlLBank = "https://api.lbank.info/v2/ticker.do?symbol=" + symbol;

            JsonObjectRequest lbankReq = new JsonObjectRequest(Request.Method.GET, urlLBank, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("result").equals("true") && response.has("data")) {
                                    org.json.JSONArray dataArray = response.getJSONArray("data");
                                    if (dataArray.length() > 0) {
                                        org.json.JSONObject firstItem = dataArray.getJSONObject(0);
                                        // Only the first data entry is read, and its ticker.latest
                                        // is used as the price.
                                        double price = firstItem.getJSONObject("ticker").getDouble("latest");
                                        Log.d("Lbank price", price + "-");
                                        formatAndDisplayPrice(price);
                                        canAddTrans = true;
                                        // The spinner is hidden only on success. Fallbacks leave
                                        // it showing until a later source finishes.
                                        priceProgress.setVisibility(View.GONE);
                                    } else {
                                        Log.d("PriceFetcher", "LBank returned empty data array");
                                        fetchPriceFromBinance();
                                    }
                                } else {
                                    Log.d("PriceFetcher", "LBank returned non-success: " + response.getString("msg"));
                                    fetchPriceFromBinance();
                                }
                            } catch (JSONException e) {
                                Log.d("PriceFetcher", "LBank parsing error: " + e.getMessage());
                                fetchPriceFromBinance();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("PriceFetcher", "LBank error: " + error.getMessage());
                    // If LBank error, fallback to Binance
                    fetchPriceFromBinance();
                }
            });

            AppController.getInstance().addToRequestQueue(lbankReq);
        }

        private void fetchPriceFromBinance() {
            // Binance pairs are joined uppercase with no separator, e.g. btc gives BTCUSDT.
            String symbol = crypto.getSymbol().toUpperCase() + "USDT";
            String urlBinance = "https://api.binance.com/api/v3/ticker/price?symbol=" + symbol;

            JsonObjectRequest binanceReq = new JsonObjectRequest(Request.Method.GET, urlBinance, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The price field is read as a string and then parsed.
                                double price = Double.parseDouble(response.getString("price"));
                                formatAndDisplayPrice(price);
                                canAddTrans = true;
                                priceProgress.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                Log.d("PriceFetcher", "Binance parsing error: " + e.getMessage());
                                // If Binance fails, fallback to CoinGecko
                                fetchPriceFromCoinGecko();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("PriceFetcher", "Binance error: " + error.getMessage());
                    // Fallback to CoinGecko
                    fetchPriceFromCoinGecko();
                }
            });

            AppController.getInstance().addToRequestQueue(binanceReq);
        }

        private void fetchPriceFromCoinGecko() {
            // CoinGecko is keyed by getShortName rather than the symbol. Each entry in prices is
            // read as a pair, with the price at index 1, and the last entry is taken.
            String urlcoin = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/market_chart?vs_currency=usd&days=1";
            Log.d("lasturl", urlcoin);

            JsonObjectRequest coinreq = new JsonObjectRequest(Request.Method.GET,
                    urlcoin, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see data", response.toString());
                            // This is the last source in the chain, so every outcome here hides
                            // the spinner and sets canAddTrans explicitly.
                            if (response.toString().compareTo("[{}]") == 0) {
                                priceProgress.setVisibility(View.GONE);
                                canAddTrans=false;
                                Toasty.error(getActivity(), Lang.t("قیمت به روز رسانی نشد. هیچ منبعی در دسترس نیست.", "The price could not be refreshed — no source is available.")).show();
                            } else {
                                try {
                                    // An empty prices array asks for index -1, which throws a
                                    // JSONException and lands in the parse-error toast below.
                                    JSONArray array = response.getJSONArray("prices");
                                    JSONArray arraya = array.getJSONArray(array.length() - 1);
                                    double price = arraya.getDouble(1);
                                    formatAndDisplayPrice(price);
                                    canAddTrans=true;
                                    priceProgress.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    priceProgress.setVisibility(View.GONE);
                                    canAddTrans=false;
                                    Toasty.error(getActivity(), Lang.t("قیمت به علت خطا در پردازش داده بروز رسانی نشد.", "The price could not be refreshed because the data failed to parse.")).show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);
                    canAddTrans=false;
                    Toasty.error(getActivity(), Lang.t("قیمت به علت ارتباط ضعیف بروز رسانی نشد. لطفا دوباره امتحان کنید.", "The price could not be refreshed because the connection is poor. Please try again.")).show();
                }
            });
            AppController.getInstance().addToRequestQueue(coinreq);
        }

        // Formats the price with a precision fitting its size and shows it
        private void formatAndDisplayPrice(double price) {
            // Larger prices get fewer decimals, e.g. 250.1234 keeps 2 and 0.005 keeps 5. A price
            // exactly on a bound, such as 100, 1 or 0.01, matches no range and falls to the last
            // branch. The setting is written into the shared df, so it carries over to later
            // formats.
            if (price > 100) {
                df.setMaximumFractionDigits(2);
            } else if (price < 100 && price > 1) {
                df.setMaximumFractionDigits(3);
            } else if (price < 1 && price > 0.01) {
                df.setMaximumFractionDigits(4);
            } else if (price < 0.01 && price > 0.001) {
                df.setMaximumFractionDigits(5);
            } else if (price < 0.001 && price > 0.0001) {
                df.setMaximumFractionDigits(6);
            } else if (price < 0.0001 && price > 0.00001) {
                df.setMaximumFractionDigits(8);
            } else if (price < 0.0001 && price > 0.000001) {
                // The branch above already takes everything between 0.00001 and 0.0001, so this
                // one only sees prices above 0.000001 up to 0.00001.
                df.setMaximumFractionDigits(9);
            } else {
                df.setMaximumFractionDigits(10);
            }
            String priceString = convertToEn(price);
            // DecimalFormat follows the default locale, so it may emit Arabic-Indic or Persian
            // digits and separators. This chain maps them back to ASCII, e.g. "۱۲٫۳۴" becomes
            // "12.34" and "٬" becomes ",". Parsing first lets the number be reformatted with the
            // precision chosen above.
            String pri = df.format(Double.parseDouble(priceString))
                    .replace("٠", "0").replace("١", "1")
                    .replace("٢", "2").replace("٣", "3")
                    .replace("٤", "4").replace("٥", "5")
                    .replace("٦", "6").replace("٧", "7")
                    .replace("٨", "8").replace("٩", "9")
                    .replace("٫", ".").replace("۰", "0").replace("۰", "0")
                    .replace("۱", "1").replace("۲", "2")
                    .replace("۳", "3").replace("۴", "4")
                    .replace("۵", "5").replace("۶", "6")
                    .replace("۷", "7").replace("۸", "8")
                    .replace("۹", "9").replace("٫", ".")
                    .replace("٬", ",");
            this.price.setText(pri);
        }

        /**
         * Single-source variant that goes straight to CoinGecko and shows its own spinner.
         * canAddTrans is set true as soon as any response arrives, before the body is checked. Its
         * precision tiers for the smallest prices run one digit lower than formatAndDisplayPrice.
         */
        private void getLastPrice2() {
            priceProgress.setVisibility(View.VISIBLE);
            String urlcoin = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/market_chart?vs_currency=usd&days=1";
            Log.d("lasturl", urlcoin);

            JsonObjectRequest coinreq = new JsonObjectRequest(Request.Method.GET,
                    urlcoin, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see data", response.toString());
                            canAddTrans = true;
                            if (response.toString().compareTo("[{}]") == 0) {
                                return;
                            } else {
                                try {
                                    priceProgress.setVisibility(View.GONE);
                                    JSONArray array = response.getJSONArray("prices");
                                    JSONArray arraya = array.getJSONArray(array.length() - 1);
                                    final double price = arraya.getDouble(1);
                                    if (price > 100) {
                                        df.setMaximumFractionDigits(2);
                                    } else if (price < 100 && price > 1) {
                                        df.setMaximumFractionDigits(3);
                                    } else if (price < 1 && price > 0.01) {
                                        df.setMaximumFractionDigits(4);
                                    } else if (price < 0.01 && price > 0.001) {
                                        df.setMaximumFractionDigits(5);
                                    } else if (price < 0.001 && price > 0.0001) {
                                        df.setMaximumFractionDigits(6);
                                    } else if (price < 0.0001 && price > 0.00001) {
                                        df.setMaximumFractionDigits(7);
                                    } else if (price < 0.0001 && price > 0.000001) {
                                        df.setMaximumFractionDigits(8);
                                    } else {
                                        df.setMaximumFractionDigits(9);
                                    }
                                    String t = convertToEn(price);
                                    String pri = df.format(Double.parseDouble(t))
                                            .replace("٠", "0").replace("١", "1")
                                            .replace("٢", "2").replace("٣", "3")
                                            .replace("٤", "4").replace("٥", "5")
                                            .replace("٦", "6").replace("٧", "7")
                                            .replace("٨", "8").replace("٩", "9")
                                            .replace("٫", ".").replace("۰", "0").replace("۰", "0")
                                            .replace("۱", "1").replace("۲", "2")
                                            .replace("۳", "3").replace("۴", "4")
                                            .replace("۵", "5").replace("۶", "6")
                                            .replace("۷", "7").replace("۸", "8")
                                            .replace("۹", "9").replace("٫", ".")
                                            .replace("٬", ",");
                                    AddAssetsDialog.this.price.setText(pri);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);
                    canAddTrans=false;
                    Toasty.error(getActivity(), Lang.t("قیمت به علت ارتباط ضعیف بروز رسانی نشد. لطفا دوباره امتحان کنید.", "The price could not be refreshed because the connection is poor. Please try again.")).show();
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(coinreq);
        }

        /**
         * Double.toString always gives ASCII digits and may use exponent form, e.g. 1.0E-5, which
         * Double.parseDouble still reads back.
         */
        public String convertToEn(double c) {
            return (c + "").replaceAll("١", "1").replaceAll("٢", "2").replaceAll("٣", "3")
                    .replaceAll("٤", "4").replaceAll("٥", "5").replaceAll("٦", "6").replaceAll("٧", "7")
                    .replaceAll("٨", "8").replaceAll("٩", "9").replaceAll("٠", "0")
                    .replaceAll("/", ",").replaceAll("٫", ",");
        }

        /**
         * Picks the time of day for a date chosen earlier. On OK it fills gorgDate and dateText
         * and requests the price for that moment.
         */
        public class TimeDialog extends Dialog {
            public Activity c;
            public Dialog d;
            int mPersianYear, mPersianMonth,
                    mPersianDay;
            TimePicker mTimePicker;


            Button cancel, ok;
            CardView cardId;
            private TextView title, minprice;

            public TimeDialog(Activity c, int mPersianYear, int mPersianMonth, int mPersianDay) {
                super(c);
                this.c = c;
                this.mPersianYear = mPersianYear;
                this.mPersianMonth = mPersianMonth;
                this.mPersianDay = mPersianDay;

            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_timepicker);
                cancel = findViewById(R.id.cancel);
                ok = findViewById(R.id.ok);

                mTimePicker = findViewById(R.id.timepick);
                // Writes the fragment's fatype and pDialog, replacing whatever they held.
                fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
                pDialog = new ProgressDialog(c);
                try {
                    // Finds the platform's own minute spinner by its system id to limit minutes to
                    // ten-minute steps. If that view isn't present, findViewById returns null, the
                    // exception is caught and the picker keeps its normal minutes.
                    NumberPicker minute = (NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id",
                            "android"));
                    minute.setMinValue(0);//from array first value
                    // Values 0 to 5 index the six labels 00, 10, 20, 30, 40 and 50 built below.
                    minute.setMaxValue(5); //to array last value

                    List<String> a_lis = new ArrayList<>();
                    for (int i = 0; i < 60; i = i + 10) {
                        a_lis.add(String.format("%02d", i));
                    }

                    //set display value (should be 6 values between 0 - 5
                    minute.setDisplayedValues((String[]) a_lis.toArray(new String[a_lis.size()]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // In Persian mode the three fields hold a Jalali date and are converted.
                        // Otherwise they already hold the Gregorian date and are used as they
                        // stand.
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                            timeStampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date currentTimestamp = Calendar.getInstance().getTime();
                            PersianDate persianDate = new PersianDate(currentTimestamp);
                            // The result is ordered year, month, day, as indexed below.
                            int[] something = persianDate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);
                            int minute = mTimePicker.getCurrentMinute();
                            // Only the minute is zero-padded, so hour 9 minute 5 gives 9:05. The
                            // hour and the date parts stay unpadded.
                            if (minute < 10) {
                                gorgDate = (something[0]) + "-" + (something[1]) + "-" + (something[2]) + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute();
                                // dateText shows the Jalali date the user picked, while gorgDate
                                // keeps the converted Gregorian one.
                                dateText.setText((mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute());
                            } else {
                                gorgDate = (something[0]) + "-" + (something[1]) + "-" + (something[2]) + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                dateText.setText((mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":" + minute);

                            }
                            // The price lookup takes day-month-year, the reverse of gorgDate's
                            // year-month-day order.
                            getCoinPriceByDate((something[2]) + "-" + (something[1]) + "-" + (something[0]));

                        } else {
                            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                            Date currentTimestamp = Calendar.getInstance().getTime();
                            timeStampFormat.format(currentTimestamp);

                            int minute = mTimePicker.getCurrentMinute();
                            if (minute < 10) {
                                gorgDate = (mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute();
                                dateText.setText((mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute());
                            } else {
                                gorgDate = (mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                dateText.setText((mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":" + minute);

                            }

                            getCoinPriceByDate((mPersianDay) + "-" + (mPersianMonth) + "-" + (mPersianYear));

                        }
                    }
                });
            }
        }
    }
}
