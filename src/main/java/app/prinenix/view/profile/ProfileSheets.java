/*
 * Opens Material bottom sheets from the profile screen and carries out whatever the user picks in
 * them. The sheets built here inflate a layout, or for showContent take the caller's view, then
 * get a dialog from DsBottomSheet.create. expandSheet sets them up before show() and sizes them
 * through fitSheetToContent once they are on screen. Destructive or server-backed choices go
 * through showConfirm, whose callback queues a Volley request on AppController; each of the five
 * requests sends the stored bearer token and the app language as headers. Logout and account
 * deletion end the same way: optionally sign out of Google, wipe stored session prefs with
 * clearSession, reopen MainActivity as a new task and ask for a guest token. The only shared state
 * is the app's preference manager, which the username flow reads when the sheet opens and rewrites
 * from server answers.
 */
package app.prinenix.view.profile;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.DsTheme;
import app.prinenix.helper.GoogleAuthHelper;
import app.prinenix.helper.GuestTokenHelper;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile bottom-sheet flows: confirmation dialogs, language, dark mode, contact,
 * username change, account deletion and portfolio reset.
 */
public final class ProfileSheets {

    /**
     * The private constructor blocks instantiation; callers use only the static methods.
     */
    private ProfileSheets() {}

    /**
     * Callback for checkUsernameAvailable. It receives false for an HTTP 409 or an unparsable
     * body. It is not invoked at all on other network errors, so the username flow stops there
     * after a toast.
     */
    private interface AvailabilityCb {
        void onResult(boolean available);
    }

    /**
     * Callback for refreshUsernameChangeStatus. It gets the server's username and change
     * permission, or the cached pref values whenever the response is missing, malformed or fails.
     */
    private interface UsernameStatusCb {
        void onResult(String username, boolean canChange);
    }

    /**
     * Confirmation sheet (sheet_profile_confirm.xml): icon, title, message, a confirm
     * button (tinted with ds_down for destructive actions) and a cancel button. On confirm
     * the sheet dismisses and {@code onConfirm} runs.
     */
    public static void showConfirm(Activity activity, String icon, String title, String message,
                            String confirmText, boolean destructive, final Runnable onConfirm) {
        // A null or finishing activity returns silently, so no dialog is inflated or shown for a
        // screen that is going away.
        if (activity == null || activity.isFinishing()) return;

        // Inflated with a null parent because setContentView attaches it to the sheet container
        // right after.
        View v = LayoutInflater.from(activity).inflate(R.layout.sheet_profile_confirm, null);
        final BottomSheetDialog dialog = DsBottomSheet.create(activity);
        dialog.setContentView(v);
        // expandSheet must run before show(), because it installs the OnShowListener that sizes
        // the sheet; a listener added after show() would miss this showing.
        expandSheet(dialog);

        TextView iconView = v.findViewById(R.id.spc_icon);
        TextView titleView = v.findViewById(R.id.spc_title);
        TextView msgView = v.findViewById(R.id.spc_message);
        MaterialButton confirmBtn = v.findViewById(R.id.spc_confirm);
        MaterialButton cancelBtn = v.findViewById(R.id.spc_cancel);

        // A null icon falls back to the same glyph that showDeleteAccount passes explicitly.
        iconView.setText(icon != null ? icon : "\u26a0\ufe0f");
        titleView.setText(title);
        msgView.setText(message);
        // A null confirmText falls back to the localized "yes" string.
        confirmBtn.setText(confirmText != null ? confirmText : activity.getString(R.string.yes));
        // Only destructive sheets retint the confirm button; otherwise the layout's own tint
        // stays.
        if (destructive) {
            confirmBtn.setBackgroundTintList(
                    ContextCompat.getColorStateList(activity, R.color.ds_down));
        }

        // The sheet is dismissed before onConfirm runs, so callbacks that finish or restart the
        // activity (logout, reset) do so with this dialog already closed.
        confirmBtn.setOnClickListener(ignoredView -> {
            dialog.dismiss();
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
        cancelBtn.setOnClickListener(ignoredView -> dialog.dismiss());

        dialog.show();
    }

    /** Logout confirmation → signs out (provider-aware) and reloads Main as a guest. */
    public static void showLogout(Activity activity) {
        // Lang.t is given a localized message and its English form. The confirm button uses the
        // destructive tint, and confirming leads to performLogout.
        showConfirm(
                activity,
                "\ud83d\udeaa",
                activity.getString(R.string.logout),
                Lang.t("\u0622\u06cc\u0627 \u0645\u0637\u0645\u0626\u0646 \u0647\u0633\u062a\u06cc\u062f \u06a9\u0647 \u0645\u06cc\u200c\u062e\u0648\u0627\u0647\u06cc\u062f \u0627\u0632 \u062d\u0633\u0627\u0628 \u062e\u0627\u0631\u062c \u0634\u0648\u06cc\u062f\u061f",
                        "Are you sure you want to sign out?"),
                activity.getString(R.string.yes),
                true,
                () -> performLogout(activity));
    }

    /** Delete-account destructive confirmation → performs the account-deletion call. */
    public static void showDeleteAccount(Activity activity) {
        // Title, message and action text all come from resources. Confirming calls
        // performDeleteAccount, which shows its own progress dialog.
        showConfirm(
                activity,
                "\u26a0\ufe0f",
                activity.getString(R.string.delete_account_confirm_title),
                activity.getString(R.string.delete_account_confirm_message),
                activity.getString(R.string.delete_account_confirm_action),
                true,
                () -> performDeleteAccount(activity));
    }

    /** Reset-portfolio destructive confirmation → resets all portfolio trades. */
    public static void showResetPortfolio(Activity activity) {
        // The language pref decides the message. For "fa" the text goes through Lang.t; any other
        // language gets the fixed English literal directly, without Lang.t.
        boolean isFa = "fa".equals(AppController.getInstance().getPrefManger().getAppLang());
        String message = isFa
                ? Lang.t("\u0627\u0645\u06a9\u0627\u0646 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc \u0628\u0639\u062f \u0627\u0632 \u0631\u06cc\u0633\u062a \u067e\u0648\u0631\u062a\u0641\u0648\u0644\u06cc\u0648 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f. \u0622\u06cc\u0627 \u0627\u0632 \u062d\u0630\u0641 \u0645\u0637\u0645\u0626\u0646 \u0647\u0633\u062a\u06cc\u062f\u061f",
                "A portfolio reset cannot be undone. Are you sure?")
                : "It is not possible to recover after a portfolio reset. Are you sure you want to delete it?";
        showConfirm(
                activity,
                "\ud83d\uddd1\ufe0f",
                activity.getString(R.string.resetportfo),
                message,
                activity.getString(R.string.yes),
                true,
                () -> resetPortfolio(activity));
    }

    /** Language selector — restarts through LocaleHelper when the language changes. */
    public static void showLang(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        View v = LayoutInflater.from(activity).inflate(R.layout.sheet_profile_lang, null);
        final BottomSheetDialog dialog = DsBottomSheet.create(activity);
        dialog.setContentView(v);
        expandSheet(dialog);

        MaterialCardView picFa = v.findViewById(R.id.spl_fa);
        MaterialCardView picEn = v.findViewById(R.id.spl_en);
        RadioButton radioFa = v.findViewById(R.id.spl_radio_fa);
        RadioButton radioEn = v.findViewById(R.id.spl_radio_en);

        // The current language is captured once when the sheet opens. Both listeners compare
        // against it, so tapping the already active language only dismisses the sheet and never
        // restarts.
        final boolean isFa = "fa".equals(AppController.getInstance().getPrefManger().getAppLang());
        radioFa.setChecked(isFa);
        radioEn.setChecked(!isFa);

        // Dismissal happens first in both pickers, so the sheet is closed before LocaleHelper
        // restarts the activity.
        View.OnClickListener pickFa = ignoredView -> {
            dialog.dismiss();
            if (!isFa) {
                LocaleHelper.restartForLanguageChange(activity, "fa");
            }
        };
        View.OnClickListener pickEn = ignoredView -> {
            dialog.dismiss();
            if (isFa) {
                LocaleHelper.restartForLanguageChange(activity, "en");
            }
        };

        picFa.setOnClickListener(pickFa);
        picEn.setOnClickListener(pickEn);
        dialog.show();
    }

    /** Dark mode toggle — saves the choice and applies the theme change if it differs. */
    public static void showDarkMode(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        View v = LayoutInflater.from(activity).inflate(R.layout.sheet_profile_darkmode, null);
        final BottomSheetDialog dialog = DsBottomSheet.create(activity);
        dialog.setContentView(v);
        expandSheet(dialog);

        SwitchMaterial sw = v.findViewById(R.id.spdm_switch);
        TextView label = v.findViewById(R.id.spdm_label);
        MaterialButton save = v.findViewById(R.id.spdm_save);

        // The switch and its label start from the stored pref; nothing is written until Save is
        // tapped.
        final boolean initiallyDarkMode = AppController.getInstance().getPrefManger().getIsDarkMode();
        sw.setChecked(initiallyDarkMode);
        label.setText(activity.getString(initiallyDarkMode ? R.string.darkmode : R.string.lightmode));

        // The label follows the switch live, but toggling alone changes neither the pref nor the
        // theme.
        sw.setOnCheckedChangeListener((buttonView, isChecked) ->
                label.setText(activity.getString(isChecked ? R.string.darkmode : R.string.lightmode)));

        save.setOnClickListener(ignoredView -> {
            // The pref is read again at save time rather than reusing initiallyDarkMode, so the
            // comparison is against whatever is stored right now.
            boolean wasDarkMode = AppController.getInstance().getPrefManger().getIsDarkMode();
            boolean isNowDarkMode = sw.isChecked();
            AppController.getInstance().getPrefManger().setIsDarkMode(isNowDarkMode);
            dialog.dismiss();
            // The theme is re-applied only when the value actually changed and the activity is an
            // AppCompatActivity; in every other case only the pref is stored.
            if (wasDarkMode != isNowDarkMode && activity instanceof AppCompatActivity) {
                DsTheme.applyThemeChange((AppCompatActivity) activity);
            }
        });
        dialog.show();
    }

    /** Contact support — opens a sheet with email + Telegram links. */
    public static void showContact(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        View v = LayoutInflater.from(activity).inflate(R.layout.sheet_profile_contact, null);
        final BottomSheetDialog dialog = DsBottomSheet.create(activity);
        dialog.setContentView(v);
        expandSheet(dialog);

        TextView email = v.findViewById(R.id.spco_email);
        TextView tel = v.findViewById(R.id.spco_telegram);
        // Html.fromHtml turns the anchor markup into link spans, and LinkMovementMethod makes
        // those spans respond to taps; without it the text would show but not open anything.
        email.setText(Html.fromHtml("<a href=\"mailto:support@mail.example\">support@mail.example</a>"));
        email.setMovementMethod(LinkMovementMethod.getInstance());
        tel.setText(Html.fromHtml("<a href=\"http://t.me/ExampleSupport\">t.me/ExampleSupport</a>"));
        tel.setMovementMethod(LinkMovementMethod.getInstance());

        // The close control is looked up directly on the inflated view, since no other code here
        // touches it.
        v.findViewById(R.id.spco_close).setOnClickListener(ignoredView -> dialog.dismiss());
        dialog.show();
    }

    /** Username change → POST users/change-username/ (allowed once). */
    public static void showChangeUsername(Activity activity, final Runnable afterChange) {
        if (activity == null || activity.isFinishing()) return;

        View v = LayoutInflater.from(activity).inflate(R.layout.sheet_profile_change_username, null);
        final BottomSheetDialog dialog = DsBottomSheet.create(activity);
        dialog.setContentView(v);
        expandSheet(dialog);

        TextView currentUsername = v.findViewById(R.id.spcu_current);
        TextView noticeTv = v.findViewById(R.id.spcu_notice);
        TextView lockedTv = v.findViewById(R.id.spcu_locked);
        MaterialButton startBtn = v.findViewById(R.id.spcu_start);
        MaterialButton confirm = v.findViewById(R.id.spcu_confirm);
        MaterialButton close = v.findViewById(R.id.spcu_close);
        View formArea = v.findViewById(R.id.spcu_form);
        TextInputLayout inputLayout = v.findViewById(R.id.spcu_input);
        final TextInputEditText input = v.findViewById(R.id.spcu_username);

        // The cached username serves two purposes: it is shown as the current name and used to
        // reject a new name that only differs in letter case.
        final String initialUsername = AppController.getInstance().getPrefManger().getUserName();
        // A null or empty cached name displays a dash placeholder instead of a blank line.
        currentUsername.setText(initialUsername != null && !initialUsername.isEmpty()
                ? initialUsername : "\u2014");

        // Apply username-change mode from cached state.
        applyChangeUsernameMode(
                AppController.getInstance().getPrefManger().getCanChangeUsername(),
                startBtn,
                formArea,
                noticeTv,
                lockedTv);

        // Closing leaves the cached prefs untouched; only a successful submit or the status
        // refresh changes them.
        close.setOnClickListener(ignoredView -> dialog.dismiss());

        // "Change username" intro button → reveal the form.
        startBtn.setOnClickListener(ignoredView -> {
            // The start button is hidden when the form is revealed. applyChangeUsernameMode relies
            // on the form's visibility so that a later status refresh does not bring the button
            // back.
            startBtn.setVisibility(View.GONE);
            formArea.setVisibility(View.VISIBLE);
            if (input != null) input.requestFocus();
        });

        confirm.setOnClickListener(ignoredView -> {
            // A missing field or null text becomes an empty string, which the length rule below
            // rejects.
            String newUsername = input != null && input.getText() != null
                    ? input.getText().toString().trim() : "";
            // Validation runs on the trimmed text: at least 4 characters and no spaces. For
            // example, "  abc " trims to "abc" (3 characters) and is rejected, and "ab c" has 4
            // characters but contains a space, so it is rejected too.
            if (newUsername.isEmpty() || newUsername.length() < 4 || newUsername.contains(" ")) {
                if (inputLayout != null) {
                    inputLayout.setError(activity.getString(R.string.err_msg_username));
                }
                return;
            }
            // The previous error is cleared before the next checks, so only the newest problem is
            // shown.
            if (inputLayout != null) inputLayout.setErrorEnabled(false);
            // A name equal to the current one, ignoring case, gets the "unavailable" error without
            // any request. For example, "Alice" fails when the current name is "alice".
            if (newUsername.equalsIgnoreCase(initialUsername)) {
                if (inputLayout != null) {
                    inputLayout.setError(activity.getString(R.string.change_username_unavailable));
                }
                return;
            }
            final String candidate = newUsername;
            // The server availability check comes first. Only a positive answer opens a second
            // confirm sheet on top of this one, and only confirming that sends the change. This
            // sheet's dialog is passed along so a successful submit can close it.
            checkUsernameAvailable(activity, candidate, available -> {
                if (!available) {
                    if (inputLayout != null) {
                        inputLayout.setError(activity.getString(R.string.change_username_unavailable));
                    }
                    return;
                }
                showConfirm(
                        activity,
                        "\u270f\ufe0f",
                        activity.getString(R.string.change_username_confirm_title),
                        activity.getString(R.string.change_username_confirm_msg, candidate),
                        activity.getString(R.string.yes),
                        false,
                        () -> submitChangeUsername(activity, dialog, candidate, afterChange));
            });
        });

        // The sheet is shown from cached state first, then refreshed from the server. It stays
        // usable while the status request is in flight.
        dialog.show();
        refreshUsernameChangeStatus(activity, (username, canChange) -> {
            // The answer can arrive after the activity has started finishing; in that case neither
            // the views nor the prefs are updated.
            if (activity.isFinishing()) return;
            // An empty server username keeps the displayed and cached name. The change permission
            // is always stored and re-applied to the views.
            if (username != null && !username.isEmpty()) {
                currentUsername.setText(username);
                AppController.getInstance().getPrefManger().setUserName(username);
            }
            AppController.getInstance().getPrefManger().setCanChangeUsername(canChange);
            applyChangeUsernameMode(canChange, startBtn, formArea, noticeTv, lockedTv);
        });
    }

    /**
     * Switches the sheet between its open and locked modes. Open shows the notice, hides the
     * locked text and shows the start button unless the form is already visible. Locked shows the
     * locked text and hides both the start button and the form, leaving the notice as it was.
     * Every view is null-checked, so a layout lacking one of them still works.
     */
    private static void applyChangeUsernameMode(boolean canChange,
                                                MaterialButton startBtn,
                                                View formArea,
                                                TextView noticeTv,
                                                TextView lockedTv) {
        if (canChange) {
            if (lockedTv != null) lockedTv.setVisibility(View.GONE);
            if (noticeTv != null) noticeTv.setVisibility(View.VISIBLE);
            if (startBtn != null && (formArea == null || formArea.getVisibility() != View.VISIBLE)) {
                startBtn.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (lockedTv != null) lockedTv.setVisibility(View.VISIBLE);
        if (startBtn != null) startBtn.setVisibility(View.GONE);
        if (formArea != null) formArea.setVisibility(View.GONE);
    }

    /**
     * Queries the server for the current username and whether it may still be changed. A network
     * error, a body without "content" and unparsable JSON all fall back to the cached pref values.
     */
    private static void refreshUsernameChangeStatus(Activity activity, UsernameStatusCb cb) {
        StringRequest req = new StringRequest(Request.Method.GET,
                ServerUrls.URL + "users/username-change-status/",
                response -> {
                    try {
                        // The expected shape is
                        // {"content":{"username":...,"canChangeUsername":...}}. Within content, a
                        // missing username becomes "" (kept as before by the caller) and a missing
                        // flag defaults to true.
                        JSONObject root = new JSONObject(response).optJSONObject("content");
                        if (root == null) {
                            cb.onResult(
                                    AppController.getInstance().getPrefManger().getUserName(),
                                    AppController.getInstance().getPrefManger().getCanChangeUsername());
                            return;
                        }
                        cb.onResult(
                                root.optString("username", ""),
                                root.optBoolean("canChangeUsername", true));
                    } catch (Exception ignored) {
                        cb.onResult(
                                AppController.getInstance().getPrefManger().getUserName(),
                                AppController.getInstance().getPrefManger().getCanChangeUsername());
                    }
                },
                error -> cb.onResult(
                        AppController.getInstance().getPrefManger().getUserName(),
                        AppController.getInstance().getPrefManger().getCanChangeUsername())) {
            // The header set matches the other requests here: the stored token as a bearer
            // Authorization header plus the app language under "local".
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> h = new HashMap<>();
                h.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                h.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return h;
            }
        };
        // The request is queued on the app-wide Volley queue, and its listeners run later on the
        // main thread.
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Asks the server whether a username is free and shows a progress dialog for as long as the
     * request is in flight.
     */
    private static void checkUsernameAvailable(Activity activity,
                                               final String username,
                                               AvailabilityCb cb) {
        final CustomProgressDialog progress = new CustomProgressDialog(activity);
        progress.show();

        StringRequest req = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/check-username/",
                response -> {
                    // Errors from dismissing the progress dialog are swallowed, so the result
                    // still reaches cb even if its window is already gone.
                    try {
                        progress.dismiss();
                    } catch (Exception ignored) {}
                    try {
                        JSONObject root = new JSONObject(response);
                        JSONObject content = root.optJSONObject("content");
                        boolean available = content != null && content.optBoolean("available", false);
                        // The name counts as available if status reads "200" or content.available
                        // is true. optString also turns a numeric 200 into "200". For example,
                        // {"status":200} with no content gives true, while
                        // {"status":"409","content":{"available":false}} gives false.
                        if ("200".equals(root.optString("status")) || available) {
                            cb.onResult(true);
                            return;
                        }
                        cb.onResult(false);
                    } catch (Exception e) {
                        // A body that is not JSON counts as unavailable.
                        cb.onResult(false);
                    }
                },
                error -> {
                    try {
                        progress.dismiss();
                    } catch (Exception ignored) {}
                    NetworkResponse nr = error.networkResponse;
                    // HTTP 409 means taken. Any other failure only shows a generic toast and never
                    // calls cb, so the form stays open without a confirm sheet.
                    if (nr != null && nr.statusCode == 409) {
                        cb.onResult(false);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> h = new HashMap<>();
                h.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                h.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return h;
            }

            // The candidate name goes as a form field in the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Sends the name change. On success it updates the cached username, locks further changes,
     * closes the username sheet and runs afterChange.
     */
    private static void submitChangeUsername(Activity activity,
                                             final BottomSheetDialog dialog,
                                             final String newUsername,
                                             final Runnable afterChange) {
        final CustomProgressDialog progress = new CustomProgressDialog(activity);
        progress.show();
        StringRequest req = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/change-username/",
                response -> {
                    try {
                        progress.dismiss();
                    } catch (Exception ignored) {}
                    try {
                        JSONObject root = new JSONObject(response);
                        // A non-"200" status shows the server's status_text, or the generic error
                        // if it has none, and keeps the sheet open for another try.
                        if (!"200".equals(root.optString("status"))) {
                            Toasty.warning(activity, root.optString("status_text", activity.getString(R.string.erroroccur)), Toast.LENGTH_LONG).show();
                            return;
                        }
                        JSONObject content = root.optJSONObject("content");
                        // The name the server echoes back in content is preferred; without content
                        // or that field, the requested name is cached.
                        String saved = content != null ? content.optString("username", newUsername) : newUsername;
                        AppController.getInstance().getPrefManger().setUserName(saved);
                        // The lock is cached at once, so reopening the sheet starts in locked mode
                        // until a status refresh says otherwise.
                        AppController.getInstance().getPrefManger().setCanChangeUsername(false);
                        try {
                            // The username sheet is closed only on success; its dismiss errors are
                            // ignored so the success toast and callback still run.
                            dialog.dismiss();
                        } catch (Exception ignored) {}
                        Toasty.success(activity, activity.getString(R.string.change_username_success)).show();
                        // afterChange runs after the prefs are updated, so a caller that reads the
                        // username there sees the new value.
                        if (afterChange != null) afterChange.run();
                    } catch (Exception e) {
                        Toast.makeText(activity, activity.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    try {
                        progress.dismiss();
                    } catch (Exception ignored) {}
                    String message = activity.getString(R.string.erroroccur);
                    NetworkResponse nr = error.networkResponse;
                    // Only a Volley ServerError (its ClientError subclass included) that carries a
                    // response has its body parsed. Timeouts, connection errors and unparsable
                    // bodies get the generic toast.
                    if (error instanceof ServerError && nr != null) {
                        try {
                            // The body is decoded with the charset from the response headers,
                            // falling back to UTF-8 when none is given.
                            String body = new String(nr.data,
                                    HttpHeaderParser.parseCharset(nr.headers, "utf-8"));
                            JSONObject root = new JSONObject(body);
                            // status_text replaces the generic text only when present; in that
                            // case a warning toast is shown instead of the plain one below.
                            message = root.optString("status_text", message);
                            Toasty.warning(activity, message, Toast.LENGTH_LONG).show();
                            return;
                        } catch (Exception ignored) {}
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> h = new HashMap<>();
                h.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                h.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return h;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", newUsername);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /** Shows a bottom sheet with a caller-provided view. */
    public static BottomSheetDialog showContent(Activity activity, View sheetContent) {
        // Returns null when nothing was shown: null or finishing activity, or no content.
        // Otherwise it returns the dialog so the caller can dismiss it later.
        if (activity == null || activity.isFinishing() || sheetContent == null) return null;
        final BottomSheetDialog dialog = DsBottomSheet.create(activity);
        dialog.setContentView(sheetContent);
        expandSheet(dialog);
        dialog.show();
        return dialog;
    }

    /**
     * Configures the sheet to open expanded and draggable, and sizes it to its content
     * once shown (see {@link #fitSheetToContent}).
     */
    private static void expandSheet(BottomSheetDialog dialog) {
        // These behavior settings are made before show(); fitSheetToContent repeats them on the
        // container's behavior once the sheet exists.
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true); // seed STATE_EXPANDED instead of STATE_COLLAPSED
        behavior.setDraggable(true);
        // The sizing has to wait for the show callback, because the sheet container view only
        // exists once the dialog window is set up.
        dialog.setOnShowListener(d -> {
            // The Material library's container id is reached through the app's merged R class. The
            // content view is its first child, falling back to the container itself when it has no
            // children.
            FrameLayout bs = dialog.findViewById(app.prinenix.R.id.design_bottom_sheet);
            View root = bs != null && bs.getChildCount() > 0 ? bs.getChildAt(0) : bs;
            if (root == null) return;
            fitSheetToContent(dialog, root);
        });
    }

    /**
     * After layout, sets the peek height to the measured content height (capped at 92% of
     * the screen) and expands the sheet; a second pass repeats this with the final height.
     */
    private static void fitSheetToContent(BottomSheetDialog dialog, View root) {
        // The container is looked up again, and a missing one ends sizing without changes.
        FrameLayout bs = dialog.findViewById(app.prinenix.R.id.design_bottom_sheet);
        if (bs == null) return;

        // A transparent container lets only the content view's own background show.
        bs.setBackgroundResource(android.R.color.transparent);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bs);
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(true);
        ViewGroup.LayoutParams lp = bs.getLayoutParams();
        if (lp != null) {
            // Wrap-content height lets the container shrink to the content instead of filling the
            // window.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bs.setLayoutParams(lp);
        }

        // Posting defers the measurement until after the pending layout pass, when the root has a
        // real height.
        bs.post(() -> {
            int screen = root.getResources().getDisplayMetrics().heightPixels;
            // The cap is 92% of the display height. For example, a 2400 px screen gives cap 2208:
            // content of 1000 px peeks at 1000, content of 3000 px is clamped to 2208, and zero
            // height and zero measured height give the minimum of 1.
            int cap = (int) (screen * 0.92f);
            int contentH = root.getHeight();
            if (contentH <= 0) contentH = root.getMeasuredHeight();
            int peek = Math.max(1, Math.min(contentH, cap));
            behavior.setPeekHeight(peek);
            // Expanding is requested only when not already expanded, so no redundant state change
            // is triggered.
            if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            // A second pass re-measures after expansion has been applied. If the height is still
            // zero it keeps the first pass's peek, and the same 92% cap still applies.
            bs.post(() -> {
                behavior.setFitToContents(true);
                int h = root.getHeight();
                if (h <= 0) h = peek;
                behavior.setPeekHeight(Math.max(1, Math.min(h, cap)));
                if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        });
    }

    /**
     * Signs the user out, with a Google sign-out first for Google accounts. The Google branch
     * chains sign-out, clearSession, revoke and then the restart. Completion listeners fire
     * whether or not each task succeeded, so local logout happens even when the Google calls fail.
     */
    private static void performLogout(final Activity activity) {
        // The Google flag must be read before clearSession, because clearSession resets it through
        // setGoogleLogout.
        if (AppController.getInstance().getPrefManger().getGoogleLogin()) {
            final GoogleSignInClient googleClient = GoogleAuthHelper.createClient(activity);
            googleClient.signOut().addOnCompleteListener(activity, signOutTask -> {
                clearSession();
                googleClient.revokeAccess().addOnCompleteListener(activity,
                        revokeTask -> restartAfterLogout(activity));
            });
        } else {
            clearSession();
            restartAfterLogout(activity);
        }
    }

    /**
     * Calls POST /users/delete-account/ and signs out on 200, or on an error response with
     * status 400/401. Shows the progress dialog while the request is in flight.
     */
    private static void performDeleteAccount(final Activity activity) {
        if (activity == null || activity.isFinishing()) return;

        final CustomProgressDialog progress = new CustomProgressDialog(activity);
        progress.show();

        StringRequest request = new StringRequest(
                Request.Method.POST,
                ServerUrls.URL + "users/delete-account/",
                response -> {
                    progress.dismiss();
                    try {
                        JSONObject root = new JSONObject(response);
                        // status may come as a number or a string; either form of 200 finishes the
                        // deletion, and any other value shows status_text.
                        int status = root.optInt("status", -1);
                        if (status == 200 || "200".equals(root.optString("status"))) {
                            finishDeleteAccount(activity);
                        } else {
                            Toasty.warning(activity,
                                    root.optString("status_text", activity.getString(R.string.erroroccur)),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, activity.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    progress.dismiss();
                    NetworkResponse nr = error.networkResponse;
                    // The JSON "status" inside the error body is checked, not the HTTP code. A
                    // body status of 400 or 401 still ends in the local sign-out and restart, the
                    // same as success; other statuses show status_text and return.
                    if (error instanceof ServerError && nr != null) {
                        try {
                            String body = new String(nr.data,
                                    HttpHeaderParser.parseCharset(nr.headers, "utf-8"));
                            JSONObject root = new JSONObject(body);
                            int status = root.optInt("status", -1);
                            if (status == 400 || status == 401) {
                                finishDeleteAccount(activity);
                                return;
                            }
                            Toasty.warning(activity,
                                    root.optString("status_text", activity.getString(R.string.erroroccur)),
                                    Toast.LENGTH_LONG).show();
                            return;
                        } catch (Exception ignored) {
                        }
                    }
                    // Reached on non-server failures, missing response data or an unparsable error
                    // body.
                    Toast.makeText(activity, activity.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The POST body is empty; the account is identified only by the Authorization
                // header.
                return new HashMap<>();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Final step of account deletion: sign out of Google (when applicable), purge the local
     * session, then reopen {@link MainActivity} and refresh the guest token.
     */
    private static void finishDeleteAccount(final Activity activity) {
        // The restart step shows the success toast, reopens MainActivity and requests a guest
        // token whose success and error callbacks do nothing.
        final Runnable restart = () -> {
            Toasty.success(activity, R.string.delete_account_success).show();
            openFreshMain(activity);
            GuestTokenHelper.refresh(new GuestTokenHelper.Callback() {
                @Override
                public void onReady() {
                }

                @Override
                public void onError(String message) {
                }
            });
        };
        // The same ordering as performLogout: the Google flag is checked before clearSession
        // clears it, and the restart runs only after the revoke task completes.
        if (AppController.getInstance().getPrefManger().getGoogleLogin()) {
            final GoogleSignInClient googleClient = GoogleAuthHelper.createClient(activity);
            googleClient.signOut().addOnCompleteListener(activity, signOutTask -> {
                clearSession();
                googleClient.revokeAccess().addOnCompleteListener(activity, revokeTask -> restart.run());
            });
        } else {
            clearSession();
            restart.run();
        }
    }

    /** Purges every auth-related pref. */
    private static void clearSession() {
        // Resets each stored identity field to empty. canChangeUsername is set to true, the same
        // default the status parser uses when the field is absent.
        AppController.getInstance().getPrefManger().setGoogleLogout();
        AppController.getInstance().getPrefManger().setLogout();
        AppController.getInstance().getPrefManger().setUserId("");
        AppController.getInstance().getPrefManger().setUserName("");
        AppController.getInstance().getPrefManger().setCanChangeUsername(true);
        AppController.getInstance().getPrefManger().setUserToken("");
        AppController.getInstance().getPrefManger().setRefreshToken("");
        AppController.getInstance().getPrefManger().setMobile("");
        AppController.getInstance().getPrefManger().setUserOwnRefCode("");
        AppController.getInstance().getPrefManger().setEmail("");
        AppController.getInstance().getPrefManger().setUserSetRefCode("");
        AppController.getInstance().getPrefManger().setUserCoinsInUsd("");
        AppController.getInstance().getPrefManger().setUserDaysInRows("");
        AppController.getInstance().getPrefManger().setUserImage("");
    }

    /**
     * Runs after logout's session wipe: success toast, fresh MainActivity, then a guest token
     * request.
     */
    private static void restartAfterLogout(final Activity activity) {
        Toasty.success(activity, R.string.succeslogout).show();
        openFreshMain(activity);
        // The guest token is requested after the new MainActivity is launched; the callback
        // ignores both outcomes.
        GuestTokenHelper.refresh(new GuestTokenHelper.Callback() {
            @Override
            public void onReady() {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /** Finishes the current Activity and opens a fresh MainActivity. */
    private static void openFreshMain(Activity activity) {
        // A null or finishing activity makes this a no-op, so no new MainActivity is started from
        // it.
        if (activity == null || activity.isFinishing()) return;
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so the new MainActivity
        // becomes the only screen and Back cannot return to a signed-in one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Posts a reset of all portfolio trades and reloads the current screen on success.
     */
    private static void resetPortfolio(final Activity activity) {
        CustomProgressDialog progress = new CustomProgressDialog(activity);
        progress.show();

        StringRequest request = new StringRequest(
                Request.Method.POST,
                ServerUrls.URL + "portfolio/reset-trades",
                response -> {
                    progress.dismiss();
                    try {
                        JSONObject root = new JSONObject(response);
                        // Body status "400" shows the not-done message, and "200" shows success
                        // and reloads the screen; any other status closes the progress dialog
                        // without a message.
                        if ("400".equals(root.optString("status"))) {
                            Toast.makeText(activity, activity.getString(R.string.notDone), Toast.LENGTH_LONG).show();
                        } else if ("200".equals(root.optString("status"))) {
                            Toast.makeText(activity, activity.getString(R.string.deletesuccess), Toast.LENGTH_LONG).show();
                            // Finishing and then starting the activity's own intent reloads this
                            // screen after the reset.
                            activity.finish();
                            activity.startActivity(activity.getIntent());
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, activity.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    progress.dismiss();
                    NetworkResponse nr = error.networkResponse;
                    String message = activity.getString(R.string.erroroccur);
                    if (error instanceof ServerError && nr != null) {
                        try {
                            String jsonError = new String(nr.data,
                                    HttpHeaderParser.parseCharset(nr.headers, "utf-8"));
                            JSONObject obj = new JSONObject(jsonError);
                            // Only an error body whose status is 400 shows its status_text; any
                            // other case falls through to the generic toast.
                            if (obj.optInt("status") == 400) {
                                Toasty.warning(activity, obj.optString("status_text"), Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (Exception ignored) {}
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // The body is empty; the user is identified by the bearer token header alone.
                return new HashMap<>();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
