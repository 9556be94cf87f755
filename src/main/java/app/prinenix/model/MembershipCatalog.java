/*
 * Parses a JSON membership catalog into plain objects with public, mutable fields. The catalog's
 * fromJson drives the parse and hands each nested object to a package-private static fromJson on
 * the matching type. Each of those returns null for a null object, and the loops that build lists
 * drop null results, so a malformed entry is skipped rather than failing the whole parse. Text
 * comes in paired ...Fa/...En fields, and the display methods pass both to MembershipCopy, which
 * picks the shown string. The lookup helpers then work over the plans list in the order it was
 * parsed.
 */
package app.prinenix.model;

import app.prinenix.helper.Lang;
import app.prinenix.helper.MembershipCopy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed membership catalog.
 */
public class MembershipCatalog {

    /**
     * Null when the response has no "current" object, because Current.fromJson returns null for a
     * missing one.
     */
    public Current current;
    public List<Plan> plans = new ArrayList<>();
    /**
     * Stays 0 when the "wallet" object is absent; it is read as a double, while plan prices are
     * ints.
     */
    public double walletGems;
    /**
     * Defaults to 0 when "entitlements_version" is missing.
     */
    public int entitlementsVersion;

    /**
     * Built by GemsState.Package.fromJson; any entry for which it returns null is dropped.
     */
    public List<GemsState.Package> packages = new ArrayList<>();
    /**
     * Read from the "shortfall_hint" key.
     */
    public Shortfall shortfall;
    public Season season;
    /**
     * Holds the top-level offer, or the first plan-level offer when the top-level one is missing
     * or carries no real discount.
     */
    public RenewalOffer renewalOffer;

    /**
     * Never returns null. A null input yields an empty catalog with empty lists, null sub-objects
     * and zero numbers, so callers can iterate plans and packages without null checks. Plans are
     * parsed before the renewal-offer fallback because that fallback scans c.plans.
     */
    public static MembershipCatalog fromJson(JSONObject o) {
        MembershipCatalog c = new MembershipCatalog();
        if (o == null) return c;

        c.current = Current.fromJson(o.optJSONObject("current"));

        JSONArray plans = o.optJSONArray("plans");
        if (plans != null) {
            for (int i = 0; i < plans.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, so Plan.fromJson
                // returns null and the entry is skipped.
                Plan p = Plan.fromJson(plans.optJSONObject(i));
                if (p != null) c.plans.add(p);
            }
        }

        JSONObject wallet = o.optJSONObject("wallet");
        if (wallet != null) c.walletGems = wallet.optDouble("gems", 0);

        JSONArray pkgs = o.optJSONArray("packages");
        if (pkgs != null) {
            for (int i = 0; i < pkgs.length(); i++) {
                GemsState.Package p = GemsState.Package.fromJson(pkgs.optJSONObject(i));
                if (p != null) c.packages.add(p);
            }
        }

        c.shortfall = Shortfall.fromJson(o.optJSONObject("shortfall_hint"));
        c.season = Season.fromJson(o.optJSONObject("season"));
        c.renewalOffer = RenewalOffer.fromJson(o.optJSONObject("renewal_offer"));
        // RenewalOffer.fromJson also returns null when the discount or the final price is zero or
        // less. A top-level offer that is present but not discounted therefore still falls through
        // to the plans. Example: top-level discount_gems 0, plan A with no offer and plan B with a
        // 50-gem discount gives B's offer.
        if (c.renewalOffer == null) {
            // Fall back to the first plan-level renewal offer.
            for (Plan p : c.plans) {
                if (p.renewalOffer != null) {
                    c.renewalOffer = p.renewalOffer;
                    break;
                }
            }
        }

        c.entitlementsVersion = o.optInt("entitlements_version", 0);
        return c;
    }

    /**
     * Returns the first plan flagged featured in catalog order, otherwise the first plan, or null
     * when there are no plans.
     */
    public Plan defaultSelection() {
        for (Plan p : plans) if (p.featured) return p;
        return plans.isEmpty() ? null : plans.get(0);
    }

    /**
     * Linear scan that returns the first exact match. A plan parsed without an id has id "", so
     * planById("") can return it.
     */
    public Plan planById(String id) {
        if (id == null) return null;
        for (Plan p : plans) if (id.equals(p.id)) return p;
        return null;
    }

    /** Deduped benefit rows (catalog order). */
    public List<Benefit> allBenefitRows() {
        List<Benefit> out = new ArrayList<>();
        // The first plan that lists a key supplies that row's Benefit object, so its labels win
        // over later plans. Benefit.fromJson turns a missing key into "", so all key-less benefits
        // collapse into one row. The null check only matters for benefits built outside fromJson.
        List<String> seen = new ArrayList<>();
        for (Plan p : plans) {
            for (Benefit b : p.benefits) {
                if (b.key == null) continue;
                if (!seen.contains(b.key)) {
                    seen.add(b.key);
                    out.add(b);
                }
            }
        }
        return out;
    }

    public static class Plan {
        public String id;
        public String nameFa, nameEn, taglineFa, taglineEn;
        public int priceGems;
        public int finalPriceGems;
        public Integer priceTomanEquiv;
        public String durationType;
        public int durationValue;
        public String durationLabelFa, durationLabelEn;
        public String scope;
        public String theme;
        public boolean featured;
        public boolean isCurrent;
        public String seasonNoteFa, seasonNoteEn;
        public RenewalOffer renewalOffer;
        public List<Benefit> benefits = new ArrayList<>();
        public ValueMath valueMath;
        public Upgrade upgrade;
        public boolean purchasable;
        public String blockedReason;
        public boolean affordable;

        /**
         * Ids and names fall back to "", but optional texts such as taglines and labels use the
         * isNull pattern, which yields null whether the key is absent or holds JSON null.
         */
        static Plan fromJson(JSONObject o) {
            if (o == null) return null;
            Plan p = new Plan();
            p.id = o.optString("id", "");
            p.nameFa = o.optString("name_fa", "");
            p.nameEn = o.optString("name_en", "");
            p.taglineFa = o.isNull("tagline_fa") ? null : o.optString("tagline_fa", null);
            p.taglineEn = o.isNull("tagline_en") ? null : o.optString("tagline_en", null);
            p.priceGems = o.optInt("price_gems", 0);
            // Defaults to the list price, so a plan with price_gems 500 and no final_price_gems
            // shows a final price of 500.
            p.finalPriceGems = o.optInt("final_price_gems", p.priceGems);
            // Boxed so that an absent or JSON-null "price_toman_equiv" stays null and does not
            // read as 0; a present value that is not numeric becomes 0.
            p.priceTomanEquiv = o.isNull("price_toman_equiv") ? null : Integer.valueOf(o.optInt("price_toman_equiv"));
            p.durationType = o.optString("duration_type", "DAYS");
            p.durationValue = o.optInt("duration_value", 0);
            p.durationLabelFa = o.isNull("duration_label_fa") ? null : o.optString("duration_label_fa", null);
            p.durationLabelEn = o.isNull("duration_label_en") ? null : o.optString("duration_label_en", null);
            p.scope = o.optString("scope", "GLOBAL");
            p.theme = o.isNull("theme") ? null : o.optString("theme", null);
            p.featured = o.optBoolean("featured", false);
            p.isCurrent = o.optBoolean("is_current", false);
            p.seasonNoteFa = o.isNull("season_note_fa") ? null : o.optString("season_note_fa", null);
            p.seasonNoteEn = o.isNull("season_note_en") ? null : o.optString("season_note_en", null);
            p.renewalOffer = RenewalOffer.fromJson(o.optJSONObject("renewal_offer"));

            JSONArray benefits = o.optJSONArray("benefits");
            if (benefits != null) {
                for (int i = 0; i < benefits.length(); i++) {
                    Benefit b = Benefit.fromJson(benefits.optJSONObject(i));
                    if (b != null) p.benefits.add(b);
                }
            }
            p.valueMath = ValueMath.fromJson(o.optJSONObject("value_math"));
            p.upgrade = Upgrade.fromJson(o.optJSONObject("upgrade"));
            // A plan counts as purchasable unless the server says otherwise, while affordable
            // defaults to false.
            p.purchasable = o.optBoolean("purchasable", true);
            p.blockedReason = o.isNull("blocked_reason") ? null : o.optString("blocked_reason", null);
            p.affordable = o.optBoolean("affordable", false);
            return p;
        }

        public String displayName() {
            return MembershipCopy.planName(id, nameFa, nameEn);
        }

        public String displayDuration() {
            return MembershipCopy.duration(durationLabelFa, durationLabelEn);
        }

        public String displayTagline() {
            return MembershipCopy.tagline(id, taglineFa, taglineEn);
        }

        public String displaySeasonNote() {
            return MembershipCopy.pick(seasonNoteFa, seasonNoteEn);
        }

        /**
         * Exact, case-sensitive match, so a null theme or "Gold" gives false.
         */
        public boolean isGoldTheme() {
            return "gold".equals(theme);
        }

        /**
         * A null key never matches, since equals(null) is false; benefit() below scans the same
         * way and returns the first match or null.
         */
        public boolean hasBenefit(String key) {
            for (Benefit b : benefits) {
                if (b.key != null && b.key.equals(key)) return true;
            }
            return false;
        }

        public Benefit benefit(String key) {
            for (Benefit b : benefits) {
                if (b.key != null && b.key.equals(key)) return b;
            }
            return null;
        }
    }

    public static class Benefit {
        public String key;
        public String scope;
        public String labelFa, labelEn;
        public String sublabelFa, sublabelEn;
        public String valueLabelFa, valueLabelEn;
        public String period;

        /**
         * Key defaults to "" and scope to "GLOBAL" when absent, so key is never null after this
         * parse.
         */
        static Benefit fromJson(JSONObject o) {
            if (o == null) return null;
            Benefit b = new Benefit();
            b.key = o.optString("key", "");
            b.scope = o.optString("scope", "GLOBAL");
            b.labelFa = o.optString("label_fa", "");
            b.labelEn = o.optString("label_en", "");
            b.sublabelFa = o.isNull("sublabel_fa") ? null : o.optString("sublabel_fa", null);
            b.sublabelEn = o.isNull("sublabel_en") ? null : o.optString("sublabel_en", null);
            b.valueLabelFa = o.isNull("value_label_fa") ? null : o.optString("value_label_fa", null);
            b.valueLabelEn = o.isNull("value_label_en") ? null : o.optString("value_label_en", null);
            b.period = o.isNull("period") ? null : o.optString("period", null);
            return b;
        }

        public String displayLabel() {
            return MembershipCopy.benefitLabel(key, labelFa, labelEn);
        }

        public String displaySublabel() {
            return MembershipCopy.pick(sublabelFa, sublabelEn);
        }

        public String displayValue() {
            return MembershipCopy.benefitValue(key, valueLabelFa, valueLabelEn);
        }
    }

    /**
     * The gem total, this plan's price and discountPercent are all read from the server, not
     * computed from components; absent numbers are 0.
     */
    public static class ValueMath {
        public List<ValueComponent> components = new ArrayList<>();
        public int separateTotalGems;
        public int thisPlanGems;
        public int discountPercent;

        static ValueMath fromJson(JSONObject o) {
            if (o == null) return null;
            ValueMath v = new ValueMath();
            JSONArray parts = o.optJSONArray("components");
            if (parts != null) {
                for (int i = 0; i < parts.length(); i++) {
                    ValueComponent c = ValueComponent.fromJson(parts.optJSONObject(i));
                    if (c != null) v.components.add(c);
                }
            }
            v.separateTotalGems = o.optInt("separate_total_gems", 0);
            v.thisPlanGems = o.optInt("this_plan_gems", 0);
            v.discountPercent = o.optInt("discount_percent", 0);
            return v;
        }
    }

    public static class ValueComponent {
        public String labelFa, labelEn;
        public int gems;
        public String planId;

        /**
         * planId defaults to "" and is passed to MembershipCopy together with both labels.
         */
        static ValueComponent fromJson(JSONObject o) {
            if (o == null) return null;
            ValueComponent c = new ValueComponent();
            c.planId = o.optString("plan_id", "");
            c.labelFa = o.optString("label_fa", "");
            c.labelEn = o.optString("label_en", "");
            c.gems = o.optInt("gems", 0);
            return c;
        }

        public String displayLabel() {
            return MembershipCopy.valueComponent(planId, labelFa, labelEn);
        }
    }

    public static class Upgrade {
        public List<String> fromPlanIds = new ArrayList<>();
        public int creditGems;
        /**
         * Defaults to 0, unlike Plan.finalPriceGems, which falls back to the list price.
         */
        public int finalPriceGems;

        static Upgrade fromJson(JSONObject o) {
            if (o == null) return null;
            Upgrade u = new Upgrade();
            JSONArray ids = o.optJSONArray("from_plan_ids");
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    String id = ids.optString(i, null);
                    // Missing, JSON-null and empty ids are skipped, so the list holds only
                    // non-empty strings.
                    if (id != null && !id.isEmpty()) u.fromPlanIds.add(id);
                }
            }
            u.creditGems = o.optInt("credit_gems", 0);
            u.finalPriceGems = o.optInt("final_price_gems", 0);
            return u;
        }
    }

    /**
     * Dates stay raw strings, and daysLeft and progressPercent are read as sent rather than
     * derived from those dates.
     */
    public static class Current {
        public long membershipId;
        public String planId;
        public String nameFa, nameEn;
        public String theme;
        public String startsAt;
        public String expiresAt;
        public int daysLeft;
        public int progressPercent;
        public int gemsSavedThisPeriod;
        public List<String> allPlanIds = new ArrayList<>();

        static Current fromJson(JSONObject o) {
            if (o == null) return null;
            Current c = new Current();
            c.membershipId = o.optLong("membership_id", 0);
            c.planId = o.optString("plan_id", "");
            c.nameFa = o.optString("name_fa", "");
            c.nameEn = o.optString("name_en", "");
            c.theme = o.isNull("theme") ? null : o.optString("theme", null);
            c.startsAt = o.isNull("starts_at") ? null : o.optString("starts_at", null);
            c.expiresAt = o.isNull("expires_at") ? null : o.optString("expires_at", null);
            c.daysLeft = o.optInt("days_left", 0);
            c.progressPercent = o.optInt("progress_percent", 0);
            c.gemsSavedThisPeriod = o.optInt("gems_saved_this_period", 0);
            JSONArray ids = o.optJSONArray("all_plan_ids");
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    String id = ids.optString(i, null);
                    // Applies the same filter as Upgrade, keeping only non-empty ids.
                    if (id != null && !id.isEmpty()) c.allPlanIds.add(id);
                }
            }
            return c;
        }

        public String displayName() {
            return MembershipCopy.planName(planId, nameFa, nameEn);
        }
    }

    public static class Season {
        public long id;
        public String title;
        public String endsAt;

        static Season fromJson(JSONObject o) {
            if (o == null) return null;
            Season s = new Season();
            // Id is 0 and both texts are null when absent.
            s.id = o.optLong("id", 0);
            s.title = o.isNull("title") ? null : o.optString("title", null);
            s.endsAt = o.isNull("ends_at") ? null : o.optString("ends_at", null);
            return s;
        }
    }

    public static class RenewalOffer {
        public String planId;
        public long membershipId;
        public int discountGems;
        public int originalPriceGems;
        public int finalPriceGems;
        public String expiresAt;
        public String titleFa, titleEn;
        public String bodyFa, bodyEn;
        public String ctaFa, ctaEn;
        public boolean showModal;

        static RenewalOffer fromJson(JSONObject o) {
            if (o == null) return null;
            RenewalOffer r = new RenewalOffer();
            r.planId = o.optString("plan_id", "");
            r.membershipId = o.optLong("membership_id", 0);
            r.discountGems = o.optInt("discount_gems", 0);
            r.originalPriceGems = o.optInt("original_price_gems", 0);
            r.finalPriceGems = o.optInt("final_price_gems", 0);
            r.expiresAt = o.isNull("expires_at") ? null : o.optString("expires_at", null);
            r.titleFa = o.optString("title_fa", "");
            r.titleEn = o.optString("title_en", "");
            r.bodyFa = o.optString("body_fa", "");
            r.bodyEn = o.optString("body_en", "");
            // When "cta_fa" is absent, ctaFa falls back to a string chosen through Lang.t, while
            // ctaEn falls back to ""; showModal defaults to true.
            r.ctaFa = o.optString("cta_fa", Lang.t("تمدید با تخفیف", "Renew at a discount"));
            r.ctaEn = o.optString("cta_en", "");
            r.showModal = o.optBoolean("show_modal", true);
            // Only a real discount counts as an offer.
            if (r.discountGems <= 0 || r.finalPriceGems <= 0) return null;
            return r;
        }

        public String displayTitle() {
            return MembershipCopy.renewalTitle(planId, titleFa, titleEn);
        }

        public String displayBody() {
            return MembershipCopy.renewalBody(bodyFa, bodyEn);
        }

        public String displayCta() {
            return MembershipCopy.cta(ctaFa, ctaEn);
        }
    }

    /**
     * missingGems defaults to 0 and suggestedPackageId is null when absent. suggestedPackage is
     * parsed on its own, and the code does not relate it to that id.
     */
    public static class Shortfall {
        public String planId;
        public int missingGems;
        public String suggestedPackageId;
        public GemsState.Package suggestedPackage;

        static Shortfall fromJson(JSONObject o) {
            if (o == null) return null;
            Shortfall s = new Shortfall();
            s.planId = o.optString("plan_id", "");
            s.missingGems = o.optInt("missing_gems", 0);
            s.suggestedPackageId = o.isNull("suggested_package_id") ? null : o.optString("suggested_package_id", null);
            s.suggestedPackage = GemsState.Package.fromJson(o.optJSONObject("suggested_package"));
            return s;
        }
    }
}
