package app.prinenix.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Level-up perk lines. Persian text is returned trimmed. In English, a Persian "N کوین" or "N جم"
 * becomes "N coins" / "N gems" (the keyword the perk icon is chosen by); other text passes
 * through. Applying it twice changes nothing more.
 */
public final class LevelPerkCopy {

    private static final Pattern AMOUNT = Pattern.compile("([0-9\\u06F0-\\u06F9,٬]+)\\s*(کوین|جم)");

    private LevelPerkCopy() {
    }

    public static String phrase(String perk) {
        String p = perk == null ? "" : perk.trim();
        if (Lang.isFa()) return p;
        Matcher m = AMOUNT.matcher(p);
        if (!m.find()) return p;
        StringBuilder n = new StringBuilder();
        for (char c : m.group(1).toCharArray()) if (Character.isDigit(c)) n.append(Character.digit(c, 10));
        return "+" + n + ("کوین".equals(m.group(2)) ? " coins" : " gems");
    }
}
