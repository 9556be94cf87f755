/*
 * Builds the text shown on the earn screens in two directions. The forward builders take numbers
 * or names and pass a Persian and an English variant to t. The reverse mappers unit, routeTitle
 * and phrase take Persian text that is already composed. Outside Persian mode they normalize it,
 * test it against known Persian substrings, and return either fixed English or English rebuilt
 * from captured numbers and units. phrase is the main entry point: an ordered chain where the
 * first match wins, then private extractors, then routeTitle, then passthrough. The class holds no
 * state, and regex patterns are compiled anew on each call.
 */
package app.prinenix.helper;

/**
 * Localized copy for the earn screens. In Persian every helper returns the
 * Persian text unchanged. In English, recognized Persian phrases get an English
 * twin that keeps their numbers, and unrecognized text passes through.
 * Persian → English is never a transliteration.
 */
public final class EarnCopy {

    private EarnCopy() { }

    /**
     * Forwards both variants to Lang.t unchanged. Every builder below goes through it, so both
     * strings are always concatenated before one is chosen.
     */
    public static String t(String fa, String en) {
        return Lang.t(fa, en);
    }

    public static String withdrawPath() {
        return t("مسیر برداشت", "Withdrawal path");
    }

    /**
     * Fixes the quota at 3, so this always yields the "top 3" wording.
     */
    public static String inTopThree() {
        return inQuotaZone(3);
    }

    public static String inQuotaZone(int quota) {
        // Clamps zero or negative quotas to 1. For example, quota 0 becomes 1 and gives the
        // 1st-place sentence instead of "top 0".
        final int places = Math.max(1, quota);
        if (places == 1) {
            return t("تو نفر اولی — منتظرِ پایانِ هفته باش 🎉",
                "You're in 1st place — hold on until the week ends 🎉");
        }
        return t("تو داخلِ " + places + " نفر اولی — منتظرِ پایانِ هفته باش 🎉",
            "You're in the top " + places + " — hold on until the week ends 🎉");
    }

    public static String nearestRoutePrefix(String routeName) {
        return t("نزدیک\u200cترین راه: " + routeName + " — ",
            "Closest route: " + routeName + " — ");
    }

    public static String gapToTopThree(String amount) {
        return gapToTarget(amount, 3);
    }

    public static String gapToTarget(String amount, int quota) {
        // Uses the same clamp as inQuotaZone. For example, gapToTarget("200 coins", 5) gives "200
        // coins to reach the top 5" in English.
        final int places = Math.max(1, quota);
        if (places == 1) {
            return t(amount + " تا نفر اول", amount + " to reach 1st place");
        }
        return t(amount + " تا " + places + " نفر اول", amount + " to reach the top " + places);
    }

    public static String gapSentence(String amount) {
        // Uses a default quota of 3, matching gapToTopThree.
        return gapSentence(amount, 3);
    }

    public static String gapSentence(String amount, int quota) {
        // Clamps the quota to at least 1, so quotas of 1 and below share the 1st-place sentence.
        final int places = Math.max(1, quota);
        if (places == 1) {
            return t("با " + amount + " دیگر نفر اول می\u200cشوی", amount + " more puts you in 1st place");
        }
        return t("با " + amount + " دیگر وارد " + places + " نفر اول می\u200cشوی",
            amount + " more puts you in the top " + places);
    }

    public static String rank(String rankText) {
        return t("رتبه " + rankText, "Rank " + rankText);
    }

    public static String titleWithRank(String title, String rankText) {
        // Only the separator is localized. title and rankText are joined as given.
        return title + t(" — رتبه ", " — rank ") + rankText;
    }

    public static String days(String dayCount) {
        return t(dayCount + " روز", dayCount + " days");
    }

    public static String streakDayOf(String dayNumber) {
        return t("روز " + dayNumber + " از زنجیره", "Day " + dayNumber + " of the streak");
    }

    /** Unit label mapper that keeps Persian verbatim but renders currency/resource
     * units ("تومان", "دلار", "کوین", …) as their English equivalent. */
    public static String unit(String faUnit) {
        // A null unit becomes an empty string, so callers that append it never print "null".
        if (faUnit == null) {
            return "";
        }
        if (Lang.isFa()) {
            // In Persian mode the input is returned untrimmed. English mode trims it first.
            return faUnit;
        }
        final String u = faUnit.trim();
        // Whitespace-only input yields "". phrase relies on this to drop the unit when its regex
        // captured no unit word.
        if (u.isEmpty()) {
            return u;
        }
        switch (u) {
            case "کوین": case "کوین\u200cها": return "coins";
            case "جم": case "جم\u200cها": return "gems";
            case "بلیط": case "بلیت": return "tickets";
            case "امتیاز": return "points";
            case "برد": return "wins";
            case "پیش\u200cبینی": case "پیش بینی": case "پیش\u200cبینی درست": case "پیش بینی درست": return "predictions";
            case "خریدار": case "خریداران": return "buyers";
            case "درصد": case "\u066a": return "%";
            case "دوست": case "دوستان": return "friends";
            case "معامله": case "ترید": return "trades";
            case "روز": return "days";
            case "تومان": return "IRT";
            case "دلار": return "USD";
            default: return u;
        }
    }

    /** Englishes a Persian route title. Unknown text passes through. */
    public static String routeTitle(String persianTitle) {
        if (persianTitle == null) {
            return "";
        }
        if (Lang.isFa()) {
            return persianTitle;
        }
        // normalize turns zero-width non-joiners into spaces. This lets joined and spaced
        // spellings both match the spaced literals below.
        final String t = normalize(persianTitle);
        // For the empty and dash cases the original, unnormalized title is returned.
        if (t.isEmpty() || t.equals("—")) {
            return persianTitle;
        }
        if (t.contains("رتبه بندی امتیاز") || t.contains("رتبه بندی کوین") || t.equals("امتیازات")) {
            return "Points ranking";
        }
        if (t.contains("لیگ ترید") || t.contains("فیوچرز")) {
            return "Trading league";
        }
        if (t.contains("نبض بازار")) {
            return "Market Pulse";
        }
        if (t.contains("دعوت \u06f5") || t.contains("دعوت 5") || t.contains("دوست خریدار")) {
            return "Invite 5 paying friends";
        }
        if (t.contains("دعوت")) {
            return "Invite friends";
        }
        // Daily and hourly predictions are tested before the generic prediction check, which would
        // otherwise match them first.
        if (t.contains("پیش بینی روزانه")) {
            return "Daily predictions";
        }
        if (t.contains("پیش بینی ساعتی")) {
            return "Hourly predictions";
        }
        if (t.contains("پیش بینی") || t.contains("پیشبینی")) {
            return "Predictions";
        }
        if (t.contains("گردونه")) {
            return "Wheel of fortune";
        }
        if (t.contains("دستاورد")) {
            return "Achievements";
        }
        if (t.contains("مسابقه")) {
            return "Contest";
        }
        if (t.contains("زنجیره") || t.contains("ورود روزانه")) {
            return "Daily streak";
        }
        // The length limit keeps this title match to short labels, so longer sentences containing
        // the phrase pass through.
        if (t.contains("سهمیه برداشت") && t.length() < 20) {
            return "Withdrawal slot";
        }
        // No match returns the input as it came in. phrase detects a miss by comparing this result
        // to its own text with equals.
        return persianTitle;
    }

    /**
     * English for the composed Persian phrases of the withdrawal/status cards:
     * verdict sentences, route gap lines, status tails and compact chip labels.
     * Recognized Persian patterns get an English twin; numbers and known units
     * inside them are re-rendered in English; anything unrecognized passes through.
     */
    public static String phrase(String fa) {
        if (fa == null) {
            return "";
        }
        if (Lang.isFa()) {
            return fa;
        }
        // Trimming happens before the early returns, so the passthrough result is always the
        // trimmed text, never the raw argument.
        final String text = fa.trim();
        if (text.isEmpty() || text.equals("—") || text.equals("…")) {
            return text;
        }
        final String t = normalize(text);
        if (t.startsWith("نزدیک ترین راه") || t.startsWith("نزدیکترین راه")) {
            final int colon = text.indexOf(':');
            final int fwColon = text.indexOf('\uff1a');
            final int cut = colon >= 0 ? colon : fwColon;
            final String bit = cut >= 0 ? text.substring(cut + 1).trim() : text;
            return "Closest route: " + routeTitle(bit);
        }
        // verdicts
        if (t.contains("تو نفر اولی")) {
            return "You're in 1st place — hold on until the week ends 🎉";
        }
        // English drops the quota number here and uses the generic quota-zone sentence.
        if (t.contains("داخل") && t.contains("نفر اولی")) {
            return "You're in the quota zone — hold on until the week ends 🎉";
        }
        // "<N unit> تا نفر اول"
        if (t.contains("تا نفر اول") && !t.contains("تا رتبه")) {
            // The regex runs on normalized text. Group 1 takes ASCII digits, dots and commas, and
            // group 2 the optional unit word. For example, "1,200 کوین تا نفر اول" gives "1,200",
            // then unit gives "coins", producing "1,200 coins to reach 1st place". With no match,
            // control falls through to the later checks.
            final java.util.regex.Matcher m = java.util.regex.Pattern.compile("([\\d.,]+)\\s*(\\S*)\\s*تا نفر اول").matcher(normalize(text));
            if (m.find()) {
                final String u = unit(m.group(2));
                return m.group(1) + (u.isEmpty() ? "" : " " + u) + " to reach 1st place";
            }
        }
        if (t.contains("سهمیه برداشت برای تو فعال") || t.contains("برداشت برای تو فعال")) {
            return "Your withdrawal slot is active";
        }
        if (t.contains("نفرات اول جدول امتیازات")) {
            return "The top of this week's points table earn a withdrawal slot. No coin cap.";
        }
        if (t.contains("نفرات اول پیش بینی روزانه")) {
            return "Daily prediction winners earn a withdrawal slot. No coin cap.";
        }
        if (t.contains("نفرات اول نبض بازار")) {
            return "Market Pulse winners earn a withdrawal slot. No coin cap.";
        }
        if (t.contains("با دعوت \u06f5") || t.contains("با دعوت 5")) {
            return "Invite 5 friends who buy gems to unlock a withdrawal slot. You have 10 days to use it.";
        }
        if (t.contains("سهمیه برداشت از مسیر دعوت")) {
            return "Your invite withdrawal slot is active — you have 10 days to use it.";
        }
        if (t.contains("شما از این طریق قبلاً به برداشت رسیدید") || t.contains("شما از این طریق قبلا به برداشت رسیدید")) {
            return "You already unlocked a withdrawal through this route";
        }
        if (t.contains("هنوز در جدول نیستی") || t.contains("هنوز در رتبه بندی نیستی")) {
            return "You're not on the table yet";
        }
        if (t.contains("در منطقه ی سهمیه") || t.contains("در منطقه\u200cی سهمیه")
                || t.contains("داخل منطقه ی سهمیه") || t.contains("داخل منطقه\u200cی سهمیه")) {
            // rankPrefix supplies "Rank N — " when the text holds digits, or nothing when it has
            // none.
            return rankPrefix(text) + "in the quota zone";
        }
        if (t.contains("بدون رقابت")) {
            return "No competition · withdrawal slot";
        }
        if (t.contains("بدون سهمیه") && (t.contains("بدون سقف") || t.contains("از مسیر صرافی"))) {
            return "No slot · via exchange";
        }
        // All four words must be present. This broader check comes before the three specific
        // weekly-table checks below, so any text matching it never reaches them.
        if (t.contains("جدول") && t.contains("رتبه") && t.contains("هفتگی") && t.contains("جمعه")) {
            return "Weekly ranking tables · closes every Friday";
        }
        if (t.contains("جدول رتبه بندی هفتگی امتیازات") || t.contains("جدول رتبه\u200cبندی هفتگی امتیازات")) {
            return "Top of the weekly points ranking earn a withdrawal slot.";
        }
        if (t.contains("جدول رتبه بندی هفتگی پیش بینی روزانه") || t.contains("جدول رتبه\u200cبندی هفتگی پیش\u200cبینی روزانه")) {
            return "Top of the weekly daily-prediction ranking earn a withdrawal slot.";
        }
        if (t.contains("جدول رتبه بندی هفتگی نبض بازار") || t.contains("جدول رتبه\u200cبندی هفتگی نبض بازار")) {
            return "Top of the weekly Market Pulse ranking earn a withdrawal slot.";
        }
        if (t.contains("مشاهده جدول")) {
            return "View the table";
        }
        if (t.equals("دعوت دوستان")) {
            return "Invite friends";
        }
        if (t.equals("ثبت نام و شروع") || t.equals("ثبت\u200cنام و شروع")) {
            return "Sign up and start";
        }
        if (t.equals("شروع")) {
            return "Start";
        }
        if (t.equals("مشاهده")) {
            return "View";
        }
        if (t.equals("زنده")) {
            return "Live";
        }
        if (t.equals("فصل")) {
            return "Season";
        }
        if (t.equals("نبض")) {
            return "Pulse";
        }
        if (t.equals("تا بستن")) {
            return "until lock";
        }
        if (t.equals("تا نتیجه")) {
            return "until results";
        }
        if (t.equals("تا شروع")) {
            return "until start";
        }
        // chip numbers "<N> از <M>"
        final String ofOnly = ofOnly(t);
        if (ofOnly != null) {
            return ofOnly;
        }
        // "<N> ارز" (contest entry) and "هر ۳ ساعت" round cadence
        final String contest = contestBits(text, t);
        if (contest != null) {
            return contest;
        }
        if (t.contains("پیش بینی کن")) {
            return "Predict";
        }
        if (t.contains("هنوز فعال نشده")) {
            return "Not active yet";
        }
        if (t.contains("تمام موجودی")) {
            // The English sentence hard-codes 100 coins and takes no number from the input.
            return "Requesting a withdrawal sends your balance minus 100 coins";
        }
        if (t.contains("جایزه ی ارز دیجیتال") || t.contains("جایزه\u200cی ارز دیجیتال")) {
            return "🏆 Crypto prize — separate from withdrawal slots";
        }
        if (t.contains("بیشترین پیش بینی درست")) {
            return "Most correct predictions win a withdrawal slot";
        }
        if (t.contains("بلیط مانده")) {
            return ticketsLeft(text);
        }
        if (t.contains("از") && t.contains("دوست خریدار")) {
            return payingFriends(text);
        }
        if (t.contains("تا رتبه")) {
            return gapToRank(text);
        }
        if (t.contains("نفر اول") && t.contains("سهمیه")) {
            return quotaWinner(text);
        }
        if (t.contains("برداشت در دو هفته")) {
            // The English begins with a space and carries no number. A caller would have to put
            // the count in front.
            return " withdrawals in the last two weeks";
        }
        if (t.contains("گردونه ی شانس") || t.contains("گردونه\u200cی شانس") || t.equals("گردونه شانس")) {
            return "Wheel of fortune";
        }
        if (t.equals("دیدن ویدیو تبلیغاتی") || t.contains("دیدن ویدیو تبلیغاتی")) {
            return "Watch a video ad";
        }
        if (t.contains("چرخش آماده")) {
            return "1 spin ready — up to 100 lucky gems";
        }
        if (t.contains("یک ویدیو ببین")) {
            return "Watch a video to spin again";
        }
        if (t.equals("بچرخان")) {
            return "Spin";
        }
        if (t.equals("دیدن ویدیو")) {
            return "Watch video";
        }
        if (t.contains("هر ویدیو") && t.contains("جم")) {
            return videoProgress(text);
        }
        if (t.contains("جم برای بیشتر بازی کردن") || t.contains("جم به کوین تبدیل نمی")) {
            return "Gems are for playing more: streak shields, extra rounds, doubled rewards. Gems do not convert to coins and do not unlock withdrawals.";
        }
        if (t.equals("بوستر")) {
            return "Boosters";
        }
        if (t.equals("شانس دوباره")) {
            return "Second chance";
        }
        if (t.equals("دسترسی")) {
            return "Access";
        }
        if (t.equals("ظاهری")) {
            return "Looks";
        }
        if (t.equals("بوستر و پیش بینی") || t.contains("بوستر و پیش")) {
            return "Boosters & predictions";
        }
        if (t.equals("2 برابر شدن کوین دعوت دوستان") || t.contains("برابر شدن کوین دعوت")) {
            return "2x invite-friend coins";
        }
        if (t.contains("سپر زنجیره") && t.contains("نبض")) {
            return "Streak shield — Market Pulse";
        }
        if (t.equals("تا اولین باخت")) {
            return "Until first loss";
        }
        if (t.contains("حذف کارمزد نبض")) {
            return "Market Pulse fee waiver";
        }
        if (t.contains("از") && t.contains("— هر ویدیو")) {
            return videoProgress(text);
        }
        // route titles
        final String routed = routeTitle(text);
        if (!routed.equals(text)) {
            return routed;
        }
        // Unrecognized text passes through unchanged.
        return text;
    }

    private static String videoProgress(String fa) {
        // \d here matches only ASCII 0-9, and the matchers run on the raw text, not normalized or
        // digit-converted text.
        final java.util.regex.Matcher counts = java.util.regex.Pattern.compile("(\\d+)\\s*از\\s*(\\d+)").matcher(fa);
        final java.util.regex.Matcher gems = java.util.regex.Pattern.compile("(\\d+)\\s*جم").matcher(fa);
        // Defaults to 5 gems when the text has no "<n> جم". For example, "2 از 4 — هر ویدیو 10 جم"
        // gives "2 of 4 — 10 gems per video".
        String gem = "5";
        if (gems.find()) {
            gem = gems.group(1);
        }
        if (counts.find()) {
            return counts.group(1) + " of " + counts.group(2) + " — " + gem + " gems per video";
        }
        return gem + " gems per video";
    }

    private static String rankPrefix(String fa) {
        final String digits = fa.replaceAll("[^0-9\u06f0-\u06f9]", "");
        return digits.isEmpty() ? "" : "Rank " + digits + " — ";
    }

    private static String ticketsLeft(String fa) {
        // Uses the same digit filter as rankPrefix. With no digits the label has no count.
        final String digits = fa.replaceAll("[^0-9\u06f0-\u06f9]", "");
        return digits.isEmpty() ? "tickets left" : digits + " tickets left";
    }

    private static String payingFriends(String fa) {
        final java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\s*از\\s*(\\d+)").matcher(fa);
        // On no match the Persian input is returned as is.
        return m.find() ? m.group(1) + " of " + m.group(2) + " paying friends" : fa;
    }

    private static String ofOnly(String normalizedFa) {
        // The pattern is anchored at both ends and runs after Persian digits become Latin. For
        // example, "۳ از ۵" gives "3 of 5".
        final java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d+)\\s*از\\s*(\\d+)$").matcher(toLatinDigits(normalizedFa));
        return m.matches() ? m.group(1) + " of " + m.group(2) : null;
    }

    private static String contestBits(String fa, String normalizedFa) {
        // Persian digits become Latin before matching, while the word tests below still use
        // normalizedFa.
        final String source = toLatinDigits(normalizedFa);
        final java.util.regex.Matcher coinAt = java.util.regex.Pattern.compile("(\\d+)\\s*ارز").matcher(source);
        if (coinAt.find()) {
            final String n = coinAt.group(1);
            // A count followed by the given currency word only returns when a cadence phrase is
            // also present. Otherwise the later checks still run.
            if (normalizedFa.contains("یک پیش بینی در روز")) {
                return n + " coins, one prediction a day";
            }
            if (normalizedFa.contains("هر") && normalizedFa.contains("ساعت")) {
                return n + " coins, a round every 3 hours";
            }
        }
        // This one matcher serves both checks below. Because of short-circuit evaluation, find
        // runs only when the preceding contains test is true.
        final java.util.regex.Matcher number = java.util.regex.Pattern.compile("(\\d+)").matcher(source);
        if (normalizedFa.contains("برد درست این هفته") && number.find()) {
            return number.group(1) + " correct wins this week";
        }
        if ((normalizedFa.contains("پیش بینی ثبت") || normalizedFa.contains("پیشبینی ثبت")) && number.find()) {
            return number.group(1) + " predictions submitted";
        }
        if (normalizedFa.contains("رتبه ی تو") || normalizedFa.contains("رتبه تو")) {
            // Captures the first digit run after the rank word, then the first non-space token
            // after the dash and the return word. For example, "رتبه ی تو: 12 — بازدهی 3.5%" gives
            // "Your rank: 12 — return 3.5%".
            final java.util.regex.Matcher ret = java.util.regex.Pattern.compile("رتبه[^\\d\u06f0-\u06f9]*([\\d]+)\\s*[—\\-]\\s*بازدهی\\s*([^\\s]+)").matcher(source);
            if (ret.find()) {
                return "Your rank: " + ret.group(1) + " — return " + ret.group(2);
            }
        }
        return null;
    }

    /** Persian digits → Latin digits. */
    private static String toLatinDigits(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        final StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            out.append(c >= '\u06f0' && c <= '\u06f9' ? (char) ('0' + (c - '\u06f0')) : c);
        }
        return out.toString();
    }

    private static String gapToRank(String fa) {
        // Group 1 is the amount, group 2 the optional unit word, and group 3 the ASCII-digit
        // target rank. For example, "50 امتیاز تا رتبه 3" gives "50 points to rank 3".
        final java.util.regex.Matcher m = java.util.regex.Pattern
            .compile("([\\d.,]+)\\s*(\\S*)\\s*تا رتبه\\s*(\\d+)")
            .matcher(normalize(fa));
        if (!m.find()) {
            // A text that does not fit the pattern comes back untranslated, in Persian.
            return fa;
        }
        final String u = unit(m.group(2));
        return m.group(1) + (u.isEmpty() ? "" : " " + u) + " to rank " + m.group(3);
    }

    private static String quotaWinner(String fa) {
        final String t = normalize(fa);
        final boolean uncapped = t.contains("بدون سقف");
        final java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)").matcher(toLatinDigits(fa));
        // This takes the first run of digits, Persian digits read as Latin, and defaults to "1". For example, "5 نفر اول
        // سهمیه بدون سقف" gives "Top 5 — uncapped withdrawal slot".
        final String count = m.find() ? m.group(1) : "1";
        // phrase calls this only when the text contains "نفر اول", so a count of 1 always takes
        // the 1st-place wording.
        if ("1".equals(count) && t.contains("نفر اول")) {
            return uncapped ? "1st place — uncapped withdrawal slot" : "1st place — withdrawal slot";
        }
        return uncapped ? "Top " + count + " — uncapped withdrawal slot" : "Top " + count + " — withdrawal slot";
    }

    private static String normalize(String raw) {
        // Trimming comes before the replacements. A leading zero-width non-joiner, right-to-left
        // mark or no-break space can therefore leave one leading space after whitespace runs
        // collapse. Locale.US makes lowercasing independent of the device locale.
        return raw.trim()
            .replace('\u200c', ' ')
            .replace('\u200f', ' ')
            .replace('\u00a0', ' ')
            .replaceAll("\\s+", " ")
            .toLowerCase(java.util.Locale.US);
    }
}
