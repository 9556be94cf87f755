// Stand-in for persiandatepicker's PersianDatePickerDialog: an AlertDialog with year, month and day pickers.
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import saman.zamani.persiandate.PersianDate;

public class PersianDatePickerDialog {
    private final Context context;
    private String positive = "انتخاب", negative = "بیخیال", today = "امروز";
    private boolean todayVisible;
    private int minYear = 1380, maxYear = -1, initYear = -1, initMonth = -1, initDay = -1;
    private PersianPickerListener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positive = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negative = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String text) {
        today = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayVisible = visible;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    /** -1 means this year. */
    public PersianDatePickerDialog setMaxYear(int year) {
        maxYear = year;
        return this;
    }

    /** A value of 0 or less takes today's part. */
    public PersianDatePickerDialog setInitDate(int year, int month, int day) {
        initYear = year;
        initMonth = month;
        initDay = day;
        return this;
    }

    /**
     * This setter and the next three are ignored here, so text colour, font, title style and
     * bottom-sheet display keep the plain AlertDialog look, whereas the library applies them.
     */
    public PersianDatePickerDialog setActionTextColor(int color) {
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeface) {
        return this;
    }

    public PersianDatePickerDialog setTitleType(int type) {
        return this;
    }

    public PersianDatePickerDialog setShowInBottomSheet(boolean inBottomSheet) {
        return this;
    }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) {
        this.listener = listener;
        return this;
    }

    private static NumberPicker picker(Context c, int min, int max, int value) {
        NumberPicker p = new NumberPicker(c);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(Math.max(min, Math.min(max, value)));
        return p;
    }

    public void show() {
        PersianDate now = new PersianDate();
        int top = maxYear > 0 ? maxYear : now.getShYear();
        NumberPicker year = picker(context, Math.min(minYear, top), top, initYear > 0 ? initYear : now.getShYear());
        NumberPicker month = picker(context, 1, 12, initMonth > 0 ? initMonth : now.getShMonth());
        // The day picker always spans 1 to 31, whatever month is picked, and an over-long day is
        // only clamped on confirm, so 31 Mehr becomes 30 Mehr. The library limits the days to the
        // chosen month.
        NumberPicker day = picker(context, 1, 31, initDay > 0 ? initDay : now.getShDay());
        LinearLayout row = new LinearLayout(context);
        row.addView(day);
        row.addView(month);
        row.addView(year);
        AlertDialog.Builder b = new AlertDialog.Builder(context)
                .setView(row)
                .setPositiveButton(positive, (d, w) -> {
                    // Months 7-11 have 30 days and Esfand 29, or 30 in a leap year.
                    int m = month.getValue(), y = year.getValue();
                    int max = m <= 6 ? 31 : m < 12 ? 30 : PersianDate.isLeap(y) ? 30 : 29;
                    if (listener != null) listener.onDateSelected(new PersianPickerDate(y, m, Math.min(day.getValue(), max)));
                })
                .setNegativeButton(negative, null)
                .setOnDismissListener(d -> {
                    if (listener != null) listener.onDismissed();
                });
        if (todayVisible) {
            b.setNeutralButton(today, (d, w) -> {
                if (listener != null) listener.onDateSelected(new PersianPickerDate(now.getShYear(), now.getShMonth(), now.getShDay()));
            });
        }
        b.show();
    }
}
