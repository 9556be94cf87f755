package app.prinenix.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.prinenix.app.AppController;
import app.prinenix.view.activity.Splash;

/**
 * Applies the stored app language to activities. As in Splash, "fa" runs under the en-US locale
 * and every other language under en-CA; the font scale is damped by FontScale.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    private static Locale localeFor(String lang) {
        return lang != null && lang.startsWith("en") ? new Locale("en", "CA") : new Locale("en", "US");
    }

    /** For attachBaseContext: the base context with the app locale and the damped font scale. */
    public static Context wrapForActivity(Context base) {
        if (base == null) {
            return null;
        }
        Locale locale = localeFor(Lang.isFa() ? "fa" : "en");
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        FontScale.applyTo(config, base);
        return base.createConfigurationContext(config);
    }

    /** Stores the language and applies its locale to the activity's resources. */
    public static void setAppLang(Activity activity, String langCode) {
        AppController.getInstance().getPrefManger().setAppLang(langCode);
        Locale locale = localeFor(langCode);
        Locale.setDefault(locale);
        Resources res = activity.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** Stores the language, resends the push token with it, and restarts the app from Splash. */
    public static void restartForLanguageChange(Activity activity, String langCode) {
        if (activity == null) {
            return;
        }
        setAppLang(activity, langCode);
        FcmTokenSync.onLanguageChanged();
        Intent intent = new Intent(activity, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
