package app.prinenix.view.preview;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.prinenix.helper.AuthGate;

/**
 * <b>گیت احراز هویت آتی — واسط به {@link AuthGate}.</b>
 * <p>
 * هر دو متد مستقیم به {@link AuthGate} واگذار می‌کنند؛ «isLoggedIn()» و ورود هر دو
 * یک منبع حقیقت واحد دارند ({@link AuthGate#isLoggedIn()}).
 */
public final class FuturesAuthGate {

    /**
     * Only static delegates; there are no instances.
     */
    private FuturesAuthGate() {}

    /** آیا کاربر فعلاً وارد شده است؟ */
    public static boolean isLoggedIn() {
        return AuthGate.isLoggedIn();
    }

    /** اگر وارد نیست، شیت ورود واقعی را باز می‌کند؛ در صورت موفقیت runnable را اجرا می‌کند. */
    public static void requireLogin(Fragment fragment, String whyMessage, Runnable onLoggedIn) {
        // The login decision and the post-login callback are handled entirely by AuthGate; this
        // class adds no state of its own.
        AuthGate.requireLogin(fragment, whyMessage, onLoggedIn);
    }

    /** نسخه {@link Activity} — برای فراخوانندگانی که فقط Activity دارند. */
    public static void requireLogin(Activity host, String whyMessage, Runnable onLoggedIn) {
        AuthGate.requireLogin(host, whyMessage, onLoggedIn);
    }
}
