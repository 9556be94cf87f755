/*
 * Fetches market lists over HTTP and turns their JSON into MarketInstrument objects for the
 * Markets tab. get sends an authenticated Volley GET to baseUrl plus an endpoint, then hands the
 * callback either a JSON array (a bare array, or one unwrapped from an object by extractArray) or
 * an error flag. Callers pass that array to parseList, which calls parseOne for each element.
 * parseOne reads fields through the tolerant str and num helpers, which accept several key
 * spellings per field, and fills icons and emoji fallbacks by kind. findByIds picks instruments
 * out of a parsed list.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.model.MarketInstrument;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared network + parsing for the Markets tab.
 */
public final class MarketApi {

    private MarketApi() {}

    /**
     * The flag passed to onErr is true when the server answered (an unreadable body, an error
     * object or any HTTP error status) and false when no response came back at all.
     */
    public interface ArrayCallback {
        void onOk(JSONArray arr);

        void onErr(boolean serverError);
    }

    /** Base URL; the {@code :8010} server is replaced by the fixed market API. */
    public static String baseUrl() {
        // A null URL is returned unchanged, and a URL containing the :8010 port marker is swapped
        // for a fixed market API root; get appends the endpoint to whatever comes back.
        String u = ServerUrls.URL;
        if (u != null && u.contains(":8010"))
            u = "https://api.markets.example/api/v1/";
        return u;
    }

    /** GET market endpoint; tag used for cancellation. */
    public static void get(String endpoint, final String cancelTag, final ArrayCallback cb) {
        String url = baseUrl() + endpoint;
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            cb.onErr(true);
                            return;
                        }
                        // The body is trimmed before its first character is checked. Text starting
                        // with { is treated as a wrapper object, anything else is parsed as a bare
                        // array, and a parse failure of either kind lands in the catch as a server
                        // error.
                        String trimmed = response.trim();
                        try {
                            if (trimmed.startsWith("{")) {
                                JSONObject obj = new JSONObject(trimmed);
                                // An object with an error key counts as a server error even on
                                // HTTP 200, whatever that key's value is.
                                if (obj.has("error")) {
                                    cb.onErr(true);
                                    return;
                                }
                                // When no known key holds an array, extractArray returns an empty
                                // array rather than failing, so an unrecognised wrapper reaches
                                // onOk as an empty list.
                                cb.onOk(extractArray(obj));
                            } else {
                                cb.onOk(new JSONArray(trimmed));
                            }
                        } catch (Exception e) {
                            // Any exception in this block ends here as onErr(true), including one
                            // thrown by the callback's own onOk.
                            cb.onErr(true);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                final NetworkResponse nr = error.networkResponse;
                boolean notFound = nr != null
                        && (nr.statusCode == 503 || nr.statusCode == 404);
                // notFound can only be true when nr is non-null, so the flag reduces to whether
                // any HTTP response arrived: 404, 503, 500 or 401 all give true, while a timeout,
                // which carries no response, gives false.
                cb.onErr(notFound || nr != null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> p = new HashMap<>();
                // Logged-in users send their own user token and everyone else sends a generic
                // token from the same preference store, both as a Bearer Authorization header; the
                // local header carries the app language.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    p.put("Authorization", "Bearer " +
                            AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    p.put("Authorization", "Bearer " +
                            AppController.getInstance().getPrefManger().getToken());
                }
                p.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return p;
            }
        };
        // The same tag goes on the request and to the queue, so a caller can cancel everything it
        // started by passing that tag.
        req.setTag(cancelTag);
        // The timeout is 15000 ms with one retry and a backoff multiplier of 1, so the retry also
        // waits 15 s; in the worst case about 30 s pass before onErrorResponse runs.
        req.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        AppController.getInstance().addToRequestQueue(req, cancelTag);
    }

    /** Pull instrument array from a wrapper object, if any. */
    public static JSONArray extractArray(JSONObject obj) {
        if (obj == null) return new JSONArray();
        // Keys are tried in this order and the first one holding an array wins: for
        // {"data":[..],"items":[..]} the data array is returned. A key whose value is not an array
        // is skipped.
        String[] keys = {"indices", "stocks", "commodities", "content", "data", "items"};
        for (String k : keys) {
            JSONArray arr = obj.optJSONArray(k);
            if (arr != null) return arr;
        }
        return new JSONArray();
    }

    /**
     * A null array gives an empty list, and elements that are not JSON objects are skipped, so the
     * result keeps the order of the input.
     */
    public static ArrayList<MarketInstrument> parseList(JSONArray arr, String kind) {
        ArrayList<MarketInstrument> out = new ArrayList<>();
        if (arr == null) return out;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            MarketInstrument m = parseOne(o, kind);
            if (m != null) out.add(m);
        }
        return out;
    }

    /**
     * Common fields are read first, then price and change fields whose key names depend on kind.
     * Kinds not named in the chain, forex among them, use the final branch. Missing strings become
     * empty text and missing numbers become 0, so an absent price looks the same as a zero price.
     */
    public static MarketInstrument parseOne(JSONObject o, String kind) {
        if (o == null) return null;
        MarketInstrument m = new MarketInstrument();
        m.kind = kind;
        m.id = str(o, "id");
        m.name = str(o, "name");
        m.nameEn = str(o, "nameEn", "name_en");
        m.symbol = str(o, "symbol");
        m.emoji = str(o, "emoji");
        m.icon = str(o, "icon");
        m.unit = str(o, "unit");
        m.unitEn = str(o, "unitEn", "unit_en");
        m.category = str(o, "category");
        m.region = str(o, "region");
        m.country = str(o, "country");
        m.countryEn = str(o, "countryEn", "country_en");
        m.base = str(o, "base");
        m.quote = str(o, "quote");
        // Only forex builds flag URLs, from the base and quote codes; an empty code gives an empty
        // URL.
        if ("forex".equals(kind)) {
            m.baseIcon = currencyIconUrl(m.base);
            m.quoteIcon = currencyIconUrl(m.quote);
        }
        // An index without an icon gets its emoji replaced by a flag chosen from its symbol,
        // overriding any emoji the API sent.
        if ("index".equals(kind) && m.icon.length() == 0) {
            m.emoji = indexEmojiFallback(m.symbol, m.country);
        }
        m.sparkline = readSparklineField(o, "sparkline");
        // digits defaults to 4 when the field is absent or not numeric.
        m.digits = o.optInt("digits", 4);

        if ("index".equals(kind)) {
            m.price = num(o, "value", "price");
            m.change24h = num(o, "changePercent", "change_percent", "change24h");
            m.changeValue = num(o, "change", "changeValue", "change_value");
        } else if ("stock".equals(kind) || "commodity".equals(kind)) {
            m.price = num(o, "price", "value");
            m.marketCap = num(o, "marketCap", "market_cap");
            m.change24h = num(o, "changePercent", "change_percent", "change24h");
            m.changeValue = num(o, "change", "changeValue", "change_value");
        } else if ("domestic_stock".equals(kind)) {
            // Domestic stocks carry their category in a sector field, which overwrites the
            // category read above (leaving it empty if sector is missing). Their emoji always
            // comes from sectorEmoji, replacing any emoji the API sent.
            m.category = str(o, "sector");
            m.price = num(o, "last", "price");
            m.change24h = num(o, "changePercent", "change_percent");
            m.changeValue = num(o, "change", "changeValue", "change_value");
            m.emoji = sectorEmoji(m.category);
        } else {
            m.price = num(o, "price", "value");
            // This fallback branch reverses the key priority of the others: change24h before
            // changePercent, and changeValue before change.
            m.change24h = num(o, "change24h", "change_24h", "changePercent");
            m.changeValue = num(o, "changeValue", "change_value", "change");
        }
        // An instrument without an id is keyed by its symbol, which is what findByIds matches on;
        // if both are missing the id stays empty.
        if (m.id.length() == 0) m.id = m.symbol;
        return m;
    }

    /**
     * Fallback flag/emoji when API has no ``icon``.
     */
    private static String indexEmojiFallback(String symbol, String country) {
        // Listed symbols map to a fixed emoji. Otherwise a country containing the given text gets
        // the same emoji as the first group, and anything else gets a generic chart emoji.
        if (symbol == null) symbol = "";
        if ("^GSPC".equals(symbol) || "^IXIC".equals(symbol)
                || "^DJI".equals(symbol) || "^RUT".equals(symbol)) return "🇺🇸";
        if ("^FTSE".equals(symbol)) return "🇬🇧";
        if ("^GDAXI".equals(symbol)) return "🇩🇪";
        if ("^FCHI".equals(symbol)) return "🇫🇷";
        if ("^STOXX50E".equals(symbol)) return "🇪🇺";
        if ("^N225".equals(symbol)) return "🇯🇵";
        if ("^HSI".equals(symbol)) return "🇭🇰";
        if ("^KS11".equals(symbol)) return "🇰🇷";
        if ("^BSESN".equals(symbol)) return "🇮🇳";
        if ("^AXJO".equals(symbol)) return "🇦🇺";
        if ("^BVSP".equals(symbol)) return "🇧🇷";
        if ("^TWII".equals(symbol)) return "🇹🇼";
        if (country != null && country.contains("آمریکا")) return "🇺🇸";
        return "📈";
    }

    /**
     * Each row pairs a regex alternation with an emoji. Rows are tested top to bottom and the
     * first match wins, so a sector that matches several rows gets the earliest row's emoji, and
     * reordering rows changes the results.
     */
    private static final String[][] SECTOR_EMOJI_RULES = {
            {"صندوق", "📦"},
            {"بانک|اعتبار", "🏦"},
            {"بیمه|بازنشست", "🛡️"},
            {"خودرو|قطع", "🚗"},
            {"فلز|فولاد|آلومین|مس|روی", "⚙️"},
            {"نفت|پالایش|کک|سوخت", "⛽"},
            {"شیمی|پلاستیک|رنگ", "🧪"},
            {"دارو", "💊"},
            {"سیمان|آهک|گچ", "🧱"},
            {"کاشی|سرامیک", "🏛️"},
            {"غذا|آشامید|لبنی|روغن", "🥘"},
            {"قند|شکر", "🍬"},
            {"زراعت|کشاورز|دام", "🌾"},
            {"معدن|کانه|استخراج", "⛏️"},
            {"رایانه|نرم\u200cافزار|اطلاعات|فناوری|ارتباطات رایان", "💻"},
            {"حمل|انبارداری|کشتیرانی|هواپیمایی", "🚚"},
            {"انبوه|املاک|مستغلات|ساختمان", "🏠"},
            {"برق|گاز|آب|انرژی", "⚡"},
            {"سرمایه\u200cگذاری|واسطه\u200cگری|نهادهای مالی|چند رشته", "💼"},
            {"لاستیک|پلاست", "🛞"},
            {"ماشین|تجهیز|برقی", "🏭"},
            {"منسوج|پوشاک|فرش", "🧵"},
            {"چوب|کاغذ|چاپ", "📄"},
            {"هتل|گردشگری|رستوران", "🏨"},
            {"کانی غیر", "🪨"},
            {"مخابرات|ارتباط", "📡"},
            {"پیمانکار|فنی|مهندس", "🔧"},
            {"تجارت|بازرگانی|عمده", "🛒"},
            {"طلا|سکه|نقره", "🥇"},
    };

    /** Emoji fallback for domestic listed Iran equity by sector. */
    public static String sectorEmoji(String sector) {
        if (sector == null || sector.length() == 0) return "📊";
        for (int i = 0; i < SECTOR_EMOJI_RULES.length; i++) {
            String pattern = SECTOR_EMOJI_RULES[i][0];
            // String.matches must match the whole string, so the pattern is wrapped in .*( ).* to
            // act as a contains-test for any of its alternatives. Table text is used as raw regex.
            if (sector.matches(".*(" + pattern + ").*"))
                return SECTOR_EMOJI_RULES[i][1];
        }
        return "📊";
    }

    /** Flag URL for domestic forex currency codes (e.g. USD, EUR). Empty if no code is given. */
    public static String currencyIconUrl(String currencyCode) {
        // The code is lowercased and appended to a fixed image path, so USD becomes usd.png there;
        // nothing checks that the code is a known currency.
        if (currencyCode == null || currencyCode.length() == 0) return "";
        String code = currencyCode.toLowerCase();
        return "https://cdn.markets.example/images/domestic/" + code + ".png";
    }

    /** First instrument whose id (case-insensitive) matches any candidate, in candidate order. */
    public static MarketInstrument findByIds(ArrayList<MarketInstrument> list, String... ids) {
        if (list == null || ids == null) return null;
        // Candidates form the outer loop, so priority follows argument order, not list order: with
        // list [B, A] and ids ("a", "b"), A is returned. Null candidates are skipped.
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            if (id == null) continue;
            for (int j = 0; j < list.size(); j++) {
                MarketInstrument m = list.get(j);
                if (m.id != null && m.id.equalsIgnoreCase(id)) return m;
            }
        }
        return null;
    }

    /**
     * Read sparkline as CSV text: JSON arrays are joined as {@code "1,2,3"},
     * other values are returned trimmed.
     */
    public static String readSparklineField(org.json.JSONObject o, String key) {
        try {
            if (o == null || !o.has(key) || o.isNull(key)) return null;
            Object v = o.get(key);
            if (v instanceof org.json.JSONArray) {
                org.json.JSONArray a = (org.json.JSONArray) v;
                StringBuilder b = new StringBuilder();
                // Null entries are dropped and each remaining entry goes through optDouble, so [1,
                // null, 2.5] gives "1.0,2.5" and a non-numeric entry appears as NaN. An array left
                // with no entries returns null.
                for (int i = 0; i < a.length(); i++) {
                    if (a.isNull(i)) continue;
                    if (b.length() > 0) b.append(',');
                    b.append(a.optDouble(i));
                }
                return b.length() > 0 ? b.toString() : null;
            }
            // A non-array value such as the string "1,2,3" is returned as trimmed text without
            // checks, while blank text or the literal text null maps to null.
            String s = String.valueOf(v).trim();
            if (s.length() == 0 || "null".equalsIgnoreCase(s)) return null;
            return s;
        } catch (Exception e) {
            // Any failure while reading the JSON gives null, the same result as a missing field.
            return null;
        }
    }

    /**
     * Returns the trimmed value of the first key that is non-empty and not the text null;
     * optString turns numbers into text, so an id of 42 becomes "42". If no key qualifies the
     * result is an empty string, never null, which parseOne's length checks rely on.
     */
    private static String str(JSONObject o, String... keys) {
        for (int i = 0; i < keys.length; i++) {
            String s = o.optString(keys[i], "").trim();
            if (s.length() > 0 && !"null".equalsIgnoreCase(s)) return s;
        }
        return "";
    }

    /**
     * Keys are tried in order. A JSON number is used directly, a string is parsed, and a value
     * that fails to parse falls through to the next key. With keys value and price,
     * {"value":"n/a","price":5} gives 5.0; with no usable key the result is 0.
     */
    private static double num(JSONObject o, String... keys) {
        for (int i = 0; i < keys.length; i++) {
            if (o.has(keys[i]) && !o.isNull(keys[i])) {
                Object v = o.opt(keys[i]);
                if (v instanceof Number) return ((Number) v).doubleValue();
                try {
                    return Double.parseDouble(String.valueOf(v));
                } catch (Exception ignore) {
                }
            }
        }
        return 0d;
    }
}
