/*
 * Opens SingleNews through deep links, a web link or an id extra, waits for its data, and checks
 * the texts shown, the intents it starts, its dialogs and its toasts. Started activities are read
 * from the Robolectric shadow with getNextStartedActivity, so no second screen actually opens.
 * click performs a tap that opens no screen and then waits a fixed time. The rewarded-video test
 * advances the main looper in one-second steps so the dialog's polling can run.
 */
package app.prinenix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DeepLinkParser;
import app.prinenix.view.activity.CompleteImage;
import app.prinenix.view.activity.SingleNews;

/** Jobs on the article screen: read (links, images, share, locked content), like + video, bookmark, comment. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The driver is built first, then login and a token are stored, before any screen starts.
        app = new AppDriver();
        AppController.getInstance().getPrefManger().setLogin();
        AppController.getInstance().getPrefManger().setToken("tok");
    }

    /** A tap that opens no screen (AppDriver.tap waits for one). */
    private void click(String id) {
        // app.find throws on a missing id here, since the result is used without a null check.
        app.find(id).performClick();
        app.idle(800);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private SingleNews open(Intent intent) {
        // An extra second after start lets the article, comments and related lists arrive.
        SingleNews s = app.start(SingleNews.class, intent);
        app.idle(1000);
        return s;
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private String s(int res) {
        // Strings are read through the current activity, so they match the language the screen
        // uses.
        return app.current.getString(res);
    }

    private String toast() {
        // No toast yet gives "", so the equals and contains checks below never hit null.
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    @Test
    public void readArticleFromLinksWithImagesRelatedCoinsAndShare() throws Exception {
        // Opened from the custom-scheme link whose host is the article id.
        SingleNews s = open(link("app.prinenix.news://101"));
        List<String> t = app.texts();
        assertTrue(t.toString(), t.contains("Weekly Bitcoin analysis"));
        // The lines are joined so the sentence is found even inside a longer text entry.
        assertTrue(t.toString(), String.join("\n", t).contains("Analysts expect volatility around the Fed meeting."));
        assertTrue(t.contains("Great analysis, thanks!"));          // comments
        assertTrue(t.contains("Ethereum network upgrade"));         // similar news
        assertTrue(t.contains("bitcoin") && t.contains("ethereum")); // related coins (tag BTC, keyword Ethereum)

        // The image in the body opens CompleteImage with its address.
        Spanned body = (Spanned) ((TextView) app.find("content")).getText();
        // The image in the body is rendered as a ClickableSpan; the test takes the first span.
        ClickableSpan[] spans = body.getSpans(0, body.length(), ClickableSpan.class);
        assertTrue(spans.length > 0);
        spans[0].onClick(app.find("content"));
        // getNextStartedActivity returns the recorded intent without launching the screen.
        Intent img = shadowOf(s).getNextStartedActivity();
        assertEquals(CompleteImage.class.getName(), img.getComponent().getClassName());
        assertTrue(img.getStringExtra("imgurl").endsWith("/img/chart1.png"));

        // Share sends the article's own web link.
        app.find("headerShare").performClick();
        // Share starts a chooser; the real share intent sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must hold the web link DeepLinkParser builds for the same id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(DeepLinkParser.newsShareUrl("101")));

        // The article web link opens the same screen.
        open(link("https://www.newsapp.example/en/news/102"));
        // Opening a second screen through the https link must load an article again.
        assertTrue(app.texts().contains("Weekly Bitcoin analysis"));
    }

    @Test
    public void lockedArticleOffersVipMembership() throws Exception {
        // Opened with a plain id extra instead of a link.
        open(new Intent().putExtra("id", "103"));
        assertTrue(app.texts().contains("Market waits for the Fed"));
        // The locked article offers membership through this button, which shows JoinVipDialog.
        click("myGlowButton");
        assertEquals("JoinVipDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void likeThenWatchRewardedVideo() throws Exception {
        // the rewarded zone as Splash leaves it from initial-data
        AppController.getInstance().getPrefManger().setTapsellRewardedVideo("stub-tapsellRewardVideo");
        // The like count is shown with Persian digits.
        open(new Intent().putExtra("id", "101"));
        assertTrue(app.texts().contains("۸۷ 👍"));
        click("rate");
        assertEquals("EarnWithRateDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        // Starts the rewarded video from the dialog opened by the like button.
        click("seevideo");
        // the dialog polls each second until the ad stand-in has loaded
        for (int i = 0; i < 4; i++) {
            // idleFor advances the main looper clock by one second, so each round runs one poll;
            // four rounds leave time for the ad to load and pay out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            app.idle(300);
        }
        assertEquals("+۱ الماس / +1 gem", toast());
        // After the dialog closes, the like count has risen by one.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(app.texts().contains("۸۸ 👍"));
    }

    @Test
    public void bookmarkAndRemoveBookmark() throws Exception {
        open(new Intent().putExtra("id", "101"));
        // The same button toggles: the first tap adds the bookmark, the second removes it, each
        // with its own toast.
        click("headerBookmark");
        app.idle(500);
        assertEquals(s(R.string.addToBookmark), toast());
        click("headerBookmark");
        app.idle(500);
        assertEquals(s(R.string.removeFromBookmark), toast());
    }

    @Test
    public void commentIsSentAndTooShortOneIsRefused() throws Exception {
        open(new Intent().putExtra("id", "101"));
        EditText box = (EditText) app.find("cmText");
        // This text has exactly 15 characters and is refused as too short; the box keeps it.
        box.setText("exactly 15 char");
        click("send");
        assertTrue(toast(), toast().contains("کوتاه"));
        assertEquals("exactly 15 char", box.getText().toString());
        // A longer comment is sent: the toast confirms it and the box is cleared.
        box.setText("A long enough comment about the Fed");
        click("send");
        app.idle(500);
        assertTrue(toast(), toast().contains("ارسال شد"));
        assertEquals("", box.getText().toString());
    }
}
