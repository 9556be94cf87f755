package app.prinenix;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.Splash;

/**
 * The start command (README): launches the launcher activity against the backend stand-in, follows it to the
 * screen it settles on, prints that screen and saves target/screen-N.png; -Dtaps=id1,id2 taps views in order
 * (an entry id=text types the text into that field);
 * -Dlog prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("log") != null) ShadowLog.stream = System.out;
        AppDriver app = new AppDriver();
        try {
            app.start(Splash.class, new Intent(Intent.ACTION_MAIN));
            app.follow();
            show(app, 0);
            String taps = System.getProperty("taps", "");
            int n = 0;
            for (String t : taps.split(",")) {
                if (t.trim().isEmpty()) continue;
                int eq = t.indexOf('=');
                if (eq > 0 && app.find(t.substring(0, eq).trim()) instanceof EditText) {
                    ((EditText) app.find(t.substring(0, eq).trim())).setText(t.substring(eq + 1));
                    System.out.println("type " + t);
                    continue;
                }
                System.out.println("tap " + t + (app.tap(t.trim()) ? "" : ": no such view"));
                show(app, ++n);
            }
        } finally {
            app.stop();
        }
    }

    private static void show(AppDriver app, int n) throws Exception {
        String png = "target/screen-" + n + ".png";
        app.savePng(png);
        System.out.println("SCREEN " + app.screen());
        if (app.current instanceof MainActivity) System.out.println("TAB " + MainActivity.bottomBar.getCurrentTab().getTitle());
        System.out.println("saved " + png);
    }
}
