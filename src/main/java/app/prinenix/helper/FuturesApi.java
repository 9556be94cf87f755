/*
 * Wraps the trading-game HTTP endpoints in static methods that queue Volley requests and report
 * back through the generic Callback. Each call builds a URL, sending query parameters for GETs and
 * form parameters for POSTs, and attaches authHeaders. It then parses the JSON body into a result
 * holder, a list or the raw root, and ends in onSuccess or onError, while parseError turns
 * transport failures into a message. Most POSTs go through the shared post method with a
 * ParamBuilder, whose map is passed through nonNull before encoding. getConfig and
 * getFuturesRanking first wait for GuestTokenHelper.ensure through withGuestAuth; every other call
 * is queued at once, and no state is kept between calls.
 */
package app.prinenix.helper;

import android.net.Uri;

import app.prinenix.app.AppController;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesFill;
import app.prinenix.model.FuturesLimitOrder;
import app.prinenix.model.FuturesPosition;
import app.prinenix.model.FuturesRankRow;
import app.prinenix.model.FuturesSeason;
import app.prinenix.model.FuturesTrade;
import app.prinenix.model.MarketCoin;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * هدر Authorization از ApiHeaders خوانده می‌شود.
 */
public class FuturesApi {

    // ================== Models ==================
    public interface Callback<T> {
        /**
         * Receives the parsed value; it can be null, for example from claimPrize when the response
         * carries no myPrize object.
         */
        void onSuccess(T result);
        /**
         * Receives a text ready to show: the server's status_text when the body has one, otherwise
         * one of the localized pairs passed to Lang.t.
         */
        void onError(String errorMessage);
    }

    /**
     * Sort keys for getFuturesRanking; only SORT_DRAWDOWN changes the URL, so SORT_RETURN and any
     * other value send no sort parameter and get the server's default order.
     */
    public static final String SORT_RETURN = "return";
    public static final String SORT_DRAWDOWN = "drawdown";

    /**
     * Result of getFuturesRanking: rows holds the ranking list in server order, and the my* fields
     * describe the caller's own userEquity entry from the same response.
     */
    public static class Ranking {
        /**
         * Starts empty and is only appended to, so a response without a rankings array yields an
         * empty list, not an error.
         */
        public List<FuturesRankRow> rows = new ArrayList<>();
        public String userRank = "";
        public int myTrades = -1;         // -1 اگه در رنک نباشه
        /**
         * Like the other my* numbers, stays at -1 when userEquity is missing or when this key is
         * absent or null.
         */
        public double myDrawdown = -1;
        public int myWinRate = -1;
        public double myEquity = -1;
        /**
         * NaN rather than -1 marks a missing rankPercent, since -1 can be a real percentage; test
         * it with Double.isNaN, because NaN never equals itself.
         */
        public double myGainPercent = Double.NaN;
    }

    /** پاسخ کامل getPositionFills. */
    public static class FillsResult {
        /**
         * One entry per element of the fills array, in server order; the scalar fields below copy
         * the position summary from the same response root.
         */
        public List<FuturesFill> fills = new ArrayList<>();
        /**
         * Falls back to the id that was requested when the response omits positionId.
         */
        public int positionId;
        public String symbol = "", side = "", status = "";
        /**
         * Defaults to 1 when leverage is missing, while the amounts and fees below default to 0.
         */
        public int leverage;
        public double entryPrice, amountTotal, closedAmount;
        public double openFee, openFeeAllocated, netRealized;
    }

    /**
     * Shared result of getViewUserStatus and viewUserPositions, filled by parseViewUser; the
     * booleans read as false when absent.
     */
    public static class ViewUserResult {
        public boolean unlocked, alreadyUnlocked, isSelf;
        /**
         * cost stays -1 when the server sends no cost or a null one; targetUserId falls back to
         * the id the caller asked about.
         */
        public int cost = -1, gemsSpent, targetUserId;
        public String targetUsername = "", targetImage = "";
        public List<FuturesPosition> positions = new ArrayList<>();
    }

    /** وضعیت Extra Dollars (/extra-usd/status). */
    public static class ExtraUsdStatus {
        /**
         * usedCount falls back to used when the response has no usedCount; the other counts
         * default to 0.
         */
        public int used, remaining, usedCount, totalCount, gemCost;
        public double amountPerAdd, maxUsd, currentTotal;
        public boolean canAdd, coveredByMembership;
        public int maxAdds;
        /**
         * Stay 0 unless the response carries a membershipFreeQuota object.
         */
        public int membershipQuotaUsed, membershipQuotaTotal;
        /**
         * One cost per element of gemCosts, in server order; a non-numeric element becomes 0. The
         * list reference is final and only appended to while parsing.
         */
        public final List<Integer> gemCosts = new ArrayList<>();
    }

    /** وضعیت Remove Position هفتگی سرور. */
    public static class RemoveWeeklyStatus {
        public boolean active, canUse, coveredByMembership;
        /**
         * remainingThisWeek defaults to -1 when absent, so it can be told apart from a real 0; the
         * other counts default to 0.
         */
        public int usedThisWeek, maxPerWeek, remainingThisWeek, minGemCost, maxAgeHours;
    }
    /**
     * Form fields for openPosition, kept as strings so they are sent exactly as given; orderType
     * starts as Market, and null fields are handled per field in openPosition.
     */
    public static class OpenParams {
        public String gameId, coin, side, marginUsd, leverage, orderType = "Market", limitPrice, takeProfit, stopLoss;
        /**
         * When true, openPosition adds maxMargin=true; when false, no maxMargin field is sent at
         * all.
         */
        public boolean maxMargin = false;
    }

    // ================== Auth ==================
    private static Map<String, String> authHeaders() {
        // Builds a fresh map on each call, and requests call it from getHeaders, so the token and
        // app language are read when Volley prepares the HTTP request rather than when the request
        // object is created.
        Map<String, String> h = new HashMap<>();
        h.put("Authorization", "Bearer " + ApiHeaders.bearerToken());
        // App language from the stored preferences, sent under the header name local.
        h.put("local", AppController.getInstance().getPrefManger().getAppLang());
        return h;
    }

    /** مقادیر null را با رشته خالی جایگزین می‌کند. */
    private static Map<String, String> nonNull(Map<String, String> m) {
        // Changes the entries in place and returns the same map, so keys are kept:
        // {marginUsd=null, coin=BTC} becomes {marginUsd=, coin=BTC}, and a null field is sent as
        // an empty field instead of being dropped. The map must be mutable, since setValue writes
        // into it.
        for (Map.Entry<String, String> e : m.entrySet()) if (e.getValue() == null) e.setValue("");
        return m;
    }

    /** status_text پاسخ خطای سرور، وگرنه پیام عمومی. */
    private static String parseError(VolleyError error) {
        // Only a ServerError that has a response is read; timeouts, missing connections and other
        // VolleyError kinds skip to the generic unreachable message.
        try {
            NetworkResponse r = error.networkResponse;
            if (error instanceof ServerError && r != null) {
                // Decodes the body with the charset from the response headers, defaulting to
                // UTF-8; a body that is not JSON throws into the catch and also ends in the
                // generic message.
                String b = new String(r.data, HttpHeaderParser.parseCharset(r.headers, "utf-8"));
                // A JSON body without status_text gives the localized server-error text instead.
                return new org.json.JSONObject(b).optString("status_text", Lang.t("خطای سرور", "Server error"));
            }
        } catch (Exception ignored) {}
        // Reached for every failure that is not a readable ServerError body.
        return Lang.t("خطا در ارتباط با سرور", "Could not reach the server");
    }

    /**
     * Holds back the real request until GuestTokenHelper.ensure calls onReady; if it calls onError
     * instead, nothing is queued and its error text goes straight to the caller's callback. The
     * type parameter lets a Callback of any result type receive that error.
     */
    private static <T> void withGuestAuth(Runnable action, Callback<T> cb) {
        GuestTokenHelper.ensure(new GuestTokenHelper.Callback() {
            // action is the Runnable that queues the actual request, so it runs only after the
            // token step has finished.
            @Override public void onReady() { action.run(); }
            @Override public void onError(String error) { cb.onError(error); }
        });
    }

    // ================== Config ==================
    public static void getConfig(final Callback<FuturesConfig> cb) {
        // Goes through withGuestAuth, so the config request is only queued after the guest token
        // step succeeds.
        withGuestAuth(new Runnable() {
            @Override public void run() { getConfigInternal(cb); }
        }, cb);
    }

    private static void getConfigInternal(final Callback<FuturesConfig> cb) {
        // Read-only GET; authHeaders is attached like on every other request here.
        StringRequest req = new StringRequest(Request.Method.GET, ServerUrls.URL + "trading-game",
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // Uses the content object when the server wraps the payload, and
                            // otherwise treats the root itself as the trading-game object.
                            JSONObject c = root.optJSONObject("content");
                            if (c == null) c = root;
                            // Runs inside the try, so an exception from fromTradingGame, or one
                            // thrown by the caller's onSuccess, is reported as Invalid response.
                            cb.onSuccess(FuturesConfig.fromTradingGame(c));
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /** دریافت جوایزی که کاربر برنده شده و هنوز ادعا نکرده. */
    public static void getClaimablePrizes(final Callback<List<FuturesConfig.MyPrize>> cb) {
        // Queued directly, without withGuestAuth, so it uses whatever token authHeaders reads at
        // send time.
        StringRequest req = new StringRequest(Request.Method.GET, ServerUrls.URL + "trading-game/claimable-prizes",
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray arr = root.optJSONArray("prizes");
                            List<FuturesConfig.MyPrize> list = new ArrayList<>();
                            if (arr != null) for (int i = 0; i < arr.length(); i++) {
                                // Wraps each array element as a myPrize entry of a new object so
                                // the prize parsing inside FuturesConfig.fromTradingGame can be
                                // reused, then keeps only its myPrize field.
                                FuturesConfig.MyPrize p = FuturesConfig.fromTradingGame(new JSONObject().put("myPrize", arr.optJSONObject(i))).myPrize;
                                // Skips entries that produced no prize and prizes whose won flag
                                // is false; a missing prizes array gives an empty list, not an
                                // error.
                                if (p != null && p.won) list.add(p);
                            }
                            cb.onSuccess(list);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /** ادعای یک جایزه معلق. */
    public static void claimPrize(final String gameId, final String value, final Callback<FuturesConfig.MyPrize> cb) {
        StringRequest req = new StringRequest(Request.Method.POST, ServerUrls.URL + "trading-game/claim-prize",
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // Compares status as text, so both a numeric 200 and the string "200"
                            // pass, since optString turns the number into "200"; anything else
                            // reports the server's status_text.
                            if (!"200".equals(root.optString("status"))) {
                                cb.onError(root.optString("status_text", Lang.t("انجام نشد", "Failed")));
                                return;
                            }
                            JSONObject mp = root.optJSONObject("myPrize");
                            // Delivers null when the response has no myPrize object; otherwise
                            // parses it with the same wrapping as getClaimablePrizes.
                            cb.onSuccess(mp == null ? null : FuturesConfig.fromTradingGame(
                                    new JSONObject().put("myPrize", mp)).myPrize);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
            @Override protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                // Null arguments become empty values, so the form always carries both keys.
                p.put("tradingGameId", gameId == null ? "" : gameId);
                p.put("value", value == null ? "" : value);
                return p;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== Market Coins ==================
    public static void getMarketCoins(final Callback<List<MarketCoin>> cb) {
        // Asks only for the first page of the chart list, sorted by rank ascending; later pages
        // are never requested here.
        StringRequest req = new StringRequest(Request.Method.GET,
                ServerUrls.URL + "chart-list?sort=rank-asc&pageId=1",
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray c = root.optJSONArray("content");
                            List<MarketCoin> list = new ArrayList<>();
                            // getJSONObject throws on an element that is not an object, which
                            // fails the whole list with Invalid response instead of skipping that
                            // element.
                            if (c != null) for (int i = 0; i < c.length(); i++) list.add(MarketCoin.fromJson(c.getJSONObject(i)));
                            cb.onSuccess(list);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /** جستجوی کوین در سرور؛ نمادهای شامل usd/ust/cdt کنار گذاشته می‌شوند. */
    public static void searchCoins(String query, final Callback<List<MarketCoin>> cb) {
        // The trimmed query is captured once and used both in the URL and in the later relevance
        // sort, so both see the same text; a null query becomes an empty search.
        final String algoQuery = query == null ? "" : query.trim();
        // Uri.encode percent-escapes the query, so a space becomes %20; the server is asked for at
        // most 20 results.
        String url = ServerUrls.URL + "search?q=" + Uri.encode(algoQuery) + "&limit=20";
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray c = root.optJSONArray("content");
                            List<MarketCoin> list = new ArrayList<>();
                            if (c != null) for (int i = 0; i < c.length(); i++) {
                                MarketCoin coin = MarketCoin.fromJson(c.getJSONObject(i));
                                String sym = coin.symbol == null ? "" : coin.symbol.toLowerCase();
                                // Matches anywhere in the lowercased symbol: USDT becomes usdt and
                                // BUSD becomes busd, both contain usd and are skipped, while ETH
                                // is kept.
                                if (sym.contains("usd") || sym.contains("ust") || sym.contains("cdt")) continue;
                                list.add(coin);
                            }
                            // Sorting runs after filtering, so it only orders the kept coins, and
                            // that same list object is what onSuccess receives.
                            SearchCoinSort.sortByRelevanceAndRank(list, algoQuery);
                            cb.onSuccess(list);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== Positions ==================
    public static void getPositions(String gameId, boolean closed, final Callback<List<FuturesPosition>> cb) {
        // closed=true asks for status=history and false asks for status=open; gameId is appended
        // as given.
        String url = ServerUrls.URL + "trading-game/positions?tradingGameId=" + gameId + "&status=" + (closed ? "history" : "open");
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray arr = root.optJSONArray("positions");
                            List<FuturesPosition> list = new ArrayList<>();
                            // Elements come back in server order; a missing positions array gives
                            // an empty list.
                            if (arr != null) for (int i = 0; i < arr.length(); i++) list.add(FuturesPosition.fromJson(arr.getJSONObject(i)));
                            cb.onSuccess(list);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== Ranking ==================
    public static void getFuturesRanking(String gameId, final Callback<Ranking> cb) {
        // Short form that sorts by return, which sends no sort parameter.
        getFuturesRanking(gameId, SORT_RETURN, cb);
    }

    public static void getFuturesRanking(final String gameId, final String sort, final Callback<Ranking> cb) {
        // Like getConfig, waits for the guest token step before the ranking request is queued.
        withGuestAuth(new Runnable() {
            @Override public void run() { getFuturesRankingInternal(gameId, sort, cb); }
        }, cb);
    }

    private static void getFuturesRankingInternal(String gameId, String sort,
                                                   final Callback<Ranking> cb) {
        // Only an exact SORT_DRAWDOWN adds the sort parameter; null or any other value leaves the
        // URL with tradingGameId alone.
        String url = ServerUrls.URL + "trading-game/futures-ranking?tradingGameId=" + gameId
                + (SORT_DRAWDOWN.equals(sort) ? "&sort=drawdown" : "");
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            Ranking r = new Ranking();
                            r.userRank = root.optString("userRank", "");
                            JSONObject ue = root.optJSONObject("userEquity");
                            if (ue != null) {
                                // isNull is true both for a missing key and for an explicit null,
                                // so either case keeps -1, and a non-numeric value also falls back
                                // to -1 through optInt.
                                r.myTrades = ue.isNull("tradesCount") ? -1 : ue.optInt("tradesCount", -1);
                                r.myDrawdown = ue.isNull("maxDrawdown") ? -1 : ue.optDouble("maxDrawdown", -1);
                                r.myWinRate = ue.isNull("winRate") ? -1 : ue.optInt("winRate", -1);
                                r.myEquity = ue.isNull("totalAssetsUsd") ? -1 : ue.optDouble("totalAssetsUsd", -1);
                                // rankPercent fills myGainPercent, with NaN for absent or null.
                                r.myGainPercent = ue.isNull("rankPercent") ? Double.NaN : ue.optDouble("rankPercent", Double.NaN);
                            }
                            JSONArray arr = root.optJSONArray("rankings");
                            // Rows keep the server's order; getJSONObject throws on a non-object
                            // element and turns the whole call into Invalid response.
                            if (arr != null) for (int i = 0; i < arr.length(); i++)
                                r.rows.add(FuturesRankRow.fromJson(arr.getJSONObject(i)));
                            cb.onSuccess(r);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== Pending orders (GET /trading-game/positions/orders) ==================
    public static void getPendingOrders(String gameId, final Callback<List<FuturesLimitOrder>> cb) {
        // Open limit orders for one game, read from the orders key.
        String url = ServerUrls.URL + "trading-game/positions/orders?tradingGameId=" + gameId;
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // A missing orders array yields an empty list rather than an error.
                            JSONArray arr = root.optJSONArray("orders");
                            List<FuturesLimitOrder> list = new ArrayList<>();
                            if (arr != null) for (int i = 0; i < arr.length(); i++)
                                list.add(FuturesLimitOrder.fromJson(arr.getJSONObject(i)));
                            cb.onSuccess(list);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== Latest trades (/trading-game/positions/latest-trades) ==================
    public static void getLatestTrades(String gameId, final Callback<List<FuturesTrade>> cb) {
        // Recent trades for one game; gameId is appended as given.
        String url = ServerUrls.URL + "trading-game/positions/latest-trades?tradingGameId=" + gameId;
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // Trades come under content, unlike positions and orders, which use
                            // their own keys.
                            JSONArray arr = root.optJSONArray("content");
                            List<FuturesTrade> list = new ArrayList<>();
                            if (arr != null) for (int i = 0; i < arr.length(); i++)
                                list.add(FuturesTrade.fromJson(arr.getJSONObject(i)));
                            cb.onSuccess(list);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== Seasons ==================
    public static void getSeasons(final Callback<List<FuturesSeason>> cb) {
        // Takes no game id; the season list comes back under content.
        StringRequest req = new StringRequest(Request.Method.GET, ServerUrls.URL + "trading-game/futures-seasons",
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray arr = root.optJSONArray("content");
                            List<FuturesSeason> list = new ArrayList<>();
                            if (arr != null) for (int i = 0; i < arr.length(); i++)
                                list.add(FuturesSeason.fromJson(arr.getJSONObject(i)));
                            cb.onSuccess(list);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== Fills ==================
    /** سوابق fill یک پوزیشن. */
    public static void getPositionFills(int positionId, final Callback<FillsResult> cb) {
        // The position id goes into the path, not the query string.
        String url = ServerUrls.URL + "trading-game/positions/" + positionId + "/fills";
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        // Declared outside the try so that onSuccess can run after the try block
                        // ends.
                        FillsResult r;
                        try {
                            JSONObject root = new JSONObject(response);
                            // A non-200 status stops with the server's status_text before any
                            // field is parsed.
                            if (!"200".equals(root.optString("status"))) {
                                cb.onError(root.optString("status_text", Lang.t("انجام نشد", "Failed")));
                                return;
                            }
                            r = new FillsResult();
                            // Each field falls back to a default when absent: positionId to the
                            // requested id, texts to empty, numbers to 0.
                            r.positionId = root.optInt("positionId", positionId);
                            r.symbol = root.optString("symbol", "");
                            r.side = root.optString("side", "");
                            r.status = root.optString("positionStatus", "");
                            // Leverage falls back to 1, not 0.
                            r.leverage = root.optInt("leverage", 1);
                            r.entryPrice = root.optDouble("entryPrice", 0);
                            r.amountTotal = root.optDouble("amountTotal", 0);
                            r.closedAmount = root.optDouble("closedAmount", 0);
                            r.openFee = root.optDouble("openFee", 0);
                            r.openFeeAllocated = root.optDouble("openFeeAllocated", 0);
                            r.netRealized = root.optDouble("netRealized", 0);
                            JSONArray a = root.optJSONArray("fills");
                            if (a != null) for (int i = 0; i < a.length(); i++)
                                r.fills.add(FuturesFill.fromJson(a.optJSONObject(i)));
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                            return;
                        }
                        // Called after the try, so an exception thrown by the caller's onSuccess
                        // propagates instead of being turned into an Invalid response onError,
                        // unlike the other handlers here.
                        cb.onSuccess(r);
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== View Users Positions ==================
    private static ViewUserResult parseViewUser(JSONObject root, int targetUserId) {
        // Builds the shared result from a response whose status was already checked by the caller.
        ViewUserResult r = new ViewUserResult();
        r.unlocked = root.optBoolean("unlocked", false);
        r.alreadyUnlocked = root.optBoolean("alreadyUnlocked", false);
        r.isSelf = root.optBoolean("isSelf", false);
        r.gemsSpent = root.optInt("gemsSpent", 0);
        // has plus isNull keeps cost at -1 when it is absent or null, so -1 means no price was
        // sent; a numeric cost such as 25 is copied as 25.
        r.cost = root.has("cost") && !root.isNull("cost") ? root.optInt("cost", -1) : -1;
        JSONObject t = root.optJSONObject("target");
        if (t != null) {
            // Target fields come from the nested target object; without it only targetUserId is
            // set, from the caller's argument.
            r.targetUserId = t.optInt("userId", targetUserId);
            r.targetUsername = t.optString("username", "");
            // The isNull check is needed because optString on a JSON null returns the text null,
            // which would otherwise be stored as the image value.
            r.targetImage = t.isNull("userImage") ? "" : t.optString("userImage", "");
        } else r.targetUserId = targetUserId;
        JSONArray pos = root.optJSONArray("positions");
        // Positions keep server order; a missing array leaves the list empty.
        if (pos != null) for (int i = 0; i < pos.length(); i++)
            r.positions.add(FuturesPosition.fromJson(pos.optJSONObject(i)));
        return r;
    }

    /** Unlock status check (GET). */
    public static void getViewUserStatus(String gameId, int targetUserId, final Callback<ViewUserResult> cb) {
        // GET only reads the unlock status; both ids go into the query string.
        String url = ServerUrls.URL + "trading-game/positions/view-user?tradingGameId=" + gameId
                + "&targetUserId=" + targetUserId;
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            if (!"200".equals(root.optString("status"))) {
                                cb.onError(root.optString("status_text", Lang.t("انجام نشد", "Failed")));
                                return;
                            }
                            // Parsed by the same helper as the POST variant, so both calls fill
                            // the same fields.
                            cb.onSuccess(parseViewUser(root, targetUserId));
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /** View-position: POST unlocks and returns the target's positions. */
    public static void viewUserPositions(final String gameId, final int targetUserId,
                                          final Callback<ViewUserResult> cb) {
        // Same path as the status check, but sent as a POST with the ids in the form body.
        String url = ServerUrls.URL + "trading-game/positions/view-user";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            if (!"200".equals(root.optString("status"))) {
                                cb.onError(root.optString("status_text", Lang.t("انجام نشد", "Failed")));
                                return;
                            }
                            // Shares parseViewUser with getViewUserStatus, so the result looks the
                            // same whether the data came from the GET or the POST.
                            cb.onSuccess(parseViewUser(root, targetUserId));
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
            @Override protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("tradingGameId", gameId);
                // The numeric id is sent as its decimal text.
                p.put("targetUserId", String.valueOf(targetUserId));
                return p;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== Extra USD (/extra-usd + /extra-usd/status) ==================
    public static void getExtraUsdStatus(String gameId, final Callback<ExtraUsdStatus> cb) {
        // Extra-dollar quota for one game; gameId is appended as given.
        String url = ServerUrls.URL + "trading-game/extra-usd/status?tradingGameId=" + gameId;
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // A non-200 status stops with the server's status_text before any
                            // field is read.
                            if (!"200".equals(root.optString("status"))) {
                                cb.onError(root.optString("status_text", Lang.t("انجام نشد", "Failed")));
                                return;
                            }
                            ExtraUsdStatus s = new ExtraUsdStatus();
                            s.used = root.optInt("used", 0);
                            s.remaining = root.optInt("remaining", 0);
                            s.gemCost = root.optInt("gemCost", 0);
                            s.amountPerAdd = root.optDouble("amountPerAdd", 0);
                            s.maxUsd = root.optDouble("maxUsd", 0);
                            s.currentTotal = root.optDouble("currentTotal", 0);
                            s.canAdd = root.optBoolean("canAdd", false);
                            // Falls back to the used value parsed above, so used has to be read
                            // before this line.
                            s.usedCount = root.optInt("usedCount", s.used);
                            s.totalCount = root.optInt("totalCount", 0);
                            JSONArray ga = root.optJSONArray("gemCosts");
                            if (ga != null) for (int i = 0; i < ga.length(); i++)
                                s.gemCosts.add(ga.optInt(i, 0));
                            s.coveredByMembership = root.optBoolean("coveredByMembership", false);
                            s.maxAdds = root.optInt("maxAdds", 0);
                            // The membership quota fields are only set when this nested object is
                            // present.
                            JSONObject q = root.optJSONObject("membershipFreeQuota");
                            if (q != null) {
                                s.membershipQuotaUsed = q.optInt("used", 0);
                                s.membershipQuotaTotal = q.optInt("total", 0);
                            }
                            cb.onSuccess(s);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== Remove Position (/remove-status + /remove-quote + /positions/{id}/remove) ==================
    public static void getRemoveWeeklyStatus(final Callback<RemoveWeeklyStatus> cb) {
        // Weekly status takes no game id or position id.
        String url = ServerUrls.URL + "trading-game/positions/remove-status";
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            if (!"200".equals(root.optString("status"))) {
                                cb.onError(root.optString("status_text", Lang.t("انجام نشد", "Failed")));
                                return;
                            }
                            RemoveWeeklyStatus s = new RemoveWeeklyStatus();
                            s.active = root.optBoolean("active", false);
                            s.canUse = root.optBoolean("canUse", false);
                            s.usedThisWeek = root.optInt("usedThisWeek", 0);
                            s.maxPerWeek = root.optInt("maxPerWeek", 0);
                            // The -1 default keeps an absent remainingThisWeek apart from a real
                            // 0.
                            s.remainingThisWeek = root.optInt("remainingThisWeek", -1);
                            s.minGemCost = root.optInt("minGemCost", 0);
                            s.coveredByMembership = root.optBoolean("coveredByMembership", false);
                            s.maxAgeHours = root.optInt("maxAgeHours", 0);
                            cb.onSuccess(s);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Fetches the cost quote for removing one position and hands back the raw response.
     */
    public static void getRemoveQuote(int positionId, final Callback<JSONObject> cb) {
        String url = ServerUrls.URL + "trading-game/positions/" + positionId + "/remove-quote";
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // Fails only when status is neither the number 200 nor the text 200:
                            // optInt reads both 200 and "200" as 200, while a missing status gives
                            // -1 and an empty string and so fails.
                            if (root.optInt("status", -1) != 200 && !"200".equals(root.optString("status"))) {
                                cb.onError(root.optString("status_text", Lang.t("دریافت هزینه حذف نشد", "The fee could not be waived")));
                                return;
                            }
                            // The whole root is returned, and the caller reads the quote fields
                            // from it.
                            cb.onSuccess(root);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    public static void removePosition(int positionId, final Callback<JSONObject> cb) {
        // A null ParamBuilder makes post send an empty form.
        post(ServerUrls.URL + "trading-game/positions/" + positionId + "/remove", null, cb);
    }

    // ================== Open Position (Limit + Max Margin) ==================
    public static void openPosition(final OpenParams p, final Callback<JSONObject> cb) {
        // Form fields are built from p only when post asks for the body.
        post(ServerUrls.URL + "trading-game/positions/open", new ParamBuilder() {
            @Override public Map<String, String> build() {
                Map<String, String> params = new HashMap<>();
                // Required fields are always put, even when null; post later turns null values
                // into empty strings through nonNull.
                params.put("tradingGameId", p.gameId);
                params.put("coin", p.coin);
                params.put("side", p.side);
                params.put("marginUsd", p.marginUsd);
                params.put("leverage", p.leverage);
                params.put("orderType", p.orderType);
                // maxMargin is only sent when true; false is expressed by leaving the field out.
                if (p.maxMargin) params.put("maxMargin", "true");
                // Optional prices are left out when null, but an empty string is still sent as an
                // empty field.
                if (p.limitPrice != null) params.put("limitPrice", p.limitPrice);
                if (p.takeProfit != null) params.put("takeProfit", p.takeProfit);
                if (p.stopLoss != null) params.put("stopLoss", p.stopLoss);
                return params;
            }
        }, cb);
    }

    // ================== Close Position — جزئی یا کامل، Market یا Limit ==================
    /**
     * @param positionId آیدی موقعیت
     * @param closePercent درصد بستن
     * @param orderType "Market" یا "Limit"
     * @param limitPrice قیمت لیمیت
     */
    public static void closePosition(int positionId, final String closePercent, final String orderType, final String limitPrice, final Callback<JSONObject> cb) {
        // The position id goes into the path; the form carries only the non-blank options.
        post(ServerUrls.URL + "trading-game/positions/" + positionId + "/close", new ParamBuilder() {
            @Override public Map<String, String> build() {
                Map<String, String> params = new HashMap<>();
                // Unlike openPosition, both null and empty values are left out, so only the
                // options actually given reach the server.
                if (closePercent != null && !closePercent.isEmpty()) params.put("closePercent", closePercent);
                if (orderType != null && !orderType.isEmpty()) params.put("orderType", orderType);
                if (limitPrice != null && !limitPrice.isEmpty()) params.put("limitPrice", limitPrice);
                return params;
            }
        }, cb);
    }

    /** بستن کامل مارکت. */
    public static void closePosition(int positionId, final Callback<JSONObject> cb) {
        // Sends closePercent=100 and orderType=Market; the null limit price is left out.
        closePosition(positionId, "100", "Market", null, cb);
    }

    // ================== Rejoin Competition (/trading-game/rejoin) ==================
    public static void rejoinCompetition(final String gameId, final Callback<JSONObject> cb) {
        // Form carries only tradingGameId; a null id is sent as an empty value through nonNull.
        post(ServerUrls.URL + "trading-game/rejoin", new ParamBuilder() {
            @Override public Map<String, String> build() {
                Map<String, String> p = new HashMap<>(); p.put("tradingGameId", gameId); return p;
            }
        }, cb);
    }

    // ================== Extra Dollars (/extra-usd/) ==================
    public static void addExtraUsd(final String gameId, final Callback<JSONObject> cb) {
        // Same single-field form as rejoinCompetition, sent to the extra-dollar endpoint.
        post(ServerUrls.URL + "trading-game/extra-usd/", new ParamBuilder() {
            @Override public Map<String, String> build() {
                Map<String, String> p = new HashMap<>(); p.put("tradingGameId", gameId); return p;
            }
        }, cb);
    }

    // ================== Leverage Unlock (/leverage-unlock) ==================
    public static void unlockLeverage(final String gameId, final Callback<JSONObject> cb) {
        // Same single-field form, sent to the leverage-unlock endpoint.
        post(ServerUrls.URL + "trading-game/leverage-unlock", new ParamBuilder() {
            @Override public Map<String, String> build() {
                Map<String, String> p = new HashMap<>(); p.put("tradingGameId", gameId); return p;
            }
        }, cb);
    }

    /** وضعیت قفل اهرم. */
    public static void getLeverageUnlockStatus(String gameId, final Callback<JSONObject> cb) {
        // GET status check; the raw root is handed over once its status is 200.
        String url = ServerUrls.URL + "trading-game/leverage-unlock/status?tradingGameId=" + gameId;
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // Compared as text, so both numeric and string 200 pass.
                            if (!"200".equals(root.optString("status"))) {
                                cb.onError(root.optString("status_text", Lang.t("انجام نشد", "Failed")));
                                return;
                            }
                            cb.onSuccess(root);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ================== Reduce Commission (/gem/trading-game-reduce-commission/) ==================
    public static void reduceCommission(final String gameId, final String gemId, final Callback<JSONObject> cb) {
        // Sends both the game id and the gem id; null values become empty strings in post.
        post(ServerUrls.URL + "gem/trading-game-reduce-commission/", new ParamBuilder() {
            @Override public Map<String, String> build() {
                Map<String, String> p = new HashMap<>(); p.put("tradingGameId", gameId); p.put("gemId", gemId); return p;
            }
        }, cb);
    }

    // ================== Increase Position (/trading-game/positions/{id}/increase) ==================
    public static void increasePosition(int positionId, final String marginUsd, final Callback<JSONObject> cb) {
        // The amount added is sent as marginUsd, and a null amount becomes an empty value.
        post(ServerUrls.URL + "trading-game/positions/" + positionId + "/increase", new ParamBuilder() {
            @Override public Map<String, String> build() {
                Map<String, String> p = new HashMap<>(); p.put("marginUsd", marginUsd); return p;
            }
        }, cb);
    }

    // ================== TP/SL Edit (/trading-game/positions/{id}/tpsl) ==================
    public static void updateTpSl(int positionId, final String takeProfit, final String stopLoss, final Callback<JSONObject> cb) {
        // The position id goes into the path, and both limits go into the form.
        post(ServerUrls.URL + "trading-game/positions/" + positionId + "/tpsl", new ParamBuilder() {
            @Override public Map<String, String> build() {
                Map<String, String> p = new HashMap<>();
                // Both keys are always sent; a null value becomes an empty string here instead of
                // being omitted, unlike closePosition's optional fields.
                p.put("takeProfit", takeProfit == null ? "" : takeProfit);
                p.put("stopLoss", stopLoss == null ? "" : stopLoss);
                return p;
            }
        }, cb);
    }

    // ================== Cancel Limit Order (/cancel) ==================
    public static void cancelOrder(int orderId, final Callback<JSONObject> cb) {
        // Cancels one limit order by id with an empty form.
        post(ServerUrls.URL + "trading-game/positions/limit-orders/" + orderId + "/cancel", null, cb);
    }

    /**
     * Produces the form map; post calls build from getParams, so the map is built only when Volley
     * encodes the body, and it must be mutable because nonNull writes into it.
     */
    private interface ParamBuilder {
        Map<String, String> build();
    }
    /**
     * Shared POST for the action endpoints: authHeaders for headers, ParamBuilder output for the
     * form, and the raw response root on success.
     */
    private static void post(String url, final ParamBuilder params, final Callback<JSONObject> cb) {
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // A body with status 200, either as a number or as text, succeeds,
                            // while a body with status 400 and a status_text fails with that text;
                            // a body with no status fails too.
                            if (root.optInt("status", -1) != 200 && !"200".equals(root.optString("status"))) {
                                cb.onError(root.optString("status_text", Lang.t("انجام نشد", "Failed")));
                                return;
                            }
                            // The whole root goes to the caller, which reads whatever fields the
                            // action returns.
                            cb.onSuccess(root);
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError e) { cb.onError(parseError(e)); }
                }) {
            @Override public Map<String, String> getHeaders() { return authHeaders(); }
            @Override protected Map<String, String> getParams() {
                // A null builder gives an empty form, so actions without fields can pass null.
                return nonNull(params != null ? params.build() : new HashMap<String, String>());
            }
        };
        // Volley delivers the listener calls later; this method returns at once.
        AppController.getInstance().addToRequestQueue(req);
    }
}
