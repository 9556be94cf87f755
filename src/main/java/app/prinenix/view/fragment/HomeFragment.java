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

/**
 * Home tab screen: builds the toolbar, the inline search panel and the retry view, then starts the
 * first data load. It registers itself as the pull-to-refresh listener.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String HOME_FLAGS = "home_flags";
    private static final String KEY_ENTERED_LEAGUE = "entered_league";
    private static final String KEY_ONB_DISMISSED = "onboarding_dismissed";

    TopInfoComponent topInfoComponent;
    Boolean isInternetPresent = false;
    private String contentImage = "", contentId, contentTitle, contentType;
    Banner2Component banner2Component;

    /* Home hero + onboarding */
    private View homeOnboarding, homeStepBar1, homeStepBar2, homeStepBar3,
            homeStep1Dot, homeStep2Dot, homeStep3Dot;
    private TextView homeCoinBalance, homeCoinUsd, homeStep1Text, homeStep2Text, homeStep3Text, homeStepCount;
    private ValueAnimator coinCountAnimator;
    private MaterialCardView homeOnboardingCard, homeQaCard;
    private TextView homeOnboardingTitle;

    private boolean isLogin;

    private AdColonyAdViewListener listener;
    private AdColonyAdOptions adOptions;
    private AdColonyAdView adView;

    /** Home hero — current season league card. */
    private MaterialCardView homeLeagueCard;
    private TextView homeLeagueTitle, homeLeagueSubtitle, homeLeagueCountdown;
    private TextView homeLeagueRank, homeLeaguePnl, homeLeagueRankLabel, homeLeaguePnlLabel, homeLeagueCountdownLabel;
    private MaterialButton homeLeagueCta, homeConvertCta;
    private View homeLeagueStats, homeLeagueTileRank, homeLeagueTilePnl, homeLeagueCountdownRow;
    private CountDownTimer leagueCountdownTimer;

    private static final String TAG = HomeFragment.class.getSimpleName();
    private TextWatcher mTextEditorWatcher;
    /**
     * Static, so every onCreateView overwrites it with the newest view; other classes reading it
     * always see the latest inflated instance.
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
    public static boolean isSearchOpen, refreshData;
    CardView carddict,cardleitner;
    NestedScrollView nest_scrollview;
    RelativeLayout searchBorder, mainLayout, viewlayout;

    ConnectionDetector cd;

    private ArrayList<Target> targets;

    ProgressBar smallprogress;

    LottieAnimationView progressBar;
    private ImageView homeOnboardingDismissIcon;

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
    private ArrayList<Crypto> topCoinsArraylist, gainersArrayList, losersArraylist, trendsArraylist;
    private HorizontalPackageComponent horizontalPackageComponent;
    private HorizontalPackageAdapter horizontalPackageAdapter;
    private HorizontalWideImageWithContentComponent horizontalWideImageWithContentComponent;
    private HorizontalWideImageWithContentAdapter horizontalWideImageWithContentAdapter;
    private WideSliderAdapter wideSliderAdapter;
    private ArrayList<Friend> leagueList;

    private String androidId, version, olduser;
    private static int versioncode;
    private JSONArray detail;
    private int errorCount = 0;
    private JSONObject obj;

    private Timer timer;
    private Timer timer2;
    private long coinShownValue = -1;
    private String firstletter = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v ;

        // The Persian layout is used only when the stored language is exactly "fa"; any other
        // value, including an empty one, gets the English layout.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            v = inflater.inflate(R.layout.fragment_home, container, false);
        }
        else {
            v = inflater.inflate(R.layout.fragment_home_en, container, false);
        }

        cd = new ConnectionDetector(getActivity().getApplicationContext());

        isLogin = AppController.getInstance().getPrefManger().getLogin();

        // Any failure here is swallowed, so androidId stays null and view creation carries on.
        try {
            androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        content2 = (LinearLayout) v.findViewById(R.id.content2);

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

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");

        prinenixText.setTypeface(font);

        // An empty stored logo URL means the bundled drawable is used; any other value is loaded
        // by Glide and replaces the toolbar logo.
        if(AppController.getInstance().getPrefManger().getToolbarLogo().compareTo("")==0) {
            prinenixLogo.setImageResource(R.drawable.logogreen);
        }
        else {
            Glide.with(getActivity()).load(AppController.getInstance().getPrefManger().getToolbarLogo()).thumbnail(1f).into(prinenixLogo);

        }

        // The gem button is wired only when the flag is set; otherwise it is hidden and has no
        // click listener.
        if(AppController.getInstance().getPrefManger().getIsHaveGemInToolbar()) {
            toolbarGem.setVisibility(View.VISIBLE);

            toolbarGem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdTraceEvent event = new AdTraceEvent("7qfjuw");
                    event.addEventParameter("market", ServerUrls.Market);
                    AdTrace.trackEvent(event);

                    // Login is read again at click time rather than taken from isLogin, so signing
                    // in after this view was built still opens the gems screen.
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        Intent intent = new Intent(getActivity(), GemsActivity.class);
                        startActivity(intent);
                    } else {
                        // Persian users get the translated gem prompt; everyone else gets a fixed
                        // English message.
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

        // Even with the league flag on, the icon is shown only for "fa". The listener is attached
        // either way, but a GONE view cannot be clicked.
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
                    // The pager is moved first so that getCurrentFragment returns the fragment of
                    // tab 1. The bottom bar is then selected to match.
                    MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                    MainActivity.bottomBar.selectTabAtPosition(1);
                    MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                }
            });
        }
        else {
            toolbarLeague.setVisibility(View.GONE);
        }


        // Dark and light themes set the same six views, so a view added to one branch also needs
        // its colour in the other.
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

        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;


        // Static, so the value is shared by all instances of this fragment.
        versioncode = packageInfo.versionCode;


        //          Search
        searchList = new ArrayList<Content>();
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
                expandOrCollapse(mainSearchBox,"expand");

                AdTraceEvent event = new AdTraceEvent("mp4xfz");
                event.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(event);
            }
        });

        closeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing clears the results, hides the panel, empties the field and hides the
                // keyboard. Emptying the field runs the watcher below: beforeTextChanged clears
                // the list again, and afterTextChanged does nothing because the length is 0.
                expandOrCollapse(mainSearchBox, "colapse");

                searchList.clear();
                searchAdapter.notifyDataSetChanged();
                searchLayout.setVisibility(View.GONE);
                searchEdittext.setText("");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdittext.getWindowToken(), 0);
            }
        });
        
        // Every edit first clears the old results and hides the close button. A lookup only
        // happens after the text has been left alone for a short delay.
        mTextEditorWatcher = new TextWatcher() {
            boolean mToggle = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                // Runs before every change, so results from an older query never stay on screen
                // next to newer text.
                searchList.clear();
                searchAdapter.notifyDataSetChanged();

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                closeSearch.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // An empty field schedules nothing, so deleting all text only clears the list.
                if(s.length() > 0) {

                    CharSequence c1 = s.subSequence(0, 1);
                    firstletter = String.valueOf(c1);

                    if(firstletter.compareTo("")!=0) {

                        // Search one second after the text changed
                        timer2 = new Timer();
                        // Each change schedules its own one-shot Timer that fires 1000 ms later on
                        // a background thread.
                        timer2.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                // TimerTask runs off the main thread; the adapter and the views
                                // may only be touched on the UI thread, hence the hop.
                                getActivity().runOnUiThread(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // s is the field's live Editable, so its length is read
                                        // when the timer fires, not when the task was scheduled.
                                        // At least two characters start a search; with one
                                        // character the panel is reset and hidden instead. For
                                        // example, "b" closes the panel, while "bt" queries.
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

        // A single-line field with the Done action keeps Enter from inserting a newline into the
        // query.
        searchEdittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchEdittext.setSingleLine();


        // Retry shows the loader and hides the no-network view before reloading, so the two never
        // show together.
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

        // A non-empty stored welcome text triggers the sheet. Any exception is dropped so that a
        // failing sheet cannot stop the view from being built.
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
                // The flag is cleared before navigating, so the jump to tab 1 happens once. It
                // stays cleared even if the navigation below throws.
                AppController.getInstance().getPrefManger().setGoToSignalPage(false);

                // Same jump as the toolbar league button, but here the current fragment is taken
                // before the bottom bar is selected; both steps come after the pager move.
                MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                MainActivity.bottomBar.selectTabAtPosition(1);
            }
            catch (Exception e) {

            }
        }

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);

        Log.d("get initial again main", ServerUrls.URL);
        // Runs on every view creation, including when the fragment's view is rebuilt, so the home
        // data is fetched each time.
        getData(true);

        return v;
    }

}
