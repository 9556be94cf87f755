/*
 * Builds the home tab. onCreateView inflates a Persian or English layout, wires the toolbar, a
 * debounced news search panel and the hero cards, and then calls getData. getData fetches the
 * main-page section list and appends one view per section to content2. A 401 or 403 answer, or a
 * fourth failed load, sends control to getRefreshToken or getToken, and each of those calls
 * getData again when it succeeds. The hero reads login and balance from the app preferences, a
 * league card from a second request, and onboarding flags from a private SharedPreferences file.
 * onResume re-themes and refreshes the hero, onPause stops its timers, and onDestroyView releases
 * the ad banners.
 */
package app.prinenix.view.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Content;
import app.prinenix.model.Crypto;
import app.prinenix.model.Friend;
import app.prinenix.view.activity.GemsActivity;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.adapter.CategoryAdapter;
import app.prinenix.view.adapter.GainerLoserAdapterNew;
import app.prinenix.view.adapter.GridAdapter;
import app.prinenix.view.adapter.HorizontalPackageAdapter;
import app.prinenix.view.adapter.HorizontalWideImageWithContentAdapter;
import app.prinenix.view.adapter.RecyclerImageAdapter;
import app.prinenix.view.adapter.SearchNewsAdapter;
import app.prinenix.view.adapter.WideSliderAdapter;
import app.prinenix.view.component.Banner2Component;
import app.prinenix.view.component.BannerComponent;
import app.prinenix.view.component.CategoryComponent;
import app.prinenix.view.component.CountdownComponent;
import app.prinenix.view.component.GainersLosersNewComponent;
import app.prinenix.view.component.GridViewComponent;
import app.prinenix.view.component.HighlightComponent;
import app.prinenix.view.component.HorizontalPackageComponent;
import app.prinenix.view.component.HorizontalWideImageWithContentComponent;
import app.prinenix.view.component.LeagueRankingComponent;
import app.prinenix.view.component.MainTabsComponent;
import app.prinenix.view.component.RecyclerImageComponent;
import app.prinenix.view.component.TopCoinNewComponent;
import app.prinenix.view.component.TopInfoComponent;
import app.prinenix.view.component.WideSliderComponent;
import app.prinenix.view.dialog.LoginDialog;
import app.prinenix.view.dialog.WelcomeAnnouncementSheet;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.takusemba.spotlight.Target;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import android.widget.Toast;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.view.activity.ClubActivity;
import app.prinenix.view.activity.GameListActivity;
import app.prinenix.view.activity.OverViewActivity;
import app.prinenix.view.activity.PortfoActivity;
import app.prinenix.view.activity.SarafihaActivity;
import app.prinenix.view.adapter.GridContentAdapter;
import app.prinenix.view.adapter.HorizontalVIPContentAdapter;
import app.prinenix.view.component.GridNewContentComponent;
import app.prinenix.view.component.HighlightNewComponent;
import app.prinenix.view.component.HorizontalVIPContentComponent;
import app.prinenix.view.component.TextContentComponent;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import android.app.Activity;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import java.io.UnsupportedEncodingException;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.view.activity.WithdrawActivity;
import java.text.NumberFormat;
import java.util.Locale;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import java.net.URLEncoder;
import java.util.Iterator;
import android.location.Location;
import android.util.AttributeSet;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.TapsellAds;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyZone;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.ExpirationEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.services.banners.UnityBannerSize;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

/**
 * Home tab screen: builds the toolbar, the inline search panel and the retry view, then starts the
 * first data load. It registers itself as the pull-to-refresh listener.
 * <p>
 * Home tab. It loads the main-page section list and turns each section into a component added to
 * content2, in the order the server sends them.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Name of the private SharedPreferences file that getHomeFlags opens. In this class it holds
     * only the two onboarding flags below, apart from the app's main preference manager.
     */
    private static final String HOME_FLAGS = "home_flags";
    /**
     * Set to true through markEnteredLeague by the league button and by the second journey step.
     * bindOnboarding counts it as the second completed step. Nothing in this class clears it, so
     * the step stays done once reached.
     */
    private static final String KEY_ENTERED_LEAGUE = "entered_league";
    /**
     * Set to true when the onboarding dismiss control is tapped. Once it is true, bindOnboarding
     * hides the card on every later bind, whatever the three steps say.
     */
    private static final String KEY_ONB_DISMISSED = "onboarding_dismissed";

    TopInfoComponent topInfoComponent;
    Boolean isInternetPresent = false;
    /**
     * Scratch values for the section getData is parsing. contentImage is reset to empty at the
     * start of each section, so a section without an icon does not inherit the previous icon.
     * contentId becomes empty when the section has no id.
     */
    private String contentImage = "", contentId, contentTitle, contentType;
    Banner2Component banner2Component;

    /* Home hero + onboarding */
    // Home hero (competition card + journey stepper). Nullable — skipped if the
    // layout doesn't contain them.
    // ---- Onboarding ----
    private View homeOnboarding, homeStepBar1, homeStepBar2, homeStepBar3,
            homeStep1Dot, homeStep2Dot, homeStep3Dot;
    // ---- Coin balance hero ----
    private TextView homeCoinBalance, homeCoinUsd, homeStep1Text, homeStep2Text, homeStep3Text, homeStepCount;
    /**
     * The animator that counts the balance text up or down. At most one runs at a time:
     * animateCoinBalance cancels the old one before starting another, and cancelHeroTimers cancels
     * and nulls it on pause.
     */
    private ValueAnimator coinCountAnimator;
    private MaterialCardView homeOnboardingCard, homeQaCard;
    private TextView homeOnboardingTitle;

    /**
     * Login flag read once in onCreateView and not updated afterwards. After a 401 or 403, or
     * after repeated failures, it chooses getRefreshToken (true) or getToken (false). Request
     * headers read the preference fresh when each request is sent.
     */
    private boolean isLogin;

    private AdColonyAdViewListener listener;
    private AdColonyAdOptions adOptions;
    private AdColonyAdView adView;

    /** Home hero — current season league card. */
    // Themable home-hero elements.
    private MaterialCardView homeLeagueCard;
    private TextView homeLeagueTitle, homeLeagueSubtitle, homeLeagueCountdown;
    private TextView homeLeagueRank, homeLeaguePnl, homeLeagueRankLabel, homeLeaguePnlLabel, homeLeagueCountdownLabel;
    // Home CTAs: the coin card button and the league button.
    private MaterialButton homeLeagueCta, homeConvertCta;
    // ---- League card (dynamic, fed by trading-game) ----
    private View homeLeagueStats, homeLeagueTileRank, homeLeagueTilePnl, homeLeagueCountdownRow;
    /**
     * Season countdown for the league card. startLeagueCountdown cancels any previous timer before
     * creating a new one, and cancelHeroTimers stops it on pause, so at most one writes the
     * countdown text.
     */
    private CountDownTimer leagueCountdownTimer;

    private static final String TAG = HomeFragment.class.getSimpleName();
    private TextWatcher mTextEditorWatcher;
    /**
     * Static, so each onCreateView overwrites it with the field from the newest layout.
     */
    public static EditText searchEdittext;
    String viewurl;
    RecyclerView recyclerSearch;
    public static RelativeLayout mainSearchBox;
    ImageView openSearch, closeSearch, searchImg, toolbarLeague, toolbarGem, prinenixLogo;
    TextView noNetTxt, prinenixText;
    Button retry;
    private String regId;
    public static File file;
    private Toolbar mToolbar;
    public int currentPage = 1;
    boolean   isOnTextChanged = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerImageComponent recyclerBigImageComponent;
    ImageLoader imageLoader;
    Button downloads;
    public static RelativeLayout searchLayout;
    /**
     * isSearchOpen is true while the search box is expanded or showing results, and false once it
     * collapses or a search returns nothing. refreshData is a one-shot request: onResume clears it
     * and reloads the whole section list.
     */
    public static boolean isSearchOpen, refreshData;
    CardView carddict,cardleitner;
    NestedScrollView nest_scrollview;
    RelativeLayout searchBorder, mainLayout, viewlayout;

    ConnectionDetector cd;

    private ArrayList<Target> targets;

    ProgressBar smallprogress;

    LottieAnimationView progressBar;
    private ImageView homeOnboardingDismissIcon;

    /**
     * Per-section lists that getData reallocates for every section, so the adapter built for one
     * section keeps its own list object and later sections cannot change it.
     */
    private ArrayList<BannerModel> imageList,bannerList,bannerList2;

    ArrayList<String> infoList;

    BannerComponent bannerComponent;
    private HighlightComponent highlightComponent;
    private WideSliderComponent wideSliderComponent;
    LinearLayout content2;
    RelativeLayout content;
    private TopCoinNewComponent topCoinComponent;
    ArrayList<Content> searchList;
    private ArrayList<Content> viewContentList;
    private SearchNewsAdapter searchAdapter;
    private CategoryComponent categoryComponent;
    LinearLayout dastebandilayout;
    private LinearLayout nonet;
    private CategoryAdapter categoryAdapter;
    private LeagueRankingComponent leagueRankingComponent;
    private CountdownComponent countdownComponent;
    private GridViewComponent gridViewComponent;
    private MainTabsComponent maintabsComponent;
    private GridAdapter gridAdapter;
    private GainersLosersNewComponent gainersLosersComponent;
    private GainerLoserAdapterNew gainersAdapter;
    private GainerLoserAdapterNew losersAdapter;
    private GainerLoserAdapterNew trendsAdapter;
    private RecyclerImageAdapter recyclerImageAdapter;
    /**
     * Rebuilt each time a gainers/losers or top-coins section is parsed, so every component gets
     * fresh lists.
     */
    private ArrayList<Crypto> topCoinsArraylist, gainersArrayList, losersArraylist, trendsArraylist;
    private HorizontalPackageComponent horizontalPackageComponent;
    private HorizontalPackageAdapter horizontalPackageAdapter;
    private HorizontalWideImageWithContentComponent horizontalWideImageWithContentComponent;
    private HorizontalWideImageWithContentAdapter horizontalWideImageWithContentAdapter;
    private WideSliderAdapter wideSliderAdapter;
    /**
     * Rows for the league ranking. getData resets this list once per load, not once per section.
     */
    private ArrayList<Friend> leagueList;

    /**
     * Set in onCreateView and sent in the guest token request. If reading ANDROID_ID failed,
     * androidId stays null, and "" + androidId then sends the four letters null.
     */
    private String androidId, version, olduser;
    /**
     * Static version code taken from PackageInfo. It is appended to the main-page URL and sent as
     * app_version; for example, version 57 gives main-page?versionCode=57.
     */
    private static int versioncode;
    private JSONArray detail;
    /**
     * Number of failed main-page loads since the last pull-to-refresh. Only onRefresh sets it back
     * to 0. The retry button and successful loads leave it unchanged.
     */
    private int errorCount = 0;
    /**
     * The section object being parsed. It is kept as a field so the type 14 branch can read the
     * section name again.
     */
    private JSONObject obj;

    private Timer timer;
    /**
     * Debounce timer for the search box. Each non-empty text change cancels it and schedules a
     * fresh one-shot task.
     */
    private Timer timer2;
    /**
     * The balance on screen. The value -1 means nothing has been shown yet, so the first animation
     * starts from 0. It takes the target value when an animation starts, not when it ends.
     */
    private long coinShownValue = -1;
    /**
     * First character of the current search text, set on every non-empty edit.
     */
    private String firstletter = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v ;

        // Any language code other than fa, including an empty one, gets the English layout. The
        // hero and see-more code null-checks each view it looks up, so either layout may leave
        // some of those views out.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            v = inflater.inflate(R.layout.fragment_home, container, false);
        }
        else {
            v = inflater.inflate(R.layout.fragment_home_en, container, false);
        }

        // getData, onRefresh and loadLeagueCard ask this detector for connectivity before sending
        // a request. When it reports none, no request is queued.
        cd = new ConnectionDetector(getActivity().getApplicationContext());

        // Snapshot of the login flag. A later login or logout, including the logout
        // getRefreshToken performs, does not change it.
        isLogin = AppController.getInstance().getPrefManger().getLogin();

        // Any exception here is swallowed, and androidId stays null.
        try {
            androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        content2 = (LinearLayout) v.findViewById(R.id.content2);

        // Runs after cd is assigned. setupHomeHero ends in refreshHomeHero, whose loadLeagueCard
        // returns at once when cd is null, so moving this call earlier would leave the league card
        // unfilled until onResume.
        setupHomeHero(v);

        progressBar = (LottieAnimationView) v.findViewById(R.id.progressBar);

        smallprogress = (ProgressBar) v.findViewById(R.id.smallprogress);

        nest_scrollview = (NestedScrollView) v.findViewById(R.id.nest_scrollview);
        searchEdittext = (EditText) v.findViewById(R.id.searchEdittext);
        nonet = (LinearLayout) v.findViewById(R.id.nonet);
        recyclerSearch  = (RecyclerView) v.findViewById(R.id.recycler_search);
        noNetTxt = (TextView) v.findViewById(R.id.nonettext);
        prinenixText = (TextView) v.findViewById(R.id.prinenixText);
        retry = (Button) v.findViewById(R.id.retry);
        closeSearch = (ImageView) v.findViewById(R.id.closeSearch2);
        openSearch = (ImageView) v.findViewById(R.id.openSearch);
        searchImg = (ImageView) v.findViewById(R.id.search_img);
        toolbarLeague = (ImageView) v.findViewById(R.id.toolbarLeague);
        toolbarGem = (ImageView) v.findViewById(R.id.toolbarGem);
        prinenixLogo = (ImageView) v.findViewById(R.id.prinenixLogo);
        searchLayout = (RelativeLayout) v.findViewById(R.id.search_layout);
        mainLayout = (RelativeLayout) v.findViewById(R.id.main_layout);
        searchBorder = (RelativeLayout) v.findViewById(R.id.searchBorder);
        mainSearchBox = (RelativeLayout) v.findViewById(R.id.searchBox);

        // Typeface.createFromAsset throws when the font asset is missing, which would end
        // onCreateView with an exception.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");

        prinenixText.setTypeface(font);

        // An empty toolbar-logo preference selects the bundled logo. Any other value is passed to
        // Glide as the image source, with a full-size thumbnail.
        if(AppController.getInstance().getPrefManger().getToolbarLogo().compareTo("")==0) {
            prinenixLogo.setImageResource(R.drawable.logogreen);
        }
        else {
            Glide.with(getActivity()).load(AppController.getInstance().getPrefManger().getToolbarLogo()).thumbnail(1f).into(prinenixLogo);

        }

        // The gem icon appears only when the preference allows it. A click first records an
        // analytics event tagged with the market, then reads the login flag at click time.
        // Logged-in users go to GemsActivity; guests get a LoginDialog.
        if(AppController.getInstance().getPrefManger().getIsHaveGemInToolbar()) {
            toolbarGem.setVisibility(View.VISIBLE);

            toolbarGem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdTraceEvent event = new AdTraceEvent("7qfjuw");
                    event.addEventParameter("market", ServerUrls.Market);
                    AdTrace.trackEvent(event);

                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        Intent intent = new Intent(getActivity(), GemsActivity.class);
                        startActivity(intent);
                    } else {
                        // The fa branch passes the prompt through Lang.t with its Persian and
                        // English texts. Every other language gets a fixed English message.
                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
                            new LoginDialog(getActivity(),Lang.t("برای دریافت و استفاده از جم باید وارد حساب کاربری خود بشوید.در صورتی که حساب کاربری ندارید یک حساب به رایگان بسازید.","Sign in to collect and spend gems. If you don't have an account yet, creating one is free.")).show();
                        }
                        else {
                            new LoginDialog(getActivity(),"To participate in games, you must log in to your account. If you do not have an account, create an account for free.").show();
                        }
                    }
                }
            });
        }
        else {
            toolbarGem.setVisibility(View.GONE);
        }

        // Even with the preference on, the league icon is visible only for fa. The listener is
        // attached either way, but a GONE view receives no clicks.
        if(AppController.getInstance().getPrefManger().getIsHaveLeagueInToolbar()) {

            if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
                toolbarLeague.setVisibility(View.VISIBLE);
            }
            else {
                toolbarLeague.setVisibility(View.GONE);
            }

            toolbarLeague.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The pager moves first and the bottom bar follows. MainActivity.fragment is
                    // read last, so it reflects the page after the switch.
                    MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                    MainActivity.bottomBar.selectTabAtPosition(1);
                    MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                }
            });
        }
        else {
            toolbarLeague.setVisibility(View.GONE);
        }


        // These toolbar and search colours are chosen once per view creation. A dark-mode change
        // reaches them only when this view is created again, unlike the hero, which onResume
        // re-themes.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()) {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            recyclerSearch.setBackgroundColor(getResources().getColor(R.color.colorAccentDark2));
            searchLayout.setBackground(getResources().getDrawable(R.drawable.card_accent_op_dark));
            searchBorder.setBackground(getResources().getDrawable(R.drawable.border_radius_dark));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));
            searchEdittext.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            mainLayout.setBackgroundResource(R.drawable.card_gradient_light);
            recyclerSearch.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            searchLayout.setBackground(getResources().getDrawable(R.drawable.card_accent_op));
            searchBorder.setBackground(getResources().getDrawable(R.drawable.border_radius));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
            searchEdittext.setTextColor(getResources().getColor(R.color.grayText));
        }

        // The app's own package info, read for its version code. The code that follows
        // dereferences packageInfo directly.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;


        versioncode = packageInfo.versionCode;


        //          Search
        searchList = new ArrayList<Content>();
        // The adapter is built on this exact list object. Every later update clears or fills
        // searchList in place and calls notifyDataSetChanged, so assigning a new list to
        // searchList would disconnect it from the adapter.
        searchAdapter = new SearchNewsAdapter(getActivity(), searchList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerSearch.setLayoutManager(mLayoutManager);
        recyclerSearch.setAdapter(searchAdapter);

        recyclerSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        openSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the search box in, focuses the field, and opens the keyboard 500 ms later
                // (see expandOrCollapse). An analytics event follows.
                expandOrCollapse(mainSearchBox,"expand");

                AdTraceEvent event = new AdTraceEvent("mp4xfz");
                event.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(event);
            }
        });

        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than expand collapses the box, so this spelling works. The next
                // steps empty the results and the text. setText("") runs the watcher, which clears
                // the list again but schedules no search, because the text is now empty.
                expandOrCollapse(mainSearchBox, "colapse");

                searchList.clear();
                searchAdapter.notifyDataSetChanged();
                searchLayout.setVisibility(View.GONE);
                searchEdittext.setText("");
                // Hides the keyboard at once. The collapse animation's end handler hides it again.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);
            }
        });
        
        mTextEditorWatcher = new TextWatcher() {
            boolean mToggle = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                // Clearing before every edit removes stale results at once. The list stays empty
                // while the user types and fills only when the delayed search answers.
                searchList.clear();
                searchAdapter.notifyDataSetChanged();

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The close button stays hidden while typing. getSearchCoin shows it again when an
                // answer arrives.
                closeSearch.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Only non-empty text schedules a search. An emptied box schedules nothing, but a
                // task already queued still runs. Because s is the live Editable, that task sees
                // the empty text and closes the panel.
                if(s.length() > 0) {

                    firstletter = String.valueOf(s.subSequence(0, 1));

                    if(firstletter.compareTo("")!=0) {

                        // Search one second after the text changed
                        if (timer2 != null) {
                            // Cancelling the previous timer makes this a debounce. Typing b, t and
                            // c quickly schedules three tasks; the first two are cancelled, and
                            // one search for btc runs 1000 ms after the last key.
                            timer2.cancel();
                        }
                        timer2 = new Timer();
                        // Each change replaces the previous one-shot Timer with one that fires
                        // 1000 ms later on a background thread.
                        timer2.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                // The task runs on the timer thread and may fire after the
                                // fragment has left its activity. Returning on null avoids calling
                                // runOnUiThread on nothing.
                                Activity activity = getActivity();
                                if (activity == null) return;
                                // Views may only be touched on the main thread, so the work is
                                // posted there. The TimerTask serves only as a Runnable.
                                activity.runOnUiThread(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // A search needs at least two characters. With one
                                        // character, for example b, the panel is closed and
                                        // emptied instead.
                                        if (s.length() > 1) {

                                            getSearchCoin(s.toString(), true);

                                        } else {
                                            isSearchOpen = false;
                                            searchList.clear();
                                            searchAdapter.notifyDataSetChanged();
                                            searchLayout.setVisibility(View.GONE);
                                            closeSearch.setVisibility(View.GONE);
                                        }
                                    }
                                });



                            }
                        }, 1000);
                    }
                }
            }
        };

        searchEdittext.addTextChangedListener(mTextEditorWatcher);

        // Single line with a Done action, so Enter inserts no line break. Searching depends only
        // on the timer, not on the action key.
        searchEdittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchEdittext.setSingleLine();


        // Retry shows the large progress view and reloads the whole list. It does not reset
        // errorCount, so once three loads have failed, a failed retry also triggers token renewal.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("retry","clicked");

                progressBar.setVisibility(View.VISIBLE);
                nonet.setVisibility(View.GONE);

                getData(true);

            }
        });
        //      Scroll event listener
        nest_scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
                nestedScrollView.getChildAt(0).getMeasuredHeight();
                nestedScrollView.getMeasuredHeight();
            }
        });

        // A non-empty welcome-message preference opens the announcement sheet. Any failure while
        // showing it is ignored, so it cannot stop view creation.
        if(AppController.getInstance().getPrefManger().getShowWelcomeMessage().compareTo("")!=0)
        {
            try {
                WelcomeAnnouncementSheet.show(getActivity());
            }
            catch (Exception e) {

            }
        }

        if(AppController.getInstance().getPrefManger().getGoToSignalPage())
        {
            try {
                // The flag is cleared before navigating, so the jump to the second tab happens
                // only once, even if navigation then throws.
                AppController.getInstance().getPrefManger().setGoToSignalPage(false);

                MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                MainActivity.bottomBar.selectTabAtPosition(1);
            }
            catch (Exception e) {

            }
        }

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);

        // A pull calls onRefresh, which reloads only when online.
        swipeRefreshLayout.setOnRefreshListener(this);

        Log.d("get initial again main", ServerUrls.URL);
        // First load. It shows the large progress view and replaces content2's children when the
        // answer arrives.
        getData(true);

        return v;
    }


    /**
     * Loads the main-page section list and renders it. With isNew true, the large progress view
     * shows at once and content2 is cleared before the new sections are added; with false, new
     * sections would be appended. The request goes out only when cd reports connectivity. The
     * success, error and offline paths each hide the progress view.
     */
    private void getData(Boolean isNew) {

        if (isNew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        // Reset once per call. Each section resets viewContentList again inside the loop, but
        // leagueList is not reset per section.
        viewContentList = new ArrayList<>();
        leagueList = new ArrayList<>();
        viewurl = ServerUrls.URL + "main-page?versionCode=" + versioncode;
        Log.d("viewurl", viewurl);
        // Offline: no request is queued, and the retry view and a short toast are shown instead.
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                    viewurl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The answer can arrive after the fragment is detached. Returning here
                            // keeps the handler away from dead views and a null activity.
                            if (!isAdded() || getActivity() == null) {
                                return;
                            }
                            try {
                                Log.d("see response", response.toString() + " -- " + response.length());
                                // UI state is reset before parsing, so the spinners stop and the
                                // retry view hides even if parsing throws later.
                                progressBar.setVisibility(View.GONE);
                                content2.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                                nonet.setVisibility(View.GONE);
                                // The content array is read before the status. Every answer,
                                // including 401 and 403 ones, must therefore carry a content
                                // array; otherwise the JSONException reaches the outer catch, and
                                // neither the token path nor rendering runs. Statuses other than
                                // 200, 401 and 403 render nothing and leave the old sections on
                                // screen.
                                if ((response.getJSONArray("content").toString()).compareTo("0") == 0) {
                                    viewlayout.setVisibility(View.GONE);
                                    Log.d("Nothing", "noth");
                                } else if (response.getString("status").compareTo("403") == 0 || response.getString("status").compareTo("401") == 0) {
                                    // A logged-in user's token is refreshed; a guest gets a new
                                    // client token. Both paths call getData(true) again when they
                                    // succeed.
                                    if (isLogin == true) {
                                        getRefreshToken();
                                    } else {
                                        getToken();
                                    }

                                } else if (response.getString("status").compareTo("200") == 0) {
                                    JSONArray sections;
                                    // Only a new load clears content2. Both branches read the same
                                    // array.
                                    if (isNew) {
                                        content2.removeAllViews();
                                        sections = response.getJSONArray("content");
                                    } else {
                                        sections = response.getJSONArray("content");
                                    }
                                    // Sections render in server order, each adding at most one
                                    // component. An exception that no inner catch handles ends the
                                    // loop: sections already added stay, and later ones are
                                    // skipped.
                                    for (int i = 0; i < sections.length(); i++) {
                                        bannerList = new ArrayList<>();
                                        bannerList2 = new ArrayList<>();
                                        infoList = new ArrayList<>();
                                        imageList = new ArrayList<>();
                                        contentImage = "";
                                        viewContentList = new ArrayList<>();
                                        obj = sections.getJSONObject(i);
                                        // Every section needs name and type. If either is missing,
                                        // the exception reaches the outer catch and the loop stops
                                        // at this section.
                                        contentTitle = obj.getString("name");
                                        if (obj.has("icon")) {
                                            contentImage = obj.getString("icon");
                                        }
                                        if (obj.has("id")) {
                                            contentId = obj.getString("id");
                                        } else {
                                            contentId = "";
                                        }
                                        contentType = obj.getString("type");
                                        // A type 14 section's id is stored as the league id before
                                        // its detail is checked, so it is saved even when no
                                        // ranking is shown.
                                        if (contentType.compareTo("14") == 0) {
                                            Log.d("homeLeagueID", contentId + " --");
                                            AppController.getInstance().getPrefManger().setLeagueId(contentId);
                                        }

                                        // A section without detail adds no view.
                                        if (obj.has("detail")) {
                                            detail = obj.getJSONArray("detail");
                                            // Type 0 adds no view; it stores ad settings in the
                                            // preferences. Sections are handled in order, so a
                                            // type 0 section placed before a type 7 ad box
                                            // supplies that box's fallback ad source in the same
                                            // load.
                                            if (contentType.compareTo("0") == 0) {//ADs code
                                                for (int d = 0; d < detail.length(); d++) {
                                                    try {
                                                        JSONObject jo = detail.getJSONObject(d);
                                                        if (jo.has("adsSource"))
                                                            AppController.getInstance().getPrefManger().setAdsSource(jo.getString("adsSource"));
                                                        if (jo.has("detailAdsSource"))
                                                            AppController.getInstance().getPrefManger().setDetailAdsSource(jo.getString("detailAdsSource"));
                                                        if (jo.has("timeBetweenVideos"))
                                                            AppController.getInstance().getPrefManger().setTimeBetweenVideos(Integer.parseInt(jo.getString("timeBetweenVideos")));
                                                        if (jo.has("timeBetweenSpinerVideos"))
                                                            AppController.getInstance().getPrefManger().setTimeBetweenSpinerVideos(Integer.parseInt(jo.getString("timeBetweenSpinerVideos")));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else if (contentType.compareTo("1") == 0) {//Banners, only collected
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = detail.getJSONObject(j);
                                                        BannerModel bannerModel = new BannerModel();
                                                        // Banner items require ID, slideImageUrl,
                                                        // slideTypeId, internalId and externalUrl. An item
                                                        // missing any of them is dropped alone, and
                                                        // internalString defaults to empty.
                                                        bannerModel.setId(item.getString("ID"));
                                                        bannerModel.setSlideImageUrl(item.getString("slideImageUrl"));
                                                        bannerModel.setSlideTypeId(item.getString("slideTypeId"));
                                                        bannerModel.setInternalId(item.getString("internalId"));
                                                        bannerModel.setExternalUrl(item.getString("externalUrl"));
                                                        if (item.has("internalString"))
                                                            bannerModel.setInternalString(item.getString("internalString"));
                                                        else
                                                            bannerModel.setInternalString("");
                                                        Log.d("banner", item.getString("slideImageUrl"));
                                                        bannerList.add(bannerModel);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                Log.d("banner size", bannerList.size() + " - ");
                                            } else if (contentType.compareTo("2") == 0) {//Wide slider
                                                // id 100 leaves the list empty, so nothing is shown
                                                if (contentId.compareTo("100") != 0) {
                                                    for (int j = 0; j < detail.length(); j++) {
                                                        try {
                                                            JSONObject item = (JSONObject) detail.get(j);
                                                            BannerModel bannerModel = new BannerModel();
                                                            bannerModel.setId(item.getString("ID"));
                                                            bannerModel.setSlideImageUrl(item.getString("slideImageUrl"));
                                                            bannerModel.setSlideTypeId(item.getString("slideTypeId"));
                                                            bannerModel.setInternalId(item.getString("internalId"));
                                                            bannerModel.setExternalUrl(item.getString("externalUrl"));
                                                            if (item.has("internalString"))
                                                                bannerModel.setInternalString(item.getString("internalString"));
                                                            else
                                                                bannerModel.setInternalString("");
                                                            imageList.add(bannerModel);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // A slider is built only from a non-empty list. The
                                                // component is added to content2 before its adapter
                                                // and title are set, so a setter that throws leaves
                                                // a partly configured component in the list.
                                                if (imageList.size() > 0) {
                                                    try {
                                                        wideSliderAdapter = new WideSliderAdapter(getActivity(), imageList);
                                                        wideSliderComponent = new WideSliderComponent(getActivity());
                                                        wideSliderComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(wideSliderComponent);
                                                        wideSliderComponent.setRecyclerView(wideSliderAdapter);
                                                        wideSliderComponent.setTextContent(contentTitle, contentImage);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }
                                            } else if (contentType.compareTo("3") == 0) {//Horizontal Card
                                                // Card items need id, title and image; if one is
                                                // missing, only that item is dropped. tags, isVip,
                                                // isClub, hasVipSubscription and level are optional
                                                // and keep the Content defaults when absent.
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        Log.d("infooo", item.toString() + " --");
                                                        Content content = new Content();
                                                        ArrayList<String> tags = new ArrayList<>();
                                                        content.setId(item.getString("id"));
                                                        content.setTitle(item.getString("title"));
                                                        if(item.has("tags")){
                                                            // The tags array is looked up again on every pass,
                                                            // and each element is read as a string.
                                                            for (int k=0;k<item.getJSONArray("tags").length();k++){
                                                                tags.add(item.getJSONArray("tags").getString(k));
                                                            }
                                                            content.setTags(tags);
                                                        }
                                                        if(item.has("isVip")){
                                                            content.setVip(item.getBoolean("isVip"));
                                                        }
                                                        if (item.has("isClub")) {
                                                            content.setClub(item.getBoolean("isClub"));
                                                        }
                                                        if(item.has("hasVipSubscription")){
                                                            content.setHasVipSubscription(item.getBoolean("hasVipSubscription"));
                                                        }
                                                        content.setFeaturedImageUrl(item.getString("image"));
                                                        if (item.has("level")){
                                                            content.setLevel(item.getString("level"));
                                                        }
                                                        viewContentList.add(content);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (viewContentList.size() > 0) {
                                                    try {
                                                        horizontalWideImageWithContentAdapter = new HorizontalWideImageWithContentAdapter(getActivity(), viewContentList);
                                                        horizontalWideImageWithContentComponent = new HorizontalWideImageWithContentComponent(getActivity(), contentId, contentTitle);
                                                        horizontalWideImageWithContentComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(horizontalWideImageWithContentComponent);
                                                        horizontalWideImageWithContentComponent.setRecyclerView(horizontalWideImageWithContentAdapter);
                                                        horizontalWideImageWithContentComponent.setTextContent(contentTitle, contentImage);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }
                                            } else if (contentType.compareTo("4") == 0) {//Grid

                                                // Grid items require title as well, unlike slider
                                                // and banner items, so an item without a title is
                                                // dropped.
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        BannerModel bannerModel = new BannerModel();
                                                        bannerModel.setId(item.getString("ID"));
                                                        bannerModel.setTitle(item.getString("title"));
                                                        bannerModel.setSlideImageUrl(item.getString("slideImageUrl"));
                                                        bannerModel.setSlideTypeId(item.getString("slideTypeId"));
                                                        bannerModel.setInternalId(item.getString("internalId"));
                                                        bannerModel.setExternalUrl(item.getString("externalUrl"));
                                                        if (item.has("internalString"))
                                                            bannerModel.setInternalString(item.getString("internalString"));
                                                        else
                                                            bannerModel.setInternalString("");
                                                        imageList.add(bannerModel);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (imageList.size() > 0) {
                                                    try {
                                                        gridAdapter = new GridAdapter(getActivity(), imageList, 2);
                                                        gridViewComponent = new GridViewComponent(getActivity(), contentImage);
                                                        gridViewComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(gridViewComponent);
                                                        gridViewComponent.setRecyclerView(gridAdapter);
                                                        gridViewComponent.setTextContent(contentTitle);
                                                        gridViewComponent.setTextVisibilty(false);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }

                                            } else if (contentType.compareTo("5") == 0) {//Large Card
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        Content content = new Content();
                                                        ArrayList<String> tags = new ArrayList<>();
                                                        content.setId(item.getString("id"));
                                                        content.setTitle(item.getString("title"));
                                                        if (item.has("isVip")) {
                                                            content.setVip(item.getBoolean("isVip"));
                                                        }
                                                        if (item.has("isClub")) {
                                                            content.setClub(item.getBoolean("isClub"));
                                                        }
                                                        if(item.has("hasVipSubscription")){
                                                            content.setVip(item.getBoolean("hasVipSubscription"));
                                                        }
                                                        if(item.has("tags")){
                                                            for (int k=0;k<item.getJSONArray("tags").length();k++){
                                                                tags.add(item.getJSONArray("tags").getString(k));
                                                            }
                                                            content.setTags(tags);
                                                        }
                                                        content.setFeaturedImageUrl(item.getString("image"));
                                                        if (item.has("level")){
                                                            content.setLevel(item.getString("level"));
                                                        }
                                                        viewContentList.add(content);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (viewContentList.size() > 0) {
                                                    try {
                                                        recyclerImageAdapter = new RecyclerImageAdapter(getActivity(), viewContentList);
                                                        recyclerBigImageComponent = new RecyclerImageComponent(getActivity(), contentId, contentTitle);
                                                        recyclerBigImageComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(recyclerBigImageComponent);
                                                        recyclerBigImageComponent.setRecyclerView(recyclerImageAdapter);
                                                        recyclerBigImageComponent.setTextContent(contentTitle, contentImage);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }

                                            } else if (contentType.compareTo("6") == 0) {//Gainers Losers
                                                // The first detail element holds gainers and losers
                                                // arrays, and both are required: a missing one
                                                // throws past this branch and ends the section loop.
                                                // trending is optional; a JSON null reads back as
                                                // the string null and is skipped.
                                                JSONObject obj2 = detail.getJSONObject(0);
                                                JSONArray gainersArray = obj2.getJSONArray("gainers");
                                                JSONArray losersArray = obj2.getJSONArray("losers");
                                                JSONArray trendingArray = null;
                                                if (obj2.has("trending") && obj2.getString("trending").compareTo("null")!=0) {
                                                    trendingArray = obj2.getJSONArray("trending");
                                                }

                                                gainersArrayList = new ArrayList<>();
                                                losersArraylist = new ArrayList<>();
                                                trendsArraylist = new ArrayList<>();

                                                // Each gainer needs every getString field below; if
                                                // one is missing, that coin alone is dropped.
                                                // totalSupply and maxSupply fall back to the string
                                                // null.
                                                for (int j = 0; j < gainersArray.length(); j++) {
                                                    JSONObject json_data;
                                                    Crypto crypto;

                                                    try {
                                                        json_data = gainersArray.getJSONObject(j);
                                                        crypto = new Crypto();
                                                        crypto.setShortName(json_data.getString("short_name"));
                                                        crypto.setRank(json_data.getString("rank"));
                                                        crypto.setSymbol(json_data.getString("symbol"));
                                                        crypto.setIcon(json_data.getString("image"));
                                                        crypto.setName(json_data.getString("name"));
                                                        crypto.setSupply(json_data.getString("circulatingSupply"));
                                                        crypto.setTotalSupply(json_data.optString("totalSupply", "null"));
                                                        crypto.setMaxSupply(json_data.optString("maxSupply","null"));
                                                        crypto.setMarketCapUsd(json_data.getString("marketCapUsd"));
                                                        crypto.setVolumeUsd24Hr(json_data.getString("volumeUsd24Hr"));
                                                        crypto.setPriceUsd(json_data.getString("priceUsd"));
                                                        crypto.setPriceBtc(json_data.getString("priceBtc"));
                                                        crypto.setPriceEth(json_data.getString("priceEth"));
                                                        crypto.setHigh24hUsd(json_data.getString("high24hUsd"));
                                                        crypto.setLow24hUsd(json_data.getString("low24hUsd"));
                                                        crypto.setChangePercent24HrUsd(json_data.getString("changePercent24HrUsd"));
                                                        crypto.setChangePercent1HrUsd(json_data.getString("changePercent1HrUsd"));
                                                        crypto.setChangePercent7dUsd(json_data.getString("changePercent7dUsd"));
                                                        crypto.setAth(json_data.getString("ath"));
                                                        crypto.setAthDate(json_data.getString("athDate"));
                                                        // The bookmark value is an int. 0 clears the
                                                        // favourite flag, any other number sets it, and an
                                                        // absent key leaves the Crypto default.
                                                        if (json_data.has("users__bookmarks.isBookmarked")){
                                                            if (json_data.getInt("users__bookmarks.isBookmarked")==0){
                                                                crypto.setIsFavorite(false);
                                                            }else {
                                                                crypto.setIsFavorite(true);
                                                            }
                                                        }
                                                        if (json_data.has("website")){
                                                            crypto.setWebsite(json_data.getString("website"));
                                                        }
                                                        if (json_data.has("twitter")){
                                                            crypto.setTwitter(json_data.getString("twitter"));
                                                        }
                                                        if (json_data.has("telegram")){
                                                            crypto.setTelegram(json_data.getString("telegram"));
                                                        }
                                                        if (json_data.has("whitePaper")){
                                                            crypto.setWhitepaper(json_data.getString("whitePaper"));
                                                        }
                                                        // The keys map crosswise onto setters:
                                                        // isSelectedForVote is stored through
                                                        // setPredictable, and isPredictable through
                                                        // setTimeToPredict. The same mapping appears in
                                                        // every coin list in this file.
                                                        if (json_data.has("isSelectedForVote")){
                                                            crypto.setPredictable(json_data.getBoolean("isSelectedForVote"));
                                                        }
                                                        if (json_data.has("isPredictable")){
                                                            crypto.setTimeToPredict(json_data.getBoolean("isPredictable"));
                                                        }
                                                        if (json_data.has("isUserVoted")){
                                                            crypto.setVotedAleardy(json_data.getBoolean("isUserVoted"));
                                                        }
                                                        gainersArrayList.add(crypto);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // Losers read the same fields as gainers except
                                                // priceBtc and priceEth, so a loser without those
                                                // two keys is still kept.
                                                for (int j = 0; j < losersArray.length(); j++) {
                                                    JSONObject json_data;
                                                    Crypto crypto;
                                                    try {
                                                        json_data = losersArray.getJSONObject(j);
                                                        crypto = new Crypto();
                                                        crypto.setShortName(json_data.getString("short_name"));
                                                        crypto.setRank(json_data.getString("rank"));
                                                        crypto.setSymbol(json_data.getString("symbol"));
                                                        crypto.setIcon(json_data.getString("image"));
                                                        crypto.setName(json_data.getString("name"));
                                                        crypto.setSupply(json_data.getString("circulatingSupply"));
                                                        crypto.setTotalSupply(json_data.optString("totalSupply", "null"));
                                                        crypto.setMaxSupply(json_data.optString("maxSupply","null"));
                                                        crypto.setMarketCapUsd(json_data.getString("marketCapUsd"));
                                                        crypto.setVolumeUsd24Hr(json_data.getString("volumeUsd24Hr"));
                                                        crypto.setPriceUsd(json_data.getString("priceUsd"));
                                                        crypto.setHigh24hUsd(json_data.getString("high24hUsd"));
                                                        crypto.setLow24hUsd(json_data.getString("low24hUsd"));
                                                        crypto.setChangePercent24HrUsd(json_data.getString("changePercent24HrUsd"));
                                                        crypto.setChangePercent1HrUsd(json_data.getString("changePercent1HrUsd"));
                                                        crypto.setChangePercent7dUsd(json_data.getString("changePercent7dUsd"));
                                                        crypto.setAth(json_data.getString("ath"));
                                                        crypto.setAthDate(json_data.getString("athDate"));
                                                        if (json_data.has("users__bookmarks.isBookmarked")){
                                                            if (json_data.getInt("users__bookmarks.isBookmarked")==0){
                                                                crypto.setIsFavorite(false);
                                                            }else {
                                                                crypto.setIsFavorite(true);
                                                            }
                                                        }
                                                        if (json_data.has("website")){
                                                            crypto.setWebsite(json_data.getString("website"));
                                                        }
                                                        if (json_data.has("twitter")){
                                                            crypto.setTwitter(json_data.getString("twitter"));
                                                        }
                                                        if (json_data.has("telegram")){
                                                            crypto.setTelegram(json_data.getString("telegram"));
                                                        }
                                                        if (json_data.has("whitePaper")){
                                                            crypto.setWhitepaper(json_data.getString("whitePaper"));
                                                        }
                                                        if (json_data.has("isSelectedForVote")){
                                                            crypto.setPredictable(json_data.getBoolean("isSelectedForVote"));
                                                        }
                                                        if (json_data.has("isPredictable")){
                                                            crypto.setTimeToPredict(json_data.getBoolean("isPredictable"));
                                                        }
                                                        if (json_data.has("isUserVoted")){
                                                            crypto.setVotedAleardy(json_data.getBoolean("isUserVoted"));
                                                        }
                                                        losersArraylist.add(crypto);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                
                                                // Trending coins are parsed only when the array
                                                // exists; otherwise trendsArraylist stays empty.
                                                if (trendingArray != null) {
                                                    for (int j = 0; j < trendingArray.length(); j++) {
                                                        JSONObject json_data;
                                                        Crypto crypto;
                                                        try {
                                                            json_data = trendingArray.getJSONObject(j);
                                                            crypto = new Crypto();
                                                            crypto.setShortName(json_data.getString("short_name"));
                                                            crypto.setRank(json_data.getString("rank"));
                                                            crypto.setSymbol(json_data.getString("symbol"));
                                                            crypto.setIcon(json_data.getString("image"));
                                                            crypto.setName(json_data.getString("name"));
                                                            crypto.setSupply(json_data.getString("circulatingSupply"));
                                                            crypto.setTotalSupply(json_data.optString("totalSupply", "null"));
                                                            crypto.setMaxSupply(json_data.optString("maxSupply","null"));
                                                            crypto.setMarketCapUsd(json_data.getString("marketCapUsd"));
                                                            crypto.setVolumeUsd24Hr(json_data.getString("volumeUsd24Hr"));
                                                            crypto.setPriceUsd(json_data.getString("priceUsd"));
                                                            crypto.setHigh24hUsd(json_data.getString("high24hUsd"));
                                                            crypto.setLow24hUsd(json_data.getString("low24hUsd"));
                                                            crypto.setChangePercent24HrUsd(json_data.getString("changePercent24HrUsd"));
                                                            crypto.setChangePercent1HrUsd(json_data.getString("changePercent1HrUsd"));
                                                            crypto.setChangePercent7dUsd(json_data.getString("changePercent7dUsd"));
                                                            crypto.setAth(json_data.getString("ath"));
                                                            crypto.setAthDate(json_data.getString("athDate"));
                                                            if (json_data.has("users__bookmarks.isBookmarked")){
                                                                if (json_data.getInt("users__bookmarks.isBookmarked")==0){
                                                                    crypto.setIsFavorite(false);
                                                                }else {
                                                                    crypto.setIsFavorite(true);
                                                                }
                                                            }
                                                            if (json_data.has("website")){
                                                                crypto.setWebsite(json_data.getString("website"));
                                                            }
                                                            if (json_data.has("twitter")){
                                                                crypto.setTwitter(json_data.getString("twitter"));
                                                            }
                                                            if (json_data.has("telegram")){
                                                                crypto.setTelegram(json_data.getString("telegram"));
                                                            }
                                                            if (json_data.has("whitePaper")){
                                                                crypto.setWhitepaper(json_data.getString("whitePaper"));
                                                            }
                                                            if (json_data.has("isSelectedForVote")){
                                                                crypto.setPredictable(json_data.getBoolean("isSelectedForVote"));
                                                            }
                                                            if (json_data.has("isPredictable")){
                                                                crypto.setTimeToPredict(json_data.getBoolean("isPredictable"));
                                                            }
                                                            if (json_data.has("isUserVoted")){
                                                                crypto.setVotedAleardy(json_data.getBoolean("isUserVoted"));
                                                            }
                                                            trendsArraylist.add(crypto);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                }

                                                // Each list gets its own adapter with a distinct
                                                // mode argument. The trends adapter is rebuilt, and
                                                // later attached, only for a non-empty list.
                                                gainersAdapter = new GainerLoserAdapterNew(getActivity(), gainersArrayList, 1);
                                                losersAdapter = new GainerLoserAdapterNew(getActivity(), losersArraylist, 0);
                                                if (trendsArraylist.size() > 0)
                                                    trendsAdapter = new GainerLoserAdapterNew(getActivity(), trendsArraylist, 3);
                                                try {
                                                    gainersLosersComponent = new GainersLosersNewComponent(getActivity());
                                                    gainersLosersComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                    content2.addView(gainersLosersComponent);
                                                    gainersLosersComponent.setHighRecyclerView(gainersAdapter);
                                                    gainersLosersComponent.setLowRecyclerView(losersAdapter);
                                                    if (trendsArraylist.size() > 0)
                                                        gainersLosersComponent.setTrendRecyclerView(trendsAdapter);
                                                    // Each see-more control is wired only if the
                                                    // inflated component has it. The plain pair switches
                                                    // to page 3 through mBottomMenuItemAdapter; the En
                                                    // pair switches to page 1 through
                                                    // mBottomMenuEnItemAdapter. The static isGainers or
                                                    // isLosers flag is set before the switch.
                                                    if (gainersLosersComponent.seeMoreHigh != null) {
                                                        gainersLosersComponent.seeMoreHigh.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Log.d("card", "clicked");
                                                                MainActivity.isGainers = true;
                                                                MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                MainActivity.bottomBar.selectTabAtPosition(3);
                                                            }
                                                        });
                                                    }
                                                    if (gainersLosersComponent.seeMoreHighEn != null) {
                                                        gainersLosersComponent.seeMoreHighEn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Log.d("card", "clicked");
                                                                MainActivity.isGainers = true;
                                                                MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                MainActivity.fragment = MainActivity.mBottomMenuEnItemAdapter.getCurrentFragment();
                                                                MainActivity.bottomBar.selectTabAtPosition(1);
                                                            }
                                                        });
                                                    }
                                                    if (gainersLosersComponent.seeMoreLow != null) {
                                                        gainersLosersComponent.seeMoreLow.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Log.d("card", "clicked");
                                                                MainActivity.isLosers = true;
                                                                MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                MainActivity.bottomBar.selectTabAtPosition(3);
                                                            }
                                                        });
                                                    }
                                                    if (gainersLosersComponent.seeMoreLowEn != null) {
                                                        gainersLosersComponent.seeMoreLowEn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Log.d("card", "clicked");
                                                                MainActivity.isLosers = true;
                                                                MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                MainActivity.fragment = MainActivity.mBottomMenuEnItemAdapter.getCurrentFragment();
                                                                // Only this handler chooses between bottomBar and
                                                                // bottomBar2, using the dark-mode preference. The
                                                                // other see-more handlers always select on
                                                                // bottomBar.
                                                                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                                    MainActivity.bottomBar.selectTabAtPosition(1);
                                                                } else {
                                                                    MainActivity.bottomBar2.selectTabAtPosition(1);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("HomeFragment", "gainers/losers bind failed", e);
                                                }
                                            } else if (contentType.compareTo("7") == 0) {//Ad Box
                                                // The first detail element must carry type,
                                                // mainAdCode and adsenseUnit; a missing key ends the
                                                // section loop. adsenseUnit is passed as setAd's
                                                // key, and a missing adsSource falls back to the
                                                // stored preference.
                                                JSONObject jsonObject = detail.getJSONObject(0);
                                                AdMobileComponent adMobileComponent = new AdMobileComponent(getActivity());
                                                adMobileComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                if (jsonObject.has("adsSource"))
                                                    adMobileComponent.setAd(jsonObject.getInt("type"), jsonObject.getString("mainAdCode"), jsonObject.getString("adsenseUnit"), jsonObject.getString("adsSource"));
                                                else
                                                    adMobileComponent.setAd(jsonObject.getInt("type"), jsonObject.getString("mainAdCode"), jsonObject.getString("adsenseUnit"), AppController.getInstance().getPrefManger().getAdsSource());
                                                // The box is added whether or not an ad arrives. Its
                                                // card becomes visible in the ad networks' load
                                                // callbacks.
                                                content2.addView(adMobileComponent);
                                            } else if (contentType.compareTo("8") == 0) {//Top Coins
                                                topCoinsArraylist = new ArrayList<>();
                                                // At most the first 10 entries are examined.
                                                // Unavailable coins are skipped without pulling in
                                                // later entries; for example, 12 entries with 2
                                                // unavailable among the first 10 show 8 coins.
                                                int n = 10;
                                                if (detail.length() > 10) {
                                                    n = 10;
                                                } else {
                                                    n = detail.length();
                                                }
                                                for (int j = 0; j < n; j++) {
                                                    JSONObject json_data;
                                                    Crypto crypto;
                                                    try {
                                                        json_data = detail.getJSONObject(j);
                                                        if (AppController.getInstance().getPrefManger().isUnavailableCoin(json_data.optString("short_name", "")))
                                                            continue;
                                                        crypto = new Crypto();
                                                        // Top coins also require the BTC and ETH 7-day
                                                        // changes and athChangePercentage. A coin missing
                                                        // any of them is dropped.
                                                        crypto.setChangePercent7dBtc(json_data.getString("changePercent7dBtc"));
                                                        crypto.setChangePercent7dEth(json_data.getString("changePercent7dEth"));
                                                        crypto.setShortName(json_data.getString("short_name"));
                                                        crypto.setRank(json_data.getString("rank"));
                                                        crypto.setSymbol(json_data.getString("symbol"));
                                                        crypto.setIcon(json_data.getString("image"));
                                                        crypto.setName(json_data.getString("name"));
                                                        crypto.setSupply(json_data.getString("circulatingSupply"));
                                                        crypto.setTotalSupply(json_data.optString("totalSupply", "null"));
                                                        crypto.setMaxSupply(json_data.optString("maxSupply","null"));
                                                        crypto.setMarketCapUsd(json_data.getString("marketCapUsd"));
                                                        crypto.setVolumeUsd24Hr(json_data.getString("volumeUsd24Hr"));
                                                        crypto.setPriceUsd(json_data.getString("priceUsd"));
                                                        crypto.setHigh24hUsd(json_data.getString("high24hUsd"));
                                                        crypto.setLow24hUsd(json_data.getString("low24hUsd"));
                                                        crypto.setChangePercent24HrUsd(json_data.getString("changePercent24HrUsd"));
                                                        crypto.setChangePercent1HrUsd(json_data.getString("changePercent1HrUsd"));
                                                        crypto.setChangePercent7dUsd(json_data.getString("changePercent7dUsd"));
                                                        crypto.setAth(json_data.getString("ath"));
                                                        crypto.setAthDate(json_data.getString("athDate"));
                                                        crypto.setAthChangePercentage(json_data.getString("athChangePercentage"));
                                                        if (json_data.has("users__bookmarks.isBookmarked")) {
                                                            if (json_data.getInt("users__bookmarks.isBookmarked") == 0) {
                                                                crypto.setIsFavorite(false);
                                                            } else {
                                                                crypto.setIsFavorite(true);
                                                            }
                                                        }
                                                        if (json_data.has("website")) {
                                                            crypto.setWebsite(json_data.getString("website"));
                                                        }
                                                        if (json_data.has("twitter")) {
                                                            crypto.setTwitter(json_data.getString("twitter"));
                                                        }
                                                        if (json_data.has("telegram")) {
                                                            crypto.setTelegram(json_data.getString("telegram"));
                                                        }
                                                        if (json_data.has("whitePaper")) {
                                                            crypto.setWhitepaper(json_data.getString("whitePaper"));
                                                        }
                                                        if (json_data.has("isSelectedForVote")) {
                                                            crypto.setPredictable(json_data.getBoolean("isSelectedForVote"));
                                                        }
                                                        if (json_data.has("isPredictable")) {
                                                            crypto.setTimeToPredict(json_data.getBoolean("isPredictable"));
                                                        }
                                                        if (json_data.has("isUserVoted")) {
                                                            crypto.setVotedAleardy(json_data.getBoolean("isUserVoted"));
                                                        }
                                                        if (json_data.has("isHourlyPredictable")) {
                                                            crypto.setHourlyPredictable(json_data.getBoolean("isHourlyPredictable"));
                                                        }
                                                        if (json_data.has("isSelectedForHourlyVote")) {
                                                            crypto.setSelectedForHourlyVote(json_data.getBoolean("isSelectedForHourlyVote"));
                                                        }
                                                        if (json_data.has("isUserHourlyVoted")) {
                                                            crypto.setUserHourlyVoted(json_data.getBoolean("isUserHourlyVoted"));
                                                        }
                                                        if (json_data.has("currentHourlyVote")) {
                                                            crypto.setCurrentHourlyVote(json_data.getString("currentHourlyVote"));
                                                        }
                                                        if (json_data.has("descriptionFa")) {
                                                            crypto.setDescriptionFa(json_data.getString("descriptionFa"));
                                                        }
                                                        if (json_data.has("descriptionEn")) {
                                                            crypto.setDescriptionEn(json_data.getString("descriptionEn"));
                                                        }
                                                        topCoinsArraylist.add(crypto);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // The component is added even when no coin survived
                                                // parsing.
                                                topCoinComponent = new TopCoinNewComponent(getActivity(), topCoinsArraylist, getActivity());
                                                topCoinComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                content2.addView(topCoinComponent);
                                            } else if (contentType.compareTo("9") == 0) {//Category
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        BannerModel bannerModel = new BannerModel();
                                                        bannerModel.setId(item.getString("ID"));
                                                        // Category titles are optional, unlike grid titles.
                                                        if (item.has("title"))
                                                            bannerModel.setTitle(item.getString("title"));
                                                        bannerModel.setSlideImageUrl(item.getString("slideImageUrl"));
                                                        bannerModel.setSlideTypeId(item.getString("slideTypeId"));
                                                        bannerModel.setInternalId(item.getString("internalId"));
                                                        bannerModel.setExternalUrl(item.getString("externalUrl"));
                                                        if (item.has("internalString"))
                                                            bannerModel.setInternalString(item.getString("internalString"));
                                                        else
                                                            bannerModel.setInternalString("");
                                                        imageList.add(bannerModel);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (imageList.size() > 0) {
                                                    try {
                                                        categoryAdapter = new CategoryAdapter(getActivity(), imageList);
                                                        categoryComponent = new CategoryComponent(getActivity(), contentImage);
                                                        categoryComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(categoryComponent);
                                                        categoryComponent.setRecyclerView(categoryAdapter);
                                                        categoryComponent.setTextContent(contentTitle);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }

                                            } else if (contentType.compareTo("10") == 0) {//Text Editor
                                                // Only the first detail element is used. An absent
                                                // title, subtitle or image becomes an empty string.
                                                try {
                                                    JSONObject item = (JSONObject) detail.get(0);
                                                    TextContentComponent textContentComponent = new TextContentComponent(getActivity());
                                                    textContentComponent.setTextContent((item.has("title") ? item.getString("title") : ""), (item.has("subtitle") ? item.getString("subtitle") : ""), (item.has("image") ? item.getString("image") : ""));
                                                    content2.addView(textContentComponent);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            } else if (contentType.compareTo("11") == 0) {//countdown
                                                // The countdown uses only the first detail element.
                                                // A missing gameDate or serverDate is passed on as
                                                // an empty string.
                                                try {
                                                    JSONObject item = (JSONObject) detail.get(0);
                                                    Log.d("countdowngame", item.toString() + " --");
                                                    String gameDate = (item.has("gameDate") ? item.getString("gameDate") : ""), serverDate = (item.has("serverDate") ? item.getString("serverDate") : "");
                                                    String gameimage = "";
                                                    // A gameIconUrl that reads back as the string null
                                                    // (a JSON null) counts as no image.
                                                    if (item.has("gameIconUrl") && item.getString("gameIconUrl").compareTo("null") != 0) {
                                                        gameimage = item.getString("gameIconUrl");
                                                    }
                                                    countdownComponent = new CountdownComponent(getActivity(), getActivity(), 1);
                                                    countdownComponent.setTextContent(gameDate, serverDate, gameimage);
                                                    countdownComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                    content2.addView(countdownComponent);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (contentType.compareTo("12") == 0) {//highLight
                                                // An id that is neither empty nor 1 selects the
                                                // newer highlight layout, which reads detail
                                                // elements 5 and 4; otherwise the older layout reads
                                                // elements 3, 2 and 1. The component is added before
                                                // those reads. A shorter detail array therefore
                                                // leaves it on screen with no handlers, because the
                                                // first read throws before any listener is set.
                                                if (contentId.compareTo("") != 0 && contentId.compareTo("1") != 0) {
                                                    try {
                                                        HighlightNewComponent highlightNewComponent = new HighlightNewComponent(getActivity(), getActivity(), detail);
                                                        content2.addView(highlightNewComponent);
                                                        final JSONObject convert = (JSONObject) detail.get(5);
                                                        // The convert button follows element 5's type. Type
                                                        // 2 opens the game list for logged-in users and a
                                                        // login prompt for guests; 3 opens its link in a
                                                        // custom tab; 5 opens ClubActivity; any other type
                                                        // goes to page 3. A JSON error also falls back to
                                                        // page 3.
                                                        highlightNewComponent.convert.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    if (convert.getInt("type") == 2) {
                                                                        if (AppController.getInstance().getPrefManger().getLogin()) {
                                                                            Intent intent = new Intent(getActivity(), GameListActivity.class);
                                                                            getActivity().startActivity(intent);
                                                                        } else {
                                                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                                                                new LoginDialog(getActivity(), Lang.t("برای شرکت در مسابقات باید وارد حساب کاربری خود بشوید.در صورتی که حساب کاربری ندارید یک حساب به رایگان بسازید.", "Sign in to take part in the contests. If you don't have an account yet, creating one is free.")).show();
                                                                            else
                                                                                new LoginDialog(getActivity(), "To participate in games, you must log in to your account. If you do not have an account, create an account for free.").show();
                                                                        }
                                                                    } else if (convert.getInt("type") == 3) {
                                                                        CustomTabs.openTab(getContext(), convert.getString("link"));
                                                                    } else if (convert.getInt("type") == 5) {
                                                                        Intent intent = new Intent(getActivity(), ClubActivity.class);
                                                                        getActivity().startActivity(intent);
                                                                    } else {
                                                                        MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                        MainActivity.bottomBar.selectTabAtPosition(3);
                                                                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                    MainActivity.bottomBar.selectTabAtPosition(3);
                                                                    MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                }
                                                            }
                                                        });
                                                        highlightNewComponent.overview.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Intent intent = new Intent(getActivity(), OverViewActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        highlightNewComponent.predict.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                AdTraceEvent predictEvent = new AdTraceEvent("p52dc3");
                                                                predictEvent.addEventParameter("market", ServerUrls.Market);
                                                                AdTrace.trackEvent(predictEvent);
                                                                // The daily-prediction activity class comes from
                                                                // HomeNavigator, as in the older layout and the
                                                                // quick-action tile.
                                                                Intent intent = new Intent(getActivity(), HomeNavigator.dailyPredictActivity());
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        highlightNewComponent.exchanges.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                AdTraceEvent sarafiEvent = new AdTraceEvent("y28940");
                                                                sarafiEvent.addEventParameter("market", ServerUrls.Market);
                                                                AdTrace.trackEvent(sarafiEvent);
                                                                Intent intent = new Intent(getActivity(), SarafihaActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        final JSONObject league = (JSONObject) detail.get(4);
                                                        // Element 4's type 1 switches to page 1, and type 3
                                                        // opens its link; any other type does nothing. A
                                                        // read error falls back to page 1.
                                                        highlightNewComponent.league.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    if (league.getInt("type") == 1) {
                                                                        MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                        MainActivity.bottomBar.selectTabAtPosition(1);
                                                                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                    } else if (league.getInt("type") == 3) {
                                                                        CustomTabs.openTab(getContext(), league.getString("link"));
                                                                    }
                                                                } catch (JSONException e) {
                                                                    MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                    MainActivity.bottomBar.selectTabAtPosition(1);
                                                                    MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                }
                                                            }
                                                        });
                                                        highlightNewComponent.portfolio.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Intent intent = new Intent(getActivity(), PortfoActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        });
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    try {
                                                        highlightComponent = new HighlightComponent(getActivity(), getActivity(), detail);
                                                        content2.addView(highlightComponent);

                                                        final JSONObject convert = (JSONObject) detail.get(3);
                                                        // In the older layout, element 3's type 2 opens the
                                                        // game list or a login prompt, and 3 opens its link.
                                                        // Any other type opens PortfoActivity and records an
                                                        // analytics event. A JSON error goes to page 3.
                                                        highlightComponent.cardConvert.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    if (convert.getInt("type") == 2) {
                                                                        if (AppController.getInstance().getPrefManger().getLogin()) {
                                                                            Intent intent = new Intent(getActivity(), GameListActivity.class);
                                                                            getActivity().startActivity(intent);
                                                                        } else {
                                                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                                                                new LoginDialog(getActivity(), Lang.t("برای شرکت در مسابقات باید وارد حساب کاربری خود بشوید.در صورتی که حساب کاربری ندارید یک حساب به رایگان بسازید.", "Sign in to take part in the contests. If you don't have an account yet, creating one is free.")).show();
                                                                            else
                                                                                new LoginDialog(getActivity(), "To participate in games, you must log in to your account. If you do not have an account, create an account for free.").show();
                                                                        }
                                                                    } else if (convert.getInt("type") == 3) {
                                                                        CustomTabs.openTab(getContext(), convert.getString("link"));
                                                                    } else {
                                                                        Intent intent = new Intent(getActivity(), PortfoActivity.class);
                                                                        getActivity().startActivity(intent);
                                                                        AdTraceEvent predictEvent = new AdTraceEvent("amf8of");
                                                                        predictEvent.addEventParameter("market", ServerUrls.Market);
                                                                        AdTrace.trackEvent(predictEvent);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                    MainActivity.bottomBar.selectTabAtPosition(3);
                                                                    MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                }
                                                            }
                                                        });
                                                        final JSONObject watch = (JSONObject) detail.get(2);
                                                        // Element 2's type 2 records an event and switches
                                                        // to page 1, and 5 opens ClubActivity. Any other
                                                        // type sets isBookmark and switches to page 3. A
                                                        // JSON error opens SarafihaActivity.
                                                        highlightComponent.cardWatchlist.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    if (watch.getInt("type") == 2) {
                                                                        AdTraceEvent predictEvent = new AdTraceEvent("syl7y2");
                                                                        predictEvent.addEventParameter("market", ServerUrls.Market);
                                                                        AdTrace.trackEvent(predictEvent);
                                                                        MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                        MainActivity.bottomBar.selectTabAtPosition(1);
                                                                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                    }else if (watch.getInt("type") == 5) {
                                                                        Intent intent = new Intent(getActivity(), ClubActivity.class);
                                                                        getActivity().startActivity(intent);
                                                                    } else {
                                                                        MainActivity.isBookmark = true;
                                                                        MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                        MainActivity.bottomBar.selectTabAtPosition(3);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    Intent intent = new Intent(getActivity(), SarafihaActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                        highlightComponent.cardPredict.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                AdTraceEvent predictEvent = new AdTraceEvent("p52dc3");
                                                                predictEvent.addEventParameter("market", ServerUrls.Market);
                                                                AdTrace.trackEvent(predictEvent);
                                                                Intent intent = new Intent(getActivity(), HomeNavigator.dailyPredictActivity());
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        final JSONObject info = (JSONObject) detail.get(1);
                                                        // Element 1's type 1 records an event and opens
                                                        // SarafihaActivity, 3 opens its link, and any other
                                                        // type switches to page 1. A JSON error opens
                                                        // SarafihaActivity.
                                                        highlightComponent.cardExchange.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    if (info.getInt("type") == 1) {
                                                                        AdTraceEvent sarafiEvent = new AdTraceEvent("y28940");
                                                                        sarafiEvent.addEventParameter("market", ServerUrls.Market);
                                                                        AdTrace.trackEvent(sarafiEvent);
                                                                        Intent intent = new Intent(getActivity(), SarafihaActivity.class);
                                                                        startActivity(intent);

                                                                    } else if (info.getInt("type") == 3) {
                                                                        CustomTabs.openTab(getContext(), info.getString("link"));
                                                                    } else {
                                                                        MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                        MainActivity.bottomBar.selectTabAtPosition(1);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    Intent intent = new Intent(getActivity(), SarafihaActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else if (contentType.compareTo("13") == 0) {//Top Info
                                                // The description is the string form of the first
                                                // detail element, for either language.
                                                String description = "";
                                                try {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        description = (detail.get(0)).toString();
                                                    } else {
                                                        description = (detail.get(0)).toString();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    // Non-fa users get fixed English lines with units.
                                                    // fa users get Lang.t lines with the percent sign
                                                    // before the number, plus a USDT price line from the
                                                    // stored dollar price. For btcMarketPercentage 52.1,
                                                    // the English line reads BTC Dominance: 52.1%, while
                                                    // the fa branch puts its label before %52.1.
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") != 0) {
                                                        JSONObject item = ((JSONObject) detail.get(1));
                                                        if (item.has("totalMarketCap"))
                                                            infoList.add("Total Market Cap: $" + item.getString("totalMarketCap") + " Trillion ");
                                                        if (item.has("usdTotalMarketCap"))
                                                            infoList.add("24h Volume: $" + item.getString("usdTotalMarketCap") + " Billion");
                                                        if (item.has("btcMarketPercentage"))
                                                            infoList.add("BTC Dominance: " + item.getString("btcMarketPercentage") + "%");
                                                        if (item.has("ethMarketPercentage"))
                                                            infoList.add("ETH Dominance: " + item.getString("ethMarketPercentage") + "%");
                                                    } else {
                                                        JSONObject item = ((JSONObject) detail.get(1));
                                                        if (item.has("totalMarketCap"))
                                                            infoList.add(Lang.t("ارزش کل بازار: ", "Total market cap: ") + item.getString("totalMarketCap") + Lang.t(" تریلیون دلار", "T USD"));
                                                        if (item.has("usdTotalMarketCap"))
                                                            infoList.add(Lang.t("حجم معاملات روزانه: ", "24h volume: ") + item.getString("usdTotalMarketCap") + Lang.t(" میلیارد دلار", "B USD"));
                                                        if (item.has("btcMarketPercentage"))
                                                            infoList.add(Lang.t("تسلط بیت کوین: ", "BTC dominance: ") + "%" + item.getString("btcMarketPercentage"));
                                                        if (item.has("ethMarketPercentage"))
                                                            infoList.add(Lang.t("تسلط اتریوم: ", "ETH dominance: ") + "%" + item.getString("ethMarketPercentage"));
                                                        infoList.add(Lang.t("قیمت تتر: ", "USDT price: ") + AppController.getInstance().getPrefManger().getDollarPrice() + Lang.t(" تومان", " IRT"));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // A component is added only when there is at least
                                                // one line. In the fa branch, the price line
                                                // guarantees one whenever element 1 was read.
                                                if (infoList.size() > 0) {
                                                    topInfoComponent = new TopInfoComponent(getActivity(), infoList, description, getActivity());
                                                    content2.addView(topInfoComponent);
                                                }
                                            } else if (contentType.compareTo("14") == 0) {//Leauge Ranking
                                                try {
                                                    String leagueTitle = obj.getString("name");
                                                    Log.d("leauge", detail.toString() + " --");
                                                    // The ranking needs more than two entries and shows
                                                    // exactly the first three; entries after the third
                                                    // are ignored. A row missing a field is dropped, so
                                                    // fewer than three may appear.
                                                    if (detail.length() > 2) {
                                                        for (int d = 0; d < 3; d++) {
                                                            try {
                                                                JSONObject json_data = detail.getJSONObject(d);
                                                                Friend item = new Friend();
                                                                item.setId(json_data.getString("rank"));
                                                                item.setUserId(json_data.getString("userId"));
                                                                item.setCoin(json_data.getString("currentCurrency"));
                                                                item.setImage(json_data.getString("userImage"));
                                                                item.setName(json_data.getString("username"));
                                                                item.setGains(json_data.getString("gainPercent"));
                                                                leagueList.add(item);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        // Only the fa layout gets the ranking component,
                                                        // although the rows are parsed for every language.
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            leagueRankingComponent = new LeagueRankingComponent(getActivity(), getActivity(), leagueTitle, leagueList);
                                                            content2.addView(leagueRankingComponent);
                                                        }
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (contentType.compareTo("15") == 0) {//Banner 2
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = detail.getJSONObject(j);
                                                        BannerModel bannerModel = new BannerModel();
                                                        bannerModel.setId(item.getString("ID"));
                                                        bannerModel.setSlideImageUrl(item.getString("slideImageUrl"));
                                                        bannerModel.setSlideTypeId(item.getString("slideTypeId"));
                                                        bannerModel.setInternalId(item.getString("internalId"));
                                                        bannerModel.setExternalUrl(item.getString("externalUrl"));
                                                        if (item.has("internalString"))
                                                            bannerModel.setInternalString(item.getString("internalString"));
                                                        else
                                                            bannerModel.setInternalString("");
                                                        Log.d("banner", item.getString("slideImageUrl"));
                                                        bannerList2.add(bannerModel);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                Log.d("banner size", bannerList2.size() + " - ");
                                                if (bannerList2.size() > 0) {
                                                    try {
                                                        banner2Component = new Banner2Component(getActivity());
                                                        banner2Component.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(banner2Component);
                                                        // Existing slides are cleared before the new list is
                                                        // set.
                                                        banner2Component.removeItems();
                                                        banner2Component.setSlideshow(bannerList2, getActivity());
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }

                                            } else if (contentType.compareTo("16") == 0) {//VIP content
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        Log.d("infooo", item.toString() + " --" );
                                                        Content content = new Content();
                                                        ArrayList<String> tags = new ArrayList<>();
                                                        content.setId(item.getString("id"));
                                                        content.setTitle(item.getString("title"));
                                                        if (item.has("tags")) {
                                                            for (int k = 0; k < item.getJSONArray("tags").length(); k++) {
                                                                tags.add(item.getJSONArray("tags").getString(k));
                                                            }
                                                            content.setTags(tags);
                                                        }
                                                        if (item.has("isVip")) {
                                                            content.setVip(item.getBoolean("isVip"));
                                                        }
                                                        if (item.has("isClub")) {
                                                            content.setClub(item.getBoolean("isClub"));
                                                        }
                                                        if (item.has("hasVipSubscription")) {
                                                            content.setHasVipSubscription(item.getBoolean("hasVipSubscription"));
                                                        }
                                                        content.setFeaturedImageUrl(item.getString("image"));
                                                        if (item.has("level")){
                                                            content.setLevel(item.getString("level"));
                                                        }
                                                        // VIP items also take insertTime as their publish
                                                        // date.
                                                        if (item.has("insertTime")){
                                                            content.setPublishDate(item.getString("insertTime"));
                                                        }
                                                        viewContentList.add(content);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (viewContentList.size() > 0) {
                                                    try {
                                                        HorizontalVIPContentAdapter adapter = new HorizontalVIPContentAdapter(getActivity(), viewContentList);
                                                        HorizontalVIPContentComponent component = new HorizontalVIPContentComponent(getActivity(), contentId, contentTitle);
                                                        component.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(component);
                                                        component.setRecyclerView(adapter);
                                                        component.setTextContent(contentTitle, contentImage);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }

                                            } else if (contentType.compareTo("17") == 0) {//Grid Content
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        Log.d("infooo", item.toString() + " --" );
                                                        Content content = new Content();
                                                        ArrayList<String> tags = new ArrayList<>();
                                                        content.setId(item.getString("id"));
                                                        content.setTitle(item.getString("title"));
                                                        if (item.has("tags")) {
                                                            for (int k = 0; k < item.getJSONArray("tags").length(); k++) {
                                                                tags.add(item.getJSONArray("tags").getString(k));
                                                            }
                                                            content.setTags(tags);
                                                        }
                                                        if (item.has("isVip")) {
                                                            content.setVip(item.getBoolean("isVip"));
                                                        }
                                                        if (item.has("isClub")) {
                                                            content.setClub(item.getBoolean("isClub"));
                                                        }
                                                        if (item.has("hasVipSubscription")) {
                                                            content.setHasVipSubscription(item.getBoolean("hasVipSubscription"));
                                                        }
                                                        content.setFeaturedImageUrl(item.getString("image"));
                                                        if (item.has("level")){
                                                            content.setLevel(item.getString("level"));
                                                        }
                                                        viewContentList.add(content);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (viewContentList.size() > 0) {
                                                    try {
                                                        GridContentAdapter adapter = new GridContentAdapter(getActivity(), viewContentList);
                                                        GridNewContentComponent component = new GridNewContentComponent(getActivity(), contentId, contentTitle);
                                                        component.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(component);
                                                        component.setRecyclerView(adapter);
                                                        component.setTextContent(contentTitle, contentImage);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    Log.d("detail name", detail.length() + " -- ");
                                }
                            } catch (Exception jse) {
                                // Any exception that no section caught lands here and ends
                                // processing of this answer. Components added so far stay, and the
                                // progress views were already hidden.
                                jse.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load stops the spinners and shows the retry view. errorCount rises
                    // on every failure and never falls here, so the fourth failure and every later
                    // one hide the retry view and renew the token: a refresh when isLogin is true,
                    // client credentials otherwise.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(R.string.noconnection);
                    errorCount++;
                    if (errorCount > 3) {
                        nonet.setVisibility(View.GONE);
                        if (isLogin == true) {
                            getRefreshToken();
                        } else {
                            getToken();
                        }
                    }

                }
            }) {
                // Headers are built when the request is sent: the user token while logged in,
                // otherwise the guest client token, plus the app language in the local header.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        String auth = "Bearer " + AppController.getInstance().getPrefManger().getUserToken();
                        headers.put("Authorization", auth);
                    } else {
                        String auth = "Bearer " + AppController.getInstance().getPrefManger().getToken();
                        headers.put("Authorization", auth);
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };
            // Volley's DefaultRetryPolicy gives a 5000 ms first timeout, DEFAULT_MAX_RETRIES (1)
            // retry and a backoff of 2.0, so the retry waits 5000 + 5000 × 2 = 15000 ms.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 2.0f));
            // The shared app queue delivers responses on the main thread, which is why the
            // handlers can touch views directly.
            AppController.getInstance().addToRequestQueue(req);
        } else {
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Refresh token
     */
    public void getRefreshToken() {
        // Refreshes the user's access token with the refresh_token grant. On statusCode 200 it
        // stores the new access and refresh tokens and reloads the list. On 401 or 403 it signs
        // out a non-Google session, clears the stored profile fields and falls back to getToken. A
        // Google session is left alone, and nothing reloads.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "oauth/token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("see 2", "token response received");
                // A body equal to the string 0 is ignored, with no reload.
                if(response.toString().compareTo("0")!=0){
                try{
                    JSONObject obj = new JSONObject(response);


                    // statusCode is read from the body, so it must be present. Without it, the
                    // JSONException is logged and nothing else happens.
                    if(obj.getString("statusCode").compareTo("403") == 0 || obj.getString("statusCode").compareTo("401") == 0){
                        if(!AppController.getInstance().getPrefManger().getGoogleLogin()) {

                            // Each stored identity field is emptied before the guest token is
                            // requested.
                            AppController.getInstance().getPrefManger().setLogout();
                            AppController.getInstance().getPrefManger().setUserId("");
                            AppController.getInstance().getPrefManger().setName("");
                            AppController.getInstance().getPrefManger().setUserToken("");
                            AppController.getInstance().getPrefManger().setMobile("");
                            AppController.getInstance().getPrefManger().setEmail("");
                            AppController.getInstance().getPrefManger().setLat("");
                            AppController.getInstance().getPrefManger().setLng("");
                            getToken();
                        }

                    }else if (obj.getString("statusCode").compareTo("200") == 0) {

                            // The new tokens are stored before getData runs, because its headers
                            // read the token from the preferences when the request is sent.
                            AppController.getInstance().getPrefManger().setUserToken(obj.getString("access_token"));

                            AppController.getInstance().getPrefManger().setRefreshToken(obj.getString("refresh_token"));




                        getData(true);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());


                // A non-Google session is cleared here only when the server answered; timeouts
                // and lost connectivity leave it in place.
                if(!AppController.getInstance().getPrefManger().getGoogleLogin() && error.networkResponse != null) {

                    AppController.getInstance().getPrefManger().setLogout();
                    AppController.getInstance().getPrefManger().setUserId("");
                    AppController.getInstance().getPrefManger().setName("");
                    AppController.getInstance().getPrefManger().setUserToken("");
                    AppController.getInstance().getPrefManger().setMobile("");
                    AppController.getInstance().getPrefManger().setEmail("");
                    AppController.getInstance().getPrefManger().setLat("");
                    AppController.getInstance().getPrefManger().setLng("");

                    getToken();
                }

                NetworkResponse networkResponse = error.networkResponse;
                // Only a server error that has a body is decoded, using the charset from its
                // headers with utf-8 as the default, and logged as JSON.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                        Log.d("errorre", (new JSONObject(res)).toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not a JSON object
                        e2.printStackTrace();
                    }
                }





            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                // Form fields for the refresh grant. A null stored refresh token or device code
                // becomes an empty string through checkParams.
                Map<String, String> params = new HashMap<String, String>();

                Log.d("SSs", "SEND POST");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", AppController.getInstance().getPrefManger().getRefreshToken());


                params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());


                return checkParams(params);

            }


        };

        AppController.getInstance().addToRequestQueue(strReq);


    }


    /**
     * Getting token
     */
    public void getToken() {
        // Requests a guest token with the client_credentials grant. On success it stores the
        // access token and the device code from device_info, then reloads the list with
        // getData(true).
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "oauth/token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("see 2", "token response received");
                // A body equal to the string 0 is ignored, with no reload.
                if(response.toString().compareTo("0")!=0){
                    try{
                        JSONObject obj = new JSONObject(response);


                        // The guest token is stored before device_info is read. A reply without
                        // device_info still leaves a usable token, but the exception skips the
                        // reload.
                        AppController.getInstance().getPrefManger().setToken(obj.getString("access_token"));
                        Log.d("ressponse", "access token received");
                        AppController.getInstance().getPrefManger().setDeviceCode(obj.getJSONObject("device_info").getString("device_code"));

                        getData(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());

                // A failure shows the no-connection notice, whose retry (or a pull) loads again,
                // instead of queuing the same request again at once.
                nonet.setVisibility(View.VISIBLE);

                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                        Log.d("errorre", (new JSONObject(res)).toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not a JSON object
                        e2.printStackTrace();
                    }
                }





            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                // The guest request identifies the device with a capitalised maker and model name,
                // the version code and ANDROID_ID. device_code is sent only once one has been
                // stored, so the first request goes without it and its reply supplies one for
                // later requests.
                Map<String, String> params = new HashMap<String, String>();


                Log.d("SSs", "SEND POST");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "client_credentials");
                params.put("phone_model", getDeviceName());
                params.put("app_version", "" + versioncode);
                params.put("android_id", "" + androidId);
                params.put("imei_code", "");
                if(AppController.getInstance().getPrefManger().getDeviceCode().compareTo("")!=0){
                    params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());
                }











                // checkParams turns any null value into an empty string before Volley encodes the
                // form.
                return checkParams(params);

            }


        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Pull-to-refresh. When online, errorCount returns to 0 and the list reloads, and getData's
     * handlers stop the spinner. When offline, a toast shows and the spinner is stopped here,
     * because no handler would stop it.
     */
    @Override
    public void onRefresh() {

        if(cd.isConnectingToInternet()) {
            errorCount = 0;
            getData(true);
        }else{

            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);}
    }

    /**
     * Wire the Home hero card (balance, league stats, journey steps). Every
     * lookup is null-safe: views that don't exist in the layout are simply
     * skipped.
     */
    private void setupHomeHero(View view) {
        // One try covers every lookup and listener. The first exception skips all wiring after it,
        // including the theme and the first hero refresh.
        try {
            homeCoinBalance = view.findViewById(R.id.home_coin_balance);
            homeCoinUsd = view.findViewById(R.id.home_coin_usd);
            homeOnboarding = view.findViewById(R.id.home_onboarding);
            homeStepBar1 = view.findViewById(R.id.home_step_bar1);
            homeStepBar2 = view.findViewById(R.id.home_step_bar2);
            homeStepBar3 = view.findViewById(R.id.home_step_bar3);
            homeStep1Dot = view.findViewById(R.id.home_step1_dot);
            homeStep2Dot = view.findViewById(R.id.home_step2_dot);
            homeStep3Dot = view.findViewById(R.id.home_step3_dot);
            homeStep1Text = view.findViewById(R.id.home_step1_text);
            homeStep2Text = view.findViewById(R.id.home_step2_text);
            homeStep3Text = view.findViewById(R.id.home_step3_text);
            homeStepCount = view.findViewById(R.id.home_step_count);

            // league card
            homeLeagueStats = view.findViewById(R.id.home_league_stats);
            homeLeagueSubtitle = view.findViewById(R.id.home_league_subtitle);
            homeLeagueRank = view.findViewById(R.id.home_league_rank);
            homeLeaguePnl = view.findViewById(R.id.home_league_pnl);
            homeLeagueCta = view.findViewById(R.id.home_league_cta);
            homeLeagueCard = view.findViewById(R.id.home_league_card);
            homeLeagueTitle = view.findViewById(R.id.home_league_title);
            homeLeagueTileRank = view.findViewById(R.id.home_league_tile_rank);
            homeLeagueTilePnl = view.findViewById(R.id.home_league_tile_pnl);
            homeLeagueRankLabel = view.findViewById(R.id.home_league_rank_label);
            homeLeaguePnlLabel = view.findViewById(R.id.home_league_pnl_label);
            // homeOnboardingCard and homeOnboarding reference the same view: one typed as a card
            // for theming, the other as a plain View for visibility.
            homeOnboardingCard = view.findViewById(R.id.home_onboarding);
            homeOnboardingTitle = view.findViewById(R.id.home_onboarding_title);
            homeOnboardingDismissIcon = view.findViewById(R.id.home_onboarding_dismiss);
            homeConvertCta = view.findViewById(R.id.home_convert_cta);
            homeLeagueCountdownRow = view.findViewById(R.id.home_league_countdown_row);
            homeLeagueCountdown = view.findViewById(R.id.home_league_countdown);
            homeLeagueCountdownLabel = view.findViewById(R.id.home_league_countdown_label);
            homeQaCard = view.findViewById(R.id.home_qa_card);

            // quick-action tiles
            android.view.View qaConvert = view.findViewById(R.id.home_qa_convert);
            android.view.View qaPredict = view.findViewById(R.id.home_qa_predict);
            android.view.View qaPortfolio = view.findViewById(R.id.home_qa_portfolio);
            android.view.View qaExchange = view.findViewById(R.id.home_qa_exchange);
            // Quick actions: convert switches to page 3, portfolio and exchange open their
            // activities, and predict opens the activity HomeNavigator names.
            if (qaConvert != null) qaConvert.setOnClickListener(c -> MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true));
            if (qaPredict != null) qaPredict.setOnClickListener(c ->
                    startActivity(new android.content.Intent(getActivity(), HomeNavigator.dailyPredictActivity())));
            if (qaPortfolio != null) qaPortfolio.setOnClickListener(c ->
                    startActivity(new android.content.Intent(getActivity(), app.prinenix.view.activity.PortfoActivity.class)));
            if (qaExchange != null) qaExchange.setOnClickListener(c ->
                    startActivity(new android.content.Intent(getActivity(), SarafihaActivity.class)));

            // journey CTAs
            android.view.View coinHelp = view.findViewById(R.id.home_coin_help);



            android.view.View step1 = view.findViewById(R.id.home_step1);
            android.view.View step2 = view.findViewById(R.id.home_step2);
            android.view.View step3 = view.findViewById(R.id.home_step3);
            android.view.View onboardingDismiss = view.findViewById(R.id.home_onboarding_dismiss);

            // coin card button
            if (homeConvertCta != null) homeConvertCta.setOnClickListener(c -> onCoinCtaClick());
            // The coin help link opens page 2, the same page the coin button opens when the
            // balance is zero.
            if (coinHelp != null) coinHelp.setOnClickListener(c ->
                    MainActivity.mBottomNavigationViewPager.setCurrentItem(2, true));
            // The league button and the second journey step record the league entry
            // and open the league tab.
            android.view.View.OnClickListener openLeague = c -> {
                // The flag is written before the page switch, so the next bindOnboarding marks the
                // second step done.
                markEnteredLeague();
                MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
            };
            if (homeLeagueCta != null) homeLeagueCta.setOnClickListener(openLeague);
            if (step2 != null) step2.setOnClickListener(openLeague);
            // The first journey step opens page 0, and the third opens page 2.
            if (step1 != null) step1.setOnClickListener(c -> MainActivity.mBottomNavigationViewPager.setCurrentItem(0, true));
            if (step3 != null) step3.setOnClickListener(c -> MainActivity.mBottomNavigationViewPager.setCurrentItem(2, true));
            // The dismissal is saved first, so later binds keep the card hidden even though this
            // handler only hides it for now.
            if (onboardingDismiss != null) onboardingDismiss.setOnClickListener(c -> {
                getHomeFlags().edit().putBoolean(KEY_ONB_DISMISSED, true).apply();
                if (homeOnboarding != null) homeOnboarding.setVisibility(android.view.View.GONE);
            });

            // Theme before refresh: applyHomeHeroTheme ends in bindOnboarding, and refreshHomeHero
            // binds again after updating the balance. onResume runs the same pair, so on first
            // display both run twice and two league requests go out.
            applyHomeHeroTheme();
            refreshHomeHero();
        } catch (Exception e) {
            Log.d(TAG, "setupHomeHero: " + e.getMessage());
        }
    }

    /**
     * Home-hero theming — every colour comes from a resource and follows the
     * dark-mode preference. Failure-proof (logs, never throws).
     */
    private void applyHomeHeroTheme() {
        // A layout without the league card gets no theming here at all, not even for the
        // onboarding card, and bindOnboarding is not called from this method.
        if (homeLeagueCard == null) return;
        try {
            boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
            // Each colour choice puts the dark-mode value first and the light-mode value second.
            // In dark mode, secondary and tertiary text share one colour.
            int surface = getResources().getColor(dark ? R.color.darkestGray : R.color.ds_surface);
            int textPri = getResources().getColor(dark ? R.color.white : R.color.ds_text_primary);
            int textSec = getResources().getColor(dark ? R.color.whitee : R.color.ds_text_secondary);
            int textTer = getResources().getColor(dark ? R.color.whitee : R.color.ds_text_tertiary);
            int tile = dark ? R.drawable.ds_stat_card_dark : R.drawable.ds_bg_sunken;
            // 1dp rim around the card in dark mode, none in light mode
            int stroke = dark ? Math.round(1 * getResources().getDisplayMetrics().density) : 0;
            int edge = getResources().getColor(R.color.colorPrimaryLight);

            // At a screen density of 2.75, the dark rim is Math.round(2.75) = 3 px. In light mode
            // a width of 0 removes the rim, while the stroke colour stays set.
            homeLeagueCard.setCardBackgroundColor(surface);
            homeLeagueCard.setStrokeColor(edge);
            homeLeagueCard.setStrokeWidth(stroke);
            if (homeLeagueTitle != null) homeLeagueTitle.setTextColor(textPri);
            if (homeLeagueSubtitle != null) homeLeagueSubtitle.setTextColor(textSec);
            if (homeLeagueRank != null) homeLeagueRank.setTextColor(textPri);
            if (homeLeagueRankLabel != null) homeLeagueRankLabel.setTextColor(textSec);
            if (homeLeaguePnlLabel != null) homeLeaguePnlLabel.setTextColor(textSec);
            if (homeLeagueTileRank != null) homeLeagueTileRank.setBackgroundResource(tile);
            if (homeLeagueTilePnl != null) homeLeagueTilePnl.setBackgroundResource(tile);
            if (homeLeagueCountdownLabel != null) homeLeagueCountdownLabel.setTextColor(textSec);

            // quick-action tile grid: themed like the league card, labels tinted with
            // the secondary text colour
            if (homeQaCard != null) {
                homeQaCard.setCardBackgroundColor(surface);
                homeQaCard.setStrokeColor(edge);
                homeQaCard.setStrokeWidth(stroke);
                // Every TextView in the tile grid takes the secondary text colour. Buttons count
                // too, since they extend TextView.
                tintLabelsRecursive(homeQaCard, textSec);
            }

            // onboarding card + its adaptive parts
            if (homeOnboardingCard != null) {
                homeOnboardingCard.setCardBackgroundColor(surface);
                homeOnboardingCard.setStrokeColor(edge);
                homeOnboardingCard.setStrokeWidth(stroke);
            }
            if (homeOnboardingTitle != null) homeOnboardingTitle.setTextColor(textPri);
            if (homeStepCount != null) homeStepCount.setTextColor(textSec);
            if (homeOnboardingDismissIcon != null)
                homeOnboardingDismissIcon.setColorFilter(textTer);

            // Step colours also depend on the theme, so the stepper is bound again after the cards
            // are coloured.
            bindOnboarding();
        } catch (Exception e) {
            Log.d(TAG, "applyHomeHeroTheme: " + e.getMessage());
        }
    }

    // -----------------------------------------------------------------
    // Local home flags (SharedPreferences).

    private android.content.SharedPreferences getHomeFlags() {
        // Needs an attached activity; if getActivity() returns null, this throws.
        return getActivity().getSharedPreferences(HOME_FLAGS, android.content.Context.MODE_PRIVATE);
    }

    private void markEnteredLeague() {
        // apply writes asynchronously. A failure, such as a detached fragment, is ignored, and the
        // step stays undone.
        try { getHomeFlags().edit().putBoolean(KEY_ENTERED_LEAGUE, true).apply(); } catch (Exception ignored) {}
    }

    private void refreshHomeHero() {
        // Needs the balance view. A layout without it skips the whole hero refresh, league card
        // included.
        if (homeCoinBalance == null) return;
        try {
            // The stored coin string is reduced to its digits before animating; see parseCoins.
            long coins = parseCoins(AppController.getInstance().getPrefManger().getUserCoins());
            animateCoinBalance(coins);

            String usd = AppController.getInstance().getPrefManger().getUserCoinsInUsd();
            // A blank or exactly 0 USD value shows the league invitation instead of the equivalent
            // amount. A value such as 0.00 is neither blank nor 0, so it still shows as an amount.
            if (usd != null && usd.trim().length() != 0 && !usd.trim().equals("0")) {
                homeCoinUsd.setText(Lang.t("معادل ", "≈ ") + usd
                        + Lang.t(" دلار، آماده‌ی تبدیل به رمزارز", " USD, ready to convert to crypto"));
            } else {
                homeCoinUsd.setText(Lang.t(
                        "با شرکت در لیگ ترید، کوین رایگان بگیر و به رمزارز تبدیل کن",
                        "Join the trading league to earn free coins and convert them to crypto"));
            }
            // Then the button label, the stepper and a fresh league request follow in that order.
            // A throw in one skips the rest.
            updateCoinCta();

            bindOnboarding();
            loadLeagueCard();
        } catch (Exception e) {
            Log.d(TAG, "refreshHomeHero: " + e.getMessage());
        }
    }

    /**
     * Three states, checked in order: not logged in, logged in with zero coins, logged in with
     * coins. onCoinCtaClick tests the same states, so the label and the action change together
     * only if both methods are edited.
     */
    private void updateCoinCta() {
        if (homeConvertCta == null) return;
        boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
        long coins = parseCoins(AppController.getInstance().getPrefManger().getUserCoins());
        if (!loggedIn) {
            homeConvertCta.setText(Lang.t("ورود / ثبت‌نام", "Sign in / sign up"));
        } else if (coins <= 0) {
            homeConvertCta.setText(Lang.t("چطور کوین جمع کنم؟", "How do I collect coins?"));
        } else {
            homeConvertCta.setText(Lang.t("تبدیل به رمزارز", "Convert to crypto"));
        }
    }

    private void onCoinCtaClick() {
        try {
            boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
            long coins = parseCoins(AppController.getInstance().getPrefManger().getUserCoins());
            // A guest gets a login prompt; a zero balance opens page 2, where coinHelp also leads;
            // a positive balance opens WithdrawActivity. Any failure is logged.
            if (!loggedIn) {
                new LoginDialog(getActivity(),
                        Lang.t("برای جمع‌کردن کوین و تبدیل آن به رمزارز باید وارد حساب کاربری خود بشوید. اگر حساب نداری، رایگان بساز.",
                                "Sign in to collect coins and convert them to crypto. If you don't have an account, creating one is free.")).show();
            } else if (coins <= 0) {
                MainActivity.mBottomNavigationViewPager.setCurrentItem(2, true);
            } else {
                startActivity(new Intent(getActivity(), WithdrawActivity.class));
            }
        } catch (Exception e) {
            Log.d(TAG, "onCoinCtaClick: " + e.getMessage());
        }
    }

    /**
     * Drops every non-digit before parsing: 1,250 gives 1250, -30 gives 30, and 12.5 gives 125. A
     * null input, an empty result or a value beyond the long range gives 0.
     */
    private long parseCoins(String s) {
        try {
            return Long.parseLong(s.trim().replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0L;
        }
    }

    private void animateCoinBalance(long target) {
        try {
            if (homeCoinBalance == null) return;
            // An equal target leaves both the text and any running animation untouched.
            if (coinShownValue == target) return;
            // The first call starts from 0, because -1 marks that nothing has been shown yet.
            long from = coinShownValue < 0 ? 0 : coinShownValue;
            // Cancelling stops the old animator's updates, so two animators never write the text
            // at once.
            if (coinCountAnimator != null) coinCountAnimator.cancel();
            // Gaps above five million are shown at once instead of animated. For example, 0 to
            // 6,000,000 jumps, while 0 to 1,250 counts up over 700 ms.
            if (Math.abs(target - from) > 5000000L) {
                homeCoinBalance.setText(formatCoins(String.valueOf(target)));
                coinShownValue = target;
                return;
            }
            // The animator runs on floats. Each frame truncates the value to a long and formats it
            // with grouping commas.
            coinCountAnimator = ValueAnimator.ofFloat(from, target);
            coinCountAnimator.setDuration(700);
            coinCountAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (homeCoinBalance == null) return;
                    long v = ((Float) animation.getAnimatedValue()).longValue();
                    homeCoinBalance.setText(formatCoins(String.valueOf(v)));
                }
            });
            coinCountAnimator.start();
            // The target is recorded at the start, so a later call compares against where this
            // animation ends, not against the number on screen.
            coinShownValue = target;
        } catch (Exception e) {
            // Any failure falls back to showing the final value directly.
            homeCoinBalance.setText(formatCoins(String.valueOf(target)));
            coinShownValue = target;
        }
    }

    /**
     * Fetches the trading-game state to fill the league card. Nothing is sent without the stats
     * view or without connectivity. A failed request only logs, so the card keeps whatever it
     * showed before.
     */
    private void loadLeagueCard() {
        if (homeLeagueStats == null) return;
        try {
            // An absent detector or no connectivity sends nothing.
            if (cd == null || !cd.isConnectingToInternet()) return;
            final String url = ServerUrls.URL + "trading-game/";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The answer may arrive after detachment. The check keeps the
                                // handler away from resources then.
                                if (!isAdded() || homeLeagueStats == null) return;
                                JSONObject content = response.getJSONObject("content");
                                // content must be an object. status and isUserRegistered are
                                // optional, and missing ones count as empty and false, which leads
                                // to the join state.
                                String status = content.has("status") ? content.getString("status") : "";
                                boolean isRegistered = content.has("isUserRegistered") && content.getBoolean("isUserRegistered");

                                // countdown until the season ends / starts
                                startLeagueCountdown(content, status);

                                // An ended season takes priority over registration: even a
                                // registered user sees the ended text and no stats.
                                if ("Ended".equals(status)) {
                                    homeLeagueStats.setVisibility(View.GONE);
                                    if (homeLeagueSubtitle != null) {
                                        homeLeagueSubtitle.setText(Lang.t(
                                                "این فصل تمام شد؛ فصل بعدی به‌زودی شروع می‌شود",
                                                "This season has ended; the next one starts soon"));
                                    }
                                    if (homeLeagueCta != null) {
                                        homeLeagueCta.setText(Lang.t("مشاهده‌ی نتایج لیگ", "View the league results"));
                                    }
                                } else if (isRegistered) {
                                    if (content.has("userRank")) {
                                        // The rank text keeps its previous value when userRank is
                                        // absent.
                                        homeLeagueRank.setText("#" + content.getString("userRank"));
                                    }
                                    if (content.has("gainPercent")) {
                                        // gainPercent is shown as sent, prefixed with + when it
                                        // parses to zero or more. 3.2 gives +3.2% in the up
                                        // colour, and -1.5 gives -1.5% in the down colour. An
                                        // unparseable value counts as 0, so it also gets a + and
                                        // the up colour.
                                        double gain = 0;
                                        try { gain = Double.parseDouble(content.getString("gainPercent")); } catch (Exception ignored) {}
                                        String sign = gain >= 0 ? "+" : "";
                                        homeLeaguePnl.setText(sign + content.getString("gainPercent") + "%");
                                        homeLeaguePnl.setTextColor(getResources().getColor(
                                                gain < 0 ? R.color.ds_down : R.color.ds_up));
                                    }
                                    homeLeagueStats.setVisibility(View.VISIBLE);
                                    if (homeLeagueSubtitle != null) {
                                        homeLeagueSubtitle.setText(Lang.t(
                                                "رتبه‌ات را بالا ببر و کوین بیشتری بگیر",
                                                "Climb the table and earn more coins"));
                                    }
                                    if (homeLeagueCta != null) {
                                        homeLeagueCta.setText(Lang.t("ادامه در لیگ ترید", "Continue in the trading league"));
                                    }
                                } else {
                                    // Any other status with an unregistered user hides the stats
                                    // and shows the join text.
                                    homeLeagueStats.setVisibility(View.GONE);
                                    if (homeLeagueSubtitle != null) {
                                        homeLeagueSubtitle.setText(Lang.t(
                                                "با معامله‌ی بدون ریسک، رتبه بگیر و کوین جایزه ببر",
                                                "Trade risk-free, climb the table and win coins"));
                                    }
                                    if (homeLeagueCta != null) {
                                        homeLeagueCta.setText(Lang.t("شرکت در لیگ ترید", "Join the trading league"));
                                    }
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "loadLeagueCard parse: " + e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "loadLeagueCard err: " + (error != null ? error.getMessage() : "null"));
                        }
                    }) {
                // Same header scheme as the main-page request, built when the request is sent.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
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
        } catch (Exception e) {
            Log.d(TAG, "loadLeagueCard: " + e.getMessage());
        }
    }

    /**
     * Shows a live countdown to the season's end while it runs, or to its start while it is
     * scheduled. Any other status, a missing date or a date already past hides the row. Any
     * previous timer is cancelled first, so two timers never write the same view.
     */
    private void startLeagueCountdown(JSONObject content, String status) {
        if (homeLeagueCountdownRow == null) return;
        try {
            if (leagueCountdownTimer != null) {
                leagueCountdownTimer.cancel();
                leagueCountdownTimer = null;
            }
            String target = null;
            String label = null;
            // Status strings are matched exactly and case-sensitively: Started counts down to
            // dateEnd, and Scheduled to dateStart.
            if ("Started".equals(status) && content.has("dateEnd")) {
                target = content.getString("dateEnd");
                label = Lang.t("تا پایان فصل", "until the season ends");
            } else if ("Scheduled".equals(status) && content.has("dateStart")) {
                target = content.getString("dateStart");
                label = Lang.t("تا شروع فصل", "until the season starts");
            }
            if (target == null) {
                homeLeagueCountdownRow.setVisibility(View.GONE);
                return;
            }
            // Time left is the parsed date minus the device clock, so a skewed device clock shifts
            // the countdown by the same amount.
            long millis = FuturesFormat.parseServerDate(target) - System.currentTimeMillis();
            if (millis <= 0) {
                homeLeagueCountdownRow.setVisibility(View.GONE);
                return;
            }
            if (homeLeagueCountdownLabel != null) homeLeagueCountdownLabel.setText(label);
            homeLeagueCountdownRow.setVisibility(View.VISIBLE);
            // Ticks every 1000 ms. CountDownTimer calls back on the thread that created it, here
            // the main thread, and onFinish hides the row at zero.
            leagueCountdownTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long ms) {
                    if (homeLeagueCountdown != null) homeLeagueCountdown.setText(formatDuration(ms));
                }
                @Override
                public void onFinish() {
                    if (homeLeagueCountdownRow != null) homeLeagueCountdownRow.setVisibility(View.GONE);
                }
            }.start();
        } catch (Exception e) {
            // Any failure, such as an unparseable date, hides the row.
            homeLeagueCountdownRow.setVisibility(View.GONE);
            Log.d(TAG, "startLeagueCountdown: " + e.getMessage());
        }
    }

    /**
     * Splits milliseconds into days plus a zero-padded clock. 93,784,000 ms is 93,784 s, which is
     * 1 day, 2 h, 3 min and 4 s, and reads 1d  02:03:04 in English; below a day only 02:03:04
     * remains. Locale.US keeps ASCII digits in both languages.
     */
    private String formatDuration(long millis) {
        long totalSec = millis / 1000;
        long days = totalSec / 86400;
        long hours = (totalSec % 86400) / 3600;
        long minutes = (totalSec % 3600) / 60;
        long seconds = totalSec % 60;
        if (days > 0) {
            return days + Lang.t(" روز  ", "d  ")
                    + String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Called from onPause. The timers are nulled so onResume's refresh starts new ones.
     * coinShownValue is left as it is, so an unchanged balance is not animated again.
     */
    private void cancelHeroTimers() {
        try { if (leagueCountdownTimer != null) { leagueCountdownTimer.cancel(); leagueCountdownTimer = null; } } catch (Exception ignored) {}
        try { if (coinCountAnimator != null) { coinCountAnimator.cancel(); coinCountAnimator = null; } } catch (Exception ignored) {}
    }

    /**
     * Returns the digits grouped with commas: 1234567 gives 1,234,567. When no digits remain, the
     * input is returned unchanged, or 0 when the input is null or blank.
     */
    private String formatCoins(String coinsStr) {
        try {
            long v = Long.parseLong(coinsStr.trim().replaceAll("[^0-9]", ""));
            return NumberFormat.getIntegerInstance(Locale.US).format(v);
        } catch (Exception e) {
            return coinsStr == null || coinsStr.trim().length() == 0 ? "0" : coinsStr;
        }
    }

    /**
     * Same digit cleaning as parseCoins; true only when the cleaned value is above zero.
     */
    private boolean coinsPositive(String coinsStr) {
        try { return Long.parseLong(coinsStr.trim().replaceAll("[^0-9]", "")) > 0; }
        catch (Exception e) { return false; }
    }

    // =================== Onboarding ===================
    private void bindOnboarding() {
        // Without the onboarding view, nothing is bound.
        if (homeOnboarding == null) return;
        try {
            // A dismissed card stays hidden whatever the progress.
            if (getHomeFlags().getBoolean(KEY_ONB_DISMISSED, false)) {
                homeOnboarding.setVisibility(View.GONE);
                return;
            }
            boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
            boolean entered = getHomeFlags().getBoolean(KEY_ENTERED_LEAGUE, false);
            // Step 1 is login, step 2 is the local league flag, and step 3 is a positive coin
            // balance. All three are read again on every bind.
            boolean hasCoins = coinsPositive(AppController.getInstance().getPrefManger().getUserCoins());

            applyStep(homeStepBar1, homeStep1Dot, homeStep1Text, loggedIn);
            applyStep(homeStepBar2, homeStep2Dot, homeStep2Text, entered);
            applyStep(homeStepBar3, homeStep3Dot, homeStep3Text, hasCoins);

            // With all three done, the card hides; otherwise it shows the count. For example, a
            // logged-in user with coins who never entered the league reads 2 of 3 steps done.
            int done = (loggedIn ? 1 : 0) + (entered ? 1 : 0) + (hasCoins ? 1 : 0);
            if (done >= 3) {
                homeOnboarding.setVisibility(View.GONE);
            } else {
                homeOnboarding.setVisibility(View.VISIBLE);
                homeStepCount.setText(
                        done + Lang.t(" از ۳ قدم انجام شد", " of 3 steps done"));
            }
        } catch (Exception e) {
            Log.d(TAG, "bindOnboarding: " + e.getMessage());
        }
    }

    // Sets the text color of every TextView inside the given view tree.
    private void tintLabelsRecursive(View v, int color) {
        try {
            // Depth-first. A TextView is tinted and not descended into; any other ViewGroup has
            // each of its children visited.
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            } else if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) tintLabelsRecursive(g.getChildAt(i), color);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * A step not yet done gets the border tint on its bar and dot and muted text. Null views are
     * skipped, and any styling failure is swallowed.
     */
    private void applyStep(View bar, View dot, TextView label, boolean done) {
        try {
            // Colours are read again on each call, so a theme change shows at the next bind. A
            // done step gets the brand colour on its bar and dot and the primary text colour on
            // its label.
            boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();

            // Theme-aware colors
            int accentColor = getResources().getColor(R.color.ds_brand);
            int borderColor = getResources().getColor(dark ? R.color.colorPrimaryLight : R.color.ds_border);
            int textPrimary = getResources().getColor(dark ? R.color.white : R.color.ds_text_primary);
            int textMuted = getResources().getColor(dark ? R.color.whitee : R.color.ds_text_secondary);


            // Colors for done / not done state
            ColorStateList tint = ColorStateList.valueOf(!done ? borderColor : accentColor);

            if (bar != null) {
                // A background tint keeps the drawable's shape and changes only its colour.
                bar.setBackgroundTintList(tint);


            }
            if (dot != null) {
                dot.setBackgroundTintList(tint);

            }

            // Text color
            if (label != null) {
                label.setTextColor(!done ? textMuted : textPrimary);
            }
        } catch (Exception ignored) {
            // Do not crash app from UI styling
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // - Resuming HomeFragment
        Log.d(TAG, "ONd RESUME" + currentPage);


        // Every resume re-themes the hero and reads login and balance from the preferences again,
        // so a change made on another screen shows on return. A fresh league request also goes
        // out.
        applyHomeHeroTheme();

        refreshHomeHero();
        // refreshData is cleared before reloading, so one request causes exactly one reload.
        if (refreshData) {
            refreshData = false;
            getData(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // - Pausing HomeFragment
        Log.d(TAG, "ONd Pause" + currentPage);
        // Stops the countdown and the coin animator while the tab is not in front.
        cancelHeroTimers();
    }

    @Override
    public void onStop() {
        super.onStop();
        // - Stopping HomeFragment
    }

    @Override
    public void onDestroyView() {
        // The ad components' banners belong to this view; onCreateView builds new ones.
        for (int i = 0; content2 != null && i < content2.getChildCount(); i++) {
            // Only AdMobileComponent children are visited, and the null check on content2 sits in
            // the loop condition.
            if (content2.getChildAt(i) instanceof AdMobileComponent) ((AdMobileComponent) content2.getChildAt(i)).destroyAds();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // - Starting HomeFragment
        Log.d(TAG, "ONd start" + currentPage);
    }

    /**
     * Order matters: "&amp;" is decoded last. So "&amp;quot;" becomes "&quot;" and not a quote.
     * The title must not be null.
     */
    public String replaceProblematicChar(String title) {
        // replaceAll takes regular expressions, but none of these four patterns contains a special
        // character, so each matches literally. For example, Tom &amp; Jerry gives Tom & Jerry.
        return title.replaceAll("&quot;", "\"")
                .replaceAll("&cedil;", ",")
                .replaceAll("&#61;", "=")
                .replaceAll("&amp;", "&");
    }

    /**
     * The search text is URL-encoded into the request URL. Only the first page of up to 10 results
     * is ever requested. If encoding throws, the keyword stays "" and the request still goes out.
     */
    public final void getSearchCoin(String query, final boolean showProgress) {
        String search = "";
        try {
            search = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, the query bit coin is encoded as bit+coin, which gives
        // news?keywords=bit+coin&limit=10&pageId=1.
        String url = ServerUrls.URL + "news?keywords=" + search + "&limit=10&pageId=" + 1;

        // The small progress view shows only when asked for. Every answer and every error hides
        // it.
        if (showProgress)
            smallprogress.setVisibility(View.VISIBLE);

        Log.d("url ", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("see response", " -- " + response);
                        smallprogress.setVisibility(View.GONE);
                        // The close button comes back as soon as any answer arrives, whatever it
                        // contains.
                        closeSearch.setVisibility(View.VISIBLE);


                        // Results are rebuilt from scratch on each answer, in the same list object
                        // the adapter holds.
                        searchList.clear();
                        JSONArray jArray;
                        try {
                            jArray = response.getJSONArray("content");
                            if (jArray.toString().compareTo("0") == 0)
                                Log.d("Nothing", "noth");

                            else if (jArray.length() > 0) {
                                // Items need id, title and image. If one is missing, only that
                                // item is dropped; the other fields are optional.
                                for (int i = 0; i < jArray.length(); i++) {
                                    try {
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Content c = new Content();
                                        ArrayList<String> arrayList = new ArrayList<>();
                                        c.setId((jObj.getString("id")));
                                        c.setTitle(jObj.getString("title"));
                                        if (jObj.has("isVip"))
                                            c.setVip(jObj.getBoolean("isVip"));
                                        if (jObj.has("isClub"))
                                            c.setClub(jObj.getBoolean("isClub"));
                                        if (jObj.has("hasVipSubscription"))
                                            c.setHasVipSubscription(jObj.getBoolean("hasVipSubscription"));
                                        if (jObj.has("level"))
                                            c.setLevel(
                                                    jObj.getString("level"));
                                        if (jObj.has("tags")) {

                                            for (int li = 0; li < jObj.getJSONArray("tags").length(); li++) {
                                                arrayList.add(jObj.getJSONArray("tags").getString(li));

                                            }

                                            c.setTags(arrayList);
                                        }
                                        c.setFeaturedImageUrl(jObj.getString("image"));

                                        searchList.add(c);

                                    } catch (JSONException e) {
                                        e.printStackTrace();

                                    }
                                }
                                Log.d("search size", searchList.size() + " - ");
                                // Any result opens the panel, and no valid result closes it. An
                                // empty content array takes neither branch, so the panel keeps its
                                // state.
                                if (searchList.size() > 0) {
                                    searchLayout.setVisibility(View.VISIBLE);
                                    isSearchOpen = true;
                                    searchAdapter.notifyDataSetChanged();
                                } else {
                                    searchLayout.setVisibility(View.GONE);
                                    isSearchOpen = false;
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress indicator

                VolleyLog.d("see response", "Error: " + error.getMessage());


                smallprogress.setVisibility(View.GONE);
                // An error hides both the progress view and the close button.
                closeSearch.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same token choice as the other requests, read when the request is sent.
                HashMap<String, String> headers = new HashMap<String, String>();



                if (AppController.getInstance().getPrefManger().getLogin())
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                else
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }


        };

        AppController.getInstance().addToRequestQueue(request);


    }

    /**
     * Replaces null values with empty strings in place and returns the same map. Changing the
     * value of an existing key is not a structural change to a HashMap, so iterating the entry set
     * does not throw ConcurrentModificationException.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Builds the phone_model field. Maker acme with model X1 gives Acme X1. A model that already
     * starts with the maker, such as acme X1 with maker acme, is used alone and also gives Acme
     * X1. The prefix test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // Upper-cases the first letter of every word
    private static String capitalize(String s) {
        // Empty or null input comes back unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        String result = "";
        // The flag stays set until a letter arrives, so digits do not use it up: x1 pro gives X1
        // Pro, and 1abc gives 1Abc. Only whitespace sets the flag again.
        boolean capitalizeNext = true;
        for (char c : chars) {
            if (capitalizeNext && Character.isLetter(c)) {
                result = result + Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                result = result + c;
            }
        }
        return result;
    }


    /**
     * Opens the search box by sliding it down from one box-height above, or closes it by sliding
     * it up by its height. Only the exact value expand opens; every other value closes. Both
     * slides last 200 ms with a mild accelerate curve.
     */
    public void expandOrCollapse(final View mExpndView, String value) {

        TranslateAnimation anim = null;

        if (value.equals("expand")) {
            RotateAnimation rotateAnim = new RotateAnimation(360.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(400);
            rotateAnim.setFillAfter(true);
            // The box becomes visible before the slide starts, so the animation has something to
            // draw. getHeight is 0 before the first layout, and then the box appears without
            // moving.
            anim = new TranslateAnimation(0.0f, 0.0f, -mExpndView.getHeight(), 0.0f);
            mExpndView.setVisibility(View.VISIBLE);
            // The keyboard opens 500 ms later on a timer thread, after the slide has finished. The
            // task cancels its own timer and skips a detached fragment.
            final Timer keyboardTimer = new Timer();
            keyboardTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    keyboardTimer.cancel();
                    Activity activity = getActivity();
                    if (activity == null) return;
                    // toggleSoftInput flips the keyboard state, so a keyboard that is already up
                    // is hidden instead.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }, 500);
            // Focus goes to the field at once, so the keyboard types into it when it opens.
            searchEdittext.requestFocus();
            isSearchOpen = true;
        } else {


            RotateAnimation rotateAnim = new RotateAnimation(180.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setDuration(400);
            rotateAnim.setFillAfter(true);
            anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -mExpndView.getHeight());
            // Closing hides the box and the keyboard and clears the open flag only when the slide
            // ends, so the box stays drawn during the 200 ms.
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mExpndView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);
                    isSearchOpen = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // The timing and curve are shared by both directions.
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator(0.3f));
        mExpndView.startAnimation(anim);

    }


    /**
     * Ties a Unity banner's load result to its card: shown on load, hidden on failure with the
     * error logged. Click, leave-app and shown events do nothing.
     */
    private class UnityBannerListener implements BannerView.IListener {

        CardView cardView;

        public UnityBannerListener(CardView cardView) {
            this.cardView = cardView;
        }

        public void onBannerLoaded(BannerView bannerView) {
            cardView.setVisibility(View.VISIBLE);

        }

        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.d("unityAd", "Banner Error " + errorInfo.errorMessage);
            cardView.setVisibility(View.GONE);
        }

        public void onBannerClick(BannerView bannerView) {
        }

        public void onBannerLeftApplication(BannerView bannerView) {
        }

        public void onBannerShown(BannerView bannerView) {

        }
    }

    /**
     * Turns touches on a RecyclerView into item clicks and long presses through a GestureDetector.
     * onSingleTapUp returns true, so the detector reports true only for a completed tap, and the
     * click goes to the child under the finger. onInterceptTouchEvent always returns false, so
     * scrolling and the children's own touch handling go on.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The long press looks up the child under the press point. A press between
                    // items finds none and is ignored.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector is fed only when a child is under the finger and a listener exists, so
            // touches over empty space never reach it, long presses included.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {

                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false keeps the RecyclerView from taking over the gesture.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface IListener {
        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);

        void onBannerLoaded(BannerView bannerView);
    }

    /**
     * Callback for RecyclerTouchListener, given the touched child view and its position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Ad box shown as one home section. Its card is made visible by whichever ad network loads an
     * ad. destroyAds releases the Google and Unity views when the home view is destroyed. As an
     * inner class, it reaches the activity for Unity banners through HomeFragment.this.
     */
    public class AdMobileComponent extends LinearLayout {

        private Activity context;
        /**
         * mAdView holds the standard banner and mAdViewLarge the larger sizes; destroyAds destroys
         * both.
         */
        private AdView mAdView, mAdViewLarge;
        private LinearLayout addAd, addAd2;
        private Location location;
        CardView card_view;

        /**
         * This constructor neither inflates the layout nor sets context or addAd, so setAd and
         * destroyAds depend on the Activity constructor.
         */
        public AdMobileComponent(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AdMobileComponent(Activity context) {
            super(context);

            this.context = context;

            // Attaches component_adimage to this layout, then finds addAd and the card in it.
            LayoutInflater.from(context).inflate(R.layout.component_adimage, this, true);
            setupViewItems();
        }

        private void setupViewItems() {
            addAd = this.findViewById(R.id.addAd);
            addAd2 = this.findViewById(R.id.addAd2);
            card_view = this.findViewById(R.id.card_view);


            // The card is coloured with the primary colour in dark mode and white in light mode.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                card_view.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                card_view.setCardBackgroundColor(getResources().getColor(R.color.white));
            }

        }

        /**
         * Chooses an ad network by adsource and a size by type (1, 2 or 3), and places the banner
         * in addAd. mainAdCode is only logged. key is the unit id for Google ads and must be
         * non-blank for every network except Tapsell; the other networks take their ids from the
         * preferences. Every failure is swallowed, leaving the card as it was.
         */
        public  void setAd(int type, final String mainAdCode,String key,String adsource){
            // normalize the ads source name
            if (adsource != null && !adsource.trim().isEmpty()) {
                // Only a non-blank source is resolved. Null and blank reach the checks below
                // unchanged and end the call there.
                adsource = AdsCompatHelper.resolveAdsSource(adsource);
            }

            // Tapsell banners are rendered through their own helper
            if ("tapsell".equals(adsource)) {
                // Tapsell returns before the key check, so it needs no key. Its callback reveals
                // the card.
                TapsellAds.showBanner(context, TapsellAds.bannerZone(), addAd, type, new Runnable() {
                    @Override
                    public void run() {
                        if (card_view != null) card_view.setVisibility(VISIBLE);
                    }
                });
                return;
            }

            Log.d("adinfos", type + " - " + mainAdCode + " - "+key+" " +adsource);
            try {
                // Nothing is shown without a source and a non-blank key.
                if (adsource == null || adsource.length() == 0 || key == null || key.trim().isEmpty())
                    return;

                if (adsource.compareTo("admob") == 0 ) {
                    if (type == 1) {

// Create a new ad view.
                        mAdView = new AdView(context);
                        // Types 1 and 2 both use the adaptive size computed for addAd; type 3 uses
                        // the fixed medium rectangle.
                        mAdView.setAdUnitId(key);
                        mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(context, addAd));

// Start loading the ad in the background.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);

                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                                Log.d("ad","added");
                                try{
                                    // Removing first makes the add repeatable: adding a view that
                                    // already has a parent throws, so a second onAdLoaded on the
                                    // same view would fail without it.
                                    addAd.removeView(mAdView);
                                    addAd.addView(mAdView);
                                    card_view.setVisibility(View.VISIBLE);
                                }catch (Exception e){}
                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onAdOpened() {

                                Log.d("ad","opend");

                            }
                        });
                    } else if (type == 2) {

                        mAdViewLarge = new AdView(context);
                        mAdViewLarge.setAdUnitId(key);
                        mAdViewLarge.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(context, addAd));

// Start loading the ad in the background.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdViewLarge.loadAd(adRequest);

                        mAdViewLarge.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                                Log.d("ad","added");
                                try {
                                    addAd.removeView(mAdViewLarge);
                                    addAd.addView(mAdViewLarge);
                                    card_view.setVisibility(View.VISIBLE);
                                }catch (Exception e){}
                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onAdOpened() {

                                Log.d("ad","opend");

                            }
                        });
                    } else if (type == 3) {

                        mAdViewLarge = new AdView(context);
                        mAdViewLarge.setAdUnitId(key);
                        mAdViewLarge.setAdSize(AdSize.MEDIUM_RECTANGLE);

// Start loading the ad in the background.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdViewLarge.loadAd(adRequest);

                        mAdViewLarge.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                                Log.d("ad","added");
                                try {
                                    addAd.removeView(mAdViewLarge);
                                    addAd.addView(mAdViewLarge);
                                    card_view.setVisibility(View.VISIBLE);
                                }catch (Exception e){}
                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onAdOpened() {

                                Log.d("ad","opend");

                            }
                        });
                    }

                } else if (adsource.compareTo("vungle") == 0) {

                    if (type == 1) {

                        LoadAdCallback loadAdCallback = new LoadAdCallback() {
                            @Override
                            public void onAdLoad(String id) {

                            }

                            @Override
                            public void onError(String id, VungleException e) {

                            }
                        };
                        PlayAdCallback playAdCallback = new PlayAdCallback() {
                            @Override
                            public void creativeId(String creativeId) {

                            }

                            @Override
                            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

                            }

                            @Override
                            public void onAdEnd(String id) {

                            }

                            @Override
                            public void onAdStart(String id) {

                            }

                            @Override
                            public void onAdRewarded(String s) {

                            }

                            @Override
                            public void onAdLeftApplication(String s) {

                            }

                            @Override
                            public void onError(String id, VungleException exception) {

                            }

                            @Override
                            public void onAdViewed(String s) {

                            }

                            @Override
                            public void onAdClick(String s) {

                            }
                        };
                        BannerAdConfig vungleAdConfig = new BannerAdConfig();
                        vungleAdConfig.setAdSize(AdConfig.AdSize.BANNER);
                        // The load callback does nothing, so this call only starts caching. The
                        // banner is attached in this same call only if canPlayAd already reports
                        // it ready, as after an earlier load.
                        Banners.loadBanner(AppController.getInstance().getPrefManger().getVungleBanner(), vungleAdConfig, loadAdCallback);

                        vungleAdConfig.setAdSize(AdConfig.AdSize.BANNER);
                        if (Banners.canPlayAd(AppController.getInstance().getPrefManger().getVungleBanner(), vungleAdConfig.getAdSize())) {
                            // show the banner only when it is ready to be played
                            VungleBanner vungleBanner = Banners.getBanner(AppController.getInstance().getPrefManger().getVungleBanner(), vungleAdConfig, playAdCallback);
                            addAd.addView(vungleBanner);
                            addAd.setVisibility(VISIBLE);
                            card_view.setVisibility(View.VISIBLE);
                        }
                    } else if (type == 2 || type == 3) {

                        LoadAdCallback loadAdCallback = new LoadAdCallback() {
                            @Override
                            public void onAdLoad(String id) {

                            }

                            @Override
                            public void onError(String id, VungleException e) {

                            }
                        };
                        PlayAdCallback playAdCallback = new PlayAdCallback() {
                            @Override
                            public void creativeId(String creativeId) {

                            }

                            @Override
                            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

                            }

                            @Override
                            public void onAdEnd(String id) {

                            }

                            @Override
                            public void onAdStart(String id) {

                            }

                            @Override
                            public void onAdRewarded(String s) {

                            }

                            @Override
                            public void onAdLeftApplication(String s) {

                            }

                            @Override
                            public void onError(String id, VungleException exception) {

                            }

                            @Override
                            public void onAdViewed(String s) {

                            }

                            @Override
                            public void onAdClick(String s) {

                            }
                        };
                        BannerAdConfig vungleAdConfig = new BannerAdConfig();
                        // Types 2 and 3 share the MREC size and the medium banner id from the
                        // preferences.
                        vungleAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
                        Banners.loadBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), vungleAdConfig, loadAdCallback);

                        vungleAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
                        if (Banners.canPlayAd(AppController.getInstance().getPrefManger().getVungleMediumBanner(), vungleAdConfig.getAdSize())) {
                            // show the banner only when it is ready to be played
                            VungleBanner vungleBanner = Banners.getBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), vungleAdConfig, playAdCallback);
                            addAd.addView(vungleBanner);
                            addAd.setVisibility(VISIBLE);
                            card_view.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (adsource.compareTo("unityAd") == 0) {
                    if (type == 1) {
                        BannerView.IListener bannerListener = new UnityBannerListener(card_view);

                        // Unity banners are added to addAd before their load finishes, and the
                        // listener then shows or hides the card. The three types use 320×50,
                        // 468×60 and 728×90.
                        BannerView banner = new BannerView(HomeFragment.this.getActivity(),
                                AppController.getInstance().getPrefManger().getUnityBanner(),
                                new UnityBannerSize(320, 50));

                        banner.setListener(bannerListener);
                        banner.load();
                        addAd.addView(banner);
                    } else if (type == 2) {
                        BannerView.IListener bannerListener = new UnityBannerListener(card_view);

                        BannerView banner = new BannerView(HomeFragment.this.getActivity(), AppController.getInstance().getPrefManger().getUnityBanner(), new UnityBannerSize(468, 60));
                        banner.setListener(bannerListener);
                        banner.load();
                        addAd.addView(banner);
                    } else if (type == 3) {
                        BannerView.IListener bannerListener = new UnityBannerListener(card_view);

                        BannerView banner = new BannerView(HomeFragment.this.getActivity(), AppController.getInstance().getPrefManger().getUnityBanner(), new UnityBannerSize(728, 90));
                        banner.setListener(bannerListener);
                        banner.load();
                        addAd.addView(banner);
                    }
                } else if (adsource.compareTo("adColony") == 0) {

                    // AdColony adds the view only when the request is filled. An unfilled zone is
                    // logged, and the card stays as it was.
                    AdColonyAdViewListener adColonyListener = new AdColonyAdViewListener() {
                        @Override
                        public void onRequestFilled(AdColonyAdView ad) {
                            Log.d("adColony", "ad loaded");
                            addAd.addView(ad);
                            card_view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onOpened(AdColonyAdView ad) {
                            super.onOpened(ad);
                        }

                        @Override
                        public void onClosed(AdColonyAdView ad) {
                            super.onClosed(ad);
                        }

                        @Override
                        public void onLeftApplication(AdColonyAdView ad) {
                            super.onLeftApplication(ad);
                        }

                        @Override
                        public void onClicked(AdColonyAdView ad) {
                            super.onClicked(ad);
                        }

                        @Override
                        public void onRequestNotFilled(AdColonyZone zone) {
                            super.onRequestNotFilled(zone);
                            Log.d("adColony", zone.getZoneID() + " no");
                        }
                    };

                    // All three sizes use the same AdColony zone id from the preferences.
                    if (type == 1) {

                        AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), adColonyListener,
                                AdColonyAdSize.BANNER);

                    } else if (type == 2) {

                        AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), adColonyListener,
                                AdColonyAdSize.LEADERBOARD);
                    } else if (type == 3) {
                        AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), adColonyListener,
                                AdColonyAdSize.MEDIUM_RECTANGLE);

                    }

                } else if (adsource.compareTo("chartboost") == 0) {

                    if (type == 1) {

                        // Type 1 shows the banner only if cache() has already left it cached;
                        // types 2 and 3 call show() straight after cache(). The banner view is
                        // added to addAd in every case, and onAdLoaded makes the card visible.
                        Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");
                        Banner banner = new Banner(context, "banner", Banner.BannerSize.STANDARD,
                                new BannerCallback() {
                                    @Override
                                    public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                                        card_view.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAdRequestedToShow(ShowEvent showEvent) {

                                    }

                                    @Override
                                    public void onAdShown(ShowEvent showEvent, ShowError showError) {

                                    }

                                    @Override
                                    public void onAdClicked(ClickEvent clickEvent, ClickError clickError) {

                                    }

                                    @Override
                                    public void onAdExpired(ExpirationEvent expirationEvent) {

                                    }

                                    @Override
                                    public void onImpressionRecorded(ImpressionEvent impressionEvent) {

                                    }
                                }, mediation);

                        banner.cache();
                        if (banner.isCached()) {
                            banner.show();
                        }

                        addAd.addView(banner);
                    } else if (type == 2) {
                        Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");
                        Banner banner = new Banner(context, "banner", Banner.BannerSize.MEDIUM,
                                new BannerCallback() {
                                    @Override
                                    public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                                        card_view.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAdRequestedToShow(ShowEvent showEvent) {

                                    }

                                    @Override
                                    public void onAdShown(ShowEvent showEvent, ShowError showError) {

                                    }

                                    @Override
                                    public void onAdClicked(ClickEvent clickEvent, ClickError clickError) {

                                    }

                                    @Override
                                    public void onAdExpired(ExpirationEvent expirationEvent) {

                                    }

                                    @Override
                                    public void onImpressionRecorded(ImpressionEvent impressionEvent) {

                                    }
                                }, mediation);

                        banner.cache();
                        banner.show();
                        addAd.addView(banner);

                    } else if (type == 3) {

                        Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");

                        // The leaderboard banner is created without a mediation object, unlike the
                        // other two sizes.
                        Banner banner = new Banner(context, "banner", Banner.BannerSize.LEADERBOARD, new BannerCallback() {
                            @Override
                            public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                                card_view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdRequestedToShow(ShowEvent showEvent) {

                            }

                            @Override
                            public void onAdShown(ShowEvent showEvent, ShowError showError) {

                            }

                            @Override
                            public void onAdClicked(ClickEvent clickEvent, ClickError clickError) {

                            }

                            @Override
                            public void onAdExpired(ExpirationEvent expirationEvent) {

                            }

                            @Override
                            public void onImpressionRecorded(ImpressionEvent impressionEvent) {

                            }
                        }, null);
                        banner.cache();
                        banner.show();
                        addAd.addView(banner);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Destroys the Google ad views and any Unity banner inside addAd. Views from the other
         * networks are not touched here.
         */
        void destroyAds() {
            if (mAdView != null) mAdView.destroy();
            if (mAdViewLarge != null) mAdViewLarge.destroy();
            // addAd must exist, which holds only for boxes made with the Activity constructor.
            for (int i = 0; i < addAd.getChildCount(); i++) {
                if (addAd.getChildAt(i) instanceof BannerView) ((BannerView) addAd.getChildAt(i)).destroy();
            }
        }
        private int toPixelUnits(int dipUnit) {
            float density = getResources().getDisplayMetrics().density;
            return Math.round(dipUnit * density);
        }

    }
}
