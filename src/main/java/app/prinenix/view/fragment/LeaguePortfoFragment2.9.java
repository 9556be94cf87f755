package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DecimalDigitsInputFilter;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;

import es.dmoral.toasty.Toasty;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Fragment whose fields commission, df2, canAddTrans, errorMax and typefa are shared with its
 * inner AddAssetsDialog.
 */
public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Typeface typefa;
    LinearLayout contentLayout, mainLayout;
    ImageView closeSearch;
    private ProgressBar progressbar, smallprogress;

    DecimalFormat df2;
    ArrayList<Crypto> cryptoArrayList;
    private AddAssetsDialog.SelectCoinAdapter selectCoinAdapter;
    ArrayList<Crypto> assetsArrayList;
    private Date date;
    /**
     * Commission rate as a fraction of the order amount. It is used for the percentage label and
     * the displayed commission.
     */
    public double commission;
    private String id;
    /**
     * Set by the amount watcher when the entry exceeds the current balance, and read by the add
     * button.
     */
    private boolean errorMax;
    private String usdtCoinAmount, coinAmount;
    /**
     * Only read in the dialog. While it is false, the add button stays gray and clicking it shows
     * a wait message.
     */
    private boolean canAddTrans;

    /**
     * Dialog for adding a trade. Panel "first" picks a coin and panel "second" is the buy/sell
     * form.
     */
    public class AddAssetsDialog extends Dialog {

        private String firstletter;
        public Activity c;
        public Dialog d;
        LinearLayout contentLayout, second, toggleContainer, usdtSection;
        LinearLayout first;
        ProgressBar priceProgress;
        Button addTransaction;
        boolean isFirst;
        Crypto selectedCoin;
        RecyclerView recyclerPrice;
        EditText searchEdittext;
        RelativeLayout searchBox, back;
        TextView addText, currency, totalPrice, dateText, dateTitle, dollarText, allText, pricePerText, maxUsdError;
        TextView sellText, buyText, sellButton, buyButton, price, totalPriceText, yourAssetText, totalPriceHelpText;
        TextView yourAsset, totalCommissionNum, totalCommission, totalCommissionText, card100;
        LinearLayout commissionGem;
        EditText total;
        /**
         * When true, the amount is the USDT spent; when false, it is the number of coins sold.
         */
        boolean isBuyTransaction = true;
        /**
         * These shadow the fragment's fields of the same names, so everything inside the dialog
         * reads and writes its own copies. They start at "0" so Double.parseDouble in the buy and
         * sell toggles succeeds when the user holds no USDT or none of the selected coin.
         */
        private String usdtCoinAmount = "0", coinAmount = "0";
        private Crypto crypto;
        /**
         * The balance the entry is checked against: USDT in buy mode, the selected coin in sell
         * mode.
         */
        double currentAmount = 0;
        private TextWatcher mTextEditorWatcher;
        /**
         * Takes effect only if set before onCreate, and it gates nothing but the auto-dismiss
         * timer.
         */
        public boolean isStopped = false;
        private Timer timer, timer2;
        Typeface enNum;
        String gorgDate;
        private String transAmount;
        NestedScrollView mainLayout;

        /**
         * Builds both panels, sets the digit tiers from the coin price and wires the toggles,
         * watchers and add button. Several steps dereference the activity and the selected coin.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Log.d("stop", "is " + isStopped);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                setContentView(R.layout.dialog_addassetsportfonew);
            else
                setContentView(R.layout.dialog_addassetsportfonew);
            // Close the dialog automatically after 70 seconds
            if (!isStopped) {
                // The Timer fires on its own thread, so dismiss is posted to the UI thread. It is
                // skipped when the fragment no longer has an activity, and any exception is
                // swallowed.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new TimerTask() {
                                    @Override
                                    public void run() {
                                        dismiss();

                                    }
                                });
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 70000);
            }
            searchEdittext = (EditText) findViewById(R.id.searchEdittext);
            closeSearch = (ImageView) findViewById(R.id.closeSearch);
            recyclerPrice = (RecyclerView) findViewById(R.id.recycler_price);
            smallprogress = (ProgressBar) findViewById(R.id.smallprogress);
            progressbar = (ProgressBar) findViewById(R.id.progressbar);
            contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
            mainLayout = (NestedScrollView) findViewById(R.id.main_layout);
            first = (LinearLayout) findViewById(R.id.first);
            second = (LinearLayout) findViewById(R.id.second);
            sellButton = (TextView) findViewById(R.id.sellButton);
            buyButton = (TextView) findViewById(R.id.buyButton);
            searchBox = (RelativeLayout) findViewById(R.id.searchBox);
            back = (RelativeLayout) findViewById(R.id.back);
            sellText = (TextView) findViewById(R.id.sellText);
            buyText = (TextView) findViewById(R.id.buyText);
            addText = (TextView) findViewById(R.id.addText);
            totalPrice = (TextView) findViewById(R.id.totalPrice);
            dateText = (TextView) findViewById(R.id.date);
            dateTitle = (TextView) findViewById(R.id.dateText);
            yourAssetText = (TextView) findViewById(R.id.yourAssetText);
            yourAsset = (TextView) findViewById(R.id.yourAsset);
            dollarText = (TextView) findViewById(R.id.dollarText);
            maxUsdError = (TextView) findViewById(R.id.maxUsdError);
            totalPriceText = (TextView) findViewById(R.id.totalPriceText);
            card100 = (TextView) findViewById(R.id.card100);
            currency = (TextView) findViewById(R.id.currency);
            totalCommission = (TextView) findViewById(R.id.totalCommission);
            totalPriceHelpText = (TextView) findViewById(R.id.totalPriceHelpText);
            totalCommissionText = (TextView) findViewById(R.id.totalCommissionText);
            totalCommissionNum = (TextView) findViewById(R.id.totalCommissionNum);
            usdtSection = (LinearLayout) findViewById(R.id.usdt_section);
            commissionGem = (LinearLayout) findViewById(R.id.commissionGem);
            toggleContainer = (LinearLayout) findViewById(R.id.toggle_container);
            // getActivity() must be non-null here; a detached fragment throws before the dialog is
            // built.
            typefa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");
            enNum = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINBold.ttf");
            // commission is a fraction, so 0.5 shows as "50.0%".
            totalCommissionNum.setText(commission * 100 + "%");
            allText = (TextView) findViewById(R.id.allText);
            pricePerText = (TextView) findViewById(R.id.pricePerText);
            addTransaction = (Button) findViewById(R.id.addTransaction);
            price = (TextView) findViewById(R.id.price);
            total = (EditText) findViewById(R.id.total);
            priceProgress = (ProgressBar) findViewById(R.id.priceProgress);
            dateText.setTypeface(typefa);
            yourAsset.setTypeface(typefa);
            price.setTypeface(typefa);
            totalPrice.setTypeface(typefa);
            totalCommission.setTypeface(typefa);
            dollarText.setTypeface(typefa);

            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);


            // The dialog width is a share of the screen width: a 1000 px screen gives 600 px on a
            // tablet and 850 px otherwise.
            if (((AppController) getActivity().getApplicationContext()).getIsTablet(getActivity())) {
                mainLayout.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.60);
            } else {
                mainLayout.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.85);

            }

            // The Persian UI shows a Jalali date and keeps its Gregorian equivalent in gorgDate.
            // Other languages show yyyy-MM-dd HH:mm and leave gorgDate unset. Any exception is
            // swallowed, which leaves the date blank.
            try {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                    SimpleDateFormat dateFormatDefault = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                    Calendar calendar = Calendar.getInstance();
                    Date currentTime = calendar.getTime();
                    PersianDate pdate = new PersianDate(currentTime);

                    PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y - H:i");
                    String date2 = pdformater1.format(pdate);
                    dateText.setText(date2);
                    int year = pdate.getShYear();
                    int month = pdate.getShMonth();
                    int day = pdate.getShDay();
                    int[] nums = pdate.jalali_to_gregorian(year, month, day);
                    // The parts are not zero-padded: day 5 of month 3 at 9:07 ends in "-3-5 9:7".
                    gorgDate = nums[0] + "-" + nums[1] + "-" + nums[2] + " " + pdate.getHour() + ":" + pdate.getMinute();
                } else {
                    SimpleDateFormat dateFormatDefault = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                    Calendar calendar = Calendar.getInstance();
                    Date currentTime = calendar.getTime();

                    String cu = dateFormatDefault.format(currentTime);
                    dateText.setText("" + cu);

                }
            } catch (Exception e) {

            }

            // isFirst opens the coin-picker panel and loads coins. The order form stays hidden at
            // this point.
            if (isFirst) {
                getCoins();
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            } else {
                // On the preset path, crypto and assetsArrayList must be set before show(), and
                // the form opens directly with that coin.
                selectedCoin = crypto;
                getLastPrice();
                first.setVisibility(View.GONE);
                second.setVisibility(View.VISIBLE);
                // Picks out the USDT balance and the selected coin's balance. When several entries
                // match, the last one wins. A non-numeric USDT amount throws here, outside any
                // try.
                for (int i = 0; i < assetsArrayList.size(); i++) {
                    if (assetsArrayList.get(i).getSymbol().compareTo("usdt") == 0) {
                        usdtCoinAmount = assetsArrayList.get(i).getTotalAmountCoin();
                        currentAmount = Double.parseDouble(usdtCoinAmount);
                    }

                    if (assetsArrayList.get(i).getSymbol().compareTo(selectedCoin.getSymbol()) == 0) {
                        coinAmount = assetsArrayList.get(i).getTotalAmountCoin();
                    }
                }
                // With no USDT entry, the balance stays "0", so the label shows "$0" and every buy
                // entry above zero sets the error.
                if (usdtCoinAmount.compareTo("") != 0) {
                    currentAmount = Double.parseDouble(usdtCoinAmount);
                    yourAsset.setText("$" + usdtCoinAmount);
                }

                addText.setText(getString(R.string.addtrans) + " " + selectedCoin.getName());
                price.setText(selectedCoin.getPriceUsd());
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                DecimalFormat format = new DecimalFormat();
                format.setRoundingMode(RoundingMode.DOWN);
                try {
                    double pprice = Double.parseDouble(selectedCoin.getPriceUsd());
                    Log.d("pprice", pprice + " -- ");
                    // These tiers match the df2 block below on strict comparisons, so an exact
                    // boundary price also falls to the last branch here.
                    if (pprice > 10000) {
                        format.setMaximumFractionDigits(6);
                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(3, 6);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);

                    } else if (pprice < 10000 && pprice > 1000) {
                        format.setMaximumFractionDigits(5);
                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(5, 5);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);
                    } else if (pprice < 1000 && pprice > 100) {
                        format.setMaximumFractionDigits(4);

                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(5, 4);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);
                    } else if (pprice < 100 && pprice > 5) {
                        format.setMaximumFractionDigits(4);

                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(6, 2);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);
                    } else if (pprice < 5 && pprice > 1) {
                        format.setMaximumFractionDigits(3);

                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(7, 2);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);
                    } else {
                        format.setMaximumFractionDigits(1);

                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(12, 2);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);
                    }
                } catch (Exception e) {
                    format.setMaximumFractionDigits(3);

                }
            }

            // This block runs on both the preset-coin path and the picker path and replaces the
            // filters set above, so its tiers are the ones left on the amount field. With no coin
            // selected yet, reading the price throws, and df2 falls back to 3 fraction digits with
            // no filter installed.
            df2 = new DecimalFormat();
            // DOWN truncates instead of rounding: with 4 fraction digits, 0.123456 shows as
            // "0.1234".
            df2.setRoundingMode(RoundingMode.DOWN);
            try {
                double pprice = Double.parseDouble(selectedCoin.getPriceUsd());
                // The comparisons are strict, so a price exactly on a boundary (10000, 1000, 100,
                // 5 or 1) falls to the last branch: 2 fraction digits and the (12, 2) filter.
                if (pprice > 10000) {
                    df2.setMaximumFractionDigits(6);
                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(3, 6);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);

                } else if (pprice < 10000 && pprice > 1000) {
                    df2.setMaximumFractionDigits(5);

                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(5, 5);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);
                } else if (pprice < 1000 && pprice > 100) {
                    df2.setMaximumFractionDigits(4);

                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(5, 4);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);
                } else if (pprice < 100 && pprice > 5) {
                    df2.setMaximumFractionDigits(4);

                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(6, 3);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);
                } else if (pprice < 5 && pprice > 1) {
                    df2.setMaximumFractionDigits(3);

                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(7, 2);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);
                } else {
                    df2.setMaximumFractionDigits(2);

                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(12, 2);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);
                }
            } catch (Exception e) {
                df2.setMaximumFractionDigits(3);

            }


            // Dismisses this dialog first, then opens the commission dialog on c, which must be
            // set before this click.
            commissionGem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    new ReduceCommissionDialog(c).show();
                }
            });

            card100.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fills in the whole balance via Double.toString, so 12.5 becomes "12.5" but
                    // 0.0001 becomes "1.0E-4".
                    total.setText(currentAmount + "");
                }
            });

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches to buy mode, where the entry is in USDT and is checked against the
                    // USDT balance. Clearing the field does not reset the totals already shown.
                    yourAsset.setText("$" + usdtCoinAmount);
                    allText.setText(Lang.t("مقدار سفارش (تتر)", "Order amount (USDT)"));
                    currentAmount = Double.parseDouble(usdtCoinAmount);
                    isBuyTransaction = true;
                    currency.setText("USDT");
                    total.setText("");
                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        buyButton.setBackground(getResources().getDrawable(R.drawable.toggle_buy_dark));
                        sellButton.setBackground(getResources().getDrawable(R.drawable.toggle_inactive_dark));
                        buyButton.setTextColor(getResources().getColor(R.color.white));
                        sellButton.setTextColor(getResources().getColor(R.color.white));

                    } else {
                        buyButton.setBackground(getResources().getDrawable(R.drawable.toggle_buy));
                        sellButton.setBackground(getResources().getDrawable(R.drawable.toggle_inactive));

                        buyButton.setTextColor(getResources().getColor(R.color.goodgreen2));
                        sellButton.setTextColor(getResources().getColor(R.color.grayText));

                    }
                    // canAddTrans only picks the button colour here; the click handler checks it
                    // again.
                    if (canAddTrans) {
                        addTransaction.setBackgroundResource(R.drawable.card_green);

                    } else {
                        addTransaction.setBackgroundResource(R.drawable.card_gray2);

                    }
                }
            });

            sellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sell mode: the entry is in coin units and is checked against the coin
                    // balance. coinAmount stays "0" when the user holds none of the coin, so any
                    // positive entry sets the error. selectedCoin must already be set.
                    yourAsset.setText(coinAmount + " " + selectedCoin.getSymbol().toUpperCase());
                    allText.setText(Lang.t("مقدار سفارش (", "Order amount (") + selectedCoin.getSymbol().toUpperCase() + ")");
                    currentAmount = Double.parseDouble(coinAmount);
                    currency.setText(selectedCoin.getSymbol().toUpperCase());
                    isBuyTransaction = false;
                    total.setText("");

                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        buyButton.setBackground(getResources().getDrawable(R.drawable.toggle_inactive_dark));
                        sellButton.setBackground(getResources().getDrawable(R.drawable.toggle_sell_dark));
                        buyButton.setTextColor(getResources().getColor(R.color.white));
                        sellButton.setTextColor(getResources().getColor(R.color.white));

                    } else {
                        buyButton.setBackground(getResources().getDrawable(R.drawable.toggle_inactive));
                        sellButton.setBackground(getResources().getDrawable(R.drawable.toggle_sell));
                        buyButton.setTextColor(getResources().getColor(R.color.grayText));
                        sellButton.setTextColor(getResources().getColor(R.color.goodred3));

                    }
                    if (canAddTrans) {
                        addTransaction.setBackgroundResource(R.drawable.card_red);

                    } else {
                        addTransaction.setBackgroundResource(R.drawable.card_gray2);

                    }
                }
            });


            total.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // An empty entry updates nothing, so the totals, the error line and errorMax
                    // keep the values from the last non-empty entry.
                    if (s.length() != 0) {
                        // Both the ASCII comma and the Arabic thousands separator (U+066C) are
                        // stripped before parsing, because grouped numbers can carry either
                        // separator depending on locale.
                        String t = s.toString().replace(",", "");
                        t = t.toString().replace("\u066c", "");

                        double p1 = 0;
                        try {
                            // Any parse failure in this block lands in the empty catch below and
                            // leaves every displayed total unchanged.
                            if (price.getText().length() > 0) {
                                p1 = Double.parseDouble(price.getText().toString().replace(",", ""));
                            } else {

                                p1 = 0;
                            }


                            double ToatlPricedouble = Double.parseDouble(t.toString());
                            double ToatlPricedouble2 = ToatlPricedouble * p1;
                            DecimalFormat format = new DecimalFormat();
                            format.setMaximumFractionDigits(2);
                            totalPrice.setVisibility(View.VISIBLE);
                            totalCommission.setVisibility(View.VISIBLE);

                            if (isBuyTransaction) {
                                // The entry is compared with currentAmount, which the toggles set
                                // to the USDT or coin balance. errorMax carries the result to the
                                // add button.
                                if (ToatlPricedouble > currentAmount) {
                                    maxUsdError.setVisibility(View.VISIBLE);
                                    addTransaction.setBackgroundResource(R.drawable.card_gray2);

                                    errorMax = true;
                                } else {
                                    maxUsdError.setVisibility(View.GONE);
                                    addTransaction.setBackgroundResource(R.drawable.card_green);

                                    errorMax = false;

                                }
                            } else {
                                if (Double.parseDouble(total.getText().toString().replace(",", "")) > currentAmount) {
                                    maxUsdError.setVisibility(View.VISIBLE);
                                    addTransaction.setBackgroundResource(R.drawable.card_gray2);

                                    errorMax = true;
                                } else {
                                    maxUsdError.setVisibility(View.GONE);
                                    addTransaction.setBackgroundResource(R.drawable.card_red);

                                    errorMax = false;

                                }
                            }


                            // This price parse also strips U+066C, unlike the one at the top of
                            // the block.
                            String pr = price.getText().toString().replace("\u066c", "").replace(",", "");
                            if (isBuyTransaction) {
                                // In buy mode the entry is USDT and the result is in coins, after
                                // a 0.999998 factor. Example: 100 USDT at a price of 50000 gives
                                // 99.9998 / 50000 = 0.001999996, which df2 (6 digits, rounding
                                // down) shows as "0.001999".
                                double p = ((ToatlPricedouble * 0.999998) / Double.parseDouble(pr));
                                totalPrice.setText(df2.format(p) + " " + selectedCoin.getSymbol().toUpperCase());
                                transAmount = outerFragment().df2.format(p);
                            } else {
                                // In sell mode the entry in coins times the price gives dollars: 2
                                // coins at 30 shows "$60".
                                totalPrice.setText("$" + df2.format(ToatlPricedouble2));
                                transAmount = outerFragment().df2.format(ToatlPricedouble2);
                            }

                            // The commission's digit count follows the coin price, using the same
                            // strict boundaries as df2. This format keeps DecimalFormat's default
                            // rounding and does not truncate.
                            if (p1 > 10000) {
                                format.setMaximumFractionDigits(6);
                            } else if (p1 < 10000 && p1 > 1000) {
                                format.setMaximumFractionDigits(5);
                            } else if (p1 < 1000 && p1 > 100) {
                                format.setMaximumFractionDigits(4);
                            } else if (p1 < 100 && p1 > 5) {
                                format.setMaximumFractionDigits(3);
                            } else if (p1 < 5 && p1 > 1) {
                                format.setMaximumFractionDigits(3);
                            } else {
                                format.setMaximumFractionDigits(2);
                            }

                            if (isBuyTransaction) {
                                // In buy mode the commission is in coins and uses the raw entry
                                // without the 0.999998 factor. In sell mode it is in dollars with
                                // 2 digits: selling 2 coins at 30 with commission 0.5 shows "$30".
                                totalCommission.setText(format.format((ToatlPricedouble * commission) / p1) + " " + selectedCoin.getSymbol().toUpperCase());
                            } else {
                                format.setMaximumFractionDigits(2);
                                totalCommission.setText("$" + format.format(ToatlPricedouble2 * commission));
                            }


                        } catch (Exception e) {
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                toggleContainer.setBackground(getResources().getDrawable(R.drawable.toggle_background_dark));
                usdtSection.setBackground(getResources().getDrawable(R.drawable.input_background_dark));
                currency.setTextColor(getResources().getColor(R.color.white));
                addText.setTextColor(getResources().getColor(R.color.white));
                allText.setTextColor(getResources().getColor(R.color.white));
                yourAsset.setTextColor(getResources().getColor(R.color.white));
                totalPriceText.setTextColor(getResources().getColor(R.color.white));

                yourAssetText.setTextColor(getResources().getColor(R.color.white));
                pricePerText.setTextColor(getResources().getColor(R.color.white));
                price.setTextColor(getResources().getColor(R.color.whitee));
                total.setHintTextColor(getResources().getColor(R.color.whiteee));
                total.setTextColor(getResources().getColor(R.color.white));
                dateTitle.setTextColor(getResources().getColor(R.color.white));
                dateText.setTextColor(getResources().getColor(R.color.white));
                dollarText.setTextColor(getResources().getColor(R.color.white));
                totalPrice.setTextColor(getResources().getColor(R.color.white));
                totalPrice.setBackground(getResources().getDrawable(R.drawable.border_accent));
                totalCommission.setTextColor(getResources().getColor(R.color.white));
                totalCommission.setBackground(getResources().getDrawable(R.drawable.border_accent));
                totalPriceHelpText.setTextColor(getResources().getColor(R.color.white));
                totalCommissionText.setTextColor(getResources().getColor(R.color.white));
                totalCommissionNum.setTextColor(getResources().getColor(R.color.white));

            } else {

                contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                toggleContainer.setBackground(getResources().getDrawable(R.drawable.toggle_background));
                usdtSection.setBackground(getResources().getDrawable(R.drawable.input_background));
                currency.setTextColor(getResources().getColor(R.color.grayText3));
                addText.setTextColor(getResources().getColor(R.color.grayText2));
                yourAsset.setTextColor(getResources().getColor(R.color.grayText2));
                totalPriceText.setTextColor(getResources().getColor(R.color.grayText2));

                yourAssetText.setTextColor(getResources().getColor(R.color.grayText2));
                allText.setTextColor(getResources().getColor(R.color.grayText2));
                pricePerText.setTextColor(getResources().getColor(R.color.grayText2));
                price.setTextColor(getResources().getColor(R.color.grayText2));
                total.setTextColor(getResources().getColor(R.color.grayText));
                total.setHintTextColor(getResources().getColor(R.color.grayText4));
                dateTitle.setTextColor(getResources().getColor(R.color.grayText2));
                dateText.setTextColor(getResources().getColor(R.color.grayText2));
                dollarText.setTextColor(getResources().getColor(R.color.grayText2));
                totalPrice.setTextColor(getResources().getColor(R.color.grayText2));
                totalPrice.setBackground(getResources().getDrawable(R.drawable.border_gray));
                totalCommission.setTextColor(getResources().getColor(R.color.grayText2));
                totalCommission.setBackground(getResources().getDrawable(R.drawable.border_gray));
                totalPriceHelpText.setTextColor(getResources().getColor(R.color.grayText2));
                totalCommissionText.setTextColor(getResources().getColor(R.color.grayText2));
                totalCommissionNum.setTextColor(getResources().getColor(R.color.grayText2));

            }

            closeSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEdittext.setText("");
                }
            });

            // beforeTextChanged empties the result list on every edit, so cryptoArrayList and
            // selectCoinAdapter must exist before the user types.
            TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
                boolean mToggle = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    cryptoArrayList.clear();
                    selectCoinAdapter.notifyDataSetChanged();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    if (s.length() > 0) {
                        // Search only when the query starts with an English letter or a digit
                        CharSequence first = s.subSequence(0, 1);
                        firstletter = String.valueOf(first);
                        if (firstletter.compareTo("") != 0) {
                            switch (firstletter) {
                                case "a":
                                case "b":
                                case "c":
                                case "d":
                                case "e":
                                case "f":
                                case "g":
                                case "h":
                                case "i":
                                case "j":
                                case "k":
                                case "l":
                                case "m":
                                case "n":
                                case "o":
                                case "p":
                                case "q":
                                case "r":
                                case "s":
                                case "t":
                                case "u":
                                case "v":
                                case "w":
                                case "x":
                                case "y":
                                case "z":
                                case "0":
                                case "1":
                                case "2":
                                case "3":
                                case "4":
                                case "5":
                                case "6":
                                case "7":
                                case "8":
                                case "9":
                                case "A":
                                case "B":
                                case "C":
                                case "D":
                                case "E":
                                case "F":
                                case "G":
                                case "H":
                                case "I":
                                case "J":
                                case "K":
                                case "L":
                                case "M":
                                case "N":
                                case "O":
                                case "P":
                                case "Q":
                                case "R":
                                case "S":
                                case "T":
                                case "U":
                                case "V":
                                case "W":
                                case "X":
                                case "Y":
                                case "Z":

                                    // s is the live Editable, so when the 700 ms delay ends the
                                    // query is whatever the field holds at that moment, not the
                                    // text that scheduled the search. A one-character query clears
                                    // the list instead of searching.
                                    timer2 = new Timer();
                                    timer2.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            getActivity().runOnUiThread(new TimerTask() {
                                                @Override
                                                public void run() {


                                                    if (s.length() > 1) {

                                                        getSearchCoin(s.toString(), true);

                                                    } else {
                                                        cryptoArrayList.clear();
                                                        selectCoinAdapter.notifyDataSetChanged();
                                                    }

                                                }
                                            });
                                        }
                                    }, 700);
                                    break;
                                default:
                                    // Any other first character, such as a Persian letter, only
                                    // shows a toast and triggers no search.
                                    Toast.makeText(getActivity(), R.string.typeenglish, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                }
            };

            mTextEditorWatcher = fieldValidatorTextWatcher;
            searchEdittext.addTextChangedListener(mTextEditorWatcher);
            searchEdittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchEdittext.setSingleLine();

            // The checks run in order: validateTotal, then the balance error from the last
            // non-empty entry, then canAddTrans. The trade is posted only when all three pass.
            addTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateTotal()) {
                        if (errorMax) {
                            Toasty.warning(getActivity(), Lang.t("موجودی شما کمتر از مقداریست که وارد کرده اید.", "Your balance is lower than the amount you entered.")).show();
                        } else {
                            if (canAddTrans) {
                                addTransact(ServerUrls.URL + "trading-game/trade");
                            } else {
                                Toasty.info(getActivity(), Lang.t("تا بروزرسانی قیمت صبر کنید", "Wait for the price to refresh")).show();

                            }

                        }
                    }
                }
            });
        }


    }


}
