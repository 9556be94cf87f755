/*
 * Turns a raw article HTML body into a ProcessResult for display, and derives ticker symbols for
 * an article. process first cuts keyword paragraphs out of the body and keeps their
 * comma-separated terms as SEO keywords. It then builds a table of contents from h2 headings, or
 * from h3 when no h2 yields one, and picks up to three summary points. Finally it hands the
 * cleaned body to NewsHtmlRenderer for styling. Symbol detection compares tags with the static
 * alias map only after both pass through normalizeKey.
 */
package app.prinenix.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsHtmlHelper {

    /**
     * Order matters: the substring pass in resolveTop20Symbol walks this array front to back and
     * returns the first symbol found inside a tag.
     */
    private static final String[] TOP20_SYMBOLS = new String[]{
            "BTC", "ETH", "USDT", "BNB", "SOL", "XRP", "USDC", "ADA", "DOGE", "TRX",
            "TON", "LINK", "AVAX", "SHIB", "DOT", "BCH", "NEAR", "MATIC", "LTC", "UNI"
    };

    private static final HashSet<String> TOP20_SET = new HashSet<>(Arrays.asList(TOP20_SYMBOLS));

    /**
     * Keys are normalized alias spellings and values are entries of TOP20_SYMBOLS. The static
     * block below fills it once, before any public method runs.
     */
    private static final Map<String, String> TAG_ALIASES = new HashMap<>();

    static {
        putAlias("btc", "BTC");
        putAlias("bitcoin", "BTC");
        putAlias("بیت کوین", "BTC");
        putAlias("بیت‌کوین", "BTC");
        putAlias("بیتکوین", "BTC");
        putAlias("eth", "ETH");
        putAlias("ethereum", "ETH");
        putAlias("اتریوم", "ETH");
        putAlias("sol", "SOL");
        putAlias("solana", "SOL");
        putAlias("سولانا", "SOL");
        putAlias("xrp", "XRP");
        putAlias("ripple", "XRP");
        putAlias("ریپل", "XRP");
        putAlias("bnb", "BNB");
        putAlias("binance coin", "BNB");
        putAlias("بایننس", "BNB");
        putAlias("ada", "ADA");
        putAlias("cardano", "ADA");
        putAlias("کاردانو", "ADA");
        putAlias("doge", "DOGE");
        putAlias("dogecoin", "DOGE");
        putAlias("دوج", "DOGE");
        putAlias("ton", "TON");
        putAlias("toncoin", "TON");
        putAlias("link", "LINK");
        putAlias("chainlink", "LINK");
        putAlias("چین لینک", "LINK");
        putAlias("avax", "AVAX");
        putAlias("avalanche", "AVAX");
        putAlias("shib", "SHIB");
        putAlias("shiba", "SHIB");
        putAlias("dot", "DOT");
        putAlias("polkadot", "DOT");
        putAlias("bch", "BCH");
        putAlias("bitcoin cash", "BCH");
        putAlias("near", "NEAR");
        putAlias("matic", "MATIC");
        putAlias("polygon", "MATIC");
        putAlias("ltc", "LTC");
        putAlias("litecoin", "LTC");
        putAlias("لایت کوین", "LTC");
        putAlias("uni", "UNI");
        putAlias("uniswap", "UNI");
        putAlias("usdt", "USDT");
        putAlias("tether", "USDT");
        putAlias("تتر", "USDT");
        putAlias("usdc", "USDC");
        putAlias("trx", "TRX");
        putAlias("tron", "TRX");
        putAlias("ترون", "TRX");
    }

    private static void putAlias(String alias, String symbol) {
        TAG_ALIASES.put(normalizeKey(alias), symbol);
    }

    /**
     * Lower-cases with Locale.US so the result does not depend on the device locale. It then drops
     * zero-width non-joiners (U+200C), spaces, hyphens and underscores, e.g. " Bitcoin-Cash "
     * becomes "bitcoincash", which hits the BCH alias. Null yields the empty string, which
     * resolveTop20Symbol treats as no match.
     */
    private static String normalizeKey(String s) {
        if (s == null) return "";
        return s.trim().toLowerCase(Locale.US)
                .replace("\u200C", "")
                .replace(" ", "")
                .replace("-", "")
                .replace("_", "");
    }

    public static ProcessResult process(String rawBody) {
        return process(rawBody, false);
    }

    public static ProcessResult process(String rawBody, boolean nightMode) {
        ProcessResult result = new ProcessResult();
        // Null input gives a result with empty html and empty lists rather than null.
        if (rawBody == null) {
            result.html = "";
            return result;
        }

        String body = rawBody;
        // Matches a whole <p> whose text, after any leading inline tags, starts with the escaped
        // phrase or "target keywords" and then a colon. Group 1 is the text up to the closing
        // </p>. The pattern is case-insensitive and dot matches newline.
        Pattern kwPattern = Pattern.compile(
                "(?is)<p[^>]*>\\s*(?:<[^>]+>)*\\s*(?:" +
                        "\u06A9\u0644\u0645\u0627\u062A\\s*\u06A9\u0644\u06CC\u062F\u06CC\\s*\u0647\u062F\u0641[^:<]*:" +
                        "|target\\s*keywords[^:<]*:" +
                        ")\\s*([^<]+)</p>");
        Matcher kwMatcher = kwPattern.matcher(body);
        StringBuffer sb = new StringBuffer();
        while (kwMatcher.find()) {
            String kwLine = kwMatcher.group(1);
            if (kwLine != null) {
                // Splits on the ASCII comma and the Arabic comma. One-character terms are dropped,
                // and duplicates are kept once in first-seen order.
                for (String part : kwLine.split("[,،]")) {
                    String t = part.trim();
                    if (t.length() > 1 && !result.seoKeywords.contains(t)) {
                        result.seoKeywords.add(t);
                    }
                }
            }
            // Replacing with an empty string removes the entire matched paragraph from the body.
            kwMatcher.appendReplacement(sb, "");
        }
        kwMatcher.appendTail(sb);
        // Second pass removes keyword lines that are not wrapped in a <p>. In multiline mode each
        // such line is cut from its start up to the next newline or "<".
        body = sb.toString()
                .replaceAll("(?im)^\\s*\u06A9\u0644\u0645\u0627\u062A\\s*\u06A9\u0644\u06CC\u062F\u06CC\\s*\u0647\u062F\u0641[^\\n<]*", "")
                .replaceAll("(?im)^\\s*Target\\s*keywords[^\\n<]*", "");

        // Only one heading level feeds the TOC: h3 is tried only when h2 produced no titles longer
        // than one character.
        collectHeadings(body, result.tocItems, 2);
        if (result.tocItems.isEmpty()) {
            collectHeadings(body, result.tocItems, 3);
        }

        Pattern liPattern = Pattern.compile("(?is)<li[^>]*>(.*?)</li>");
        Matcher liMatcher = liPattern.matcher(body);
        // Takes the first three list items whose tag-free text is longer than eight characters;
        // shorter items are skipped without counting.
        while (liMatcher.find() && result.summaryPoints.size() < 3) {
            String txt = stripTags(liMatcher.group(1)).trim();
            if (txt.length() > 8) {
                result.summaryPoints.add(txt);
            }
        }
        // Fallback: with no usable list items, up to the first three TOC titles become the
        // summary.
        if (result.summaryPoints.isEmpty()) {
            for (TocItem item : result.tocItems) {
                if (result.summaryPoints.size() >= 3) break;
                result.summaryPoints.add(item.title);
            }
        }

        result.html = applyArticleStyles(body, nightMode);
        return result;
    }

    /**
     * Appends a TocItem for each heading of the given level whose stripped text is over one
     * character; title and anchorText are the same string.
     */
    private static void collectHeadings(String body, ArrayList<TocItem> out, int level) {
        Pattern hPattern = Pattern.compile("(?is)<h" + level + "[^>]*>(.*?)</h" + level + ">");
        Matcher matcher = hPattern.matcher(body);
        while (matcher.find()) {
            String title = stripTags(matcher.group(1)).trim();
            if (title.length() > 1) {
                out.add(new TocItem(title, title));
            }
        }
    }

    private static String applyArticleStyles(String body, boolean nightMode) {
        return NewsHtmlRenderer.prepareForTextView(body, nightMode);
    }

    public static String stripTags(String html) {
        if (html == null) return "";
        // Tags become spaces so adjacent words don't merge, then whitespace collapses. Only &nbsp;
        // and &amp; are decoded, e.g. "<b>A</b>&amp;<i>B</i>" gives "A & B".
        return html.replaceAll("(?is)<[^>]+>", " ")
                .replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", "&")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Keeps tag order and drops repeats, e.g. tags ["bitcoin", "BTC", "Solana"] give [BTC, SOL].
     * Tags that resolve to nothing are skipped.
     */
    public static ArrayList<String> detectSymbolsFromTags(ArrayList<String> tags) {
        ArrayList<String> symbols = new ArrayList<>();
        if (tags == null || tags.isEmpty()) {
            return symbols;
        }
        for (String tag : tags) {
            String sym = resolveTop20Symbol(tag);
            if (sym != null && !symbols.contains(sym)) {
                symbols.add(sym);
            }
        }
        return symbols;
    }

    /**
     * Checks run from strict to loose: exact alias, exact uppercase symbol, a symbol contained in
     * the tag, then an alias contained in the tag.
     */
    private static String resolveTop20Symbol(String tag) {
        if (tag == null) return null;
        String key = normalizeKey(tag);
        if (key.isEmpty()) return null;

        if (TAG_ALIASES.containsKey(key)) {
            return TAG_ALIASES.get(key);
        }

        String raw = tag.trim().toUpperCase(Locale.US);
        if (TOP20_SET.contains(raw)) {
            return raw;
        }

        // Substring match, e.g. the tag "BTC news" normalizes to "btcnews". That is neither an
        // alias nor a bare symbol, but it contains "btc", so BTC is returned. The first symbol in
        // array order wins.
        for (String sym : TOP20_SYMBOLS) {
            if (key.equals(normalizeKey(sym))) return sym;
            if (key.contains(normalizeKey(sym))) return sym;
        }

        // Last resort: any alias key inside the tag matches, e.g. "ethereumupgrade" returns ETH.
        // The first hit in HashMap iteration order is returned.
        for (Map.Entry<String, String> e : TAG_ALIASES.entrySet()) {
            if (key.contains(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Tag-based symbols win outright. Only when the tags resolve to none are the title, the
     * tag-stripped summary and the raw tags scanned as one lower-cased text.
     */
    public static ArrayList<String> detectRelatedSymbols(ArrayList<String> tags, String title, String summary) {
        ArrayList<String> fromTags = detectSymbolsFromTags(tags);
        if (!fromTags.isEmpty()) {
            return fromTags;
        }

        ArrayList<String> related = new ArrayList<>();
        String blob = (title == null ? "" : title) + " " + (summary == null ? "" : stripTags(summary));
        blob = blob.toLowerCase(Locale.US);
        if (tags != null) {
            for (String t : tags) blob += " " + t.toLowerCase(Locale.US);
        }

        // Each rule adds at most one symbol, in a fixed order, and gold terms map to PAXG, which
        // is outside the top-20 list. SOL and XRP are added only while fewer than four symbols are
        // present. E.g. the title "Gold and Bitcoin rally" yields [BTC, PAXG].
        if (containsAny(blob, "بیت کوین", "بیت‌کوین", "bitcoin", "btc")) related.add("BTC");
        if (containsAny(blob, "اتریوم", "ethereum") || containsWord(blob, "eth")) related.add("ETH");
        if (containsAny(blob, "طلا", "gold", "xau")) related.add("PAXG");
        if ((containsAny(blob, "سولانا", "solana") || containsWord(blob, "sol")) && related.size() < 4) related.add("SOL");
        if (containsAny(blob, "ریپل", "ripple", "xrp") && related.size() < 4) related.add("XRP");

        // When nothing matched, BTC and ETH are returned as defaults, so this method never returns
        // an empty list.
        if (related.isEmpty()) {
            related.add("BTC");
            related.add("ETH");
        }
        return related;
    }

    /**
     * Matches the word only where its neighbours are not ASCII letters or digits: "eth" matches in
     * "eth price" but not in "ethos". containsAny matches plain substrings instead.
     */
    private static boolean containsWord(String blob, String word) {
        return Pattern.compile("(?<![a-z0-9])" + Pattern.quote(word) + "(?![a-z0-9])").matcher(blob).find();
    }

    private static boolean containsAny(String blob, String... needles) {
        for (String n : needles) {
            if (blob.contains(n.toLowerCase(Locale.US))) return true;
        }
        return false;
    }

    /**
     * Output of process: html is the styled body, and each list starts empty and is filled in the
     * order items are found.
     */
    public static class ProcessResult {
        public String html;
        public ArrayList<String> seoKeywords = new ArrayList<>();
        public ArrayList<TocItem> tocItems = new ArrayList<>();
        public ArrayList<String> summaryPoints = new ArrayList<>();
    }

    /**
     * collectHeadings sets anchorText to the same heading text as title.
     */
    public static class TocItem {
        public String title;
        public String anchorText;

        public TocItem(String title, String anchorText) {
            this.title = title;
            this.anchorText = anchorText;
        }
    }
}
