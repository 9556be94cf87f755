package app.prinenix.helper;

import app.prinenix.app.AppController;

/**
 * Picks the Farsi or English text by the stored app language, read on every call, so it works
 * before any activity exists. Any language not starting with "en" counts as Farsi, and so does
 * an unreadable preference.
 */
public final class Lang {

    private Lang() {
    }

    public static boolean isFa() {
        try {
            String lang = AppController.getInstance().getPrefManger().getAppLang();
            return lang == null || !lang.startsWith("en");
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isEn() {
        return !isFa();
    }

    public static String t(String fa, String en) {
        return isFa() ? fa : en;
    }
}
