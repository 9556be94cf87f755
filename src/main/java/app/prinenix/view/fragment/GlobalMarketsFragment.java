/*
 * Shows a scrolling list of market instruments under three tabs (markets, commodities, forex),
 * filled from network requests and topped by a header of tab tiles, filter chips, an index ticker
 * and trading-session rows. Each load increments loadGeneration, shows loaders, and fetches into a
 * per-kind cache list. Callbacks drop any result whose captured generation is no longer current.
 * applyFilter then copies the matching cached items into the shared visible list, and the first
 * successful load attaches the adapter. While the fragment is resumed and not hidden, a Handler
 * reloads the current tab every 60 seconds and rebinds session hours every second. onDestroyView
 * invalidates pending loads and cancels this instance's requests.
 */
package app.prinenix.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.GlobalMarketHours;
import app.prinenix.helper.HomeTheme;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ListLoadingUi;
import app.prinenix.helper.MarketApi;
import app.prinenix.helper.MarketChips;
import app.prinenix.model.MarketInstrument;
import app.prinenix.view.adapter.MarketListAdapter;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

public class GlobalMarketsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String REQ_TAG = "market-global";
    private static final String TAB_MARKETS = "markets";
    private static final String TAB_COMMODITIES = "commodities";
    private static final String TAB_FOREX = "forex";
    /**
     * Interval between background reloads: 60,000 ms, one minute.
     */
    private static final long POLL_MS = 60_000L;

    /**
     * Adding the identity hash gives each fragment instance its own tag, for example
     * "market-global@1a2b", so the cancelAll in onDestroyView targets only requests this instance
     * started, not those of another instance.
     */
    private final String reqTag = REQ_TAG + "@" + Integer.toHexString(System.identityHashCode(this));

    private RecyclerView recycler;
    private MarketListAdapter adapter;
    private SwipeRefreshLayout swipe;
    private LottieAnimationView progressBar;
    private CardView progressBarMore;
    private LinearLayout nonet;
    private TextView nonetText;

    private View marketScrollHeader;
    private LinearLayout subChips, filterChips, tickerRow;
    private HorizontalScrollView subChipsScroll;
    private View filterChipsScroll;
    private View tickerScroll;
    private View listLoadingRow;
    private LinearLayout tileMarkets;
    private LinearLayout tileCommodities;
    private LinearLayout tileForex;
    private TextView tileMarketsTitle;
    private TextView tileCommoditiesTitle;
    private TextView tileForexTitle;
    private TextView tileMarketsHint;
    private TextView tileCommoditiesHint;
    private TextView tileForexHint;
    private View hoursUs, hoursEurope, hoursAsia;
    /**
     * True from loadTab until a callback of the current generation finishes; retryLoadIfStuck
     * reads it to spot a load that never completed.
     */
    private boolean loading;
    /**
     * Set once the first successful load attaches the adapter and cleared in onDestroyView; it
     * picks light-refresh versus full loading UI and decides whether errors show the error panel.
     */
    private boolean adapterAttached;
    /**
     * Each load captures the incremented value; callbacks compare it to the current value, so only
     * the newest load's responses touch the UI or caches.
     */
    private int loadGeneration;

    /**
     * Per-kind caches survive tab switches, so needsFetch can skip the network when a tab already
     * has data.
     */
    private final ArrayList<MarketInstrument> indices = new ArrayList<>();
    private final ArrayList<MarketInstrument> stocks = new ArrayList<>();
    private final ArrayList<MarketInstrument> commodities = new ArrayList<>();
    private final ArrayList<MarketInstrument> forex = new ArrayList<>();
    /**
     * The list the adapter was built with; applyFilter clears and refills this same instance and
     * then notifies the adapter, so it must not be reassigned.
     */
    private final ArrayList<MarketInstrument> visible = new ArrayList<>();

    private String selectedTab = TAB_MARKETS;
    /**
     * Markets sub-tab: "stocks" selects the stocks cache, and any other value selects indices.
     */
    private String subKind = "indices";
    /**
     * "all" or a category string matched exactly against each commodity's category in applyFilter.
     */
    private String commodityCat = "all";
    private String forexCat = "all";
    private ArrayList<GlobalMarketHours.Session> hours = new ArrayList<>();

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment;
     * both periodic runnables are posted here.
     */
    private final Handler handler = new Handler();
    /**
     * Reloads the current tab in refresh mode, then reposts itself, forming a chain that only
     * removeCallbacks in onPause, onHiddenChanged or onDestroyView stops.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // With refresh true, fullLoading becomes !adapterAttached, so a poll before the first
            // successful load still shows the full skeleton.
            loadTab(true);
            handler.postDelayed(this, POLL_MS);
        }
    };
    /**
     * Rebinds session hours once per second so open or closed states and countdowns in the header
     * stay current.
     */
    private final Runnable hoursRunnable = new Runnable() {
        @Override
        public void run() {
            bindHours();
            handler.postDelayed(this, 1000L);
        }
    };

    public static GlobalMarketsFragment newInstance() {
        return new GlobalMarketsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_market_list, container, false);
        recycler = v.findViewById(R.id.recycler_price);
        marketScrollHeader = v.findViewById(R.id.marketScrollHeader);
        progressBar = v.findViewById(R.id.progressBar);
        progressBarMore = v.findViewById(R.id.progressBar2);
        nonet = v.findViewById(R.id.nonet);
        nonetText = v.findViewById(R.id.nonettext);
        swipe = v.findViewById(R.id.swipe_refresh_layout);
        swipe.setOnRefreshListener(this);

        // The global header is inflated into marketScrollHeader with attachToRoot true, so every
        // header view below is looked up there. attachAdapter later passes this header to the
        // recycler so it scrolls with the list.
        inflater.inflate(R.layout.component_global_header, (ViewGroup) marketScrollHeader, true);
        tileMarkets = marketScrollHeader.findViewById(R.id.tileMarkets);
        tileCommodities = marketScrollHeader.findViewById(R.id.tileCommodities);
        tileForex = marketScrollHeader.findViewById(R.id.tileForex);
        tileMarketsTitle = marketScrollHeader.findViewById(R.id.tileMarketsTitle);
        tileCommoditiesTitle = marketScrollHeader.findViewById(R.id.tileCommoditiesTitle);
        tileForexTitle = marketScrollHeader.findViewById(R.id.tileForexTitle);
        tileMarketsHint = marketScrollHeader.findViewById(R.id.tileMarketsHint);
        tileCommoditiesHint = marketScrollHeader.findViewById(R.id.tileCommoditiesHint);
        tileForexHint = marketScrollHeader.findViewById(R.id.tileForexHint);
        hoursUs = marketScrollHeader.findViewById(R.id.hoursUs);
        hoursEurope = marketScrollHeader.findViewById(R.id.hoursEurope);
        hoursAsia = marketScrollHeader.findViewById(R.id.hoursAsia);
        tickerRow = marketScrollHeader.findViewById(R.id.marketTickerRow);
        tickerScroll = marketScrollHeader.findViewById(R.id.marketTickerScroll);
        subChips = marketScrollHeader.findViewById(R.id.globalSubChips);
        filterChips = marketScrollHeader.findViewById(R.id.globalFilterChips);
        filterChipsScroll = marketScrollHeader.findViewById(R.id.globalFilterChipsScroll);
        subChipsScroll = marketScrollHeader.findViewById(R.id.globalSubChipsScroll);
        listLoadingRow = marketScrollHeader.findViewById(R.id.listLoadingRow);

        // Each tile switches the tab via selectCategory, which reuses cached data when present.
        tileMarkets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCategory(TAB_MARKETS);
            }
        });
        tileCommodities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCategory(TAB_COMMODITIES);
            }
        });
        tileForex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCategory(TAB_FOREX);
            }
        });

        Button retry = v.findViewById(R.id.retry);
        // The retry button may be absent from the layout. When present, it reloads with refresh
        // equal to adapterAttached, so before the first success it uses full loading.
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTab(adapterAttached);
                }
            });
        }

        // Order of first setup: hours, chips and tile styling are bound before the first load,
        // which runs with refresh false and so always shows the full loading row.
        hours = GlobalMarketHours.snapshot();
        bindHours();
        rebuildChips();
        styleTiles();
        loadTab(false);
        return v;
    }

    /**
     * Restyles tiles and rebuilds chips for the new tab. If that tab's cache is empty, it clears
     * visible and notifies the adapter so the previous tab's rows disappear, then forces a
     * full-loading fetch. Otherwise it only refilters the cache without any request.
     */
    private void selectCategory(String tab) {
        selectedTab = tab;
        styleTiles();
        rebuildChips();
        if (needsFetch()) {
            visible.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // loadTab increments the generation, so a request still in flight for the previous tab
            // is ignored when it returns.
            loadTab(true, true);
        } else {
            applyFilter();
        }
    }

    /**
     * For markets, a fetch is needed only when both indices and stocks are empty; if either has
     * rows, the cached data is shown as is.
     */
    private boolean needsFetch() {
        if (TAB_MARKETS.equals(selectedTab)) {
            return indices.isEmpty() && stocks.isEmpty();
        }
        if (TAB_COMMODITIES.equals(selectedTab)) {
            return commodities.isEmpty();
        }
        return forex.isEmpty();
    }

    private void loadTab(boolean refresh) {
        // Derives fullLoading as !refresh || !adapterAttached: refresh with adapter attached gives
        // false (small progress card); a non-refresh load gives true; refresh before the adapter
        // exists also gives true.
        loadTab(refresh, !refresh || !adapterAttached);
    }

    private void loadTab(boolean refresh, boolean fullLoading) {
        final int gen = ++loadGeneration;
        loading = true;
        // Loaders are switched on before the request so the callbacks can later hide them.
        showLoading(refresh, fullLoading);
        if (TAB_MARKETS.equals(selectedTab)) {
            // The markets tab needs two endpoints, so its completion is counted in fetchPair
            // rather than handled per response.
            fetchPair("market/global/indices", "index", indices, "market/global/stocks", "stock", stocks, refresh, gen);
        } else if (TAB_COMMODITIES.equals(selectedTab)) {
            fetchOne("market/commodities", "commodity", commodities, refresh, gen);
        } else {
            fetchOne("market/forex", "forex", forex, refresh, gen);
        }
    }

    /**
     * On success, replaces the target cache's contents with the parsed array, hides loaders,
     * refilters, and attaches the adapter if this is the first success. On failure, the cache
     * keeps its previous contents.
     */
    private void fetchOne(String url, final String kind, final ArrayList<MarketInstrument> target,
                          final boolean refresh, final int gen) {
        MarketApi.get(url, reqTag, new MarketApi.ArrayCallback() {
            @Override
            public void onOk(org.json.JSONArray arr) {
                // Skips responses arriving after the fragment is detached or after a newer load,
                // or after onDestroyView, has bumped the generation.
                if (!isAdded() || gen != loadGeneration) {
                    return;
                }
                loading = false;
                // Clear then addAll replaces the cache rather than merging, so instruments missing
                // from the new response disappear.
                target.clear();
                target.addAll(MarketApi.parseList(arr, kind));
                hideLoaders();
                applyFilter();
                if (!adapterAttached) {
                    attachAdapter();
                }
            }

            @Override
            public void onErr(boolean retry) {
                if (!isAdded() || gen != loadGeneration) {
                    return;
                }
                loading = false;
                hideLoaders();
                // The error panel appears only while no adapter is attached; later failures leave
                // the last shown data in place.
                showErrorIfEmpty();
            }
        });
    }

    /**
     * Issues both requests at once and lets whichever callback arrives second finish the load
     * through finishPair.
     */
    private void fetchPair(String urlA, final String kindA, final ArrayList<MarketInstrument> targetA,
                           String urlB, final String kindB, final ArrayList<MarketInstrument> targetB,
                           final boolean refresh, final int gen) {
        // One-element arrays let both anonymous callbacks share and change the counter and the
        // failure flag, which captured final locals cannot do directly.
        final int[] pending = {2};
        final boolean[] failed = {false};
        MarketApi.get(urlA, reqTag, new MarketApi.ArrayCallback() {
            @Override
            public void onOk(org.json.JSONArray arr) {
                if (!isAdded() || gen != loadGeneration) {
                    return;
                }
                targetA.clear();
                targetA.addAll(MarketApi.parseList(arr, kindA));
                finishPair(pending, failed, refresh, gen);
            }

            @Override
            public void onErr(boolean retry) {
                // The error callbacks check only the generation, not isAdded, so they still count
                // down; finishPair repeats the isAdded check before touching views.
                if (gen != loadGeneration) {
                    return;
                }
                failed[0] = true;
                finishPair(pending, failed, refresh, gen);
            }
        });
        MarketApi.get(urlB, reqTag, new MarketApi.ArrayCallback() {
            @Override
            public void onOk(org.json.JSONArray arr) {
                if (!isAdded() || gen != loadGeneration) {
                    return;
                }
                targetB.clear();
                targetB.addAll(MarketApi.parseList(arr, kindB));
                finishPair(pending, failed, refresh, gen);
            }

            @Override
            public void onErr(boolean retry) {
                if (gen != loadGeneration) {
                    return;
                }
                failed[0] = true;
                finishPair(pending, failed, refresh, gen);
            }
        });
    }

    /**
     * Decrements the shared counter and proceeds only on the last response, while attached and
     * current. Example: the indices call succeeds (2 to 1, return) and the stocks call fails (1 to
     * 0, proceed with failed true). Indices has rows, so the data is shown. The error path is
     * taken only when both lists are empty and at least one call failed. Two successful empty
     * responses still attach the adapter, with an empty list.
     */
    private void finishPair(int[] pending, boolean[] failed, boolean refresh, int gen) {
        pending[0]--;
        if (pending[0] > 0 || !isAdded() || gen != loadGeneration) {
            return;
        }
        loading = false;
        hideLoaders();
        if (indices.isEmpty() && stocks.isEmpty() && failed[0]) {
            showErrorIfEmpty();
        } else {
            applyFilter();
            if (!adapterAttached) {
                attachAdapter();
            }
        }
    }

    /**
     * Builds the adapter over visible and installs it wrapped with marketScrollHeader as the
     * header row. Afterwards adapterAttached makes later loads use refresh-mode loaders.
     */
    private void attachAdapter() {
        adapter = new MarketListAdapter(getActivity(), visible);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(MarketListAdapter.withHeader(marketScrollHeader, adapter));
        recycler.setNestedScrollingEnabled(true);
        recycler.setVisibility(View.VISIBLE);
        adapterAttached = true;
    }

    /**
     * Rebuilds visible from the cache of the selected tab and its current chip, then notifies the
     * adapter if one exists. Before attachment, the filled list is shown when attachAdapter
     * creates the adapter.
     */
    private void applyFilter() {
        visible.clear();
        if (TAB_MARKETS.equals(selectedTab)) {
            ArrayList<MarketInstrument> src = "stocks".equals(subKind) ? stocks : indices;
            visible.addAll(src);
            // The ticker is built from indices whichever sub-tab is chosen, and is shown only on
            // the markets tab.
            bindTicker();
            if (tickerScroll != null) {
                tickerScroll.setVisibility(View.VISIBLE);
            }
        } else if (TAB_COMMODITIES.equals(selectedTab)) {
            for (int i = 0; i < commodities.size(); i++) {
                MarketInstrument it = commodities.get(i);
                // "all" passes every item; any other value requires an exact category match, so an
                // item with a null category appears only under "all".
                if ("all".equals(commodityCat) || commodityCat.equals(it.category)) {
                    visible.add(it);
                }
            }
            if (tickerScroll != null) {
                tickerScroll.setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < forex.size(); i++) {
                MarketInstrument it = forex.get(i);
                if ("all".equals(forexCat) || forexCat.equals(it.category)) {
                    visible.add(it);
                }
            }
            if (tickerScroll != null) {
                tickerScroll.setVisibility(View.GONE);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes every chip and then adds the set for the current tab, showing either the sub-chip
     * row (markets) or the filter-chip row (commodities, forex), never both.
     */
    private void rebuildChips() {
        subChips.removeAllViews();
        filterChips.removeAllViews();
        if (TAB_MARKETS.equals(selectedTab)) {
            if (subChipsScroll != null) {
                subChipsScroll.setVisibility(View.VISIBLE);
            }
            if (filterChipsScroll != null) {
                filterChipsScroll.setVisibility(View.GONE);
            }
            MarketChips.add(subChips, "stocks", getString(R.string.market_sub_stocks),
                    "stocks".equals(subKind), new MarketChips.Listener() {
                @Override
                public void onChip(String value) {
                    // The selected flag is fixed when a chip is added, so sub-chip taps rebuild
                    // the chips to move the highlight to the new subKind before refiltering.
                    subKind = value;
                    rebuildChips();
                    applyFilter();
                }
            });
            MarketChips.add(subChips, "indices", getString(R.string.market_sub_indices),
                    "indices".equals(subKind), new MarketChips.Listener() {
                @Override
                public void onChip(String value) {
                    subKind = value;
                    rebuildChips();
                    applyFilter();
                }
            });
            // Scrolls the rebuilt sub-chip row back to its start.
            scrollSubChipsToStart();
        } else if (TAB_COMMODITIES.equals(selectedTab)) {
            if (subChipsScroll != null) {
                subChipsScroll.setVisibility(View.GONE);
            }
            if (filterChipsScroll != null) {
                filterChipsScroll.setVisibility(View.VISIBLE);
            }
            // Each value here must equal the category strings carried by parsed instruments, since
            // applyFilter compares them exactly.
            addFilter(filterChips, "all", getString(R.string.market_cat_all), commodityCat,
                    new MarketChips.Listener() {
                        @Override
                        public void onChip(String value) {
                            commodityCat = value;
                            applyFilter();
                        }
                    });
            addFilter(filterChips, "precious", getString(R.string.market_cmd_precious), commodityCat,
                    new MarketChips.Listener() {
                        @Override
                        public void onChip(String value) {
                            commodityCat = value;
                            applyFilter();
                        }
                    });
            addFilter(filterChips, "base", getString(R.string.market_cmd_base), commodityCat,
                    new MarketChips.Listener() {
                        @Override
                        public void onChip(String value) {
                            commodityCat = value;
                            applyFilter();
                        }
                    });
            addFilter(filterChips, "energy", getString(R.string.market_cmd_energy), commodityCat,
                    new MarketChips.Listener() {
                        @Override
                        public void onChip(String value) {
                            commodityCat = value;
                            applyFilter();
                        }
                    });
        } else {
            if (subChipsScroll != null) {
                subChipsScroll.setVisibility(View.GONE);
            }
            if (filterChipsScroll != null) {
                filterChipsScroll.setVisibility(View.VISIBLE);
            }
            addFilter(filterChips, "all", getString(R.string.market_cat_all), forexCat,
                    new MarketChips.Listener() {
                        @Override
                        public void onChip(String value) {
                            forexCat = value;
                            applyFilter();
                        }
                    });
            addFilter(filterChips, "major", getString(R.string.market_fx_major), forexCat,
                    new MarketChips.Listener() {
                        @Override
                        public void onChip(String value) {
                            forexCat = value;
                            applyFilter();
                        }
                    });
            addFilter(filterChips, "cross", getString(R.string.market_fx_cross), forexCat,
                    new MarketChips.Listener() {
                        @Override
                        public void onChip(String value) {
                            forexCat = value;
                            applyFilter();
                        }
                    });
            addFilter(filterChips, "emerging", getString(R.string.market_fx_emerging), forexCat,
                    new MarketChips.Listener() {
                        @Override
                        public void onChip(String value) {
                            forexCat = value;
                            applyFilter();
                        }
                    });
        }
    }

    /**
     * Marks the chip selected when its value equals the active filter of the current tab.
     */
    private void addFilter(LinearLayout root, String value, String label, String active, MarketChips.Listener listener) {
        MarketChips.add(root, value, label, value.equals(active), listener);
    }

    /**
     * Posted so the scroll runs after the new chips are laid out; when Lang.isFa() is true, the
     * start of the row is its right edge.
     */
    private void scrollSubChipsToStart() {
        if (subChipsScroll == null) {
            return;
        }
        subChipsScroll.post(new Runnable() {
            @Override
            public void run() {
                subChipsScroll.fullScroll(Lang.isFa() ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
            }
        });
    }

    /**
     * Exactly one tile, the one matching selectedTab, is drawn active; the other two use the
     * inactive styling.
     */
    private void styleTiles() {
        HomeTheme t = HomeTheme.of(getContext());
        styleMarketTile(tileMarkets, tileMarketsTitle, tileMarketsHint,
                TAB_MARKETS.equals(selectedTab), t);
        styleMarketTile(tileCommodities, tileCommoditiesTitle, tileCommoditiesHint,
                TAB_COMMODITIES.equals(selectedTab), t);
        styleMarketTile(tileForex, tileForexTitle, tileForexHint,
                TAB_FOREX.equals(selectedTab), t);
    }

    /**
     * Does nothing if the tile or title view is missing. Active tiles use chipActiveBg for both
     * fill and border with active text color. Inactive tiles get the clickable pill through
     * applyClickable plus secondary or tertiary text colors.
     */
    private void styleMarketTile(LinearLayout tile, TextView title, TextView hint,
                                 boolean active, HomeTheme t) {
        if (tile == null || title == null) {
            return;
        }
        title.setTypeface(HomeTheme.bold(getContext()), active ? Typeface.BOLD : Typeface.NORMAL);
        if (active) {
            tile.setBackground(HomeTheme.pill(getContext(), t.chipActiveBg, t.chipActiveBg, 1f));
            title.setTextColor(t.chipActiveText);
            if (hint != null) {
                hint.setTextColor(t.chipActiveText);
            }
        } else {
            t.applyClickable(tile, HomeTheme.pill(getContext(), t.chipBg, t.border, 1f));
            title.setTextColor(t.textSecondary);
            if (hint != null) {
                hint.setTextColor(t.textTertiary);
            }
        }
    }

    /**
     * Takes a fresh snapshot on each call and pairs sessions by position with the US, Europe and
     * Asia rows. Sessions beyond three are ignored, and rows beyond the snapshot's size are left
     * as they were.
     */
    private void bindHours() {
        hours = GlobalMarketHours.snapshot();
        View[] rows = new View[]{hoursUs, hoursEurope, hoursAsia};
        for (int i = 0; i < hours.size() && i < rows.length; i++) {
            MarketListAdapter.bindHours(rows[i], hours.get(i));
        }
    }

    /**
     * Rebuilds the header ticker from at most the first four indices: 10 cached indices give 4
     * chips, 2 give 2, and none leaves the row empty.
     */
    private void bindTicker() {
        if (tickerRow == null) {
            return;
        }
        tickerRow.removeAllViews();
        int n = Math.min(4, indices.size());
        for (int i = 0; i < n; i++) {
            MarketInstrument it = indices.get(i);
            TextView chip = new TextView(getContext());
            float d = getResources().getDisplayMetrics().density;
            chip.setText(it.title() + "  " + it.changeLabel());
            chip.setTextSize(11);
            chip.setMaxLines(1);
            DsTypeface.chip(chip, false);
            // Sizes are in dp converted by screen density: at density 2.0, horizontal padding is
            // 20 px and vertical padding 8 px.
            int padH = (int) (10 * d);
            int padV = (int) (4 * d);
            chip.setPadding(padH, padV, padH, padV);
            // Rising instruments use ds_up, falling ones ds_down, and unchanged ones
            // ds_text_secondary.
            chip.setTextColor(getResources().getColor(
                    it.isUp() ? R.color.ds_up : (it.isDown() ? R.color.ds_down : R.color.ds_text_secondary)));
            chip.setBackgroundResource(AppController.getInstance().getPrefManger().getIsDarkMode()
                    ? R.drawable.ds_chip_unselected_dark : R.drawable.ds_chip_unselected);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every chip, including the first, gets a 6 dp left margin.
            lp.setMargins((int) (6 * d), 0, 0, 0);
            chip.setLayoutParams(lp);
            tickerRow.addView(chip);
        }
    }

    /**
     * Always hides the error panel first. A light refresh with the adapter attached shows only the
     * small progress card over the existing list. Any other load shows the skeleton row, which
     * sits in the header that attachAdapter gave to the recycler; that is why the recycler stays
     * visible whenever refresh and adapterAttached are both true.
     */
    private void showLoading(boolean refresh, boolean fullLoading) {
        if (nonet != null) {
            nonet.setVisibility(View.GONE);
        }
        if (refresh && adapterAttached && !fullLoading) {
            ListLoadingUi.hide(listLoadingRow);
            progressBar.setVisibility(View.GONE);
            progressBarMore.setVisibility(View.VISIBLE);
            if (recycler != null) {
                recycler.setVisibility(View.VISIBLE);
            }
        } else {
            ListLoadingUi.show(listLoadingRow);
            progressBar.setVisibility(View.GONE);
            progressBarMore.setVisibility(View.GONE);
            if (recycler != null) {
                recycler.setVisibility(refresh && adapterAttached ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Also stops the swipe-refresh spinner. The recycler is shown again only if the adapter
     * exists, so a failed first load keeps it hidden.
     */
    private void hideLoaders() {
        ListLoadingUi.hide(listLoadingRow);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (progressBarMore != null) {
            progressBarMore.setVisibility(View.GONE);
        }
        if (swipe != null) {
            swipe.setRefreshing(false);
        }
        if (recycler != null && adapterAttached) {
            recycler.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorIfEmpty() {
        // After attachment, a failed load shows no panel, and the list keeps whatever visible
        // holds.
        if (!adapterAttached) {
            recycler.setVisibility(View.GONE);
            if (nonet != null) {
                nonet.setVisibility(View.VISIBLE);
                if (nonetText != null) {
                    nonetText.setText(getString(R.string.market_unavailable));
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // A swipe is a light refresh once the adapter exists, and a full load before that.
        loadTab(adapterAttached);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment hidden inside its container is resumed without restarting polling;
        // onHiddenChanged restarts it when shown.
        if (isHidden()) {
            return;
        }
        retryLoadIfStuck();
        // Removing before posting keeps a single copy of each chain. Polling first fires after one
        // full interval, while hours rebind at once.
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(hoursRunnable);
        handler.postDelayed(pollRunnable, POLL_MS);
        handler.post(hoursRunnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            handler.removeCallbacks(pollRunnable);
            handler.removeCallbacks(hoursRunnable);
        } else if (isResumed()) {
            retryLoadIfStuck();
            handler.removeCallbacks(pollRunnable);
            handler.removeCallbacks(hoursRunnable);
            handler.postDelayed(pollRunnable, POLL_MS);
            handler.post(hoursRunnable);
        }
    }

    /**
     * Called when the fragment resumes or is shown again. loadTab(false) starts a new generation,
     * so a late response from the stuck load is discarded.
     */
    private void retryLoadIfStuck() {
        if (progressBar == null) {
            return;
        }
        // Checked after 300 ms so a load that was just started can update the loaders first. It
        // reloads only while no adapter is attached and a load is still marked as in progress.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || adapterAttached) {
                    return;
                }
                if (loading) {
                    loadTab(false);
                }
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the periodic chains stop here; requests already in flight continue, and their
        // callbacks still run.
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(hoursRunnable);
    }

    @Override
    public void onDestroyView() {
        // Bumping the generation makes every pending callback drop its result, since its views
        // belong to the destroyed layout. Resetting adapterAttached makes a recreated view go
        // through the first-load path, while the cache lists are kept.
        loadGeneration++;
        loading = false;
        handler.removeCallbacks(pollRunnable);
        handler.removeCallbacks(hoursRunnable);
        AppController.getInstance().getRequestQueue().cancelAll(reqTag);
        adapterAttached = false;
        super.onDestroyView();
    }
}
