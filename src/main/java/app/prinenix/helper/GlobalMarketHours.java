/*
 * Computes on the device clock whether the US, European and Asian markets are open, closed or in a
 * weekend, and when that state next changes. snapshot takes one timestamp and passes it with each
 * Window from markets to buildSession, which reads the local time in that market's timezone, picks
 * the phase and sets a countdown target via atMinutes or nextOpen. formatCountdown and phaseLabel
 * turn those results into display text. Only Saturday and Sunday are treated as non-trading days.
 */
package app.prinenix.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Major market trading hours, computed on the client in each exchange's own timezone;
 * Saturday and Sunday read as "weekend". All labels use {@link Lang#t} so the
 * panel stays bilingual.
 */
public final class GlobalMarketHours {

    public static final String PHASE_OPEN = "open";
    public static final String PHASE_CLOSED = "closed";
    public static final String PHASE_WEEKEND = "weekend";

    /** A market window: open/close times in minutes-past-midnight, in its own timezone. */
    private static class Window {
        /**
         * timeZone is a zone ID passed to TimeZone.getTimeZone; name and hoursLabel are display
         * text.
         */
        String id, name, timeZone;
        /**
         * Minutes past local midnight; the market is open in the half-open range from openStart up
         * to but excluding openEnd, so 9:30 to 16:00 gives 570 to 960.
         */
        int openStart, openEnd;
        String hoursLabel;

        Window(String id, String name, String timeZone,
               int openStartH, int openStartM, int openEndH, int openEndM, String hoursLabel) {
            this.id = id;
            this.name = name;
            this.timeZone = timeZone;
            this.openStart = openStartH * 60 + openStartM;
            this.openEnd = openEndH * 60 + openEndM;
            this.hoursLabel = hoursLabel;
        }
    }

    /**
     * Rebuilt on every call, so each Lang.t label follows the language active at that moment.
     */
    private static Window[] markets() {
        return new Window[]{
                new Window("us",
                        Lang.t("آمریکا", "United States"),
                        "America/New_York", 9, 30, 16, 0,
                        Lang.t("۰۹:۳۰–۱۶:۰۰ EST", "09:30–16:00 EST")),
                new Window("europe",
                        Lang.t("اروپا", "Europe"),
                        "Europe/Berlin", 9, 0, 17, 30,
                        Lang.t("۰۹:۰۰–۱۷:۳۰ CET", "09:00–17:30 CET")),
                new Window("asia",
                        Lang.t("آسیا", "Asia"),
                        "Asia/Tokyo", 9, 0, 15, 0,
                        Lang.t("۰۹:۰۰–۱۵:۰۰ JST", "09:00–15:00 JST"))
        };
    }

    private GlobalMarketHours() {
    }

    /** One market's state at a point in time. */
    public static class Session {
        public String id;
        public String name;
        /** One of PHASE_OPEN / PHASE_CLOSED / PHASE_WEEKEND */
        public String phase;
        public String label;
        public String localHours;
        public String countdownHint;
        /** "until-close" or "until-open" */
        public String countdownKind;
        /**
         * Epoch milliseconds of the next close when open, otherwise of the next open; subtract the
         * current time and pass the result to formatCountdown.
         */
        public long countdownTargetMs;
    }

    /** Snapshot of all three major markets at the current time. */
    public static ArrayList<Session> snapshot() {
        // One timestamp is shared by all markets so the snapshot is consistent across them.
        long now = System.currentTimeMillis();
        ArrayList<Session> out = new ArrayList<>();
        for (Window window : markets()) {
            out.add(buildSession(window, now));
        }
        return out;
    }

    /** Formats a millisecond delta as HH:mm:ss, optionally prefixed with days. */
    public static String formatCountdown(long diffMs) {
        // Negative deltas clamp to zero. Example: 90061000 ms gives 90061 s, which is 1 day, 1
        // hour, 1 minute and 1 second, shown as the day count, the day suffix and 01:01:01.
        long total = Math.max(0, diffMs) / 1000L;
        long days = total / 86400L;
        long hours = (total % 86400L) / 3600L;
        long minutes = (total % 3600L) / 60L;
        long seconds = total % 60L;
        String timeStr = PersianNum.two(hours) + ":" + PersianNum.two(minutes) + ":" + PersianNum.two(seconds);
        // The day prefix appears only for gaps of 24 hours or more, such as a Friday-evening wait
        // for Monday's open.
        if (days > 0) {
            return PersianNum.fa(days) + Lang.t(" روز ", "d ") + timeStr;
        }
        return timeStr;
    }

    public static String phaseLabel(String phase) {
        if (PHASE_OPEN.equals(phase)) return Lang.t("باز", "Open");
        if (PHASE_WEEKEND.equals(phase)) return Lang.t("تعطیل", "Holiday");
        return Lang.t("بسته", "Closed");
    }

    private static Session buildSession(Window window, long now) {
        // The calendar uses the market's own zone so HOUR_OF_DAY and DAY_OF_WEEK are the
        // exchange's local values, not the device's.
        Calendar local = Calendar.getInstance(TimeZone.getTimeZone(window.timeZone));
        local.setTimeInMillis(now);
        int minutesNow = local.get(Calendar.HOUR_OF_DAY) * 60 + local.get(Calendar.MINUTE);

        String phase;
        // Weekend is checked first, so a Saturday inside the usual hours still reads as weekend.
        if (!isWeekday(local)) {
            phase = PHASE_WEEKEND;
        } else if (minutesNow >= window.openStart && minutesNow < window.openEnd) {
            phase = PHASE_OPEN;
        } else {
            phase = PHASE_CLOSED;
        }

        Session s = new Session();
        s.id = window.id;
        s.name = window.name;
        s.phase = phase;
        s.label = phaseLabel(phase);
        s.localHours = window.hoursLabel;

        if (PHASE_OPEN.equals(phase)) {
            s.countdownKind = "until-close";
            // Today's close, which is still ahead because the phase is open.
            s.countdownTargetMs = atMinutes(local, window.openEnd).getTimeInMillis();
            s.countdownHint = Lang.t("تا پایان بازار", "until the market closes");
        } else {
            s.countdownKind = "until-open";
            // Both closed and weekend count down to the next weekday opening.
            s.countdownTargetMs = nextOpen(local, window.openStart).getTimeInMillis();
            s.countdownHint = Lang.t("تا شروع بازار", "until the market opens");
        }
        return s;
    }

    private static boolean isWeekday(Calendar c) {
        int dow = c.get(Calendar.DAY_OF_WEEK);
        return dow != Calendar.SATURDAY && dow != Calendar.SUNDAY;
    }

    private static Calendar atMinutes(Calendar base, int minutes) {
        Calendar c = (Calendar) base.clone();
        c.set(Calendar.HOUR_OF_DAY, minutes / 60);
        c.set(Calendar.MINUTE, minutes % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Returns today's opening if it is still ahead and on a weekday; otherwise steps to tomorrow
     * when today's opening has passed, then skips Saturday and Sunday. Example: Friday 17:00 in
     * New York finds Friday 9:30 passed, steps to Saturday, then loops to Monday 9:30. On Saturday
     * 08:00 today's opening is ahead but not a weekday, so no day is added before the loop reaches
     * Monday.
     */
    private static Calendar nextOpen(Calendar from, int openStartMinutes) {
        Calendar todayOpen = atMinutes(from, openStartMinutes);
        if (todayOpen.getTimeInMillis() > from.getTimeInMillis() && isWeekday(todayOpen)) {
            return todayOpen;
        }
        if (todayOpen.getTimeInMillis() <= from.getTimeInMillis()) {
            todayOpen.add(Calendar.DAY_OF_MONTH, 1);
        }
        while (!isWeekday(todayOpen)) {
            todayOpen.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Re-applies the opening time on the chosen day before returning.
        return atMinutes(todayOpen, openStartMinutes);
    }
}
