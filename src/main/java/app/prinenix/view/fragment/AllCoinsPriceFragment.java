/*
 * Shows a sortable, filterable list of coin prices under a scrolling header that holds a portfolio
 * card, a market-stats strip, category chips and two filter dropdowns. onCreateView reads the
 * status and categoryId arguments, binds and themes the views, sets the starting sort flags and,
 * when connected, calls getData, loadCategories, loadMarketStats and getCoinAssets. getData builds
 * a chart-list URL from tabMode, the header sort flags, changeTimeframe, listLimit and
 * selectedCategory, parses the reply on a background executor and hands the rows to applyChartList
 * on the main thread only if chartListLoadGen still matches. Chip taps, header taps, filter
 * sheets, pull-to-refresh and the settings dialog change that shared state and reload through
 * getData. While the fragment is resumed, visible and connected, a handler calls refreshPricesLive
 * every ten seconds to patch prices inside the adapter.
 */
package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.HomeTheme;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ListLoadingUi;
import app.prinenix.helper.MarketApi;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.PortfoActivity;
import app.prinenix.view.activity.SarafihaActivity;
import app.prinenix.view.adapter.PriceListAdapter;
import app.prinenix.view.component.FearGreedGauge;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCoinsPriceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Delay in milliseconds between live-price polls. startAutoRefresh waits this long before the
     * first poll and the runnable reposts itself with the same delay, so 10_000L gives one
     * refreshPricesLive call roughly every ten seconds while polling is active.
     */
    private static final long AUTO_REFRESH_INTERVAL = 10_000L;
    /** Parses chart-list JSON off the main thread. */
    private static final Executor CHART_JSON_EXECUTOR = Executors.newSingleThreadExecutor();
    RecyclerView recyclerPrice;
    ConnectionDetector cd;
    /**
     * Status argument from newInstance. onCreateView checks it for "isGainer" or "isLosers" to
     * preset the change-column arrows and then resets it to the empty string, while tabMode keeps
     * the original value.
     */
    private String priceStatus = "";
    TextView priceText, changeText;
    private TextView yourPortfoText;
    TextView volText;
    private View pricesScrollHeader;
    /**
     * Backing list for the adapter. applyChartList refills this same object on a new first page,
     * so an in-place refresh needs only notifyDataSetChanged, and refreshPricesLive reads short
     * names from its first 250 entries.
     */
    ArrayList<Crypto> cryptoArrayList;
    String descTxt;
    TextView description;
    private TextView yourPortfoValue, yourPortfoPercent;
    ImageView changeUp, changeDown, priceUp, priceDown, volUp, portfoImg;
    ImageView volDown;
    View headerFixed;
    View main_container;
    View volcard, pricecard, changecard;
    LinearLayout priceLayout, linear_container,changeLayout,volLayout;
    CardView cardPortfolio;
    GridLayoutManager mLayoutManager;
    /**
     * Main loading animation. getData hides it at the start of every load, so during a fresh load
     * the inline listLoadingRow is what the user sees instead.
     */
    LottieAnimationView progressBar;
    /**
     * Card shown only while a next page loads (getData with isnew false); applyChartList and the
     * error handler both hide it again.
     */
    CardView progressBarMore;
    /**
     * Sort state for the three header columns. Each header click handler clears the other two
     * columns before toggling its own, so at most one column is active; getData checks change
     * first, then price, then volume, and only when tabMode is empty.
     */
    boolean isPriceUp=false, isPriceDown=false,isChangeUp=false,isChangeDown=false,isVolDown=false,isVolUp=false;
    private String tabMode = ""; // "", "isGainer", "isLosers", "isTrending"
    private LinearLayout categoryChipsContainer;
    private HorizontalScrollView categoryChipsScroll;
    /**
     * Inline loading row shown by ListLoadingUi at the start of every fresh load, including
     * in-place refreshes, and hidden by applyChartList or the request's error handler.
     */
    private View listLoadingRow;
    private LinearLayout nonet;
    private TextView noNetTxt;
    private Button retry;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Used by getData as both limit and maxRank when listLimit is 0, so the "All coins" choice
     * asks for at most 1000 rows ranked no lower than 1000.
     */
    private static final int ALL_COINS_CAP = 1000;
    /**
     * Created on the first non-empty fresh page. Later fresh pages with keepVisibleList refill its
     * list instead of replacing it, and refreshPricesLive and the timeframe sheet push updates
     * straight into it.
     */
    private PriceListAdapter priceListAdapter;
    /**
     * Set once the first adapter is built, so the row divider decoration is added only one time
     * per fragment instance even though later fresh loads build new adapters.
     */
    boolean onceLoad = false;
    private int visibleItemCount, pastVisiblesItems, totalItemCount;
    /**
     * Page number sent with each chart-list request; every fresh load, chip tap and coin-filter
     * change resets it to 1.
     */
    int pageId = 1;
    boolean loadingMore = false;
    boolean lastpage = false;
    private final int VISIBLE_THRESHOLD = 1;
    /**
     * Id of the chosen chip, with null meaning the All chip. In category-only mode it comes from
     * the categoryId argument and stays fixed because the chip row is never loaded.
     */
    private String selectedCategory = null;
    /**
     * True for the top-gainers, top-losers and trending chips. Those choices are expressed through
     * tabMode, so getData leaves out the category query parameters while this is set.
     */
    private boolean isSpecialCategory = false;
    private boolean isCategoryOnlyMode = false;
    private int listLimit = 0;      // 0 = all coins (capped at ALL_COINS_CAP); else 100 or 200
    private String changeTimeframe = "24h"; // "1h" | "24h" | "7d" | "30d"
    /** Bumped per network fetch so stale async parses do not apply after refresh/category change. */
    private int chartListLoadGen;
    /**
     * Posts parsed rows from the executor thread back to the main looper, the only thread on which
     * the views and the adapter are touched.
     */
    private final Handler chartMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by startAutoRefresh. The runnable is kept in its own field so removeCallbacks
     * can cancel exactly the pending poll and a later start can reuse it.
     */
    private Handler autoRefreshHandler;
    private Runnable autoRefreshRunnable;
    /**
     * Filled on the first styleChip or styleFilterDropdownChip call and reused for every chip
     * afterwards.
     */
    private HomeTheme chipTheme;
    /**
     * Row holding the coin-count and timeframe dropdown chips; onCreateView hides it in
     * category-only mode.
     */
    private View cryptoFilterRow;
    private TextView filterCoinsChip;
    private TextView filterTimeframeChip;
    /**
     * Rows of id, label and emoji for well-known categories. loadCategoriesLegacy uses this order
     * to put these ids first and overrides the server's label and emoji with them;
     * englishCategoryLabel and emojiForCategory search it by id. A fresh array is built on every
     * call.
     */
    private static String[][] popularCatFallback() {
        return new String[][]{
            {"meme-token", Lang.t("میم‌کوین", "Meme"), "🐸"},
            {"artificial-intelligence", Lang.t("هوش مصنوعی", "AI"), "🤖"},
            {"decentralized-finance-defi", Lang.t("دیفای", "DeFi"), "🏦"},
            {"layer-1", Lang.t("لایه ۱", "Layer 1"), "⛓️"},
            {"layer-2", Lang.t("لایه ۲", "Layer 2"), "🧩"},
            {"non-fungible-tokens-nft", "NFT", "🖼️"},
            {"ai-agents", Lang.t("ایجنت هوش مصنوعی", "AI agents"), "🔥"},
            {"gaming", Lang.t("گیمینگ", "Gaming"), "🎮"},
            {"stablecoins", Lang.t("استیبل‌کوین", "Stablecoins"), "💵"},
        };
    }

    /**
     * When Lang.isFa() is true it returns the fallback, or the id if the fallback is null.
     * Otherwise known ids get fixed English text, other ids found in popularCatFallback get that
     * row's label, and the rest get a non-empty fallback or else the id; for example "layer-2"
     * yields "Layer 2" whatever fallback is passed.
     */
    private static String englishCategoryLabel(String id, String fallback) {
        if (Lang.isFa()) return fallback != null ? fallback : id;
        // A null id is switched as the empty string, because switching on a null String throws; it
        // then falls to the default branch and returns the fallback or the null id.
        switch (id == null ? "" : id) {
            case "trending": return "Trending";
            case "top-gainers": return "Top gainers";
            case "top-losers": return "Top losers";
            case "all": return "All";
            case "meme-token": return "Meme";
            case "artificial-intelligence": return "AI";
            case "decentralized-finance-defi": return "DeFi";
            case "layer-1": return "Layer 1";
            case "layer-2": return "Layer 2";
            case "non-fungible-tokens-nft": return "NFT";
            case "ai-agents": return "AI agents";
            case "gaming": return "Gaming";
            case "stablecoins": return "Stablecoins";
            default:
                for (String[] row : popularCatFallback()) {
                    if (row[0].equals(id)) return row[1];
                }
                return fallback != null && fallback.length() > 0 ? fallback : id;
        }
    }

    /**
     * Public no-argument constructor, which the fragment framework needs when it recreates the
     * fragment; all setup values travel in the arguments bundle instead.
     */
    public AllCoinsPriceFragment() { }

    /**
     * Same as newInstance with an empty status: no preset applies, so onCreateView falls back to
     * the volume-descending arrow, which getData sends as rank-asc.
     */
    public static AllCoinsPriceFragment newInstance() {
        AllCoinsPriceFragment fragment = new AllCoinsPriceFragment();
        Bundle args = new Bundle();
        args.putString("status", "");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A status of "isGainer" or "isLosers" starts the change column sorted descending or
     * ascending, and the same string also becomes tabMode, which getData checks before the header
     * flags.
     */
    public static AllCoinsPriceFragment newInstance(String status) {
        AllCoinsPriceFragment fragment = new AllCoinsPriceFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Opens the fragment in category-only mode. A non-blank categoryId hides the header, the
     * portfolio card and the filter row, skips the category, market-stats and portfolio requests,
     * and getData filters the list by that id.
     */
    public static AllCoinsPriceFragment newCategoryInstance(String categoryId) {
        AllCoinsPriceFragment fragment = new AllCoinsPriceFragment();
        Bundle args = new Bundle();
        args.putString("status", "");
        args.putString("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Nothing is set up here; arguments are read in onCreateView, where the mode flags decide
     * which views are hidden.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Reads the arguments before inflating because the category-only flag decides which views are
     * hidden. It then binds and themes the views, applies language-specific labels, sets the
     * starting sort and, if connected, starts the first loads and wires the header, retry and sort
     * click handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read arguments
        Bundle args = getArguments();
        priceStatus = args != null ? args.getString("status", "") : "";
        // A null status from the bundle becomes an empty tabMode, meaning no special list mode.
        tabMode = (priceStatus == null) ? "" : priceStatus;
        selectedCategory = args != null ? args.getString("categoryId", null) : null;
        // Only a non-blank id counts, so an id of spaces behaves like no category at all.
        isCategoryOnlyMode = selectedCategory != null && !selectedCategory.trim().isEmpty();

        View view = inflater.inflate(R.layout.fragment_recyclerprice, container, false);

        if (view != null) {
            recyclerPrice = view.findViewById(R.id.recycler_price);
            pricesScrollHeader = view.findViewById(R.id.pricesScrollHeader);
            listLoadingRow = view.findViewById(R.id.listLoadingRow);
            if (pricesScrollHeader != null) {
                // Keep the header drawn above the list.
                pricesScrollHeader.bringToFront();
            }
            // In category-only mode the whole pricesHeader is hidden; the child views are still
            // bound below, since findViewById finds them inside a gone parent.
            if (isCategoryOnlyMode) {
                View pricesHeader = view.findViewById(R.id.pricesHeader);
                if (pricesHeader != null) pricesHeader.setVisibility(View.GONE);
            }

            // Header views
            volText = view.findViewById(R.id.volText);
            priceText = view.findViewById(R.id.priceText);
            changeText = view.findViewById(R.id.changeText);
            linear_container = view.findViewById(R.id.linear_container);
            progressBar = view.findViewById(R.id.progressBar);
            progressBarMore = view.findViewById(R.id.progressBar2);
            changeLayout = view.findViewById(R.id.changeLayout);
            priceLayout = view.findViewById(R.id.priceLayout);
            volLayout = view.findViewById(R.id.volLayout);
            volDown = view.findViewById(R.id.volDown);
            changeDown = view.findViewById(R.id.changeDown);
            changeUp = view.findViewById(R.id.changeUp);
            priceDown = view.findViewById(R.id.priceDown);
            priceUp = view.findViewById(R.id.priceUp);
            volUp = view.findViewById(R.id.volUp);
            headerFixed = view.findViewById(R.id.header_fixed);
            volcard = view.findViewById(R.id.volcard);
            pricecard = view.findViewById(R.id.pricecard);
            changecard = view.findViewById(R.id.changecard);
            main_container = view.findViewById(R.id.main_container);
            // Portfolio card visibility per mode
            cardPortfolio = view.findViewById(R.id.cardPortfolio);
            if (isCategoryOnlyMode && cardPortfolio != null) cardPortfolio.setVisibility(View.GONE);
            portfoImg = view.findViewById(R.id.portfoImg);
            yourPortfoText = view.findViewById(R.id.yourPortfoText);
            yourPortfoValue = view.findViewById(R.id.yourPortfoValue);
            yourPortfoPercent = view.findViewById(R.id.yourPortfoPercent);
            // Modern category chips row
            categoryChipsContainer = view.findViewById(R.id.categoryChipsContainer);
            categoryChipsScroll = view.findViewById(R.id.categoryChipsScroll);
            cryptoFilterRow = view.findViewById(R.id.cryptoFilterRow);
            filterCoinsChip = view.findViewById(R.id.filterCoinsChip);
            filterTimeframeChip = view.findViewById(R.id.filterTimeframeChip);
            if (isCategoryOnlyMode && cryptoFilterRow != null) {
                cryptoFilterRow.setVisibility(View.GONE);
            }
            // Must run after priceText and changeText are bound, because
            // updateTimeframeFilterLabel sets the change header text and repaints the sort labels;
            // the language branch below sets those labels again.
            bindFilterChips();
            applyHeaderTheme(view);
            nonet = view.findViewById(R.id.nonet);
            noNetTxt = view.findViewById(R.id.nonettext);
            retry = view.findViewById(R.id.retry);

            cd = new ConnectionDetector(getContext());


            // Pull-to-refresh
            swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);
            // Pull-to-refresh may start only when recyclerPrice cannot scroll further up, judged
            // on the list itself rather than the layout's direct child.
            swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                @Override public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                    return recyclerPrice != null && recyclerPrice.canScrollVertically(-1);
                }
            });

            // Fonts for header texts
            Typeface myCustomFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINMedium.ttf");
            Typeface myCustomFontBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                priceText.setText("قیمت");
                applyChangeHeaderLabel(true);
                if (volText != null) volText.setText("ارزش بازار");
                priceText.setTypeface(myCustomFontBold);
                changeText.setTypeface(myCustomFontBold);
                if (volText != null) volText.setTypeface(myCustomFontBold);
            } else {
                priceText.setText("Price");
                applyChangeHeaderLabel(false);
                if (volText != null) {
                    volText.setText("Market cap");
                    volText.setEllipsize(null);
                    volText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                }
                priceText.setTypeface(myCustomFont);
                changeText.setTypeface(myCustomFont);
                if (volText != null) volText.setTypeface(myCustomFont);
            }
            // Coin column header label
            TextView coinColLabel = view.findViewById(R.id.coinColLabel);
            if (coinColLabel != null) {
                boolean isFa = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
                coinColLabel.setText(isFa ? "ارز" : "Coin");
                coinColLabel.setTypeface(isFa ? myCustomFontBold : myCustomFont);
            }
            if (yourPortfoText != null) {
                boolean isFa = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
                yourPortfoText.setText(isFa ? "پورتفولیوی شما" : "Your portfolio");
                yourPortfoText.setTypeface(isFa ? myCustomFontBold : myCustomFont);
            }

            // Opens the portfolio screen. getCoinAssets hides this card before its request and
            // shows it again only when the user has assets.
            cardPortfolio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PortfoActivity.class);
                    startActivity(intent);

                }
            });
            // Theme
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                headerFixed.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                linear_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                cardPortfolio.setCardBackgroundColor(getResources().getColor(R.color.ds_portfolio_card));
                portfoImg.setImageResource(R.drawable.walletportfowhite);
                changecard.setBackgroundResource(R.drawable.ds_sort_chip);
                pricecard.setBackgroundResource(R.drawable.ds_sort_chip);
                if (volcard != null) volcard.setBackgroundResource(R.drawable.ds_sort_chip);
                changeText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                priceText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                if (volText != null) volText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                yourPortfoValue.setTextColor(getResources().getColor(R.color.ds_portfolio_on_card));
                yourPortfoText.setTextColor(getResources().getColor(R.color.ds_portfolio_muted));
            } else {
                headerFixed.setBackgroundColor(getResources().getColor(R.color.ds_surface));
                main_container.setBackgroundColor(getResources().getColor(R.color.ds_surface));
                linear_container.setBackgroundColor(getResources().getColor(R.color.ds_surface));
                cardPortfolio.setCardBackgroundColor(getResources().getColor(R.color.ds_up_tint));
                portfoImg.setImageResource(R.drawable.walletportfowhite);
                changecard.setBackgroundResource(R.drawable.ds_sort_chip);
                pricecard.setBackgroundResource(R.drawable.ds_sort_chip);
                if (volcard != null) volcard.setBackgroundResource(R.drawable.ds_sort_chip);
                changeText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                priceText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                if (volText != null) volText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                yourPortfoValue.setTextColor(getResources().getColor(R.color.ds_text_primary));
                yourPortfoText.setTextColor(getResources().getColor(R.color.ds_text_secondary));
            }
            // Settings dialog
            if (ChartListFragment.setting != null) {
                ChartListFragment.setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SettingDialog cdd = new SettingDialog(getActivity());
                            cdd.show();
                        } catch (Exception ignored) { }
                    }
                });
            }
            Log.d("priceStatus", priceStatus + " -");
            // Presets run only for a non-empty status: "isGainer" lights the change down arrow and
            // sets isChangeDown, "isLosers" lights the up arrow and sets isChangeUp. priceStatus
            // is then cleared, while tabMode keeps the value.
            if (priceStatus != null && priceStatus.compareTo("") != 0) {
                if (priceStatus.compareTo("isGainer") == 0) {
                    priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isPriceDown = false;
                    isPriceUp = false;
                    volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isVolUp = false;
                    isVolDown = false;
                    changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    changeDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                    isChangeUp = false;
                    isChangeDown = true;
                    priceStatus = "";
                } else if (priceStatus.compareTo("isLosers") == 0) {
                    priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isPriceDown = false;
                    isPriceUp = false;
                    volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isVolUp = false;
                    isVolDown = false;
                    changeUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                    changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isChangeUp = true;
                    isChangeDown = false;
                    priceStatus = "";
                }
            }
            // Default sort when neither a price nor a change preset is active: the volume down
            // arrow, which getData sends as rank-asc because isVolDown is handled by its final
            // branch.
            if (!isChangeUp&&!isChangeDown&&!isPriceUp&&!isPriceDown){
                isVolDown = true;
                if (volDown != null) volDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
            }
            paintSortLabels();
            // Without a connection nothing is requested and the no-network panel shows instead.
            // Auto refresh starts here only if the fragment is already resumed; otherwise onResume
            // starts it.
            if (cd.isConnectingToInternet()) {
                getData(true);
                if (!isCategoryOnlyMode) {
                    loadCategories();
                    loadMarketStats(view);
                }
                if (!isCategoryOnlyMode && AppController.getInstance().getPrefManger().getLogin()) {
                    getCoinAssets();
                }
                if (isResumed()) startAutoRefresh();
            } else {
                nonet.setVisibility(View.VISIBLE);
                noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.","You're not connected to the internet."));
                progressBar.setVisibility(View.GONE);
            }

            // Retry reloads only the list; categories, stats and the portfolio card are not
            // requested again. applyChartList hides the no-network panel once a parse is applied.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cd.isConnectingToInternet()) {
                        getData(true);
                    } else {
                        nonet.setVisibility(View.VISIBLE);
                        noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.","You're not connected to the internet."));
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            // Cycles the price sort from descending to ascending to off, starting at descending
            // when inactive; off falls back to rank-asc in getData. Volume and change flags are
            // cleared first and tabMode is emptied so the header sort wins over a special chip,
            // and getData(true, true) keeps current rows on screen during the reload.
            priceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //sort
                    volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isVolUp = false;
                    isVolDown = false;
                    changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isChangeUp = false;
                    isChangeDown = false;
                    if (isPriceDown){
                        priceUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                        priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isPriceUp = true;
                        isPriceDown = false;
                    }else if (isPriceUp){
                        priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isPriceDown = false;
                        isPriceUp = false;
                    }else {
                        priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        priceDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                        isPriceDown = true;
                        isPriceUp = false;

                    }
                    tabMode = "";
                    paintSortLabels();
                    getData(true, true);



                }
            });
            // Same three-step cycle as the price header: descending, ascending, then off. The
            // actual sort key also depends on changeTimeframe through changeSortParam, for example
            // change7d-desc for a one-week timeframe.
            changeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //sort
                    priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isPriceDown = false;
                    isPriceUp = false;
                    volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isVolUp = false;
                    isVolDown = false;
                    if (isChangeDown){
                        changeUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                        changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isChangeUp = true;
                        isChangeDown = false;
                    }else if (isChangeUp){
                        changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isChangeUp = false;
                        isChangeDown = false;
                    }else {
                        changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        changeDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                        isChangeUp = false;
                        isChangeDown = true;

                    }
                    tabMode = "";
                    paintSortLabels();
                    getData(true, true);



                }
            });
            // Unlike the other two headers this one only toggles: any state other than descending
            // becomes descending, and descending becomes ascending. Descending maps to rank-asc
            // and ascending to rank-desc in getData.
            if (volcard != null) volcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //sort
                    priceUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    priceDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isPriceDown = false;
                    isPriceUp = false;
                    changeUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                    changeDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                    isChangeUp = false;
                    isChangeDown = false;
                    if (isVolDown){
                        volUp.setImageResource(R.drawable.ic_arrow_drop_up_accent_24dp);
                        volDown.setImageResource(R.drawable.ic_arrow_drop_down_grey_400_24dp);
                        isVolUp = true;
                        isVolDown = false;
                    }else {
                        volUp.setImageResource(R.drawable.ic_arrow_drop_up_grey_400_24dp);
                        volDown.setImageResource(R.drawable.ic_arrow_drop_down_accent_24dp);
                        isVolUp = false;
                        isVolDown = true;

                    }
                    tabMode = "";
                    paintSortLabels();
                    getData(true, true);



                }
            });
            // scroll listener
            recyclerPrice.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);




                }
            });

        }

        return view;
    }


    /**
     * Highlights the label of whichever header has an active flag and greys the others. The
     * highlight is white in dark mode and the primary text colour in light mode; before the header
     * views are bound it returns without doing anything.
     */
    private void paintSortLabels() {
        if (priceText == null || changeText == null) return;
        int gray = getResources().getColor(R.color.ds_text_tertiary);
        boolean isDark = AppController.getInstance().getPrefManger().getIsDarkMode();
        int white = getResources().getColor(isDark ? R.color.white : R.color.ds_text_primary);
        boolean priceActive = isPriceUp || isPriceDown;
        boolean changeActive = isChangeUp || isChangeDown;
        boolean volActive = isVolUp || isVolDown;
        priceText.setTextColor(priceActive ? white : gray);
        changeText.setTextColor(changeActive ? white : gray);
        if (volText != null) volText.setTextColor(volActive ? white : gray);
    }

    /**
     * Fetches the portfolio summary and fills the card; onCreateView and onRefresh call it only
     * for signed-in users outside category-only mode. The card is hidden first and shown only when
     * content.assets is non-empty, and content.dollarPrice is stored in preferences. An error only
     * hides the main progress animation, leaving the card hidden.
     */
    public void getCoinAssets() {
        String getUrl = ServerUrls.URL + "portfolio/assets/?sort=desc";
        cardPortfolio.setVisibility(View.GONE);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, getUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", "portfolio assets received");
                if (response.toString().compareTo("[{}]") != 0) {
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // Up to two fraction digits, so a total of 3.14159 is shown as $3.14.
                    DecimalFormat decimalFormat = new DecimalFormat();
                    decimalFormat.setMaximumFractionDigits(2);

                    DecimalFormat decimalFormatint = new DecimalFormat();
                    decimalFormatint.setMaximumFractionDigits(0);

                    try {
                        JSONObject c = response.getJSONObject("content");

                        if (response.getJSONObject("content").getJSONArray("assets").length() > 0) {
                            cardPortfolio.setVisibility(View.VISIBLE);
                            if (c.has("dollarPrice")) {
                                AppController.getInstance().getPrefManger().setDollarPrice(c.getInt("dollarPrice"));
                            }
                            if (c.has("totalAmountUsd")) {
                                yourPortfoValue.setText("$"+decimalFormat.format(c.getDouble("totalAmountUsd")));
                            }
                            if (c.has("benefits")) {
                                // The pill colour follows the sign of benefits while the printed
                                // number is the absolute benefitsPercent: benefits -50 with
                                // benefitsPercent -4.256 shows 4.26% with the down pill and the
                                // loss word.
                                double benefitPer = Math.abs(c.getDouble("benefitsPercent"));
                                boolean benefitPositive = c.getDouble("benefits") >= 0d;
                                yourPortfoPercent.setBackgroundResource(
                                        benefitPositive ? R.drawable.ds_coin_change_pill_up
                                                : R.drawable.ds_coin_change_pill_down);
                                yourPortfoPercent.setTextColor(getResources().getColor(
                                        benefitPositive ? R.color.ds_up : R.color.ds_down));
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                    String pct = PersianNum.fa(decimalFormat.format(benefitPer) + "%");
                                    yourPortfoPercent.setText(pct + " " + (benefitPositive ? "سود" : "ضرر"));
                                } else {
                                    yourPortfoPercent.setText(
                                            decimalFormat.format(benefitPer) + "% " + (benefitPositive ? "Profit" : "Loss"));
                                }
                            }

                        } else {
                            cardPortfolio.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }
    /**
     * Loads without keeping the visible list, so a fresh load hides the rows until the reply is
     * applied.
     */
    private void getData(boolean isnew) {
        getData(isnew, false);
    }

    /**
     * @param keepVisibleList When true (and first page), update the current list in place instead of
     *                        hiding it while waiting for the API.
     */
    private void getData(boolean isnew, boolean keepVisibleList) {
        // Repainted first so the highlighted header always matches the flags the URL is built from
        // below.
        paintSortLabels();
        // In-place refresh needs a fresh first page plus an adapter and a list from an earlier
        // load, so on the very first load it is false even when keepVisibleList is true.
        final boolean inPlaceRefresh =
                keepVisibleList && isnew && priceListAdapter != null && cryptoArrayList != null;
        // A fresh load resets paging to page 1 and shows the inline loading row; a next-page load
        // shows only the lower progress card.
        if (isnew) {
            pageId = 1;
            ListLoadingUi.show(listLoadingRow);
            progressBar.setVisibility(View.GONE);
            progressBarMore.setVisibility(View.GONE);
            if (inPlaceRefresh) {
                recyclerPrice.setVisibility(View.VISIBLE);
            } else {
                // A list is allocated here only when none exists yet. The list the adapter holds
                // is kept and refilled by applyChartList, which builds a new adapter around it.
                if (cryptoArrayList == null) cryptoArrayList = new ArrayList<Crypto>();
                recyclerPrice.setVisibility(View.GONE);
            }
        } else {
            progressBarMore.setVisibility(View.VISIBLE);
        }

        String getUrl;
        // Special chip modes take priority over the header flags. For example, tabMode "isGainer"
        // with changeTimeframe "7d" gives sort=change7d-desc, and with no mode and no active flag
        // the URL falls back to rank-asc.
        if ("isGainer".equals(tabMode)) {
            getUrl = ServerUrls.URL + "chart-list?sort=" + changeSortParam(true)
                    + "&pageId=" + pageId;
        } else if ("isLosers".equals(tabMode)) {
            getUrl = ServerUrls.URL + "chart-list?sort=" + changeSortParam(false)
                    + "&pageId=" + pageId;
        } else if ("isTrending".equals(tabMode)) {
            getUrl = ServerUrls.URL + "chart-list?sort=trending&pageId=" + pageId;
        } else if (isChangeDown) {
            getUrl = ServerUrls.URL + "chart-list?sort=" + changeSortParam(true)
                    + "&pageId=" + pageId;
        } else if (isChangeUp) {
            getUrl = ServerUrls.URL + "chart-list?sort=" + changeSortParam(false)
                    + "&pageId=" + pageId;
        } else if (isPriceDown) {
            getUrl = ServerUrls.URL + "chart-list?sort=price-desc&pageId=" + pageId;
        } else if (isPriceUp) {
            getUrl = ServerUrls.URL + "chart-list?sort=price-asc&pageId=" + pageId;
        } else if (isVolUp) {
            getUrl = ServerUrls.URL + "chart-list?sort=rank-desc&pageId=" + pageId;
        } else {
            getUrl = ServerUrls.URL + "chart-list?sort=rank-asc&pageId=" + pageId;
        }
        // Add currency param (irr is requested as usd)
        Log.d("limiturl",getUrl);
        if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("irr") == 0) {
            getUrl += "&currency=usd";
        } else {
            getUrl += "&currency=" + AppController.getInstance().getPrefManger().getMainCryptoCurrency();
        }
        // Trending ignores the cap and always asks for 50 rows. Otherwise listLimit 200 adds
        // "&limit=200&maxRank=200", while listLimit 0 uses 1000 for both values.
        final int rankCap = listLimit > 0 ? listLimit : ALL_COINS_CAP;
        if ("isTrending".equals(tabMode)) {
            getUrl += "&limit=50";
        } else {
            getUrl += "&limit=" + rankCap + "&maxRank=" + rankCap;
        }

        // Add category filter (but skip for special modes: gainers/losers/trending)
        if (selectedCategory != null && selectedCategory.length() > 0 && !isSpecialCategory) {
            try {
                // The same encoded id is sent under both category and categoryId. UTF-8 support is
                // required on every Java platform, so the raw-id branch is not expected to run.
                String encoded = URLEncoder.encode(selectedCategory, "UTF-8");
                getUrl += "&category=" + encoded + "&categoryId=" + encoded;
            } catch (UnsupportedEncodingException e) {
                getUrl += "&category=" + selectedCategory + "&categoryId=" + selectedCategory;
            }
            Log.d("categoryFilter", "url=" + getUrl);
        }
        // Taken before queuing so the response handler can compare it with the latest value; any
        // later getData call or onDestroyView makes this request stale.
        final int reqGen = ++chartListLoadGen;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, getUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // A reply that arrives after the fragment is detached is ignored entirely, so the
                // swipe spinner and the parse are left alone.
                if (!isAdded() || getActivity() == null || getContext() == null) return;
                swipeRefreshLayout.setRefreshing(false);
                CHART_JSON_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        // tabMode and listLimit are read from the fields when the parse starts on
                        // the executor thread, while rankCap is the value captured when the
                        // request was built.
                        final ArrayList<Crypto> parsed = parseChartListItems(
                                response, rankCap, listLimit, tabMode);
                        chartMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread because another request or
                                // onDestroyView may have bumped the generation while the parse was
                                // running.
                                if (reqGen != chartListLoadGen || !isAdded() || getActivity() == null) return;
                                applyChartList(parsed, isnew, inPlaceRefresh);
                            }
                        });
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                ListLoadingUi.hide(listLoadingRow);
                progressBar.setVisibility(View.GONE);
                if (progressBarMore != null) progressBarMore.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (priceListAdapter != null) {
                    recyclerPrice.setVisibility(View.VISIBLE);
                } else if (nonet != null) {
                    nonet.setVisibility(View.VISIBLE);
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params = checkParams(params);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Replaces null values with empty strings in place and returns the same map; replacing a value
     * during iteration is not a structural change, so the loop continues normally.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Pull-to-refresh keeps the current rows on screen once an adapter exists and refreshes the
     * portfolio card for signed-in users outside category-only mode. Offline it shows a toast and
     * stops the spinner at once.
     */
    @Override
    public void onRefresh() {
        if (cd.isConnectingToInternet()) {
            getData(true, priceListAdapter != null);
            if (!isCategoryOnlyMode && AppController.getInstance().getPrefManger().getLogin()) {
                getCoinAssets();
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Paints both header containers with the theme background and sets the category label,
     * category row and stats strip to right-to-left when Lang.isFa() is true, left-to-right
     * otherwise. The chip scroller inside is switched back to left-to-right later by
     * scrollCategoriesToStart.
     */
    private void applyHeaderTheme(View root) {
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        int bg = getResources().getColor(dark ? R.color.darkestGray : R.color.ds_surface);
        View pricesHeader = root.findViewById(R.id.pricesHeader);
        if (pricesHeader != null) pricesHeader.setBackgroundColor(bg);
        if (pricesScrollHeader != null) pricesScrollHeader.setBackgroundColor(bg);
        // Style category section label
        TextView catLabel = root.findViewById(R.id.categorySectionLabel);
        if (catLabel != null) {
            catLabel.setText(Lang.t("دسته‌بندی", "Category"));
            catLabel.setGravity(HomeTheme.leadingGravity());
            catLabel.setTextAlignment(Lang.isFa()
                    ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START);
            catLabel.setTextColor(getResources().getColor(
                dark ? R.color.whitee : R.color.ds_text_tertiary));
        }
        // Category row and stats strip follow the app language direction
        View catRow = root.findViewById(R.id.categoryRow);
        if (catRow != null) catRow.setLayoutDirection(
                Lang.isFa() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        View marketStatsScroll = root.findViewById(R.id.marketStatsScroll);
        if (marketStatsScroll != null) {
            marketStatsScroll.setLayoutDirection(
                    Lang.isFa() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    // ----- Market stats -----

    /**
     * Loads market-overview and fills the stats strip. Hides the strip if the request fails.
     */
    private void loadMarketStats(View root) {
        // Searches pricesScrollHeader when present, else the given root; if no stats strip is
        // found, no request is made.
        final View scope = pricesScrollHeader != null ? pricesScrollHeader : root;
        final View strip = scope.findViewById(R.id.marketStatsScroll);
        if (strip == null) return;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                ServerUrls.URL + "market-overview", null,
                new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                if (!isAdded()) return;
                try {
                    JSONObject c = response.getJSONObject("content");
                    // Records whether at least one stat was filled; the strip is shown only if so
                    // and hidden otherwise.
                    boolean any = false;

                    // Market cap shows only for a non-empty totalMarketCap string, which gets a
                    // "T$" suffix; its change line is hidden when totalMarketChange24Percentage is
                    // null.
                    String cap = c.optString("totalMarketCap", "");
                    if (cap.length() > 0) {
                        bindStat(scope, R.id.statMarketCap,
                                Lang.t("ارزش بازار", "Market cap"),
                                PersianNum.fa(cap) + "T$",
                                c.isNull("totalMarketChange24Percentage")
                                ? null
                                : Double.valueOf(c.optDouble("totalMarketChange24Percentage", 0)));
                        any = true;
                    }

                    if (!c.isNull("usdtToman")) {
                        // The rate is truncated to a long and used only when positive, so 61234.9
                        // becomes 61234. It is also saved as the dollar price, but only when it
                        // fits in an int.
                        long toman = (long) c.optDouble("usdtToman", 0);
                        if (toman > 0) {
                            bindStat(scope, R.id.statUsdt,
                                    Lang.t("تتر", "USDT"),
                                    PersianNum.faGrouped(toman) + Lang.t(" ت", " IRT"), null);
                            if (toman <= Integer.MAX_VALUE) {
                                AppController.getInstance().getPrefManger().setDollarPrice((int) toman);
                            }
                            // The tap handler is attached only when the USDT rate is shown, and it
                            // opens SarafihaActivity while the fragment is still attached to an
                            // activity.
                            View usdtStat = scope.findViewById(R.id.statUsdt);
                            if (usdtStat != null) {
                                usdtStat.setClickable(true);
                                usdtStat.setFocusable(true);
                                usdtStat.setOnClickListener(new View.OnClickListener() {
                                    @Override public void onClick(View v) {
                                        if (getActivity() == null) return;
                                        startActivity(new Intent(getActivity(), SarafihaActivity.class));
                                    }
                                });
                            }
                            any = true;
                        }
                    }

                    // btcMarketPercentage is shown exactly as the server sent it, with a percent
                    // sign appended and no rounding.
                    String btcDom = c.optString("btcMarketPercentage", "");
                    if (btcDom.length() > 0) {
                        bindStat(scope, R.id.statDominance,
                                Lang.t("دامیننس BTC", "BTC dominance"),
                                PersianNum.fa(btcDom + Lang.t("٪", "%")), null);
                        any = true;
                    }

                    // The fear-and-greed card shows only for a fearGreed object whose value is 0
                    // or more; a missing object or a negative value hides it. The gauge receives
                    // the value and centre text, and the separate value text is hidden.
                    View fgView = scope.findViewById(R.id.statFearGreed);
                    JSONObject fng = c.optJSONObject("fearGreed");
                    if (fng != null && fgView != null) {
                        int val = fng.optInt("value", -1);
                        if (val >= 0) {
                            fgView.setVisibility(View.VISIBLE);
                            FearGreedGauge gauge = scope.findViewById(R.id.fearGreedGauge);
                            if (gauge != null) {
                                gauge.setValue(val);
                                gauge.setCenterText(PersianNum.fa(String.valueOf(val)));
                                boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
                                gauge.setTextColor(getResources().getColor(
                                        dark ? R.color.white : R.color.ds_text_primary));
                            }
                            TextView valText = scope.findViewById(R.id.fearGreedValue);
                            if (valText != null) valText.setVisibility(View.GONE);
                            any = true;
                        } else {
                            fgView.setVisibility(View.GONE);
                        }
                    } else if (fgView != null) {
                        fgView.setVisibility(View.GONE);
                    }

                    strip.setVisibility(any ? View.VISIBLE : View.GONE);
                } catch (Exception ignored) {
                    // Any exception, such as a missing content object, hides the whole strip,
                    // including stats already filled in this pass.
                    strip.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                if (isAdded()) strip.setVisibility(View.GONE);
            }
        }) {
            // Unlike the other requests in this class, this one always sends the user token,
            // whether or not the user is signed in.
            @Override public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> h = new HashMap<>();
                h.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                h.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return h;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Fills one stat tile by id with a title, a value in the numeric bold face and an optional
     * change line. For changePct 1.234 the line is "▲ +1.23" with a percent sign in the up colour;
     * for -0.5 it is "▼ 0.50" in the down colour, because the arrow carries the sign and the
     * number is absolute.
     */
    private void bindStat(View root, int id, String title, String value, @Nullable Double changePct) {
        View stat = root.findViewById(id);
        if (stat == null) return;
        stat.setVisibility(View.VISIBLE);
        TextView titleView  = stat.findViewById(R.id.statTitle);
        TextView valueView  = stat.findViewById(R.id.statValue);
        TextView changeView = stat.findViewById(R.id.statChange);
        if (titleView != null) titleView.setText(title != null ? title : "");
        if (valueView != null) {
            DsTypeface.numericBold(valueView);
            valueView.setText(value != null ? value : "");
        }
        if (changeView != null) {
            if (changePct == null) {
                changeView.setVisibility(View.GONE);
            } else {
                changeView.setVisibility(View.VISIBLE);
                boolean up = changePct >= 0;
                String arrow = up ? "▲ +" : "▼ ";
                // Locale.US keeps a dot as the decimal separator whatever the device locale is.
                String text = arrow + String.format(Locale.US, "%.2f", Math.abs(changePct)) + Lang.t("٪", "%");
                changeView.setText(PersianNum.fa(text));
                changeView.setTextColor(getResources().getColor(
                        up ? R.color.ds_up : R.color.ds_down));
            }
        }
    }

    // ── Load categories from API and create chips (RTL-aware order) ──────────

    private void loadCategories() {
        MarketApi.get("market/crypto/categories", "crypto-cats", new MarketApi.ArrayCallback() {
            @Override public void onOk(JSONArray arr) {
                if (!isAdded() || categoryChipsContainer == null) return;
                if (arr == null || arr.length() == 0) {
                    loadCategoriesLegacy();
                    return;
                }
                categoryChipsContainer.removeAllViews();
                boolean fa = Lang.isFa();
                // When Lang.isFa() is true the array is walked from the end, so the chips read
                // right to left in the left-to-right container set by scrollCategoriesToStart.
                int start = fa ? arr.length() - 1 : 0;
                int end = fa ? -1 : arr.length();
                int step = fa ? -1 : 1;
                boolean hasTrending = false;
                for (int i = start; i != end; i += step) {
                    JSONObject o = arr.optJSONObject(i);
                    if (o == null) continue;
                    String kind = o.optString("kind", "gecko");
                    if ("link".equals(kind)) continue;
                    if ("gecko".equals(kind) && o.optInt("coinCount", 0) <= 0) continue;
                    String id = o.optString("id", "");
                    if (id.length() == 0) id = o.optString("slug", "");
                    if (id.length() == 0) continue;
                    // If no entry has the id "trending", insertTrendingChipAfterLosers adds that
                    // chip once the loop finishes.
                    if ("trending".equals(id)) hasTrending = true;
                    // The label falls back to the id, and an icon is prefixed with two spaces:
                    // icon 🎮 with id gaming gives "🎮  Gaming" in English.
                    String label = englishCategoryLabel(id, o.optString("label", id));
                    String icon = o.optString("icon", "");
                    if (icon.length() > 0) label = icon + "  " + label;
                    // The "all" entry gets a null tag, which isChipSelected and
                    // applyCategorySelection treat as the All chip.
                    String catId = "all".equals(id) ? null : id;
                    categoryChipsContainer.addView(buildChip(catId, label, kind));
                }
                if (!hasTrending) {
                    insertTrendingChipAfterLosers();
                }
                scrollCategoriesToStart();
            }
            @Override public void onErr(boolean networkErr) {
                loadCategoriesLegacy();
            }
        });
    }

    /**
     * Older categories endpoint, used only when the market endpoint fails or returns nothing.
     * Entries need an id from categoryId, category_id or id and a coinCount above zero, a missing
     * count counting as 1; a repeated id overwrites the earlier label but keeps its first position
     * in the map.
     */
    private void loadCategoriesLegacy() {
        String url = ServerUrls.URL + "categories";
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
            new Response.Listener<JSONObject>() {
                @Override public void onResponse(JSONObject response) {
                    if (!isAdded() || categoryChipsContainer == null) return;
                    try {
                        // A reply without a content array leaves the existing chips untouched; a
                        // non-object entry throws after the row has been cleared, leaving it
                        // empty.
                        JSONArray content = response.getJSONArray("content");
                        categoryChipsContainer.removeAllViews();

                        LinkedHashMap<String, String[]> byId = new LinkedHashMap<>();
                        for (int i = 0; i < content.length(); i++) {
                            JSONObject o = content.getJSONObject(i);
                            String label = "";
                            String id = o.optString("categoryId", "");
                            if (id.length() == 0) id = o.optString("category_id", "");
                            if (id.length() == 0) id = o.optString("id", "");
                            if (id.length() == 0) continue;
                            if (o.optInt("coinCount", 1) <= 0) continue;
                            String nameFa = o.isNull("nameFa") ? "" : o.optString("nameFa", "");
                            String nameEn = o.optString("name", id);
                            // Label preference: nameFa when Lang.isFa() is true and it is
                            // non-empty, then name (which defaults to the id), then nameFa, then
                            // the id.
                            if (Lang.isFa() && nameFa.length() > 0) label = nameFa;
                            else if (nameEn.length() > 0) label = nameEn;
                            else if (nameFa.length() > 0) label = nameFa;
                            else label = id;

                            byId.put(id, new String[]{label, emojiForCategory(id)});
                        }

                        // Ids found in popularCatFallback come first in that list's order, then
                        // the rest in server order; server ids [gaming, sports, meme-token] become
                        // [meme-token, gaming, sports].
                        ArrayList<String> orderedIds = new ArrayList<>();
                        for (String[] row : popularCatFallback()) {
                            if (byId.containsKey(row[0])) orderedIds.add(row[0]);
                        }
                        for (String id : byId.keySet()) {
                            if (!orderedIds.contains(id)) orderedIds.add(id);
                        }

                        boolean fa = Lang.isFa();
                        int idx = fa ? orderedIds.size() - 1 : 0;
                        int end = fa ? -1 : orderedIds.size();
                        int step = fa ? -1 : 1;
                        for (; idx != end; idx += step) {
                            String id = orderedIds.get(idx);
                            String[] entry = byId.get(id);
                            String label = entry[0];
                            String emoji = entry[1];
                            // Known ids take the fixed label and emoji from popularCatFallback
                            // instead of the server's name.
                            for (String[] row : popularCatFallback()) {
                                if (row[0].equals(id)) {
                                    label = row[1];
                                    emoji = row[2];
                                    break;
                                }
                            }
                            if (emoji != null && emoji.length() > 0) label = emoji + "  " + label;
                            categoryChipsContainer.addView(buildChip(id, label, "gecko"));
                        }

                        String allLabel      = "📊  " + Lang.t("همه", "All");
                        String gainersLabel  = Lang.t("📈  بیشترین رشد", "📈  Top gainers");
                        String losersLabel   = Lang.t("📉  بیشترین افت", "📉  Top losers");
                        String trendingLabel = Lang.t("🔥  ترندها", "🔥  Trending");

                        // The four fixed chips follow the category chips. In English they are
                        // added as All, gainers, losers, trending; when Lang.isFa() is true they
                        // are added in reverse, so All ends up at the right edge, where reading
                        // starts.
                        if (Lang.isFa()) {
                            categoryChipsContainer.addView(buildChip("trending", trendingLabel, "special"));
                            categoryChipsContainer.addView(buildChip("top-losers", losersLabel, "special"));
                            categoryChipsContainer.addView(buildChip("top-gainers", gainersLabel, "special"));
                            categoryChipsContainer.addView(buildChip(null, allLabel, "all"));
                        } else {
                            categoryChipsContainer.addView(buildChip(null, allLabel, "all"));
                            categoryChipsContainer.addView(buildChip("top-gainers", gainersLabel, "special"));
                            categoryChipsContainer.addView(buildChip("top-losers", losersLabel, "special"));
                            categoryChipsContainer.addView(buildChip("trending", trendingLabel, "special"));
                        }

                        scrollCategoriesToStart();
                    } catch (JSONException ignored) { }
                }
            },
            new Response.ErrorListener() {
                // A failure is ignored and leaves whatever chips exist, possibly none.
                @Override public void onErrorResponse(VolleyError error) { }
            }) {
            @Override public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Ensures the Trending chip exists when the API categories do not include it.
     * Placed next to "Top losers".
     */
    private void insertTrendingChipAfterLosers() {
        if (categoryChipsContainer == null || getContext() == null) return;
        TextView trending = buildChip("trending",
                Lang.t("🔥  ترندها", "🔥  Trending"), "special");
        // Starts at index 0, so with no top-losers chip the trending chip goes first. When
        // Lang.isFa() is true it is inserted before losers in child order, which puts it after
        // losers when the row is read right to left; otherwise it goes right after losers.
        int insertAt = 0;
        for (int i = 0; i < categoryChipsContainer.getChildCount(); i++) {
            Object tag = categoryChipsContainer.getChildAt(i).getTag();
            if (tag instanceof String && "top-losers".equals(tag)) {
                insertAt = Lang.isFa() ? i : i + 1;
                break;
            }
        }
        categoryChipsContainer.addView(trending, insertAt);
    }

    /**
     * Emoji from popularCatFallback for a known id, else an empty string, which makes the caller
     * skip the prefix.
     */
    private static String emojiForCategory(String id) {
        if (id == null) return "";
        for (String[] row : popularCatFallback()) {
            if (row[0].equals(id)) return row[2];
        }
        return "";
    }

    /**
     * Posted so it runs after the newly added chips are laid out. fullScroll then shows the row's
     * starting edge, right when Lang.isFa() is true and left otherwise, and END gravity keeps a
     * short row against the right edge in that case.
     */
    private void scrollCategoriesToStart() {
        if (categoryChipsScroll == null) return;
        categoryChipsScroll.post(new Runnable() {
            @Override public void run() {
                // Chip order is already reversed for RTL, so keep an LTR layout.
                categoryChipsScroll.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                if (categoryChipsContainer != null) {
                    categoryChipsContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    categoryChipsContainer.setGravity((Lang.isFa()
                            ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
                }
                categoryChipsScroll.fullScroll(Lang.isFa() ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
            }
        });
    }

    /**
     * The kind defaults to "all" for a null id and "gecko" otherwise, so ids like trending get the
     * gecko kind through this overload.
     */
    private TextView buildChip(@Nullable final String categoryId, String label) {
        return buildChip(categoryId, label, categoryId == null ? "all" : "gecko");
    }

    /**
     * Creates a pill chip whose tag holds the category id, null for All, with 16 by 9 dp padding
     * and an 8 dp left margin; at density 2.0 that is 32 by 18 px with a 16 px margin.
     */
    private TextView buildChip(@Nullable final String categoryId, String label, final String kind) {
        TextView chip = new TextView(getContext());
        float dp = getResources().getDisplayMetrics().density;
        int px = (int) (16 * dp);
        int py = (int) (9 * dp);
        chip.setText(label);
        chip.setTag(categoryId);
        chip.setPadding(px, py, px, py);
        chip.setTextSize(13f);
        chip.setMaxLines(1);
        chip.setIncludeFontPadding(false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (8 * dp), 0, 0, 0);
        chip.setLayoutParams(lp);

        styleChip(chip, isChipSelected(categoryId), kind);

        // A tap updates the selection fields, then restyles every chip from its tag, since the
        // kind passed here is not stored on the view. Paging is reset and the list reloads while
        // the current rows stay visible.
        chip.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                applyCategorySelection(categoryId, kind);

                for (int i = 0; i < categoryChipsContainer.getChildCount(); i++) {
                    View child = categoryChipsContainer.getChildAt(i);
                    if (child instanceof TextView) {
                        Object tag = child.getTag();
                        String tagCat = tag instanceof String ? (String) tag : null;
                        boolean active = isChipSelected(tagCat);
                        String chipKind = tagCat == null ? "all"
                            : ("top-gainers".equals(tagCat) || "top-losers".equals(tagCat)
                            || "trending".equals(tagCat)) ? "special" : "gecko";
                        styleChip((TextView) child, active, chipKind);
                    }
                }

                pageId = 1;
                lastpage = false;
                loadingMore = false;

                Log.d("categoryFilter", "selected=" + selectedCategory + " special=" + isSpecialCategory);
                getData(true, true);
            }
        });
        return chip;
    }

    /**
     * A null id matches only when no category is chosen, so the All chip is active exactly when
     * selectedCategory is null.
     */
    private boolean isChipSelected(@Nullable String categoryId) {
        if (categoryId == null) return selectedCategory == null;
        return categoryId.equals(selectedCategory);
    }

    /**
     * Maps a chip onto the fields getData reads. All clears everything; top-gainers, top-losers
     * and trending set tabMode to isGainer, isLosers or isTrending and mark the choice special,
     * and a special kind with another id gets an empty tabMode. Any other id becomes a plain
     * category; header sort flags are left unchanged.
     */
    private void applyCategorySelection(@Nullable String categoryId, String kind) {
        if (categoryId == null || "all".equals(categoryId)) {
            selectedCategory = null;
            isSpecialCategory = false;
            tabMode = "";
            return;
        }
        if ("special".equals(kind) || "top-gainers".equals(categoryId) || "top-losers".equals(categoryId)
                || "trending".equals(categoryId)) {
            selectedCategory = categoryId;
            isSpecialCategory = true;
            if ("top-gainers".equals(categoryId)) tabMode = "isGainer";
            else if ("top-losers".equals(categoryId)) tabMode = "isLosers";
            else if ("trending".equals(categoryId)) tabMode = "isTrending";
            else tabMode = "";
        } else {
            selectedCategory = categoryId;
            isSpecialCategory = false;
            tabMode = "";
        }
    }

    private void styleChip(TextView chip, boolean selected) {
        styleChip(chip, selected, "gecko");
    }

    /**
     * Selected chips get bold text and a filled pill in the active colour; unselected ones get
     * normal weight, secondary text and a bordered pill applied through applyClickable. Nothing
     * happens while detached, since every step needs a context.
     */
    private void styleChip(TextView chip, boolean selected, String kind) {
        if (getContext() == null) return;
        if (chipTheme == null) chipTheme = HomeTheme.of(getContext());
        chip.setTypeface(HomeTheme.bold(getContext()), selected ? Typeface.BOLD : Typeface.NORMAL);
        if (selected) {
            chip.setTextColor(chipTheme.chipActiveText);
            chip.setBackground(HomeTheme.pill(getContext(), chipTheme.chipActiveBg, chipTheme.chipActiveBg, 1f));
        } else {
            chip.setTextColor(chipTheme.textSecondary);
            chipTheme.applyClickable(chip, HomeTheme.pill(
                getContext(), chipTheme.chipBg, chipTheme.border, 1f));
        }
    }

    /** Dropdown filter chip styling. */
    private void styleFilterDropdownChip(TextView chip) {
        // Uses the same padding and text size as buildChip chips, with bold primary text on the
        // unselected pill style.
        if (chip == null || getContext() == null) return;
        if (chipTheme == null) chipTheme = HomeTheme.of(getContext());
        float dp = getResources().getDisplayMetrics().density;
        int px = (int) (16 * dp);
        int py = (int) (9 * dp);
        chip.setPadding(px, py, px, py);
        chip.setTextSize(13f);
        chip.setTypeface(HomeTheme.bold(getContext()));
        chip.setTextColor(chipTheme.textPrimary);
        chipTheme.applyClickable(chip, HomeTheme.pill(
                getContext(), chipTheme.chipBg, chipTheme.border, 1f));
    }

    /**
     * Styles both dropdown chips, sets their current labels and opens the matching bottom sheet on
     * tap; a chip missing from the layout is skipped.
     */
    private void bindFilterChips() {
        styleFilterDropdownChip(filterCoinsChip);
        styleFilterDropdownChip(filterTimeframeChip);
        if (filterCoinsChip != null) {
            updateCoinsFilterLabel();
            filterCoinsChip.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { showCoinsFilterSheet(); }
            });
        }
        if (filterTimeframeChip != null) {
            updateTimeframeFilterLabel();
            filterTimeframeChip.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { showTimeframeFilterSheet(); }
            });
        }
    }

    /**
     * The label follows listLimit: 100 and 200 show a top-N label, and any other value, including
     * 0, shows the all-coins label.
     */
    private void updateCoinsFilterLabel() {
        if (filterCoinsChip == null) return;
        boolean isFa = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
        String label;
        if (listLimit == 100) {
            label = isFa
                    ? PersianNum.fa(100) + " ارز برتر ▾"
                    : "Top 100 ▾";
        } else if (listLimit == 200) {
            label = isFa
                    ? PersianNum.fa(200) + " ارز برتر ▾"
                    : "Top 200 ▾";
        } else {
            label = isFa ? "همه ارزها ▾" : "All coins ▾";
        }
        filterCoinsChip.setText(label);
    }

    /**
     * Besides the chip text, this refreshes the change header's label and size and repaints the
     * sort label colours, because the header text depends on changeTimeframe.
     */
    private void updateTimeframeFilterLabel() {
        if (filterTimeframeChip == null) return;
        boolean isFa = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
        filterTimeframeChip.setText(timeframeFilterChipLabel(changeTimeframe, isFa));
        applyChangeHeaderLabel(isFa);
        paintSortLabels();
    }

    private void applyChangeHeaderLabel(boolean isFa) {
        if (changeText == null) return;
        changeText.setText(changeHeaderLabel(isFa));
        changeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, changeHeaderTextSizeSp(isFa));
    }

    /** Keep compact timeframes on one line inside the narrow % column. */
    private float changeHeaderTextSizeSp(boolean isFa) {
        // English sizes are 10sp for 1h, 11sp for 7d and 30d and 12sp otherwise; the other branch
        // uses 9, 9.5, 10 and 11sp for 1h, 7d, 30d and anything else.
        if (!isFa) {
            if ("1h".equals(changeTimeframe)) return 10f;
            if ("7d".equals(changeTimeframe) || "30d".equals(changeTimeframe)) return 11f;
            return 12f;
        }
        if ("1h".equals(changeTimeframe)) return 9f;
        if ("7d".equals(changeTimeframe)) return 9.5f;
        if ("30d".equals(changeTimeframe)) return 10f;
        return 11f;
    }

    /**
     * Any timeframe other than 1h, 7d or 30d, including the default 24h, gets the one-day label.
     */
    private static String timeframeFilterChipLabel(String timeframe, boolean isFa) {
        if ("1h".equals(timeframe)) {
            return isFa ? "% یک ساعته ▾" : "1 hour % ▾";
        }
        if ("7d".equals(timeframe)) {
            return isFa ? "% یک هفته ▾" : "1 week % ▾";
        }
        if ("30d".equals(timeframe)) {
            return isFa ? "% یک ماه ▾" : "1 month % ▾";
        }
        return isFa ? "% یک روزه ▾" : "1 day % ▾";
    }

    private String changeHeaderLabel(boolean isFa) {
        if ("1h".equals(changeTimeframe)) {
            return isFa ? "نوسان یک ساعته" : "1 hour %";
        }
        if ("7d".equals(changeTimeframe)) {
            return isFa ? "نوسان یک هفته" : "1 week %";
        }
        if ("30d".equals(changeTimeframe)) {
            return isFa ? "نوسان یک ماه" : "1 month %";
        }
        return isFa ? "نوسان یک روزه" : "1 day %";
    }

    /**
     * Descending with 30d gives "change30d-desc"; 24h and any unrecognised value give
     * "change24-desc" or "change24-asc".
     */
    private String changeSortParam(boolean desc) {
        String suffix = desc ? "-desc" : "-asc";
        if ("1h".equals(changeTimeframe)) return "change1h" + suffix;
        if ("7d".equals(changeTimeframe)) return "change7d" + suffix;
        if ("30d".equals(changeTimeframe)) return "change30d" + suffix;
        return "change24" + suffix;
    }

    /**
     * Removes items whose rank, parsed as a number and truncated, exceeds maxRank: with maxRank
     * 100, "100.0" stays and "101" is removed. Blank, null, "null" and unparsable ranks are kept,
     * and a maxRank of 0 or less keeps everything.
     */
    private static void enforceRankCap(ArrayList<Crypto> items, int maxRank) {
        if (items == null || maxRank <= 0) return;
        Iterator<Crypto> it = items.iterator();
        while (it.hasNext()) {
            Crypto item = it.next();
            try {
                String r = item.getRank();
                if (r == null || r.length() == 0 || "null".equalsIgnoreCase(r)) continue;
                if ((int) Double.parseDouble(r.trim()) > maxRank) {
                    it.remove();
                }
            } catch (Exception ignored) { }
        }
    }

    /**
     * Callback for showFilterSheet, receiving the value string of the option the user picked.
     */
    private interface FilterPickListener {
        void onPick(String value);
    }

    /**
     * Offers the values 0, 100 and 200 with the current listLimit marked. Picking the current
     * value does nothing; otherwise the label and paging are reset and the list reloads while rows
     * stay visible. An unparsable value is treated as 0.
     */
    private void showCoinsFilterSheet() {
        boolean isFa = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
        String[] values = { "0", "100", "200" };
        String[] labels;
        if (isFa) {
            labels = new String[] {
                    "همه ارزها",
                    PersianNum.fa(100) + " ارز برتر",
                    PersianNum.fa(200) + " ارز برتر"
            };
        } else {
            labels = new String[] { "All coins", "Top 100", "Top 200" };
        }
        showFilterSheet(
                isFa ? "فیلتر ارزها" : "Filter coins",
                values,
                labels,
                String.valueOf(listLimit),
                new FilterPickListener() {
                    @Override public void onPick(String value) {
                        int next;
                        try {
                            next = Integer.parseInt(value);
                        } catch (Exception e) {
                            next = 0;
                        }
                        if (next == listLimit) return;
                        listLimit = next;
                        updateCoinsFilterLabel();
                        pageId = 1;
                        lastpage = false;
                        loadingMore = false;
                        getData(true, true);
                    }
                });
    }

    /**
     * A new timeframe updates the labels and tells any existing adapter which change column to
     * show. The list reloads only when it is sorted by change, through a change header flag or the
     * gainer or loser mode, because only those URLs use changeSortParam.
     */
    private void showTimeframeFilterSheet() {
        boolean isFa = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
        String[] values = { "1h", "24h", "7d", "30d" };
        String[] labels;
        if (isFa) {
            labels = new String[] {
                    "یک ساعته", "یک روزه", "یک هفته", "یک ماه"
            };
        } else {
            labels = new String[] { "1 hour", "1 day", "1 week", "1 month" };
        }
        showFilterSheet(
                isFa ? "% نوسان" : "Change %",
                values,
                labels,
                changeTimeframe,
                new FilterPickListener() {
                    @Override public void onPick(String value) {
                        if (value == null || value.equals(changeTimeframe)) return;
                        changeTimeframe = value;
                        updateTimeframeFilterLabel();
                        if (priceListAdapter != null) {
                            priceListAdapter.setChangeTimeframe(changeTimeframe);
                        }
                        if (isChangeUp || isChangeDown
                                || "isGainer".equals(tabMode) || "isLosers".equals(tabMode)) {
                            getData(true, true);
                        }
                    }
                });
    }

    /**
     * Builds a bottom sheet with one full-width option per value; values and labels are paired by
     * index, so labels must be at least as long as values. The option equal to selectedValue gets
     * the selected background, brand colour and a check mark, and a tap dismisses the sheet before
     * calling the listener.
     */
    private void showFilterSheet(String title, String[] values, String[] labels,
            String selectedValue, final FilterPickListener listener) {
        if (getContext() == null || values == null || labels == null) return;
        final BottomSheetDialog dialog = DsBottomSheet.create(getContext());
        View sheet = LayoutInflater.from(getContext()).inflate(R.layout.sheet_price_filter, null);
        dialog.setContentView(sheet);

        TextView titleView = sheet.findViewById(R.id.pf_title);
        LinearLayout optionsLayout = sheet.findViewById(R.id.pf_options);
        TextView closeView = sheet.findViewById(R.id.pf_close);

        if (titleView != null) titleView.setText(title);
        if (closeView != null) {
            closeView.setText(AppController.getInstance().getPrefManger().getAppLang()
                    .compareTo("fa") == 0 ? "بستن" : "Close");
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dialog.dismiss(); }
            });
        }

        // Without an options container the sheet still opens, showing only the title and the close
        // control.
        if (optionsLayout == null) {
            dialog.show();
            return;
        }

        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < values.length; i++) {
            final String value = values[i];
            TextView option = new TextView(getContext());
            boolean selected = value.equals(selectedValue);
            option.setText(labels[i]);
            option.setGravity((Lang.isFa() ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            int pad = (int) (14 * dp);
            option.setPadding(pad, pad, pad, pad);
            option.setTextSize(14f);
            option.setIncludeFontPadding(false);
            option.setBackgroundResource(selected ? R.drawable.ds_sheet_option_selected : R.drawable.ds_sheet_option);
            option.setTextColor(getResources().getColor(selected ? R.color.ds_brand : R.color.ds_text_primary));
            DsTypeface.chip(option, selected);
            if (selected) {
                option.setText("✓  " + labels[i]);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) lp.topMargin = (int) (8 * dp);
            option.setLayoutParams(lp);
            option.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) listener.onPick(value);
                }
            });
            optionsLayout.addView(option);
        }
        dialog.show();
    }
    /** Parses chart-list JSON off the main thread; apply results on the main thread. */
    private static ArrayList<Crypto> parseChartListItems(JSONObject response, int rankCap,
            int listLimit, String tabMode) {
        // Returns an empty list for a null response or a missing content array. Each entry is
        // parsed in its own try, so an entry missing a required field such as rank or priceUsd is
        // skipped while the rest are kept; coins marked unavailable in preferences are dropped.
        ArrayList<Crypto> parsed = new ArrayList<>();
        if (response == null) return parsed;
        try {
            JSONArray content = response.getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                try {
                    JSONObject obj = content.getJSONObject(i);
                    String shortName = obj.getString("short_name");
                    if (AppController.getInstance().getPrefManger().isUnavailableCoin(shortName)) {
                        continue;
                    }
                    Crypto crypto = new Crypto();
                    crypto.setShortName(shortName);
                    crypto.setRank(obj.getString("rank"));
                    crypto.setSymbol(obj.getString("symbol"));
                    crypto.setIcon(obj.getString("image"));
                    crypto.setName(obj.getString("name"));
                    crypto.setSupply(obj.getString("circulatingSupply"));
                    // Missing optional values are stored as the literal string "null" rather than
                    // Java null, as are the 30-day change and nameFa below.
                    crypto.setTotalSupply(obj.optString("totalSupply", "null"));
                    crypto.setMaxSupply(obj.optString("maxSupply", "null"));
                    crypto.setMarketCapUsd(obj.getString("marketCapUsd"));
                    crypto.setVolumeUsd24Hr(obj.getString("volumeUsd24Hr"));
                    crypto.setPriceUsd(obj.getString("priceUsd"));
                    crypto.setHigh24hUsd(obj.getString("high24hUsd"));
                    crypto.setLow24hUsd(obj.getString("low24hUsd"));
                    crypto.setChangePercent24HrUsd(obj.getString("changePercent24HrUsd"));
                    crypto.setChangePercent1HrUsd(obj.getString("changePercent1HrUsd"));
                    crypto.setChangePercent7dUsd(obj.getString("changePercent7dUsd"));
                    if (obj.has("changePercent30dUsd") && !obj.isNull("changePercent30dUsd")) {
                        crypto.setChangePercent30dUsd(obj.getString("changePercent30dUsd"));
                    } else {
                        crypto.setChangePercent30dUsd("null");
                    }
                    // The sparkline comes from the first non-null field among sparkline,
                    // sparkline_7d and sparkline_7d_usd; if none is present it is left unset.
                    if (obj.has("sparkline") && !obj.isNull("sparkline")) {
                        crypto.setSparkline(readSparklineField(obj, "sparkline"));
                    } else if (obj.has("sparkline_7d") && !obj.isNull("sparkline_7d")) {
                        crypto.setSparkline(readSparklineField(obj, "sparkline_7d"));
                    } else if (obj.has("sparkline_7d_usd") && !obj.isNull("sparkline_7d_usd")) {
                        crypto.setSparkline(readSparklineField(obj, "sparkline_7d_usd"));
                    }
                    crypto.setAth(obj.getString("ath"));
                    crypto.setAthDate(obj.getString("athDate"));
                    crypto.setAthChangePercentage(obj.getString("athChangePercentage"));
                    // The bookmark flag is true for any non-zero value.
                    if (obj.has("users__bookmarks.isBookmarked")) {
                        crypto.setIsFavorite(obj.getInt("users__bookmarks.isBookmarked") != 0);
                    }
                    if (obj.has("website")) crypto.setWebsite(obj.getString("website"));
                    if (obj.has("twitter")) crypto.setTwitter(obj.getString("twitter"));
                    if (obj.has("telegram")) crypto.setTelegram(obj.getString("telegram"));
                    if (obj.has("whitePaper")) crypto.setWhitepaper(obj.getString("whitePaper"));
                    if (obj.has("isSelectedForVote")) {
                        crypto.setPredictable(obj.getBoolean("isSelectedForVote"));
                    }
                    if (obj.has("isPredictable")) {
                        crypto.setTimeToPredict(obj.getBoolean("isPredictable"));
                    }
                    if (obj.has("isUserVoted")) {
                        crypto.setVotedAleardy(obj.getBoolean("isUserVoted"));
                    }
                    if (obj.has("isHourlyPredictable")) {
                        crypto.setHourlyPredictable(obj.getBoolean("isHourlyPredictable"));
                    }
                    if (obj.has("isSelectedForHourlyVote")) {
                        crypto.setSelectedForHourlyVote(obj.getBoolean("isSelectedForHourlyVote"));
                    }
                    if (obj.has("isUserHourlyVoted")) {
                        crypto.setUserHourlyVoted(obj.getBoolean("isUserHourlyVoted"));
                    }
                    if (obj.has("currentHourlyVote")) {
                        crypto.setCurrentHourlyVote(obj.getString("currentHourlyVote"));
                    }
                    if (obj.has("descriptionFa")) {
                        crypto.setDescriptionFa(obj.getString("descriptionFa"));
                    }
                    if (obj.has("descriptionEn")) {
                        crypto.setDescriptionEn(obj.getString("descriptionEn"));
                    }
                    if (obj.has("nameFa")) {
                        crypto.setNameFa(obj.getString("nameFa"));
                    } else {
                        crypto.setNameFa("null");
                    }
                    parsed.add(crypto);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The rank cap is applied here only when a Top 100 or Top 200 filter is active and the
            // list is not trending.
            if (listLimit > 0 && !"isTrending".equals(tabMode)) {
                enforceRankCap(parsed, rankCap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * Applies a parsed list (main thread). Updates the adapter in place or creates the first adapter.
     */
    private void applyChartList(ArrayList<Crypto> parsed, boolean replaceList, boolean inPlaceRefresh) {
        // Every loading indicator and the no-network panel are hidden and the list is shown before
        // any data change, so an empty reply still ends the loading state.
        ListLoadingUi.hide(listLoadingRow);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (progressBarMore != null) progressBarMore.setVisibility(View.GONE);
        if (nonet != null) nonet.setVisibility(View.GONE);
        if (recyclerPrice != null) recyclerPrice.setVisibility(View.VISIBLE);

        if (replaceList) {
            // The same list object the adapter was built with is refilled, so an in-place refresh
            // needs only notifyDataSetChanged below.
            if (cryptoArrayList != null) {
                cryptoArrayList.clear();
                cryptoArrayList.addAll(parsed);
            } else {
                cryptoArrayList = parsed;
            }
        } else {
            // A next page appends to the current rows; with no list yet, the parsed list itself
            // becomes the backing list.
            if (cryptoArrayList != null) {
                cryptoArrayList.addAll(parsed);
            } else {
                cryptoArrayList = parsed;
            }
        }

        // An empty result still replaces or clears the list above. Any existing adapter is
        // notified, so the existing rows are redrawn empty.
        if (parsed != null && !parsed.isEmpty()) {
            if (replaceList) {
                try {
                    // Jumping to position 0 shows the new first rows instead of the old scroll
                    // offset.
                    if (inPlaceRefresh && priceListAdapter != null) {
                        priceListAdapter.setChangeTimeframe(changeTimeframe);
                        priceListAdapter.notifyDataSetChanged();
                        recyclerPrice.scrollToPosition(0);
                    } else {
                        // Otherwise a new adapter and a one-column grid are built, and the adapter
                        // is wrapped together with pricesScrollHeader through withHeader before
                        // being set on the list.
                        priceListAdapter = new PriceListAdapter(getActivity(), cryptoArrayList);
                        priceListAdapter.setChangeTimeframe(changeTimeframe);
                        mLayoutManager = new GridLayoutManager(getActivity(), 1);
                        recyclerPrice.setLayoutManager(mLayoutManager);
                        if (!onceLoad) {
                            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                                    getActivity(), LinearLayoutManager.VERTICAL);
                            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                dividerItemDecoration.setDrawable(
                                        getContext().getResources().getDrawable(R.drawable.dark_devider));
                            } else {
                                dividerItemDecoration.setDrawable(
                                        getContext().getResources().getDrawable(R.drawable.light_devider));
                            }
                            recyclerPrice.addItemDecoration(dividerItemDecoration);
                        }
                        onceLoad = true;
                        recyclerPrice.setAdapter(
                                PriceListAdapter.withHeader(pricesScrollHeader, priceListAdapter));
                        recyclerPrice.setNestedScrollingEnabled(true);
                    }
                } catch (Exception ignored) { }
            } else if (priceListAdapter != null) {
                priceListAdapter.notifyDataSetChanged();
                if (progressBarMore != null) progressBarMore.setVisibility(View.GONE);
                recyclerPrice.requestLayout();
            }
            // Both branches set lastpage and clear loadingMore after each applied page, whether or
            // not it had rows.
            lastpage = true;
            loadingMore = false;
        } else {
            lastpage = true;
            loadingMore = false;
            if (priceListAdapter != null) {
                priceListAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Returns a JSON array field as comma-separated values, or the field's string form. */
    private static String readSparklineField(JSONObject obj, String key) {
        try {
            Object v = obj.get(key);
            // JSON null or an empty array gives null, and null elements are skipped, so [1, null,
            // 2.5] gives "1.0,2.5".
            if (v == null || v == JSONObject.NULL) return null;
            if (v instanceof JSONArray) {
                JSONArray arr = (JSONArray) v;
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < arr.length(); j++) {
                    if (arr.isNull(j)) continue;
                    if (sb.length() > 0) sb.append(',');
                    sb.append(arr.optDouble(j));
                }
                return sb.length() > 0 ? sb.toString() : null;
            }
            // Non-array values, such as a string already joined with commas, are returned trimmed;
            // blank or "null" strings give null.
            String s = String.valueOf(v).trim();
            if (s.length() == 0 || "null".equalsIgnoreCase(s)) return null;
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same headers as the inline getHeaders overrides: the user token when signed in, otherwise
     * the general token, plus the app language under "local".
     */
    private HashMap<String, String> authHeaders() {
        HashMap<String, String> h = new HashMap<>();
        if (AppController.getInstance().getPrefManger().getLogin()) {
            h.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
        } else {
            h.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
        }
        h.put("local", AppController.getInstance().getPrefManger().getAppLang());
        return h;
    }

    /** Polls live USD prices for the loaded coins (only when the main currency is usd). */
    private void refreshPricesLive() {
        // Does nothing until the first page has built an adapter and the list has rows.
        if (cryptoArrayList == null || cryptoArrayList.isEmpty() || priceListAdapter == null) return;
        if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("usd") != 0) {
            return;
        }
        StringBuilder shorts = new StringBuilder();
        // At most the first 250 short names go into one comma-joined coins parameter; rows beyond
        // that keep their last loaded price.
        int maxCoins = Math.min(cryptoArrayList.size(), 250);
        for (int i = 0; i < maxCoins; i++) {
            String sn = cryptoArrayList.get(i).getShortName();
            if (sn == null || sn.length() == 0) continue;
            if (shorts.length() > 0) shorts.append(",");
            shorts.append(sn);
        }
        if (shorts.length() == 0) return;
        String url = ServerUrls.URL + "chart-list/prices?coins=" + shorts;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        if (!isAdded() || priceListAdapter == null) return;
                        try {
                            JSONArray arr = response.getJSONArray("content");
                            HashMap<String, Double> prices = new HashMap<>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject row = arr.getJSONObject(i);
                                String sn = row.optString("shortName", "");
                                if (sn.length() == 0) continue;
                                try {
                                    prices.put(sn, Double.parseDouble(row.getString("priceUsd")));
                                } catch (Exception skip) {
                                    // ignore bad row
                                }
                            }
                            // Rows with a missing short name or an unparsable price are left out;
                            // the adapter receives a map from short name to USD price only if at
                            // least one row parsed.
                            if (!prices.isEmpty()) {
                                priceListAdapter.updatePrices(prices);
                            }
                        } catch (JSONException ignored) { }
                    }
                }, new Response.ErrorListener() {
                    // Failures are ignored; the runnable reposts itself regardless, so the next
                    // poll tries again.
                    @Override public void onErrorResponse(VolleyError error) { }
                }) {
            @Override public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Creates the handler and runnable once, then removes any pending run before posting, so
     * repeated calls keep a single pending poll. The first poll comes after one interval, and each
     * run reposts itself even when offline, so polling continues until stopAutoRefresh.
     */
    private void startAutoRefresh() {
        if (autoRefreshHandler == null) autoRefreshHandler = new Handler();
        if (autoRefreshRunnable == null) {
            autoRefreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && isAdded() && cd.isConnectingToInternet()) {
                        refreshPricesLive();
                    }
                    if (autoRefreshHandler != null) {
                        autoRefreshHandler.postDelayed(this, AUTO_REFRESH_INTERVAL);
                    }
                }
            };
        }
        autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        autoRefreshHandler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL);
    }

    /**
     * Cancels only the pending run; the handler and runnable are kept for the next start.
     */
    private void stopAutoRefresh() {
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
        }
    }

    /**
     * Polling stops while the fragment is paused and restarts in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAutoRefresh();
    }

    /**
     * Restarts polling only when the fragment is not hidden and a connection is reported.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && cd != null && cd.isConnectingToInternet()) {
            startAutoRefresh();
        }
    }

    /**
     * Bumping the generation first makes any parse still running drop its result instead of
     * touching views being destroyed; polling then stops.
     */
    @Override
    public void onDestroyView() {
        chartListLoadGen++;
        super.onDestroyView();
        stopAutoRefresh();
    }

    /**
     * Hiding stops polling, and showing restarts it only while resumed and connected.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopAutoRefresh();
        } else if (isResumed() && cd != null
                && cd.isConnectingToInternet()) {
            startAutoRefresh();
        }
    }

    /**
     * Inner dialog for choosing the main price currency; as an inner class it calls the fragment's
     * getData directly. The spinner lists USD, BTC and ETH, plus IRR only when the app language is
     * "fa", so positions 0 to 3 map to usd, btc, eth and irr.
     */
    public class SettingDialog extends Dialog {
        public Activity c;
        public Dialog d;
        Button ok, cancel;
        TextView text;
        CardView card_contain;
        RelativeLayout top_layout;
        private ArrayList<String> spinnerArray;
        private TextView maxprice, dollarprice;
        Spinner spinner;
        /**
         * Last spinner position; it starts at 0, which the OK handler maps to usd.
         */
        int perId;

        public SettingDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, because window features cannot be requested once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.dialog_setting);

            spinnerArray = new ArrayList<String>();
            spinnerArray.add("USD");
            spinnerArray.add("BTC");
            spinnerArray.add("ETH");
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                spinnerArray.add("IRR");
            }
            ok = findViewById(R.id.ok);
            spinner = findViewById(R.id.spinner);
            dollarprice = findViewById(R.id.dollarprice);
            card_contain = findViewById(R.id.card_contain);
            top_layout = findViewById(R.id.top_layout);
            text = findViewById(R.id.text);

            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                dollarprice.setVisibility(View.VISIBLE);
            } else {
                dollarprice.setVisibility(View.GONE);
            }
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                dollarprice.setTextColor(c.getResources().getColor(R.color.white));
                text.setTextColor(c.getResources().getColor(R.color.white));
            } else {
                card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
                dollarprice.setTextColor(c.getResources().getColor(R.color.grayText));
                text.setTextColor(c.getResources().getColor(R.color.grayText));
            }
            // Shows the dollar price last stored by getCoinAssets or loadMarketStats.
            dollarprice.setText(Lang.t("نرخ دلار: ", "USD rate: ") + AppController.getInstance().getPrefManger().getDollarPrice() + Lang.t(" تومان", " IRT"));
            Typeface myCustomFont = HomeTheme.numericBold(getActivity());
            dollarprice.setTypeface(myCustomFont);

            try {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(c, R.layout.simple_item, spinnerArray);
                arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);
                // Preselects the saved currency; "irr" is preselected only when the language is
                // "fa", the only case where position 3 exists.
                if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("irr") == 0) {
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        spinner.setSelection(3);
                    }
                } else if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("usd") == 0) {
                    spinner.setSelection(0);
                } else if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("btc") == 0) {
                    spinner.setSelection(1);
                } else if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("eth") == 0) {
                    spinner.setSelection(2);
                }


                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        perId = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } catch (Exception ignored) {
            }
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each choice saves the currency and reloads the list as a fresh load that
                    // hides the current rows; getData then requests irr as usd.
                    if (perId == 0) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("usd");
                        getData(true);
                        dismiss();
                    } else if (perId == 1) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("btc");
                        getData(true);
                        dismiss();
                    } else if (perId == 2) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("eth");
                        getData(true);
                        dismiss();
                    } else if (perId == 3) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("irr");
                        getData(true);
                        dismiss();
                    }

                }
            });


        }
    }


}
