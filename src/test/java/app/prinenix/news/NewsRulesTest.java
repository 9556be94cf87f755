/*
 * Calls NewsHtmlHelper's static methods directly with short markup and tag lists and checks the
 * results. process returns the cleaned html together with the table of contents, the summary
 * points and the SEO keywords pulled from the markup. The two detect methods map tags and text to
 * coin symbols, and the last test checks that partial words do not match.
 */
package app.prinenix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.prinenix.helper.NewsHtmlHelper;

/** NewsHtmlHelper's handling of the article markup: keyword lines, contents, summary points, related coins. */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest {

    @Test
    public void keywordParagraphIsRemovedAndCollected() {
        // Keywords are split on both the comma and the Arabic comma; the one-letter "x" is dropped
        // and the repeated "Solana" appears once, in first-seen order.
        NewsHtmlHelper.ProcessResult r = NewsHtmlHelper.process(
                "<p>Intro</p><p>Target keywords: Solana, x، Fed,Solana</p><p>End</p>");
        assertEquals(Arrays.asList("Solana", "Fed"), r.seoKeywords);
        // The keyword paragraph itself leaves the html while the paragraphs around it stay.
        assertFalse(r.html.toLowerCase().contains("keywords"));
        assertTrue(r.html.contains("Intro") && r.html.contains("End"));
        // Null input gives empty html and empty lists rather than null.
        NewsHtmlHelper.ProcessResult none = NewsHtmlHelper.process(null);
        assertEquals("", none.html);
        assertTrue(none.tocItems.isEmpty() && none.seoKeywords.isEmpty());
    }

    @Test
    public void contentsFromH2ElseH3AndSummaryFromLongListItems() {
        // The inline tag inside the h2 is flattened to its text; the one-letter h2 is dropped; the
        // h3 is ignored because an h2 exists; "short" is too short to be a point, and of the four
        // long items only the first three are kept.
        NewsHtmlHelper.ProcessResult r = NewsHtmlHelper.process(
                "<h2>Price <i>action</i></h2><h3>Detail</h3><h2>X</h2><ul><li>short</li><li>First long point</li>"
                        + "<li>Second long point</li><li>Third long point</li><li>Fourth long point</li></ul>");
        assertEquals(1, r.tocItems.size());                 // one-letter heading dropped, h3 unused
        assertEquals("Price action", r.tocItems.get(0).title);
        assertEquals(Arrays.asList("First long point", "Second long point", "Third long point"), r.summaryPoints);

        // With no h2, h3 headings form the contents; with no list items, the headings also serve
        // as summary points.
        NewsHtmlHelper.ProcessResult h3 = NewsHtmlHelper.process("<h3>Only detail</h3><p>text</p>");
        assertEquals("Only detail", h3.tocItems.get(0).title);
        assertEquals(Arrays.asList("Only detail"), h3.summaryPoints);   // headings stand in for points
    }

    @Test
    public void relatedCoinsFromTagsThenFromText() {
        // The four tags yield only BTC and ETH, each once, with BTC first.
        assertEquals(Arrays.asList("BTC", "ETH"),
                NewsHtmlHelper.detectSymbolsFromTags(new ArrayList<>(Arrays.asList("بیت کوین", "BTC", "Ethereum", "btcusdt"))));
        assertTrue(NewsHtmlHelper.detectSymbolsFromTags(null).isEmpty());
        // When the tags already give a symbol, the text's mention of gold and Solana adds nothing.
        assertEquals(Arrays.asList("BTC"),
                NewsHtmlHelper.detectRelatedSymbols(new ArrayList<>(Arrays.asList("bitcoin")), "Gold and Solana", null));
        // With no tags, the Persian title and "xau" in the body lead to PAXG.
        assertEquals(Arrays.asList("PAXG"),
                NewsHtmlHelper.detectRelatedSymbols(new ArrayList<>(), "قیمت طلا", "<p>xau</p>"));
    }

    @Test
    public void relatedCoinsNeedTheWholeAliasOrWord() {
        // A two-letter tag that names no coin yields nothing.
        assertTrue(NewsHtmlHelper.detectSymbolsFromTags(new ArrayList<>(Arrays.asList("ai"))).isEmpty());
        // the stablecoin's full name holds the letters "eth"
        assertEquals(Arrays.asList("USDT"),
                NewsHtmlHelper.detectSymbolsFromTags(new ArrayList<>(Arrays.asList("Tether"))));
        // "absolutely" holds the letters of SOL, yet only the whole word "Gold" counts.
        assertEquals(Arrays.asList("PAXG"),
                NewsHtmlHelper.detectRelatedSymbols(new ArrayList<>(), "Gold is something absolutely stable", null));
        // Both tickers are found as whole words and returned in this order.
        assertEquals(Arrays.asList("ETH", "SOL"),
                NewsHtmlHelper.detectRelatedSymbols(new ArrayList<>(), "ETH and SOL rally", null));
    }
}
