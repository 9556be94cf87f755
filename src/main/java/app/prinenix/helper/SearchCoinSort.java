/*
 * Sorts coin search results in place, with one overload for Crypto and one for MarketCoin sharing
 * the same scoring. Order is relevance score ascending (0 is best), then rank ascending with
 * missing or non-positive ranks last, then name ignoring case. The query is trimmed and
 * lower-cased with Locale.US. An empty query scores every item 5, so only rank and name decide the
 * order.
 */
package app.prinenix.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prinenix.model.Crypto;
import app.prinenix.model.MarketCoin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * مرتب‌سازی نتایج جستجو: تطابق با نماد/نام بالا، سپس رتبه (از ۱ صعودی).
 */
public final class SearchCoinSort {

    private SearchCoinSort() {
    }

    /**
     * Lists of fewer than two items are left untouched; Collections.sort is stable, so fully tied
     * items keep their order.
     */
    public static void sortByRelevanceAndRank(@Nullable ArrayList<Crypto> items, @Nullable String query) {
        if (items == null || items.size() < 2) {
            return;
        }
        final String q = query == null ? "" : query.trim().toLowerCase(Locale.US);
        Collections.sort(items, new Comparator<Crypto>() {
            @Override
            public int compare(Crypto a, Crypto b) {
                // Null fields count as empty strings; for Crypto the short name fills the third,
                // slug-like slot.
                int scoreA = relevanceScore(safe(a.getSymbol()), safe(a.getName()), safe(a.getShortName()), q);
                int scoreB = relevanceScore(safe(b.getSymbol()), safe(b.getName()), safe(b.getShortName()), q);
                if (scoreA != scoreB) {
                    return Integer.compare(scoreA, scoreB);
                }
                int rankA = parseRank(a);
                int rankB = parseRank(b);
                if (rankA != rankB) {
                    return Integer.compare(rankA, rankB);
                }
                return safe(a.getName()).compareToIgnoreCase(safe(b.getName()));
            }
        });
    }

    public static void sortByRelevanceAndRank(@Nullable List<MarketCoin> items, @Nullable String query) {
        if (items == null || items.size() < 2) {
            return;
        }
        final String q = query == null ? "" : query.trim().toLowerCase(Locale.US);
        Collections.sort(items, new Comparator<MarketCoin>() {
            @Override
            public int compare(MarketCoin a, MarketCoin b) {
                int scoreA = relevanceScore(safe(a.symbol), safe(a.name), safe(a.slug), q);
                int scoreB = relevanceScore(safe(b.symbol), safe(b.name), safe(b.slug), q);
                if (scoreA != scoreB) {
                    return Integer.compare(scoreA, scoreB);
                }
                int rankA = parseRank(a);
                int rankB = parseRank(b);
                if (rankA != rankB) {
                    return Integer.compare(rankA, rankB);
                }
                return safe(a.name).compareToIgnoreCase(safe(b.name));
            }
        });
    }

    /**
     * For q "eth": symbol ETH scores 0, slug ethereum-classic scores 1, a name starting with Eth
     * scores 2, and Tether scores 3 because its name contains "eth". An item with no match scores
     * 4. The symbol and slug are checked before the name, so an exact symbol match outranks an
     * exact name match.
     */
    private static int relevanceScore(String symbol, String name, String slug, String q) {
        if (q.isEmpty()) {
            return 5;
        }
        String symLower = symbol.toLowerCase(Locale.US);
        String nameLower = name.toLowerCase(Locale.US);
        String slugLower = slug.toLowerCase(Locale.US);
        if (symLower.equals(q) || slugLower.equals(q)) {
            return 0;
        }
        if (symLower.startsWith(q) || slugLower.startsWith(q)) {
            return 1;
        }
        if (nameLower.startsWith(q)) {
            return 2;
        }
        if (symLower.contains(q) || nameLower.contains(q) || slugLower.contains(q)) {
            return 3;
        }
        return 4;
    }

    /**
     * A null, empty or "null" rank falls back to the display index.
     */
    private static int parseRank(Crypto coin) {
        if (coin == null) {
            return Integer.MAX_VALUE;
        }
        String rank = coin.getRank();
        if (rank == null || rank.isEmpty() || "null".equalsIgnoreCase(rank)) {
            rank = coin.getDisplayIndex();
        }
        return parseRankValue(rank);
    }

    private static int parseRank(MarketCoin coin) {
        if (coin == null) {
            return Integer.MAX_VALUE;
        }
        // Zero or negative ranks sort after all ranked coins.
        if (coin.rank > 0) {
            return coin.rank;
        }
        return Integer.MAX_VALUE;
    }

    private static int parseRankValue(@Nullable String rank) {
        if (rank == null || rank.isEmpty() || "null".equalsIgnoreCase(rank)) {
            return Integer.MAX_VALUE;
        }
        try {
            // Parsed as a double and truncated, so "12.0" gives 12 and "3.9" gives 3. Zero,
            // negative and unparseable values all become Integer.MAX_VALUE and sort last.
            int parsed = (int) Double.parseDouble(rank.trim());
            return parsed > 0 ? parsed : Integer.MAX_VALUE;
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    @NonNull
    private static String safe(@Nullable String value) {
        return value == null ? "" : value;
    }
}
