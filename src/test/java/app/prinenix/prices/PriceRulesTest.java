package app.prinenix.prices;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prinenix.helper.GlobalMarketHours;
import app.prinenix.helper.SearchCoinSort;
import app.prinenix.model.Crypto;

/** The rules the Prices tab rests on: search ordering and the global markets' open/closed hours. */
@RunWith(RobolectricTestRunner.class)
public class PriceRulesTest {

    private static Crypto coin(String slug, String symbol, String name, String rank) {
        Crypto c = new Crypto();
        c.setShortName(slug);
        c.setSymbol(symbol);
        c.setName(name);
        c.setRank(rank);
        return c;
    }

    private static List<String> symbols(List<Crypto> l) {
        List<String> out = new ArrayList<>();
        for (Crypto c : l) out.add(c.getSymbol());
        return out;
    }

    @Test
    public void searchOrder_exactThenPrefixThenNameThenSubstring_thenRank() {
        ArrayList<Crypto> l = new ArrayList<>(Arrays.asList(
                coin("x-sol", "XSOL", "Other", "1"),            // substring of symbol: 3
                coin("sola", "SOLA", "Sola", "9"),              // symbol prefix: 1
                coin("nothing", "NO", "None", "2"),             // no match: 4
                coin("solana", "SOL", "Solana", "5"),           // exact symbol: 0
                coin("wrapped", "WSOL", "Solar Wrapped", "4"),  // name prefix: 2
                coin("solid", "SOLID", "Solid", "null")));      // prefix: 1, rank missing -> last of its score
        SearchCoinSort.sortByRelevanceAndRank(l, " SOL ");
        assertEquals(Arrays.asList("SOL", "SOLA", "SOLID", "WSOL", "XSOL", "NO"), symbols(l));

        // An empty query orders by rank alone; ranks parse as numbers ("10" after "9"), ties go by name.
        ArrayList<Crypto> r = new ArrayList<>(Arrays.asList(
                coin("a", "A", "Beta", "10"), coin("b", "B", "Alpha", "9"), coin("c", "C", "Alpha2", "9.0")));
        SearchCoinSort.sortByRelevanceAndRank(r, "");
        assertEquals(Arrays.asList("B", "C", "A"), symbols(r));
    }

    /** Each market's phase at this instant, by the helper's own rule (its windows and session builder). */
    private static String phases(long now) throws Exception {
        java.lang.reflect.Method markets = GlobalMarketHours.class.getDeclaredMethod("markets");
        markets.setAccessible(true);
        Object[] windows = (Object[]) markets.invoke(null);
        java.lang.reflect.Method build = GlobalMarketHours.class.getDeclaredMethod("buildSession",
                windows.getClass().getComponentType(), long.class);
        build.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        for (Object w : windows) {
            GlobalMarketHours.Session s = (GlobalMarketHours.Session) build.invoke(null, w, now);
            sb.append(s.id).append('=').append(s.phase).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void globalMarketHours_openClosedAndWeekend() throws Exception {
        // Wed 2025-06-04 14:00 UTC: New York 10:00 (open), Berlin 16:00 (open), Tokyo 23:00 (closed).
        assertEquals("us=open europe=open asia=closed", phases(1749045600000L));
        // Same day 20:30 UTC: New York 16:30, just past its 16:00 close.
        assertEquals("us=closed europe=closed asia=closed", phases(1749069000000L));
        // Sat 2025-06-07 14:00 UTC: every market on weekend.
        assertEquals("us=weekend europe=weekend asia=weekend", phases(1749304800000L));
    }
}
