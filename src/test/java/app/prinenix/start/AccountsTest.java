/*
 * Drives the account flows through AppDriver under Robolectric. It covers password login on the
 * Profile tab and in the login sheet AuthGate opens, Google sign-in including a new account
 * finished with a user name, sign-up with a referrer, the forgot-password steps, and log out and
 * delete account from the Profile menu. Each test builds its own AppDriver and seeds PrefManager,
 * mostly through StartTest.laterRun, so Main opens without the first-run screens. It clicks views
 * by their id names or texts, then checks PrefManager, toasts, dialogs and started intents;
 * app.stop() sits in finally so a failed assert still stops the driver.
 */
package app.prinenix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AuthGate;
import app.prinenix.view.activity.ForgetPasswordActivity;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.Signup;

/** Log in (Profile tab, login sheet), Google sign-in and sign-up, sign up, forgot password, log out, delete account. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Tests read login state and tokens from here after each flow; signIn and StartTest.laterRun
     * write through the same AppController.getInstance().getPrefManger() call.
     */
    private final PrefManager pref = AppController.getInstance().getPrefManger();

    /**
     * The Google test first signs in with the property unset and expects a cancel, so a value left
     * by a test that ran earlier would break that step; clearing it after every test keeps the
     * starting state the same.
     */
    @After
    public void noGoogleAccount() {
        System.clearProperty("prinenix.google.account");
    }

    /**
     * Seeds the state of a finished first run and starts MainActivity directly instead of going
     * through Splash; the returned activity serves tests that need a Context, its strings or its
     * shadow.
     */
    private MainActivity main(AppDriver app) {
        StartTest.laterRun(app);
        return app.start(MainActivity.class, new Intent());
    }

    /**
     * Looks the view up by its id name and clicks it, then idles 1200 ms so any request or dialog
     * the click starts has run before the next step.
     */
    private static void click(AppDriver app, String id) {
        app.find(id).performClick();
        app.idle(1200);
    }

    /** Clicks the clickable view around the text (without waiting for a next screen). */
    private static void tapText(AppDriver app, String text) {
        // Flattens the whole tree from the root in depth-first order, so the first shown TextView
        // whose text equals the argument exactly is the one tapped.
        List<View> views = new ArrayList<>();
        all(app.root(), views);
        for (View v : views) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                app.idle(1200);
                return;
            }
        }
        // The failure lists every text on screen, so a missing or differently worded label shows
        // up at once.
        throw new AssertionError("no " + text + " in " + app.texts());
    }

    /** Closes the dialog on top (the Profile tab greets a signed-in user with one). */
    private static void closeDialog() {
        // Only the most recent dialog is dismissed, and one that is absent or already hidden is
        // skipped; idling the main looper afterwards lets the dismissal's posted work finish
        // before the next assert.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(AppDriver app, String id, String text) {
        ((EditText) app.find(id)).setText(text);
    }

    /**
     * Marks the user logged in with the same token and name that the login flows are expected to
     * store, without any request, so a test can open MainActivity already signed in.
     */
    private static void signIn() {
        PrefManager p = AppController.getInstance().getPrefManger();
        p.setLogin();
        p.setUserToken("user-token-test");
        p.setUserName("test");
    }

    /**
     * signIn is never called here, so the token and name asserted below can only come from the
     * answer to the login click.
     */
    @Test
    public void passwordLoginOnTheProfileTab() throws Exception {
        AppDriver app = new AppDriver();
        try {
            main(app);
            click(app, "tab_profile");
            type(app, "plg_username", "test");
            type(app, "plg_password", "secret");
            click(app, "plg_btn_login");
            assertTrue(pref.getLogin());
            assertEquals("user-token-test", pref.getUserToken());
            assertEquals("test", pref.getUserName());
            // A signed-in Profile tab greets the user with a dialog, which is closed before the
            // login gate's visibility is checked.
            closeDialog();
            assertEquals(View.GONE, app.find("profile_login_gate").getVisibility());
        } finally {
            app.stop();
        }
    }

    /**
     * Walks the sheet through each refusal in order. A missing user name and then a missing
     * password are caught on the fields, with no toast and no password-token request. A wrong
     * password is then refused by the server, and only the right one logs in, runs the pending
     * action and closes the sheet.
     */
    @Test
    public void loginSheetRefusesEmptyFieldsShowsTheServersMessageThenRunsThePendingAction() throws Exception {
        AppDriver app = new AppDriver();
        try {
            MainActivity main = main(app);
            // A one-element array lets the lambda record that the pending action ran.
            final boolean[] ran = {false};
            AuthGate.requireLogin(main, "برای ادامه وارد شوید", () -> ran[0] = true);
            app.idle(300);
            assertTrue(app.texts().contains("برای ادامه وارد شوید"));
            // The sheet's fields are looked up on this dialog rather than through app.find.
            Dialog sheet = ShadowDialog.getLatestDialog();

            sheet.findViewById(R.id.fl_btn_login).performClick(); app.idle(1200);
            assertEquals(main.getString(R.string.err_msg_username), ((TextInputLayout) sheet.findViewById(R.id.fl_input_user)).getError());
            ((EditText) sheet.findViewById(R.id.fl_username)).setText("test");
            sheet.findViewById(R.id.fl_btn_login).performClick(); app.idle(1200);
            assertEquals(main.getString(R.string.err_msg_password), ((TextInputLayout) sheet.findViewById(R.id.fl_input_password)).getError());
            assertNull(ShadowToast.getLatestToast());
            // Scanning the request log for the password grant shows that both empty-field checks
            // stop the click before any network call.
            assertTrue("refused before any request", app.server.received.stream().noneMatch(r -> r.startsWith("POST oauth/token/password")));

            ((EditText) sheet.findViewById(R.id.fl_password)).setText("wrong");
            sheet.findViewById(R.id.fl_btn_login).performClick(); app.idle(1200);
            // The toast shows the server's message text as it was sent.
            assertEquals("نام کاربری یا رمز عبور اشتباه است / Wrong username or password", ShadowToast.getTextOfLatestToast());
            // A failed login must neither set the login flag nor run the pending action.
            assertFalse(pref.getLogin() || ran[0]);

            ((EditText) sheet.findViewById(R.id.fl_password)).setText("secret");
            sheet.findViewById(R.id.fl_btn_login).performClick(); app.idle(1200);
            assertTrue(pref.getLogin() && ran[0] && !sheet.isShowing());
            assertEquals("user-token-test", pref.getUserToken());
        } finally {
            app.stop();
        }
    }

    @Test
    public void googleSignInOnTheProfileTabAndFinishingTheSignUpFromTheSheet() throws Exception {
        AppDriver app = new AppDriver();
        try {
            MainActivity main = main(app);
            click(app, "tab_profile");
            click(app, "plg_btn_google");
            // With no account named, the returned sign-in leaves the user logged out.
            googleAnswers(main, null);
            assertFalse("cancelled without an account", pref.getLogin());

            // Naming an account in this property lets the next sign-in pick it.
            System.setProperty("prinenix.google.account", "test@example.org");
            click(app, "plg_btn_google");
            googleAnswers(main, app);
            assertTrue(pref.getLogin() && pref.getGoogleLogin());
            assertEquals("test", pref.getUserName());

            // A new Google account: the backend asks for a user name (CompleteSignupDialog, users/register).
            pref.setLogout();
            // This answer has only a googleId and a verifyId, so the app has no user to log in and
            // must ask for a user name.
            app.server.put("POST users/verify-google-token", "{\"status\":200,\"content\":{\"googleId\":\"g-1\",\"verifyId\":\"v-1\"}}");
            // Opens the login sheet with no message and no pending action, so only its Google
            // button is exercised.
            AuthGate.requireLogin(main, null, null);
            app.idle(300);
            click(app, "fl_btn_google");
            googleAnswers(main, app);
            // The dialog shows the account's address before the user name and referral are typed.
            assertTrue(app.texts().contains("test@example.org"));
            type(app, "cs_username", "newbie");
            type(app, "cs_referral", "friend1");
            click(app, "cs_submit");
            assertTrue(pref.getLogin());
            // The referral typed into the dialog ends up stored as the user's set referral code.
            assertEquals("friend1", pref.getUserSetRefCode());
        } finally {
            app.stop();
        }
    }

    /** The sign-in screen's answer (the stand-in decides the account), then the backend's. */
    private static void googleAnswers(Activity main, AppDriver app) {
        // Takes the intent MainActivity started for a result, checks that it carries the Google
        // sign-in action and returns RESULT_OK with an empty intent. Pass a null app when no
        // backend answer has to be awaited; the idle is then skipped.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        if (app != null) app.idle(1500);
    }

    /**
     * The sign-up form's fields have no ids used here, so they are found by their position in the
     * view tree.
     */
    @Test
    public void signUpWithTheReferrerExtra() throws Exception {
        AppDriver app = new AppDriver();
        try {
            StartTest.laterRun(app);
            Signup signup = app.start(Signup.class, new Intent().putExtra("reffer", "friend1"));
            List<View> views = new ArrayList<>();
            all(signup.getWindow().getDecorView(), views);
            List<EditText> fields = new ArrayList<>();
            Button submit = null;
            // Tree order fixes the indexes: 0 user name, 1 mobile, 3 and 4 password and its
            // repeat, 5 referrer, with 2 left empty; submit ends up as the last Button met.
            for (View v : views) {
                if (v instanceof EditText) fields.add((EditText) v);
                else if (v instanceof Button) submit = (Button) v;
            }
            // The reffer extra prefills the referrer field before anything is typed.
            assertEquals("friend1", fields.get(5).getText().toString());
            fields.get(0).setText("newbie");
            fields.get(1).setText("0912345");
            submit.performClick();
            // The 7-digit 0912345 is refused on the field itself at once, with no idle needed; the
            // 11-digit 09123456789 below passes.
            assertEquals("شماره موبایل معتبر نیست", String.valueOf(fields.get(1).getError()));
            fields.get(1).setText("09123456789");
            fields.get(3).setText("secret1");
            fields.get(4).setText("secret1");
            submit.performClick();
            app.idle(1500);
            assertTrue(pref.getLogin());
            assertEquals("friend1", pref.getUserSetRefCode());
            // A successful sign-up both logs in and starts MainActivity.
            assertEquals(MainActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        } finally {
            app.stop();
        }
    }

    /**
     * Collects a view and all its descendants in preorder, visible or not; callers filter on
     * isShown or on type themselves.
     */
    private static void all(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * The screen has three stages: the 10-digit 0912000000 gets err_msg_phone, the 11-digit
     * 09120000000 reveals the code layout, and the code reveals the password layout. Changing the
     * password shows forget_success and finishes the screen.
     */
    @Test
    public void forgotPasswordByCodeThenNewPassword() throws Exception {
        AppDriver app = new AppDriver();
        try {
            StartTest.laterRun(app);
            ForgetPasswordActivity screen = app.start(ForgetPasswordActivity.class, new Intent());
            type(app, "phoneNumber", "0912000000");
            click(app, "btn_send_code");
            assertEquals(screen.getString(R.string.err_msg_phone), ((TextInputLayout) app.find("input_phone")).getError());
            type(app, "phoneNumber", "09120000000");
            click(app, "btn_send_code");
            assertEquals(View.VISIBLE, app.find("forget_code_layout").getVisibility());
            type(app, "codeNumber", "1234");
            click(app, "btn_verify_code");
            assertEquals(View.VISIBLE, app.find("forget_password_layout").getVisibility());
            type(app, "password", "secret2");
            click(app, "btn_change_password");
            assertEquals(screen.getString(R.string.forget_success), ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
        } finally {
            app.stop();
        }
    }

    /**
     * Starts MainActivity already signed in while an old guest token is stored, to show that
     * logging out replaces that token instead of keeping it.
     */
    @Test
    public void logOutAndDeleteAccountFromTheProfileMenu() throws Exception {
        AppDriver app = new AppDriver();
        try {
            StartTest.laterRun(app);
            signIn();
            pref.setToken("old-guest");
            MainActivity main = app.start(MainActivity.class, new Intent());
            click(app, "tab_profile");
            closeDialog();
            tapText(app, main.getString(R.string.logout));
            click(app, "spc_confirm");
            assertFalse(pref.getLogin());
            assertEquals("", pref.getUserToken());
            // guest-token-1 differs from old-guest set above, so the app must have fetched a new
            // guest token while logging out.
            assertEquals("guest-token-1", pref.getToken());
            assertEquals(main.getString(R.string.succeslogout), ShadowToast.getTextOfLatestToast());
            Intent fresh = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), fresh.getComponent().getClassName());
            // FLAG_ACTIVITY_CLEAR_TASK is tested by bit mask because other flags may be set
            // alongside it.
            assertTrue((fresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

            // English shows "Delete account" in the menu.
            signIn();
            pref.setAppLang("en");
            // A new MainActivity is started so its menu is built in English.
            main = app.start(MainActivity.class, new Intent());
            click(app, "tab_profile");
            closeDialog();
            tapText(app, main.getString(R.string.delete_account));
            click(app, "spc_confirm");
            assertFalse(pref.getLogin());
            assertEquals(main.getString(R.string.delete_account_success), ShadowToast.getTextOfLatestToast());
        } finally {
            app.stop();
        }
    }
}
