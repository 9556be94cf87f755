/*
 * Starts the news-related activities through an AppDriver with intents like those the app's
 * navigation sends, then checks the texts shown, the list size and paging state, and which screen
 * a tap opens. ListActivity's private paging fields are read by reflection after forced scrolls.
 * One test replaces the driver's answer for the package route before the screen starts to check
 * the video path. Each test gets a fresh driver in setUp and stops it in tearDown.
 */
package app.prinenix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.activity.BookmarkList;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.activity.SinglePackage;

/** News lists: news list with paging, bookmarks, server landing page, learn landing, VIP article. */
@RunWith(RobolectricTestRunner.class)
public class NewsListsTest {

    private AppDriver app;

    /**
     * The driver is built first, then login and a token are stored, before any screen starts.
     */
    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        AppController.getInstance().getPrefManger().setLogin();
        AppController.getInstance().getPrefManger().setToken("tok");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Scrolls to the last item, then measures and lays out the list at its current size so the
     * scroll takes effect without a frame; the extra one-pixel scrollBy fires the scroll listeners
     * that request the next page.
     */
    private void scrollToEnd(RecyclerView r) {
        r.scrollToPosition(r.getAdapter().getItemCount() - 1);
        r.measure(View.MeasureSpec.makeMeasureSpec(r.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(r.getHeight(), View.MeasureSpec.EXACTLY));
        r.layout(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
        r.scrollBy(0, 1);
        app.idle(800);
    }

    @Test
    public void newsListPagesAndStopsAtTheLastPage() throws Exception {
        // A banner of type 3 / HomeNavigator "newsList" open the list with contentId and title.
        ListActivity a = app.start(ListActivity.class, new Intent().putExtra("contentId", "1").putExtra("contentTitle", "Latest"));
        // Both the title extra and the first page's items must be shown.
        List<String> t = app.texts();
        assertTrue(t.toString(), t.contains("Latest") && t.contains("Weekly Bitcoin analysis"));
        RecyclerView r = (RecyclerView) app.find("recycler_view");
        // The first page holds five items.
        assertEquals(5, r.getAdapter().getItemCount());

        scrollToEnd(r);                  // asks page 2, which is empty: the last page
        // currentPage becomes 2 once page 2 is asked for, and the empty answer sets lastpage.
        assertEquals(2, field(a, "currentPage"));
        assertTrue((Boolean) field(a, "lastpage"));
        // With lastpage set, a second scroll to the end asks nothing: the page number and the item
        // count stay the same and the loader stays hidden.
        scrollToEnd(r);                  // no further request
        assertEquals(2, field(a, "currentPage"));
        assertEquals(5, r.getAdapter().getItemCount());
        assertFalse(app.find("loadmore").isShown());

        // The screen is compared by simple name, since SingleNews is not imported here.
        assertTrue(app.tap("Trading basics"));
        assertEquals("SingleNews", app.current.getClass().getSimpleName());
    }

    @Test
    public void bookmarkedArticles() throws Exception {
        // The list shows the bookmarked article and tapping it opens the article screen.
        app.start(BookmarkList.class, new Intent());
        assertTrue(app.texts().toString(), app.texts().contains("Weekly Bitcoin analysis"));
        assertTrue(app.tap("Weekly Bitcoin analysis"));
        assertEquals("SingleNews", app.current.getClass().getSimpleName());
    }

    @Test
    public void serverLandingPage() throws Exception {
        // An empty "string" extra is passed; the page still shows its title and both server
        // sections.
        app.start(LandingActivity.class, new Intent().putExtra("id", "4").putExtra("title", "Promo").putExtra("string", ""));
        List<String> t = app.texts();
        assertTrue(t.toString(), t.contains("Promo") && t.contains("Latest news") && t.contains("Top coins"));
    }

    @Test
    public void learnLandingOpensALesson() throws Exception {
        // HomeNavigator "lessons" (the Home tool) sends learnMode.
        app.start(LandingActivity.class, new Intent().putExtra("learnMode", true));
        // In learnMode the landing page shows the lesson sections, and tapping a lesson opens the
        // article screen.
        List<String> t = app.texts();
        assertTrue(t.toString(), t.contains("📘 Crypto basics") && t.contains("Beginner lessons"));
        assertTrue(app.tap("Weekly Bitcoin analysis"));
        assertEquals("SingleNews", app.current.getClass().getSimpleName());
    }

    @Test
    public void trainingPackageListsItsVideoCategories() throws Exception {
        // The package's title and both category names must appear.
        app.start(SinglePackage.class, new Intent().putExtra("id", "1"));
        assertTrue(app.texts().toString(), app.texts().contains("Crypto 101"));
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Basics", "Trading")));   // the two categories
    }

    @Test
    public void trainingPackagePlaysItsOwnVideo() throws Exception {
        // The answer uses the {{URL}} placeholder; the assertion below shows it becomes the
        // server's own address in the video path.
        app.server.put("GET training/package", "{\"status\":200,\"content\":{\"package\":{\"video\":\"{{URL}}/img/course.mp4\","
                + "\"description\":\"Basics\",\"title\":\"Crypto 101\",\"prerequisite\":\"None\",\"totalVideos\":\"0\",\"totalHours\":\"0\"}}}");
        SinglePackage p = app.start(SinglePackage.class, new Intent().putExtra("id", "1"));
        VideoView v = p.findViewById(R.id.videoView);
        // The VideoView shadow records the path handed to the view, so no playback is needed.
        assertEquals(app.server.url() + "/img/course.mp4", shadowOf(v).getVideoPath());
    }

    @Test
    public void vipArticleFromItsLink() throws Exception {
        // A VIP article opens from a custom-scheme view intent whose host is the article id.
        app.start(SignalNewsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app.prinenix.vipnews://103")));
        List<String> t = app.texts();
        assertTrue(t.toString(), t.contains("Market waits for the Fed"));
    }
}
