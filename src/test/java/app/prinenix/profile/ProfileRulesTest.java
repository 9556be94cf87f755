/*
 * Checks the helpers behind the Profile tab's settings without opening a screen: the locale
 * wrapper, the night-mode sync, the font-scale damping and the digit conversion. Where a test
 * flips a preference through AppController's PrefManager, it asserts the default behaviour first.
 * The order of assertions inside each test therefore matters, because every assertion placed after
 * setAppLang("en") or setIsDarkMode(true) sees the changed preference.
 */
package app.prinenix.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prinenix.app.AppController;
import app.prinenix.helper.DsTheme;
import app.prinenix.helper.FontScale;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.PersianNum;

/** The Profile tab's rules: the language switch, the palette choice, the font scale and the digits. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    @Test
    public void localeFollowsTheStoredLanguage() {
        // The Robolectric application is wrapped again after the language change, so each
        // assertion reads a configuration built from the preference as it stands at that moment.
        Context base = RuntimeEnvironment.getApplication();
        Configuration fa = LocaleHelper.wrapForActivity(base).getResources().getConfiguration();
        assertEquals("US", fa.getLocales().get(0).getCountry());
        AppController.getInstance().getPrefManger().setAppLang("en");
        Configuration en = LocaleHelper.wrapForActivity(base).getResources().getConfiguration();
        assertEquals("CA", en.getLocales().get(0).getCountry());
        // Switching to English also has to set the layout direction to left-to-right, not only the
        // locale.
        assertEquals(View.LAYOUT_DIRECTION_LTR, en.getLayoutDirection());
        // The string is resolved through the wrapped context, which proves that the English
        // resources are picked and not just the locale's country.
        assertEquals("Change language", LocaleHelper.wrapForActivity(base).getString(app.prinenix.R.string.changelang));
    }

    @Test
    public void darkPreferencePicksTheNightPalette() {
        try {
            // With nothing stored, the dark preference reads false.
            assertFalse(DsTheme.isDarkFromPref());
            // syncFromPref copies the preference into AppCompatDelegate's process-wide default
            // night mode, which the next assertion reads back.
            DsTheme.syncFromPref();
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
            AppController.getInstance().getPrefManger().setIsDarkMode(true);
            DsTheme.syncFromPref();
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        } finally {
            // The default night mode is static and is shared by every test in the process, so it
            // is reset here even when an assertion fails.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        }
    }

    @Test
    public void fontScaleIsDampedAndCapped() {
        // Values up to 1.0 pass through unchanged, 1.2 is expected to come back as 1.1, and 1.3 or
        // more is capped at MAX_SCALE.
        assertEquals(0.85f, FontScale.damp(0.85f), 0.0001f);
        assertEquals(1.0f, FontScale.damp(1.0f), 0.0001f);
        assertEquals(1.1f, FontScale.damp(1.2f), 0.0001f);
        assertEquals(FontScale.MAX_SCALE, FontScale.damp(1.3f), 0.0001f);
        assertEquals(FontScale.MAX_SCALE, FontScale.damp(2.0f), 0.0001f);
        // NaN and negative scales both fall back to 1.0.
        assertEquals(1.0f, FontScale.damp(Float.NaN), 0.0001f);
        assertEquals(1.0f, FontScale.damp(-1f), 0.0001f);
        Configuration c = new Configuration();
        c.fontScale = 1.0f;
        // For a configuration whose fontScale is already 1.0, applyTo is expected to return false.
        assertFalse(FontScale.applyTo(c, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void persianDigitsFollowTheLanguage() {
        assertEquals("۱۲۳", PersianNum.fa("123"));
        // A null string gives an empty result, not an exception.
        assertEquals("", PersianNum.fa((String) null));
        // two pads a single digit to two places, so 7 gives a leading Persian zero followed by the
        // Persian seven.
        assertEquals("۰۷", PersianNum.two(7));
        // faGrouped groups thousands with the Arabic separator and keeps a leading minus; 2.5
        // rounds up to 3.
        assertEquals("۱۲۳٬۴۵۶", PersianNum.faGrouped(123456));
        assertEquals("-۱٬۰۰۰", PersianNum.faGrouped(-1000));
        assertEquals("۳", PersianNum.faGrouped(2.5));
        // faHtml converts digits in the text between tags but leaves the class attribute and the
        // digit in front of the keycap mark U+20E3 unchanged.
        assertEquals("<b class=\"h2\">۱۲</b>1\u20e3", PersianNum.faHtml("<b class=\"h2\">12</b>1\u20e3"));
        // searchKey lowercases the text, turns Persian digits back into ASCII, drops the dash and
        // collapses the spaces around it into one.
        assertEquals("price 12 btc", PersianNum.searchKey("Price ۱۲ – BTC"));
        // Once the language is English, both helpers leave digits in ASCII and faGrouped groups
        // with a comma.
        AppController.getInstance().getPrefManger().setAppLang("en");
        assertEquals("123", PersianNum.fa("123"));
        assertEquals("123,456", PersianNum.faGrouped(123456));
    }
}
