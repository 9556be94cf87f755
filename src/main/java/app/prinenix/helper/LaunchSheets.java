package app.prinenix.helper;

import android.app.Activity;

import app.prinenix.view.dialog.AppUpdateSheet;
import app.prinenix.view.dialog.FirstTimeHelpSheet;
import app.prinenix.view.dialog.WelcomeAnnouncementSheet;

/**
 * The sheets offered once per app run when Home is ready, one after another: a forced update
 * first (alone, nothing follows it); while the tab tour shows or waits, nothing (the tour calls
 * again when it ends); then the first-time help, an optional update, the welcome announcement, and
 * last the notification-permission gate.
 */
public final class LaunchSheets {

    private static boolean offered;
    private static boolean running;

    private LaunchSheets() {
    }

    public static void onHomeReady(final Activity activity) {
        if (activity == null || activity.isFinishing() || offered || running) return;
        if (AppUpdate.shouldShowForce()) {
            offered = true;
            AppUpdateSheet.show(activity, true, null);
            return;
        }
        if (TabTourOverlay.shouldBlockSheets()) return;
        running = true;
        FirstTimeHelpSheet.show(activity, () -> optionalUpdate(activity));
    }

    private static void optionalUpdate(final Activity activity) {
        if (!activity.isFinishing() && AppUpdate.shouldShowOptional()) {
            AppUpdateSheet.show(activity, false, () -> welcome(activity));
        } else {
            welcome(activity);
        }
    }

    private static void welcome(final Activity activity) {
        WelcomeAnnouncementSheet.show(activity, () -> done(activity));
    }

    private static void done(Activity activity) {
        running = false;
        offered = true;
        NotifPermissionGate.onHostResume(activity);
    }
}
