package app.prinenix.view.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import es.dmoral.toasty.Toasty;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import ir.hamsaa.persiandatepicker.util.PersianCalendarUtils;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Portfolio screen. It owns the coin list and adapter that AddAssetsDialog fills from its search
 * box.
 */
public class PortfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    ImageView closeSearch;
    private ProgressBar progressbar;
    TextView priceText;
    private ProgressBar smallprogress;
    private String id;
    Typeface fatype;
    LinearLayout contentLayout;
    ArrayList<Crypto> cryptoArrayList;
    /**
     * The adapter type is nested in AddAssetsDialog. It must be non-null before the sheet's search
     * box is edited.
     */
    private AddAssetsDialog.SelectCoinAdapter selectCoinAdapter;

    /**
     * Bottom sheet for entering a buy or sell transaction. Pane first holds the coin search and
     * pane second holds the transaction form. It writes into the activity's cryptoArrayList and
     * selectCoinAdapter.
     */
    public class AddAssetsDialog extends BottomSheetDialog {
        TextView dateText, dateTitle, targetText, targetTimeText, descText, allText, moreText, kotah, mian, boland, pricePerText, totalPrice;
        Button addTransaction;
        EditText price, dollar; //editText
        TextInputLayout inputPrice, inputTotal, inputDesc, inputDollar, inputTarget;//textInputLayout
        RecyclerView recyclerPrice;
        LinearLayout first, second, sellButton, buyButton, contentLayout, termLayout, moreLayout;
        EditText searchEdittext, total, desc, target;
        View back;
        TextView addText, sellText, buyText, dollarPriceText;
        CardView cardDate, cardTotal, cardDesc, cardDollar, cardTarget, cardPrice, cardMore;
        RelativeLayout searchBox;
        public Dialog d;
        ProgressBar priceProgress;
        private TextWatcher mTextEditorWatcher;
        private String enDate;
        private String firstletter;
        private Timer timer2;
        ImageView moreIcon;
        PersianDatePickerDialog picker;
        public Activity c;
        String gorgDate;
        boolean isBuyTransaction = true;
        private boolean isMoreOpen = true, isKotah = false, isMian = false, isBoland = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sheet_portfo_add_asset);
            ViewGroup contentView = findViewById(R.id.sheet_content);
            // The language-specific form is inflated into sheet_content before any findViewById
            // call, so every lookup below depends on this step. c must be set before the dialog is
            // created, because its inflater is used here.
            int layoutId = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0
                    ? R.layout.dialog_addassets : R.layout.dialog_addassets_en;
            c.getLayoutInflater().inflate(layoutId, contentView, true);
            searchEdittext = findViewById(R.id.searchEdittext);
            closeSearch = findViewById(R.id.closeSearch);
            recyclerPrice = findViewById(R.id.recycler_price);
            smallprogress = findViewById(R.id.smallprogress);
            progressbar = findViewById(R.id.progressbar);
            // This assigns the dialog's own contentLayout, which hides the activity field of the
            // same name. closeSearch, smallprogress and progressbar, by contrast, are activity
            // fields filled from this sheet.
            contentLayout = findViewById(R.id.contentLayout);
            first = findViewById(R.id.first);
            second = findViewById(R.id.second);
            termLayout = findViewById(R.id.termLayout);
            sellButton = findViewById(R.id.sellButton);
            buyButton = findViewById(R.id.buyButton);
            searchBox = findViewById(R.id.searchBox);
            back = findViewById(R.id.back);
            sellText = findViewById(R.id.sellText);
            buyText = findViewById(R.id.buyText);
            addText = findViewById(R.id.addText);
            totalPrice = findViewById(R.id.totalPrice);
            dateText = findViewById(R.id.date);
            dateTitle = findViewById(R.id.dateText);
            descText = findViewById(R.id.descText);
            allText = findViewById(R.id.allText);
            moreText = findViewById(R.id.moreText);
            targetText = findViewById(R.id.targetText);
            targetTimeText = findViewById(R.id.targetTimeText);
            kotah = findViewById(R.id.kotah);
            mian = findViewById(R.id.mian);
            boland = findViewById(R.id.boland);
            dollarPriceText = findViewById(R.id.dollarPriceText);
            pricePerText = findViewById(R.id.pricePerText);
            addTransaction = findViewById(R.id.addTransaction);
            inputPrice = findViewById(R.id.input_price);
            inputTotal = findViewById(R.id.input_total);
            inputDesc = findViewById(R.id.input_desc);
            inputDollar = findViewById(R.id.input_dollar);
            inputTarget = findViewById(R.id.input_target);
            price = findViewById(R.id.price);
            total = findViewById(R.id.total);
            desc = findViewById(R.id.desc);
            dollar = findViewById(R.id.dollar);
            target = findViewById(R.id.target);
            cardTotal = findViewById(R.id.cardTotal);
            cardPrice = findViewById(R.id.cardPrice);
            cardDate = findViewById(R.id.cardDate);
            cardDesc = findViewById(R.id.cardDesc);
            cardDollar = findViewById(R.id.cardDollar);
            cardTarget = findViewById(R.id.cardTarget);
            cardMore = findViewById(R.id.cardMore);
            moreIcon = findViewById(R.id.moreIcon);
            moreLayout = findViewById(R.id.moreLayout);
            priceProgress = findViewById(R.id.priceProgress);
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);
            // Price and amount each get two watchers: this validating one, and a total-value one
            // added further down.
            price.addTextChangedListener(new MyTextWatcher(inputPrice));
            total.addTextChangedListener(new MyTextWatcher(inputTotal));

            // The sheet opens in buy mode, matching the default isBuyTransaction = true.
            applyPortfoBuySellMode(true);

            cardMore.setOnClickListener(view -> {
                // isMoreOpen is true while the extra section is collapsed, so a tap then takes the
                // expand branch below. The flag changes only in onAnimationEnd, so a tap during
                // the 600 ms animation still sees the old state.
                if (isMoreOpen == false) {
                    // Collapse slides the section up by its own height while fading it out. GONE
                    // is applied only after the animation ends, so the slide stays visible.
                    moreLayout.animate().translationY(-moreLayout.getHeight()).alpha(0).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            moreLayout.setVisibility(View.GONE);
                            moreIcon.setImageResource(R.drawable.ds_ic_chevron_down);
                            isMoreOpen = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                } else {
                    // Expand sets VISIBLE in onAnimationStart, so the section can slide back to
                    // translationY 0 and fade in.
                    moreLayout.animate().translationY(0).alpha(1).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            moreLayout.setVisibility(View.VISIBLE);
                            moreIcon.setImageResource(R.drawable.ds_ic_chevron_up);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            isMoreOpen = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
            });
            // In Persian mode the sheet shows the current Persian date with minutes dropped
            // (hour:00). gorgDate holds the same moment in the Gregorian calendar, as
            // year-month-day hour:00 with no zero padding. In other languages only dateText is set
            // and gorgDate stays unset. Any exception leaves dateText as the layout defines it.
            try {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    SimpleDateFormat sysdf2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                    Date finalthecurrenttime2 = Calendar.getInstance().getTime();
                    PersianDate pDate = new PersianDate(finalthecurrenttime2);
                    PersianDateFormat pdformater1 = new PersianDateFormat("j-m-Y H:00");
                    String finalthedate2 = pdformater1.format(pDate);
                    dateText.setText(finalthedate2);
                    int[] tags = pDate.jalali_to_gregorian(pDate.getShYear(), pDate.getShMonth(), pDate.getShDay());
                    gorgDate = tags[0] + "-" + tags[1] + "-" + tags[2] + " " + pDate.getHour() + ":00";
                } else {
                    Date currentTime = Calendar.getInstance().getTime();
                    String dateInTheNetallaDesh = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm").format(currentTime);
                    dateText.setText("" + dateInTheNetallaDesh);
                }
            } catch (Exception ignored) {
            }
            getCoins();
            // The dollar rate field is prefilled from the stored dollar price.
            dollar.setText("" + AppController.getInstance().getPrefManger().getDollarPrice());
            // back returns from the form pane to the coin-selection pane.
            back.setOnClickListener(view -> {
                first.setVisibility(View.VISIBLE);
                second.setVisibility(View.GONE);
            });
            buyButton.setOnClickListener(view -> {
                isBuyTransaction = true;
                applyPortfoBuySellMode(true);
                targetText.setVisibility(View.VISIBLE);
                cardTarget.setVisibility(View.VISIBLE);
                targetTimeText.setVisibility(View.VISIBLE);
                termLayout.setVisibility(View.VISIBLE);
            });
            // Sell mode hides the target price and the holding-term choices. Buy mode shows them
            // again.
            sellButton.setOnClickListener(view -> {
                isBuyTransaction = false;
                applyPortfoBuySellMode(false);
                targetText.setVisibility(View.GONE);
                cardTarget.setVisibility(View.GONE);
                targetTimeText.setVisibility(View.GONE);
                termLayout.setVisibility(View.GONE);
            });

            dateText.setOnClickListener(view -> {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    // The earliest year offered is on the picker's Persian calendar. A past-date
                    // check is still needed in onDateSelected because the picker allows later
                    // dates.
                    picker = new PersianDatePickerDialog(c)
                            .setPositiveButtonString(Lang.t("انتخاب", "Select"))
                            .setNegativeButton(Lang.t("بیخیال", "Cancel"))
                            .setTodayButton(Lang.t("امروز", "Today"))
                            .setTodayButtonVisible(true)
                            .setMinYear(1395)
                            .setMaxYear(-1)
                            .setInitDate(-1, 4, 13)
                            .setActionTextColor(getResources().getColor(R.color.colorAccentDark))
                            .setTypeFace(fatype)
                            .setTitleType(2)
                            .setShowInBottomSheet(true)
                            .setListener(new PersianPickerListener() {
                                @Override
                                public void onDateSelected(PersianPickerDate persianPickerDate) {
                                    Log.d("TAG", "onDateSelected: " + persianPickerDate.getTimestamp());
                                    Log.d("TAG", "onDateSelected: " + persianPickerDate.getGregorianDate());
                                    Log.d("TAG", "onDateSelected: " + persianPickerDate.getPersianLongDate());
                                    Log.d("TAG", "onDateSelected: " + persianPickerDate.getPersianMonthName());
                                    Log.d("TAG", "onDateSelected: " + PersianCalendarUtils.isPersianLeapYear(persianPickerDate.getPersianYear()));
                                    long yourmilliseconds = Calendar.getInstance().getTime().getTime();

                                    // A picked date later than now is rejected: the toast appears
                                    // and the same picker is shown again. Otherwise the Persian
                                    // year, month and day go on to TimeDialog.
                                    if (persianPickerDate.getTimestamp() > yourmilliseconds) {
                                        picker.show();
                                        Toasty.info(PortfoActivity.this, Lang.t("تاریخ زمان آینده را برای افزودن تراکنش نمی توانید انتخاب کنید", "You cannot pick a future date and time for a transaction")).show();
                                    } else {


                                        TimePickerDialog.OnTimeSetListener mTimeSetListener =
                                                new TimePickerDialog.OnTimeSetListener() {
                                                    @Override
                                                    public void onTimeSet(TimePicker timePicker, int i, int i1) {

                                                    }
                                                };

                                        TimeDialog timeDialog = new TimeDialog(PortfoActivity.this, persianPickerDate.getPersianYear(), persianPickerDate.getPersianMonth(), persianPickerDate.getPersianDay());
                                        timeDialog.show();
                                    }
                                }

                                @Override
                                public void onDismissed() {
                                }
                            });
                    picker.show();
                } else {
                    Calendar mcurrentDate = Calendar.getInstance();
                    int mYear = mcurrentDate.get(Calendar.YEAR);
                    int mMonth = mcurrentDate.get(Calendar.MONTH);
                    int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog mDatePicker = new DatePickerDialog(PortfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                            // DatePicker months are zero-based, hence the +1. The result is parsed
                            // as dd-MM-yyyy at local midnight. Today therefore always counts as
                            // past, and only later days trigger the toast.
                            enDate = selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear;
                            DateFormat iso8601Format = new SimpleDateFormat("dd-MM-yyyy");
                            Date newdate = new Date();
                            try {
                                // If parsing fails, newdate keeps the time it was created, which
                                // is before now, so the check passes.
                                newdate = iso8601Format.parse(enDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            long yourmilliseconds = newdate.getTime();
                            long yourmilliseconds2 = Calendar.getInstance().getTime().getTime();

                            if (yourmilliseconds > yourmilliseconds2) {
                                Toasty.info(PortfoActivity.this, "You cannot select the future time date to add the transaction").show();
                            } else {

                                TimePickerDialog.OnTimeSetListener mTimeSetListener =
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker timePicker, int i, int i1) {

                                            }
                                        };

                                int max = 12;
                                int min = 0;
                                CustomTimePickerDialog mTimePicker = new CustomTimePickerDialog(PortfoActivity.this, mTimeSetListener, max, min, true, selectedyear, (selectedmonth + 1), selectedday);
                                // The dialog is its own click listener for both buttons.
                                // mTimeSetListener above does nothing.
                                mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, "Select", mTimePicker);
                                mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", mTimePicker);
                                mTimePicker.show();
                            }
                        }
                    }, mYear, mMonth, mDay);
                    mDatePicker.show();
                }
            });
            price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When the edited field becomes empty, the previous total stays on screen;
                    // only a non-empty field recomputes it.
                    if (s.length() != 0) {
                        try {
                            double coinPriceSum;
                            double price2 = 0;
                            if (total.getText().length() > 0)
                                price2 = Double.parseDouble(total.getText().toString());

                            // Total value = price × amount, with an empty amount field counted as
                            // 0. For example, 2.5 × 3 shows 7.5. With at most one fraction digit,
                            // 0.33 × 3 = 0.99 shows as 1. A parse error is swallowed and leaves
                            // the last total on screen.
                            coinPriceSum = Double.parseDouble(s.toString()) * price2;
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(1);
                            // In Persian the dollar sign follows the number; in other languages it
                            // precedes it.
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                totalPrice.setText(c.getString(R.string.totalamount) + " " + df.format(coinPriceSum) + "$");
                            else
                                totalPrice.setText(c.getString(R.string.totalamount) + "$" + df.format(coinPriceSum));
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            total.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        double coinPriceSum;
                        double price2 = 0;
                        // Mirror of the price watcher. Here the price field is parsed before the
                        // try block, so only the amount parse is guarded.
                        if (price.getText().length() > 0)
                            price2 = Double.parseDouble(price.getText().toString());
                        try {
                            coinPriceSum = Double.parseDouble(s.toString()) * price2;
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(1);
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                totalPrice.setText(c.getString(R.string.totalamount) + " " + df.format(coinPriceSum) + "$");
                            else
                                totalPrice.setText(c.getString(R.string.totalamount) + "$" + df.format(coinPriceSum));
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Each term button makes itself the only true flag of isKotah, isMian and isBoland and
            // marks itself with card_green. The other two get the dark or light border. Until one
            // is tapped, all three stay false.
            kotah.setOnClickListener(view -> {
                isKotah = true;
                isMian = false;
                isBoland = false;
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    kotah.setBackgroundResource(R.drawable.card_green);
                    mian.setBackgroundResource(R.drawable.border_accent);
                    boland.setBackgroundResource(R.drawable.border_accent);
                } else {
                    kotah.setBackgroundResource(R.drawable.card_green);
                    mian.setBackgroundResource(R.drawable.border_gray);
                    boland.setBackgroundResource(R.drawable.border_gray);
                }
            });
            mian.setOnClickListener(view -> {
                isKotah = false;
                isMian = true;
                isBoland = false;
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    kotah.setBackgroundResource(R.drawable.border_accent);
                    mian.setBackgroundResource(R.drawable.card_green);
                    boland.setBackgroundResource(R.drawable.border_accent);
                } else {
                    kotah.setBackgroundResource(R.drawable.border_gray);
                    mian.setBackgroundResource(R.drawable.card_green);
                    boland.setBackgroundResource(R.drawable.border_gray);
                }
            });
            boland.setOnClickListener(view -> {
                isKotah = false;
                isMian = false;
                isBoland = true;
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    kotah.setBackgroundResource(R.drawable.border_accent);
                    mian.setBackgroundResource(R.drawable.border_accent);
                    boland.setBackgroundResource(R.drawable.card_green);
                } else {
                    kotah.setBackgroundResource(R.drawable.border_gray);
                    mian.setBackgroundResource(R.drawable.border_gray);
                    boland.setBackgroundResource(R.drawable.card_green);
                }
            });


            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                addText.setTextColor(getResources().getColor(R.color.whitee));
                priceText.setTextColor(getResources().getColor(R.color.whitee));
                dollarPriceText.setTextColor(getResources().getColor(R.color.whitee));
                descText.setTextColor(getResources().getColor(R.color.whitee));
                allText.setTextColor(getResources().getColor(R.color.whitee));
                pricePerText.setTextColor(getResources().getColor(R.color.whitee));
                total.setTextColor(getResources().getColor(R.color.white));
                dateTitle.setTextColor(getResources().getColor(R.color.white));
                dateText.setTextColor(getResources().getColor(R.color.white));
                inputTotal.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                inputDesc.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                inputTarget.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                price.setTextColor(getResources().getColor(R.color.white));
                dollar.setTextColor(getResources().getColor(R.color.white));
                target.setTextColor(getResources().getColor(R.color.white));
                desc.setTextColor(getResources().getColor(R.color.white));
                inputPrice.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                inputDollar.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                totalPrice.setTextColor(getResources().getColor(R.color.white));
                totalPrice.setBackground(getResources().getDrawable(R.drawable.border_accent));
                boland.setTextColor(getResources().getColor(R.color.white));
                boland.setBackground(getResources().getDrawable(R.drawable.border_accent));
                kotah.setTextColor(getResources().getColor(R.color.white));
                kotah.setBackground(getResources().getDrawable(R.drawable.border_accent));
                mian.setTextColor(getResources().getColor(R.color.white));
                mian.setBackground(getResources().getDrawable(R.drawable.border_accent));
                cardTotal.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardDate.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardPrice.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardDollar.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardTarget.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardDesc.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardMore.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                moreText.setTextColor(getResources().getColor(R.color.white));
                targetText.setTextColor(getResources().getColor(R.color.white));
                targetTimeText.setTextColor(getResources().getColor(R.color.white));
            } else {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                addText.setTextColor(getResources().getColor(R.color.grayText2));
                priceText.setTextColor(getResources().getColor(R.color.grayText2));
                dollarPriceText.setTextColor(getResources().getColor(R.color.grayText2));
                allText.setTextColor(getResources().getColor(R.color.grayText2));
                pricePerText.setTextColor(getResources().getColor(R.color.grayText2));
                descText.setTextColor(getResources().getColor(R.color.grayText2));
                total.setTextColor(getResources().getColor(R.color.grayText));
                dateTitle.setTextColor(getResources().getColor(R.color.grayText2));
                dateText.setTextColor(getResources().getColor(R.color.grayText));
                // In light mode inputTarget and target are not recoloured here and keep their
                // layout colours.
                inputTotal.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.grayText3)));
                inputDesc.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.grayText3)));
                price.setTextColor(getResources().getColor(R.color.grayText));
                dollar.setTextColor(getResources().getColor(R.color.grayText));
                desc.setTextColor(getResources().getColor(R.color.grayText));
                inputPrice.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.grayText3)));
                inputDollar.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.grayText3)));
                totalPrice.setTextColor(getResources().getColor(R.color.grayText2));
                totalPrice.setBackground(getResources().getDrawable(R.drawable.border_gray));
                kotah.setTextColor(getResources().getColor(R.color.grayText2));
                kotah.setBackground(getResources().getDrawable(R.drawable.border_gray));
                mian.setTextColor(getResources().getColor(R.color.grayText2));
                mian.setBackground(getResources().getDrawable(R.drawable.border_gray));
                boland.setTextColor(getResources().getColor(R.color.grayText2));
                boland.setBackground(getResources().getDrawable(R.drawable.border_gray));
                cardTotal.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardDate.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardPrice.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardDollar.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardTarget.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardDesc.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardMore.setCardBackgroundColor(getResources().getColor(R.color.white));
                moreText.setTextColor(getResources().getColor(R.color.grayText));
                targetText.setTextColor(getResources().getColor(R.color.grayText));
                targetTimeText.setTextColor(getResources().getColor(R.color.grayText));
            }
            closeSearch.setOnClickListener(view -> searchEdittext.setText(""));

            mTextEditorWatcher = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    // Runs before every edit, including the setText("") from closeSearch. Old
                    // results disappear at once, before the debounced search refills them.
                    // cryptoArrayList and selectCoinAdapter must be set before the user types
                    // here.
                    cryptoArrayList.clear();
                    selectCoinAdapter.notifyDataSetChanged();
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                boolean mToggle = false;

                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        CharSequence first = s.subSequence(0, 1);
                        firstletter = String.valueOf(first);
                        // Only a first character in 0-9, A-Z or a-z reaches the search. Any other
                        // first character shows the type-in-English toast and schedules nothing.
                        if ((!(firstletter.compareTo("") == 0))) {
                            switch (firstletter) {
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

                                    // Debounced search: 700 ms after a keystroke whose first
                                    // character passed the check, the result is handled on the UI
                                    // thread. The Timer thread must not touch the adapter or list
                                    // directly.
                                    timer2 = new Timer();
                                    timer2.schedule(new TimerTask() {
                                        @Override
                                        public void run() {

                                            runOnUiThread(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // A query of one character clears the list instead
                                                    // of searching. getSearchCoin runs only for two or
                                                    // more characters.
                                                    if (s.length() > 1) {
                                                        getSearchCoin(s.toString(), true);
                                                    } else {
                                                        cryptoArrayList.clear();
                                                        selectCoinAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }
                                    }, 700); // 700ms idle time
                                    break;
                                default:
                                    Toast.makeText(PortfoActivity.this, R.string.typeenglish, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                    }
                }
            };
            searchEdittext.addTextChangedListener(mTextEditorWatcher);
            // A single-line box with a Done action, so Enter cannot add a newline to the query.
            searchEdittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchEdittext.setSingleLine();
            // Price is validated before amount, and the first failure stops the request. Amount
            // errors show only once the price passes. Both must pass before addTransact sends
            // anything.
            addTransaction.setOnClickListener(view -> {

                if (!validatePrice()) {
                    return;
                }

                if (!validateTotal()) {
                    return;
                }
                addTransact(ServerUrls.URL + "portfolio/trade/");
            });
        }


        /**
         * Revalidates the price or amount field after each change. The view it holds is a
         * TextInputLayout.
         */
        private class MyTextWatcher implements TextWatcher {
            private View view;

            private MyTextWatcher(View view) {
                this.view = view;
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            /**
             * The watcher is attached with the TextInputLayout, not the EditText, so the switch
             * matches the layout ids. The field is revalidated after every edit.
             */
            public void afterTextChanged(Editable editable) {
                switch (view.getId()) {
                    case R.id.input_total:
                        validateTotal();
                        break;
                    case R.id.input_price:
                        validatePrice();
                        break;
                }
            }
        }
    }
}
