package app.prinenix.helper;

/**
 * Texts of the trading league. The server sends Persian (and for the sponsor, optional English)
 * copy. In Persian every helper returns the server text; in English, English text is used where
 * there is some, a fixed English line where the screen has one, and otherwise the text passes
 * through unchanged (never transliterated).
 */
public final class LeagueCopy {

    private LeagueCopy() {
    }

    private static String nz(String s) {
        return s == null ? "" : s.trim();
    }

    private static boolean hasPersian(String s) {
        return s.matches("(?s).*[\\u0600-\\u06FF].*");
    }

    /** Persian: the text. English: the text if it holds no Persian letters, else the fallback. */
    private static String en(String s, String fallback) {
        String v = nz(s);
        return Lang.isFa() || !hasPersian(v) ? v : fallback;
    }

    /** Persian text, or in English the English text, else the Persian one when it has no Persian letters. */
    public static String pick(String fa, String en) {
        if (Lang.isFa() || nz(en).isEmpty()) return en(fa, "");
        return nz(en);
    }

    public static String phrase(String text) {
        return en(text, nz(text));
    }

    public static String contestTitle(String subtitle) {
        return en(subtitle, "Nimbus trading league");
    }

    public static String contestDesc(String desc) {
        return en(desc, "");
    }

    /** Server rules or details as HTML; plain or markdown text is converted. */
    public static String contestHtml(String text) {
        String v = en(text, "");
        return v.contains("<") ? v : MarkdownLite.toHtml(v);
    }

    public static String signupTitle(String title) {
        String v = en(title, "Join the trading league");
        return v.isEmpty() ? Lang.t("ثبت‌نام در لیگ ترید", "Join the trading league") : v;
    }

    public static String signupSubtitle(String subtitle) {
        return en(subtitle, "");
    }

    /** English turns a Persian season label with a number into "Season N". */
    public static String seasonTitle(String title) {
        String v = nz(title);
        StringBuilder digits = new StringBuilder();
        for (char c : v.toCharArray()) if (Character.isDigit(c)) digits.append(Character.digit(c, 10));
        return Lang.isFa() || !hasPersian(v) || digits.length() == 0 ? v : "Season " + digits;
    }

    public static String removeExplain(String text) {
        return phrase(text);
    }

    public static String removeTierLabel(String label) {
        return phrase(label);
    }

    public static String sponsorBadge() {
        return Lang.t("حامی لیگ", "League sponsor");
    }

    public static String sponsorName(String name, String nameEn) {
        return pick(name, nameEn);
    }

    public static String sponsorCta(String cta, String ctaEn) {
        return pick(cta, ctaEn);
    }

    /** The season sponsor whose English texts the app holds itself: Nimbus. */
    public static boolean isKnownSeasonSponsor(String name, String badge, String markdown) {
        String all = (nz(name) + " " + nz(badge) + " " + nz(markdown)).toLowerCase();
        return all.contains("nimbus") || all.contains("نیمبوس");
    }

    public static String cannedMarkdown() {
        return "**Nimbus** sponsors this season of the trading league.\n\n"
                + "- Trade futures with the league balance\n- Climb the ranking\n- Win the season prizes";
    }
}
