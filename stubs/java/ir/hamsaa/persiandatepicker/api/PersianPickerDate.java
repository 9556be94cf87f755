// Stand-in for persiandatepicker's PersianPickerDate: the picked Jalali date (at midnight) and its Gregorian value.
package ir.hamsaa.persiandatepicker.api;

import java.util.Calendar;
import java.util.Date;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class PersianPickerDate {
    private final int year, month, day;
    private final Date gregorian;

    public PersianPickerDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        int[] g = new PersianDate().jalali_to_gregorian(year, month, day);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(g[0], g[1] - 1, g[2]);
        gregorian = cal.getTime();
    }

    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }

    public long getTimestamp() {
        return gregorian.getTime();
    }

    public Date getGregorianDate() {
        return gregorian;
    }

    public String getPersianMonthName() {
        return new PersianDateFormat("F").format(new PersianDate(gregorian));
    }

    public String getPersianLongDate() {
        return new PersianDateFormat("l j F Y").format(new PersianDate(gregorian));
    }
}
