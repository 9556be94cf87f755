/*
 * Checks DeepLinkParser.parse on real Uri objects under Robolectric. Custom schemes are matched
 * regardless of case and take the id from the host or from the path. Web links give a result only
 * for the app's own hosts. check passes the link as the assertion message, so a failing case names
 * itself.
 */
package app.prinenix.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkParserTest {

    private static void check(String link, String type, String id) {
        DeepLinkParser.Result r = DeepLinkParser.parse(Uri.parse(link));
        assertEquals(link, type, r.type);
        assertEquals(link, id, r.id);
    }

    @Test
    public void customSchemesTakeTheIdFromHostOrPath() {
        check("app.prinenix.news://123", DeepLinkParser.TYPE_NEWS, "123");
        check("app.prinenix.price:///bitcoin", DeepLinkParser.TYPE_COIN, "bitcoin");
        check("APP.PRINENIX.VIPNEWS://77?ref=push", DeepLinkParser.TYPE_VIP_NEWS, "77");
    }

    @Test
    public void webLinksOfTheAppHostsOnly() {
        check("https://www.newsapp.example/en/coin/btc", DeepLinkParser.TYPE_COIN, "btc");
        check("http://newsapp-alt.example/news/55#top", DeepLinkParser.TYPE_NEWS, "55");
        assertNull(DeepLinkParser.parse(Uri.parse("https://other.example/news/55")));
        // A share URL built from a blank id must not parse, and a Result with an empty id counts
        // as invalid.
        assertNull(DeepLinkParser.parse(Uri.parse(DeepLinkParser.newsShareUrl(" "))));
        assertFalse(new DeepLinkParser.Result(DeepLinkParser.TYPE_NEWS, "").isValid());
    }
}
