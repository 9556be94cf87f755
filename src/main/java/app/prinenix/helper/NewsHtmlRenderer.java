/*
 * Rewrites article HTML into the small tag set that an Android TextView's HTML parser renders.
 * ImageUrlHelper first normalizes images. Headings, blockquotes, mark and code then become colored
 * font, bold or italic runs, and strong/em become b/i. Paragraph attributes are dropped, and lists
 * become paragraphs prefixed with numbers or bullets. Colors switch between a light palette and a
 * night palette.
 */
package app.prinenix.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * تبدیل HTML وب‌سایت برای TextView اندروید.
 * لیست‌ها با بولت/شماره ساخته می‌شوند.
 */
public final class NewsHtmlRenderer {

    private static final Pattern LI_PATTERN = Pattern.compile("(?is)<li[^>]*>(.*?)</li>");
    /** نقطهٔ بولت + فاصلهٔ غیرشکستنی */
    private static final String BULLET = "\u2022\u00A0\u00A0";
    private static final String NBSP = "\u00A0";

    private static final String PRIMARY = "#1B2F52";
    private static final String PRIMARY_DARK = "#93C5FD";

    private NewsHtmlRenderer() {}

    public static String prepareForTextView(String html, boolean nightMode) {
        if (html == null || html.isEmpty()) {
            return "";
        }
        String out = ImageUrlHelper.normalizeHtmlImages(html);
        // Night mode picks the lighter palette both for headings and for the muted blockquote and
        // code text.
        String primary = nightMode ? PRIMARY_DARK : PRIMARY;
        String muted = nightMode ? "#CBD5E1" : "#4B5563";

        out = replaceTag(out, "h2",
                "<br/><br/><font color=\"" + primary + "\"><b><big>$1</big></b></font><br/>");
        out = replaceTag(out, "h3",
                "<br/><br/><font color=\"" + primary + "\"><b>$1</b></font><br/>");
        out = replaceTag(out, "h4",
                "<br/><font color=\"" + primary + "\"><b>$1</b></font><br/>");

        out = out.replaceAll("(?is)<blockquote[^>]*>(.*?)</blockquote>",
                "<br/><font color=\"" + muted + "\"><i>▎ $1</i></font><br/>");
        out = out.replaceAll("(?is)<strong([^>]*)>", "<b>");
        out = out.replaceAll("(?is)</strong>", "</b>");
        out = out.replaceAll("(?is)<em([^>]*)>", "<i>");
        out = out.replaceAll("(?is)</em>", "</i>");
        // Drops all attributes from opening p tags, leaving a bare <p>.
        out = out.replaceAll("(?is)<p([^>]*)>", "<p>");

        // Lists are rewritten after the strong/em conversion and before mark/code, so item text
        // already carries b/i tags.
        out = rewriteLists(out);

        out = out.replaceAll("(?is)<mark([^>]*)>(.*?)</mark>",
                "<font color=\"" + primary + "\"><b>$2</b></font>");
        out = out.replaceAll("(?is)<code([^>]*)>(.*?)</code>",
                "<font color=\"" + muted + "\"><tt>$2</tt></font>");
        return out;
    }

    private static String rewriteLists(String html) {
        // Ordered lists go first so their items get numbers. Afterwards the remaining list
        // wrappers are removed, and stray li tags outside a matched block become bullet
        // paragraphs.
        String out = rewriteListBlocks(html, "ol", true);
        out = rewriteListBlocks(out, "ul", false);
        out = out.replaceAll("(?is)</?(?:ul|ol|dl)[^>]*>", "");
        out = out.replaceAll("(?is)<li[^>]*>", "<p>" + BULLET);
        out = out.replaceAll("(?is)</li>", "</p>");
        return out;
    }

    /**
     * The match is non-greedy, so each block ends at the first closing tag of its kind. Example:
     * <ol><li> A </li><li>B</li></ol> becomes <p>1. A</p><p>2. B</p>, each number followed by a
     * no-break space. Numbering restarts at 1 in every block.
     */
    private static String rewriteListBlocks(String html, String listTag, boolean ordered) {
        Pattern listBlock = Pattern.compile("(?is)<" + listTag + "[^>]*>(.*?)</" + listTag + ">");
        Matcher listMatcher = listBlock.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (listMatcher.find()) {
            String block = listMatcher.group(1);
            Matcher liM = LI_PATTERN.matcher(block);
            StringBuffer items = new StringBuffer();
            int index = 1;
            while (liM.find()) {
                String text = liM.group(1).trim();
                String prefix = ordered ? (index + "." + NBSP) : BULLET;
                // quoteReplacement keeps "$" and "\" in item text literal instead of reading them
                // as group references.
                liM.appendReplacement(items,
                        Matcher.quoteReplacement("<p>" + prefix + text + "</p>"));
                index++;
            }
            liM.appendTail(items);
            listMatcher.appendReplacement(sb, Matcher.quoteReplacement(items.toString()));
        }
        listMatcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Strips every tag inside the element, then puts the text in place of "$1" in the template.
     * quoteReplacement keeps any "$" or "\" in that text literal.
     */
    private static String replaceTag(String html, String tag, String template) {
        Pattern p = Pattern.compile("(?is)<" + tag + "[^>]*>(.*?)</" + tag + ">");
        Matcher m = p.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String inner = m.group(1).replaceAll("(?is)<[^>]+>", "").trim();
            m.appendReplacement(sb, Matcher.quoteReplacement(template.replace("$1", inner)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
