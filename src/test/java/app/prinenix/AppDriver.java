package app.prinenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prinenix.app.AppController;
import app.prinenix.helper.ServerUrls;
import app.prinenix.stub.StubServer;

/** Runs the app under Robolectric against the backend stand-in: starts screens, follows them, reads and taps views. */
public class AppDriver {

    /** The backend address the code starts with; Splash swaps it for initial-data's apiUrl, which a test leaves behind. */
    private static final String START_URL = ServerUrls.URL;
    /** How far animation frames may move the main looper's clock in one round of idle(). */
    private static final long FRAME_BUDGET_MS = 1000;

    public final StubServer server;
    public Activity current;
    /** Each started activity's controller: a recreate (the dark-mode switch) hands it a new instance. */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    static {
        // Android's HttpURLConnection sends PATCH (DailyPredictionApi.changePredict); the JDK's, which Robolectric hands
        // the app, refuses it. The host takes PATCH in the place of TRACE, which the app never sends.
        try {
            Field f = HttpURLConnection.class.getDeclaredField("methods");
            f.setAccessible(true);
            String[] methods = (String[]) f.get(null);
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].equals("TRACE")) methods[i] = "PATCH";
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public AppDriver() throws Exception {
        ServerUrls.URL = START_URL;
        server = StubServer.start(0);
        System.setProperty("prinenix.stub", server.url());
    }

    public void stop() {
        // Requests still in flight would answer on the main looper after this test, inside the next one's set-up.
        AppController app = AppController.getInstance();
        if (app != null) app.getRequestQueue().cancelAll(request -> true);
        server.stop();
        System.clearProperty("prinenix.stub");
    }

    /** Lets the main looper run, with real time for the background network threads, for about the given millis. */
    public void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            runDue();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        runDue();
    }

    /**
     * Runs the main looper's tasks that are due, as its idle() does, but lets animation frames (each moves the clock on
     * by one frame) carry the clock at most FRAME_BUDGET_MS on: a self-reposting animation, such as Home's ticker, would
     * keep idle() running for ever. What is left runs in the next round.
     */
    private static void runDue() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long until = SystemClock.uptimeMillis() + FRAME_BUDGET_MS;
        while (!main.isIdle() && SystemClock.uptimeMillis() <= until) main.runOneTask();
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() idles the main looper until nothing is due. An endless animation started while the screen is first
        // laid out (the intro's float) would keep it going for ever, each frame moving the clock on: once the clock has
        // moved FRAME_BUDGET_MS, the frames wait for it, and idle() below runs them within its budget.
        Handler main = new Handler(Looper.getMainLooper());
        Runnable holdFrames = () -> ShadowChoreographer.setPaused(true);
        main.postDelayed(holdFrames, FRAME_BUDGET_MS);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        main.removeCallbacks(holdFrames);
        if (ShadowChoreographer.isPaused()) {
            ShadowChoreographer.setPaused(false);
            ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay());
        }
        controllers.put(c.get(), c);
        current = c.get();
        idle(1500);
        return c.get();
    }

    /** Starts each activity the current one starts, until one settles; returns the last. */
    public Activity follow() throws Exception {
        return follow(20);
    }

    /** Like follow(), waiting at most waits x 200 ms for each next start. */
    @SuppressWarnings("unchecked")
    public Activity follow(int waits) throws Exception {
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                for (int w = 0; w < waits && next == null; w++) {
                    idle(200);
                    next = shadowOf(current).getNextStartedActivity();
                }
            }
            if (next == null || next.getComponent() == null) return current;
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            start(cls, next);
        }
        return current;
    }

    /** The window on top: the latest dialog while it shows, else the current activity's. */
    public View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    public View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        return id == 0 ? null : root().findViewById(id);
    }

    /** Taps the view with this id name, or else the first visible view showing this text. */
    public boolean tap(String idOrText) throws Exception {
        View v = find(idOrText);
        if (v == null) v = findText(root(), idOrText);
        if (v == null) return false;
        v.performClick();
        idle(1000);
        ActivityController<?> c = controllers.get(current);
        if (c != null && c.get() != current) {
            current = c.get();
            controllers.put(current, c);
        }
        follow(5);
        return true;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
            return c != null && c.isClickable() ? c : v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (offPage(g, g.getChildAt(i))) continue;
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A pager's page other than its current item (the pager keeps its neighbours attached beside it). */
    private static boolean offPage(ViewGroup g, View child) {
        if (!(g instanceof ViewPager) || ((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) return false;
        try {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(child.getLayoutParams()) != ((ViewPager) g).getCurrentItem();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible views, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(root(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (!offPage(g, g.getChildAt(i))) collect(g.getChildAt(i), out);
        }
    }

    public String screen() {
        Dialog d = ShadowDialog.getLatestDialog();
        String top = d != null && d.isShowing() ? " > " + d.getClass().getSimpleName() : "";
        return current.getClass().getSimpleName() + top + ": " + String.join(" | ", texts());
    }

    public void savePng(String file) throws Exception {
        View root = root();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
