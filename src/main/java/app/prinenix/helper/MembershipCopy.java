/*
 * Chooses the Persian or English wording for membership screens from Lang, preferring
 * server-supplied text and falling back to built-in translations keyed by plan id, benefit key or
 * exact Persian phrases. In English mode, Persian server strings with a known mapping are
 * rewritten, and Persian digits are converted to Latin before any pattern or phrase replacement.
 * contestPlanId works out which owned plan a contest card should credit, and it reads
 * EntitlementStore when the caller passes no plan list.
 */
package app.prinenix.helper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Membership copy for Club/store surfaces. Picks text by {@link Lang}; English
 * replaces the Persian server strings where a known mapping exists.
 */
public final class MembershipCopy {

    private MembershipCopy() {}

    /** Pick EN when the UI is English and an EN string exists; otherwise FA. */
    public static String pick(String fa, String en) {
        // An empty English string counts as missing, so the Persian text is used instead; a null
        // Persian text becomes "" so callers never receive null.
        if (Lang.isEn() && en != null && !en.isEmpty()) return en;
        return fa != null ? fa : "";
    }

    // ----- Plan identity / display -----

    public static String planName(String planId, String nameFa, String nameEn) {
        // In Persian mode, an unknown plan with no nameFa yields "". English mode ends by falling
        // back to nameFa, so an unknown plan still shows its Persian name rather than nothing.
        if (Lang.isFa()) {
            if (nameFa != null && !nameFa.isEmpty()) return nameFa;
            if ("GOLD".equals(planId)) return "کوین گرام گلد";
            if ("KEY_PULSE".equals(planId)) return "کلید نبض بازار";
            if ("KEY_LEAGUE".equals(planId)) return "کلید لیگ تریدی";
            return "";
        }
        if (nameEn != null && !nameEn.isEmpty()) return nameEn;
        if ("GOLD".equals(planId)) return "Coingraam Gold";
        if ("KEY_PULSE".equals(planId)) return "Market Pulse Key";
        if ("KEY_LEAGUE".equals(planId)) return "Trading League Key";
        return nameFa != null ? nameFa : "";
    }

    /** Which plan badges a contest: PULSE→GOLD else KEY_PULSE; LEAGUE→GOLD else KEY_LEAGUE. */
    public static String contestPlanId(List<String> planIds, String contest) {
        List<String> owned = planIds;
        if (owned == null || owned.isEmpty()) {
            // With no list from the caller, the cached entitlements supply the plan ids; any
            // exception from the store is treated the same as owning nothing.
            try {
                owned = EntitlementStore.get().current().planIds;
            } catch (Exception ignored) {
                owned = null;
            }
        }
        if (owned == null || owned.isEmpty()) return null;
        boolean hasGold = false, hasPulse = false, hasLeague = false;
        for (String id : owned) {
            if (id == null) continue;
            if ("GOLD".equals(id)) hasGold = true;
            else if ("KEY_PULSE".equals(id)) hasPulse = true;
            else if ("KEY_LEAGUE".equals(id)) hasLeague = true;
        }
        // Gold covers both contests, so it wins over the contest's own key. For example, owned
        // [KEY_LEAGUE, GOLD] with contest "pulse" returns GOLD.
        if ("PULSE".equalsIgnoreCase(contest)) {
            if (hasGold) return "GOLD";
            if (hasPulse) return "KEY_PULSE";
        } else if ("LEAGUE".equalsIgnoreCase(contest)) {
            if (hasGold) return "GOLD";
            if (hasLeague) return "KEY_LEAGUE";
        }
        // Reached for other contest names or when the matching key is not owned. For example,
        // owned [KEY_LEAGUE] with contest PULSE returns KEY_LEAGUE. An id outside the three known
        // plans is returned only when none of them is present.
        if (hasGold) return "GOLD";
        if (hasPulse) return "KEY_PULSE";
        if (hasLeague) return "KEY_LEAGUE";
        return owned.get(0);
    }

    public static String contestPlanLabel(List<String> planIds, String contest) {
        String pid = contestPlanId(planIds, contest);
        // Nothing owned still produces a label, the Gold name in the current language, so cards
        // never show a blank plan.
        if (pid == null) return planName("GOLD", "کوین گرام گلد", "Coingraam Gold");
        return planName(pid, null, null);
    }

    public static String contestPlanLabel(String contest) {
        return contestPlanLabel(null, contest);
    }

    public static String duration(String fa, String en) {
        if (Lang.isFa()) return fa != null ? fa : "";
        if (en != null && !en.isEmpty()) return en;
        // Only these exact Persian values have English equivalents; any other text is returned
        // untranslated.
        if ("هفتگی".equals(fa)) return "Weekly";
        if ("فصلی".equals(fa)) return "Seasonal";
        if ("ماهانه".equals(fa)) return "Monthly";
        return fa != null ? fa : "";
    }

    public static String tagline(String planId, String fa, String en) {
        if (Lang.isFa()) return fa != null ? fa : "";
        if (en != null && !en.isEmpty()) return en;
        if ("GOLD".equals(planId)) return "One subscription for both contests instead of buying items one by one";
        if ("KEY_PULSE".equals(planId)) return "Only for the live prediction contest";
        if ("KEY_LEAGUE".equals(planId)) return "Only for the futures trading league";
        return fa != null ? fa : "";
    }

    public static String cta(String fa, String en) {
        if (Lang.isFa()) return fa != null ? fa : "";
        if (en != null && !en.isEmpty()) return en;
        if ("مشاهده".equals(fa)) return "View";
        if ("تمدید با تخفیف".equals(fa)) return "Renew at a discount";
        return fa != null ? fa : "";
    }

    // ----- Benefit catalog (English replaces the Persian bullets wholesale) -----

    public static String benefitLabel(String key, String fa, String en) {
        if (Lang.isFa()) return fa != null ? fa : "";
        if (en != null && !en.isEmpty()) return en;
        if (key == null) return fa != null ? fa : "";
        switch (key) {
            case "PULSE_ZERO_FEE": return "Zero round fee";
            case "PULSE_EXTRA_TICKETS": return "Daily extra tickets";
            case "PULSE_UNLIMITED_CHANGE": return "Unlimited prediction changes";
            case "PULSE_SHIELD": return "Free streak shield";
            case "LEAGUE_MAX_LEVERAGE": return "Leverage up to 20x";
            case "LEAGUE_FREE_TOPUP": return "Free balance top-up";
            case "LEAGUE_FEE_RATE": return "Half fees";
            case "LEAGUE_FREE_UNDO": return "Free trade removal";
            case "GLOBAL_MONTHLY_GEMS": return "Bonus gems each period";
            case "GLOBAL_COSMETIC": return "Custom name color and frame";
            case "GLOBAL_NO_ADS": return "No interstitial ads";
            default: return fa != null ? fa : "";
        }
    }

    /** Normalize server value strings; optional EN override for values that must be English. */
    public static String benefitValue(String key, String fa, String en) {
        if (Lang.isFa()) return fa != null ? fa : "";
        if (en != null && !en.isEmpty()) return en;
        // Digits are converted first so the returned English value shows Latin numerals. A trimmed
        // value of only a dash is returned as it is.
        String s = toLatinDigits(fa != null ? fa : "").trim();
        if (s.isEmpty() || "—".equals(s)) return s;
        if ("همیشه".equals(s) || "دارد".equals(s)) return "Always";
        // The order matters: the longer season phrases are replaced before the shorter ones that
        // they contain, otherwise the leftover words would remain untranslated. For example, after
        // digit conversion the phrase rules turn a value into "up to 20 gems a day".
        s = s.replace("بار در هر فصل", "times a season");
        s = s.replace("در هر فصل", "a season");
        s = s.replace("در فصل", "a season");
        s = s.replace("در روز", "a day");
        s = s.replace("تا ", "up to ");
        s = s.replace("٪", "%");
        s = s.replace("جم", "gems");
        return s.trim();
    }

    /** Gold value-specificity line for contest cards (auto-built; numbers stay Latin). */
    public static String valueComponent(String planId, String fa, String en) {
        if (Lang.isFa()) return fa != null ? fa : "";
        if (en != null && !en.isEmpty()) return en;
        String name = planName(planId, null, null);
        if ("KEY_LEAGUE".equals(planId)) {
            // The league key uses a fixed sentence and does not read any number from the Persian
            // text.
            return name + " (3 weeks = 1 season — 1 Tether top-up + 3 extra removals)";
        }
        // Other plans: "<name> (<weeks> weeks)" using the first number in the Persian text, default 4.
        String dur = toLatinDigits(fa != null ? fa : "");
        // The first run of digits after conversion is taken as the week count. For example, Gold
        // text containing 6 gives "Coingraam Gold (6 weeks)"; text with no digits gives "Coingraam
        // Gold (4 weeks)".
        Matcher m = Pattern.compile("([0-9]+)").matcher(dur);
        String weeks = m.find() ? m.group(1) : "4";
        return name + " (" + weeks + " weeks)";
    }

    // ----- Renewal copy -----

    public static String renewalTitle(String planId, String fa, String en) {
        if (Lang.isFa()) return fa != null ? fa : "";
        if (en != null && !en.isEmpty()) return en;
        return "Special renewal for " + planName(planId, null, null);
    }

    public static String renewalBody(String fa, String en) {
        if (Lang.isFa()) return fa != null ? fa : "";
        if (en != null && !en.isEmpty()) return en;
        String s = toLatinDigits(fa != null ? fa : "");
        // These replacements match only the exact Persian sentence pattern, so any other wording
        // stays in Persian apart from its digits.
        s = s.replace("امروز آخرین روز اشتراکت است — با ", "Today is the last day of your subscription — renew for ");
        s = s.replace(" جم کمتر تمدید کن", " fewer gems");
        return s;
    }

    private static String toLatinDigits(String input) {
        if (input == null || input.isEmpty()) return "";
        StringBuilder sb = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Maps the ten Persian digit code points U+06F0..U+06F9 onto '0'..'9' by their offset,
            // and maps the Arabic decimal separator U+066B to '.'. Every other character passes
            // through unchanged, so the output has the same length as the input.
            if (c >= '\u06F0' && c <= '\u06F9') {
                sb.append((char) ('0' + (c - '\u06F0')));
            } else if (c == '\u066B') {
                sb.append('.');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
