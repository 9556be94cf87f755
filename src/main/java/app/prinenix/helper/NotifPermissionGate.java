/*
 * Decides when to ask for the Android 13+ notification permission and runs the ask: a rationale
 * dialog first, then the system prompt. Progress lives in PrefManager as a pending flag, an asked
 * flag and a login timestamp taken from elapsedRealtime. onLoggedIn stamps the time, and the host
 * lifecycle calls track the visible activity and post a main-looper task that fires 80 s after
 * login. handleResult records the system answer. Static fields hold the current host, the posted
 * task and the open dialog.
 */
package app.prinenix.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;

import java.lang.ref.WeakReference;

/**
 * ورود/اولین استفاده → (پس از ۸۰ث از login) rationale → مجوز سیستم.
 */
public final class NotifPermissionGate {

    /** تاخیر از لحظه‌ی لاگین تا درخواست مجوز */
    private static final long POST_LOGIN_DELAY_MS = 80_000L;
    /**
     * Wait before re-checking while TabTourOverlay.shouldBlockSheets() returns true.
     */
    private static final long BLOCKED_RETRY_MS = 12_000L;

    /**
     * Request code passed to requestPermissions; handleResult ignores any other code.
     */
    public static final int REQ_POST_NOTIFICATIONS = 7101;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Weak, so this static holder does not keep a destroyed activity alive.
     */
    private static WeakReference<Activity> hostRef;
    private static Runnable scheduled;
    private static boolean showingRationale;
    /**
     * Records whether the pending system request came from the intro. A denial in handleResult
     * then updates the flags the same way an intro dismissal would.
     */
    private static boolean osRequestFromIntro;
    /** دیالوگ در حال نمایش */
    private static Dialog visibleDialog;

    private NotifPermissionGate() {
    }

    /**
     * Below API 33 (TIRAMISU) notifications need no runtime permission, so true is returned. A
     * null context counts as not granted.
     */
    public static boolean hasPermission(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean needsOsPrompt(@Nullable Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasPermission(context);
    }

    /**
     * Intro skip on API 33+: pending is set, asked is cleared and the stamp is reset, so the
     * prompt is offered again after login. On older versions pending is simply cleared.
     */
    public static void markSkippedWithoutPermission() {
        PrefManager pref = pref();
        if (pref == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            pref.setPendingNotifAfterLogin(false);
            return;
        }
        pref.setPendingNotifAfterLogin(true);
        pref.setNotifAskedAfterLogin(false);
        pref.setNotifPostLoginReadyAt(0);
    }

    /**
     * Clearing pending and setting asked makes both schedule and promptAfterUse stop early. The
     * timestamp is reset too.
     */
    public static void markGranted() {
        PrefManager pref = pref();
        if (pref == null) {
            return;
        }
        pref.setPendingNotifAfterLogin(false);
        pref.setNotifAskedAfterLogin(true);
        pref.setNotifPostLoginReadyAt(0);
    }

    /**
     * تاخیر فقط از لحظه‌ی لاگین حساب می‌شود.
     */
    public static void onLoggedIn() {
        PrefManager pref = pref();
        if (pref == null || !pref.isPendingNotifAfterLogin() || pref.wasNotifAskedAfterLogin()) {
            return;
        }
        // A stamp that is already set is kept, so a repeated call does not restart the 80 s wait.
        if (pref.getNotifPostLoginReadyAt() == 0) {
            pref.setNotifPostLoginReadyAt(SystemClock.elapsedRealtime());
        }
        // Schedules right away only if a host activity is still referenced; otherwise the next
        // onHostResume schedules.
        Activity host = host();
        if (host != null) {
            schedule(host);
        }
    }

    public static void onHostResume(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Each resume replaces the host and reposts the task, recomputing the remaining delay from
        // the stored stamp.
        hostRef = new WeakReference<>(activity);
        if (hasPermission(activity)) {
            markGranted();
            cancelSchedule();
            return;
        }
        schedule(activity);
    }

    public static void onHostPause(@Nullable Activity activity) {
        Activity cur = host();
        // Only the tracked host cancels; a pause from another activity leaves the task posted.
        if (activity != null && cur == activity) {
            cancelSchedule();
        }
    }

    public static void onHostDestroy(@Nullable Activity activity) {
        Activity cur = host();
        if (activity != null && cur == activity) {
            cancelSchedule();
            hostRef = null;
        }
        // The dialog is dismissed whenever any activity is destroyed, even one that is not the
        // tracked host.
        dismissDialog();
    }

    public static void showRationale(@Nullable Activity activity, boolean fromIntro,
                                     @Nullable Runnable onAllow, @Nullable Runnable onDismiss) {
        if (activity == null || activity.isFinishing()) {
            if (onDismiss != null) {
                onDismiss.run();
            }
            return;
        }
        // When the permission is held or not needed, the flags are marked granted and neither
        // callback runs.
        if (!needsOsPrompt(activity)) {
            markGranted();
            return;
        }
        // Re-entry guard: a second call while a rationale is showing does nothing.
        if (showingRationale) {
            return;
        }
        showingRationale = true;

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_intro_notif, null);
        Dialog dialog = new Dialog(activity, R.style.Theme_Prinenix_GemsDialog);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        }

        TextView title = dialogView.findViewById(R.id.intro_notif_title);
        TextView allow = dialogView.findViewById(R.id.intro_notif_allow);
        TextView later = dialogView.findViewById(R.id.intro_notif_later);
        DsTypeface.heavy(title);
        DsTypeface.bold(allow);
        DsTypeface.bold(later);

        // Shared between finish and the Allow click, so only the first of Later, cancel, Allow or
        // a show failure takes effect.
        final boolean[] done = new boolean[]{false};
        Runnable finish = () -> {
            if (done[0]) {
                return;
            }
            done[0] = true;
            showingRationale = false;
            // A dismissal from the intro re-arms the post-login prompt. A dismissal after login
            // marks the prompt as asked, so it is not offered again.
            if (fromIntro) {
                markSkippedWithoutPermission();
            } else {
                markPostLoginAsked();
            }
            dismissDialog();
            if (onDismiss != null) {
                onDismiss.run();
            }
        };

        allow.setOnClickListener(v -> {
            if (done[0]) {
                return;
            }
            done[0] = true;
            showingRationale = false;
            dismissDialog();
            if (onAllow != null) {
                onAllow.run();
            }
            // The rationale is closed and onAllow runs before the system request is made.
            requestOs(activity, fromIntro);
        });
        later.setOnClickListener(v -> finish.run());
        dialog.setOnCancelListener(d -> finish.run());
        dialog.setCanceledOnTouchOutside(true);
        visibleDialog = dialog;
        try {
            dialog.show();
        } catch (Throwable t) {
            showingRationale = false;
            // If show throws, the dialog is treated as dismissed: the flags are updated and
            // onDismiss still runs.
            finish.run();
        }
    }

    public static void requestOs(@Nullable Activity activity, boolean fromIntro) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!needsOsPrompt(activity)) {
            markGranted();
            return;
        }
        osRequestFromIntro = fromIntro;
        // Android delivers the answer to the activity's onRequestPermissionsResult; handleResult
        // takes its request code and results.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_POST_NOTIFICATIONS);
    }

    /** نتیجه‌ی درخواست مجوز سیستم را پردازش می‌کند */
    public static boolean handleResult(@Nullable Activity activity, int requestCode,
                                       @Nullable int[] grantResults) {
        // Returns false for other request codes so the caller can handle them; true means the
        // result was consumed here.
        if (requestCode != REQ_POST_NOTIFICATIONS) {
            return false;
        }
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            markGranted();
            try {
                // After a grant, FcmTokenSync.captureAndSync() is called. Any throwable it raises
                // is ignored, so result handling still completes.
                FcmTokenSync.captureAndSync();
            } catch (Throwable ignored) {
            }
        } else if (osRequestFromIntro) {
            markSkippedWithoutPermission();
        } else {
            markPostLoginAsked();
        }
        // Both fields are reset whatever the outcome, so a later rationale is not blocked.
        osRequestFromIntro = false;
        showingRationale = false;
        return true;
    }

    /**
     * Writes the same flag values as markGranted: the post-login prompt counts as used even when
     * it was denied.
     */
    private static void markPostLoginAsked() {
        PrefManager pref = pref();
        if (pref == null) {
            return;
        }
        pref.setPendingNotifAfterLogin(false);
        pref.setNotifAskedAfterLogin(true);
        pref.setNotifPostLoginReadyAt(0);
    }

    private static void schedule(@NonNull Activity activity) {
        cancelSchedule();
        PrefManager pref = pref();
        if (pref == null) {
            return;
        }
        if (!needsOsPrompt(activity)) {
            markGranted();
            return;
        }
        // Requires being logged in, pending and not yet asked. A zero stamp means onLoggedIn has
        // not stamped yet, so nothing is posted.
        if (!pref.getLogin() || !pref.isPendingNotifAfterLogin() || pref.wasNotifAskedAfterLogin()) {
            return;
        }
        // زمان لاگین هنوز ثبت نشده
        if (pref.getNotifPostLoginReadyAt() == 0L) {
            return;
        }
        long readyAt = pref.getNotifPostLoginReadyAt();
        long now = SystemClock.elapsedRealtime();
        // The elapsed-realtime clock restarts on reboot; count the delay from now in that case.
        if (readyAt > now) {
            readyAt = now;
            pref.setNotifPostLoginReadyAt(readyAt);
        }
        // Remaining wait, clamped at zero. E.g. with a stamp of 10 000 ms and now at 40 000 ms, 80
        // 000 − 30 000 leaves 50 000 ms. A stamp older than 80 s posts at once.
        long delay = POST_LOGIN_DELAY_MS - (now - readyAt);
        if (delay < 0) {
            delay = 0L;
        }
        WeakReference<Activity> ref = new WeakReference<>(activity);
        scheduled = () -> {
            Activity target = ref.get();
            if (target == null || target.isFinishing()) {
                return;
            }
            // While blocked, the task retries after 12 s through schedule, which re-checks every
            // flag.
            if (TabTourOverlay.shouldBlockSheets()) {
                scheduleLater(target, BLOCKED_RETRY_MS);
                return;
            }
            promptAfterUse(target);
        };
        MAIN.postDelayed(scheduled, delay);
    }

    /**
     * The retry task calls schedule, which cancels this task and recomputes the delay from the
     * stored stamp.
     */
    private static void scheduleLater(@NonNull Activity activity, long delayMs) {
        cancelSchedule();
        WeakReference<Activity> ref = new WeakReference<>(activity);
        scheduled = () -> {
            Activity target = ref.get();
            if (target == null || target.isFinishing()) {
                return;
            }
            schedule(target);
        };
        MAIN.postDelayed(scheduled, delayMs);
    }

    private static void promptAfterUse(@NonNull Activity activity) {
        PrefManager pref = pref();
        if (pref == null || !needsOsPrompt(activity)) {
            return;
        }
        if (!pref.getLogin() || !pref.isPendingNotifAfterLogin() || pref.wasNotifAskedAfterLogin()) {
            return;
        }
        // Flags are written before the dialog shows, so the post-login prompt is offered only once
        // even if the process ends while the dialog is open.
        pref.setNotifAskedAfterLogin(true);
        pref.setPendingNotifAfterLogin(false);
        showRationale(activity, false, null, null);
    }

    private static void cancelSchedule() {
        if (scheduled != null) {
            MAIN.removeCallbacks(scheduled);
            scheduled = null;
        }
    }

    /**
     * Also clears showingRationale so a new rationale can open. Any throwable from dismiss is
     * swallowed.
     */
    private static void dismissDialog() {
        showingRationale = false;
        Dialog d = visibleDialog;
        visibleDialog = null;
        if (d != null) {
            try {
                if (d.isShowing()) {
                    d.dismiss();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    @Nullable
    private static Activity host() {
        return hostRef == null ? null : hostRef.get();
    }

    @Nullable
    private static PrefManager pref() {
        // Any throwable from AppController.getInstance().getPrefManger() becomes null. Every
        // caller in this class returns early on null.
        try {
            return AppController.getInstance().getPrefManger();
        } catch (Throwable t) {
            return null;
        }
    }
}
