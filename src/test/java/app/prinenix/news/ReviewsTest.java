/*
 * Starts the analyses screens through an AppDriver and checks likes, reports, replies, writing an
 * analysis and the user's own list through texts, toasts and the screen that opens. Like counts
 * are read from RecyclerView rows; the like state has to survive rows being bound again, which the
 * tests force by scrolling a longer list or calling notifyDataSetChanged. One test replaces the
 * driver's answer for the reviews route with twelve generated analyses before the screen starts.
 * Each test gets a fresh driver in setUp and stops it in tearDown.
 */
package app.prinenix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.activity.AddReviewActivity;
import app.prinenix.view.activity.AllReviewsActivity;
import app.prinenix.view.activity.MyReviews;

/** Analyses: the list with like, unlike, report and replies, writing one, the author's profile, my analyses. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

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

    private String toast() {
        // No toast yet gives "", so the equals checks below never hit null.
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? "" : t.toString();
    }

    @Test
    public void analysesLikeUnlikeReportRepliesAndAuthor() throws Exception {
        // SingleNews "more analyses" opens the list with the article id.
        app.start(AllReviewsActivity.class, new Intent().putExtra("id", "101"));
        // The list shows the analysis title, its author and its like count of 10.
        List<String> t = app.texts();
        assertTrue(t.toString(), t.contains("به نظرم بالا میره") && t.contains("satoshi") && t.contains("10"));

        click("voteLayout");          // liked before: unlike
        assertTrue(app.texts().contains("9"));
        click("voteLayout");          // like again
        assertTrue(app.texts().contains("10"));

        // Report opens a list of reasons; the spam reason is tapped by its label, then sent.
        click("report");
        assertTrue(app.tap(app.current.getString(R.string.news_report_spam)));
        click("send");
        assertEquals("گزارش ثبت شد / Report sent", toast());

        // The replies link opens the replies screen, which shows the reply text.
        assertTrue(app.tap(app.current.getString(R.string.news_replies)));
        assertEquals("SingleReviewsActivity", app.current.getClass().getSimpleName());
        assertTrue(app.texts().toString(), app.texts().contains("Agreed"));

        // Tapping the author's name opens the public profile.
        app.tap("username");
        assertEquals("PublicProfileActivity", app.current.getClass().getSimpleName());
    }

    @Test
    public void replyUnlikedThenLikedAgainShowsItsCountBack() throws Exception {
        app.start(AllReviewsActivity.class, new Intent().putExtra("id", "101"));
        assertTrue(app.tap(app.current.getString(R.string.news_replies)));
        RecyclerView list = app.current.findViewById(R.id.recycler_view);
        // The first child is the first reply; its view references are kept, so the checks assume
        // the row is not rebound between taps.
        View row = list.getChildAt(0);
        TextView votes = row.findViewById(R.id.voteText);
        // Reply counts are shown in parentheses, unlike the analyses list.
        assertEquals("(3)", votes.getText().toString());
        row.findViewById(R.id.voteLayout).performClick();    // liked before: unlike
        app.idle(800);
        assertEquals("(2)", votes.getText().toString());
        row.findViewById(R.id.voteLayout).performClick();    // like again
        app.idle(800);
        assertEquals("(3)", votes.getText().toString());
    }

    /** The like count shown in the list's row for this position. */
    private static String votesAt(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws if the position is off screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.voteText)).getText().toString();
    }

    private static void voteAt(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.voteLayout).performClick();
    }

    @Test
    public void analysisLikeAndUnlikeAreKeptWhenTheRowScrollsAwayAndBack() throws Exception {
        // Twelve analyses make the list longer than the screen; each starts with 4 likes and not
        // liked.
        JSONArray reviews = new JSONArray();
        for (int i = 1; i <= 12; i++)
            reviews.put(new JSONObject().put("reviewId", "70" + i).put("title", "Analysis " + i).put("content", "Body " + i)
                    .put("rate", "4").put("likeCount", 4).put("user", new JSONObject().put("userId", "12").put("username", "satoshi"))
                    .put("dateCreated", "2025-06-01 10:30:00").put("isUserLiked", false).put("replyCount", 0));
        // Replaces this driver's answer for the reviews route before the screen starts.
        app.server.put("GET reviews", new JSONObject().put("status", 200).put("content", reviews).toString());
        app.start(AllReviewsActivity.class, new Intent().putExtra("id", "101"));
        RecyclerView list = app.current.findViewById(R.id.recycler_view);
        assertEquals("4", votesAt(list, 0));
        voteAt(list, 0);      // like
        app.idle(800);
        assertEquals("5", votesAt(list, 0));
        voteAt(list, 0);      // unlike
        app.idle(800);
        assertEquals("4", votesAt(list, 0));
        voteAt(list, 0);      // like again
        app.idle(800);

        for (int i = 0; i < 12; i++) list.scrollBy(0, 300);    // the row leaves the screen
        app.idle(500);
        for (int i = 0; i < 12; i++) list.scrollBy(0, -300);   // and comes back, bound again
        app.idle(500);
        // Rebinding still shows 5, so the like is kept in the row's data and not only in its view.
        assertEquals("5", votesAt(list, 0));
        voteAt(list, 0);      // still liked: this tap unlikes
        app.idle(800);
        assertEquals("4", votesAt(list, 0));
    }

    @Test
    public void replyLikeIsKeptWhenTheRepliesAreBoundAgain() throws Exception {
        app.start(AllReviewsActivity.class, new Intent().putExtra("id", "101"));
        assertTrue(app.tap(app.current.getString(R.string.news_replies)));
        RecyclerView list = app.current.findViewById(R.id.recycler_view);
        // The second reply starts at 2 and not liked.
        assertEquals("(2)", votesAt(list, 1));
        voteAt(list, 1);      // not liked before: like
        app.idle(800);
        assertEquals("(3)", votesAt(list, 1));

        // The screen binds every row again when it appends a further page of replies.
        list.getAdapter().notifyDataSetChanged();
        app.idle(500);
        // After every row is bound again, the count stays at 3 and the next tap unlikes.
        assertEquals("(3)", votesAt(list, 1));
        voteAt(list, 1);      // still liked: this tap unlikes
        app.idle(800);
        assertEquals("(2)", votesAt(list, 1));
    }

    @Test
    public void writeAnalysisNeedsATitleThenIsSent() throws Exception {
        app.start(AddReviewActivity.class, new Intent().putExtra("id", "101"));
        // An empty form is refused with the missing-title message.
        click("submit");
        assertEquals(app.current.getString(R.string.err_msg_title), toast());
        ((EditText) app.find("title")).setText("Bullish week");
        ((EditText) app.find("review")).setText("Bitcoin keeps its support at 65k and the Fed will decide the next move.");
        // A sentiment is picked, then the submit button is tapped by its label.
        click("sentimentBullish");
        assertTrue(app.tap(app.current.getString(R.string.submit)));
        app.idle(500);
        // Success is shown as on-screen text, not as a toast.
        assertTrue(app.texts().toString(), app.texts().contains(app.current.getString(R.string.reviewsend)));
    }

    @Test
    public void myAnalysesShowTheirArticle() throws Exception {
        app.start(MyReviews.class, new Intent());
        List<String> t = app.texts();
        // Each of the user's analyses is listed with the title of its article.
        assertTrue(t.toString(), t.contains("Weekly Bitcoin analysis") && t.contains("به نظرم بالا میره"));
    }
}
