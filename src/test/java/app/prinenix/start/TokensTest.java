/*
 * Checks which token ApiHeaders puts in the Authorization header and how Splash renews an expired
 * token before going on to Main. The renewal test makes initial-data answer status 401. It then
 * checks the logged-in path, where the refresh token yields a new user token, and the guest path,
 * where a new guest token is fetched and the normal answer is put back for the retry.
 */
package app.prinenix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.ApiHeaders;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.Splash;

/** The bearer token requests carry, and the renewal of an expired token at the start. */
@RunWith(RobolectricTestRunner.class)
public class TokensTest {

    private final PrefManager pref = AppController.getInstance().getPrefManger();

    @Test
    public void bearerIsTheUsersTokenOnlyWhenLoggedInWithOne() {
        pref.setToken("guest-1");
        pref.setUserToken("user-1");
        assertEquals("Bearer guest-1", ApiHeaders.auth().get("Authorization"));
        pref.setLogin();
        assertEquals("Bearer user-1", ApiHeaders.auth().get("Authorization"));
        // An empty user token counts as none, so the guest token is sent even while logged in.
        pref.setUserToken("");
        assertEquals("Bearer guest-1", ApiHeaders.auth().get("Authorization"));
        // No step in this test sets a language, and the local header is expected to be fa.
        assertEquals("fa", ApiHeaders.auth().get("local"));
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheStartGoesOn() throws Exception {
        AppDriver app = new AppDriver();
        try {
            // Keeps the normal answer so it can be put back for the guest retry.
            String initial = StartTest.get(app.server.url() + "/api/v1/initial-data");
            app.server.put("GET initial-data", "{\"status\":\"401\",\"status_text\":\"token expired\",\"content\":{}}");

            // Logged in: the refresh token buys a new user token and Main opens.
            StartTest.laterRun(app);
            pref.setLogin();
            pref.setUserToken("expired-user-token");
            pref.setRefreshToken("refresh-token-test");
            app.start(Splash.class, new Intent(Intent.ACTION_MAIN));
            app.follow();
            assertTrue(app.current instanceof MainActivity);
            assertEquals("user-token-test", pref.getUserToken());

            // A guest: a new guest token, then initial-data again (answered normally this time).
            pref.setLogout();
            pref.setToken("expired-guest-token");
            app.start(Splash.class, new Intent(Intent.ACTION_MAIN));
            // The guest token is renewed during start, before the normal answer is restored;
            // follow() then fetches initial-data again.
            assertEquals("guest-token-1", pref.getToken());
            app.server.put("GET initial-data", initial);
            app.follow();
            assertTrue(app.current instanceof MainActivity);
        } finally {
            app.stop();
        }
    }
}
