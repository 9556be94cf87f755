// Stand-in for saman.zamani's PersianDate: a moment with its Jalali (Shamsi) date, and Gregorian<->Jalali conversion.
package saman.zamani.persiandate;

import java.util.Calendar;
import java.util.Date;

public class PersianDate {
    static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    /** Saturday first, as the week starts in Iran. */
    static final String[] DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};

    private final Calendar cal = Calendar.getInstance();
    private final int shYear, shMonth, shDay;

    public PersianDate() {
        this(new Date());
    }

    public PersianDate(Date date) {
        cal.setTime(date);
        int[] j = gregorian_to_jalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        shYear = j[0];
        shMonth = j[1];
        shDay = j[2];
    }

    public int getShYear() {
        return shYear;
    }

    public int getShMonth() {
        return shMonth;
    }

    public int getShDay() {
        return shDay;
    }

    public int getHour() {
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return cal.get(Calendar.MINUTE);
    }


    public String dayName() {
        return DAYS[cal.get(Calendar.DAY_OF_WEEK) % 7];
    }

    public String monthName() {
        return MONTHS[shMonth - 1];
    }


    /** Days from a fixed origin to the first of Farvardin of a Jalali year (33-year cycle arithmetic). */
    static int yearStart(int jy) {
        int y = jy + 1595;
        return 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4;
    }

    public static boolean isLeap(int jy) {
        return yearStart(jy + 1) - yearStart(jy) == 366;
    }

    public int[] gregorian_to_jalali(int gy, int gm, int gd) {
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return new int[]{jy, jm, jd};
    }

    public int[] jalali_to_gregorian(int jy, int jm, int jd) {
        jy += 1595;
        int days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + jd
                + (jm < 7 ? (jm - 1) * 31 : (jm - 7) * 30 + 186);
        int gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            days--;
            gy += 100 * (days / 36524);
            days %= 36524;
            if (days >= 365) days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int gd = days + 1;
        boolean leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0;
        int[] len = {31, leap ? 29 : 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int gm = 0;
        while (gm < 12 && gd > len[gm]) {
            gd -= len[gm];
            gm++;
        }
        return new int[]{gy, gm + 1, gd};
    }
}
