/*
 * Drives the referral, withdrawal and leaderboard screens through AppDriver under Robolectric,
 * reusing ProfileTest's login seeding and click helpers. Some tests replace one route's response
 * in app.server with edited JSON before starting the screen. They then check the requests recorded
 * in app.server.received, along with the visible texts, toasts and started intents. The last test
 * calls LeagueRankRules directly and moves the league's maximum rank through PrefManager.
 */
package app.prinenix.profile;

import static app.prinenix.profile.ProfileTest.click;
import static app.prinenix.profile.ProfileTest.clickText;
import static app.prinenix.profile.ProfileTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.helper.LeagueRankRules;
import app.prinenix.view.activity.RankingActivity;
import app.prinenix.view.leaderboard.LeaderboardV2Activity;
import app.prinenix.view.profile.ProfileV2Activity;
import app.prinenix.view.profile.PublicProfileActivity;
import app.prinenix.view.referral.ReferralV2Activity;
import app.prinenix.view.withdrawal.WithdrawRequestActivity;

/** Referral, withdrawal and the leaderboard, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReferralWithdrawalTest {

    @Test
    public void referralSharesCodeNotifiesAFriendAndClaims() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            // The stored referral state response is read from the stubs folder and has_more is
            // forced to true, so the friends list has a second page to fetch.
            JSONObject state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/referral.json")),
                    StandardCharsets.UTF_8)).getJSONObject("GET referral/state");
            state.getJSONObject("content").getJSONObject("friends_pagination").put("has_more", true);
            // The override has to be in place before start, because the screen requests its state
            // when it launches.
            app.server.put("GET referral/state", state.toString());
            Activity ref = app.start(ReferralV2Activity.class, new Intent());
            List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("satoshi"));
            assertTrue(t.contains("alice"));
            // The end-of-list marker must stay hidden while more pages remain.
            assertFalse(t.contains("پایان فهرست دوستان"));
            NestedScrollView scroll = (NestedScrollView) app.find("ref_scroll");
            // Scrolling the NestedScrollView to the bottom of its child is what triggers loading
            // the next friends page.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            app.idle(800);
            // The recorded requests are printed on failure, and one of them must be a friends
            // request for page 2.
            assertTrue(app.server.received.toString(), app.server.received.stream()
                    .anyMatch(r -> r.startsWith("GET referral/friends") && r.contains("page=2")));
            // After page 2 arrives, the list reports its end.
            assertTrue(app.texts().contains("پایان فهرست دوستان"));
            clickText(app, "اشتراک‌گذاری دعوت");
            // Sharing starts a chooser; the real send intent sits in its EXTRA_INTENT, and its
            // text must include the user name.
            Intent chooser = shadowOf(ref).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("test"));
            clickText(app, "Two active friends");
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Two active friends"));
            // The reminder takes two steps: one row opens the sheet, and its send button fires the
            // request whose toast is checked.
            clickText(app, "یادآوری 🔔");
            clickText(app, "ارسال یادآوری");
            assertEquals("یادآوری ارسال شد 🔔", ShadowToast.getTextOfLatestToast());
        } finally {
            app.stop();
        }
    }

    @Test
    public void withdrawalPathFromTheCoinWalletShowsRoutesWinnersAndPrize() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            app.start(ProfileV2Activity.class, new Intent());
            click(app, "lud_close");
            // Tapping the coin wallet on the profile is the way into the withdrawal screen.
            app.tap("profile_wallet_coin");
            assertEquals("WithdrawalV2Activity", app.current.getClass().getSimpleName());
            List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("Points board"));
            assertTrue(t.contains("۱۲٬۵۰۰ کوین"));
            assertTrue(t.contains("Claim your prize"));
            ((EditText) app.find("prize_claim_field")).setText("TXYZ1234567890abcdef");
            click(app, "prize_claim_submit");
            assertEquals("ثبت شد", ShadowToast.getTextOfLatestToast());
            app.tap("wd_btn_request");
            assertEquals("WithdrawRequestActivity", app.current.getClass().getSimpleName());
        } finally {
            app.stop();
        }
    }

    @Test
    public void withdrawRequestSendsAddressAndShowsHistory() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            app.start(WithdrawRequestActivity.class, new Intent());
            List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("Coin withdrawal"));
            // The history must show all three payout states at once.
            assertTrue(t.toString(), t.contains("پرداخت شده") && t.contains("در حال بررسی") && t.contains("پرداخت نشده"));
            ((EditText) app.find("wrq_wallet")).setText("0xabcdef0123456789abcdef0123456789abcdef01");
            click(app, "wrq_submit");
            // Submitting opens a confirmation, and its send row is what actually sends the
            // request.
            clickText(app, "ارسال");
            app.idle(800);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("درخواست ثبت شد"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void withdrawFormChecksShowTheirMessages() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            app.start(WithdrawRequestActivity.class, new Intent());
            ((EditText) app.find("wrq_wallet")).setText(" 0x12345 ");
            click(app, "wrq_submit");
            assertEquals("آدرس کیف‌پول را کامل وارد کن", ShadowToast.getTextOfLatestToast());
            // Routes are replaced with a response whose quota is missing, and the screen is
            // started again to load it.
            app.server.put("GET withdrawal/routes", "{\"status\":200,\"status_text\":\"ok\",\"content\":{\"balance\":{\"coin\":50,\"gem\":0,\"usd\":0.01},\"quota\":{\"has_quota\":false,\"label\":\"No slot yet\"}}}");
            app.start(WithdrawRequestActivity.class, new Intent());
            assertTrue(app.texts().contains("سهمیه برداشت فعال نیست"));
            // Without a quota the screen shows the no-quota label and disables submit.
            assertFalse(app.find("wrq_submit").isEnabled());
        } finally {
            app.stop();
        }
    }

    @Test
    public void leaderboardBoardsPeriodsAndPublicProfile() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            // The board extra picks the points board when the screen opens.
            app.start(LeaderboardV2Activity.class, new Intent().putExtra("board", "points"));
            assertTrue(app.texts().contains("vitalik"));
            clickText(app, "Today");
            // Switching the period and then the board changes which players are listed.
            clickText(app, "Pulse");
            assertTrue(app.texts().toString(), app.texts().contains("satoshi"));
            app.tap("satoshi");
            assertEquals("PublicProfileActivity", app.current.getClass().getSimpleName());
            // The public profile receives the tapped row's user id as an int extra.
            assertEquals(12, app.current.getIntent().getIntExtra("userId", 0));
            List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("satoshi"));
            assertTrue(t.contains("سطح ۷ — تحلیلگر"));
            assertTrue(t.contains("۲ از ۴"));
            // The public profile's content must be taller than its scroll view.
            assertTrue(((NestedScrollView) app.find("pp_scroll")).canScrollVertically(1));
        } finally {
            app.stop();
        }
    }

    @Test
    public void publicProfileShowsTheJoinDateOfADateOnlyMemberSince() throws Exception {
        AppDriver app = new AppDriver();
        try {
            // English is set before the start so that the date and streak are written in English.
            loggedIn().setAppLang("en");
            app.start(PublicProfileActivity.class, new Intent().putExtra("userId", 12));
            TextView meta = (TextView) app.find("pp_meta");
            // A member-since value given as a date only must still be formatted as a day, month
            // and year, followed by the streak.
            assertEquals("Member since 1 February 2024 · A 9-day streak", meta.getText().toString());
        } finally {
            app.stop();
        }
    }

    @Test
    public void olderRankingShowsDailyAndWeeklyBoards() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn();
            app.start(RankingActivity.class, new Intent());
            List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("جدول رتبه بندی"));
            assertTrue(t.toString(), t.contains("alice"));
            assertTrue(t.toString(), t.contains("این هفته"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void leagueRankRulesGateOpeningByRank() {
            // parseRank keeps only the digits, so "#12" and "1a2" both give 12; no digits, null or
            // a value past the int range give 0.
            assertEquals(12, LeagueRankRules.parseRank("#12"));
            assertEquals(12, LeagueRankRules.parseRank("1a2"));
            assertEquals(0, LeagueRankRules.parseRank("abc"));
            assertEquals(0, LeagueRankRules.parseRank(null));
            assertEquals(0, LeagueRankRules.parseRank("99999999999"));
            // With no maximum stored, maxRank is 150, and a rank is tradable up to and including
            // that limit, whether passed as an int or a string.
            assertEquals(150, LeagueRankRules.maxRank());
            assertTrue(LeagueRankRules.isTradableForOpen(1));
            assertTrue(LeagueRankRules.isTradableForOpen("150"));
            assertFalse(LeagueRankRules.isTradableForOpen(151));
            // A rank of 0 or a rank with no digits counts as over the maximum.
            assertTrue(LeagueRankRules.isOverMaxRank(0));
            assertTrue(LeagueRankRules.isOverMaxRank("—"));
            // A stored maximum replaces the default, and the over-rank message names the stored
            // limit.
            AppController.getInstance().getPrefManger().setMaxRankInLeague(100);
            assertEquals(100, LeagueRankRules.maxRank());
            assertTrue(LeagueRankRules.isOverMaxRank(101));
            assertTrue(LeagueRankRules.overRankMessage().contains("100"));
            // Storing 0 brings the default of 150 back, which also leaves the shared preference as
            // this test found it.
            AppController.getInstance().getPrefManger().setMaxRankInLeague(0);
            assertEquals(150, LeagueRankRules.maxRank());
    }
}
