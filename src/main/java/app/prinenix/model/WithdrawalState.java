/*
 * Turns JSON payloads from the withdrawal endpoints into plain mutable objects the app reads
 * directly. fromRoutesJson builds a whole WithdrawalState from the routes response. applyWinners
 * then adds winner data to that same instance. historyFromJson and RequestResult.fromJson parse
 * separate responses on their own. canWithdraw and withdrawAmount derive their answers from fields
 * that fromRoutesJson fills, so they are only meaningful after it has run.
 */
package app.prinenix.model;

import app.prinenix.helper.Lang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawalState {
    public double balanceCoin, balanceGem, balanceUsd;
    public boolean hasQuota;
    public String quotaLabel;
    public Nearest nearest;
    public List<Route> routes = new ArrayList<>();
    public PageUi pageUi = new PageUi();
    public int totalSlots;
    public double totalCapCoins;
    public String capsNote;
    /** جمع‌بندی سقف مجموع */
    public String capsSummary;
    public List<CapRow> caps = new ArrayList<>();
    public Slot mySlot;
    public List<Slot> mySlots = new ArrayList<>();
    public double minWithdrawCoins;
    /**
     * Starts at 100, and fromRoutesJson overwrites it with withdraw_reserve_coins, which also
     * defaults to 100 when the key is missing.
     */
    public double reserveCoins = 100;
    /** سکه قابل برداشت؛ کمتر از موجودی کل — رزرو طبق API */
    public double withdrawableCoins;
    public int winnersTotal;
    public List<Winner> winners = new ArrayList<>();

    public static class PageUi {
        public String waysTitle, competitiveTitle, competitiveSub, otherTitle, otherSub, capsTitle;
    }

    public static class Nearest {
        public String routeId, title, headline, sub, board;
        public float progress;
        public boolean unlocked;
        /**
         * Boxed so that a missing or JSON-null gap stays null instead of becoming 0.
         */
        public Double gap;
    }

    public static class Route {
        public String id, emoji, title, kind, slotLine, state, board, cta, note, deeplink, url;
        public List<String> steps = new ArrayList<>();
        public String meLabel;
        public String meTone;
        public float meProgress;
    }

    public static class CapRow {
        public String route, label;
        /**
         * Null when the row's cap is missing or JSON null, which keeps it distinct from a cap of
         * 0.
         */
        public Double cap;
        public int slots;
    }

    public static class Slot {
        public long id;
        public String route, title, expiresAt;
        public double capCoins, usedCoins, remainingCoins;
        public boolean canRequest, used;
        public long expiresInMs;
    }

    public static class HistoryItem {
        public long id;
        public long gameId;
        public String kind;
        public String title, status, wallet, comment, coinType;
        public double coins;
        public String createdAt;
        public boolean canResubmit;
    }

    public static class HistoryPayload {
        public final List<HistoryItem> items = new ArrayList<>();
        public final List<HistoryItem> league = new ArrayList<>();
    }

    public static class Winner {
        public String username, route, status, photoUrl;
        public double amount;
    }

    public static class RequestResult {
        public long withdrawId;
        public double amount, remainingCap, balanceCoin;
        public String status;

        public static RequestResult fromJson(JSONObject o) {
            RequestResult r = new RequestResult();
            // A null payload yields a result with zero and null defaults rather than a null
            // reference, so callers can read fields without a null check.
            if (o == null) return r;
            r.withdrawId = o.optLong("withdraw_id");
            r.amount = o.optDouble("amount", 0.0);
            r.remainingCap = o.optDouble("remaining_cap", 0.0);
            r.status = o.optString("status", "");
            JSONObject b = o.optJSONObject("balance");
            // Without a balance object, balanceCoin stays 0 and is not distinguishable from a real
            // zero balance.
            if (b != null) r.balanceCoin = b.optDouble("coin", 0.0);
            return r;
        }
    }

    /**
     * True only with quota, a slot, and a requestable slot. The amount checked is
     * withdrawableCoins when positive, otherwise the slot's remainingCoins. For example,
     * withdrawableCoins 0 with remainingCoins 50 passes, while both 0 fails. Unlike
     * withdrawAmount, it never falls back to balance minus reserve.
     */
    public boolean canWithdraw() {
        return hasQuota && mySlot != null && mySlot.canRequest &&
                (withdrawableCoins > 0 ? withdrawableCoins : mySlot.remainingCoins) > 0;
    }

    /**
     * Tries three sources in order: withdrawableCoins if positive, then the slot's remainingCoins
     * if positive, then floor(balance) minus the reserve. A reserve of 0 or less is treated as
     * 100. For example, balance 350.7 with reserve 100 gives 350 - 100 = 250, and balance 80 gives
     * max(0, -20) = 0.
     */
    public double withdrawAmount() {
        if (withdrawableCoins > 0) return withdrawableCoins;
        if (mySlot != null && mySlot.remainingCoins > 0) return mySlot.remainingCoins;
        double reserve = reserveCoins > 0 ? reserveCoins : 100;
        return Math.max(0, Math.floor(balanceCoin) - reserve);
    }

    /**
     * Matches by substring on either the Persian or the English label, so it works on localized
     * route names as well as kinds. Null returns false.
     */
    public static boolean isHourlyOrLottery(String routeOrKind) {
        if (routeOrKind == null) return false;
        return routeOrKind.contains("ساعتی") || routeOrKind.contains("قرعه\u200cکشی") ||
                routeOrKind.contains("Hourly") || routeOrKind.contains("Lottery");
    }

    /**
     * Missing or non-array keys leave the matching list empty. Each list gets its own default kind
     * when an item has no kind.
     */
    public static HistoryPayload historyFromJson(JSONObject o) {
        HistoryPayload p = new HistoryPayload();
        if (o == null) return p;
        parseHistoryArray(o.optJSONArray("items"), p.items, "withdraw");
        parseHistoryArray(o.optJSONArray("league"), p.league, "league_prize");
        return p;
    }

    /**
     * Entries that are not JSON objects are skipped. Order follows the array, and duplicates are
     * kept.
     */
    private static void parseHistoryArray(JSONArray arr, List<HistoryItem> out, String defaultKind) {
        if (arr == null) return;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject it = arr.optJSONObject(i);
            if (it == null) continue;
            HistoryItem h = new HistoryItem();
            h.id = it.optLong("id");
            h.gameId = it.optLong("game_id");
            h.kind = it.optString("kind", defaultKind);
            h.title = it.optString("title", Lang.t("برداشت", "Withdrawal"));
            h.status = it.optString("status", "");
            h.coins = it.optDouble("coins", 0.0);
            // wallet and comment end up null whether the key is absent or explicitly JSON null,
            // never an empty string.
            h.wallet = it.isNull("wallet") ? null : it.optString("wallet", null);
            h.comment = it.isNull("comment") ? null : it.optString("comment", null);
            h.coinType = it.optString("coin_type", "");
            h.createdAt = it.optString("created_at", "");
            h.canResubmit = it.optBoolean("can_resubmit", false);
            out.add(h);
        }
    }

    /**
     * A null payload returns a state with only the field initializers applied, such as empty lists
     * and reserveCoins 100. Each section below is optional and leaves its defaults when absent.
     */
    public static WithdrawalState fromRoutesJson(JSONObject o) {
        WithdrawalState s = new WithdrawalState();
        if (o == null) return s;
        JSONObject b = o.optJSONObject("balance");
        if (b != null) {
            s.balanceCoin = b.optDouble("coin", 0.0);
            s.balanceGem = b.optDouble("gem", 0.0);
            s.balanceUsd = b.optDouble("usd", 0.0);
        }
        JSONObject q = o.optJSONObject("quota");
        if (q != null) {
            // has_quota defaults to false here, but a requestable my_slot further down can still
            // set it to true.
            s.hasQuota = q.optBoolean("has_quota");
            s.quotaLabel = q.optString("label", "");
        }
        JSONObject n = o.optJSONObject("nearest_route");
        if (n != null) {
            Nearest nr = new Nearest();
            nr.routeId = n.optString("route_id", "");
            nr.title = n.optString("title", "");
            nr.headline = n.optString("headline", "");
            nr.sub = n.optString("sub", "");
            nr.progress = (float) n.optDouble("progress", 0.0);
            nr.unlocked = n.optBoolean("unlocked");
            nr.gap = n.isNull("gap") ? null : n.optDouble("gap");
            nr.board = n.isNull("board") ? null : n.optString("board", null);
            s.nearest = nr;
        }
        JSONArray routes = o.optJSONArray("routes");
        if (routes != null) {
            for (int i = 0; i < routes.length(); i++) {
                JSONObject r = routes.optJSONObject(i);
                if (r == null) continue;
                String id = r.optString("id", "");
                // Routes with the ids HOURLY or RAFFLE are dropped by exact id. Cap rows are
                // filtered by label text instead, through isHourlyOrLottery.
                if ("HOURLY".equals(id) || "RAFFLE".equals(id)) continue;
                Route route = new Route();
                route.id = id;
                route.emoji = r.optString("emoji", "");
                route.title = r.optString("title", "");
                route.kind = r.optString("kind", "");
                route.slotLine = r.optString("slot_line", "");
                route.state = r.optString("state", "");
                JSONObject me = r.optJSONObject("me");
                // Defaults for label and tone apply only when a me object exists. Without it,
                // meLabel and meTone stay null and meProgress stays 0.
                if (me != null) {
                    route.meLabel = me.optString("label", "—");
                    route.meTone = me.optString("tone", "far");
                    route.meProgress = (float) me.optDouble("progress", 0.0);
                }
                route.board = r.isNull("board") ? null : r.optString("board", null);
                route.cta = r.isNull("cta") ? null : r.optString("cta", null);
                route.note = r.isNull("note") ? null : r.optString("note", null);
                route.deeplink = r.isNull("deeplink") ? null : r.optString("deeplink", null);
                route.url = r.isNull("url") ? null : r.optString("url", null);
                JSONArray steps = r.optJSONArray("steps");
                if (steps != null) {
                    for (int j = 0; j < steps.length(); j++) {
                        // Entries are read as strings, and empty ones are dropped, so steps holds
                        // only non-empty text.
                        String step = steps.optString(j, "");
                        if (step != null && !step.isEmpty())
                            route.steps.add(step);
                    }
                }
                s.routes.add(route);
            }
        }
        JSONObject ui = o.optJSONObject("ui");
        if (ui != null) {
            s.pageUi.waysTitle = optTrim(ui, "ways_title");
            s.pageUi.competitiveTitle = optTrim(ui, "competitive_title");
            s.pageUi.competitiveSub = optTrim(ui, "competitive_sub");
            s.pageUi.otherTitle = optTrim(ui, "other_title");
            s.pageUi.otherSub = optTrim(ui, "other_sub");
            s.pageUi.capsTitle = optTrim(ui, "caps_title");
        }
        JSONObject caps = o.optJSONObject("caps");
        if (caps != null) {
            s.totalSlots = caps.optInt("total_slots");
            // A null or missing total becomes 0, unlike CapRow.cap, which keeps null.
            s.totalCapCoins = caps.isNull("total_cap_coins") ? 0 : caps.optDouble("total_cap_coins", 0.0);
            s.capsNote = caps.isNull("note") ? null : caps.optString("note", null);
            // A blank note is normalized to null, so readers only need a null check. The summary
            // below gets the same treatment.
            if (s.capsNote != null && s.capsNote.trim().isEmpty()) s.capsNote = null;
            s.capsSummary = caps.isNull("summary") ? null : caps.optString("summary", null);
            if (s.capsSummary != null && s.capsSummary.trim().isEmpty()) s.capsSummary = null;
            JSONArray caparr = caps.optJSONArray("rows");
            if (caparr != null) {
                for (int i = 0; i < caparr.length(); i++) {
                    JSONObject c = caparr.optJSONObject(i);
                    if (c == null) continue;
                    String routeName = c.optString("route", "");
                    // Rows whose route label names an hourly or lottery route are skipped,
                    // matching the routes filtered out above.
                    if (isHourlyOrLottery(routeName)) continue;
                    CapRow row = new CapRow();
                    row.route = routeName;
                    row.cap = c.isNull("cap") ? null : c.optDouble("cap");
                    row.slots = c.optInt("slots");
                    row.label = c.optString("label", "");
                    s.caps.add(row);
                }
            }
        }
        JSONObject ms = o.optJSONObject("my_slot");
        if (ms != null) {
            s.mySlot = parseSlot(ms);
            // A slot that can be requested forces hasQuota to true even when quota said false.
            // This must run after the quota block or it would be overwritten.
            if (s.mySlot != null && s.mySlot.canRequest) s.hasQuota = true;
        }
        JSONArray mySlots = o.optJSONArray("my_slots");
        if (mySlots != null) {
            for (int i = 0; i < mySlots.length(); i++) {
                // Non-object elements come back null from optJSONObject, make parseSlot return
                // null, and are skipped.
                Slot sl = parseSlot(mySlots.optJSONObject(i));
                if (sl != null) s.mySlots.add(sl);
            }
        }
        // When my_slots is absent or empty, the single my_slot becomes the only list entry, so
        // readers can always iterate mySlots.
        if (s.mySlots.isEmpty() && s.mySlot != null) s.mySlots.add(s.mySlot);
        if (s.quotaLabel == null || s.quotaLabel.isEmpty()) {
            s.quotaLabel = s.hasQuota
                    ? Lang.t("سهمیه برداشت برای تو فعال است", "Your withdrawal slot is active")
                    : Lang.t("هنوز به سهمیه برداشت نرسیده\u200cای", "You haven't reached a withdrawal slot yet");
        }
        s.minWithdrawCoins = o.optDouble("min_withdraw_coins", 0.0);
        s.reserveCoins = o.optDouble("withdraw_reserve_coins", 100);
        s.withdrawableCoins = o.optDouble("withdrawable_coins", 0);
        // Derives an amount only when the server gave 0 or less and the balance exceeds the
        // reserve. For example, balance 250.9 with reserve 100 gives 250 - 100 = 150, while
        // balance 90 leaves withdrawableCoins at 0.
        if (s.withdrawableCoins <= 0 && s.balanceCoin > s.reserveCoins) {
            s.withdrawableCoins = Math.max(0, Math.floor(s.balanceCoin) - s.reserveCoins);
        }
        return s;
    }

    private static Slot parseSlot(JSONObject ms) {
        if (ms == null) return null;
        Slot s = new Slot();
        s.id = ms.optLong("id");
        s.route = ms.optString("route", "");
        s.title = ms.optString("title", "");
        // An empty title falls back to the route name, which may itself be empty.
        if (s.title == null || s.title.isEmpty()) s.title = s.route;
        s.capCoins = ms.optDouble("cap_coins", 0.0);
        s.usedCoins = ms.optDouble("used_coins", 0.0);
        s.remainingCoins = ms.optDouble("remaining_coins", 0.0);
        s.canRequest = ms.optBoolean("can_request");
        s.used = ms.optBoolean("used");
        s.expiresAt = ms.optString("expires_at", "");
        // Missing numeric and boolean fields default to 0 or false, so a slot without can_request
        // is not requestable.
        s.expiresInMs = ms.optLong("expires_in_ms", 0);
        return s;
    }

    /** اگر ui.* نباشد، NULL یا خالی باشد null. */
    private static String optTrim(JSONObject ui, String key) {
        if (ui == null || ui.isNull(key)) return null;
        // Surrounding whitespace is trimmed before the emptiness check, so a value of only spaces
        // also becomes null.
        String t = ui.optString(key, "").trim();
        return t.isEmpty() ? null : t;
    }

    /**
     * A null state or payload changes nothing. Winners are appended to the existing list rather
     * than replacing it. winnersTotal comes from total_count and is not tied to the number of
     * entries parsed.
     */
    public static void applyWinners(WithdrawalState s, JSONObject ws) {
        if (s == null || ws == null) return;
        s.winnersTotal = ws.optInt("total_count");
        JSONArray winners = ws.optJSONArray("last_week_winners");
        if (winners != null) {
            for (int i = 0; i < winners.length(); i++) {
                JSONObject w = winners.optJSONObject(i);
                if (w == null) continue;
                Winner wn = new Winner();
                // A missing username shows as a dash, and photoUrl is null when absent or JSON
                // null.
                wn.username = w.optString("username", "—");
                wn.photoUrl = w.isNull("photo_url") ? null : w.optString("photo_url", null);
                wn.route = w.optString("route", "");
                wn.amount = w.optDouble("amount", 0.0);
                wn.status = w.optString("status", "");
                s.winners.add(wn);
            }
        }
    }
}
