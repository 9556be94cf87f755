/*
 * Runs the app's main tabbed screen, where a bottom bar and a pager stay in step, and exposes its
 * bar, adapters, pager and current fragment as static fields for other screens. onCreate builds
 * the adapter for the current language and shows the bar for the current theme. It then selects
 * Home, starts the tab tour and handles the launching intent, including a portfolio row passed on
 * from Splash. selectTab and the bar's listener both move the pager and refresh `fragment`. The
 * lifecycle callbacks pass resume, pause, destroy, permission and sign-in results on to the helper
 * gates.
 */
package app.prinenix.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.BaseActivity;
import app.prinenix.helper.BottomNavigationViewPager;
import app.prinenix.helper.GoogleAuthHelper;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.NotifPermissionGate;
import app.prinenix.helper.NotificationRouter;
import app.prinenix.helper.SystemBars;
import app.prinenix.helper.TabTourOverlay;
import app.prinenix.view.adapter.BottomMenuEnItemAdapter;
import app.prinenix.view.adapter.BottomMenuItemAdapter;
import app.prinenix.view.fragment.ChartListFragment;
import app.prinenix.view.fragment.NewHomeFragment;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

/**
 * The main screen: five tabs (Home, Prices, Earn, League, Profile) in a pager driven by a bottom
 * bar. Persian uses BottomMenuItemAdapter (Profile ... Home, pager 0..4), English
 * BottomMenuEnItemAdapter (Home ... Profile); the tab XML lists the tabs in the same order, so a
 * bar position is a pager index. Other screens switch tabs through the static fields.
 */
public class MainActivity extends BaseActivity implements TabTourOverlay.Host {

    /**
     * Theme-dependent: holds whichever bar was made visible in onCreate. selectTab and tabView go
     * through it, so it must be set before either runs.
     */
    public static BottomBar bottomBar;
    public static BottomBar bottomBar2;
    /**
     * The page the pager currently shows. selectTab and the tab listener re-read it after each
     * switch.
     */
    public static Fragment fragment;
    /**
     * Set to 0 when the package info lookup throws, so readers see 0 instead of a missing value.
     */
    public static int versioncode;
    /**
     * Only the adapter for the current language is created in onCreate, so the other one stays
     * null or keeps whatever an earlier instance stored. Read these only through the same `fa`
     * choice that currentFragment uses.
     */
    public static BottomMenuItemAdapter mBottomMenuItemAdapter;
    public static BottomMenuEnItemAdapter mBottomMenuEnItemAdapter;
    public static BottomNavigationViewPager mBottomNavigationViewPager;
    public static boolean isGainers, isLosers, isBookmark, getNewSingleCoin;
    public static boolean unityFullPage, unityRewardVideo;
    public static String userRankToday, userRankThisWeek, userRankLastWeek;

    /**
     * Shared callback for showing Unity ads. Only failures and completions are logged; start and
     * click do nothing.
     */
    public static IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("unityAd", "show failed " + placementId + " " + message);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.d("unityAd", "complete " + placementId + " " + state);
        }
    };

    /** Tab ids in English pager order. */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_books, R.id.tab_bookmark, R.id.tab_portfo, R.id.tab_profile};

    private boolean fa;
    private TabTourOverlay tour;
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PrefManager pref = AppController.getInstance().getPrefManger();
        // Fixed when the activity is created. A language change only takes effect after the
        // activity is rebuilt, and until then adapter choice, bar XML and currentFragment all
        // follow this value.
        fa = HomeNavigator.isFa();
        try {
            versioncode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            versioncode = 0;
        }

        mBottomNavigationViewPager = (BottomNavigationViewPager) findViewById(R.id.main_container);
        // Limit 1 keeps only the neighbouring pages of the current tab alive. This can leave other
        // tabs' fragments destroyed, so getCurrentFragment is asked again after each switch
        // instead of keeping references.
        mBottomNavigationViewPager.setOffscreenPageLimit(1);
        if (fa) {
            mBottomMenuItemAdapter = new BottomMenuItemAdapter(getSupportFragmentManager());
            mBottomNavigationViewPager.setAdapter(mBottomMenuItemAdapter);
        } else {
            mBottomMenuEnItemAdapter = new BottomMenuEnItemAdapter(getSupportFragmentManager());
            mBottomNavigationViewPager.setAdapter(mBottomMenuEnItemAdapter);
        }

        // bottomBar is the visible bar of the current theme, bottomBar2 the hidden one.
        BottomBar light = (BottomBar) findViewById(R.id.bottomBar);
        BottomBar dark = (BottomBar) findViewById(R.id.bottomBarDark);
        // Both bars get the tab XML that matches the language. Because of this, a bar position
        // lines up with a pager index for either adapter.
        light.setItems(fa ? R.xml.bottombar_tabs_light : R.xml.bottombar_tabs_light_en);
        dark.setItems(fa ? R.xml.bottombar_tabs : R.xml.bottombar_tabs_en);
        if (pref.getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            bottomBar = dark;
            bottomBar2 = light;
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            bottomBar = light;
            bottomBar2 = dark;
        }
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.GONE);

        // Must run after bottomBar is assigned, because selectTab calls
        // bottomBar.selectTabAtPosition. Without that, the first selection would throw.
        selectTab(HomeNavigator.pagerIndex(HomeNavigator.HOME));
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                // TAB_IDS is in English order, so i is an English-order index, and
                // HomeNavigator.pagerIndex turns it into this language's pager position. Example:
                // tab_bookmark matches at i = 2. The ids are distinct, so at most one entry
                // matches even though the loop does not break.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == tabId) {
                        mBottomNavigationViewPager.setCurrentItem(HomeNavigator.pagerIndex(i), false);
                        fragment = currentFragment();
                    }
                }
            }
        });

        // The tour is attached before the intent is handled. A tab request from handleIntent can
        // then run while the tour exists, and onBackPressed and onDestroy can reach it.
        tour = TabTourOverlay.attach(this, this);
        tour.maybeStart();

        handleIntent(getIntent());

        // A widget's portfolio row, handed over by Splash.
        if (Splash.cryptoPortfo != null) {
            Intent intent = new Intent(this, SingleCoinPortfoActivity.class);
            intent.putExtra("item", Splash.cryptoPortfo);
            intent.putExtra("size", pref.getGoToSinglePortfo());
            Splash.cryptoPortfo = null;
            pref.setGoToSinglePortfo(0);
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    /** Tab requests (HomeNavigator's "tab", league sign-up) and pending notification targets. */
    private void handleIntent(Intent intent) {
        // The "tab" and "leagueSignup" extras are checked independently. When both are present,
        // the league request runs second, so League is the tab left selected.
        String tab = intent.getStringExtra("tab");
        if (tab != null) {
            HomeNavigator.open(this, tab);
        }
        if (intent.getStringExtra("leagueSignup") != null) {
            HomeNavigator.open(this, "league");
        }
        NotificationRouter.applyPending(this);
    }

    private Fragment currentFragment() {
        return fa ? mBottomMenuItemAdapter.getCurrentFragment() : mBottomMenuEnItemAdapter.getCurrentFragment();
    }

    @Override
    public View tabView(int menuItemId) {
        // Returns null before onCreate has chosen a bar, so the tour host has to handle a missing
        // view.
        return bottomBar != null ? bottomBar.findViewById(menuItemId) : null;
    }

    @Override
    public void selectTab(int pagerIndex) {
        mBottomNavigationViewPager.setCurrentItem(pagerIndex, false);
        // Passes the pager index straight to the bar as a position. This is valid only because
        // both bars list the tabs in the adapter's order.
        bottomBar.selectTabAtPosition(pagerIndex);
        fragment = currentFragment();
    }

    /** A recreate (the dark-mode switch) restores the pager's page after onCreate; the bar marks that tab. */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate's own Home selection, so the restored page wins and the bar is
        // moved to match it.
        selectTab(mBottomNavigationViewPager.getCurrentItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login made elsewhere refreshes the tabs (each Updateable tab) once.
        if (AuthGate.consumePendingUiRefresh()) {
            // Runs only when AuthGate reports a pending refresh. Otherwise returning to this
            // screen does not rebuild the tabs.
            if (fa) mBottomMenuItemAdapter.update();
            else mBottomMenuEnItemAdapter.update();
        }
        NotifPermissionGate.onHostResume(this);
    }

    @Override
    protected void onPause() {
        // The gate is told before super.onPause, while the activity is still fully resumed.
        NotifPermissionGate.onHostPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the tour here stops its overlay from outliving the activity.
        if (tour != null) tour.dismiss();
        NotifPermissionGate.onHostDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NotifPermissionGate.handleResult(this, requestCode, grantResults);
    }

    /** The Google sign-in started by a login sheet (GoogleAuthHelper.startSignIn(activity)) answers here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GoogleAuthHelper.RC_SIGN_IN) GoogleAuthHelper.handleSignInResult(this, data);
    }

    /** Back closes the tour, then an open search of the current tab, then returns to Home; on Home two presses exit. */
    @Override
    public void onBackPressed() {
        // Each step that handles the press returns early, so a single press does only one thing.
        // Example: on Prices with the chart search open, one press hides the search box and search
        // layout, and a second press goes to Home.
        if (tour != null && tour.onBackPressed()) return;
        int current = mBottomNavigationViewPager.getCurrentItem();
        int home = HomeNavigator.pagerIndex(HomeNavigator.HOME);
        if (current == home && NewHomeFragment.isSearchOpen) {
            NewHomeFragment.closeSearchUiStatic();
            return;
        }
        if (current == HomeNavigator.pagerIndex(HomeNavigator.PRICES) && ChartListFragment.isChartSearchOpen) {
            if (ChartListFragment.searchBox != null) ChartListFragment.searchBox.setVisibility(View.GONE);
            if (ChartListFragment.chartsearchLayout != null) ChartListFragment.chartsearchLayout.setVisibility(View.GONE);
            ChartListFragment.isChartSearchOpen = false;
            return;
        }
        if (current != home) {
            selectTab(home);
            return;
        }
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        // The first press on Home only arms the flag and shows the toast. A second press within
        // 2000 ms reaches super.onBackPressed; after that the posted runnable clears the flag, so
        // the next press starts over.
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /** Marks a loaded Unity full-page or reward-coin ad as ready to show. */
    public static class UnityAdsListener implements IUnityAdsLoadListener {

        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            PrefManager pref = AppController.getInstance().getPrefManger();
            // Each placement id is compared separately. If both stored ids are the same, one load
            // sets both flags. This listener only sets flags to true; it never clears them.
            if (placementId.equals(pref.getUnityFullpage())) unityFullPage = true;
            if (placementId.equals(pref.getUnityRewardCoin())) unityRewardVideo = true;
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        }
    }
}
