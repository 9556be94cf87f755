/*
 * Turns image references of several forms into absolute URLs and rewrites HTML so each image
 * becomes a bare block-level img tag. normalize decodes a few HTML entities and resolves
 * scheme-relative, root-relative and bare paths against a fixed base. normalizeHtmlImages first
 * turns Markdown images into img tags, then strips figure, picture, source and figcaption
 * wrappers. It then replaces every img tag with one carrying only a resolved src, wrapped in line
 * breaks. URL choice prefers real sources over lazy-load placeholders and falls back to the first
 * srcset entry.
 */
package app.prinenix.helper;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Normalizes image URLs and extracts images from HTML content.
 */
public final class ImageUrlHelper {

    /**
     * Base URL that normalize puts in front of root-relative and bare paths.
     */
    private static final String CDN = "https://cdn.newsapp.example";

    private ImageUrlHelper() {
    }

    /** Convert a relative or protocol-relative path to an absolute URL. */
    public static String normalize(String url) {
        if (url == null) {
            return "";
        }
        // Decodes entity-escaped ampersands and quotes first, so encoded query strings resolve to
        // usable URLs.
        String value = url.trim()
                .replace("&amp;", "&")
                .replace("&#38;", "&")
                .replace("&quot;", "\"")
                .replace("&#39;", "'");
        if (value.isEmpty()) {
            return "";
        }
        // Must come before the single-slash check, since "//" also starts with "/".
        if (value.startsWith("//")) {
            return "https:" + value;
        }
        if (value.startsWith("/")) {
            return CDN + value;
        }
        String lower = value.toLowerCase(Locale.US);
        // The check ignores case and covers both http and https.
        if (lower.startsWith("http")) {
            return value;
        }
        if (value.startsWith("images/")) {
            return CDN + "/" + value;
        }
        // A bare name such as "pic.jpg" becomes the base plus "/images/pic.jpg".
        return CDN + "/images/" + value;
    }

    /**
     * Convert HTML images into normalized block-level {@code <img>} tags.
     * Also resolves lazy-loading attributes and converts Markdown images.
     */
    public static String normalizeHtmlImages(String html) {
        if (html == null || html.isEmpty()) {
            return "";
        }
        // Markdown images are converted first, so the tags they produce pass through the img loop
        // below and get resolved again.
        String body = convertMarkdownImages(html);
        body = unwrapMediaBlocks(body);

        // Case-insensitive and dot-all. Group 1 holds everything between "img" and ">", including
        // any trailing slash, which extractAttr ignores.
        Pattern imgPattern = Pattern.compile("(?is)<img\\b([^>]*)/?>");
        Matcher m = imgPattern.matcher(body);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String resolved = resolveImageUrl(m.group(1));
            // If no URL can be resolved, the original tag is kept unchanged.
            if (resolved == null || resolved.isEmpty()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(0)));
                continue;
            }
            // Keeps only src and drops every other attribute, such as alt, width or class.
            String img = "<br/><img src=\"" + escapeAttr(resolved) + "\"><br/>";
            // quoteReplacement stops "$" or "\" in a URL from being read as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(img));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String convertMarkdownImages(String html) {
        // Captures the alt text and the target, but only the target is used.
        Pattern mdImg = Pattern.compile("!\\[([^\\]]*)\\]\\(([^)]+)\\)");
        Matcher m = mdImg.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String url = normalize(m.group(2).trim());
            // A target of only spaces, as in "![x](   )", normalizes to empty, and the Markdown
            // text is then kept as it was.
            if (url.isEmpty()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(0)));
                continue;
            }
            String img = "<br/><img src=\"" + escapeAttr(url) + "\"><br/>";
            m.appendReplacement(sb, Matcher.quoteReplacement(img));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String unwrapMediaBlocks(String html) {
        String body = html;
        // Wrapper tags are removed but their inner content stays, so a nested img survives.
        body = body.replaceAll("(?is)<figure[^>]*>", "");
        body = body.replaceAll("(?is)</figure>", "");
        body = body.replaceAll("(?is)<picture[^>]*>", "");
        body = body.replaceAll("(?is)</picture>", "");
        body = body.replaceAll("(?is)<source\\b[^>]*/?>", "");
        // Removes captions together with their text; the lazy match stops at the first closing
        // tag.
        body = body.replaceAll("(?is)<figcaption\\b[^>]*>.*?</figcaption>", "");
        return body;
    }

    private static String resolveImageUrl(String attrs) {
        String src = extractAttr(attrs, "src");
        String dataSrc = extractAttr(attrs, "data-src");
        String dataOriginal = extractAttr(attrs, "data-original");
        String dataLazy = extractAttr(attrs, "data-lazy-src");
        String srcset = extractAttr(attrs, "srcset");

        // Priority order is src, data-src, data-original, then data-lazy-src, and placeholder
        // values are skipped. For example, src="blank.gif" with data-src="/a.jpg" resolves to the
        // base plus "/a.jpg".
        String[] candidates = {src, dataSrc, dataOriginal, dataLazy};
        for (String candidate : candidates) {
            if (candidate == null || candidate.trim().isEmpty()) {
                continue;
            }
            String value = candidate.trim();
            if (isPlaceholder(value)) {
                continue;
            }
            return normalize(value);
        }

        String fromSrcset = parseSrcset(srcset);
        if (fromSrcset != null && !fromSrcset.isEmpty() && !isPlaceholder(fromSrcset)) {
            return normalize(fromSrcset);
        }

        // As a last resort, takes the first non-empty candidate even if it looks like a
        // placeholder, and gives null only when every attribute is absent or blank.
        for (String candidate : candidates) {
            if (candidate != null && !candidate.trim().isEmpty()) {
                return normalize(candidate.trim());
            }
        }
        return null;
    }

    private static String parseSrcset(String srcset) {
        if (srcset == null || srcset.trim().isEmpty()) {
            return null;
        }
        // Returns the URL of the first non-empty entry with its descriptor removed, so "a.jpg 1x,
        // b.jpg 2x" gives "a.jpg".
        String[] parts = srcset.split(",");
        for (String part : parts) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            int space = trimmed.indexOf(' ');
            if (space > 0) {
                return trimmed.substring(0, space).trim();
            }
            return trimmed;
        }
        return null;
    }

    private static boolean isPlaceholder(String url) {
        String lower = url.toLowerCase(Locale.US);
        // A substring match on common lazy-load filler names, or any inline data: image, counts as
        // a placeholder.
        return lower.startsWith("data:image")
                || lower.contains("placeholder")
                || lower.contains("blank.gif")
                || lower.contains("1x1.")
                || lower.contains("pixel.gif")
                || lower.contains("loading.gif")
                || lower.contains("spacer.gif");
    }

    private static String escapeAttr(String value) {
        // Only double quotes are escaped, because the generated attribute is always double-quoted.
        return value.replace("\"", "&quot;");
    }

    private static String extractAttr(String attrs, String name) {
        // Accepts double-quoted, single-quoted or unquoted values, and returns the first match
        // only. An empty quoted value returns "", not null.
        Pattern p = Pattern.compile(
                "(?is)\\b" + Pattern.quote(name) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
        Matcher m = p.matcher(attrs);
        if (!m.find()) {
            return null;
        }
        if (m.group(2) != null) {
            return m.group(2);
        }
        if (m.group(3) != null) {
            return m.group(3);
        }
        return m.group(4);
    }
}
