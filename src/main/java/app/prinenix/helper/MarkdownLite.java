package app.prinenix.helper;

/**
 * A small markdown to HTML step for server texts: **bold**, *italic*, [text](url), "# " headings,
 * "- " bullets and line breaks. Other markup is shown as text.
 */
public final class MarkdownLite {

    private MarkdownLite() {
    }

    public static String toHtml(String markdown) {
        if (markdown == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (String line : markdown.replace("\r", "").split("\n", -1)) {
            String l = line.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            if (l.matches("#{1,6} .*")) l = "<b>" + l.replaceFirst("#+ ", "") + "</b>";
            else if (l.startsWith("- ") || l.startsWith("* ")) l = "• " + l.substring(2);
            l = l.replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>")
                    .replaceAll("\\*(.+?)\\*", "<i>$1</i>")
                    .replaceAll("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)", "<a href=\"$2\">$1</a>");
            if (out.length() > 0) out.append("<br>");
            out.append(l);
        }
        return out.toString();
    }
}
