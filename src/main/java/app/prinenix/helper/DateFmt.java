/*
 * Formats a Date using one of two patterns chosen by the app language: PersianDateFormat over a
 * PersianDate when Lang.isFa() is true, otherwise SimpleDateFormat with Locale.US. Each named
 * method only supplies a matching pair of Persian and English patterns to format. A null date or
 * any exception from the formatters gives an empty string.
 */
package app.prinenix.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Persian calendar when the app language is Persian, Gregorian otherwise.
 */
public final class DateFmt {

    private DateFmt() {
    }

    public static String dayMonthYear(Date date) {
        return format(date, "j F Y", "d MMMM yyyy");
    }

    public static String dayMonth(Date date) {
        return format(date, "j F", "d MMMM");
    }

    public static String dayMonthTime(Date date) {
        return format(date, "j F H:i", "d MMMM HH:mm");
    }

    public static String dayMonthDashTime(Date date) {
        return format(date, "j F - H:i", "d MMMM - HH:mm");
    }

    public static String weekdayDayMonthYear(Date date) {
        return format(date, "l j F Y", "EEEE d MMMM yyyy");
    }

    public static String weekdayDayMonthYearTime(Date date) {
        return format(date, "l j F Y H:i", "EEEE d MMMM yyyy HH:mm");
    }

    public static String weekdayDayMonthYearDashTime(Date date) {
        return format(date, "l j F Y - H:i", "EEEE d MMMM yyyy - HH:mm");
    }

    public static String dayMonthYearTime(Date date) {
        return format(date, "j F Y H:i", "d MMMM yyyy HH:mm");
    }

    public static String dayMonthYearDashTime(Date date) {
        return format(date, "j F Y - H:i", "d MMMM yyyy - HH:mm");
    }

    public static String numericDateTime(Date date) {
        return format(date, "j-m-Y H:i", "d-M-yyyy HH:mm");
    }

    public static String numericDateHour(Date date) {
        // Minutes are a literal 00 in both patterns, so a time of 14:37 shows as 14:00.
        return format(date, "j-m-Y H:00", "d-M-yyyy HH:00");
    }

    /**
     * fa is a pattern for PersianDateFormat and en a pattern for SimpleDateFormat; each pair above
     * describes the same layout in both syntaxes.
     */
    public static String format(Date date, String fa, String en) {
        if (date == null) {
            return "";
        }
        try {
            if (Lang.isFa()) {
                return new PersianDateFormat(fa).format(new PersianDate(date));
            }
            // Locale.US keeps Latin digits and English month and weekday names whatever the device
            // locale is.
            return new SimpleDateFormat(en, Locale.US).format(date);
        } catch (Exception e) {
            return "";
        }
    }
}
