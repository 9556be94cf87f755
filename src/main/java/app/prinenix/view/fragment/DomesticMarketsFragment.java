/*
 * Shows domestic market prices as a list under a header of three highlight cards and a row of
 * category chips. getData fetches the domestic list into allItems, bindHero fills the cards from
 * it, and applyFilter copies the matching items into visible, which is the list the adapter
 * renders. The stock category instead uses a separate list that loadStocks fetches the first time
 * that chip is chosen. Each request captures a generation number, and its reply is dropped if a
 * newer request has started or the fragment is detached. While resumed and shown, pollRunnable
 * reloads every POLL_MS.
 */
package app.prinenix.view.fragment;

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
import app.prinenix.helper.Lang;
import app.prinenix.helper.ListLoadingUi;
import app.prinenix.helper.MarketApi;
import app.prinenix.helper.MarketChips;
import app.prinenix.model.MarketInstrument;
import app.prinenix.view.adapter.MarketListAdapter;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Domestic market list with currency, gold and stock categories, polled every minute.
 */
public class DomesticMarketsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private static final long POLL_MS = 60_000L;
    private static final String REQ_TAG = "market-domestic";
    /**
     * Appending the identity hash gives each fragment instance its own tag, so cancelAll in
     * onDestroyView drops only this instance's requests and leaves other instances' requests
     * alone.
     */
    private final String reqTag = REQ_TAG + "@" + Integer.toHexString(System.identityHashCode(this));
    private static final String CAT_STOCK = "stock";

    private RecyclerView recycler;
    private View marketScrollHeader;
    private View heroUsd;
    private View heroGold;
    private View heroCoin;
    private LinearLayout chipsRow;
    private LottieAnimationView progressBar;
    private CardView progressBarMore;
    private View listLoadingRow;
    private LinearLayout nonet;
    private TextView nonetText;
    private SwipeRefreshLayout swipe;

    /**
     * allItems holds the latest domestic reply and stockItems the latest stock reply. visible is
     * the list the adapter reads; it is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private final ArrayList<MarketInstrument> allItems = new ArrayList<>();
    private final ArrayList<MarketInstrument> stockItems = new ArrayList<>();
    private final ArrayList<MarketInstrument> visible = new ArrayList<>();
    private MarketListAdapter adapter;
    private boolean adapterAttached;
    private boolean loading;
    private boolean stocksLoaded;
    /**
     * Each request increments one of these counters and keeps its own copy. If a poll starts
     * request 4 while request 3 is in flight, request 3's reply sees 3 != 4 and returns without
     * touching the lists or views.
     */
    private int loadGeneration;
    private int stockLoadGeneration;
    private String selectedCategory = "all";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * pollRunnable runs there.
     */
    private final Handler pollHandler = new Handler();

    public static DomesticMarketsFragment newInstance() {
        return new DomesticMarketsFragment();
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

        // The cards and chips are inflated into marketScrollHeader. attachAdapter later passes
        // that view to withHeader, so the header scrolls together with the rows.
        inflater.inflate(R.layout.component_domestic_header, (ViewGroup) marketScrollHeader, true);
        heroUsd = marketScrollHeader.findViewById(R.id.heroUsd);
        heroGold = marketScrollHeader.findViewById(R.id.heroGold);
        heroCoin = marketScrollHeader.findViewById(R.id.heroCoin);
        chipsRow = marketScrollHeader.findViewById(R.id.domesticChips);
        listLoadingRow = marketScrollHeader.findViewById(R.id.listLoadingRow);
        buildChips();

        Button retry = v.findViewById(R.id.retry);
        if (retry != null) retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry keeps the current rows on screen when an adapter is already attached, and
                // loads from scratch otherwise.
                getData(true, adapterAttached);
            }
        });

        // Binding with a null instrument shows the labels before any data arrives; bindHero
        // rebinds the cards once the list loads.
        MarketListAdapter.bindHighlight(heroUsd, null,
                Lang.t("دلار", "US dollar"), "💲");
        MarketListAdapter.bindHighlight(heroGold, null,
                Lang.t("طلای ۱۸ عیار", "18k gold"), "🥇");
        MarketListAdapter.bindHighlight(heroCoin, null,
                Lang.t("سکه امامی", "Emami coin"), "🪙");

        // The first load passes false because no adapter exists yet, so the recycler stays hidden
        // until attachAdapter runs.
        getData(true, false);
        return v;
    }

    /**
     * Each chip stores its category and refilters. "all" is created selected, which matches the
     * initial value of selectedCategory.
     */
    private void buildChips() {
        chipsRow.removeAllViews();
        MarketChips.add(chipsRow, CAT_STOCK, getString(R.string.market_cat_stock),
                false, new MarketChips.Listener() {
                    @Override
                    public void onChip(String category) {
                        selectedCategory = category;
                        applyFilter();
                    }
                });
        MarketChips.add(chipsRow, "gold", getString(R.string.market_cat_gold),
                false, new MarketChips.Listener() {
                    @Override
                    public void onChip(String category) {
                        selectedCategory = category;
                        applyFilter();
                    }
                });
        MarketChips.add(chipsRow, "currency", getString(R.string.market_cat_currency),
                false, new MarketChips.Listener() {
                    @Override
                    public void onChip(String category) {
                        selectedCategory = category;
                        applyFilter();
                    }
                });
        MarketChips.add(chipsRow, "all", getString(R.string.market_cat_all), true,
                new MarketChips.Listener() {
                    @Override
                    public void onChip(String category) {
                        selectedCategory = category;
                        applyFilter();
                    }
                });

        // Posting defers the scroll until the row has been laid out. It scrolls to the right edge
        // when Lang.isFa() is true, and to the left edge otherwise.
        if (chipsRow.getParent() instanceof HorizontalScrollView) {
            final HorizontalScrollView hsv = (HorizontalScrollView) chipsRow.getParent();
            hsv.post(new Runnable() {
                @Override
                public void run() {
                    hsv.fullScroll(Lang.isFa() ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
                }
            });
        }
    }

    /**
     * showWideLoading chooses the loading row inside the header over the small progressBarMore
     * card. preserveListOnRefresh keeps the recycler visible and skips re-attaching, but only when
     * an adapter is already attached.
     */
    private void getData(final boolean showWideLoading, final boolean preserveListOnRefresh) {
        final int gen = ++loadGeneration;
        loading = true;
        // Computed once before the request, so the reply decides whether to attach from the state
        // at request time.
        final boolean reuseAdapter = preserveListOnRefresh && adapterAttached && adapter != null;
        if (showWideLoading) {
            if (reuseAdapter) {
                showListLoading(true);
                recycler.setVisibility(View.VISIBLE);
            } else {
                showListLoading(true);
                recycler.setVisibility(View.GONE);
            }
        } else if (progressBarMore != null) {
            progressBarMore.setVisibility(View.VISIBLE);
        }
        if (nonet != null) nonet.setVisibility(View.GONE);

        MarketApi.get("market/domestic", reqTag, new MarketApi.ArrayCallback() {
            @Override
            public void onOk(JSONArray arr) {
                if (!isAdded() || gen != loadGeneration) return;
                loading = false;
                hideLoaders();
                allItems.clear();
                allItems.addAll(MarketApi.parseList(arr, "domestic"));
                bindHero();
                applyFilter();
                // Only the first successful load attaches an adapter. Later reuse loads just
                // notify it through applyFilter, which keeps the scroll position.
                if (!reuseAdapter) attachAdapter();
            }

            @Override
            public void onErr(boolean offline) {
                if (!isAdded() || gen != loadGeneration) return;
                loading = false;
                hideLoaders();
                // The error panel appears only when nothing has been shown yet. Once rows exist, a
                // failed refresh leaves the old rows in place.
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
        });
    }

    /**
     * Builds a new adapter over visible on every call and wraps it so marketScrollHeader is the
     * first item.
     */
    private void attachAdapter() {
        adapter = new MarketListAdapter(getActivity(), visible, true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(MarketListAdapter.withHeader(marketScrollHeader, adapter));
        recycler.setNestedScrollingEnabled(true);
        recycler.setVisibility(View.VISIBLE);
        adapterAttached = true;
    }

    /**
     * For the stock category, a first selection shows loading and starts loadStocks with visible
     * left empty. Otherwise, while the first domestic load is pending with no items, the loading
     * state is shown in place of an empty list. For example, "gold" keeps only items whose
     * category equals "gold", and "all" keeps every item.
     */
    private void applyFilter() {
        visible.clear();
        if (CAT_STOCK.equals(selectedCategory)) {
            if (!stocksLoaded) {
                // Notifying after the clear removes the previous category's rows while stocks
                // load.
                if (adapter != null) adapter.notifyDataSetChanged();
                showSectionLoading();
                loadStocks(false);
                return;
            }
            visible.addAll(stockItems);
            if (adapter != null) adapter.notifyDataSetChanged();
            return;
        }

        if (allItems.isEmpty() && loading) {
            if (adapter != null) adapter.notifyDataSetChanged();
            showSectionLoading();
            return;
        }
        for (int i = 0; i < allItems.size(); i++) {
            MarketInstrument m = allItems.get(i);
            if ("all".equals(selectedCategory) || selectedCategory.equals(m.category)) {
                visible.add(m);
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void showListLoading(boolean show) {
        if (nonet != null) nonet.setVisibility(View.GONE);
        if (show) {
            ListLoadingUi.show(listLoadingRow);
            progressBar.setVisibility(View.GONE);
            progressBarMore.setVisibility(View.GONE);
        } else {
            ListLoadingUi.hide(listLoadingRow);
        }
    }

    /**
     * The loading row sits inside the header. The recycler that holds it stays visible only when
     * an adapter is attached.
     */
    private void showSectionLoading() {
        showListLoading(true);
        if (recycler != null) {
            recycler.setVisibility(adapterAttached ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * fromRefresh is true for poll ticks, which skip the loading visuals so the periodic stock
     * refresh stays silent.
     */
    private void loadStocks(final boolean fromRefresh) {
        final int gen = ++stockLoadGeneration;
        if (!fromRefresh) {
            showSectionLoading();
        }
        MarketApi.get("market/domestic/symbols?sort=value&kind=all&pageSize=60", reqTag,
                new MarketApi.ArrayCallback() {
                    @Override
                    public void onOk(JSONArray arr) {
                        if (!isAdded() || gen != stockLoadGeneration) return;
                        stockItems.clear();
                        stockItems.addAll(MarketApi.parseList(arr, "domestic_stock"));
                        // Set only on success, so after a failure the next selection of the stock
                        // chip tries the load again.
                        stocksLoaded = true;
                        if (!fromRefresh) hideLoaders();
                        // If the user has already switched to another chip, the reply is only
                        // stored and is shown when stock is chosen again.
                        if (CAT_STOCK.equals(selectedCategory)) {
                            visible.clear();
                            visible.addAll(stockItems);
                            if (adapter != null) adapter.notifyDataSetChanged();
                            // Covers a stock reply that arrives before any domestic reply has
                            // attached an adapter.
                            if (!adapterAttached) attachAdapter();
                        }
                    }

                    @Override
                    public void onErr(boolean offline) {
                        if (!isAdded() || gen != stockLoadGeneration) return;
                        if (!fromRefresh) hideLoaders();
                        if (CAT_STOCK.equals(selectedCategory) && !adapterAttached) {
                            recycler.setVisibility(View.GONE);
                            if (nonet != null) {
                                nonet.setVisibility(View.VISIBLE);
                                if (nonetText != null) {
                                    nonetText.setText(getString(R.string.market_unavailable));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * findByIds searches allItems for the first matching id. The coin card tries four ids in order
     * and uses the instrument's own name when it is non-empty, else the default label.
     */
    private void bindHero() {
        MarketListAdapter.bindHighlight(heroUsd,
                MarketApi.findByIds(allItems, "USD", "usd"),
                Lang.t("دلار", "US dollar"), "💲");
        MarketListAdapter.bindHighlight(heroGold,
                MarketApi.findByIds(allItems, "IR_GOLD_18K", "gold18"),
                Lang.t("طلای ۱۸ عیار", "18k gold"), "🥇");
        MarketInstrument coin = MarketApi.findByIds(allItems,
                "IR_COIN_EMAMI", "emami", "coin-full", "IR_COIN_BAHAR");
        String coinLabel = coin != null && coin.name.length() > 0
                ? coin.name : Lang.t("سکه امامی", "Emami coin");
        MarketListAdapter.bindHighlight(heroCoin, coin, coinLabel, "🪙");
    }

    /**
     * Clears every loading indicator and the error panel, and shows the recycler again only if an
     * adapter is attached.
     */
    private void hideLoaders() {
        showListLoading(false);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (progressBarMore != null) progressBarMore.setVisibility(View.GONE);
        if (swipe != null) swipe.setRefreshing(false);
        if (nonet != null) nonet.setVisibility(View.GONE);
        if (recycler != null && adapterAttached) recycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        getData(true, adapterAttached);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment can still be resumed, so polling starts only for a visible one.
        if (isHidden()) return;
        retryLoadIfStuck();
        // Removing before posting keeps repeated resumes from stacking several poll callbacks.
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.postDelayed(pollRunnable, POLL_MS);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            pollHandler.removeCallbacks(pollRunnable);
        } else if (isResumed()) {
            retryLoadIfStuck();
            pollHandler.removeCallbacks(pollRunnable);
            pollHandler.postDelayed(pollRunnable, POLL_MS);
        }
    }

    /**
     * After 300 ms, reload if no adapter is attached and a domestic load is still pending.
     */
    private void retryLoadIfStuck() {
        if (progressBar == null) return;
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || adapterAttached) return;
                if (loading) {
                    // getData starts a new generation, so a late reply to the stuck request is
                    // ignored.
                    getData(true, false);
                }
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        pollHandler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onDestroyView() {
        // Bumping both generations makes in-flight callbacks return before touching the old views.
        // Resetting adapterAttached makes a recreated view attach a fresh adapter to its new
        // recycler.
        loadGeneration++;
        stockLoadGeneration++;
        loading = false;
        pollHandler.removeCallbacks(pollRunnable);
        AppController.getInstance().getRequestQueue().cancelAll(reqTag);
        adapterAttached = false;
        super.onDestroyView();
    }

    /**
     * Each tick reloads the domestic list while keeping rows visible, refreshes stocks silently
     * when that chip is selected, then reschedules itself. onPause, hiding and onDestroyView
     * remove it.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            getData(true, true);
            if (CAT_STOCK.equals(selectedCategory)) loadStocks(true);
            pollHandler.postDelayed(this, POLL_MS);
        }
    };
}
