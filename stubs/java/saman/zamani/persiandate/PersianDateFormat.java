// Stand-in for saman.zamani's PersianDateFormat: formats a PersianDate with PHP-style letters (l j F Y m H i).
package saman.zamani.persiandate;

import java.util.Locale;

public class PersianDateFormat {
    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate date) {
        StringBuilder out = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            switch (ch) {
                case 'l': out.append(date.dayName()); break;
                case 'j': out.append(date.getShDay()); break;
                case 'F': out.append(date.monthName()); break;
                case 'm': out.append(two(date.getShMonth())); break;
                case 'Y': out.append(date.getShYear()); break;
                case 'H': out.append(two(date.getHour())); break;
                case 'i': out.append(two(date.getMinute())); break;
                // Any other letter is copied as it is, whereas the library also formats others,
                // such as d for a two-digit day.
                default: out.append(ch);
            }
        }
        return out.toString();
    }

    private static String two(int n) {
        return String.format(Locale.US, "%02d", n);
    }
}
