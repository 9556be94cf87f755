/*
 * Builds the gems-screen model from one JSON object: GemsState.fromJson reads the top-level keys
 * and hands each nested object or array element to the matching nested class's fromJson. Every
 * nested fromJson returns null for a null input, and the parent loops skip nulls, so array entries
 * that are not JSON objects are dropped. Absent scalar keys fall back to fixed defaults, while
 * string keys checked with isNull become Java null both when the key is missing and when its value
 * is JSON null. Beyond parsing, a few read-only helpers derive state checks or pass bilingual
 * texts to MembershipCopy. Nothing is shared between instances.
 */
package app.prinenix.model;

import app.prinenix.helper.Lang;
import app.prinenix.helper.MembershipCopy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed state of the gems screen.
 */
public class GemsState {

    /**
     * Both balances stay 0 when the "balance" object is missing or is not an object, because
     * fromJson only assigns them inside the null check.
     */
    public double balanceCoin;
    public double balanceGem;
    /**
     * The list fields start as empty lists and are only appended to, so readers never see null
     * even when the JSON array is absent.
     */
    public List<ActiveBoost> activeBoosts = new ArrayList<>();
    public List<FreeSource> freeSources = new ArrayList<>();
    /**
     * Taken from "daily_cap_gem"; it is 0 when the key is absent or is not a number.
     */
    public int dailyCapGem;
    public String paymentNotice;
    public List<Package> packages = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Item> items = new ArrayList<>();
    /**
     * The single-object fields (dailyDeal, membershipBanner, upsell) are null when their JSON
     * object is missing, because each nested fromJson returns null for a null argument.
     */
    public DailyDeal dailyDeal;
    public String legalNote;
    public MembershipBanner membershipBanner;
    public List<Section> sections = new ArrayList<>();
    public Upsell upsell;
    /**
     * Read from "entitlements_version" with a default of 0.
     */
    public int entitlementsVersion;

    /**
     * Parses the whole payload in one pass and never throws for missing keys, because only opt*
     * accessors are used. Each key is read on its own, so the order of assignments below has no
     * effect on the result.
     */
    public static GemsState fromJson(JSONObject o) {
        GemsState s = new GemsState();
        JSONObject bal = o.optJSONObject("balance");
        if (bal != null) {
            s.balanceCoin = bal.optDouble("coin", 0);
            s.balanceGem = bal.optDouble("gem", 0);
        }
        // Each list key follows the same pattern: a missing array leaves the list empty, and
        // optJSONObject(i) gives null for a non-object element, which the child parser turns into
        // null and the loop skips.
        JSONArray boosts = o.optJSONArray("active_boosts");
        if (boosts != null) {
            for (int i = 0; i < boosts.length(); i++) {
                ActiveBoost b = ActiveBoost.fromJson(boosts.optJSONObject(i));
                if (b != null) s.activeBoosts.add(b);
            }
        }
        JSONArray fs = o.optJSONArray("free_sources");
        if (fs != null) {
            for (int i = 0; i < fs.length(); i++) {
                FreeSource f = FreeSource.fromJson(fs.optJSONObject(i));
                if (f != null) s.freeSources.add(f);
            }
        }
        s.dailyCapGem = o.optInt("daily_cap_gem", 0);
        // optString on its own would return the fallback only for an absent key, so the isNull
        // check maps JSON null to Java null.
        s.paymentNotice = o.isNull("payment_notice") ? null : o.optString("payment_notice", null);
        JSONArray pk = o.optJSONArray("packages");
        if (pk != null) {
            for (int i = 0; i < pk.length(); i++) {
                Package p = Package.fromJson(pk.optJSONObject(i));
                if (p != null) s.packages.add(p);
            }
        }
        JSONArray cats = o.optJSONArray("categories");
        if (cats != null) {
            for (int i = 0; i < cats.length(); i++) {
                Category c = Category.fromJson(cats.optJSONObject(i));
                if (c != null) s.categories.add(c);
            }
        }
        JSONArray items = o.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                Item it = Item.fromJson(items.optJSONObject(i));
                if (it != null) s.items.add(it);
            }
        }
        s.dailyDeal = DailyDeal.fromJson(o.optJSONObject("daily_deal"));
        s.legalNote = o.isNull("legal_note")
                ? null
                : o.optString("legal_note", null);
        s.membershipBanner = MembershipBanner.fromJson(o.optJSONObject("membership_banner"));
        JSONArray secs = o.optJSONArray("sections");
        if (secs != null) {
            for (int i = 0; i < secs.length(); i++) {
                Section sec = Section.fromJson(secs.optJSONObject(i));
                // A section whose items array is absent or contains only non-objects is dropped
                // here, even when it declares a positive item_count. For example,
                // {"item_count":4,"items":[]} does not appear in sections.
                if (sec != null && !sec.items.isEmpty()) s.sections.add(sec);
            }
        }
        s.upsell = Upsell.fromJson(o.optJSONObject("upsell"));
        s.entitlementsVersion = o.optInt("entitlements_version", 0);
        return s;
    }

    /**
     * Small type/label pair attached to a Package. Package also reads its type to derive the
     * campaign flag.
     */
    public static class Flag {
        public String type;
        public String label;

        /**
         * Both fields fall back to null rather than an empty string when their keys are absent.
         */
        static Flag fromJson(JSONObject o) {
            if (o == null) return null;
            Flag f = new Flag();
            f.type = o.optString("type", null);
            f.label = o.optString("label", null);
            return f;
        }
    }

    /**
     * A boost the user currently has, rendered with a countdown or a label depending on the
     * display mode.
     */
    public static class ActiveBoost {
        public String id;
        public String icon;
        public String name;
        public String expiresAt;
        public String display;
        public String label;

        static ActiveBoost fromJson(JSONObject o) {
            if (o == null) return null;
            ActiveBoost b = new ActiveBoost();
            b.id = o.optString("id", "");
            // The fallback emoji applies only when "icon" is absent. A present non-null value is
            // kept as given.
            b.icon = o.optString("icon", "✨");
            b.name = o.optString("name", "");
            b.expiresAt = o.isNull("expires_at") ? null : o.optString("expires_at", null);
            // Defaults to "COUNTDOWN" when the server omits the display mode.
            b.display = o.optString("display", "COUNTDOWN");
            b.label = o.isNull("label") ? null : o.optString("label", null);
            return b;
        }
    }

    /**
     * One way to earn gems for free. Its state string drives isReady and isCapped.
     */
    public static class FreeSource {
        public String id;
        public String icon;
        public String title;
        public String subtitle;
        public String state;
        public String actionLabel;
        public String reward;
        public String waitLabel;
        /**
         * Boxed so that null can mean no "progress" object at all, as opposed to 0.
         */
        public Integer progressCurrent;
        public Integer progressTotal;
        public String deeplink;
        public String adsSource;

        static FreeSource fromJson(JSONObject o) {
            if (o == null) return null;
            FreeSource f = new FreeSource();
            f.id = o.optString("id", "");
            f.icon = o.optString("icon", "🎁");
            f.title = o.optString("title", "");
            f.subtitle = o.isNull("subtitle") ? null : o.optString("subtitle", null);
            // Both progress fields are set together: when the object is present, a missing
            // "current" or "total" becomes 0, so {"progress":{"total":5}} yields 0 of 5.
            JSONObject prog = o.optJSONObject("progress");
            if (prog != null) {
                f.progressCurrent = prog.optInt("current", 0);
                f.progressTotal = prog.optInt("total", 0);
            }
            // The default "AVAILABLE" makes both isReady and isCapped false when "state" is
            // absent.
            f.state = o.optString("state", "AVAILABLE");
            f.actionLabel = o.isNull("action_label") ? null : o.optString("action_label", null);
            f.reward = o.isNull("reward") ? null : o.optString("reward", null);
            f.waitLabel = o.isNull("wait_label") ? null : o.optString("wait_label", null);
            f.deeplink = o.isNull("deeplink") ? null : o.optString("deeplink", null);
            f.adsSource = o.isNull("ads_source") ? null : o.optString("ads_source", null);
            return f;
        }

        /**
         * Exact, case-sensitive match, so "ready" returns false.
         */
        public boolean isReady() {
            return "READY".equals(state);
        }

        public boolean isCapped() {
            return "CAPPED".equals(state);
        }
    }

    /**
     * A purchasable gem bundle with its prices, payment links, optional flag and discount data.
     */
    public static class Package {
        public String id;
        public int gemId;
        public String title;
        public String description;
        public double gems;
        public double bonusCoins;
        public double priceToman;
        /**
         * Boxed so that a missing or null "original_price_toman" stays null instead of becoming a
         * number.
         */
        public Double originalPriceToman;
        public int perGemToman;
        public String paymentLink;
        public String paymentLinkWeb;
        public String paymentLinkBtc;
        public boolean btcPaySupport;
        public String sku;
        public Flag flag;
        public boolean available;
        public String iconUrl;
        public int discountPercent;
        public String discountText;
        public String discountExpiresAt;
        public boolean campaign;

        /**
         * Unlike most nested parsers here, this one is public. The flag is parsed before campaign
         * because campaign depends on it.
         */
        public static Package fromJson(JSONObject o) {
            if (o == null) return null;
            Package p = new Package();
            p.id = o.optString("id", "");
            p.gemId = o.optInt("gem_id", 0);
            p.title = o.isNull("title") ? null : o.optString("title", null);
            p.description = o.isNull("description") ? null : o.optString("description", null);
            p.gems = o.optDouble("gems", 0);
            p.bonusCoins = o.optDouble("bonus_coins", 0);
            p.priceToman = o.optDouble("price_toman", 0);
            p.originalPriceToman = o.isNull("original_price_toman") ? null
                    : o.optDouble("original_price_toman");
            p.perGemToman = o.optInt("per_gem_toman", 0);
            p.paymentLink = o.isNull("payment_link") ? null : o.optString("payment_link", null);
            p.paymentLinkWeb = o.isNull("payment_link_web") ? null : o.optString("payment_link_web", null);
            p.paymentLinkBtc = o.isNull("payment_link_btc") ? null : o.optString("payment_link_btc", null);
            p.sku = o.isNull("sku") ? null : o.optString("sku", null);
            p.flag = Flag.fromJson(o.optJSONObject("flag"));
            // A package is treated as available unless the server explicitly sends false.
            p.available = o.optBoolean("available", true);
            p.iconUrl = o.isNull("icon") ? null : o.optString("icon", null);
            p.discountPercent = o.optInt("discount_percent", 0);
            p.discountText = o.isNull("discount_text") ? null : o.optString("discount_text", null);
            p.discountExpiresAt = o.isNull("discount_expires_at") ? null : o.optString("discount_expires_at", null);
            // Campaign is true when either the boolean key is true or the flag type is exactly
            // "CAMPAIGN". For example, {"flag":{"type":"CAMPAIGN"}} with no "campaign" key still
            // gives true.
            p.campaign = o.optBoolean("campaign", false)
                    || (p.flag != null && "CAMPAIGN".equals(p.flag.type));
            p.btcPaySupport = o.optBoolean("btc_pay_support", false);
            return p;
        }
    }

    /**
     * A filter tab for the items list, carrying its id, label and count.
     */
    public static class Category {
        public String id;
        public String label;
        public int count;

        static Category fromJson(JSONObject o) {
            if (o == null) return null;
            Category c = new Category();
            c.id = o.optString("id", "");
            c.label = o.optString("label", "");
            c.count = o.optInt("count", 0);
            return c;
        }
    }

    /**
     * An item bought with gems. Whether it can be bought is decided by isPurchasable.
     */
    public static class Item {
        public String id;
        public int gemId;
        public String icon;
        public String name;
        public String tag;
        public String description;
        public String category;
        public double priceGem;
        public boolean affordable;
        public boolean isActiveNow;
        public String disabledReason;
        public String endpoint;
        /**
         * Never null after parsing: an empty JSONObject replaces an absent or non-object
         * "endpoint_body", so callers can add to it or send it directly.
         */
        public JSONObject endpointBody;
        public boolean requiresContext;

        static Item fromJson(JSONObject o) {
            if (o == null) return null;
            Item it = new Item();
            it.id = o.optString("id", "");
            it.gemId = o.optInt("gem_id", 0);
            it.icon = o.optString("icon", "💎");
            it.name = o.optString("name", "");
            it.tag = o.isNull("tag") ? null : o.optString("tag", null);
            it.description = o.isNull("description") ? null : o.optString("description", null);
            // Defaults to "boost" when the server omits the category.
            it.category = o.optString("category", "boost");
            it.priceGem = o.optDouble("price_gem", 0);
            // Defaults to true, so an item without an "affordable" key counts as affordable.
            it.affordable = o.optBoolean("affordable", true);
            it.isActiveNow = o.optBoolean("is_active_now", false);
            it.disabledReason = o.isNull("disabled_reason") ? null : o.optString("disabled_reason", null);
            it.endpoint = o.isNull("endpoint") ? null : o.optString("endpoint", null);
            it.endpointBody = o.optJSONObject("endpoint_body");
            if (it.endpointBody == null) it.endpointBody = new JSONObject();
            it.requiresContext = o.optBoolean("requires_context", false);
            return it;
        }

        /**
         * Returns true only when all three checks pass. For example, affordable=true and
         * disabledReason=null but isActiveNow=true gives false, and any non-null disabledReason
         * blocks the purchase even if its text is empty.
         */
        public boolean isPurchasable() {
            if (!affordable) return false;
            if (disabledReason != null) return false;
            if (isActiveNow) return false;
            return true;
        }
    }

    /**
     * The featured discounted item. The whole field is null when "daily_deal" is absent.
     */
    public static class DailyDeal {
        public String itemId;
        public String name;
        public double priceGem;
        /**
         * Boxed so that an absent original price stays null rather than defaulting to 0.
         */
        public Double originalPriceGem;
        public int discountPercent;
        public String expiresAt;
        public String note;

        static DailyDeal fromJson(JSONObject o) {
            if (o == null) return null;
            DailyDeal d = new DailyDeal();
            d.itemId = o.optString("item_id", "");
            d.name = o.optString("name", "");
            d.priceGem = o.optDouble("price_gem", 0);
            d.originalPriceGem = o.isNull("original_price_gem") ? null : o.optDouble("original_price_gem");
            d.discountPercent = o.optInt("discount_percent", 0);
            d.expiresAt = o.isNull("expires_at") ? null : o.optString("expires_at", null);
            d.note = o.isNull("note") ? null : o.optString("note", null);
            return d;
        }
    }

    /**
     * Membership promotion block with bilingual texts and optional plan choices in options.
     */
    public static class MembershipBanner {
        public String state;
        public String planId;
        public String nameFa;
        public String nameEn;
        public String taglineFa;
        public String taglineEn;
        public String theme;
        public String expiresAt;
        public int daysLeft;
        public int gemsSavedThisPeriod;
        public int priceGems;
        public String ctaFa;
        public String ctaEn;
        public String deeplink;
        public List<BannerOption> options = new ArrayList<>();

        /**
         * True only for the exact state "ACTIVE". The parsed default "NONE" gives false.
         */
        public boolean isActiveMember() {
            return "ACTIVE".equals(state);
        }

        /**
         * The plan id and both language names go to MembershipCopy.planName, which builds the
         * shown name.
         */
        public String displayName() {
            return MembershipCopy.planName(planId, nameFa, nameEn);
        }

        /**
         * When MembershipCopy.cta yields an empty string, the Persian/English pair given to Lang.t
         * is used instead. The isEmpty call assumes cta never returns null.
         */
        public String displayCta() {
            String c = MembershipCopy.cta(ctaFa, ctaEn);
            return c.isEmpty() ? Lang.t("مشاهده", "View") : c;
        }

        static MembershipBanner fromJson(JSONObject o) {
            if (o == null) return null;
            MembershipBanner b = new MembershipBanner();
            // Falls back to "NONE" so that state is never null after parsing.
            b.state = o.optString("state", "NONE");
            b.planId = o.optString("plan_id", "");
            b.nameFa = o.optString("name_fa", "");
            b.nameEn = o.optString("name_en", "");
            b.taglineFa = o.isNull("tagline_fa") ? null : o.optString("tagline_fa", null);
            b.taglineEn = o.isNull("tagline_en") ? null : o.optString("tagline_en", null);
            b.theme = o.isNull("theme") ? null : o.optString("theme", null);
            b.expiresAt = o.isNull("expires_at") ? null : o.optString("expires_at", null);
            b.daysLeft = o.optInt("days_left", 0);
            b.gemsSavedThisPeriod = o.optInt("gems_saved_this_period", 0);
            b.priceGems = o.optInt("price_gems", 0);
            b.ctaFa = o.isNull("cta_fa") ? null : o.optString("cta_fa", null);
            b.ctaEn = o.isNull("cta_en") ? null : o.optString("cta_en", null);
            b.deeplink = o.isNull("deeplink") ? null : o.optString("deeplink", null);
            // Plan choices are collected with the same skip-null loop as the top-level lists, so
            // options is empty but never null when the key is missing.
            JSONArray opts = o.optJSONArray("options");
            if (opts != null) {
                for (int i = 0; i < opts.length(); i++) {
                    BannerOption bo = BannerOption.fromJson(opts.optJSONObject(i));
                    if (bo != null) b.options.add(bo);
                }
            }
            return b;
        }
    }

    /**
     * One selectable plan inside a MembershipBanner, with a gem price and bilingual duration
     * labels.
     */
    public static class BannerOption {
        public String planId;
        public String nameFa;
        public String nameEn;
        public int priceGems;
        public String durationLabelFa;
        public String durationLabelEn;
        public String theme;

        static BannerOption fromJson(JSONObject o) {
            if (o == null) return null;
            BannerOption b = new BannerOption();
            b.planId = o.optString("plan_id", "");
            b.nameFa = o.optString("name_fa", "");
            b.nameEn = o.optString("name_en", "");
            b.priceGems = o.optInt("price_gems", 0);
            b.durationLabelFa = o.isNull("duration_label_fa") ? null : o.optString("duration_label_fa", null);
            b.durationLabelEn = o.isNull("duration_label_en") ? null : o.optString("duration_label_en", null);
            b.theme = o.isNull("theme") ? null : o.optString("theme", null);
            return b;
        }

        /**
         * Uses the same name-building call as MembershipBanner and Upsell, so all three show plan
         * names the same way.
         */
        public String displayName() {
            return MembershipCopy.planName(planId, nameFa, nameEn);
        }
    }

    /**
     * A group of gem items for one scope. fromJson in GemsState keeps it only when items is
     * non-empty after parsing.
     */
    public static class Section {
        public String scope;
        public String title;
        public String icon;
        public String deeplink;
        /**
         * Comes from the server and is not checked against items.size(). It can differ from the
         * parsed list length.
         */
        public int itemCount;
        public List<SectionItem> items = new ArrayList<>();

        static Section fromJson(JSONObject o) {
            if (o == null) return null;
            Section s = new Section();
            s.scope = o.optString("scope", "");
            s.title = o.optString("title", "");
            s.icon = o.optString("icon", "💎");
            s.deeplink = o.isNull("deeplink") ? null : o.optString("deeplink", null);
            s.itemCount = o.optInt("item_count", 0);
            // Non-object entries are skipped, so a list made only of such entries leaves items
            // empty and causes the section to be dropped by the caller.
            JSONArray items = o.optJSONArray("items");
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    SectionItem si = SectionItem.fromJson(items.optJSONObject(i));
                    if (si != null) s.items.add(si);
                }
            }
            return s;
        }
    }

    /**
     * An item inside a Section. It carries membership-coverage fields in addition to the purchase
     * fields found on Item.
     */
    public static class SectionItem {
        public String id;
        public int gemId;
        public String icon;
        public String name;
        public String description;
        public String scope;
        public double priceGem;
        public boolean affordable;
        /**
         * Defaults to false, so an item counts as covered by membership only when the server says
         * so explicitly.
         */
        public boolean includedInMembership;
        public String membershipBenefitKey;
        public String membershipCoverage;
        public String includedLabel;
        public String membershipNote;
        public boolean isActiveNow;
        public String disabledReason;
        public boolean requiresContext;
        public String endpoint;
        public JSONObject endpointBody;
        public String deeplink;

        static SectionItem fromJson(JSONObject o) {
            if (o == null) return null;
            SectionItem si = new SectionItem();
            si.id = o.optString("id", "");
            si.gemId = o.optInt("gem_id", 0);
            si.icon = o.optString("icon", "💎");
            si.name = o.optString("name", "");
            si.description = o.isNull("description") ? null : o.optString("description", null);
            // Defaults to "PULSE" when the item has no "scope", independent of the parent
            // section's scope.
            si.scope = o.optString("scope", "PULSE");
            si.priceGem = o.optDouble("price_gem", 0);
            si.affordable = o.optBoolean("affordable", true);
            si.includedInMembership = o.optBoolean("included_in_membership", false);
            si.membershipBenefitKey = o.isNull("membership_benefit_key") ? null
                    : o.optString("membership_benefit_key", null);
            si.membershipCoverage = o.isNull("membership_coverage") ? null
                    : o.optString("membership_coverage", null);
            si.includedLabel = o.isNull("included_label") ? null
                    : o.optString("included_label", null);
            si.membershipNote = o.isNull("membership_note") ? null
                    : o.optString("membership_note", null);
            si.isActiveNow = o.optBoolean("is_active_now", false);
            si.disabledReason = o.isNull("disabled_reason") ? null : o.optString("disabled_reason", null);
            si.requiresContext = o.optBoolean("requires_context", false);
            si.endpoint = o.isNull("endpoint") ? null : o.optString("endpoint", null);
            // Same rule as Item: an empty JSONObject stands in for a missing body, so endpointBody
            // is never null.
            si.endpointBody = o.optJSONObject("endpoint_body");
            if (si.endpointBody == null) si.endpointBody = new JSONObject();
            si.deeplink = o.isNull("deeplink") ? null : o.optString("deeplink", null);
            return si;
        }
    }

    /**
     * Offer comparing the separate gem total of items against a plan price. The visible flag
     * defaults to false when absent.
     */
    public static class Upsell {
        public boolean visible;
        public String planId;
        public String nameFa;
        public String nameEn;
        public String titleFa;
        public String titleEn;
        public String subtitleFa;
        public String subtitleEn;
        public int separateTotalGems;
        public int planPriceGems;
        public int itemCount;
        public int totalItemCount;
        public int discountPercent;
        public String deeplink;

        /**
         * itemCount must be parsed before totalItemCount, because its value is the fallback for
         * the total.
         */
        static Upsell fromJson(JSONObject o) {
            if (o == null) return null;
            Upsell u = new Upsell();
            u.visible = o.optBoolean("visible", false);
            u.planId = o.optString("plan_id", "");
            u.nameFa = o.isNull("name_fa") ? null : o.optString("name_fa", null);
            u.nameEn = o.isNull("name_en") ? null : o.optString("name_en", null);
            u.itemCount = o.optInt("item_count", 0);
            // If "total_item_count" is absent, it copies itemCount. For example, {"item_count":3}
            // yields itemCount=3 and totalItemCount=3, while adding "total_item_count":7 yields 3
            // and 7.
            u.totalItemCount = o.optInt("total_item_count", u.itemCount);
            u.titleFa = o.isNull("title_fa") ? null : o.optString("title_fa", null);
            u.titleEn = o.isNull("title_en") ? null : o.optString("title_en", null);
            u.subtitleFa = o.isNull("subtitle_fa") ? null : o.optString("subtitle_fa", null);
            u.subtitleEn = o.isNull("subtitle_en") ? null : o.optString("subtitle_en", null);
            u.separateTotalGems = o.optInt("separate_total_gems", 0);
            u.planPriceGems = o.optInt("plan_price_gems", 0);
            u.discountPercent = o.optInt("discount_percent", 0);
            u.deeplink = o.isNull("deeplink") ? null : o.optString("deeplink", null);
            return u;
        }

        /**
         * nameFa and nameEn may be null here, because they use the isNull pattern while
         * MembershipBanner defaults them to empty strings.
         */
        public String displayName() {
            return MembershipCopy.planName(planId, nameFa, nameEn);
        }

        /**
         * Passes the two title variants to MembershipCopy.pick. Both can be null when the server
         * omits them.
         */
        public String displayTitle() {
            return MembershipCopy.pick(titleFa, titleEn);
        }

        public String displaySubtitle() {
            return MembershipCopy.pick(subtitleFa, subtitleEn);
        }
    }
}
