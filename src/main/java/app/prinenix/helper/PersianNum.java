/*
 * Formats numbers and HTML with Persian digits unless the app language starts with "en", and
 * builds digit- and case-normalized search keys. fa, two, faGrouped and faHtml check faUi on each
 * call, so a language change takes effect on the next call. indexOfHeading uses searchKey to find
 * a heading in text and maps the match back to an index in the original string.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;

public final class PersianNum {

    /**
     * Indexed by digit value, so FA[c - '0'] maps '0' to '9' onto Persian digits.
     */
    private static final char[] FA = {'۰','۱','۲','۳','۴','۵','۶','۷','۸','۹'};

    private PersianNum() {}

    /**
     * A null language, a language not starting with "en", or any failure while reading preferences
     * selects Persian digits.
     */
    private static boolean faUi() {
        try {
            String lang = AppController.getInstance().getPrefManger().getAppLang();
            return !(lang != null && lang.startsWith("en"));
        } catch (Exception ignored) { return true; }
    }

    private static String toFaDigits(String in) {
        char[] a = in.toCharArray();
        for (int i = 0; i < a.length; i++) {
            char c = a[i];
            if (c >= '0' && c <= '9') a[i] = FA[c - '0'];
        }
        return new String(a);
    }

    public static String fa(String s) {
        // Null becomes an empty string, and an empty string is returned as is.
        if (s == null || s.isEmpty()) return s == null ? "" : s;
        if (!faUi()) return s;
        return toFaDigits(s);
    }

    public static String fa(long v)   { return fa(String.valueOf(v)); }
    public static String fa(int v)    { return fa(String.valueOf(v)); }

    /**
     * Pads values below 10 to two characters; for example, 7 becomes "07" before digit conversion.
     */
    public static String two(long v)  { return fa((v < 10 ? "0" : "") + v); }

    /**
     * Groups digits from the right, appending a comma after every third digit unless it is the
     * leading one; 1234567 builds "765,432,1", which reversed is "1,234,567". In Persian mode the
     * comma is swapped for the Arabic-script thousands separator.
     */
    public static String faGrouped(long v) {
        boolean neg = v < 0;
        String digits = String.valueOf(Math.abs(v));
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = digits.length() - 1; i >= 0; i--) {
            sb.append(digits.charAt(i));
            count++;
            if (count % 3 == 0 && i != 0) sb.append(',');
        }
        String grouped = sb.reverse().toString();
        if (!faUi()) return (neg ? "-" : "") + grouped;
        return (neg ? "-" : "") + fa(grouped.replace(',', '٬'));
    }

    /**
     * Rounds to the nearest whole number before grouping; for example, 1234.5 becomes 1235.
     */
    public static String faGrouped(double v) { return faGrouped(Math.round(v)); }

    /**
    * Converts Latin digits `0-9` to Persian digits `۰-۹` in HTML when the
    * UI is not English. Digits inside tags and emoji keycaps are left
    * unchanged.
    */
    public static String faHtml(String html) {
        if (html == null || html.isEmpty()) return html == null ? "" : html;
        if (!faUi()) return html;

        StringBuilder sb = new StringBuilder(html.length());
        boolean inTag = false;
        boolean inRef = false;

        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);

            // A numeric character reference opened by "&#" stays open through '#', 'x' and hex
            // digits and closes at the first other character, such as ';', so the digits of
            // "&#1234;" are not converted.
            if (c == '&' && i + 1 < html.length() && html.charAt(i + 1) == '#') {
                inRef = true;
            } else if (inRef && c != '#' && c != 'x' && c != 'X' && Character.digit(c, 16) < 0) {
                inRef = false;
            }

            // Tag state turns on at '<' before the digit check and off at '>' after it, so both
            // brackets and everything between them count as inside the tag.
            if (c == '<') {
                inTag = true;
            }

            if (!inTag && !inRef && c >= '0' && c <= '9' && !isEmojiKeycapDigit(html, i)) {
                sb.append(FA[c - '0']);
            } else {
                sb.append(c);
            }

            if (c == '>') {
                inTag = false;
            }
        }

        return sb.toString();
    }

    private static boolean isEmojiKeycapDigit(String s, int i) {
        final int len = s.length();
        // Normal form: digit + 0x20E3
        if (i + 1 < len && s.charAt(i + 1) == 0x20E3) return true;
        // Messy form: digit + 0xFE0F + 0x20E3
        if (i + 2 < len && s.charAt(i + 1) == 0xFE0F && s.charAt(i + 2) == 0x20E3) return true;
        return false;
    }

    /**
     * SEARCH KEY: convert Persian/Arabic/Latin digits to one canonical key
     */
    public static String searchKey(String in) {
        // Characters other than digits, letters and the listed spaces are dropped; for example,
        // "Part ۱۲-A" gives "part 12a".
        if (in == null || in.isEmpty()) return "";
        StringBuilder sb = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); ) {
            int cp = in.codePointAt(i);
            i += Character.charCount(cp);

            // ASCII digits
            if (cp >= '0' && cp <= '9') {
                sb.append((char) cp);
            }
            // Eastern-Arabic Persian digits ۰..۹
            else if (cp >= 0x06F0 && cp <= 0x06F9) sb.append((char) ('0' + (cp - 0x06F0)));
            // Arabic-Indic digits ٠..٩
            else if (cp >= 0x0660 && cp <= 0x0669) sb.append((char) ('0' + (cp - 0x0660)));
            else if (Character.isLetter(cp)) sb.appendCodePoint(Character.toLowerCase(cp));
            else if ((Character.isWhitespace(cp) || cp == 0x00A0 || cp == 0x200C || cp == 0x200D || cp == 0x200B)) {
                // Whitespace, no-break space and zero-width characters collapse into a single
                // space, which is never added at the start; trim removes a trailing one.
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') sb.append(' ');
            }
        }
        return sb.toString().trim();
    }

    /**
     * Returns the start index in the ORIGINAL `text` where the heading starts.
     * The match is done on search keys, but the returned index is the real
     * index inside the original text.
     * Returns -1 when not found.
     */
    public static int indexOfHeading(CharSequence text, String slug) {
        if (text == null || slug == null || slug.isEmpty()) return -1;
        String src = text.toString();

        // quick path
        int idx = src.indexOf(slug);
        // Exact matches of the slug, and then of the slug with Persian digits, are tried before
        // the slower normalized search.
        if (idx >= 0) return idx;
        String faSlug = toFaDigits(slug);
        if (!faSlug.equals(slug)) {
            idx = src.indexOf(faSlug);
            if (idx >= 0) return idx;
        }

        String targetKey = searchKey(slug);
        if (targetKey.isEmpty()) return -1;

        // origIdx maps each position in the normalized text to the original index of the code
        // point that produced it.
        int[] origIdx = new int[src.length() + 1];
        StringBuilder norm = new StringBuilder(src.length());

        for (int i = 0; i < src.length(); ) {
            final int cp = src.codePointAt(i);
            final int len = Character.charCount(cp);
            final int start = i;
            i += len;

            String cpStr = new String(Character.toChars(cp));
            // searchKey of a single whitespace code point trims to empty, so spaces are handled in
            // the else branch.
            String key = searchKey(cpStr);

            if (!key.isEmpty()) {
                for (int k = 0; k < key.length(); k++) {
                    origIdx[norm.length()] = start;
                    norm.append(key.charAt(k));
                }
            } else {
                boolean ws = Character.isWhitespace(cp) || cp == 0xA0 || cp == 0x200C || cp == 0x200D || cp == 0x200B;
                if (ws && norm.length() > 0 && norm.charAt(norm.length() - 1) != ' ') {
                    origIdx[norm.length()] = start;
                    norm.append(' ');
                }
            }
        }

        String normText = norm.toString().trim();
        String keyNorm = norm.toString();

        // The untrimmed buffer is searched so that positions stay aligned with origIdx; if the
        // full key is missing, prefixes of 18 and then 12 characters are tried for longer keys.
        idx = keyNorm.indexOf(targetKey);
        if (idx < 0 && targetKey.length() > 18) {
            idx = keyNorm.indexOf(targetKey.substring(0, 18));
        }
        if (idx < 0 && targetKey.length() > 12) {
            idx = keyNorm.indexOf(targetKey.substring(0, 12));
        }

        if (idx < 0) return -1;
        // An index beyond the map is reported as not found.
        if (idx >= origIdx.length) return -1;
        return origIdx[idx];
    }
}
