package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DecimalDigitsInputFilter;
import app.prinenix.helper.Lang;
import app.prinenix.model.Crypto;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import es.dmoral.toasty.Toasty;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private String id;
    ArrayList<Crypto> assetsArrayList;
    private Date date;
    DecimalFormat df2;
    View view;
    private String usdtCoinAmount;
    private String coinAmount;


    /**
     * Two-panel dialog: "first" holds the coin list and "second" the amount and date entry shown
     * after a coin is picked.
     */
    public class AddAssetsDialog extends Dialog {

        /**
         * These shadow the fragment's fields of the same name, and the coin adapter reads and
         * writes these copies, which start at "0".
         */
        private String usdtCoinAmount = "0", coinAmount = "0";
        double currentAmount = 0;
        public Activity c;
        EditText total;
        LinearLayout first, second;
        boolean isFirst;
        /**
         * Holds "year-month-day hour:minute"; in the Persian branch the date part is converted to
         * Gregorian, while dateText keeps the Jalali date.
         */
        String gorgDate;
        TextView dateText;
        TextView addText, price, yourAsset;
        Crypto selectedCoin;

        PersianDatePickerDialog picker;

        private Crypto crypto;

        public class SelectCoinAdapter extends RecyclerView.Adapter<SelectCoinAdapter.MyViewHolder> {

            ArrayList<Crypto> navDrawerItems;
            boolean finishing = false;
            private Activity mContext;
            ImageLoader imageLoader;
            boolean isFirst;
            String isimage;
            View itemView;
            int size = 0;

            public class MyViewHolder extends RecyclerView.ViewHolder {
                ImageView icon;
                TextView name, symbol;
                RelativeLayout rowLayout;


                public MyViewHolder(View view) {
                    super(view);
                    rowLayout = view.findViewById(R.id.rowLayout);
                    symbol = view.findViewById(R.id.symbol);
                    name = view.findViewById(R.id.name);
                    icon = view.findViewById(R.id.icon);

                }
            }

            public SelectCoinAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems, boolean isFirst) {
                this.mContext = mContext;
                this.navDrawerItems = navDrawerItems;
                this.isFirst = isFirst;

            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.selectcoin_item, parent, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(final MyViewHolder holder, final int position) {

                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.darkestGray));
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.symbol.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.grayText));
                    holder.symbol.setTextColor(mContext.getResources().getColor(R.color.grayText));
                }

                holder.name.setText(navDrawerItems.get(position).getName().toUpperCase());
                holder.symbol.setText("(" + navDrawerItems.get(position).getSymbol().toUpperCase() + ")");

                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions
                        .centerCrop()
                        .placeholder(R.drawable.grayicon)
                        .error(R.drawable.grayicon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(com.bumptech.glide.Priority.HIGH)
                ;

                Glide.with(mContext).load(navDrawerItems.get(position).getIcon())
                        .thumbnail(0.7f)
                        .apply(requestOptions.dontTransform())
                        .into(holder.icon);


                // icon size follows the screen width, smaller on tablets
                if (((AppController) mContext.getApplicationContext()).getIsTablet(mContext)) {
                    holder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.05);
                    holder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.05);
                } else {
                    // On a 1080 px wide phone screen this gives (int) 86.4 = 86 px square.
                    holder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.08);
                    holder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.08);
                }


                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rank must parse as an integer, and a rank equal to the league
                        // maximum is rejected because the comparison is strict.
                        if (Integer.parseInt(navDrawerItems.get(position).getRank()) < AppController.getInstance().getPrefManger().getMaxRankInLeague()) {
                            selectedCoin = navDrawerItems.get(position);
                            crypto = navDrawerItems.get(position);
                            first.setVisibility(View.GONE);
                            second.setVisibility(View.VISIBLE);

                            // The price is requested before the formatter and input filter below
                            // are set up for the selected coin.
                            getLastPrice();

                            // RoundingMode.DOWN truncates, so a holding never shows more than it
                            // is, e.g. 0.123456789 with 6 digits prints as 0.123456.
                            df2 = new DecimalFormat();
                            df2.setRoundingMode(RoundingMode.DOWN);
                            try {
                                // Higher-priced coins allow more fraction digits, so small
                                // fractional amounts of expensive coins can still be entered and
                                // shown.
                                double val = Double.parseDouble(selectedCoin.getPriceUsd());
                                if (val > 10000) {
                                    df2.setMaximumFractionDigits(6);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 6)});
                                } else if (val < 10000 && val > 1000) {
                                    df2.setMaximumFractionDigits(5);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 5)});
                                } else if (val < 1000 && val > 100) {
                                    df2.setMaximumFractionDigits(4);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 4)});
                                } else if (val < 100 && val > 5) {
                                    df2.setMaximumFractionDigits(4);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 3)});
                                } else if (val < 5 && val > 1) {
                                    df2.setMaximumFractionDigits(3);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                                } else {
                                    df2.setMaximumFractionDigits(2);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
                                }
                            } catch (Exception e) {
                                // If the price does not parse, only the display precision is set
                                // and the amount field keeps whatever filter it already had.
                                df2.setMaximumFractionDigits(3);
                            }

                            // A later entry with the same symbol overwrites an earlier one, and
                            // the match is case-sensitive, so only a lowercase "usdt" counts as
                            // the dollar balance.
                            for (int i = 0; i < assetsArrayList.size(); i++) {
                                if (assetsArrayList.get(i).getSymbol().compareTo("usdt") == 0) {
                                    usdtCoinAmount = assetsArrayList.get(i).getTotalAmountCoin();
                                }
                                if (assetsArrayList.get(i).getSymbol().compareTo(selectedCoin.getSymbol()) == 0) {
                                    coinAmount = assetsArrayList.get(i).getTotalAmountCoin();
                                }
                            }

                            // An empty amount is skipped because parseDouble("") throws, and
                            // currentAmount then keeps its previous value.
                            if (usdtCoinAmount.compareTo("") != 0) {
                                currentAmount = Double.parseDouble(usdtCoinAmount);
                                yourAsset.setText("$" + usdtCoinAmount);

                            }

                            addText.setText(getString(R.string.addtrans) + " " + selectedCoin.getName());
                            price.setText(selectedCoin.getPriceUsd());
                        } else {
                            AppController.getInstance().getPrefManger().getMaxRankInLeague();
                            // Lang.t picks the Persian or English text, and the league rank limit
                            // is placed into the sentence twice.
                            String message = Lang.t("رتبه ارز انتخابی شما بالاتر از ", "The coin you picked ranks above ") + AppController.getInstance().getPrefManger().getMaxRankInLeague() + Lang.t(" است.این مسابقه برای ", ". This contest covers the top ") + AppController.getInstance().getPrefManger().getMaxRankInLeague() + Lang.t(" ارز اول می باشد.", " coins.");
                            Toasty.warning(getActivity(), message).show();
                        }
                    }
                });


            }


            @Override
            public int getItemCount() {
                return navDrawerItems.size();
            }
        }


        /**
         * Time picker whose minute spinner moves in 10-minute steps and whose OK button builds the
         * selected date-time string and requests the coin price for that day.
         */
        public class CustomTimePickerDialog extends TimePickerDialog {
            private static final int TIME_PICKER_INTERVAL = 10;
            private final OnTimeSetListener mTimeSetListener;
            private TimePicker mTimePicker;

            int mPersianYear;
            int mPersianMonth;
            int mPersianDay;

            public CustomTimePickerDialog(Context context, OnTimeSetListener listener,
                              int hour, int minute, boolean is24HourView, int persianYear, int persianMonth,
                              int persianDay) {
                // The listener passed to super is null so the base class does not report the time
                // itself, and the minute is passed as a step index, e.g. 37 / 10 = 3, shown as
                // "30".
                super(context, TimePickerDialog.THEME_HOLO_LIGHT, null, hour, minute / TIME_PICKER_INTERVAL,
                        is24HourView);
                mTimeSetListener = listener;
                mPersianYear = persianYear;
                mPersianMonth = persianMonth;
                mPersianDay = persianDay;
            }

            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();

                try {
                    // The picker and its minute spinner are looked up through the platform's
                    // internal id class by reflection, and a failed lookup is only logged.
                    Class<?> classForid = Class.forName("com.android.internal.R$id");

                    mTimePicker = (TimePicker) findViewById(classForid.getField(
                            "timePicker").getInt(null));
                    Field field = classForid.getField("minute");
                    NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker
                            .findViewById(field.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    // Six steps, 0..5, one for each of the 00, 10, 20, 30, 40 and 50 labels.
                    mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                    List<String> displayedValues = new ArrayList<String>();
                    for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                        // The label count must equal max - min + 1, so the list built here has to
                        // stay in step with the max value set above.
                        displayedValues.add(String.format("%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(displayedValues
                            .toArray(new String[displayedValues.size()]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getCurrentMinute() here returns the step index 0..5, not minutes, so it is
                // multiplied by the interval wherever real minutes are written.
                switch (which) {
                    case BUTTON_NEGATIVE:
                        cancel();
                        break;
                    case BUTTON_POSITIVE:
                        if (mTimeSetListener != null) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd' 'HH:mm");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                java.util.Date date = Calendar.getInstance().getTime();

                                PersianDate pdate = new PersianDate(date);
                                PersianDateFormat pdformater1 = new PersianDateFormat(
                                        "j-m-Y "
                                                + mTimePicker.getCurrentHour() + ":"
                                                + mTimePicker.getCurrentMinute());

                                // The result holds year, month and day at indexes 0, 1 and 2, e.g.
                                // Jalali 1400-1-1 becomes 2021-3-21.
                                int[] g = pdate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);

                                // Only index 0 falls below 10 minutes, and it is written as "0" +
                                // 0 = "00"; the hour is never zero-padded.
                                if (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL < 10) {
                                    gorgDate = g[0] + "-" + g[1] + "-" + g[2] + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute();
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                                } else {
                                    gorgDate = g[0] + "-" + g[1] + "-" + g[2] + " " + mTimePicker.getCurrentHour() + ":" + (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL));
                                }
                                // The price lookup takes the Gregorian date ordered
                                // day-month-year.
                                getCoinPriceByDate(g[2] + "-" + g[1] + "-" + g[0]);
                            } else {

                                // Without the Persian language setting, the stored year, month and
                                // day are used as given, with no calendar conversion.
                                java.util.Date date = Calendar.getInstance().getTime();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd' 'HH:mm");
                                String datetime = simpleDateFormat.format(date);

                                if (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL < 10) {
                                    gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute();
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                                } else {
                                    gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL));
                                }
                                getCoinPriceByDate(mPersianDay + "-" + mPersianMonth + "-" + mPersianYear);
                            }
                        }
                        break;
                }
            }

            @Override
            public void updateTime(int hourOfDay, int minuteOfHour) {
                mTimePicker.setCurrentHour(hourOfDay);
                // Stores a step index, so 45 minutes becomes index 4 and shows as "40".
                mTimePicker.setCurrentMinute(minuteOfHour / TIME_PICKER_INTERVAL);
            }
        }

        private class MyTextWatcher implements TextWatcher {

            private View view;

            private MyTextWatcher(View view) {
                this.view = view;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /**
             * Only the amount field is handled, and it is validated again after every edit.
             */
            public void afterTextChanged(Editable editable) {
                switch (view.getId()) {
                    case R.id.total: {
                        validateTotal();
                        break;
                    }

                }
            }
        }

    }


}
