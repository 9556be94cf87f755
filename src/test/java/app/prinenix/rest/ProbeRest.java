package app.prinenix.rest;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.view.activity.ClubActivity;
import app.prinenix.view.profile.AchievementsV2Activity;
import app.prinenix.view.wheel.WheelV2Activity;

/** Temporary probe. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeRest {
    @Test
    public void wheel() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            String st = RestTest.get(app, "wheel/state");
            app.server.put("GET wheel/state", st.replace("\"can_spin\":true", "\"can_spin\":false").replace("\"spins_left\":2", "\"spins_left\":0"));
            app.start(WheelV2Activity.class, new Intent());
            app.server.put("GET wheel/state", st);
            System.out.println("PROBE W1 " + app.screen() + " spin=" + app.find("wheel_spin_btn").isEnabled() + " ad=" + app.find("wheel_ad_card").isEnabled());
            app.find("wheel_ad_card").performClick();
            app.idle(3000);
            System.out.println("PROBE W2 " + app.screen() + " toast=" + ShadowToast.getTextOfLatestToast());
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d != null) { d.dismiss(); app.idle(500); }
            System.out.println("PROBE W2b " + app.screen() + " spin=" + app.find("wheel_spin_btn").isEnabled());
            System.out.println("PROBE W3 " + app.server.received);
        } finally {
            app.stop();
        }
    }

    @Test
    public void ach() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            app.start(AchievementsV2Activity.class, new Intent());
            System.out.println("PROBE A1 " + app.screen());
            app.tap("دریافت جایزه");
            System.out.println("PROBE A2 " + app.screen() + " toast=" + ShadowToast.getTextOfLatestToast());
        } finally {
            app.stop();
        }
    }

    @Test
    public void club() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            AppController.getInstance().getPrefManger().setVipMember(false);
            AppController.getInstance().getPrefManger().setShowSignalTab(true);
            app.start(ClubActivity.class, new Intent());
            System.out.println("PROBE C1 " + app.screen());
            app.savePng("target/probe-c1.png");
            System.out.println("PROBE C2 " + app.server.received);
            app.tap("joinClubGlow");
            System.out.println("PROBE C3 " + app.screen());
            org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
            app.tap("result");
            app.idle(1000);
            System.out.println("PROBE C4 " + app.screen());
            System.out.println("PROBE C5 " + app.server.received);
        } finally {
            app.stop();
        }
    }
}
