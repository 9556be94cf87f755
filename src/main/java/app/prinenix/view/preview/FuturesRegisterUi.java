/*
 * Shows or hides a league registration call-to-action inside a host fragment's layout and routes
 * its button into the signup flow. bind picks the wording from the login state, and a tap runs
 * openSignup. openSignup asks FuturesAuthGate for a login, fetches the league config again through
 * FuturesApi, and hands it to showSignupDialog. That step saves the config's game id as the league
 * id in prefs before it opens FuturesSignupDialog. The register request reads that id back, so it
 * must be stored before the dialog is shown.
 */
package app.prinenix.view.preview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.Lang;
import app.prinenix.model.FuturesConfig;

import com.google.android.material.button.MaterialButton;

/**
 * Registration call-to-action shown to users who have not yet joined the league.
 */
public final class FuturesRegisterUi {

    private FuturesRegisterUi() {}

    public static void bind(Fragment host, View root, @IdRes int ctaId, @Nullable FuturesConfig cfg,
                            @Nullable Runnable onActivitySuccess) {
        // If the root or config is missing, or the layout has no CTA view, the method returns
        // without touching anything, and the CTA keeps whatever visibility it already had.
        if (root == null || cfg == null) return;
        View cta = root.findViewById(ctaId);
        if (cta == null) return;
        if (cfg.isUserRegistered) {
            cta.setVisibility(View.GONE);
            return;
        }
        cta.setVisibility(View.VISIBLE);
        TextView title = cta.findViewById(R.id.reg_cta_title);
        TextView sub = cta.findViewById(R.id.reg_cta_sub);
        View btn = cta.findViewById(R.id.reg_cta_btn);
        // Login state is read once per bind, so the texts stay as bound until bind is called again
        // after a login.
        boolean loggedIn = FuturesAuthGate.isLoggedIn();
        if (title != null) {
            title.setText(loggedIn
                    ? Lang.t("هنوز در این لیگ ثبت‌نام نکرده‌اید", "You haven't joined this league yet")
                    : Lang.t("برای شرکت در لیگ وارد شوید", "Sign in to take part in the league"));
        }
        if (sub != null) {
            sub.setText(loggedIn
                    ? Lang.t("برای معامله و شرکت در رتبه‌بندی ابتدا در لیگ ثبت‌نام کنید.",
                            "Join the league first to trade and appear on the leaderboard.")
                    : Lang.t("با ورود به حساب، سرمایه مجازی می‌گیرید و در رتبه‌بندی با بقیه رقابت می‌کنید.",
                            "Sign in to receive virtual capital and compete on the leaderboard."));
        }
        if (btn instanceof MaterialButton) {
            ((MaterialButton) btn).setText(loggedIn
                    ? Lang.t("ثبت‌نام در لیگ", "Join the league")
                    : Lang.t("ورود و ثبت‌نام", "Sign in and join"));
        }
        if (btn != null) {
            btn.setOnClickListener(v -> openSignup(host, cfg, onActivitySuccess));
        }
    }

    /** Requires login, then opens the signup dialog with fresh config (falls back to the given one). */
    public static void openSignup(Fragment host, @Nullable FuturesConfig cfg,
                                 @Nullable Runnable onSuccess) {
        Activity act = host.getActivity();
        if (act == null) return;
        String reason = Lang.t("برای ثبت‌نام در لیگ تریدی ابتدا وارد حساب کاربری خود شوید.",
                "Sign in first to join the trading league.");
        FuturesAuthGate.requireLogin(act, reason, () ->
                FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
                    @Override public void onSuccess(FuturesConfig data) {
                        // The config arrives asynchronously, and a fragment that has been detached
                        // by then gets no dialog.
                        if (!host.isAdded()) return;
                        showSignupDialog(act, data, host, onSuccess);
                    }

                    @Override public void onError(String message) {
                        // If the fetch fails, the config passed in is used instead; if none was
                        // passed in, the tap ends silently.
                        if (host.isAdded() && cfg != null) {
                            showSignupDialog(act, cfg, host, onSuccess);
                        }
                    }
                }));
    }

    private static void showSignupDialog(Activity act, FuturesConfig cfg, Fragment host,
                                         @Nullable Runnable onSuccess) {
        // A null game id is stored as an empty string, which the register request then sends as
        // tradingGameId.
        String gameId = cfg.gameId != null ? cfg.gameId : "";
        AppController.getInstance().getPrefManger().setLeagueId(gameId);
        FuturesSignupDialog.show(act, cfg, () -> {
            // The dialog can run this callback after the fragment is gone, so it is forwarded only
            // while the fragment is still added.
            if (onSuccess != null && host.isAdded()) onSuccess.run();
        });
    }
}
