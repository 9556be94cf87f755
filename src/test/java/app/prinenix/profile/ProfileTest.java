/*
 * Drives the Profile screens end to end through AppDriver under Robolectric. Each test seeds a
 * logged-in PrefManager and starts MainActivity or ProfileV2Activity. It then clicks views by
 * resource id or by visible text and asserts on the shown texts, the recorded started intents, the
 * toasts and the stored preferences. loggedIn, click and clickText are static and package-visible
 * because ReferralWithdrawalTest reuses them. The night-mode tests clear AppCompatDelegate's list
 * of live delegates before saving, and reset the default night mode in finally.
 */
package app.prinenix.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.view.activity.ChangeImage;
import app.prinenix.view.activity.CompleteImage;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.Splash;
import app.prinenix.view.profile.ProfileV2Activity;

/** The Profile tab and its settings, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The state that the login leaves (PrefManager), and the first-run flags Splash/Intro leave. */
    static PrefManager loggedIn() {
        PrefManager p = AppController.getInstance().getPrefManger();
        p.storeFirstLangTime();
        p.storeNewFirstTime();
        p.storeFirstTime();
        // The stored name "test" is what later assertions compare getUserName against when a
        // rename is expected to fail.
        p.setLogin();
        p.setUserToken("user-token-test");
        p.setUserName("test");
        p.setUserId("7");
        // The PrefManager is returned so a test can chain one more setting onto the login state,
        // as setSeeHelp or setAppLang.
        return p;
    }

    /** Opens the standalone profile and closes the level-up sheet the stand-in's pending claim opens. */
    private static void openProfile(AppDriver app) throws Exception {
        app.start(ProfileV2Activity.class, new Intent());
        click(app, "lud_close");
    }

    /** Clicks a view of the top window that opens no screen (AppDriver.tap waits for one). */
    static void click(AppDriver app, String id) {
        // find resolves the id name in the top window; the id is passed as the assertion message
        // so a failure names the missing view.
        View v = app.find(id);
        assertNotNull(id, v);
        v.performClick();
        // Gives queued UI work 700 ms to run, so the next lookup sees the sheet or dialog that the
        // click opened.
        app.idle(700);
    }

    @Test
    public void profileTabShowsLevelWalletsBadgesAndMenu() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            app.start(MainActivity.class, new Intent());
            // The tab loads its data and then raises the level-up sheet, which is why there is a
            // further 1500 ms wait before reading its title.
            click(app, "tab_profile");
            app.idle(1500);
            assertTrue(app.texts().contains("سطح ۷ رو باز کردی!"));
            // The sheet's title is checked before it is closed; the profile fields under it are
            // read only after it is gone.
            click(app, "lud_close");
            java.util.List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("test"));
            assertTrue(t.contains("سطح ۷ — تحلیلگر"));
            // Numbers come as Persian digits with the Arabic thousands separator, as
            // PersianNum.faGrouped produces when the language is the default.
            assertTrue(t.contains("۴۰۰ / ۱٬۰۰۰ XP"));
            assertTrue(t.contains("۱۲٬۵۰۰"));
            assertTrue(t.contains("۳۴۰"));
            assertTrue(t.contains("۲ از ۴"));
            assertTrue(t.contains("پیش بینی گر"));
            assertTrue(t.contains("تغییر زبان"));
            // tap is used because this row opens a new screen and tap waits for it; app.current
            // then refers to that screen.
            app.tap("مشاهده همه");
            assertEquals("AchievementsV2Activity", app.current.getClass().getSimpleName());
            // The category chips take the screen's own labels for the stand-in's categories.
            assertTrue(app.screen(), app.texts().contains("پیش\u200cبینی") && app.texts().contains("رقابت"));
            // Tapping a badge in the grid opens its detail sheet, whose title must equal the
            // tapped badge's label.
            clickText(app, "معامله گر");
            TextView sheetTitle = (TextView) app.find("sad_title");
            assertTrue(app.screen(), sheetTitle != null && "معامله گر".contentEquals(sheetTitle.getText()));
        } finally {
            app.stop();
        }
    }

    @Test
    public void changeAvatarPicksCropsAndUploads() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            openProfile(app);
            app.tap("profile_avatar");
            ChangeImage screen = (ChangeImage) app.current;
            // button_crop starts the content picker for a result; Robolectric records the intent
            // instead of launching it, and the test reads it back from the shadow.
            app.find("button_crop").performClick();
            ShadowActivity sa = shadowOf(screen);
            Intent picker = sa.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            // A real 300×200 PNG is written to the cache so that the picker result points at a
            // file that can be read.
            File photo = new File(screen.getCacheDir(), "picked.png");
            Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Handing the picked file's Uri back as RESULT_OK makes the screen start UCrop next.
            sa.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            Intent crop = sa.getNextStartedActivityForResult().intent;
            assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
            // UCropActivity is built from the crop intent and created. Whatever result code and
            // intent it has set by then are passed back to the screen unchanged.
            UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
            sa.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            app.idle(300);
            // imguser opens the full-size preview; its imgurl extra must either end in .jpg or
            // name an existing local file.
            app.find("imguser").performClick();
            Intent full = sa.getNextStartedActivity();
            assertEquals(CompleteImage.class.getName(), full.getComponent().getClassName());
            assertTrue(full.getStringExtra("imgurl").endsWith(".jpg") || new File(full.getStringExtra("imgurl")).exists());
            // Uploading ends by starting MainActivity; the 3000 ms wait covers the request round
            // trip before that intent is read.
            app.find("btnUpload").performClick();
            app.idle(3000);
            Intent main = sa.getNextStartedActivity();
            assertNotNull(main);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // The stored user image is expected to be the URL that the upload response returned.
            assertTrue(AppController.getInstance().getPrefManger().getUserImage().endsWith("/img/user0b.png"));
        } finally {
            app.stop();
        }
    }

    /** Opens the change-username sheet's form; returns the sheet's view (progress dialogs come over it). */
    private static View openUsernameForm(AppDriver app) throws Exception {
        openProfile(app);
        clickText(app, "تغییر نام کاربری");
        // spcu_start turns the sheet's intro into the form.
        click(app, "spcu_start");
        // The window root is kept because progress dialogs become the top window later, and
        // app.find would then search them instead of the sheet.
        return app.find("spcu_form").getRootView();
    }

    private static void submitName(AppDriver app, View sheet, String name) {
        ((EditText) sheet.findViewById(app.current.getResources().getIdentifier("spcu_username", "id", app.current.getPackageName()))).setText(name);
        sheet.findViewById(app.current.getResources().getIdentifier("spcu_confirm", "id", app.current.getPackageName())).performClick();
        // The wait lets the availability check answer before the caller asserts on the error or
        // the confirm dialog.
        app.idle(800);
    }

    @Test
    public void changeUsernameChecksAndChanges() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            View sheet = openUsernameForm(app);
            submitName(app, sheet, "nakamoto");
            assertTrue(app.texts().contains("نام کاربری به nakamoto تغییر کند؟"));
            // Confirming the dialog performs the rename, which updates both PrefManager and the
            // shown profile name.
            click(app, "spc_confirm");
            assertEquals("nakamoto", AppController.getInstance().getPrefManger().getUserName());
            assertTrue(app.texts().contains("nakamoto"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void usernameTooShortTakenOrRefusedShowsItsMessage() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            View sheet = openUsernameForm(app);
            TextInputLayout input = (TextInputLayout) app.find("spcu_input");
            // A name containing a space is expected to set the same error as an empty name, on the
            // TextInputLayout.
            submitName(app, sheet, "ab c");
            assertEquals("نام کاربری را وارد کنید", String.valueOf(input.getError()));
            // A name that passes the local check but is taken sets the not-available error
            // instead.
            submitName(app, sheet, "satoshi");
            assertEquals("این نام کاربری در دسترس نیست", String.valueOf(input.getError()));
            // This name passes the check, but the rename is refused after confirming. The refusal
            // shows as a toast, and the stored name stays "test".
            submitName(app, sheet, "admin");
            click(app, "spc_confirm");
            assertEquals("این نام کاربری مجاز نیست / This username is not allowed", ShadowToast.getTextOfLatestToast());
            assertEquals("test", AppController.getInstance().getPrefManger().getUserName());
        } finally {
            app.stop();
        }
    }

    @Test
    public void languageChangeRestartsInEnglish() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            openProfile(app);
            // The profile activity is kept because the restart intent is recorded on its shadow,
            // not on whatever screen comes next.
            Activity profile = app.current;
            clickText(app, "تغییر زبان");
            app.find("spl_en").performClick();
            Intent restart = shadowOf(profile).getNextStartedActivity();
            assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
            // The language change restarts from Splash with CLEAR_TASK and finishes the profile
            // itself.
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertTrue(profile.isFinishing());
            assertEquals("en", AppController.getInstance().getPrefManger().getAppLang());
            // A fresh profile opened after the change is wrapped with the English locale, whose
            // country is expected to be CA.
            openProfile(app);
            assertEquals("CA", app.current.getResources().getConfiguration().getLocales().get(0).getCountry());
            java.util.List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("Level 7 — Analyst"));
            assertTrue(t.contains("›"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void darkModeSwitchesTheScreensToNight() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            openProfile(app);
            clickText(app, "حالت تیره");
            // The switch only changes the sheet's state; nothing is stored until spdm_save, and
            // the sheet stays open in the meantime.
            app.find("spdm_switch").performClick();
            assertTrue(app.texts().contains("حالت تیره"));
            // Must run after the switch and before the save, since the save is what changes the
            // default night mode and recreates the registered activities.
            forgetEarlierTestsActivities();
            click(app, "spdm_save");
            assertTrue(AppController.getInstance().getPrefManger().getIsDarkMode());
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
            openProfile(app);
            // The reopened profile must carry the night bit in its configuration's uiMode, not
            // just the stored preference.
            assertEquals(Configuration.UI_MODE_NIGHT_YES,
                    app.current.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
            app.stop();
        }
    }

    @Test
    public void darkModeFromTheProfileTabKeepsTheBarOnTheTabShown() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn().setSeeHelp();
            app.start(MainActivity.class, new Intent());
            click(app, "tab_profile");
            click(app, "lud_close");
            clickText(app, "حالت تیره");
            app.find("spdm_switch").performClick();
            forgetEarlierTestsActivities();
            // tap is used instead of click because saving from the tab recreates the screens, and
            // tap waits for one to appear.
            app.tap("spdm_save");
            // The recreated profile tab raises the level-up sheet again.
            click(app, "lud_close");
            // bottomBar and mBottomNavigationViewPager are static on MainActivity, so they
            // describe the recreated instance; the bar must still show the profile tab.
            assertEquals("پروفایل", MainActivity.bottomBar.getCurrentTab().getTitle());
            app.tap("خانه");
            // After recreation, the home tab must still drive the pager to the HOME index that
            // HomeNavigator maps.
            assertEquals(HomeNavigator.pagerIndex(HomeNavigator.HOME), MainActivity.mBottomNavigationViewPager.getCurrentItem());
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
            app.stop();
        }
    }

    @Test
    public void paymentHistoryListsPurchasesAndPages() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            openProfile(app);
            app.tap("پرداخت‌ها");
            app.idle(1000);
            java.util.List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("100 gems"));
            assertTrue(t.contains("شماره پیگیری: TRK00001"));
            // The date is accepted with either Persian or ASCII digits.
            assertTrue(t.contains("۱۱ خرداد ۱۴۰۴") || t.contains("11 خرداد 1404"));
            RecyclerView list = (RecyclerView) app.find("recycler_view");
            int before = list.getAdapter().getItemCount();
            // Scrolling to the last row would trigger a further page load; here no more pages
            // exist, so the footer stays GONE and the item count does not change.
            list.scrollToPosition(before - 1);
            app.idle(1500);
            assertEquals(View.GONE, app.find("loadmore").getVisibility());
            assertEquals(before, list.getAdapter().getItemCount());
        } finally {
            app.stop();
        }
    }

    @Test
    public void rulesShowTheServerText() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            openProfile(app);
            app.tap("قوانین");
            app.idle(500);
            assertEquals("RulesActivity", app.current.getClass().getSimpleName());
            // The texts are joined first, since the rules sentence may be split across several
            // views.
            assertTrue(String.join("\n", app.texts()).contains("One account per person."));
        } finally {
            app.stop();
        }
    }

    @Test
    public void contactOpensMailAndTelegram() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            openProfile(app);
            // The profile is kept because the mail and Telegram intents are recorded on its
            // shadow.
            Activity profile = app.current;
            clickText(app, "تماس با ما");
            // The contact rows are links inside text, so the span is clicked directly; the started
            // intent's data carries the link target.
            clickLink((TextView) app.find("spco_email"));
            assertEquals("mailto:support@mail.example", shadowOf(profile).getNextStartedActivity().getData().toString());
            clickLink((TextView) app.find("spco_telegram"));
            assertEquals("http://t.me/ExampleSupport", shadowOf(profile).getNextStartedActivity().getData().toString());
        } finally {
            app.stop();
        }
    }

    /** Clicks a menu row by its text, for rows that open a sheet and no screen. */
    static void clickText(AppDriver app, String text) throws Exception {
        // The search starts from the top window's root, and only shown views are considered.
        View v = findText(app.root(), text);
        assertNotNull(text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        app.idle(700);
    }

    private static View findText(View v, String text) {
        // A hidden view and its whole subtree are skipped, so a gone row with the same text cannot
        // match.
        if (!v.isShown()) return null;
        // contentEquals compares the CharSequence by content, so styled or spanned text still
        // matches a plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            // The walk is depth-first in child order, and the first match wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Activities of earlier tests stay created under Robolectric and AppCompat would recreate them all on a
     * night-mode change; only this test's screens should take it.
     */
    private static void forgetEarlierTestsActivities() throws Exception {
        // The private static field is read by name through reflection, so it has to match the
        // AppCompat library actually on the classpath.
        java.lang.reflect.Field f = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        f.setAccessible(true);
        java.util.Collection<?> all = (java.util.Collection<?>) f.get(null);
        // The clear is done under the AppCompatDelegate class monitor, so it cannot interleave
        // with other code synchronizing on that class.
        synchronized (AppCompatDelegate.class) {
            all.clear();
        }
    }

    private static void clickLink(TextView tv) {
        // The text must be a Spanned and must hold at least one ClickableSpan; only the first one
        // is clicked.
        Spanned s = (Spanned) tv.getText();
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(tv);
    }

    @Test
    public void aboutShowsContacts() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            openProfile(app);
            app.tap("درباره ما");
            assertEquals("AboutActivity", app.current.getClass().getSimpleName());
            assertTrue(app.texts().contains("support@mail.example"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void faqOpensItsArticle() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            openProfile(app);
            app.tap("سوالات متداول");
            app.idle(500);
            assertEquals("SingleNews", app.current.getClass().getSimpleName());
            // The FAQ row opens a fixed article, passed as the id extra "2517".
            assertEquals("2517", app.current.getIntent().getStringExtra("id"));
            // More than three texts shows that the article body loaded, not only its title.
            assertTrue(app.texts().size() > 3);
        } finally {
            app.stop();
        }
    }
}
