/*
 * Turns one trading-game JSON object from the server into a flat, mutable description of a futures
 * event. It covers identity and dates, prize metadata and the user's prizes, balance and
 * registration state, an optional sponsor, feature cards, and trading rules with fee and leverage
 * settings. fromTradingGame is the single entry point: it fills top-level fields first, delegates
 * nested prize objects to parsePrizeMeta, parseMyPrize and parseClaimForm, and builds sponsors,
 * properties and fee options inline. Missing keys leave defaults, and only object-typed fields
 * such as myPrize, prizes and sponsor stay null. The two fee getters add a further fallback on top
 * of the parsed rates.
 */
package app.prinenix.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * مدل داده‌ی رویداد فیوچر (بازی ترید) که از JSON سرور خوانده می‌شود.
 */
public class FuturesConfig {

    /**
     * These stay null when the server omits them; sponsor also stays null when it has nothing
     * visible to show.
     */
    public MyPrize myPrize;
    public PrizeMeta prizes;
    public Sponsor sponsor;

    // ── فیلدهای سطح‌بالا ──
    public String gameId = "";
    public String status = "";
    public String title = "";
    public boolean allowLeverageTrading = false;
    /**
     * The trading limits and fee settings below are set only from the nested futures object;
     * without it they keep these initializers.
     */
    public int maxLeverage = 0;
    public int maxLimitOrders = 0;
    /**
     * These initializers agree with the fallbacks used in the futures branch of fromTradingGame,
     * so an absent futures object and an empty one end with the same values.
     */
    public int minPositionHoldSeconds = 60;
    public int maxOpenPositions = 4;
    public double liquidationFeePercent = 0.0;

    // ── کارمزد/فاندینگ ──
    public double fundingRatePercent = 0.0;       // نرخ خام
    public double fundingRateEffective = 0.0;     // نرخ مؤثر؛ پیش‌فرض ۰٫۶ برابر نرخ خام
    // ── لیوریج رایگان تا freeLeverageMax؛ بالاتر نیاز به باز کردن دارد ──
    public int freeLeverageMax = 5;
    public boolean leverageUnlocked = false;
    public int unlockLeverageGemCost = 0;
    public double takerFeePercent = 0.0006;
    public double makerFeePercent = 0.0002;
    public double takerFeeReducedPercent = 0.0003;
    public double makerFeeReducedPercent = 0.0001;
    public double fundingReductionMultiplier = 0.5;
    public boolean feeReductionActive = false;
    /**
     * Holds whatever the server sent, turned into text, or "" when absent or null; nothing here
     * parses it as a date.
     */
    public String feeReductionValidUntil = "";
    public final List<FeeReductionOption> feeReductionOptions = new ArrayList<>();
    public boolean membershipFeeActive = false;
    public boolean leverageUnlockedByMembership = false;
    /**
     * Boxed so that null can mean the server sent no membership cap, which is distinct from a cap
     * of 0.
     */
    public Integer membershipMaxLeverage = null;

    // ── properties[] ──
    public final List<FuturesProperty> properties = new ArrayList<>();

    // ── شاخهٔ کاربر ──
    public String currentUsd = "";
    /**
     * Defaults to currentUsd when the server omits it.
     */
    public String availableUsd = "";
    public String initialUsd = "";
    public String gainPercent = "";
    public String userRank = "";
    public boolean isUserRegistered = false;
    public boolean isEliminated = false;
    public boolean canRejoin = false;
    // هزینهٔ جم برای بازگشت به رویداد پس از حذف
    public int rejoinGemCost = 300;
    public String eliminationReason = ""; // علت حذف، از سرور

    /**
     * "Free" is also the parser's fallback when registerType is missing.
     */
    public String registerType = "Free";
    public int registerCost = 0;
    public int newPrice = 0;
    public String registerLink = "";

    public String rules = "";
    // فرمِ ثبت‌نام
    public String signupTitle = "";        // عنوانِ فرم
    public String signupSubtitle = "";     // توضیحِ بالایی فرم

    // شاخه‌های دیگر
    public String subtitle = "";
    public String desc = "";
    public String mobileImage = "";
    public String dateStart = "";
    public String dateEnd = "";
    public String dateTitle = "";
    public String descArticleId = "";
    public int currentWeek = 0;
    public int totalWeeks = 0;
    /**
     * Holds only prizes whose won flag is true, in server order.
     */
    public final List<MyPrize> claimablePrizes = new ArrayList<>();

    // آمار تریدر؛ -1 یعنی نامعلوم
    public int myTrades = -1;
    public int myWinRate = -1;

    // ════════════════════════════════════════════════════════
    // POJOها
    // ════════════════════════════════════════════════════════

    /**
     * اسپانسرِ رویداد — فقط وقتی نگه داشته می‌شود که واقعاً پر باشد.
     */
    public static class Sponsor {
        /**
         * Each text has a base value and an En variant; the En variants come first from flat *_en
         * keys and then from a nested en object.
         */
        public String name = "", nameEn = "";
        public String badge = "", badgeEn = "";
        public String tagline = "", taglineEn = "";
        public String logo = "";
        public String markdown = "", markdownEn = "";
        public String link = "";
        public String cta = "", ctaEn = "";

        /** حداقل یکی از name/markdown/logo پر باشد؛ وگرنه کانتینر نمایش داده نشود. */
        public boolean isVisible() {
            // Trimming means a name of spaces alone does not make the sponsor visible, and badge,
            // tagline, link or cta without one of these three is not enough.
            return (name != null && !name.trim().isEmpty())
                    || (markdown != null && !markdown.trim().isEmpty())
                    || (logo != null && !logo.trim().isEmpty());
        }
    }

    /** ویژگیِ معرفی‌شدهٔ رویداد فیوچر */
    public static class FuturesProperty {
        public String title = "", subtitle = "", desc = "", icon = "", fullDesc = "", titleColor = "";
    }

    public static class PrizeMeta {
        /**
         * Each count defaults to 0 when its key is missing; claimForm is null when the server
         * sends none.
         */
        public int regionLimit, cryptoWinners, gemWinners, coinWinners;
        public ClaimForm claimForm;
    }

    public static class ClaimForm {
        public String title = "", body = "", fieldLabel = "", fieldHint = "", submitLabel = "";
    }

    public static class PrizeItem {
        public String kind = "", type = "", label = "", status = "", fieldValue = "", comment = "";
        /**
         * 0 when the item has no numeric value.
         */
        public double value;
    }

    public static class MyPrize {
        public boolean won, needsClaim, credited;
        /**
         * Boxed so that a missing or null rank stays null rather than reading as 0.
         */
        public Integer rank;
        public String gameId = "", gameTitle = "", dateTitle = "", dateStart = "", dateEnd = "";
        public String seasonLabel = "";
        public final List<PrizeItem> items = new ArrayList<>();
        public ClaimForm claimForm;
    }

    /**
     * Unlike the plain optString calls, this trims the text and returns "" for a null object, a
     * missing key or a JSON null.
     */
    private static String optEn(JSONObject j, String k) {
        if (j == null || !j.has(k) || j.isNull(k)) return "";
        return j.optString(k, "").trim();
    }

    // ════════════════════════════════════════════════════════
    // parser
    // ════════════════════════════════════════════════════════

    public static FuturesConfig fromTradingGame(JSONObject f) {
        // f must be non-null: its fields are read directly, and only the nested objects are
        // null-checked.
        FuturesConfig fc = new FuturesConfig();

        fc.gameId = f.optString("id", "");
        fc.status = f.optString("status", "");
        fc.title = f.optString("title", "");
        fc.subtitle = f.optString("subtitle", "");
        fc.desc = f.optString("desc", "");
        fc.mobileImage = f.optString("mobileImage", "");
        // بازه‌ی رویداد با چند نام کلید ممکن
        fc.dateStart = firstString(f, "dateStart", "date_start", "startDate", "start_date");
        fc.dateEnd = firstString(f, "dateEnd", "date_end", "endDate", "end_date");
        fc.dateTitle = f.optString("dateTitle", "");
        fc.descArticleId = firstString(f, "descArticleId", "articleId");
        fc.currentWeek = f.optInt("currentWeek", 0);
        fc.totalWeeks = f.optInt("totalWeeks", 0);

        JSONObject prizes = f.optJSONObject("prizes");
        if (prizes != null) {
            fc.prizes = parsePrizeMeta(prizes);
        }

        // A missing or non-object myPrize leaves the field null.
        fc.myPrize = parseMyPrize(f.optJSONObject("myPrize"));

        // فقط جوایزی که برنده شده‌اند (won=true) نگه داشته می‌شوند.
        JSONArray claimable = f.optJSONArray("claimablePrizes");
        if (claimable != null) {
            for (int i = 0; i < claimable.length(); i++) {
                MyPrize p = parseMyPrize(claimable.optJSONObject(i));
                // Entries that are not objects parse to null and are dropped, and so are prizes
                // whose won is false.
                if (p != null && p.won) fc.claimablePrizes.add(p);
            }
        }

        // آمار تریدر — هر کدام null ⇒ -1
        fc.myTrades = f.isNull("myTrades") ? -1 : f.optInt("myTrades", -1);
        fc.myWinRate = f.isNull("myWinRate") ? -1 : f.optInt("myWinRate", -1);

        fc.currentUsd = f.optString("currentUsd", "");
        // Must follow the currentUsd assignment because the missing-key fallback copies it: with
        // currentUsd "1200" and no availableUsd key, both read "1200".
        fc.availableUsd = f.optString("availableUsd", fc.currentUsd);
        fc.initialUsd = f.optString("initialUsd", "");
        fc.gainPercent = f.optString("gainPercent", "");
        fc.userRank = f.optString("userRank", "");
        fc.isUserRegistered = f.optBoolean("isUserRegistered", false);
        fc.isEliminated = f.optBoolean("isEliminated", false);
        fc.canRejoin = f.optBoolean("canRejoin", false);
        fc.rejoinGemCost = f.optInt("rejoinGemCost", 300);
        fc.eliminationReason = f.optString("eliminationReason", "");

        fc.registerType = f.optString("registerType", "Free");
        fc.registerCost = f.optInt("registerCost", 0);
        fc.newPrice = f.optInt("newPrice", 0);
        fc.registerLink = f.optString("registerLink", "");

        fc.rules = f.optString("rules", "");
        fc.signupTitle = f.optString("signupTitle", "");
        fc.signupSubtitle = f.optString("signupSubtitle", "");

        JSONObject sp = f.optJSONObject("sponsor");
        if (sp != null) {
            Sponsor s = new Sponsor();
            s.name         = sp.optString("name", "");
            s.nameEn       = optEn(sp, "name_en");
            s.badge        = sp.optString("badge", "");
            s.badgeEn      = optEn(sp, "badge_en");
            s.tagline      = sp.optString("tagline", "");
            s.taglineEn    = optEn(sp, "tagline_en");
            // Alternate key names are tried as nested fallbacks: logo falls back to photo,
            // markdown to desc and then description, and link to url.
            s.logo         = sp.optString("logo", sp.optString("photo", ""));
            s.markdown     = sp.optString("markdown", sp.optString("desc", sp.optString("description", "")));
            s.markdownEn   = optEn(sp, "markdown_en");
            s.link         = sp.optString("link", sp.optString("url", ""));
            s.cta          = sp.optString("cta", "");
            s.ctaEn        = optEn(sp, "cta_en");
            // The nested en object fills only English fields still empty after the flat *_en keys,
            // so a flat name_en wins over en.name.
            JSONObject spEn = sp.optJSONObject("en");
            if (spEn != null) {
                if (s.nameEn.isEmpty()) s.nameEn = spEn.optString("name", "");
                if (s.badgeEn.isEmpty()) s.badgeEn = spEn.optString("badge", "");
                if (s.taglineEn.isEmpty()) s.taglineEn = spEn.optString("tagline", "");
                if (s.markdownEn.isEmpty()) s.markdownEn = spEn.optString("markdown", spEn.optString("desc", ""));
                if (s.ctaEn.isEmpty()) s.ctaEn = spEn.optString("cta", "");
            }
            // A sponsor with none of name, markdown or logo is discarded, and fc.sponsor stays
            // null.
            if (s.isVisible()) {
                fc.sponsor = s;
            }
        }

        JSONArray props = f.optJSONArray("properties");
        if (props != null) {
            for (int i = 0; i < props.length(); i++) {
                JSONObject pr = props.optJSONObject(i);
                if (pr == null) {
                    // Non-object entries are skipped, so properties can be shorter than the JSON
                    // array.
                    continue;
                }
                FuturesProperty fp = new FuturesProperty();
                fp.title = pr.optString("title", "");
                fp.subtitle = pr.optString("subtitle", "");
                fp.desc = pr.optString("desc", "");
                fp.icon = pr.optString("icon", "");
                fp.fullDesc = pr.optString("fullDesc", "");
                fp.titleColor = pr.optString("titleColor", "");
                fc.properties.add(fp);
            }
        }

        // Without a futures object, every trading, fee and leverage field keeps its initializer
        // and feeReductionOptions stays empty.
        JSONObject fu = f.optJSONObject("futures");
        if (fu != null) {
            fc.allowLeverageTrading = fu.optBoolean("allowLeverageTrading", false);
            fc.maxLeverage = fu.optInt("maxLeverage", 0);
            fc.maxLimitOrders = fu.optInt("maxLimitOrders", 0);
            fc.minPositionHoldSeconds = fu.optInt("minPositionHoldSeconds", 60);
            fc.maxOpenPositions = fu.optInt("maxOpenPositions", 4);
            fc.liquidationFeePercent = fu.optDouble("liquidationFeePercent", 0.0);
            fc.fundingRatePercent = fu.optDouble("fundingRatePercent", 0.0);
            // پیش‌فرض: ۰٫۶ برابر نرخ خام
            fc.fundingRateEffective = fu.optDouble("fundingRateEffective", fc.fundingRatePercent * 0.6);
            fc.freeLeverageMax = fu.optInt("freeLeverageMax", 5);
            fc.leverageUnlocked = fu.optBoolean("leverageUnlocked", false);
            fc.unlockLeverageGemCost = fu.optInt("unlockLeverageGemCost", 0);
            fc.takerFeePercent = fu.optDouble("takerFeePercent", 0.0006);
            fc.makerFeePercent = fu.optDouble("makerFeePercent", 0.0002);
            fc.takerFeeReducedPercent = fu.optDouble("takerFeeReducedPercent", 0.0003);
            fc.makerFeeReducedPercent = fu.optDouble("makerFeeReducedPercent", 0.0001);
            fc.fundingReductionMultiplier = fu.optDouble("fundingReductionMultiplier", 0.5);
            fc.feeReductionActive = fu.optBoolean("feeReductionActive", false);
            Object until = fu.opt("feeReductionValidUntil");
            // opt plus String.valueOf keeps any JSON type as text, so a numeric value becomes its
            // decimal string; a missing key or a JSON null gives "".
            fc.feeReductionValidUntil = until == null || until == JSONObject.NULL ? "" : String.valueOf(until);
            fc.membershipFeeActive = fu.optBoolean("membershipFeeActive", false);
            fc.leverageUnlockedByMembership = fu.optBoolean("leverageUnlockedByMembership", false);
            // isNull is true for a missing key and for an explicit null, so either one leaves
            // null; a present non-numeric value gets optInt's default of 0.
            fc.membershipMaxLeverage = fu.isNull("membershipMaxLeverage")
                    ? null
                    : fu.optInt("membershipMaxLeverage");
            JSONArray options = fu.optJSONArray("feeReductionOptions");
            if (options != null) {
                for (int i = 0; i < options.length(); i++) {
                    JSONObject optionJson = options.optJSONObject(i);
                    if (optionJson == null) {
                        continue;
                    }
                    FeeReductionOption option = new FeeReductionOption();
                    option.gemId = optionJson.optInt("gemId", 0);
                    option.title = optionJson.optString("title", "");
                    option.gems = optionJson.optInt("gems", 0);
                    option.hours = optionJson.optInt("hours", 0);
                    // These fallbacks equal the config's reduced-rate and multiplier defaults;
                    // entries that are not objects were skipped above.
                    option.takerFeePercent = optionJson.optDouble("takerFeePercent", 0.0003);
                    option.makerFeePercent = optionJson.optDouble("makerFeePercent", 0.0001);
                    option.fundingFeeMultiplier = optionJson.optDouble("fundingFeeMultiplier", 0.5);
                    fc.feeReductionOptions.add(option);
                }
            }
        }

        return fc;
    }

    /**
     * Each count defaults to 0, and claimForm is null when the object has none.
     */
    private static PrizeMeta parsePrizeMeta(JSONObject p) {
        if (p == null) return null;
        PrizeMeta m = new PrizeMeta();
        m.regionLimit = p.optInt("regionLimit", 0);
        m.cryptoWinners = p.optInt("cryptoWinners", 0);
        m.gemWinners = p.optInt("gemWinners", 0);
        m.coinWinners = p.optInt("coinWinners", 0);
        m.claimForm = parseClaimForm(p.optJSONObject("claimForm"));
        return m;
    }

    private static MyPrize parseMyPrize(JSONObject mp) {
        // Null input yields null, so callers can leave the field unset or drop the entry.
        if (mp == null || mp == JSONObject.NULL) return null;
        MyPrize m = new MyPrize();
        m.won = mp.optBoolean("won", false);
        m.needsClaim = mp.optBoolean("needsClaim", false);
        m.credited = mp.optBoolean("credited", false);
        // isNull covers both a missing and an explicit null rank and leaves it null; otherwise
        // optInt reads it.
        m.rank = mp.isNull("rank") ? null : mp.optInt("rank");
        m.gameId = mp.isNull("gameId") ? "" : mp.optString("gameId", "");
        m.gameTitle = mp.optString("gameTitle", "");
        m.dateTitle = mp.optString("dateTitle", "");
        m.dateStart = mp.optString("dateStart", "");
        m.dateEnd = mp.optString("dateEnd", "");
        m.seasonLabel = mp.optString("seasonLabel", "");

        m.claimForm = parseClaimForm(mp.optJSONObject("claimForm"));

        JSONArray items = mp.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.optJSONObject(i);
                // Non-object items are skipped rather than added as blank rows.
                if (it == null) continue;
                PrizeItem pi = new PrizeItem();
                pi.kind = it.optString("kind", "");
                pi.type = it.optString("type", "");
                pi.value = it.optDouble("value", 0);
                pi.label = it.optString("label", "");
                pi.status = it.optString("status", "");
                pi.fieldValue = it.optString("fieldValue", "");
                pi.comment = it.optString("comment", "");
                m.items.add(pi);
            }
        }
        return m;
    }

    private static ClaimForm parseClaimForm(JSONObject cf) {
        // Null in gives null out; a present form gets "" for each missing label.
        if (cf == null) return null;
        ClaimForm c = new ClaimForm();
        c.title = cf.optString("title", "");
        c.body = cf.optString("body", "");
        c.fieldLabel = cf.optString("fieldLabel", "");
        c.fieldHint = cf.optString("fieldHint", "");
        c.submitLabel = cf.optString("submitLabel", "");
        return c;
    }

    public double getTakerFeePercent() {
        // Non-positive values, such as a server-sent 0, fall back to 0.0006, so callers never
        // receive a zero or negative taker rate.
        return takerFeePercent > 0 ? takerFeePercent : 0.0006;
    }

    public double getMakerFeePercent() {
        // Same rule as the taker getter, with 0.0002 as the fallback.
        return makerFeePercent > 0 ? makerFeePercent : 0.0002;
    }

    /**
     * When built directly its numeric fields start at 0; only the parser applies the 0.0003,
     * 0.0001 and 0.5 defaults.
     */
    public static class FeeReductionOption {
        public int gemId;
        public String title = "";
        public int gems;
        public int hours;
        public double takerFeePercent;
        public double makerFeePercent;
        public double fundingFeeMultiplier;
    }

    /**
     * Missing and null keys are passed over before optString is called, and a value that trims to
     * empty or equals "---" counts as absent; the result is "" when no key qualifies.
     */
    private static String firstString(JSONObject json, String... keys) {
        for (String key : keys) {
            if (!json.has(key) || json.isNull(key)) continue;
            String value = json.optString(key, "").trim();
            if (!value.isEmpty() && !"---".equals(value)) return value;
        }
        return "";
    }
}
