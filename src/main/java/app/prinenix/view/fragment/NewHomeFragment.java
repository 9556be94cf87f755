/*
 * Builds and runs the home screen: one inflated layout is themed and then filled from several
 * server calls with a ticker, a hero card showing balances and a withdrawal route, action cards,
 * tools, a market band with crypto, domestic and foreign tabs, news, category chips and a promo
 * area. loadAll and softRefresh fire the main-page and both market requests, plus the Pulse,
 * rewards, Earn-state and league calls when the stored login flag is set. Each callback stores its
 * data in fields and ends in an on…LoadFinished method, which sets a readiness flag on first
 * arrival and funnels into notifyLoadSourceFinished. That method drops the full-screen skeleton
 * once the main page is in, and updateSectionSkeletons then swaps each section's placeholder for
 * rendered content. Main-looper handlers drive a first-load watchdog, a quiet periodic refresh,
 * the ticker marquee and a one-second countdown tick, and all of them are cleared in onPause and
 * onDestroyView.
 */
package app.prinenix.view.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.BannerNavigator;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.DailyPredictionApi;
import app.prinenix.helper.EarnApi;
import app.prinenix.helper.EarnCopy;
import app.prinenix.helper.EarnIcons;
import app.prinenix.helper.EntitlementStore;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.HomeFormat;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.HomeTheme;
import app.prinenix.helper.LaunchSheets;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.MarketApi;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.PulseApi;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.Updateable;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Content;
import app.prinenix.model.Crypto;
import app.prinenix.model.EarnState;
import app.prinenix.model.Entitlements;
import app.prinenix.model.HomeAction;
import app.prinenix.model.HomeTicker;
import app.prinenix.model.HomeTool;
import app.prinenix.model.MarketInstrument;
import app.prinenix.model.PulseRound;
import app.prinenix.model.PulseState;
import app.prinenix.view.adapter.HomeCategoryAdapter;
import app.prinenix.view.adapter.HomeMarketAdapter;
import app.prinenix.view.adapter.HomeMarketInstrumentAdapter;
import app.prinenix.view.adapter.HomeMarketTabAdapter;
import app.prinenix.view.adapter.HomeNewsAdapter;
import app.prinenix.view.adapter.HomeTickerAdapter;
import app.prinenix.view.adapter.HomeToolAdapter;
import app.prinenix.view.adapter.SearchNewsAdapter;
import app.prinenix.view.component.Banner2Component;
import app.prinenix.view.component.HomeActionsSection;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home screen: ticker, hero, action cards, tools, markets, news, categories and promo.
 *
 * loadAll fires the main page, domestic and foreign markets and, for logged-in users,
 * Pulse, rewards, Earn state and the futures league; each section's skeleton clears
 * once its sources have finished.
 */
public class NewHomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Updateable {

    /**
     * Static so other code can ask whether search is showing. The open-search toggle and a
     * successful search response set it to true; closeSearchPanel and closeSearchUiStatic set it
     * to false.
     */
    public static boolean isSearchOpen;
    private static final String TAG = "NewHomeFragment";

    /**
     * These three static references point at the current view's search widgets. They are assigned
     * in bindViews and nulled in onDestroyView, so closeSearchUiStatic can reach them without a
     * fragment instance and a destroyed view is not kept alive through them.
     */
    public static EditText searchEdittext;
    public static RelativeLayout searchLayout;
    public static RelativeLayout mainSearchBox;
    /** Set from outside to force a refresh on the next resume. */
    public static boolean refreshData = false;

    private RelativeLayout mainLayout;
    private LinearLayout appBar;
    private TextView prinenixText;
    private ImageView prinenixLogo;
    private ImageView openSearch;
    private ImageView closeSearch;
    private ProgressBar smallProgress;
    private RecyclerView recyclerSearch;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LottieAnimationView progressBar;
    private LinearLayout noNet;
    private TextView noNetText;
    private Button retry;
    private View homeSkeleton;
    /**
     * Bound to the same swipe-refresh view as swipeRefreshLayout. showHomeSkeleton sets it
     * INVISIBLE rather than GONE, so it keeps its layout under the full-screen skeleton;
     * dismissHomeOverlay and showNoNetState make it visible again.
     */
    private View homeContent;
    /**
     * Per-section placeholders, used only after the full-screen overlay is gone.
     * applySectionSkeleton shows or hides them. Each may be absent from the layout, so every user
     * checks for null.
     */
    private View heroSectionSkeleton;
    private View actionsSectionSkeleton;
    private View toolsSectionSkeleton;
    private View marketSectionSkeleton;
    private View newsSectionSkeleton;

    /**
     * The hero views are themed once in applyHeroTheme and filled by renderHero and
     * renderWithdrawPath. The guest layout hides the balance row and the inner route panel and
     * shows the login button instead.
     */
    private LinearLayout heroCard;
    private LinearLayout heroTopRow;
    private LinearLayout heroPills;
    private LinearLayout heroMembershipSlot;
    private LinearLayout heroBalanceColumn;
    private LinearLayout heroBalanceRow;
    private LinearLayout heroInner;
    private LinearLayout heroPathHeader;
    private LinearLayout heroPathFooter;
    private TextView heroGreeting;
    private TextView heroGuestSubtitle;
    private TextView heroBalance;
    private TextView heroCoinUnit;
    private TextView heroGems;
    private TextView heroStreak;
    private TextView heroPathTitle;
    private TextView heroPathMeta;
    private TextView heroPathText;
    private FrameLayout heroProgressTrack;
    private View heroProgressFill;
    private TextView heroTargetText;
    private TextView heroCurrentText;
    private TextView heroLoginButton;

    private View headerActions;
    private View headerTools;
    private View headerMarket;
    private View headerNews;
    private View headerCategories;
    private RecyclerView tickerRecycler;
    private LinearLayout actionsContainer;
    private RecyclerView toolsRecycler;
    private RecyclerView marketTabsRecycler;
    private RecyclerView marketRecycler;
    private RecyclerView newsRecycler;
    /** Category chips — `type 9` from `getMainPage`. */
    private RecyclerView categoriesRecycler;

    private LinearLayout promoSection;
    private LinearLayout eliteCard;
    private TextView eliteTitle;
    private TextView eliteSubtitle;
    private TextView eliteCta;
    private TextView eliteEmoji;
    private ImageView eliteImage;

    /**
     * Reset to true in every onCreateView. It stays true until dismissHomeOverlay runs or loadAll
     * replays the cache. While it is true, repeat load-finished callbacks do not re-render and the
     * watchdog may re-fire the main-page request.
     */
    private boolean firstHomeLoad = true;
    /**
     * These lists are handed to their adapters in setupRecyclers. They are therefore cleared and
     * refilled in place, never reassigned, and each change has to be followed by
     * notifyDataSetChanged on the adapter that owns the list.
     */
    private final ArrayList<HomeTicker> tickerItems = new ArrayList<>();
    private final ArrayList<HomeAction> actionItems = new ArrayList<>();
    private final ArrayList<HomeAction> rewardActions = new ArrayList<>();
    private final ArrayList<HomeTool> toolItems = new ArrayList<>();
    private final ArrayList<Content> newsItems = new ArrayList<>();
    private final ArrayList<BannerModel> categoryItems = new ArrayList<>();
    private String categoriesSectionTitle = "";
    /**
     * marketItems is the list owned by the crypto adapter and is rebuilt from cryptoTabItems by
     * showMarketList. cryptoTabItems keeps the parsed coins, so switching to another tab and back
     * still has the coins to show.
     */
    private final ArrayList<Crypto> marketItems = new ArrayList<>();
    private final ArrayList<Crypto> cryptoTabItems = new ArrayList<>();
    private final ArrayList<MarketInstrument> domesticItems = new ArrayList<>();
    private final ArrayList<MarketInstrument> foreignItems = new ArrayList<>();
    /**
     * Shared with the tab adapter. setupMarketTabs fills it in the same order as marketTabKinds,
     * so an index from the adapter can be looked up in marketTabKinds.
     */
    private final ArrayList<String> marketTabTitles = new ArrayList<>();
    /** Parallel to {@link #marketTabTitles} — which list each tab shows. */
    private final ArrayList<String> marketTabKinds = new ArrayList<>();
    /**
     * Tab kinds stored in marketTabKinds. showMarketList and pricesTabForActiveMarketChip compare
     * against these constants, never against the translated tab titles.
     */
    private static final String TAB_CRYPTO = "crypto";
    private static final String TAB_DOMESTIC = "domestic";
    private static final String TAB_FOREIGN = "foreign";
    /**
     * The search adapter's list. It is cleared when the query drops below two characters and when
     * the panel closes, and refilled by each search response that still matches the box.
     */
    private final ArrayList<Content> searchList = new ArrayList<>();

    /**
     * Created by renderPromo only when type 15 banners exist. removePromoBanner stops it, detaches
     * it and nulls it before any re-render, so repeated renders never stack banners.
     */
    private Banner2Component promoBannerComponent;
    /** The `type 15` promo banners shown in the promo section. */
    private final ArrayList<BannerModel> promoBanners = new ArrayList<>();
    /**
     * Reset to null at the start of parseMainPage. parseElitePromo assigns it only when the row
     * has a title or subtitle.
     */
    private HomePromoElite promoElite;
    private HomeTickerAdapter tickerAdapter;
    private LinearLayoutManager tickerLayoutManager;
    private HomeActionsSection actionsSection;
    private HomeToolAdapter toolAdapter;
    private HomeMarketTabAdapter marketTabAdapter;
    private HomeMarketAdapter marketAdapter;
    private HomeMarketInstrumentAdapter domesticMarketAdapter;
    private HomeMarketInstrumentAdapter foreignMarketAdapter;
    private HomeNewsAdapter newsAdapter;
    private HomeCategoryAdapter categoryAdapter;
    private SearchNewsAdapter searchAdapter;

    /**
     * Colour palette chosen once per view in onCreateView. The adapters receive it in
     * setupRecyclers, so a theme change needs a new view to take effect.
     */
    private HomeTheme theme;
    private ConnectionDetector cd;
    private int versionCode;
    /**
     * Id and title of the first news section that had rows. The news header's see-all action
     * passes them to HomeNavigator. parseMainPage only overwrites them when it finds news rows, so
     * they keep their old values otherwise.
     */
    private String newsSectionId = "";
    private String newsSectionTitle = "";

    /** Filled from the Earn state for logged-in users. */
    private EarnState.WithdrawalRoute nearestRoute;
    /**
     * Week end as sent by the Earn state. renderWithdrawPath turns it into whole days left through
     * HomeFormat.millisUntil.
     */
    private String earnWeekEndsAt = "";
    private int earnStreakDays;
    /**
     * Kept at 1 when the Earn state gives no positive multiplier. scalePredictCoin treats anything
     * up to 1.001 as no boost.
     */
    private double earnStreakMultiplier = 1d;
    private double earnBalanceCoin;
    private double earnBalanceGem;
    /**
     * When true, renderHero reads balances and streak from the Earn fields; otherwise it reads the
     * values stored in preferences. Both reloadAfterLogin and a guest refresh clear it.
     */
    private boolean earnStateLoaded;
    /**
     * Icon key to URL map from the Earn state, refilled on each successful load. earnIconUrl falls
     * back to EarnIcons.earnKey for a key that is missing or empty here.
     */
    private final HashMap<String, String> earnIconUrls = new HashMap<>();
    /**
     * The Pulse and league cards, always placed before the reward cards by renderActions. For a
     * guest, both are built locally, and updateSectionSkeletons shows the actions section once
     * both exist.
     */
    private HomeAction pulseAction;
    private HomeAction leagueAction;

    /** First-load watchdog: re-fires the main page request if it has not arrived in time. */
    private static final long FIRST_LOAD_WATCHDOG_MS = 4500L;
    /**
     * Each armFirstLoadWatchdog call counts one attempt. Without any error callbacks: loadAll arms
     * attempt 1, the watchdog fires at 4.5 s and arms attempt 2, again at 9 s for attempt 3, and
     * at about 13.5 s it sees 3 attempts and shows the no-net state.
     */
    private static final int FIRST_LOAD_MAX_ATTEMPTS = 3;
    /**
     * Shorter delay used after a main-page error, or while the view is not ready, before the
     * watchdog tries again.
     */
    private static final long FIRST_LOAD_RETRY_DELAY_MS = 1200L;
    /**
     * Request tags, so reloadAfterLogin and onDestroyView can cancel everything this screen
     * queued. Market calls carry their own tag through MarketApi.
     */
    private static final String REQ_TAG_HOME = "new-home";
    private static final String REQ_TAG_MARKET = "home-market";
    /** Stop re-authenticating if the API keeps rejecting the bearer. */
    private static final int MAX_TOKEN_RETRIES = 2;
    /** Clients below this version get the default tools when the server sends none. */
    private static final int LEGACY_TOOLS_FALLBACK_VERSION = 89;
    /** Foreign band: how many stocks are shown. */
    private static final int FOREIGN_STOCK_LIMIT = 10;
    /** Foreign band: stocks are shown in this priority order. */
    private static final String[] FOREIGN_STOCK_PRIORITY = {
            "NVDA", "AAPL", "MSFT", "GOOGL", "GOOG", "AMZN", "META", "AVGO", "TSLA",
            "WMT", "JPM", "LLY", "V", "MA", "NFLX", "ORCL", "XOM", "COST", "JNJ",
            "PG", "HD", "BAC", "ABBV", "CVX", "KO", "AMD", "CRM", "UNH", "PEP", "IBM"
    };
    /** Domestic band order; each row lists the ids accepted for one instrument. */
    private static final String[][] DOMESTIC_IDS = {
            {"USD", "usd"},
            {"IR_GOLD_18K", "gold18", "IR_GOLD_24K"},
            {"IR_COIN_EMAMI", "emami", "IR_COIN_BAHAR", "coin-full"},
            {"EUR", "eur"},
            {"AED", "aed"},
            {"GBP", "gbp"},
    };

    /** Readiness of the load sources that gate the section skeletons. */
    private boolean rewardsReady;
    /**
     * In resetLoadTracking, a logged-out session starts rewardsReady, earnReady, pulseReady and
     * leagueReady at true, because their calls are never made. For a logged-in session each one
     * becomes true on its first finished response.
     */
    private boolean earnReady;
    private boolean pulseReady;
    /** Futures league status — also gates the actions section. */
    private boolean leagueReady;
    /**
     * Gates dismissal of the full-screen overlay and the tools, market and news sections. It is
     * set by any main-page completion, including a parse failure.
     */
    private boolean mainPageReady;
    /** {@link #loadDomesticMarkets} readiness. */
    private boolean domesticReady;
    /** {@link #loadForeignMarkets} readiness. */
    private boolean foreignReady;
    /** True after the overlay is dismissed or cached content is replayed. */
    private boolean overlayDismissed;
    /** The launch sheets are offered only once. */
    private boolean didOfferWelcome;
    /** First-load attempts counted by the watchdog. */
    private int firstLoadAttempts;
    /**
     * Counts consecutive 401/403 main-page answers. With a limit of 2, the first two rejections
     * each fetch a new token and the third shows the no-net state. A successful main-page answer
     * resets it to 0, and so does the retry button.
     */
    private int tokenRetryCount;
    /** After the first completed load, a new view replays the cached content instead of the skeleton. */
    private boolean hasLoadedBefore;
    /** Set once the home content has painted. */
    private static volatile boolean homeContentPainted;

    /** Closes the search UI through the static view references. */
    public static void closeSearchUiStatic() {
        // The null checks cover the time before bindViews and after onDestroyView. Clearing the
        // text also runs the TextWatcher, which empties the results list.
        try {
            isSearchOpen = false;
            if (searchLayout != null) searchLayout.setVisibility(View.GONE);
            if (mainSearchBox != null) mainSearchBox.setVisibility(View.GONE);
            if (searchEdittext != null) searchEdittext.setText("");
        } catch (Exception ignored) {
        }
    }

    /** Clears the painted flag. */
    public static void resetHomeContentPainted() {
        // Only writes the static flag. dismissHomeOverlay and the cache replay in loadAll set it
        // back to true.
        homeContentPainted = false;
    }

    /** Whether the home content has painted. */
    public static boolean isHomeContentPainted() {
        return homeContentPainted;
    }

    /**
     * Posts autoRefreshRunnable. scheduleAutoRefresh removes any pending post first, so at most
     * one refresh is queued.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());

    /**
     * The marquee moves one ticker position every 300 ms. The custom smooth scroller in
     * setupRecyclers sets how fast each step travels.
     */
    private static final long TICKER_SCROLL_MS = 300L;
    /** Quiet background refresh while the home stays visible. */
    private static final long AUTO_REFRESH_MS = 30_000L;
    /** Skip the reload on resume if the last one finished this recently. */
    private static final long RESUME_REFRESH_MIN_MS = 45_000L;
    /** Categories (`type 9`) section switch. */
    private static final boolean SHOW_HOME_CATEGORIES = true;

    /**
     * Updateable hook; reloadAfterLogin returns at once unless the stored login flag is set.
     */
    @Override
    public void update() {
        reloadAfterLogin();
    }

    /**
     * Re-posts itself every second so countdown cards can redraw. restartTicker starts it only
     * while a countdown exists and the fragment is resumed, and onPause and onDestroyView remove
     * it.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isViewReady()) return;
            if (actionsSection != null) actionsSection.tick();
            tickHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Handler for the countdown tick, separate from the marquee and refresh handlers so each can
     * be cancelled on its own.
     */
    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    private final Handler watchdogHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-fires the main-page request if it has not answered within FIRST_LOAD_WATCHDOG_MS. After
     * FIRST_LOAD_MAX_ATTEMPTS tries it shows the no-net state instead.
     */
    private final Runnable firstLoadWatchdog = new Runnable() {
        @Override
        public void run() {
            // Does nothing once the first load has ended or the main page has answered, so a late
            // post cannot trigger a redundant request.
            if (!firstHomeLoad || mainPageReady) return;
            if (!isViewReady()) {
                if (firstLoadAttempts < FIRST_LOAD_MAX_ATTEMPTS) {
                    // With no view yet it waits and checks again without counting an attempt, and
                    // it stops rescheduling once the attempt limit is reached.
                    watchdogHandler.postDelayed(this, FIRST_LOAD_RETRY_DELAY_MS);
                }
                return;
            }
            if (firstLoadAttempts >= FIRST_LOAD_MAX_ATTEMPTS) {
                Log.w(TAG, "HomeTiming watchdog: main page never arrived after "
                        + firstLoadAttempts + " attempts, showing no-net state");
                showNoNetState();
                return;
            }
            Log.w(TAG, "HomeTiming watchdog: main page still pending, re-firing (attempt "
                    + (firstLoadAttempts + 1) + ")");
            // Arming before the request means this retry is counted and a fresh timeout covers it.
            armFirstLoadWatchdog();
            getMainPage();
        }
    };

    /**
     * The periodic quiet refresh stops as soon as the fragment is not resumed. onResume starts it
     * again through scheduleAutoRefresh.
     */
    private final Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isViewReady() || !isResumed()) return;
            softRefresh();
            refreshHandler.postDelayed(this, AUTO_REFRESH_MS);
        }
    };

    /**
     * Each run scrolls one position further and re-posts after TICKER_SCROLL_MS. It stops when the
     * ticker is empty or the view is gone, and renderTicker and onPause cancel it.
     */
    private final Runnable tickerScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isViewReady() || tickerItems.isEmpty() || tickerRecycler == null) return;
            tickerScrollPos++;
            tickerRecycler.smoothScrollToPosition(tickerScrollPos);
            tickerScrollHandler.postDelayed(this, TICKER_SCROLL_MS);
        }
    };
    private final Handler tickerScrollHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at five times the item count in renderTicker and only grows from there.
     */
    private int tickerScrollPos;

    /** Re-renders the hero when the entitlements change. */
    private final EntitlementStore.Listener entitlementListener = new EntitlementStore.Listener() {
        @Override
        public void onEntitlementsChanged(Entitlements entitlements) {
            // Only the hero depends on entitlements. The listener is added in onCreateView and
            // removed in onDestroyView.
            if (isViewReady()) renderHero();
        }
    };

    /**
     * Registered in onStart and removed in onStop, so a login finished on another screen reloads
     * this one only while it is started.
     */
    private final AuthGate.LoginListener loginRefreshListener = new AuthGate.LoginListener() {
        @Override
        public void onLoggedIn() {
            if (isViewReady()) reloadAfterLogin();
        }
    };

    /**
     * Creates the view and sets it up in order: bind, optional skeleton, theme, adapters, toolbar,
     * search. The first load is posted so it runs after the view is attached, and the launch
     * sheets are offered 700 ms later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "HomeTiming onCreateView start hasLoadedBefore=" + hasLoadedBefore);
        View view = inflater.inflate(R.layout.fragment_new_home, container, false);
        theme = HomeTheme.of(getActivity());
        cd = new ConnectionDetector(getActivity().getApplicationContext());
        versionCode = readVersionCode();

        // The fragment instance can outlive its view, so the per-view load counters start from
        // zero here while hasLoadedBefore and the cached lists carry over.
        firstHomeLoad = true;
        firstLoadAttempts = 0;
        tokenRetryCount = 0;

        bindViews(view);
        // First load only — later views replay the cached content.
        if (!hasLoadedBefore) {
            // Only a view that has never finished a load hides the section chrome and shows the
            // full skeleton. A recreated view replays the cached content in loadAll instead.
            hideSectionChromeUntilLoaded();
            showHomeSkeleton();
        }
        // Theming and adapters must be in place before loadAll, because its responses render
        // straight into these views.
        applyTheme();
        setupRecyclers();
        setupToolbar();
        setupSearch();

        swipeRefreshLayout.setOnRefreshListener(this);
        // The retry button clears both counters, so a user retry gets the full watchdog and token
        // budget again. It forces the loader on.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLoadAttempts = 0;
                tokenRetryCount = 0;
                loadAll(true);
            }
        });

        Log.i(TAG, "HomeTiming onCreateView posting loadAll(true)");
        // Posted rather than called directly, so the first load starts once the view is attached.
        // The isViewReady check skips it if the view is gone by then; onResume re-runs loadAll
        // when firstLoadAttempts is still 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!isViewReady()) {
                    Log.w(TAG, "HomeTiming posted loadAll skipped: view not ready");
                    return;
                }
                Log.i(TAG, "HomeTiming posted loadAll(true) running");
                loadAll(true);
            }
        });

        // Removed again in onDestroyView so a dead view never receives hero updates.
        EntitlementStore.get().addListener(entitlementListener);

        // maybeShowLaunchSheets offers the sheets only once per fragment instance, through
        // didOfferWelcome.
        view.postDelayed(new Runnable() {
            @Override
            public void run() { maybeShowLaunchSheets(); }
        }, 700L);
        return view;
    }

    /**
     * Looks up every view in the inflated layout and stores the search widgets in the static
     * fields. It then mirrors the app bar, promo, elite card and section headers for the session
     * language. The hero card is mirrored through Ltr.
     */
    private void bindViews(View view) {
        mainLayout = view.findViewById(R.id.main_layout);
        appBar = view.findViewById(R.id.homeAppBar);
        prinenixText = view.findViewById(R.id.prinenixText);
        prinenixLogo = view.findViewById(R.id.prinenixLogo);
        openSearch = view.findViewById(R.id.openSearch);
        mainSearchBox = view.findViewById(R.id.searchBox);
        searchEdittext = view.findViewById(R.id.searchEdittext);
        closeSearch = view.findViewById(R.id.closeSearch2);
        smallProgress = view.findViewById(R.id.smallprogress);
        searchLayout = view.findViewById(R.id.search_layout);
        recyclerSearch = view.findViewById(R.id.recycler_search);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        progressBar = view.findViewById(R.id.progressBar);
        noNet = view.findViewById(R.id.nonet);
        noNetText = view.findViewById(R.id.nonettext);
        retry = view.findViewById(R.id.retry);
        homeSkeleton = view.findViewById(R.id.home_skeleton);
        // homeContent and swipeRefreshLayout are the same view, so hiding one hides the other.
        homeContent = view.findViewById(R.id.swipe_refresh_layout);

        heroSectionSkeleton = view.findViewById(R.id.heroSectionSkeleton);
        actionsSectionSkeleton = view.findViewById(R.id.actionsSectionSkeleton);
        toolsSectionSkeleton = view.findViewById(R.id.toolsSectionSkeleton);
        marketSectionSkeleton = view.findViewById(R.id.marketSectionSkeleton);
        newsSectionSkeleton = view.findViewById(R.id.newsSectionSkeleton);

        heroCard = view.findViewById(R.id.heroCard);
        heroTopRow = view.findViewById(R.id.heroTopRow);
        heroPills = view.findViewById(R.id.heroPills);
        heroMembershipSlot = view.findViewById(R.id.heroMembershipSlot);
        heroBalanceColumn = view.findViewById(R.id.heroBalanceColumn);
        heroBalanceRow = view.findViewById(R.id.heroBalanceRow);
        heroInner = view.findViewById(R.id.heroInner);
        heroPathHeader = view.findViewById(R.id.heroPathHeader);
        heroPathFooter = view.findViewById(R.id.heroPathFooter);
        heroGreeting = view.findViewById(R.id.heroGreeting);
        heroGuestSubtitle = view.findViewById(R.id.heroGuestSubtitle);
        heroBalance = view.findViewById(R.id.heroBalance);
        heroCoinUnit = view.findViewById(R.id.heroCoinUnit);
        heroGems = view.findViewById(R.id.heroGems);
        heroStreak = view.findViewById(R.id.heroStreak);
        heroPathTitle = view.findViewById(R.id.heroPathTitle);
        heroPathMeta = view.findViewById(R.id.heroPathMeta);
        heroPathText = view.findViewById(R.id.heroPathText);
        heroProgressTrack = view.findViewById(R.id.heroProgressTrack);
        heroProgressFill = view.findViewById(R.id.heroProgressFill);
        heroTargetText = view.findViewById(R.id.heroTargetText);
        heroCurrentText = view.findViewById(R.id.heroCurrentText);
        heroLoginButton = view.findViewById(R.id.heroLoginButton);

        headerActions = view.findViewById(R.id.headerActions);
        headerTools = view.findViewById(R.id.headerTools);
        headerMarket = view.findViewById(R.id.headerMarket);
        headerNews = view.findViewById(R.id.headerNews);
        headerCategories = view.findViewById(R.id.headerCategories);
        tickerRecycler = view.findViewById(R.id.tickerRecycler);
        actionsContainer = view.findViewById(R.id.actionsContainer);
        toolsRecycler = view.findViewById(R.id.toolsRecycler);
        marketTabsRecycler = view.findViewById(R.id.marketTabsRecycler);
        marketRecycler = view.findViewById(R.id.marketRecycler);
        newsRecycler = view.findViewById(R.id.newsRecycler);
        categoriesRecycler = view.findViewById(R.id.categoriesRecycler);

        promoSection = view.findViewById(R.id.promoSection);
        eliteCard = view.findViewById(R.id.eliteCard);
        eliteTitle = view.findViewById(R.id.eliteTitle);
        eliteSubtitle = view.findViewById(R.id.eliteSubtitle);
        eliteCta = view.findViewById(R.id.eliteCta);
        eliteEmoji = view.findViewById(R.id.eliteEmoji);
        eliteImage = view.findViewById(R.id.eliteImage);

        // Header views are cast to ViewGroup here, so each header layout must be a ViewGroup.
        HomeTheme.mirrorForLanguage(appBar);
        Ltr.mirror(heroCard);
        HomeTheme.mirrorForLanguage(eliteCard);
        HomeTheme.mirrorForLanguage(promoSection);
        HomeTheme.mirrorForLanguage((ViewGroup) headerActions);
        HomeTheme.mirrorForLanguage((ViewGroup) headerTools);
        HomeTheme.mirrorForLanguage((ViewGroup) headerMarket);
        HomeTheme.mirrorForLanguage((ViewGroup) headerNews);
        if (headerCategories != null) HomeTheme.mirrorForLanguage((ViewGroup) headerCategories);
    }

    /**
     * Applies the theme colours and fonts to the app bar, search, refresh spinner and no-net
     * views, then to the hero, section headers and elite card. It needs theme to be set and
     * bindViews to have run.
     */
    private void applyTheme() {
        FragmentActivity activity = getActivity();
        mainLayout.setBackgroundColor(theme.background);
        appBar.setBackgroundColor(theme.background);
        prinenixText.setTypeface(HomeTheme.bold(activity));
        prinenixText.setTextColor(theme.textPrimary);

        // applyClickable receives the rounded background, so the search button keeps its pressed
        // feedback on top of the theme fill.
        theme.applyClickable(openSearch, HomeTheme.rounded(activity, theme.surface, 13, theme.border, 1));
        openSearch.setImageResource(R.drawable.search);
        openSearch.setColorFilter(theme.textPrimary, PorterDuff.Mode.SRC_IN);
        openSearch.setImageAlpha(255);
        mainSearchBox.setBackground(HomeTheme.rounded(activity, theme.searchBg, 14, theme.border, 1));
        mainSearchBox.setElevation(HomeTheme.dp(activity, 6));
        searchEdittext.setTypeface(HomeTheme.regular(activity));
        searchEdittext.setTextColor(theme.textPrimary);
        searchEdittext.setHintTextColor(theme.textTertiary);
        searchLayout.setBackground(HomeTheme.rounded(activity, theme.searchBg, 16, theme.border, 1));
        searchLayout.setElevation(HomeTheme.dp(activity, 6));
        recyclerSearch.setBackgroundColor(theme.searchBg);

        // Refresh spinner colours come from the theme, so the pull-to-refresh indicator matches
        // light and dark palettes.
        swipeRefreshLayout.setColorSchemeColors(theme.green, theme.greenBorder);
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(theme.surface);

        noNetText.setTypeface(HomeTheme.regular(activity));
        noNetText.setTextColor(theme.textSecondary);
        retry.setBackground(HomeTheme.pill(activity, theme.green, theme.green, 1));
        retry.setTypeface(HomeTheme.bold(activity));

        applyHeroTheme();
        applySectionHeaderTheme();
        applyEliteTheme();
    }

    /**
     * The hero always sits on a dark gradient, so its text uses fixed light ARGB colours. Only the
     * gem and streak chips switch tint with theme.dark: the accent colour as text at 18% fill in
     * dark mode, white text at 32% fill in light mode.
     */
    private void applyHeroTheme() {
        FragmentActivity activity = getActivity();
        heroCard.setBackground(HomeTheme.gradient(activity, new int[]{theme.heroStart, theme.heroCenter, theme.heroEnd}, 24, theme.heroBorder, 1));

        heroGreeting.setTypeface(HomeTheme.regular(activity));
        // The hero sits on a dark gradient in both themes, so its text stays light.
        heroGreeting.setTextColor(0xCCFFFFFF);
        // Leading gravity follows the session language, so the greeting starts at the correct edge
        // in both text directions.
        heroGreeting.setGravity(HomeTheme.leadingGravity());
        HomeTheme.setLeadingLayoutGravity(heroGreeting);
        if (heroGuestSubtitle != null) {
            heroGuestSubtitle.setTypeface(HomeTheme.regular(activity));
            heroGuestSubtitle.setTextColor(0xE6FFFFFF);
            heroGuestSubtitle.setGravity(HomeTheme.leadingGravity());
            HomeTheme.setLeadingLayoutGravity(heroGuestSubtitle);
        }
        heroBalanceColumn.setGravity(HomeTheme.leadingGravity());
        heroBalanceRow.setGravity(HomeTheme.leadingGravity() | Gravity.BOTTOM);
        HomeTheme.setLeadingLayoutGravity(heroBalanceColumn);
        HomeTheme.setLeadingLayoutGravity(heroBalanceRow);
        heroBalance.setTypeface(HomeTheme.numericBold(activity));
        heroBalance.setTextColor(0xFFFFFFFF);
        heroCoinUnit.setTypeface(HomeTheme.regular(activity));
        heroCoinUnit.setTextColor(0x99FFFFFF);

        heroGems.setTypeface(HomeTheme.numericBold(activity));
        heroGems.setTextColor(theme.dark ? theme.pink : 0xFFFFFFFF);
        heroGems.setBackground(HomeTheme.pill(activity, HomeTheme.alpha(theme.pink, theme.dark ? 0.18f : 0.32f),
                theme.pinkBorder, 1));
        heroStreak.setTypeface(HomeTheme.numericBold(activity));
        heroStreak.setTextColor(theme.dark ? theme.amber : 0xFFFFFFFF);
        heroStreak.setBackground(HomeTheme.pill(activity, HomeTheme.alpha(theme.amber, theme.dark ? 0.18f : 0.32f),
                theme.amberBorder, 1));
        heroInner.setBackground(HomeTheme.rounded(activity, theme.heroInner, 18, theme.heroInnerBorder, 1));
        heroPathTitle.setTypeface(HomeTheme.bold(activity));
        heroPathTitle.setTextColor(0xFFFFFFFF);
        heroPathMeta.setTypeface(HomeTheme.regular(activity));
        heroPathMeta.setTextColor(0x99FFFFFF);
        heroPathText.setTypeface(HomeTheme.bold(activity));
        heroPathText.setTextColor(0xFFFFFFFF);
        heroPathText.setGravity(HomeTheme.leadingGravity());
        // The progress track is a fixed translucent black; renderWithdrawPath sets the fill's
        // width later.
        heroProgressTrack.setBackground(HomeTheme.rounded(activity, 0x33000000, 100));
        heroProgressFill.setBackground(HomeTheme.gradient(activity, new int[]{theme.green, 0xFF22E782}, 100, 0, 0));
        heroTargetText.setTypeface(HomeTheme.regular(activity));
        heroTargetText.setTextColor(0x99FFFFFF);
        heroCurrentText.setTypeface(HomeTheme.regular(activity));
        heroCurrentText.setTextColor(0x99FFFFFF);

        heroLoginButton.setTypeface(HomeTheme.bold(activity));
        heroLoginButton.setTextColor(0xFFFFFFFF);
        theme.applyClickable(heroLoginButton, HomeTheme.pill(activity, 0x33FFFFFF, 0x66FFFFFF, 1));
        // A guest taps this to reach the login flow. A completed login comes back through
        // loginRefreshListener, which reloads the home.
        heroLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthGate.requireLogin(getActivity(), getString(R.string.home_login_needed_game));
            }
        });
    }

    /**
     * Actions, tools and categories get no action text, so setupHeader hides their action view;
     * market and news get a see-all link. renderActions later reuses the actions header's action
     * view as an open-card counter.
     */
    private void applySectionHeaderTheme() {
        setupHeader(headerActions, "⚡ " + getString(R.string.home_do_now), "", null);
        setupHeader(headerTools, getString(R.string.home_tools), "", null);
        setupHeader(headerMarket, getString(R.string.home_market), getString(R.string.home_see_all), "prices");
        setupHeader(headerNews, getString(R.string.home_news), getString(R.string.home_see_all), "newsList");
        if (headerCategories != null) {
            setupHeader(headerCategories, getString(R.string.home_categories), "", null);
        }
    }

    /**
     * Looks up the header's title and action views by id, so every header layout must hold
     * sectionTitle and sectionAction. The action view appears only when both a target and
     * non-empty action text are given.
     */
    private void setupHeader(View header, String title, String action, final String target) {
        TextView titleView = header.findViewById(R.id.sectionTitle);
        TextView actionView = header.findViewById(R.id.sectionAction);
        titleView.setTypeface(HomeTheme.bold(getActivity()));
        titleView.setTextColor(theme.textPrimary);
        titleView.setText(title);
        actionView.setTypeface(HomeTheme.bold(getActivity()));
        actionView.setTextColor(theme.green);
        actionView.setText(action);
        // The click handler chooses at tap time, so see-all uses whatever news section and market
        // chip are current then, not at setup.
        if (target != null && action.length() != 0) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("newsList".equals(target)) {
                        // Opens the server's news section from the main page.
                        HomeNavigator.open(getActivity(), target, newsSectionId, newsSectionTitle);
                    } else if ("prices".equals(target)) {
                        // "See all" opens the price list tab matching the active market chip.
                        HomeNavigator.open(getActivity(), target, pricesTabForActiveMarketChip(), "");
                    } else {
                        HomeNavigator.open(getActivity(), target);
                    }
                }
            });
        } else {
            actionView.setVisibility(View.GONE);
        }
    }

    /**
     * The price list tab ({@code all}/{@code domestic}/{@code global}) for the active
     * market chip, so "See all" lands on the matching full list. Crypto (or anything else) → all.
     */
    private String pricesTabForActiveMarketChip() {
        // Example: a Persian session with coins has kinds [crypto, domestic, foreign], and
        // selection 2 gives "global". A session without coins and not Persian has only [foreign],
        // and selection 0 also gives "global". An out-of-range selection or the crypto chip gives
        // "all".
        int selected = marketTabAdapter != null ? marketTabAdapter.getSelected() : 0;
        if (selected >= 0 && selected < marketTabKinds.size()) {
            String kind = marketTabKinds.get(selected);
            if (TAB_DOMESTIC.equals(kind)) return "domestic";
            if (TAB_FOREIGN.equals(kind)) return "global";
        }
        return "all";
    }

    /**
     * Header and body always change together, so a section never shows a title over an empty list.
     */
    private void setSectionVisible(View header, View body, boolean visible) {
        header.setVisibility(visible ? View.VISIBLE : View.GONE);
        body.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The elite card gets its gradient through applyClickable here, and bindEliteClick and
     * renderEliteFallback apply it again when they set a click target.
     */
    private void applyEliteTheme() {
        FragmentActivity activity = getActivity();
        eliteTitle.setTypeface(HomeTheme.bold(activity));
        eliteTitle.setTextColor(theme.textPrimary);
        eliteTitle.setGravity(HomeTheme.leadingGravity());
        eliteSubtitle.setTypeface(HomeTheme.regular(activity));
        eliteSubtitle.setTextColor(theme.textSecondary);
        eliteSubtitle.setGravity(HomeTheme.leadingGravity());
        eliteCta.setTypeface(HomeTheme.bold(activity));
        eliteCta.setTextColor(theme.green);
        eliteEmoji.setBackground(HomeTheme.rounded(activity, HomeTheme.alpha(theme.green, 0.16f), 14));
        theme.applyClickable(eliteCard, HomeTheme.gradient(activity, new int[]{theme.greenTint, theme.surface}, 20, theme.greenBorder, 1));
    }

    /**
     * Creates one adapter per section over the shared lists and attaches each adapter to its
     * recycler. isFa is passed as reverseLayout, so horizontal rows run from the right in Persian
     * sessions. The three market adapters share marketRecycler, and showMarketList swaps between
     * them.
     */
    private void setupRecyclers() {
        Activity activity = getActivity();
        final boolean isFa = HomeTheme.isFa();

        tickerAdapter = new HomeTickerAdapter(activity, tickerItems, theme);
        // The marquee overrides smooth scrolling with its own scroller. calculateSpeedPerPixel
        // returns milliseconds per pixel, so 4000/densityDpi gives about 9 ms per pixel at 440
        // dpi, a slow crawl.
        tickerLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, isFa) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(activity) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return 4000f / displayMetrics.densityDpi;
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        tickerRecycler.setLayoutManager(tickerLayoutManager);
        tickerRecycler.setAdapter(tickerAdapter);
        tickerRecycler.setNestedScrollingEnabled(false);

        // The action cards are plain child views that HomeActionsSection builds inside
        // actionsContainer; there is no recycler for them.
        actionsSection = new HomeActionsSection(activity, actionsContainer, theme);

        // canScrollHorizontally is forced to false, so all tools must fit the row width and there
        // is no horizontal drag.
        toolAdapter = new HomeToolAdapter(activity, toolItems, theme);
        // The tools row does not scroll horizontally and has no over-scroll.
        toolsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, isFa) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        toolsRecycler.setAdapter(toolAdapter);
        toolsRecycler.setNestedScrollingEnabled(false);
        toolsRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Tapping a chip only swaps the list adapter. It does not reload data, because each tab's
        // list is kept in its own field.
        marketTabAdapter = new HomeMarketTabAdapter(activity, marketTabTitles, theme, new HomeMarketTabAdapter.OnTabSelected() {
            @Override
            public void onTabSelected(int index) {
                showMarketList(index);
            }
        });
        marketTabsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, isFa));
        marketTabsRecycler.setAdapter(marketTabAdapter);
        marketTabsRecycler.setNestedScrollingEnabled(false);

        // The crypto adapter shows marketItems, while the domestic and foreign adapters show their
        // lists directly with different row styles.
        marketAdapter = new HomeMarketAdapter(activity, marketItems, theme);
        domesticMarketAdapter = new HomeMarketInstrumentAdapter(activity, domesticItems, theme,
                HomeMarketInstrumentAdapter.RowStyle.DOMESTIC);
        foreignMarketAdapter = new HomeMarketInstrumentAdapter(activity, foreignItems, theme,
                HomeMarketInstrumentAdapter.RowStyle.FOREIGN);
        marketRecycler.setLayoutManager(new LinearLayoutManager(activity));
        marketRecycler.setAdapter(marketAdapter);
        marketRecycler.setNestedScrollingEnabled(false);

        newsAdapter = new HomeNewsAdapter(activity, newsItems, theme);
        newsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        newsRecycler.setAdapter(newsAdapter);
        newsRecycler.setNestedScrollingEnabled(false);

        // The adapter is created even when the layout has no categories recycler, so
        // renderCategories only needs to check the views.
        categoryAdapter = new HomeCategoryAdapter(activity, categoryItems, theme);
        if (categoriesRecycler != null) {
            categoriesRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, isFa));
            categoriesRecycler.setAdapter(categoryAdapter);
            categoriesRecycler.setNestedScrollingEnabled(false);
            categoriesRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // Search results reuse the Content model, so parseContent fills both news rows and search
        // rows.
        searchAdapter = new SearchNewsAdapter(activity, searchList);
        recyclerSearch.setLayoutManager(new LinearLayoutManager(activity));
        recyclerSearch.setAdapter(searchAdapter);
        recyclerSearch.setNestedScrollingEnabled(false);
    }

    /**
     * Prefers the V2 logo address, then the older one, then the bundled drawable. Glide shows the
     * drawable while loading and on error. onResume calls this again, so a logo stored meanwhile
     * is picked up.
     */
    private void setupToolbar() {
        String logoUrl = AppController.getInstance().getPrefManger().getToolbarLogoV2();
        if (logoUrl == null || logoUrl.length() == 0) logoUrl = AppController.getInstance().getPrefManger().getToolbarLogo();
        if (logoUrl != null && logoUrl.length() != 0) {
            // A failure to start the load falls back to the bundled logo.
            try {
                Glide.with(getActivity()).load(logoUrl)
                        .placeholder(R.drawable.toolbar_logo_v2)
                        .error(R.drawable.toolbar_logo_v2)
                        .thumbnail(1f)
                        .into(prinenixLogo);
            } catch (Exception e) {
                prinenixLogo.setImageResource(R.drawable.toolbar_logo_v2);
            }
        } else {
            prinenixLogo.setImageResource(R.drawable.toolbar_logo_v2);
        }
    }

    /**
     * Wires the open, close and typing handlers. Typing runs a server search once the trimmed
     * query reaches two characters. Each keystroke at that length sends a request, and search
     * drops any answer whose query is no longer in the box.
     */
    private void setupSearch() {
        openSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: a hidden box opens and takes focus with the keyboard, a
                // visible one closes through closeSearchPanel.
                boolean showing = mainSearchBox.getVisibility() != View.VISIBLE;
                mainSearchBox.setVisibility(showing ? View.VISIBLE : View.GONE);
                isSearchOpen = showing;
                if (showing) {
                    // Brought to the front so the box and the results float over the scrolling
                    // home content.
                    mainSearchBox.bringToFront();
                    searchLayout.bringToFront();
                    searchEdittext.requestFocus();
                    showKeyboard(true);
                } else {
                    closeSearchPanel();
                }
            }
        });

        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap clears a non-empty query (stays open), second closes.
                if (searchEdittext.getText().toString().trim().length() > 0) {
                    // A first tap on close clears a non-empty query and hides the results while
                    // keeping the box open; a tap on an empty box closes it.
                    searchEdittext.setText("");
                    searchList.clear();
                    searchAdapter.notifyDataSetChanged();
                    searchLayout.setVisibility(View.GONE);
                } else {
                    closeSearchPanel();
                }
            }
        });

        // Server-side news search once the query has at least two characters.
        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "a" or " b " trims to one character, so the list is cleared and hidden;
                // "ab" starts a search.
                String q = s.toString().trim();
                if (q.length() < 2) {
                    searchList.clear();
                    searchAdapter.notifyDataSetChanged();
                    searchLayout.setVisibility(View.GONE);
                    return;
                }
                search(q);
            }
        });
    }

    /**
     * Hides the box and results, clears the query and list, resets isSearchOpen and hides the
     * keyboard. Setting empty text also runs the TextWatcher's short-query path.
     */
    private void closeSearchPanel() {
        mainSearchBox.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        searchEdittext.setText("");
        searchList.clear();
        searchAdapter.notifyDataSetChanged();
        isSearchOpen = false;
        showKeyboard(false);
    }

    /**
     * Both keyboard calls need the search field's window. Any failure, such as no activity, is
     * ignored.
     */
    private void showKeyboard(boolean show) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (show) {
                imm.showSoftInput(searchEdittext, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);
            }
        } catch (Exception ignored) {}
    }

    /** News search ({@code keywords}, {@code limit}, {@code pageId}); rows reuse the {@link Content} model. */
    private void search(String query) {
        // Offline searches are dropped without a message, and the small spinner stays hidden.
        if (!cd.isConnectingToInternet()) return;
        String encoded;
        try {
            // UTF-8 encoding keeps spaces and non-Latin queries intact in the keywords parameter.
            encoded = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        smallProgress.setVisibility(View.VISIBLE);
        // Always asks for the first page of ten results. There is no paging.
        String url = ServerUrls.URL + "news?keywords=" + encoded + "&limit=10&pageId=1";
        // Sent under the home tag, so reloadAfterLogin and onDestroyView cancel searches still in
        // flight.
        enqueueHomeRequest(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isViewReady()) return;
                smallProgress.setVisibility(View.GONE);
                // A response for a query that is no longer in the box, or for a closed search, is
                // dropped.
                if (searchEdittext == null || !query.equals(searchEdittext.getText().toString().trim())) return;
                // Reached only when the answer matches the current query, so stale results never
                // replace newer ones.
                searchList.clear();
                try {
                    JSONArray content = response.getJSONArray("content");
                    for (int i = 0; i < content.length(); i++) {
                        searchList.add(parseContent(content.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "search parse failed: " + e.getMessage());
                }
                searchAdapter.notifyDataSetChanged();
                // The panel appears only with results; an empty or unparsable answer leaves it
                // hidden.
                searchLayout.setVisibility(searchList.isEmpty() ? View.GONE : View.VISIBLE);
                isSearchOpen = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isViewReady()) return;
                smallProgress.setVisibility(View.GONE);
                VolleyLog.d(TAG, "search error: " + error.getMessage());
            }
        }) {
            // Search uses the same bearer and language headers as the other home calls.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        });
    }

    /**
     * Every network and handler callback checks this first, because answers can arrive after the
     * view or activity is gone.
     */
    private boolean isViewReady() {
        Activity activity = getActivity();
        return isAdded() && getView() != null && activity != null && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    /** Offers the launch sheets once, when the home is ready. */
    private void maybeShowLaunchSheets() {
        // The didOfferWelcome flag lives on the fragment, so a recreated view does not offer the
        // sheets again.
        if (didOfferWelcome || !isAdded() || !isViewReady()) return;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        didOfferWelcome = true;
        LaunchSheets.onHomeReady(activity);
    }

    /**
     * Every request sent through here carries REQ_TAG_HOME, so cancelPendingRequests can drop them
     * as a group.
     */
    private void enqueueHomeRequest(Request<?> request) {
        AppController.getInstance().addToRequestQueue(request, REQ_TAG_HOME);
    }

    /**
     * Hides the headers, hero and ticker, and every section skeleton. applySectionSkeleton shows
     * each piece again once its sources are ready.
     */
    private void hideSectionChromeUntilLoaded() {
        if (headerActions != null) headerActions.setVisibility(View.GONE);
        if (headerTools != null) headerTools.setVisibility(View.GONE);
        if (headerMarket != null) headerMarket.setVisibility(View.GONE);
        if (headerNews != null) headerNews.setVisibility(View.GONE);
        if (headerCategories != null) headerCategories.setVisibility(View.GONE);
        if (categoriesRecycler != null) categoriesRecycler.setVisibility(View.GONE);
        if (heroCard != null) heroCard.setVisibility(View.GONE);
        if (tickerRecycler != null) tickerRecycler.setVisibility(View.GONE);
        hideAllSectionSkeletons();
    }

    /**
     * Clears the per-load flags before a fresh first load. Example: for a guest, pulse, rewards,
     * earn and league start as ready, so only the main page and the actions cards built locally
     * gate the sections; when logged in, all four start false.
     */
    private void resetLoadTracking() {
        overlayDismissed = false;
        mainPageReady = false;
        domesticReady = false;
        foreignReady = false;
        boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
        pulseReady = !loggedIn;
        rewardsReady = !loggedIn;
        earnReady = !loggedIn;
        leagueReady = !loggedIn;
        hideAllSectionSkeletons();
    }

    /**
     * Null entries are skipped, since a layout may omit any section placeholder.
     */
    private void hideAllSectionSkeletons() {
        View[] skeletons = {
                heroSectionSkeleton, actionsSectionSkeleton, toolsSectionSkeleton,
                marketSectionSkeleton, newsSectionSkeleton
        };
        for (View skeleton : skeletons) {
            if (skeleton == null) continue;
            SkeletonUtil.hide(skeleton);
        }
    }

    /**
     * Needs both the overlay and the content view. The loader animation is hidden so only the
     * skeleton shows.
     */
    private void showHomeSkeleton() {
        if (homeSkeleton == null || homeContent == null) return;
        progressBar.setVisibility(View.GONE);
        // INVISIBLE keeps the content laid out under the overlay, so nothing jumps when it is
        // revealed.
        homeContent.setVisibility(View.INVISIBLE);
        homeSkeleton.setVisibility(View.VISIBLE);
        SkeletonUtil.show(homeSkeleton);
    }

    /**
     * Stops the shimmer before hiding the view.
     */
    private void hideHomeSkeletonOverlay() {
        if (homeSkeleton == null) return;
        SkeletonUtil.hide(homeSkeleton);
        homeSkeleton.setVisibility(View.GONE);
    }

    /** Every load source ends here; the overlay goes once the main page is in. */
    private void notifyLoadSourceFinished() {
        // The overlay waits only for the main page. Late sources simply fill their sections
        // afterwards.
        if (firstHomeLoad && mainPageReady) dismissHomeOverlay();
        updateSectionSkeletons();
    }

    /**
     * Counts an attempt each time it is called, and replaces any pending timer so only one
     * watchdog is queued. After the first load it does nothing, so refreshes never arm it.
     */
    private void armFirstLoadWatchdog() {
        if (!firstHomeLoad) return;
        firstLoadAttempts++;
        // The watchdog is removed before it is posted again, so several calls never leave more
        // than one pending.
        watchdogHandler.removeCallbacks(firstLoadWatchdog);
        watchdogHandler.postDelayed(firstLoadWatchdog, FIRST_LOAD_WATCHDOG_MS);
    }

    private void cancelFirstLoadWatchdog() {
        watchdogHandler.removeCallbacks(firstLoadWatchdog);
    }

    /**
     * Stops the watchdog and both spinners. The no-net panel replaces the screen only when the
     * ticker, market, news and tool lists are all empty; otherwise the content already shown
     * stays.
     */
    private void showNoNetState() {
        cancelFirstLoadWatchdog();
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (tickerItems.isEmpty() && marketItems.isEmpty() && newsItems.isEmpty() && toolItems.isEmpty()) {
            hideHomeSkeletonOverlay();
            hideAllSectionSkeletons();
            if (homeContent != null) homeContent.setVisibility(View.VISIBLE);
            noNet.setVisibility(View.VISIBLE);
        }
    }

    /** Ends the first load: drops the skeleton overlay and shows the content. */
    private void dismissHomeOverlay() {
        // Runs once per view: it ends the first load, cancels the watchdog and sets
        // hasLoadedBefore so the next view replays cached content.
        if (!firstHomeLoad) return;
        cancelFirstLoadWatchdog();
        Log.i(TAG, "HomeTiming dismissHomeOverlay()");
        firstHomeLoad = false;
        overlayDismissed = true;
        // hasLoadedBefore survives view recreation, which is what sends a later loadAll down the
        // cache-replay branch.
        hasLoadedBefore = true;
        homeContentPainted = true;
        hideHomeSkeletonOverlay();
        if (homeContent != null) homeContent.setVisibility(View.VISIBLE);
    }

    /**
     * Every load source follows this pattern. The first answer marks it ready and notifies. A
     * later answer re-renders its own section only after the first load has ended, because until
     * then updateSectionSkeletons renders it.
     */
    private void onMainPageLoadFinished() {
        if (mainPageReady) {
            // A main-page refresh can change every section, so the whole skeleton pass runs again.
            if (!firstHomeLoad) updateSectionSkeletons();
            return;
        }
        mainPageReady = true;
        notifyLoadSourceFinished();
    }

    /**
     * Called on both success and error, so a failed market call still releases its flag and never
     * blocks the sections.
     */
    private void onDomesticLoadFinished() {
        if (domesticReady) {
            if (!firstHomeLoad) renderMarket();
            return;
        }
        domesticReady = true;
        notifyLoadSourceFinished();
    }

    private void onForeignLoadFinished() {
        if (foreignReady) {
            if (!firstHomeLoad) renderMarket();
            return;
        }
        foreignReady = true;
        notifyLoadSourceFinished();
    }

    private void onPulseLoadFinished() {
        if (pulseReady) {
            if (!firstHomeLoad) renderActions();
            return;
        }
        pulseReady = true;
        notifyLoadSourceFinished();
    }

    /**
     * The rewards answer changes the stored coins and streak as well as the cards, so the hero is
     * redrawn with the actions.
     */
    private void onRewardsLoadFinished() {
        if (rewardsReady) {
            if (!firstHomeLoad) {
                renderActions();
                renderHero();
            }
            return;
        }
        rewardsReady = true;
        notifyLoadSourceFinished();
    }

    private void onEarnLoadFinished() {
        if (earnReady) {
            if (!firstHomeLoad) {
                renderHero();
                renderActions();
            }
            return;
        }
        earnReady = true;
        notifyLoadSourceFinished();
    }

    /** Gates the league card of the actions section. */
    private void onLeagueLoadFinished() {
        // A missing game or a league error still marks it ready, so the actions section is never
        // held back for good.
        if (leagueReady) {
            if (!firstHomeLoad) renderActions();
            return;
        }
        leagueReady = true;
        notifyLoadSourceFinished();
    }

    /**
     * Decides which sections can show and lets applySectionSkeleton render them. Tools, market and
     * news need only the main page. The hero also needs the Earn state when logged in. Actions
     * need Pulse, rewards and league when logged in, or both local cards for a guest.
     */
    private void updateSectionSkeletons() {
        // Before the overlay is dismissed the whole screen is covered, so section skeletons are
        // left alone.
        if (!overlayDismissed) return;
        boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
        // Market is gated on the main page alone; the domestic and foreign answers render later
        // through their own finished callbacks.
        boolean showPayload = mainPageReady;
        boolean showHero = showPayload && (!loggedIn || earnReady);
        boolean showActions = loggedIn
                ? (pulseReady && rewardsReady && leagueReady)
                : (pulseAction != null && leagueAction != null);

        // The ticker sits inside the hero's gate, so the ticker and hero card appear together.
        applySectionSkeleton(heroSectionSkeleton, showHero, new Runnable() {
            @Override
            public void run() {
                renderTicker();
                renderHero();
            }
        }, tickerRecycler, heroCard);
        applySectionSkeleton(actionsSectionSkeleton, showActions, new Runnable() {
            @Override
            public void run() {
                renderActions();
            }
        }, headerActions, actionsContainer);
        applySectionSkeleton(toolsSectionSkeleton, showPayload, new Runnable() {
            @Override
            public void run() {
                renderTools();
            }
        }, headerTools, toolsRecycler);
        applySectionSkeleton(marketSectionSkeleton, showPayload, new Runnable() {
            @Override
            public void run() {
                renderMarket();
            }
        }, headerMarket, marketTabsRecycler, marketRecycler);
        applySectionSkeleton(newsSectionSkeleton, showPayload, new Runnable() {
            @Override
            public void run() {
                renderNews();
                renderCategories();
                renderPromo();
            }
        }, headerNews, newsRecycler);
    }

    /**
     * With no placeholder, it renders when ready and leaves visibility alone. Not ready shows the
     * skeleton and hides the content. Ready hides the skeleton, shows the content, then runs
     * onReady, whose render may hide an empty section again.
     */
    private void applySectionSkeleton(View skeleton, boolean ready, Runnable onReady, View... content) {
        if (skeleton == null) {
            if (ready && onReady != null) onReady.run();
            return;
        }
        if (!ready) {
            SkeletonUtil.show(skeleton);
            for (View view : content) {
                if (view != null) view.setVisibility(View.GONE);
            }
            return;
        }
        SkeletonUtil.hide(skeleton);
        for (View view : content) {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
        // Rendering runs after the content is made visible, so renderTools, renderNews and the
        // others can set their own empty-state visibility last.
        if (onReady != null) onReady.run();
    }

    /** Reloads the home for a freshly logged-in user. */
    private void reloadAfterLogin() {
        // Runs only with a live view and a stored login. Cancelling both tags first keeps answers
        // made with the guest token from overwriting the user's data.
        if (!isViewReady()) return;
        if (!AppController.getInstance().getPrefManger().getLogin()) return;
        AppController.getInstance().cancelPendingRequests(REQ_TAG_HOME);
        AppController.getInstance().cancelPendingRequests(REQ_TAG_MARKET);
        // Until the Earn state answers, the hero shows the stored coins and streak instead of a
        // previous session's Earn figures.
        earnStateLoaded = false;
        renderHero();
        softRefresh();
    }

    /** Quiet refresh while the home stays visible — no skeleton. */
    private void softRefresh() {
        // Refetches every source without the skeleton. Sections update through the repeat paths of
        // the on…LoadFinished methods. Offline, it only stops the pull-to-refresh spinner.
        if (!isViewReady()) return;
        if (!cd.isConnectingToInternet()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Same request set as loadAll but without arming the watchdog, so a slow refresh never
        // shows the no-net state.
        getMainPage();
        loadDomesticMarkets();
        loadForeignMarkets();
        if (AppController.getInstance().getPrefManger().getLogin()) {
            loadPulse();
            getRewards();
            loadEarnState();
            loadLeague();
            EntitlementStore.get().refresh();
        } else {
            // A guest gets no reward cards and locally built Pulse and league cards.
            // earnStateLoaded is cleared, so the hero falls back to stored values.
            rewardActions.clear();
            leagueAction = buildGuestLeagueAction();
            buildPulseCards(null);
            earnStateLoaded = false;
            // Before the overlay is gone, updateSectionSkeletons renders the actions itself.
            if (overlayDismissed) renderActions();
        }
    }

    /**
     * Starts a load. It either replays cached content for a recreated view, or shows the skeleton
     * for a true first load, or the small loader for a retry on a painted screen. It then fires
     * every request.
     */
    private void loadAll(boolean showLoader) {
        if (!isViewReady()) {
            Log.w(TAG, "HomeTiming loadAll skipped: isViewReady=false added=" + isAdded()
                    + " viewNull=" + (getView() == null));
            return;
        }

        // firstHomeLoad is true again in every onCreateView, so this branch runs when a new view
        // finds data left by an earlier completed load.
        if (firstHomeLoad && hasLoadedBefore) {
            // A previous load finished: replay the cached content and refresh quietly.
            firstHomeLoad = false;
            overlayDismissed = true;
            homeContentPainted = true;
            // Called after overlayDismissed is set, so markSectionsReadyFromCache treats the Earn
            // source as ready and the hero is not held back.
            markSectionsReadyFromCache();
            hideHomeSkeletonOverlay();
            hideAllSectionSkeletons();
            if (homeContent != null) homeContent.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            updateSectionSkeletons();
            // The cached content shows at once and the data refreshes quietly behind it.
            softRefresh();
            return;
        }

        // A true first load resets every readiness flag and covers the screen again.
        if (firstHomeLoad) {
            resetLoadTracking();
            hideSectionChromeUntilLoaded();
            showHomeSkeleton();
        } else if (showLoader) {
            // Retry on an already-painted screen: the small spinner, not the overlay.
            progressBar.setVisibility(View.VISIBLE);
        }
        // Only a load that shows the loader clears the no-net panel. Token-triggered reloads call
        // with false and leave it until the main page answers.
        if (showLoader) noNet.setVisibility(View.GONE);

        Log.i(TAG, "HomeTiming loadAll: firing requests showLoader=" + showLoader);
        // Only counts during the first load; armFirstLoadWatchdog returns at once afterwards.
        armFirstLoadWatchdog();
        getMainPage();
        loadDomesticMarkets();
        loadForeignMarkets();
        if (AppController.getInstance().getPrefManger().getLogin()) {
            loadPulse();
            getRewards();
            loadEarnState();
            loadLeague();
            EntitlementStore.get().refresh();
        } else {
            // Same guest path as softRefresh; the guest cards are built before any answer arrives.
            rewardActions.clear();
            leagueAction = buildGuestLeagueAction();
            buildPulseCards(null);
            earnStateLoaded = false;
        }
    }

    /** Marks the sections that already hold cached data as ready. */
    private void markSectionsReadyFromCache() {
        // Infers readiness from the lists kept on the fragment. Example: logged in with a Pulse
        // card but no reward cards and no league card gives pulse and rewards ready and league not
        // ready, so the actions skeleton waits for the league answer.
        mainPageReady = !tickerItems.isEmpty() || !toolItems.isEmpty()
                || !newsItems.isEmpty() || !cryptoTabItems.isEmpty();
        domesticReady = !domesticItems.isEmpty();
        foreignReady = !foreignItems.isEmpty();
        boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
        // A guest's four sources are local, so they are ready at once and any missing guest card
        // is built here.
        if (!loggedIn) {
            pulseReady = true;
            rewardsReady = true;
            earnReady = true;
            leagueReady = true;
            if (pulseAction == null) buildPulseCards(null);
            if (leagueAction == null) leagueAction = buildGuestLeagueAction();
        } else {
            // A Pulse card counts as proof that an earlier rewards round finished, since both come
            // from the same load.
            if (pulseAction != null) pulseReady = true;
            if (!rewardActions.isEmpty() || pulseAction != null) rewardsReady = true;
            // overlayDismissed is already true when loadAll calls this, so the Earn source always
            // counts as ready on the replay path.
            if (earnStateLoaded || overlayDismissed) earnReady = true;
            if (leagueAction != null) leagueReady = true;
        }
    }

    /**
     * Fetches the main page for this version code and hands its content array to parseMainPage.
     * The status inside the JSON body drives the token retry path, and transport errors drive the
     * watchdog or the no-net state.
     */
    private void getMainPage() {
        // The version code lets the server choose sections for this client.
        String url = ServerUrls.URL + "main-page?versionCode=" + versionCode;
        Log.d(TAG, "main page: " + url);
        Log.i(TAG, "HomeTiming getMainPage() request enqueued");
        enqueueHomeRequest(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "HomeTiming getMainPage() response received");
                if (!isViewReady()) return;
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                noNet.setVisibility(View.GONE);
                try {
                    // The status is read from the JSON body with 200 as the default, so an answer
                    // without a status field is parsed as a success.
                    String status = response.optString("status", "200");
                    // The server reports rejected auth inside a normal answer; both "401" and
                    // "403" take this path.
                    if ("403".equals(status) || "401".equals(status)) {
                        // Auth rejected: get a new token and reload, a limited number of times.
                        if (tokenRetryCount >= MAX_TOKEN_RETRIES) {
                            Log.w(TAG, "HomeTiming main page auth rejected, token retries exhausted");
                            showNoNetState();
                            return;
                        }
                        // Each rejection spends one retry. A logged-in session renews its user
                        // token; a guest fetches a new guest token. Both call loadAll(false) when
                        // they succeed.
                        tokenRetryCount++;
                        if (AppController.getInstance().getPrefManger().getLogin()) {
                            getRefreshToken();
                        } else {
                            getToken();
                        }
                        return;
                    }
                    // Any accepted answer restores the full token budget.
                    tokenRetryCount = 0;
                    parseMainPage(response.getJSONArray("content"));
                    // Only a parsed answer sets this timestamp. onResume compares against it to
                    // skip reloads within 45 seconds.
                    lastHomeLoadAtMs = System.currentTimeMillis();
                    onMainPageLoadFinished();
                } catch (Exception e) {
                    // A malformed answer still counts as finished, so the overlay goes away with
                    // whatever lists were already filled.
                    Log.d(TAG, "main page parse failed: " + e.getMessage());
                    onMainPageLoadFinished();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isViewReady()) return;
                Log.w(TAG, "HomeTiming getMainPage() error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // During the first load, an error either ends the attempts at once or schedules
                // the watchdog sooner.
                if (firstHomeLoad && !mainPageReady) {
                    // Give up at once only when really offline or out of attempts.
                    if ((error instanceof NoConnectionError && !cd.isConnectingToInternet())
                            || firstLoadAttempts >= FIRST_LOAD_MAX_ATTEMPTS) {
                        showNoNetState();
                        return;
                    }
                    // Otherwise retry soon through the watchdog.
                    watchdogHandler.removeCallbacks(firstLoadWatchdog);
                    // Example: after a server error on attempt 1, the watchdog runs in 1.2 s
                    // instead of 4.5 s and re-fires as attempt 2.
                    watchdogHandler.postDelayed(firstLoadWatchdog, FIRST_LOAD_RETRY_DELAY_MS);
                } else {
                    // After the first load, an error marks the source finished and shows the
                    // no-net panel only when the ticker, market and news lists are all empty.
                    onMainPageLoadFinished();
                    if (tickerItems.isEmpty() && marketItems.isEmpty() && newsItems.isEmpty()) {
                        noNet.setVisibility(View.VISIBLE);
                    }
                }
            }
        }) {
            // The bearer is read when Volley asks for headers, so a token stored after queueing is
            // still used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        });
    }

    /**
     * 0 means no successful main-page parse yet, which makes onResume refresh without waiting.
     */
    private long lastHomeLoadAtMs;

    /**
     * Walks the main page sections by `type`: 13 ticker · 8 coins · 10 elite promo ·
     * 15 banners · 12 tools · 9 categories · 3/5/16/17 news.
     */
    private void parseMainPage(JSONArray content) {
        // The lists fed by the main page are cleared first, so sections missing from this answer
        // disappear. The news section id and title are only replaced when a new news section is
        // found.
        tickerItems.clear();
        toolItems.clear();
        newsItems.clear();
        categoryItems.clear();
        categoriesSectionTitle = "";
        marketTabTitles.clear();
        marketTabKinds.clear();
        promoBanners.clear();
        promoElite = null;

        // Coins from every type 8 section are collected here, each section contributing up to ten,
        // and they become the crypto tab afterwards.
        ArrayList<Crypto> crypto = new ArrayList<>();

        for (int i = 0; i < content.length(); i++) {
            JSONObject item = content.optJSONObject(i);
            if (item == null) continue;
            // Types are compared as strings, so a numeric type in the JSON still matches after
            // optString converts it.
            String type = item.optString("type", "");
            String title = item.optString("name", "");
            String sectionId = item.optString("id", "");
            JSONArray detail = item.optJSONArray("detail");
            // A section without a detail array is skipped, even for types that would use other
            // fields.
            if (detail == null) continue;

            if ("13".equals(type)) {
                parseTicker(detail);
            } else if ("8".equals(type)) {
                // Several type 8 sections add up, since each result is appended to the same list.
                crypto.addAll(parseCoins(detail));
            } else if ("10".equals(type)) {
                parseElitePromo(detail);
            } else if ("15".equals(type)) {
                parsePromoBanners(detail);
            } else if ("12".equals(type)) {
                parseTools(detail);
            } else if ("9".equals(type)) {
                // Only the first category section is used.
                if (categoryItems.isEmpty()) parseCategories(item);
            } else if (("3".equals(type) || "5".equals(type) || "16".equals(type) || "17".equals(type))
                    && newsItems.isEmpty()) {
                // Only the first non-empty news section is used.
                ArrayList<Content> news = new ArrayList<>();
                // Rows without an id are skipped. The section is kept only if at least one row had
                // an id, otherwise the next news-type section is tried.
                for (int n = 0; n < detail.length(); n++) {
                    JSONObject row = detail.optJSONObject(n);
                    if (row != null && row.has("id")) news.add(parseContent(row));
                }
                if (!news.isEmpty()) {
                    newsSectionId = sectionId;
                    newsSectionTitle = title;
                    newsItems.addAll(news);
                }
            }
        }

        // The crypto tab is replaced as a whole, so a main page without coins removes the crypto
        // chip in setupMarketTabs.
        cryptoTabItems.clear();
        cryptoTabItems.addAll(crypto);
        // Tabs are rebuilt only after all sections are read, because whether the crypto chip
        // exists depends on the coins.
        setupMarketTabs();

        // Older clients get default tools when the server sends none.
        if (toolItems.isEmpty() && versionCode < LEGACY_TOOLS_FALLBACK_VERSION) addDefaultTools();
    }

    /**
     * Builds the ticker from the stored dollar price and the first row that has totalMarketCap or
     * btcMarketPercentage. Example: a totalMarketCap of "2.41" shows as "2.41T", and
     * usdTotalMarketCap gets a "B" suffix.
     */
    private void parseTicker(JSONArray detail) {
        JSONObject market = null;
        for (int i = 0; i < detail.length(); i++) {
            JSONObject object = detail.optJSONObject(i);
            if (object != null && (object.has("totalMarketCap") || object.has("btcMarketPercentage"))) {
                market = object;
                break;
            }
        }

        // The exchange-rate entry appears only when a positive dollar price is stored, and it is
        // formatted with grouping plus the toman unit.
        int dollar = AppController.getInstance().getPrefManger().getDollarPrice();
        if (dollar > 0) tickerItems.add(new HomeTicker(getString(R.string.home_tether), HomeFormat.grouped(dollar) + " " + getString(R.string.home_toman)));
        if (market != null) {
            // Each stat is added only when its key is present, so a partial market row gives a
            // shorter ticker.
            if (market.has("totalMarketCap")) tickerItems.add(new HomeTicker(getString(R.string.home_ticker_marketcap), market.optString("totalMarketCap") + "T"));
            if (market.has("usdTotalMarketCap")) tickerItems.add(new HomeTicker(getString(R.string.home_ticker_volume), market.optString("usdTotalMarketCap") + "B"));
            if (market.has("btcMarketPercentage")) tickerItems.add(new HomeTicker(getString(R.string.home_ticker_btc_dominance), market.optString("btcMarketPercentage") + "%"));
            if (market.has("ethMarketPercentage")) tickerItems.add(new HomeTicker(getString(R.string.home_ticker_eth_dominance), market.optString("ethMarketPercentage") + "%"));
        }
    }

    /**
     * Turns each tool row into a HomeTool with a title, icon, link, action and emoji. Rows without
     * any usable name are dropped.
     */
    private void parseTools(JSONArray detail) {
        for (int i = 0; i < detail.length(); i++) {
            JSONObject object = detail.optJSONObject(i);
            if (object == null) continue;
            // Localized name first, else the plain `name`.
            String name = object.optString(HomeTheme.isFa() ? "nameFa" : "nameEn");
            // The text "null" is treated like a missing name, and the code falls back to the plain
            // name field.
            if (name == null || name.length() == 0 || "null".equals(name)) {
                name = object.optString("name", "");
            }
            // Rows that still have no name are dropped rather than shown blank.
            if (name.length() == 0) continue;
            String link = object.optString("link", "");
            if ("null".equals(link)) link = "";
            // The action decides navigation, emoji and whether the row survives the language
            // filter below.
            String action = resolveToolAction(object, name, link);

            // The exchanges tool is only shown in Persian sessions.
            if (!HomeTheme.isFa() && "exchanges".equals(action)) continue;

            // Only rows that survive the name and language checks reach this point.
            HomeTool tool = new HomeTool();
            tool.setTitle(name);
            String imageUrl = toolImageUrl(object);
            // The lessons tool always uses the education icon from EarnIcons, whatever image the
            // row sent.
            if ("lessons".equals(action)) {
                imageUrl = EarnIcons.homeEducation();
            }
            tool.setIconUrl(imageUrl);
            tool.setLink(link);
            tool.setAction(action);
            tool.setEmoji(emojiForAction(action));
            toolItems.add(tool);
        }
    }

    /** Earn icon URL from the Earn state when known, else the EarnIcons default for the key. */
    private String earnIconUrl(String key) {
        // Uses a non-empty, non-"null" URL from the Earn icon map. Otherwise it falls back to
        // EarnIcons.earnKey for the key, including before the Earn state loads.
        if (key != null && earnIconUrls.containsKey(key)) {
            String url = earnIconUrls.get(key);
            if (url != null && !url.isEmpty() && !"null".equals(url)) {
                return EarnIcons.resolveUrl(url);
            }
        }
        return EarnIcons.earnKey(key);
    }

    /** The row's own icon, else the earn icon for the fallback key. */
    private String actionIconUrl(JSONObject object, String fallbackKey) {
        // The row's own icon wins. EarnIcons.resolveUrl gets an empty string for a null row, and
        // an empty result falls back to the Earn key.
        String rowIcon = EarnIcons.resolveUrl(object != null ? object.optString("icon", "") : "");
        if (!rowIcon.isEmpty()) return rowIcon;
        return earnIconUrl(fallbackKey);
    }

    /** The tool's {@code image}, else its {@code icon}. */
    private static String toolImageUrl(JSONObject object) {
        // Prefers image and falls back to icon. The text "null" counts as missing and the result
        // is trimmed.
        if (object == null) return "";
        String image = object.optString("image", "");
        if (image == null || image.isEmpty() || "null".equals(image)) {
            image = object.optString("icon", "");
        }
        // An icon of "null" also gives an empty URL, so the adapter gets "" rather than that text.
        if (image == null || "null".equals(image)) return "";
        return image.trim();
    }

    /** Maps a tool row to a home action: by type, declared action, then title keywords. */
    private String resolveToolAction(JSONObject object, String name, String link) {
        // Order matters. A type 3 row with a link wins first, then a known declared action, then
        // name keywords, then type 2 as league and type 5 with a link as link. Anything else opens
        // prices.
        int type = object.optInt("type", -1);
        // A type 3 row without a link continues to the other checks instead of becoming a dead
        // link.
        if (type == 3 && link.length() > 0) {
            return "link";
        }
        // An explicit {@code action} wins when it is a known one.
        String declared = object.optString("action", "");
        // An unknown declared action is ignored and keyword matching decides.
        if (declared != null && declared.length() > 0 && !"null".equals(declared)) {
            String mapped = mapDeclaredAction(declared);
            if (mapped != null) return mapped;
        }
        // Keywords are matched against the normalised name, so spaces, ZWNJ and letter variants do
        // not break a match.
        String key = toolNeedle(name);
        // Each test checks escaped script keywords and English words. Example: "Price Convert"
        // becomes "priceconvert", misses the earlier tests and matches "convert". "Learn Trading"
        // matches "learn" and gives lessons.
        if (key.contains("\u0635\u0631\u0627\u0641") || key.contains("exchange")) {
            return "exchanges";
        }
        if (key.contains("\u067e\u0648\u0631\u062a\u0641\u0648\u0644\u06cc\u0648")
                || key.contains("\u067e\u0648\u0631\u062a\u0641\u0648\u0644\u064a\u0648")
                || key.contains("portfolio")) {
            return "portfolio";
        }
        if (key.contains("\u0622\u0645\u0648\u0632\u0634") || key.contains("lesson") || key.contains("learn")) {
            return "lessons";
        }
        if (key.contains("\u062a\u062e\u0641\u06cc\u0641") || key.contains("discount") || key.contains("lbank")
                || (key.contains("\u062a\u0631\u06cc\u062f") && key.contains("\u062a\u062e\u0641\u06cc\u0641"))) {
            return "link";
        }
        if (key.contains("\u067e\u06cc\u0634\u0628\u06cc\u0646") || key.contains("predict")) {
            return "dailyPredict";
        }
        if (key.contains("\u0646\u06af\u0627\u0647") || key.contains("overview")) {
            return "overview";
        }
        if (key.contains("\u0644\u06cc\u06af") || key.contains("league")) {
            return "league";
        }
        if (key.contains("\u0645\u0628\u062f\u0644") || key.contains("convert")) {
            return "convert";
        }
        // Type codes are checked only after keywords, so a type 2 row whose name matches a keyword
        // takes that keyword's action.
        if (type == 2) return "league";
        if (type == 5 && link.length() > 0) return "link";
        return "prices";
    }

    /** Accepts only the known action names. */
    private String mapDeclaredAction(String action) {
        // Surrounding spaces are trimmed before comparison. Names not in this list, including any
        // case variant, return null. "games" and "watchlist" can only come from a declared action.
        String trimmed = action.trim();
        if ("exchanges".equals(trimmed) || "portfolio".equals(trimmed)
                || "lessons".equals(trimmed) || "link".equals(trimmed)
                || "dailyPredict".equals(trimmed) || "overview".equals(trimmed)
                || "league".equals(trimmed) || "convert".equals(trimmed)
                || "games".equals(trimmed) || "watchlist".equals(trimmed)
                || "prices".equals(trimmed)) {
            return trimmed;
        }
        return null;
    }

    /**
     * Lowercases with Locale.US so locale-specific case rules do not change Latin keywords. It
     * removes ZWNJ and spaces and folds the letter variants noted below to one form.
     */
    private static String toolNeedle(String name) {
        if (name == null) return "";
        return name.toLowerCase(Locale.US)
                .replace("\u200C", "")   // ZWNJ
                .replace(" ", "")
                .replace('\u064A', '\u06CC')   // ي → ی
                .replace('\u0649', '\u06CC')   // ى → ی
                .replace('\u0643', '\u06A9');  // ك → ک
    }

    /**
     * Emoji fallback for each action; unknown actions, including prices, get the chart emoji.
     */
    private static String emojiForAction(String action) {
        if ("exchanges".equals(action)) return "🏦";
        if ("portfolio".equals(action)) return "💼";
        if ("lessons".equals(action)) return "📚";
        if ("link".equals(action)) return "💸";
        if ("dailyPredict".equals(action)) return "🎯";
        if ("overview".equals(action)) return "📊";
        if ("league".equals(action)) return "🏆";
        if ("convert".equals(action)) return "🔄";
        return "📈";
    }

    /** Default tools for older clients when the server sends none. */
    private void addDefaultTools() {
        // Three default tools, plus exchanges only in Persian sessions, matching the language
        // filter in parseTools.
        toolItems.add(new HomeTool(getString(R.string.home_tool_overview), "📊", "overview"));
        toolItems.add(new HomeTool(getString(R.string.home_tool_portfolio), "💼", "portfolio"));
        toolItems.add(new HomeTool(getString(R.string.home_tool_convert), "🔄", "convert"));
        if (HomeTheme.isFa()) toolItems.add(new HomeTool(getString(R.string.home_tool_exchanges), "🏦", "exchanges"));
    }

    /**
     * Copies up to ten coins into Crypto objects, all fields as strings. Example: with twelve rows
     * and two unavailable coins among the first ten, it reads on into rows 11 and 12 to keep ten.
     */
    private ArrayList<Crypto> parseCoins(JSONArray detail) {
        ArrayList<Crypto> coins = new ArrayList<>();
        if (detail == null) return coins;
        // Up to 10 coins, skipping the unavailable ones.
        for (int i = 0; i < detail.length() && coins.size() < 10; i++) {
            JSONObject object = detail.optJSONObject(i);
            if (object == null) continue;
            // Unavailable coins are skipped before they count toward the ten.
            if (AppController.getInstance().getPrefManger().isUnavailableCoin(object.optString("short_name", ""))) continue;
            Crypto coin = new Crypto();
            coin.setShortName(object.optString("short_name", ""));
            coin.setRank(object.optString("rank", ""));
            coin.setSymbol(object.optString("symbol", ""));
            coin.setIcon(object.optString("image", ""));
            coin.setName(object.optString("name", ""));
            coin.setMarketCapUsd(object.optString("marketCapUsd", ""));
            coin.setVolumeUsd24Hr(object.optString("volumeUsd24Hr", ""));
            coin.setPriceUsd(object.optString("priceUsd", ""));
            coin.setHigh24hUsd(object.optString("high24hUsd", ""));
            coin.setLow24hUsd(object.optString("low24hUsd", ""));
            coin.setChangePercent24HrUsd(object.optString("changePercent24HrUsd", ""));
            coin.setChangePercent1HrUsd(object.optString("changePercent1HrUsd", ""));
            coin.setChangePercent7dUsd(object.optString("changePercent7dUsd", ""));
            coin.setSparkline(object.optString("sparkline", ""));
            coins.add(coin);
        }
        return coins;
    }

    /**
     * Maps a news or search row to Content. The VIP and club flags are set only when present, so
     * missing flags keep the model's defaults.
     */
    private Content parseContent(JSONObject object) {
        Content content = new Content();
        content.setId(object.optString("id", ""));
        content.setTitle(object.optString("title", ""));
        content.setFeaturedImageUrl(object.optString("image", ""));
        content.setLevel(object.optString("level", ""));
        content.setPublishDate(object.optString("insertTime", ""));
        // has() is checked first, so a missing flag is not forced to false.
        if (object.has("isVip")) content.setVip(object.optBoolean("isVip"));
        if (object.has("isClub")) content.setClub(object.optBoolean("isClub"));
        JSONArray tags = object.optJSONArray("tags");
        if (tags != null) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) list.add(tags.optString(i));
            content.setTags(list);
        }
        return content;
    }

    /** Market tabs: Crypto (when coins arrived) · Domestic (Persian sessions only) · Foreign. */
    private void setupMarketTabs() {
        // Example: a Persian session with coins gives [crypto, domestic, foreign]; an English
        // session without coins gives [foreign]. Foreign is always added, so the tab list is never
        // empty after a parse.
        marketTabKinds.clear();
        marketTabTitles.clear();
        if (!cryptoTabItems.isEmpty()) {
            marketTabKinds.add(TAB_CRYPTO);
            marketTabTitles.add(getString(R.string.home_tab_crypto));
        }
        // Domestic prices appear only in Persian sessions.
        if (HomeTheme.isFa()) {
            marketTabKinds.add(TAB_DOMESTIC);
            marketTabTitles.add(getString(R.string.home_tab_domestic));
        }
        marketTabKinds.add(TAB_FOREIGN);
        marketTabTitles.add(getString(R.string.home_tab_foreign));
    }

    /** Elite promo — `type 10`; {@code detail[0]} holds the card fields. */
    private void parseElitePromo(JSONArray detail) {
        // Reads only the first detail row. Empty or non-object details leave promoElite null.
        if (detail.length() == 0) return;
        JSONObject object = detail.optJSONObject(0);
        if (object == null) return;
        HomePromoElite promo = new HomePromoElite();
        promo.title = object.optString("title", "");
        promo.subtitle = object.optString("subtitle", "");
        promo.image = object.optString("image", "");
        promo.cta = object.optString("cta", "");
        promo.externalUrl = object.optString("externalUrl", "");
        promo.slideTypeId = object.optString("slideTypeId", "");
        promo.internalId = object.optString("internalId", "");
        promo.internalString = object.optString("internalString", "");
        // A subtitle alone is enough to keep the promo, but renderPromo shows it only with a
        // title.
        if (promo.title.length() > 0 || promo.subtitle.length() > 0) promoElite = promo;
    }

    /** `type 15` promo banners; rows without an image are skipped. */
    private void parsePromoBanners(JSONArray detail) {
        // Each row becomes a banner. Rows without a slide image are dropped, so an all-imageless
        // section gives no banner.
        for (int i = 0; i < detail.length(); i++) {
            JSONObject object = detail.optJSONObject(i);
            if (object == null) continue;
            BannerModel banner = new BannerModel();
            // Reads the uppercase ID key first and falls back to lowercase id.
            banner.setId(object.optString("ID", object.optString("id", "")));
            banner.setTitle(object.optString("title", ""));
            banner.setSlideImageUrl(object.optString("slideImageUrl", ""));
            banner.setSlideTypeId(object.optString("slideTypeId", ""));
            banner.setInternalId(object.optString("internalId", ""));
            banner.setExternalUrl(object.optString("externalUrl", ""));
            banner.setInternalString(object.optString("internalString", ""));
            // Only banners with an image are kept, so the slideshow never gets an empty slide.
            if (banner.getSlideImageUrl() != null && banner.getSlideImageUrl().length() > 0) {
                promoBanners.add(banner);
            }
        }
    }

    /** `type 9` category chips, as {@link BannerModel}s for {@link HomeCategoryAdapter}. */
    private void parseCategories(JSONObject item) {
        // Takes the whole section item, because the section name is read from it as well as the
        // rows.
        JSONArray detail = item.optJSONArray("detail");
        if (detail == null || detail.length() == 0) return;
        String sectionTitle = item.optString("name", "");
        // An empty section name keeps the header's default string title.
        if (sectionTitle.length() > 0) categoriesSectionTitle = sectionTitle;
        for (int i = 0; i < detail.length(); i++) {
            JSONObject object = detail.optJSONObject(i);
            if (object == null) continue;
            BannerModel category = new BannerModel();
            // jsonString turns numeric ids and slide types into text, which optString with a
            // fallback would also do but with JSON null read as "null".
            String slideId = jsonString(object, "ID", jsonString(object, "id", ""));
            category.setId(slideId);
            category.setTitle(object.optString("title", ""));
            category.setSlideImageUrl(object.optString("slideImageUrl", ""));
            category.setSlideTypeId(jsonString(object, "slideTypeId", ""));
            category.setInternalId(jsonString(object, "internalId", ""));
            category.setExternalUrl(object.optString("externalUrl", ""));
            category.setInternalString(object.optString("internalString", ""));
            // Chips need a title to be kept.
            if (category.getTitle() != null && category.getTitle().length() > 0) {
                categoryItems.add(category);
            }
        }
    }

    /** Reads a value as a string whatever its JSON type; null or missing gives the fallback. */
    private static String jsonString(JSONObject object, String key, String fallback) {
        // Example: {"ID": 42} gives "42"; {"ID": null} or no ID gives the fallback; a value whose
        // text is "null" also gives the fallback.
        if (object == null || !object.has(key) || object.isNull(key)) return fallback;
        Object value = object.opt(key);
        if (value == null) return fallback;
        String text = String.valueOf(value);
        return "null".equals(text) ? fallback : text;
    }

    /**
     * Fetches domestic prices through MarketApi under the market tag, then keeps one instrument
     * per DOMESTIC_IDS row.
     */
    private void loadDomesticMarkets() {
        MarketApi.get("market/domestic", REQ_TAG_MARKET, new MarketApi.ArrayCallback() {
            @Override
            public void onOk(JSONArray data) {
                if (!isViewReady()) return;
                // filterDomesticItems refills domesticItems in place, so the adapter only needs a
                // notify.
                filterDomesticItems(MarketApi.parseList(data, "domestic"));
                if (domesticMarketAdapter != null) domesticMarketAdapter.notifyDataSetChanged();
                // The list is re-shown only while the domestic chip is selected; otherwise the
                // next tab switch shows the new data.
                if (isDomesticTabSelected()) showMarketList(marketTabAdapter.getSelected());
                onDomesticLoadFinished();
            }

            @Override
            public void onErr(boolean served) {
                // Errors still mark the source finished, so the market section is not left
                // waiting.
                onDomesticLoadFinished();
            }
        });
    }

    /**
     * Fetches global stocks and keeps only priced rows. They are sorted by FOREIGN_STOCK_PRIORITY
     * and then alphabetically, and at most FOREIGN_STOCK_LIMIT rows are shown.
     */
    private void loadForeignMarkets() {
        MarketApi.get("market/global/stocks", REQ_TAG_MARKET, new MarketApi.ArrayCallback() {
            @Override
            public void onOk(JSONArray data) {
                if (!isViewReady()) return;
                ArrayList<MarketInstrument> all = MarketApi.parseList(data, "stock");
                final ArrayList<MarketInstrument> ranked = new ArrayList<>();
                for (int i = 0; i < all.size(); i++) {
                    MarketInstrument item = all.get(i);
                    // Rows with a zero or negative price are dropped before ranking.
                    if (item.price > 0) ranked.add(item);
                }
                // Example: entries at priority index 0 and 3 sort in that order; two unlisted
                // stocks both rank Integer.MAX_VALUE and fall back to case-insensitive symbol
                // order, or id when there is no symbol.
                Collections.sort(ranked, new Comparator<MarketInstrument>() {
                    @Override
                    public int compare(MarketInstrument a, MarketInstrument b) {
                        // Ranks are never negative, so subtracting them cannot overflow.
                        int cmp = foreignStockRank(a) - foreignStockRank(b);
                        if (cmp != 0) return cmp;
                        String left = a.symbol != null ? a.symbol : a.id;
                        String right = b.symbol != null ? b.symbol : b.id;
                        return left.compareToIgnoreCase(right);
                    }
                });
                foreignItems.clear();
                // Example: 14 ranked rows keep the first 10; 6 ranked rows keep all 6.
                int limit = Math.min(FOREIGN_STOCK_LIMIT, ranked.size());
                for (int i = 0; i < limit; i++) foreignItems.add(ranked.get(i));
                if (foreignMarketAdapter != null) foreignMarketAdapter.notifyDataSetChanged();
                // Refreshes the visible list only when the foreign chip is the selected one.
                if (isForeignTabSelected()) showMarketList(marketTabAdapter.getSelected());
                onForeignLoadFinished();
            }

            @Override
            public void onErr(boolean served) {
                onForeignLoadFinished();
            }
        });
    }

    /**
     * The index in FOREIGN_STOCK_PRIORITY, matched without case on the symbol or else the id.
     * Unlisted or keyless items get Integer.MAX_VALUE and so sort last.
     */
    private static int foreignStockRank(MarketInstrument item) {
        String key = item.symbol != null ? item.symbol : item.id;
        if (key == null) return Integer.MAX_VALUE;
        for (int i = 0; i < FOREIGN_STOCK_PRIORITY.length; i++) {
            if (FOREIGN_STOCK_PRIORITY[i].equalsIgnoreCase(key)) return i;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Builds the domestic band in DOMESTIC_IDS order. Each row is a set of accepted ids for one
     * slot and adds at most one instrument, so a missing instrument just shortens the band.
     */
    private void filterDomesticItems(ArrayList<MarketInstrument> all) {
        domesticItems.clear();
        // Rows are tried in array order, so the band's order is fixed by DOMESTIC_IDS and not by
        // the server's order.
        for (int group = 0; group < DOMESTIC_IDS.length; group++) {
            MarketInstrument item = MarketApi.findByIds(all, DOMESTIC_IDS[group]);
            if (item != null) domesticItems.add(item);
        }
        // When no row matched, the first eight raw rows are shown so the band is not empty.
        if (domesticItems.isEmpty()) {
            // Nothing recognizable: show the first 8 raw rows.
            for (int i = 0, limit = Math.min(8, all.size()); i < limit; i++) {
                domesticItems.add(all.get(i));
            }
        }
    }

    /**
     * Valid only after setupMarketTabs. An empty tab list or an out-of-range selection gives
     * false.
     */
    private boolean isDomesticTabSelected() {
        int selected = marketTabAdapter != null ? marketTabAdapter.getSelected() : 0;
        return selected >= 0 && selected < marketTabKinds.size()
                && TAB_DOMESTIC.equals(marketTabKinds.get(selected));
    }

    private boolean isForeignTabSelected() {
        int selected = marketTabAdapter != null ? marketTabAdapter.getSelected() : 0;
        return selected >= 0 && selected < marketTabKinds.size()
                && TAB_FOREIGN.equals(marketTabKinds.get(selected));
    }

    /** Rewards: user info, the daily reward card and the vote (daily predict) card. */
    private void getRewards() {
        // Fetches user info, the daily-reward card and the vote row. The cards are built into a
        // fresh list, and finishRewardsWithDailyPredict decides how the predict card is made
        // before committing.
        String url = ServerUrls.URL + "rewards?versionCode=" + versionCode;
        enqueueHomeRequest(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isViewReady()) return;
                // The cards are built into a new list, so rewardActions keeps showing the old
                // cards until the commit.
                ArrayList<HomeAction> fresh = new ArrayList<>();
                JSONObject voteMeta = null;
                try {
                    voteMeta = parseRewardsInto(response.getJSONArray("content"), fresh);
                } catch (Exception e) {
                    Log.d(TAG, "rewards parse failed: " + e.getMessage());
                }
                // Reached even when parsing failed, with whatever cards were built, so the rewards
                // source still finishes.
                finishRewardsWithDailyPredict(voteMeta, fresh);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "rewards error: " + error.getMessage());
                // On error the old reward cards are kept and only the readiness changes.
                onRewardsLoadFinished();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        });
    }

    /** With daily prediction v2 on, the predict card comes from today's prediction summary. */
    private void finishRewardsWithDailyPredict(JSONObject voteMeta, final ArrayList<HomeAction> fresh) {
        // With daily prediction v2 off, or no login, the parsed cards are committed at once. With
        // v2 on, the predict card comes from DailyPredictionApi.getToday.
        if (!isViewReady()) return;
        boolean v2 = false;
        try {
            v2 = AppController.getInstance().getPrefManger().isDailyPredictionV2Enabled();
        } catch (Exception ignored) { }
        // The flag read is wrapped in try, and any failure leaves v2 off.
        if (!v2 || !AppController.getInstance().getPrefManger().getLogin()) {
            commitRewardActions(fresh);
            onRewardsLoadFinished();
            return;
        }
        // Example: a summary with predicted 2 and total 5 gives a "3 left" card with a 2-of-5
        // progress subtitle; a missing summary gives total 0, so no predict card.
        DailyPredictionApi.getToday(new DailyPredictionApi.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject content) {
                if (!isViewReady()) return;
                JSONObject summary = content != null ? content.optJSONObject("summary") : null;
                int predicted = summary != null ? summary.optInt("predicted", 0) : 0;
                int total = summary != null ? summary.optInt("total", 0) : 0;
                HomeAction line = buildPredictProgressAction(predicted, total, voteMeta);
                putDailyPredictAction(fresh, line);
                commitRewardActions(fresh);
                onRewardsLoadFinished();
            }

            @Override
            public void onError(String message) {
                if (!isViewReady()) return;
                // On failure it uses the vote row's own limits when there is one, else the predict
                // card already shown, else no predict card.
                if (voteMeta != null) {
                    HomeAction fallback = predictAction(voteMeta, "dailyPredict", "🎯",
                            R.string.home_predicts_left, R.string.home_predicts_deadline);
                    putDailyPredictAction(fresh, fallback);
                } else {
                    // Keep the predict card already shown, if any.
                    HomeAction keepExisting = findDailyPredictAction(rewardActions);
                    // Reusing the shown card keeps the predict card from disappearing because of
                    // one failed summary call.
                    if (keepExisting != null) putDailyPredictAction(fresh, keepExisting);
                }
                commitRewardActions(fresh);
                onRewardsLoadFinished();
            }
        });
    }

    /**
     * rewardActions is the list renderActions reads, so every path above ends here before
     * onRewardsLoadFinished.
     */
    private void commitRewardActions(ArrayList<HomeAction> fresh) {
        rewardActions.clear();
        if (fresh != null) rewardActions.addAll(fresh);
    }

    /** Replaces any existing daily-predict action with the given one. */
    private void putDailyPredictAction(ArrayList<HomeAction> fresh, HomeAction line) {
        // Removes every daily-predict entry, walking backwards so removals do not shift the
        // indices still to visit. Then it appends the new one; a null line just removes.
        if (fresh == null) return;
        for (int i = fresh.size() - 1; i >= 0; i--) {
            HomeAction existing = fresh.get(i);
            if (existing != null && "dailyPredict".equals(existing.getAction())) {
                fresh.remove(i);
            }
        }
        if (line != null) fresh.add(line);
    }

    /**
     * Returns the first daily-predict card or null; used to carry the shown card over when the
     * summary call fails.
     */
    private HomeAction findDailyPredictAction(ArrayList<HomeAction> source) {
        if (source == null) return null;
        for (int i = 0; i < source.size(); i++) {
            HomeAction item = source.get(i);
            if (item != null && "dailyPredict".equals(item.getAction())) return item;
        }
        return null;
    }

    /**
     * Fills target from the rewards content and returns the last vote row, or null. userInfo rows
     * update the stored coins and gems, daily rows update the stored streak, and vote rows add the
     * predict card only when v2 is off.
     */
    private JSONObject parseRewardsInto(JSONArray content, ArrayList<HomeAction> target) {
        target.clear();
        // The stored streak is the default, in case the daily row leaves out dayInRows.
        String daysFromPrefs = AppController.getInstance().getPrefManger().getUserDaysInRows();
        int days = HomeFormat.toInt(daysFromPrefs, 0);
        boolean dailyPredictV2 = false;
        try {
            dailyPredictV2 = AppController.getInstance().getPrefManger().isDailyPredictionV2Enabled();
        } catch (Exception ignored) { }
        JSONObject voteItem = null;
        for (int i = 0; i < content.length(); i++) {
            JSONObject item = content.optJSONObject(i);
            if (item == null) continue;
            String type = item.optString("type", "");
            // Stored balances feed renderHero whenever the Earn state has not loaded.
            if ("userInfo".equals(type)) {
                if (item.has("userCoins")) AppController.getInstance().getPrefManger().setUserCoins(item.optString("userCoins"));
                if (item.has("userGems")) AppController.getInstance().getPrefManger().setUserGems(item.optString("userGems"));
            } else if ("daily".equals(type)) {
                // The streak is saved as text in preferences, which is how renderHero reads it
                // back.
                days = item.optInt("dayInRows", days);
                AppController.getInstance().getPrefManger().setUserDaysInRows("" + days);
                // hasRollCalled == 0: today's reward is still to be claimed.
                if (item.optInt("hasRollCalled", 1) == 0) {
                    // The claim card is added only when hasRollCalled is 0; a missing field counts
                    // as claimed.
                    target.add(dailyRewardAction(item, days));
                }
            } else if ("vote".equals(type)) {
                // With v2 on, the card is built later from today's summary, and this row only
                // supplies limits and reward hints.
                if (!dailyPredictV2) {
                    HomeAction predict = predictAction(item, "dailyPredict", "🎯",
                            R.string.home_predicts_left, R.string.home_predicts_deadline);
                    if (predict != null) target.add(predict);
                }
                // The last vote row wins if several arrive.
                voteItem = item;
            }
        }
        return voteItem;
    }

    /** Daily reward card; the badge shows the next day's gift. */
    private HomeAction dailyRewardAction(JSONObject daily, int days) {
        // Builds the reward-style claim card. The subtitle shows the day being claimed and the
        // badge the gift from tiers[days].
        HomeAction item = new HomeAction();
        item.setEmoji("🎁");
        item.setIconUrl(actionIconUrl(daily, "thunder"));
        item.setStyle(HomeAction.STYLE_REWARD);
        item.setAction("dailyReward");
        item.setTitle(getString(R.string.home_daily_reward_ready));
        // Example: dayInRows 2 gives a subtitle for day 3, and the badge reads tiers[2].gift with
        // a coin icon.
        item.setSubtitle(getString(R.string.home_daily_reward_streak, String.valueOf(days + 1)));
        JSONArray tiers = daily.optJSONArray("days");
        // No badge when the tiers array is missing or too short for the streak.
        if (tiers != null && days >= 0 && days < tiers.length()) {
            JSONObject next = tiers.optJSONObject(days);  // tiers[dayInRows] = the next day
            if (next != null) {
                item.setBadgeCoinIcon(true);
                item.setBadge("+" + next.optString("gift", ""));
            }
        }
        return item;
    }

    /** Predict card from the `vote` row's {@code userDailyLimit} / {@code maxDailyLimit}. */
    private HomeAction predictAction(JSONObject vote, String action, String emoji, int leftTextRes, int deadlineRes) {
        // userDailyLimit is used as the count done and maxDailyLimit as the maximum. Example: "3"
        // and "5" give a card with 2 left.
        return buildPredictProgressAction(HomeFormat.toInt(vote.optString("userDailyLimit", "0"), 0),
                HomeFormat.toInt(vote.optString("maxDailyLimit", "0"), 0), vote);
    }

    /** Daily predict progress card; null when there is no daily limit. */
    private HomeAction buildPredictProgressAction(int done, int max, JSONObject voteHint) {
        // A zero or negative maximum means no daily limit, so no card at all.
        if (max <= 0) return null;
        // Clamped, so a done count above the maximum gives 0 left, not a negative number.
        int left = Math.max(0, max - done);
        HomeAction item = new HomeAction();
        item.setEmoji("🎯");
        item.setIconUrl(actionIconUrl(voteHint, "crystal-ball"));
        item.setAction("dailyPredict");
        // All predictions used: reward style with a check badge and a subtitle showing the
        // maximum.
        if (left <= 0) {
            item.setStyle(HomeAction.STYLE_REWARD);
            item.setTitle(getString(R.string.home_predicts_done));
            item.setSubtitle(getString(R.string.home_predicts_done_subtitle, String.valueOf(max)));
            item.setBadge("✓");
        } else {
            item.setStyle(HomeAction.STYLE_NEUTRAL);
            item.setTitle(getString(R.string.home_predicts_left, String.valueOf(left)));
            // The progress subtitle appears only after at least one prediction, otherwise the
            // deadline line.
            if (done > 0) {
                item.setSubtitle(getString(R.string.home_predicts_progress,
                        String.valueOf(done), String.valueOf(max)));
            } else {
                item.setSubtitle(getString(R.string.home_predicts_deadline));
            }
            // The coin range badge appears only while predictions remain and a vote row exists to
            // read limits from.
            if (voteHint != null) bindPredictCoinBadge(item, voteHint);
        }
        return item;
    }

    /** Coin range badge ({@code +2~10}), scaled by the streak multiplier. */
    private void bindPredictCoinBadge(HomeAction item, JSONObject voteHint) {
        // Example: min 2, max 10 and a 1.5 multiplier give 3~15. Min 4 and max 4 give a single
        // "+4". Max below min is raised to min. Both at zero or below gives no badge.
        int minBase = resolvePredictCoinMin(voteHint);
        int maxBase = resolvePredictCoinMax(voteHint);
        // Both bounds at zero or below means the range is unknown, so no badge is shown.
        if (minBase <= 0 && maxBase <= 0) return;
        if (maxBase < minBase) maxBase = minBase;
        long minCoin = scalePredictCoin(minBase);
        long maxCoin = scalePredictCoin(maxBase);
        item.setBadgeCoinIcon(true);
        // Equal scaled bounds show as one signed amount instead of a range.
        if (minCoin == maxCoin) {
            item.setBadge("+" + PersianNum.faGrouped(maxCoin));
        } else {
            item.setBadge(PersianNum.faGrouped(minCoin) + "~" + PersianNum.faGrouped(maxCoin));
        }
    }

    /**
     * A reward.min in the vote row wins; otherwise the stored minimum coin value is used. The max
     * lookup below works the same way.
     */
    private int resolvePredictCoinMin(JSONObject voteHint) {
        JSONObject reward = voteHint.optJSONObject("reward");
        if (reward != null && reward.has("min")) return reward.optInt("min", 0);
        return AppController.getInstance().getPrefManger().getMinCoin();
    }

    private int resolvePredictCoinMax(JSONObject voteHint) {
        JSONObject reward = voteHint.optJSONObject("reward");
        if (reward != null && reward.has("max")) return reward.optInt("max", 0);
        return AppController.getInstance().getPrefManger().getMaxCoin();
    }

    /**
     * Scales a base coin amount by the Earn streak multiplier. Zero or negative bases give 0, so
     * they drop out of the badge.
     */
    private long scalePredictCoin(int base) {
        if (base <= 0) return 0L;
        // Multipliers up to 1.001 count as 1, so float noise around 1 does not change the badge.
        double multiplier = earnStreakMultiplier > 1.001d ? earnStreakMultiplier : 1d;
        // Example: 3 × 1.5 = 4.5 rounds to 5, and 1 × 1.2 rounds to 1. Positive bases never drop
        // below 1.
        return Math.max(1L, Math.round(base * multiplier));
    }

    /** Pulse state; on failure the plain Pulse card is shown. */
    private void loadPulse() {
        // Success and error both build a Pulse card and finish the source; an error gives the
        // plain card.
        PulseApi.getState(new PulseApi.Callback<PulseState>() {
            @Override
            public void onSuccess(PulseState state) {
                if (!isViewReady()) return;
                buildPulseCards(state);
                onPulseLoadFinished();
            }

            @Override
            public void onError(String message) {
                if (!isViewReady()) return;
                Log.d(TAG, "pulse state failed: " + message);
                buildPulseCards(null);
                onPulseLoadFinished();
            }
        });
    }

    /**
     * Pulse action card: a countdown while an open round accepts predictions, otherwise the
     * plain card (with a predict badge when a prediction can still be made).
     */
    private void buildPulseCards(PulseState state) {
        // A new card is built on every call, replacing the old one that renderActions would show.
        pulseAction = new HomeAction();
        pulseAction.setEmoji("📈");
        pulseAction.setIconUrl(earnIconUrl("sound"));
        pulseAction.setAction("marketPulse");
        // Without state, the card has only the plain title and an empty subtitle, with no badge or
        // deadline.
        if (state == null) {
            pulseAction.setStyle(HomeAction.STYLE_NEUTRAL);
            pulseAction.setTitle(getString(R.string.home_market_pulse));
            pulseAction.setSubtitle("");
            return;
        }
        // Free tickets are clamped at zero, so using more than the quota shows 0, not a negative
        // count.
        int free = Math.max(0, state.quotaLimit - state.quotaUsed);
        PulseRound current = state.current;
        // Open means the round is accepting, the user has not predicted yet and tickets remain.
        boolean open = current != null && current.isAccepting()
                && !current.hasPrediction && free > 0;
        long deadline = 0;
        if (current != null && current.isAccepting()) {
            // The server's remaining time is added to the local clock. Example: 90 000 ms left
            // gives a deadline 90 s from now, whatever the device clock's offset.
            long leftMs = current.locksAtMs - state.nowServerMs();
            if (leftMs > 0) deadline = System.currentTimeMillis() + leftMs;
        }
        // With a streak, the subtitle shows the chain and the next multiplier; else tickets left.
        String sub = state.streak > 0
                ? getString(R.string.home_pulse_chain, String.valueOf(state.streak), multiplierText(state))
                : getString(R.string.home_tickets_left, String.valueOf(free));
        // A positive streak shows the chain and next multiplier; otherwise tickets left.
        pulseAction.setSubtitle(sub);
        // Urgent style with a countdown only when the round is open and time remains; an open
        // round without a deadline gets the neutral card with a predict badge.
        if (open && deadline > 0) {
            pulseAction.setStyle(HomeAction.STYLE_URGENT);
            pulseAction.setTitle(getString(R.string.home_market_pulse_closing));
            pulseAction.setDeadline(deadline);
        } else {
            pulseAction.setStyle(HomeAction.STYLE_NEUTRAL);
            pulseAction.setTitle(getString(R.string.home_market_pulse));
            if (open) pulseAction.setBadge(getString(R.string.home_predict_button));
        }
    }

    /** The next round's multiplier, trailing zeros trimmed ("1.4"). */
    private String multiplierText(PulseState state) {
        // Uses the server's next multiplier when positive, else PulseState's computed value for
        // streak + 1.
        double mult = state.nextStreakMult > 0 ? state.nextStreakMult : state.streakMultiplier(state.streak + 1);
        String text = String.format(Locale.US, "%.2f", mult);
        // Example: 1.40 becomes "1.4"; 2.00 becomes "2.0", then "2.", then "2"; 1.25 stays as is.
        // The loop stops once no dot is left.
        while (text.contains(".") && (text.endsWith("0") || text.endsWith("."))) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /** One Earn state call: withdraw route, streak, balances and the icon map. */
    private void loadEarnState() {
        // Copies the route, week end, streak, multiplier, balances and icon map into fields, then
        // finishes the Earn source.
        EarnApi.getState(new EarnApi.Callback<EarnState>() {
            @Override
            public void onSuccess(EarnState state) {
                // A null state returns here, before onEarnLoadFinished.
                if (!isViewReady() || state == null) return;
                nearestRoute = state.nearestRoute;
                earnWeekEndsAt = state.weekEndsAt == null ? "" : state.weekEndsAt;
                earnStreakDays = state.streakLoginDays;
                // A missing or zero multiplier is stored as 1, so scalePredictCoin leaves amounts
                // unchanged.
                earnStreakMultiplier = state.streakMultiplier > 0 ? state.streakMultiplier : 1d;
                earnBalanceCoin = state.balanceCoin;
                earnBalanceGem = state.balanceGem;
                // The icon map is replaced, not merged, so keys missing from the new state fall
                // back to EarnIcons defaults.
                earnIconUrls.clear();
                if (state.earnIcons != null) earnIconUrls.putAll(state.earnIcons);
                // Set before finishing, so renderHero during the finish already reads the Earn
                // balances.
                earnStateLoaded = true;
                onEarnLoadFinished();
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "earn state failed: " + message);
                // Errors keep the previous Earn fields and flag; only readiness changes.
                onEarnLoadFinished();
            }
        });
    }

    /** Futures league status from {@code trading-game/}; builds the league action card. */
    private void loadLeague() {
        // Reads the futures game from the content object; no content means no league card.
        String url = ServerUrls.URL + "trading-game/";
        enqueueHomeRequest(new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isViewReady()) return;
                try {
                    JSONObject game = response.optJSONObject("content");
                    // A null game removes the card that was shown before.
                    if (game == null) {
                        leagueAction = null; // no game — no card
                    } else {
                        String status = game.optString("status", "");
                        leagueAction = buildLeagueAction(game, status);
                    }
                    // Reached for both an answer with a game and one without, so the league source
                    // finishes either way.
                    onLeagueLoadFinished();
                } catch (Exception e) {
                    Log.d(TAG, "league parse failed: " + e.getMessage());
                    onLeagueLoadFinished();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "league error: " + error.getMessage());
                // On error the previous league card, if any, stays.
                onLeagueLoadFinished();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        });
    }

    /**
     * Builds the league card from the game's status and the user's registration, adding a
     * countdown when a future date applies. An ended game gives no card.
     */
    private HomeAction buildLeagueAction(JSONObject game, String status) {
        // The Ended check ignores case and surrounding spaces, but Started and Scheduled below
        // must match exactly.
        if (status != null && "Ended".equalsIgnoreCase(status.trim())) return null;
        HomeAction item = new HomeAction();
        item.setEmoji("🏆");
        item.setIconUrl(earnIconUrl("badge"));
        item.setAction("league");
        item.setTitle(getString(R.string.home_futures_league));
        // Registered users see their gain, else their rank, else an active line. Others see the
        // join invitation.
        boolean joined = game.optBoolean("isUserRegistered", false);
        if (joined) {
            // Registered: return, else rank, else the active line.
            item.setStyle(HomeAction.STYLE_NEUTRAL);
            // gainPercent is parsed as text to a double, with 0 when unparsable, then formatted as
            // a percent.
            if (game.has("gainPercent")) {
                item.setSubtitle(getString(R.string.home_league_return,
                        HomeFormat.percent(HomeFormat.toDouble(game.optString("gainPercent"), 0))));
            } else if (game.has("userRank")) {
                item.setSubtitle(getString(R.string.home_league_rank,
                        game.optString("userRank", "")));
            } else {
                item.setSubtitle(getString(R.string.home_league_active_subtitle));
            }
        } else {
            // Not registered: the join invitation.
            item.setStyle(HomeAction.STYLE_NEUTRAL);
            item.setSubtitle(getString(R.string.home_league_join_subtitle));
        }
        // Countdown to the end of a started game or the start of a scheduled one.
        long endMs = 0;
        // A started game counts down to its end and a scheduled one to its start.
        if ("Started".equals(status) && game.has("dateEnd")) {
            endMs = FuturesFormat.parseServerDate(game.optString("dateEnd", ""));
        } else if ("Scheduled".equals(status) && game.has("dateStart")) {
            endMs = FuturesFormat.parseServerDate(game.optString("dateStart", ""));
        }
        // Only a date still in the future sets the deadline and the urgent style; a past or
        // unparsable date keeps the neutral card.
        if (endMs > System.currentTimeMillis()) {
            item.setDeadline(endMs);
            item.setStyle(HomeAction.STYLE_URGENT);
        }
        return item;
    }

    /** League invitation card for logged-out users. */
    private HomeAction buildGuestLeagueAction() {
        // Same title and icon as the server-built card but always the join invitation, with no
        // countdown.
        HomeAction item = new HomeAction();
        item.setEmoji("🏆");
        item.setIconUrl(earnIconUrl("badge"));
        item.setAction("league");
        item.setTitle(getString(R.string.home_futures_league));
        item.setStyle(HomeAction.STYLE_NEUTRAL);
        item.setSubtitle(getString(R.string.home_league_join_subtitle));
        return item;
    }

    /** Re-applies the earn icons to the action cards once the Earn state is known. */
    private void refreshActionIconsFromEarn() {
        // Cards built before the Earn map arrived pick up its icons here. For reward cards, this
        // replaces even an icon taken from the reward row.
        if (pulseAction != null) pulseAction.setIconUrl(earnIconUrl("sound"));
        if (leagueAction != null) leagueAction.setIconUrl(earnIconUrl("badge"));
        // Only daily-predict and daily-reward cards are matched; other actions keep their icon.
        for (HomeAction item : rewardActions) {
            if ("dailyPredict".equals(item.getAction())) {
                item.setIconUrl(earnIconUrl("crystal-ball"));
            } else if ("dailyReward".equals(item.getAction())) {
                item.setIconUrl(earnIconUrl("thunder"));
            }
        }
    }

    /**
     * Redraws the greeting, balances, gems, streak and either the guest prompt or the withdrawal
     * route. It reads Earn values when earnStateLoaded is set and stored preferences otherwise.
     */
    private void renderHero() {
        if (!isViewReady()) return;
        boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
        String name = AppController.getInstance().getPrefManger().getUserName();
        // A logged-in user without a stored name gets the guest greeting.
        heroGreeting.setText(loggedIn && name != null && name.length() > 0
                ? getString(R.string.home_greeting, name) + " 👋"
                : getString(R.string.home_greeting_guest) + " 👋");

        // Example: before the Earn state loads, stored coins "1200" show as grouped 1200;
        // afterwards balanceCoin from the Earn state is shown.
        double coins = earnStateLoaded ? earnBalanceCoin : HomeFormat.toDouble(AppController.getInstance().getPrefManger().getUserCoins(), 0);
        heroBalance.setText(HomeFormat.grouped(coins));
        double gems = earnStateLoaded ? earnBalanceGem : HomeFormat.toDouble(AppController.getInstance().getPrefManger().getUserGems(), 0);
        // GemIcon.amountAfter sets the text with the icon at size 14.
        GemIcon.amountAfter(heroGems, HomeFormat.grouped(gems), 14);
        // Gems are shown only to logged-in users.
        heroGems.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        renderMembershipBadge(loggedIn);

        // The streak chip shows only a real streak (> 0).
        int streak = earnStateLoaded ? earnStreakDays : HomeFormat.toInt(AppController.getInstance().getPrefManger().getUserDaysInRows(), 0);
        // The text is always set, but the chip is hidden unless logged in with a streak above
        // zero.
        heroStreak.setText(streak + " 🔥");
        heroStreak.setVisibility(loggedIn && streak > 0 ? View.VISIBLE : View.GONE);
        heroGems.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                HomeNavigator.open(getActivity(), "gems");
            }
        });
        heroStreak.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                HomeNavigator.open(getActivity(), "dailyReward");
            }
        });

        // The guest layout hides the balance row and route panel and shows the subtitle and login
        // button; the gems and streak were hidden above.
        if (!loggedIn) {
            heroBalanceRow.setVisibility(View.GONE);
            if (heroGuestSubtitle != null) {
                heroGuestSubtitle.setVisibility(View.VISIBLE);
                heroGuestSubtitle.setText(getString(R.string.home_login_subtitle));
            }
            heroInner.setVisibility(View.GONE);
            heroLoginButton.setVisibility(View.VISIBLE);
            return;
        }

        // The logged-in layout reverses each visibility the guest branch changed.
        heroBalanceRow.setVisibility(View.VISIBLE);
        if (heroGuestSubtitle != null) heroGuestSubtitle.setVisibility(View.GONE);
        heroLoginButton.setVisibility(View.GONE);
        renderWithdrawPath();
    }

    /** The membership slot is cleared and kept hidden. */
    private void renderMembershipBadge(boolean loggedIn) {
        // Empties and hides the slot whatever the login state.
        if (heroMembershipSlot == null) return;
        heroMembershipSlot.removeAllViews();
        heroMembershipSlot.setVisibility(View.GONE);
    }

    private void renderWithdrawPath() {
        // No nearest route hides the whole inner panel; otherwise the title, days left, text,
        // values and progress are filled.
        if (nearestRoute == null) {
            heroInner.setVisibility(View.GONE);
            return;
        }
        heroInner.setVisibility(View.VISIBLE);
        heroPathTitle.setText("🎯 " + getString(R.string.home_withdraw_path));

        // Whole days through integer division. Example: 1.5 days gives 1; under a day gives 0 and
        // a blank meta.
        long dayMs = HomeFormat.millisUntil(earnWeekEndsAt) / 86_400_000L;
        if (dayMs > 0) {
            heroPathMeta.setText(getString(R.string.home_days_left, String.valueOf(dayMs)));
        } else {
            heroPathMeta.setText("");
        }

        EarnState.WithdrawalRoute route = nearestRoute;
        heroPathText.setTextColor(0xFFFFFFFF);
        // A headline wins, then an unlocked route, then a gap with a unit, then a note, then a
        // dash.
        if (route.headline != null && route.headline.length() > 0) {
            heroPathText.setText(EarnCopy.phrase(route.headline));
        } else if (route.unlocked) {
            // A missing target rank shows as rank 3 in the unlocked text.
            int rank = route.targetRank != null ? route.targetRank : 3;
            heroPathText.setText(EarnCopy.inQuotaZone(rank));
        } else if (route.gap != null && route.unit != null) {
            // Example: a gap of 2500 in a route unit reads as "2,500 <unit>" from
            // HomeFormat.grouped and EarnCopy.unit, before the target rank text.
            String unit = HomeFormat.grouped(route.gap.doubleValue()) + " " + EarnCopy.unit(route.unit);
            String nearest = EarnCopy.routeTitle(route.title);
            int targetRank = route.targetRank != null ? route.targetRank : 3;
            SpannableStringBuilder spanned = new SpannableStringBuilder();
            spanned.append(EarnCopy.nearestRoutePrefix(nearest));
            // The spans start at gapStart, so only the gap part is bold and white, not the prefix.
            int gapStart = spanned.length();
            spanned.append(EarnCopy.gapToTarget(unit, targetRank));
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text added at either edge outside the spans.
            spanned.setSpan(new ForegroundColorSpan(0xFFFFFFFF), gapStart, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanned.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), gapStart, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            heroPathText.setText(spanned);
        } else if (route.note != null) {
            heroPathText.setText(route.note);
        } else {
            heroPathText.setText("—");
        }

        // The current line needs both a rank and a unit; otherwise it shows a dash. The target
        // line works the same way.
        if (route.myRank != null && route.unit != null) {
            String myVal = HomeFormat.grouped(route.myValue) + " " + EarnCopy.unit(route.unit);
            heroCurrentText.setText(getString(R.string.home_rank_value, String.valueOf(route.myRank)) + " · " + myVal);
        } else {
            heroCurrentText.setText("—");
        }
        if (route.targetRank != null && route.targetValue != null && route.unit != null) {
            String target = HomeFormat.grouped(route.targetValue.doubleValue()) + " " + EarnCopy.unit(route.unit);
            heroTargetText.setText(getString(R.string.home_rank_value, String.valueOf(route.targetRank)) + " · " + target);
        } else {
            heroTargetText.setText("—");
        }

        final float progress;
        // Unlocked is full. Otherwise 1 − relGap clamped to [0.02, 1]. Example: relGap 0.25 gives
        // 0.75; 1.2 gives 0.02; −0.3 gives 1. The 0.02 floor keeps a sliver visible.
        if (route.unlocked) {
            progress = 1f;
        } else if (route.relGap != null) {
            progress = (float) Math.min(1d, Math.max(0.02d, 1d - route.relGap));
        } else {
            progress = 0.02f;
        }
        // Posted so the track has its measured width. A zero width skips the update, leaving the
        // previous fill.
        heroProgressTrack.post(new Runnable() {
            @Override
            public void run() {
                int width = heroProgressTrack.getWidth();
                if (width <= 0) return;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) heroProgressFill.getLayoutParams();
                params.width = Math.round(width * progress);
                // Pin the fill to the leading edge so the bar fills start→end in every language.
                params.gravity = HomeTheme.leadingGravity();
                heroProgressFill.setLayoutParams(params);
            }
        });

        // Tapping the panel opens the withdraw screen.
        heroInner.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                HomeNavigator.open(getActivity(), "withdraw");
            }
        });
    }

    /**
     * Notifies the adapter, shows the ticker only when it has items and restarts the marquee from
     * a fresh position.
     */
    private void renderTicker() {
        tickerAdapter.notifyDataSetChanged();
        boolean empty = tickerItems.isEmpty();
        tickerRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Any previous marquee is stopped first, so a re-render never runs two loops.
        tickerScrollHandler.removeCallbacks(tickerScrollRunnable);
        if (!empty) {
            // Start mid-list so the marquee has room in both directions.
            tickerScrollPos = tickerItems.size() * 5;
            // Example: 4 items start at position 20, and each step then moves to 21, 22 and so on.
            tickerRecycler.scrollToPosition(tickerScrollPos);
            // The first step waits 1.5 s so the row is laid out before it moves.
            tickerScrollHandler.postDelayed(tickerScrollRunnable, 1500);
        }
    }

    /**
     * Rebuilds the card list in a fixed order: Pulse, league, then reward cards. It binds them,
     * toggles the section and restarts the countdown tick when a card has a deadline.
     */
    private void renderActions() {
        if (!isViewReady() || actionsSection == null) return;
        // Icons are refreshed first, so cards built before the Earn state use its URLs.
        refreshActionIconsFromEarn();
        actionItems.clear();
        if (pulseAction != null) actionItems.add(pulseAction);
        if (leagueAction != null) actionItems.add(leagueAction);
        actionItems.addAll(rewardActions);
        actionsSection.bind(actionItems);
        // The header and container hide together when there are no cards.
        setSectionVisible(headerActions, actionsContainer, !actionItems.isEmpty());
        if (!actionItems.isEmpty()) {
            // The header action shows the number of open cards and is not clickable.
            TextView openCount = headerActions.findViewById(R.id.sectionAction);
            openCount.setVisibility(View.VISIBLE);
            openCount.setText(getString(R.string.home_open_opportunities, String.valueOf(actionItems.size())));
            openCount.setTextColor(theme.textSecondary);
            // The header's action view becomes a plain counter, so the click target from
            // setupHeader is removed.
            openCount.setOnClickListener(null);
        }
        // Called after bind, so hasCountdown reflects the new cards.
        restartTicker();
    }

    /**
     * The header and row hide together when the main page sent no tools.
     */
    private void renderTools() {
        toolAdapter.notifyDataSetChanged();
        setSectionVisible(headerTools, toolsRecycler, !toolItems.isEmpty());
    }

    /**
     * Shows the header, chips and list only when tabs exist, then re-shows the selected tab's
     * list. marketTabKinds is empty only before the first successful parse.
     */
    private void renderMarket() {
        if (!isViewReady()) return;
        marketTabAdapter.notifyDataSetChanged();
        boolean empty = marketTabKinds.isEmpty();
        headerMarket.setVisibility(empty ? View.GONE : View.VISIBLE);
        marketTabsRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
        marketRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            int selected = marketTabAdapter.getSelected();
            // Example: the foreign chip was index 2, then coins vanished and left two tabs; the
            // selection resets to 0 rather than pointing past the end.
            if (selected >= marketTabKinds.size()) {
                marketTabAdapter.resetSelection();
                selected = 0;
            }
            showMarketList(selected);
        }
    }

    /**
     * Swaps the recycler's adapter for the tab's kind; an out-of-range index does nothing. The
     * crypto list is copied from cryptoTabItems on each show.
     */
    private void showMarketList(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= marketTabKinds.size()) return;
        String kind = marketTabKinds.get(tabIndex);
        if (TAB_CRYPTO.equals(kind)) {
            // setAdapter is called every time, so the recycler rebinds even when the same tab is
            // shown again.
            marketRecycler.setAdapter(marketAdapter);
            marketItems.clear();
            marketItems.addAll(cryptoTabItems);
            marketAdapter.notifyDataSetChanged();
        } else if (TAB_DOMESTIC.equals(kind)) {
            marketRecycler.setAdapter(domesticMarketAdapter);
            domesticMarketAdapter.notifyDataSetChanged();
        } else {
            marketRecycler.setAdapter(foreignMarketAdapter);
            foreignMarketAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The header and list hide together when no news section had rows.
     */
    private void renderNews() {
        newsAdapter.notifyDataSetChanged();
        setSectionVisible(headerNews, newsRecycler, !newsItems.isEmpty());
    }

    /**
     * Hides whatever part exists when a view or the adapter is missing. A server section name
     * replaces the default header title. The section shows only with chips.
     */
    private void renderCategories() {
        if (headerCategories == null || categoriesRecycler == null || categoryAdapter == null) {
            if (headerCategories != null) headerCategories.setVisibility(View.GONE);
            if (categoriesRecycler != null) categoriesRecycler.setVisibility(View.GONE);
            return;
        }
        // An empty section title keeps the title from applySectionHeaderTheme.
        if (categoriesSectionTitle != null && categoriesSectionTitle.length() > 0) {
            TextView sectionTitle = headerCategories.findViewById(R.id.sectionTitle);
            if (sectionTitle != null) sectionTitle.setText(categoriesSectionTitle);
        }
        categoryAdapter.notifyDataSetChanged();
        boolean visible = !categoryItems.isEmpty();
        // Header and chips share visibility, so an empty section leaves no orphan title.
        setSectionVisible(headerCategories, categoriesRecycler, visible);
    }

    /**
     * Type 15 banners win, then a titled type 10 promo, then the fallback card, which hides the
     * section when no channel ID is stored. Any earlier banner component is removed first, so a
     * re-render starts clean.
     */
    private void renderPromo() {
        if (!isViewReady() || promoSection == null || eliteCard == null) return;
        // `type 15` banners first, else the `type 10` elite promo, else the fallback card.
        removePromoBanner();
        // Banners hide the elite card; the two never show together.
        if (!promoBanners.isEmpty()) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            eliteCard.setVisibility(View.GONE);
            promoSection.setVisibility(View.VISIBLE);
            // A new component is built on each render, because removePromoBanner discarded the old
            // one.
            promoBannerComponent = new Banner2Component(activity);
            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerParams.setMargins(HomeTheme.dpInt(getActivity(), 9), 0, HomeTheme.dpInt(getActivity(), 9), 0);
            // Index 0 puts the slideshow above the elite card in the promo section.
            promoSection.addView(promoBannerComponent, 0, bannerParams);
            promoBannerComponent.removeItems();
            promoBannerComponent.setSlideshow(promoBanners, activity);
            // Started only while resumed; otherwise onResume starts it through
            // safeStartPromoBanner.
            if (isResumed()) promoBannerComponent.start();
            return;
        }
        // A promo with only a subtitle goes to the fallback card, since a title is required here.
        if (promoElite != null && promoElite.title.length() > 0) {
            promoSection.setVisibility(View.VISIBLE);
            eliteCard.setVisibility(View.VISIBLE);
            eliteTitle.setText(promoElite.title);
            eliteSubtitle.setText(promoElite.subtitle);
            // Server CTA wins; otherwise the default string.
            if (promoElite.cta.length() > 0) {
                eliteCta.setText(promoElite.cta);
            } else {
                eliteCta.setText(getString(R.string.home_elite_cta));
            }
            // The image field can hold an http image or short text, and bindEliteVisual decides
            // which.
            bindEliteVisual(promoElite.image);
            bindEliteClick(promoElite);
        } else {
            // No titled promo: the fallback card, or hide the section.
            renderEliteFallback();
        }
    }

    /**
     * Stops, detaches and forgets the banner. Each step swallows its own exception so the others
     * still run.
     */
    private void removePromoBanner() {
        if (promoBannerComponent == null) return;
        try { promoBannerComponent.stop(); } catch (Exception ignored) {}
        try {
            if (promoBannerComponent.getParent() instanceof ViewGroup) {
                ((ViewGroup) promoBannerComponent.getParent()).removeView(promoBannerComponent);
            }
        } catch (Exception ignored) {}
        // Nulled so safeStartPromoBanner and onPause skip it.
        promoBannerComponent = null;
    }

    /** An http(s) image loads into the image view; anything else is shown as emoji text. */
    private void bindEliteVisual(String image) {
        // An image starting with http loads into the circular image view; any other non-empty text
        // shows as the emoji, and empty text shows the dish emoji.
        if (image != null && image.startsWith("http")) {
            eliteEmoji.setVisibility(View.GONE);
            eliteImage.setVisibility(View.VISIBLE);
            eliteImage.setBackground(HomeTheme.rounded(getActivity(), HomeTheme.alpha(theme.green, 0.16f), 14));
            // If starting the load throws, it falls back to the emoji view.
            try {
                Glide.with(getActivity()).load(image).thumbnail(0.7f).apply(RequestOptions.circleCropTransform()).into(eliteImage);
            } catch (Exception ignored) {
                eliteImage.setVisibility(View.GONE);
                eliteEmoji.setVisibility(View.VISIBLE);
                eliteEmoji.setText("📡");
            }
        } else {
            eliteImage.setVisibility(View.GONE);
            eliteEmoji.setVisibility(View.VISIBLE);
            // Empty or null falls back to the dish emoji, so the bubble is never blank.
            eliteEmoji.setText(image != null && image.length() > 0 ? image : "📡");
        }
    }

    /**
     * Re-applies the clickable background, then routes taps: a slide type goes through
     * BannerNavigator as a built BannerModel, else an external URL opens as a link, else the
     * stored channel.
     */
    private void bindEliteClick(final HomePromoElite promo) {
        // Reapplied on each bind so the pressed state stays on the card's gradient.
        theme.applyClickable(eliteCard, HomeTheme.gradient(getActivity(), new int[]{theme.greenTint, theme.surface}, 20, theme.greenBorder, 1));
        eliteCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A slide type takes priority even when an external URL is also set.
                if (promo.slideTypeId != null && promo.slideTypeId.length() > 0) {
                    BannerModel item = new BannerModel();
                    item.setSlideTypeId(promo.slideTypeId);
                    item.setExternalUrl(promo.externalUrl);
                    item.setInternalId(promo.internalId);
                    item.setInternalString(promo.internalString);
                    item.setTitle(promo.title);
                    BannerNavigator.open(getActivity(), item);
                    return;
                }
                if (promo.externalUrl != null && promo.externalUrl.length() > 0) {
                    HomeNavigator.open(getActivity(), "link", promo.externalUrl, "");
                    return;
                }
                // Last resort; openTelegramChannel returns silently when no channel ID is stored.
                openTelegramChannel();
            }
        });
    }

    /**
     * A missing, empty or "null" channel ID hides the whole promo section. Otherwise it shows the
     * string-resource card, which opens the channel when tapped.
     */
    private void renderEliteFallback() {
        String telegram = AppController.getInstance().getPrefManger().getTelegramID();
        // The text "null" from preferences counts as missing.
        if (telegram == null || telegram.length() == 0 || "null".equals(telegram)) {
            promoSection.setVisibility(View.GONE);
            eliteCard.setVisibility(View.GONE);
            return;
        }
        promoSection.setVisibility(View.VISIBLE);
        eliteCard.setVisibility(View.VISIBLE);
        eliteTitle.setText(getString(R.string.home_elite_title));
        eliteSubtitle.setText(getString(R.string.home_elite_subtitle));
        eliteCta.setText(getString(R.string.home_elite_cta));
        bindEliteVisual("");
        theme.applyClickable(eliteCard, HomeTheme.gradient(getActivity(), new int[]{theme.greenTint, theme.surface}, 20, theme.greenBorder, 1));
        eliteCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { openTelegramChannel(); }
        });
    }

    /**
     * Does nothing without a usable channel ID.
     */
    private void openTelegramChannel() {
        String telegram = AppController.getInstance().getPrefManger().getTelegramID();
        if (telegram == null || telegram.length() == 0 || "null".equals(telegram)) return;
        // A value starting with http is used as is. Otherwise any "@" is removed and the name is
        // appended to the channel base address, so "@name" and "name" open the same link.
        String url = telegram.startsWith("http") ? telegram : "https://t.me/" + telegram.replace("@", "");
        HomeNavigator.open(getActivity(), "link", url, "");
    }

    /**
     * Clears any pending tick, then starts one only when a card has a countdown and the fragment
     * is resumed, so hidden screens do not tick.
     */
    private void restartTicker() {
        tickHandler.removeCallbacks(tickRunnable);
        // The one-second loop in tickRunnable then keeps itself going until removed.
        if (actionsSection != null && actionsSection.hasCountdown() && isResumed()) {
            tickHandler.postDelayed(tickRunnable, 1000);
        }
    }

    /**
     * A logged-in session sends the user token and a guest the guest token, both as a bearer. The
     * app language goes in the "local" header.
     */
    private Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (AppController.getInstance().getPrefManger().getLogin()) {
            headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
        } else {
            headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
        }
        // The language header is added for every call that uses these headers.
        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
        return headers;
    }

    /**
     * Replaces null values with empty strings in place and returns the same map. Example: a
     * missing stored refresh token is sent as "".
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) map.put(entry.getKey(), "");
        }
        return map;
    }

    /**
     * Requests a guest token with client credentials, stores the access token and device code, and
     * reloads without the loader. Errors are only logged, so the main-page retry count limits the
     * loop.
     */
    private void getToken() {
        StringRequest request = new StringRequest(Request.Method.POST, ServerUrls.URL + "oauth/token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Both values must parse. A missing device_info skips to the catch, after the
                    // token is already stored, and the reload does not run.
                    AppController.getInstance().getPrefManger().setToken(object.getString("access_token"));
                    AppController.getInstance().getPrefManger()
                            .setDeviceCode(object.getJSONObject("device_info").getString("device_code"));
                    // Reloads with the loader off, so the retry happens behind the current screen.
                    if (isViewReady()) loadAll(false);
                } catch (Exception e) {
                    Log.d(TAG, "token parse failed: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No retry here; the main page stays as it was until the next load or the
                // watchdog.
                Log.w(TAG, "HomeTiming guest token error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("client_id", "YOUR_CLIENT_ID");
                map.put("client_secret", "YOUR_CLIENT_SECRET");
                map.put("grant_type", "client_credentials");
                map.put("app_version", "" + versionCode);
                map.put("imei_code", "");
                // The stored device code is sent only when one exists, so a first run goes without
                // it.
                String deviceCode = AppController.getInstance().getPrefManger().getDeviceCode();
                if (deviceCode != null && deviceCode.length() > 0) map.put("device_code", deviceCode);
                return checkParams(map);
            }
        };
        enqueueHomeRequest(request);
    }

    /**
     * Renews the user token with the stored refresh token. A 401/403 in the body, or a transport
     * error, falls back to a guest token.
     */
    private void getRefreshToken() {
        StringRequest request = new StringRequest(Request.Method.POST, ServerUrls.URL + "oauth/token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The outcome is read from statusCode in the body, not from the HTTP status.
                    String status = object.optString("statusCode", "");
                    // A rejected refresh token switches to a guest token.
                    if ("403".equals(status) || "401".equals(status)) {
                        getToken();
                        return;
                    }
                    // Only 200 stores the new pair and reloads; other statuses change nothing.
                    if ("200".equals(status)) {
                        AppController.getInstance().getPrefManger().setUserToken(object.getString("access_token"));
                        AppController.getInstance().getPrefManger().setRefreshToken(object.getString("refresh_token"));
                        if (isViewReady()) loadAll(false);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "refresh token parse failed: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "refresh token error: " + error.getMessage());
                // A transport failure also falls back to a guest token.
                getToken();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("client_id", "YOUR_CLIENT_ID");
                map.put("client_secret", "YOUR_CLIENT_SECRET");
                map.put("grant_type", "refresh_token");
                // Refresh token and device code come from preferences, and checkParams turns
                // missing ones into empty strings.
                map.put("refresh_token", AppController.getInstance().getPrefManger().getRefreshToken());
                map.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());
                return checkParams(map);
            }
        };
        enqueueHomeRequest(request);
    }

    /**
     * Pull-to-refresh runs the quiet refresh when online; offline it stops the spinner and shows a
     * short toast.
     */
    @Override
    public void onRefresh() {
        // The answers to the refresh's own requests stop the spinner. softRefresh only stops it
        // when offline.
        if (cd.isConnectingToInternet()) {
            softRefresh();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.nonet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Listens for logins only while started, so a background fragment does not reload.
     */
    @Override
    public void onStart() {
        super.onStart();
        AuthGate.addLoginListener(loginRefreshListener);
    }

    /**
     * Removed before super.onStop, mirroring the order of onStart.
     */
    @Override
    public void onStop() {
        AuthGate.removeLoginListener(loginRefreshListener);
        super.onStop();
    }

    /**
     * Reads and clears the refreshData flag, then posts the resume work so it runs with the view
     * attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isViewReady()) return;
        // Read once and cleared, so one outside request causes exactly one forced refresh.
        final boolean forceDataRefresh = refreshData;
        refreshData = false;

        View view = getView();
        if (view == null) return;
        // Posted so the view's layout and visibility checks below see the attached state.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!isViewReady()) return;
                // Restarts what onPause stopped: logo, countdown tick, periodic refresh and banner
                // slideshow.
                setupToolbar();
                restartTicker();
                scheduleAutoRefresh();
                safeStartPromoBanner();

                // The first load has not started yet, or it gave up: run it again.
                if (firstHomeLoad && !mainPageReady
                        && (firstLoadAttempts == 0 || noNet.getVisibility() == View.VISIBLE)) {
                    // A first load that never armed the watchdog, so firstLoadAttempts is 0, or
                    // one that ended in the no-net panel, starts over here.
                    Log.i(TAG, "HomeTiming onResume: first load still pending, calling loadAll");
                    loadAll(true);
                    return;
                }

                // Logged in while the guest hero is still shown.
                if (AppController.getInstance().getPrefManger().getLogin()
                        && heroLoginButton != null && heroLoginButton.getVisibility() == View.VISIBLE) {
                    // A visible login button while the stored login flag is set means the guest
                    // layout is stale, so the screen reloads for the user.
                    reloadAfterLogin();
                    return;
                }

                // Example: with the last load 30 s ago, resuming skips the reload; at 50 s, or
                // when forced, or with no successful load yet, it refreshes quietly.
                if (hasLoadedBefore && overlayDismissed
                        && (forceDataRefresh
                        || lastHomeLoadAtMs <= 0L
                        || System.currentTimeMillis() - lastHomeLoadAtMs >= RESUME_REFRESH_MIN_MS)) {
                    // Quiet refresh only; the first load's skeleton path is not used again.
                    softRefresh();
                }
            }
        });
    }

    /** Starts the promo banner only when it is attached. */
    private void safeStartPromoBanner() {
        // Starts the slideshow only when the banner exists and is still attached to a parent.
        if (promoBannerComponent == null || promoBannerComponent.getParent() == null) return;
        try {
            promoBannerComponent.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Removing before posting keeps a single pending refresh, however often onResume runs.
     */
    private void scheduleAutoRefresh() {
        refreshHandler.removeCallbacks(autoRefreshRunnable);
        refreshHandler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_MS);
    }

    /**
     * Stops the periodic refresh, marquee, countdown tick and banner slideshow, so nothing keeps
     * running while the screen is not resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        // autoRefreshRunnable also checks isResumed, but removing it here stops the loop at once.
        refreshHandler.removeCallbacks(autoRefreshRunnable);
        tickerScrollHandler.removeCallbacks(tickerScrollRunnable);
        tickHandler.removeCallbacks(tickRunnable);
        if (promoBannerComponent != null) {
            try { promoBannerComponent.stop(); } catch (Exception ignored) {}
        }
    }

    /**
     * Removes listeners, handlers, the banner and queued requests, closes search and nulls the
     * static search references. Cached lists and hasLoadedBefore stay on the instance for the next
     * view.
     */
    @Override
    public void onDestroyView() {
        // Removed first, so a pending entitlement change cannot render into views being torn down.
        EntitlementStore.get().removeListener(entitlementListener);
        cancelFirstLoadWatchdog();
        refreshHandler.removeCallbacks(autoRefreshRunnable);
        tickerScrollHandler.removeCallbacks(tickerScrollRunnable);
        tickHandler.removeCallbacks(tickRunnable);
        removePromoBanner();
        // Cancels both tags, so responses for this view never reach a later one.
        AppController.getInstance().cancelPendingRequests(REQ_TAG_HOME);
        AppController.getInstance().cancelPendingRequests(REQ_TAG_MARKET);
        // Hides and clears search through the static references before they are nulled below.
        closeSearchUiStatic();
        // Drop the static references to this view's search widgets.
        searchLayout = null;
        mainSearchBox = null;
        searchEdittext = null;
        super.onDestroyView();
    }

    /**
     * Fixed version code sent with the main-page and rewards URLs and the guest token request, and
     * compared against LEGACY_TOOLS_FALLBACK_VERSION in parseMainPage.
     */
    private int readVersionCode() {
        return 95;
    }

    /**
     * Plain holder for the type 10 promo fields. Every field defaults to "", so the length checks
     * in renderPromo and bindEliteClick never see null from parseElitePromo.
     */
    private static class HomePromoElite {
        String title = "";
        String subtitle = "";
        String image = "";
        String cta = "";
        String externalUrl = "";
        String slideTypeId = "";
        String internalId = "";
        String internalString = "";
    }
}
