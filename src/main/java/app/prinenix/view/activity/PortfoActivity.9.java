package app.prinenix.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Crypto;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

// The add-asset bottom sheet with its time pickers, coin list adapter and input watcher.
public class PortfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ProgressDialog pDialog;

    private String id;

    Typeface fatype;


    /**
     * Two-step sheet. The "first" layout lists coins; tapping one sets selectedCoin and swaps to
     * the "second" layout holding the price, date and text fields that the inner dialogs write
     * into.
     */
    public class AddAssetsDialog extends BottomSheetDialog {
        public Activity c;
        LinearLayout second, first;
        boolean isFirst;
        Crypto selectedCoin;
        Button cancel, ok;
        PersianDatePickerDialog picker;
        TextView dateText;
        String gorgDate;
        TextView addText;
        EditText price;

        /**
         * Plain dialog with a spinner TimePicker for the day given in the constructor. OK fills
         * gorgDate and dateText and requests the coin price for that date.
         */
        public class TimeDialog extends Dialog {
            public Activity c;
            public Dialog d;
            Button cancel, ok;
            CardView cardId;
            TimePicker mTimePicker;
            int mPersianYear, mPersianMonth, mPersianDay;
            private TextView title, minprice;

            public TimeDialog(Activity a, int mPersianYear, int mPersianMonth, int mPersianDay) {
                super(a);
                this.c = a;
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


                // These assign fields of the enclosing activity, so each time this dialog is
                // created they are replaced.
                fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
                pDialog = new ProgressDialog(c);

                // Minute spinner shows only 10-minute steps
                try {
                    // getIdentifier returns 0 when no framework view id named "minute" exists. A
                    // null spinner then throws inside the try, and the full 0-59 range stays in
                    // place.
                    NumberPicker minutePicker = (NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
                    minutePicker.setMinValue(0);
                    // (60 / 10) - 1 = 5, so the spinner holds indices 0-5 labelled "00", "10" ...
                    // "50". Those labels must match this range in count.
                    minutePicker.setMaxValue((60 / 10) - 1);
                    List<String> displayedValues = new ArrayList<String>();
                    for (int i = 0; i < 60; i += 10) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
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
                        // The dialog is dismissed first. The picker values are still readable
                        // afterwards because the views stay in memory.
                        dismiss();

                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                            sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date today = Calendar.getInstance().getTime();
                            PersianDate pdate = new PersianDate(today);
                            PersianDateFormat pdformater1 = new PersianDateFormat("j-m-Y " + mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute());
                            // The result is Gregorian {year, month, day}. The stored gorgDate uses
                            // this order, while dateText keeps showing the Jalali date the user
                            // picked.
                            int arr[] = pdate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);

                            // The displayed minute is written as is, with one leading zero added
                            // below 10. Hour, month and day are never padded, so the result can
                            // look like "2021-3-5 9:05".
                            int minute = mTimePicker.getCurrentMinute();

                            if (minute < 10) {
                                gorgDate = "" + arr[0] + "-" + arr[1] + "-" + arr[2] + " " + mTimePicker.getCurrentHour() + ":" + "0" + minute;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + minute);
                            } else {
                                gorgDate = "" + arr[0] + "-" + arr[1] + "-" + arr[2] + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute);
                            }

                            // The price lookup takes day-month-year, the reverse of the array
                            // order. For example {2021, 3, 5} becomes "5-3-2021".
                            String str = "" + arr[2] + "-" + arr[1] + "-" + arr[0];
                            getCoinPriceByDate(str);
                        } else {
                            Date today = Calendar.getInstance().getTime();
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                            String str = sdf2.format(today);
                            int minute = mTimePicker.getCurrentMinute();
                            if (minute < 10) {
                                // Outside "fa", the mPersian* fields are stored and shown
                                // directly, with no calendar conversion. The same values are
                                // reused for both gorgDate and dateText.
                                gorgDate = "" + mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + minute;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + minute);
                            } else {
                                gorgDate = "" + mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute);
                            }

                            // The same day-month-year order is used as in the "fa" branch, built
                            // from the stored fields.
                            getCoinPriceByDate("" + mPersianDay + "-" + mPersianMonth + "-" + mPersianYear);
                        }
                    }
                });
            }
        }

        /**
         * Lists coins for selection. navDrawerItems is held by reference, so changes to that list
         * need a notify call to show up.
         */
        public class SelectCoinAdapter extends RecyclerView.Adapter<SelectCoinAdapter.MyViewHolder> {
            ArrayList<Crypto> navDrawerItems;
            String isimage;
            View itemView;
            ImageLoader imageLoader;
            boolean finishing = false;
            int size = 0;
            boolean isFirst;
            private Activity mContext;

            public class MyViewHolder extends RecyclerView.ViewHolder {
                TextView name, symbol;
                ImageView icon;
                RelativeLayout rowLayout;

                public MyViewHolder(final View view) {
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
            public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectcoin_item, parent, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(final MyViewHolder holder, final int position) {
                // Both branches set every color. A recycled row would otherwise keep the colors
                // from its previous theme.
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


                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.grayicon)
                        .error(R.drawable.grayicon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontTransform();

                Glide.with(mContext)
                        .load(navDrawerItems.get(position).getIcon())
                        .thumbnail(0.7f)
                        .apply(options)
                        .into(holder.icon);

                // Icons are square at 8% of screen width; on a 1080 px wide screen that is 86 px.
                holder.icon.getLayoutParams().width = (int) (0.08 * ((AppController) mContext.getApplicationContext()).getScreenWidth());
                holder.icon.getLayoutParams().height = (int) (0.08 * ((AppController) mContext.getApplicationContext()).getScreenWidth());

                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at bind time. A tap reads the item at that index
                        // and fills the form with its name and USD price.
                        selectedCoin = navDrawerItems.get(position);
                        first.setVisibility(View.GONE);
                        second.setVisibility(View.VISIBLE);
                        addText.setText(getString(R.string.addtrans) + " " + selectedCoin.getName());
                        price.setText(selectedCoin.getPriceUsd());
                    }
                });

            }


            @Override
            public int getItemCount() {
                return navDrawerItems.size();
            }
        }

        /**
         * One watcher is attached per field. It dispatches on that field's id, and ids other than
         * the two fields are ignored.
         */
        private class MyTextWatcher implements TextWatcher {

            private View view;

            private MyTextWatcher(View view) {
                this.view = view;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                switch (view.getId()) {
                    case R.id.input_price:
                        validatePrice();
                        break;
                    case R.id.input_total:
                        validateTotal();
                        break;
                }
            }
        }

        /**
         * TimePickerDialog whose minute spinner moves in TIME_PICKER_INTERVAL steps. Every minute
         * crossing the picker boundary is divided or multiplied by that interval.
         */
        public class CustomTimePickerDialog extends TimePickerDialog {
            private static final int TIME_PICKER_INTERVAL = 10;
            private TimePicker mTimePicker;
            private final OnTimeSetListener mTimeSetListener;
            int mPersianYear, mPersianMonth, mPersianDay;

            public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView,
                                          int mPersianYear, int mPersianMonth, int mPersianDay) {
                // The minute passed to the base dialog is a spinner index, not a minute: 37 / 10
                // gives index 3, which shows "30". The holo light theme gives the spinner-style
                // picker, which is the layout holding the minute NumberPicker that
                // onAttachedToWindow looks for. The base listener is null because onClick below
                // handles the buttons itself.
                super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
                this.mTimeSetListener = listener;
                this.mPersianYear = mPersianYear;
                this.mPersianMonth = mPersianMonth;
                this.mPersianDay = mPersianDay;
            }

            @Override
            public void updateTime(int hourOfDay, int minuteOfHour) {
                // The incoming minute is converted to a spinner index the same way as in the
                // constructor.
                mTimePicker.setCurrentHour(hourOfDay);
                mTimePicker.setCurrentMinute(minuteOfHour / TIME_PICKER_INTERVAL);
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. With a null
                    // mTimeSetListener, the positive button does nothing beyond the default
                    // dismissal.
                    case -1:
                        if (mTimeSetListener != null) {

                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                                sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date today = Calendar.getInstance().getTime();
                                PersianDate pdate = new PersianDate(today);
                                PersianDateFormat pdformater1 = new PersianDateFormat("j-m-Y " + mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute());
                                int arr[] = pdate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);

                                // Spinner index to minutes
                                int minute = mTimePicker.getCurrentMinute();
                                minute = minute * 10;
                                // Only spinner index 0 gives a minute below 10. In that case the
                                // raw index is printed after "0", so the text reads "00". Index 3,
                                // for example, becomes 30 and takes the other branch, giving
                                // "14:30".
                                if (minute < 10) {
                                    gorgDate = "" + arr[0] + "-" + arr[1] + "-" + arr[2] + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute();
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                                } else {
                                    gorgDate = "" + arr[0] + "-" + arr[1] + "-" + arr[2] + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute);
                                }

                                String str = "" + arr[2] + "-" + arr[1] + "-" + arr[0];
                                getCoinPriceByDate(str);


                            } else {

                                Date today = Calendar.getInstance().getTime();
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                                String str = sdf2.format(today);

                                int minute = mTimePicker.getCurrentMinute();
                                minute = minute * 10;
                                if (minute < 10) {
                                    gorgDate = "" + mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute();
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                                } else {
                                    gorgDate = "" + mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute);
                                }

                                getCoinPriceByDate("" + mPersianDay + "-" + mPersianMonth + "-" + mPersianYear);
                            }

                        }
                        break;
                    case -2:
                        cancel();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Look up the internal picker views to restrict minutes to 10-minute steps
                try {
                    Class<?> classForid = Class.forName("com.android.internal.R$id");
                    Field timePickerField = classForid.getField("timePicker");
                    // mTimePicker is only assigned here. updateTime and onClick read it, so they
                    // must not run before the dialog is attached to its window.
                    mTimePicker = (TimePicker) findViewById(timePickerField.getInt(null));
                    Field field = classForid.getField("minute");

                    // The view ids come from the platform's internal R class through reflection.
                    // If a lookup throws, the catch leaves the spinner with its default range.
                    NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(field.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    // Six entries, index 0 to 5. The displayed values array must have exactly
                    // maxValue - minValue + 1 elements.
                    mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                    List<String> displayedValues = new ArrayList<String>();
                    for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
