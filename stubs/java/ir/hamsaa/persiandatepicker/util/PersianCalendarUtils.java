// Stand-in for persiandatepicker's PersianCalendarUtils: the Jalali leap-year test.
package ir.hamsaa.persiandatepicker.util;

import saman.zamani.persiandate.PersianDate;

public class PersianCalendarUtils {
    public static boolean isPersianLeapYear(int persianYear) {
        return PersianDate.isLeap(persianYear);
    }
}
