/*
 * Holds login-related static state: a set of listeners, one action to run after login, and a flag
 * for a UI refresh waiting on authentication. notifyLoggedIn sets the flag and runs
 * dispatchLoggedIn on the main thread, which calls every listener and then runs and clears the
 * post-login action. requireLogin runs the caller's callback at once when PrefManager reports a
 * login. Otherwise it opens FuturesLoginSheet with a message.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.preview.FuturesLoginSheet;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reusable login gate + post-login callback hub.
 */
public final class AuthGate {

    public interface LoginListener {
        void onLoggedIn();
    }

    /**
     * volatile makes writes from one thread visible to reads on another, since these fields are
     * set and read from any thread.
     */
    private static volatile Runnable postLoginAction;
    private static volatile boolean pendingUiRefresh;

    /**
     * Iteration works on a snapshot, so a listener may remove itself inside onLoggedIn without
     * breaking the dispatch loop.
     */
    private static final CopyOnWriteArrayList<LoginListener> LOGIN_LISTENERS = new CopyOnWriteArrayList<>();

    private AuthGate() {
    }

    public static void addLoginListener(LoginListener listener) {
        // Duplicates, judged by equals, are skipped, so each listener is called at most once per
        // dispatch.
        if (listener != null && !LOGIN_LISTENERS.contains(listener)) {
            LOGIN_LISTENERS.add(listener);
        }
    }

    public static void removeLoginListener(LoginListener listener) {
        LOGIN_LISTENERS.remove(listener);
    }

    public static void setPostLoginAction(Runnable action) {
        // Only one action is kept, so a later call replaces any earlier action that has not run
        // yet.
        postLoginAction = action;
    }

    public static void clearPostLoginAction() {
        postLoginAction = null;
    }

    /** Marks a refresh to apply as soon as the user is authenticated. */
    public static void markPendingUiRefresh() {
        pendingUiRefresh = true;
    }

    /** Called after successful login; dispatches to listeners on the main thread. */
    public static void notifyLoggedIn() {
        pendingUiRefresh = true;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatchLoggedIn();
        } else {
            // Off the main thread, the dispatch is posted to the main looper, so listeners always
            // run on the UI thread.
            new Handler(Looper.getMainLooper()).post(AuthGate::dispatchLoggedIn);
        }
    }

    public static boolean hasPendingUiRefresh() {
        return pendingUiRefresh && isLoggedIn();
    }

    public static boolean consumePendingUiRefresh() {
        // The flag is cleared either way, so a call made before login returns false and drops the
        // pending refresh.
        boolean ready = pendingUiRefresh && isLoggedIn();
        pendingUiRefresh = false;
        return ready;
    }

    public static void dispatchLoggedIn() {
        for (LoginListener listener : LOGIN_LISTENERS) {
            try {
                listener.onLoggedIn();
            } catch (Exception ignored) {
            }
        }
        final Runnable action = postLoginAction;
        // Clearing the field before running makes the action one-shot, and lets the action set a
        // new one that survives.
        postLoginAction = null;
        if (action != null) {
            try {
                action.run();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isLoggedIn() {
        return AppController.getInstance().getPrefManger().getLogin();
    }

    public static void requireLogin(Fragment fragment,
                                    String message,
                                    Runnable onLoggedIn) {
        if (fragment == null) {
            return;
        }
        // A fragment that is not attached gives a null activity, which the next overload ignores.
        requireLogin(fragment.getActivity(), message, onLoggedIn);
    }

    public static void requireLogin(Activity activity,
                                    String message,
                                    Runnable onLoggedIn) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isLoggedIn()) {
            if (onLoggedIn != null) {
                onLoggedIn.run();
            }
            return;
        }
        String msg = message;
        // A blank message uses the string resource. If that lookup throws, a built-in bilingual
        // text is used instead.
        if (msg == null || msg.trim().isEmpty()) {
            try {
                msg = activity.getString(R.string.auth_login_default_message);
            } catch (Exception e) {
                msg = Lang.t(
                        "برای ادامه ابتدا وارد حساب کاربری خود شوید.",
                        "Sign in to continue.");
            }
        }
        FuturesLoginSheet.show(activity, msg, onLoggedIn);
    }

    public static boolean requireLogin(Activity activity, String message) {
        if (isLoggedIn()) {
            return true;
        }
        // Returns true when the caller may proceed now. Otherwise the sheet is opened, if the
        // activity is usable, and false is returned.
        requireLogin(activity, message, null);
        return false;
    }
}
