package app.prinenix.helper;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Parses incoming deep-link URIs into a {@code (type, id)} pair.
 */
public final class DeepLinkParser {

    /** Result type for news articles. */
    public static final String TYPE_NEWS = "news";
    /** Result type for coin pages. */
    public static final String TYPE_COIN = "coin";
    /** Result type for VIP news. */
    public static final String TYPE_VIP_NEWS = "vipnews";

    private DeepLinkParser() {}

    /** Parsed result; {@link #isValid()} is true only when both fields are non-empty. */
    public static final class Result {
        public final String type;
        public final String id;

        public Result(String type, String id) {
            this.type = type;
            this.id = id;
        }

        /**
         * Callers should check this. The http branch can return a Result whose id is empty after
         * trimming, for example when the path segment is only spaces.
         */
        public boolean isValid() {
            return type != null && !type.isEmpty() && id != null && !id.isEmpty();
        }
    }

    /**
     * Decide what to do with an incoming {@link Intent}.
     *
     * @return a {@link Result} for a known deep-link, or {@code null} for ordinary launches.
     */
    public static Result parse(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }

        // An "id" extra is inspected, but the result always comes from the data URI.
        if (intent.getExtras() != null) {
            String id = intent.getExtras().getString("id");
            if (id != null && !id.trim().isEmpty() && !"null".equalsIgnoreCase(id.trim())) {
                return parse(intent.getData());
            }
        }

        return parse(intent.getData());
    }

    /**
     * Parse a URI directly.
     */
    public static Result parse(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // Scheme and host are compared in lowercase so mixed-case links still match. The path
        // keeps its case because ids are taken from it.
        String schemeLc = scheme == null ? "" : scheme.toLowerCase();
        String hostLc  = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        String path    = uri.getPath()  == null ? "" : uri.getPath();

        // Native (in-app) custom schemes.
        if ("app.prinenix.news".equals(schemeLc)) {
            // For custom schemes the id comes from the host or the first path segment. If no id is
            // found, parse returns null rather than an invalid Result.
            String id = firstPathSegmentOrHost(uri);
            return id == null ? null : new Result(TYPE_NEWS, id);
        }
        if ("app.prinenix.price".equals(schemeLc)) {
            String id = firstPathSegmentOrHost(uri);
            return id == null ? null : new Result(TYPE_COIN, id);
        }
        if ("app.prinenix.vipnews".equals(schemeLc)) {
            String id = firstPathSegmentOrHost(uri);
            // This literal equals TYPE_VIP_NEWS.
            return id == null ? null : new Result("vipnews", id);
        }

        // HTTP / HTTPS links from the app's own web hosts.
        if ("http".equals(schemeLc) || "https".equals(schemeLc)) {
            // Links from any other host are ignored, even when the path matches.
            if (!isCoingraamHost(hostLc)) {
                return null;
            }
            // Path is e.g. "/news/<id>" or "/coin/<id>"; the segment after the type is the id.
            String[] parts = path.split("/");
            // Example: "/en/coin/btc" splits to ["", "en", "coin", "btc"]. The empty and unknown
            // segments are skipped, "coin" matches, and the result is (coin, btc). The first known
            // type segment wins. A trailing slash, as in "/news/", splits to ["", "news"] because
            // split drops trailing empties, so no id is found and null is returned.
            for (int i = 0; i < parts.length - 1; i++) {
                String seg = parts[i];
                if (seg == null || seg.isEmpty()) continue;
                String candidate = parts[i + 1];
                if (candidate == null || candidate.isEmpty()) continue;
                // Strip any query string or fragment left on the segment.
                candidate = stripQueryFragment(candidate);
                if ("news".equalsIgnoreCase(seg)) {
                    return new Result(TYPE_NEWS, candidate);
                }
                if ("coin".equalsIgnoreCase(seg) || "coins".equalsIgnoreCase(seg)) {
                    return new Result(TYPE_COIN, candidate);
                }
                if ("vipnews".equalsIgnoreCase(seg) || "vip-news".equalsIgnoreCase(seg) || "clubnews".equalsIgnoreCase(seg)) {
                    return new Result("vipnews", candidate);
                }
            }
        }
        return null;
    }

    /** Build a share URL for a news item. */
    public static String newsShareUrl(String id) {
        // A null or blank id gives a URL ending in "/news/", which parse() maps to null.
        String safeId = id == null ? "" : id.trim();
        return "https://www.newsapp.example/news/" + safeId;
    }

    /** Build a share URL for a coin item. */
    public static String coinShareUrl(String id) {
        String safeId = id == null ? "" : id.trim();
        return "https://www.newsapp.example/coin/" + safeId;
    }

    // ---- private helpers ---------------------------------------------------

    private static boolean isCoingraamHost(String hostLc) {
        return "www.newsapp.example".equals(hostLc)
                || "newsapp.example".equals(hostLc)
                || "www.newsapp-alt.example".equals(hostLc)
                || "newsapp-alt.example".equals(hostLc);
    }

    private static String firstPathSegmentOrHost(Uri uri) {
        // For custom schemes like app.prinenix.news://<id>, the id can end up in the host
        // (no leading slash) or as the first path segment (with slash). Try host first.
        String host = uri.getHost();
        if (host != null && !host.isEmpty() && !"www.newsapp.example".equalsIgnoreCase(host)) {
            return stripQueryFragment(host);
        }
        String path = uri.getPath();
        if (path != null) {
            for (String p : path.split("/")) {
                if (p != null && !p.isEmpty()) {
                    return stripQueryFragment(p);
                }
            }
        }
        // This is reached only when neither the host nor any non-empty path segment gave an id. It
        // takes the text after "://", drops the query, fragment and leading slashes, and keeps
        // everything up to the next slash. An empty remainder gives null.
        String raw = uri.toString();
        int idx = raw.indexOf("://");
        if (idx >= 0 && idx + 3 < raw.length()) {
            String rest = raw.substring(idx + 3);
            rest = stripQueryFragment(rest);
            while (rest.startsWith("/")) rest = rest.substring(1);
            int slash = rest.indexOf('/');
            if (slash > 0) rest = rest.substring(0, slash);
            return rest.isEmpty() ? null : rest;
        }
        return null;
    }

    /**
     * Null becomes "" rather than null. The result is trimmed, so "123?ref=a#top " gives "123".
     */
    private static String stripQueryFragment(String s) {
        if (s == null) return "";
        int q = s.indexOf('?');
        if (q >= 0) s = s.substring(0, q);
        int hash = s.indexOf('#');
        if (hash >= 0) s = s.substring(0, hash);
        return s.trim();
    }
}
