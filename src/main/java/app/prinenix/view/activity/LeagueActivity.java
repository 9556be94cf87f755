/*
 * Hosts the league screens in a BottomNavigationViewPager driven by a BottomBar, with separate
 * layouts, page numbers and adapters for "fa" and for every other language. onCreate first reads a
 * payment-result data URI if one is present, then picks the layout and visible bottom bar from the
 * language and dark-mode preferences, sets the starting page and maps tab selections to pager
 * pages. A "coin" extra stores its value in the class-level coin field and jumps to page 0; onStop
 * clears it. onBackPressed closes an open search, pops the framework fragment back stack, returns
 * to the home page, or on the English home tab asks for a second press within two seconds before
 * leaving.
 */
package app.prinenix.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.BaseActivity;
import app.prinenix.helper.BottomNavigationViewPager;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.SystemBars;
import app.prinenix.view.adapter.BottomLeagueItemAdapter;
import app.prinenix.view.fragment.ChartListFragment;
import app.prinenix.view.fragment.NewHomeFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import es.dmoral.toasty.Toasty;

import java.util.Locale;
import java.util.Map;

public class LeagueActivity extends BaseActivity {

    /**
     * bottomBar always ends up as the visible bar and bottomBar2 as the hidden one, whichever
     * theme is active, so listeners and tab selection act on bottomBar only.
     */
    public static BottomBar bottomBar;
    public static BottomBar bottomBar2;
    private FragmentManager fragmentManager;
    public static Fragment fragment;
    Locale locale;
    Resources res;
    Configuration newConfig;
    /**
     * coin and getSingleCoin are class-level. They are set from the "coin" extra in onCreate and
     * reset in onStop.
     */
    public static String coin = "";
    public static int versioncode;
    private String olduser;
    public static boolean getSingleCoin;
    public static String regId;
    public static BottomLeagueItemAdapter mBottomMenuItemAdapter;
    public static BottomLeagueItemAdapter mBottomMenuEnItemAdapter;
    public static BottomNavigationViewPager mBottomNavigationViewPager;
    public static int pageNum = 4;
    private Toolbar mToolbar;
    Typeface type, fatype;
    FloatingActionButton fab;

    private boolean isLogin;
    private ProgressDialog pDialog;

    static double screenInches;

    ConnectionDetector cd;

    Boolean isInternetPresent = false;

    /**
     * Set by the first back press on the English home tab and cleared by a delayed Runnable two
     * seconds later; a second press while it is true leaves the app.
     */
    boolean doubleBackToExitPressedOnce = false;
    String devicever;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // "fa" gets activity_league; any other language gets activity_main_en, and the same test
        // picks the adapter and page numbers below.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_league);
        } else {
            setContentView(R.layout.activity_main_en);
        }
        Uri data = null;
        if (getIntent().getExtras() != null) {
            Intent intent = getIntent();
            data = intent.getData();
            String uri = intent.getDataString();
            try {
                uri = intent.getDataString();
                String[] separated = uri.split("\\//");

                Log.d("data come", data.getQueryParameter("result") + "-" + separated[0] + " - " + separated[1]);

                uri = separated[1];

                if (uri.compareTo("result=0") == 0) {
                    Toasty.warning(LeagueActivity.this, Lang.t("پرداخت تکمیل نشد.", "The payment did not complete.")).show();
                } else if (uri.compareTo("result=1") == 0) {
                    Toasty.success(LeagueActivity.this, Lang.t("پرداخت شما با موفقیت انجام شد.", "Your payment completed.")).show();

                    // After a successful payment a fresh instance is started without extras, so
                    // its onCreate skips this branch; finish() does not return, so the rest of
                    // this onCreate still runs.
                    Intent i = new Intent(LeagueActivity.this, LeagueActivity.class);
                    startActivity(i);
                    finish();
                }


            } catch (Exception e) {
            }

        }

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();


        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

            mBottomMenuItemAdapter = new BottomLeagueItemAdapter(getSupportFragmentManager());

            mBottomNavigationViewPager = (BottomNavigationViewPager) findViewById(R.id.main_container);

            // Two offscreen pages are kept alive in the fa layout, and one in the other layout.
            mBottomNavigationViewPager.setOffscreenPageLimit(2);
            mBottomNavigationViewPager.setAdapter(mBottomMenuItemAdapter);

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));

                bottomBar = (BottomBar) findViewById(R.id.bottomBarDark);
                bottomBar2 = (BottomBar) findViewById(R.id.bottomBar);

                bottomBar.setVisibility(View.VISIBLE);
                bottomBar2.setVisibility(View.GONE);

            } else {
                SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));

                bottomBar = (BottomBar) findViewById(R.id.bottomBar);
                bottomBar2 = (BottomBar) findViewById(R.id.bottomBarDark);

                bottomBar.setVisibility(View.VISIBLE);
                bottomBar2.setVisibility(View.GONE);
            }

            fragment = mBottomMenuItemAdapter.getCurrentFragment();


            fragmentManager = getSupportFragmentManager();

            // In the fa layout page 1 is the home page and page 0 the profile page; the pager item
            // and the selected tab are set together so they agree.
            mBottomNavigationViewPager.setCurrentItem(1, false);
            fragment = mBottomMenuItemAdapter.getCurrentFragment();
            bottomBar.selectTabAtPosition(1);

            bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelected(@IdRes int tabId) {

                    // Tab ids map to pager items here. Any other tab id leaves the page and
                    // fragment unchanged.
                    if (tabId == R.id.tab_home) {
                        mBottomNavigationViewPager.setCurrentItem(1, false);
                        fragment = mBottomMenuItemAdapter.getCurrentFragment();
                    } else if (tabId == R.id.tab_profile) {
                        mBottomNavigationViewPager.setCurrentItem(0, false);
                        fragment = mBottomMenuItemAdapter.getCurrentFragment();
                    }
                }
            });
        } else {
            mBottomMenuEnItemAdapter = new BottomLeagueItemAdapter(getSupportFragmentManager());
            mBottomNavigationViewPager = (BottomNavigationViewPager) findViewById(R.id.main_container);
            mBottomNavigationViewPager.setOffscreenPageLimit(1);
            mBottomNavigationViewPager.setAdapter(mBottomMenuEnItemAdapter);

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

                bottomBar = (BottomBar) findViewById(R.id.bottomBarDark);
                bottomBar2 = (BottomBar) findViewById(R.id.bottomBar);

                bottomBar.setVisibility(View.VISIBLE);
                bottomBar2.setVisibility(View.GONE);

            } else {


                bottomBar = (BottomBar) findViewById(R.id.bottomBar);
                bottomBar2 = (BottomBar) findViewById(R.id.bottomBarDark);

                bottomBar.setVisibility(View.VISIBLE);
                bottomBar2.setVisibility(View.GONE);
            }

            fragmentManager = getSupportFragmentManager();
            // In the non-fa layout home is page 0 and the profile tab jumps to page 4.
            mBottomNavigationViewPager.setCurrentItem(0, false);
            fragment = mBottomMenuEnItemAdapter.getCurrentFragment();
            bottomBar.selectTabAtPosition(0);

            bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelected(@IdRes int tabId) {
                    if (tabId == R.id.tab_home) {
                        mBottomNavigationViewPager.setCurrentItem(0, false);
                        fragment = mBottomMenuEnItemAdapter.getCurrentFragment();
                    } else if (tabId == R.id.tab_profile) {
                        mBottomNavigationViewPager.setCurrentItem(4, false);
                        fragment = mBottomMenuEnItemAdapter.getCurrentFragment();
                    }
                }
            });
        }


        cd = new ConnectionDetector(getApplicationContext());


        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");

        isLogin = AppController.getInstance().getPrefManger().getLogin();
        // The dialog is built with the localized loading message; nothing in this class shows it.
        pDialog = new ProgressDialog(this);
        String pmessage = Lang.t("در حال دریافت اطلاعات ...", "Loading…");


        pDialog.setMessage(pmessage);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("coin") != null) {
                coin = extras.getString("coin");
                getSingleCoin = true;

                // A "coin" extra forces page 0 and tab 0 after the language setup above. That page
                // is the profile page in the fa layout and the home page in the other layout; the
                // ternary picks whichever adapter was created for the current language.
                mBottomNavigationViewPager.setCurrentItem(0, false);
                fragment = (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0
                        ? mBottomMenuItemAdapter : mBottomMenuEnItemAdapter).getCurrentFragment();
                bottomBar.selectTabAtPosition(0);

            }
        }

    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Replaces each null value with an empty string in the same map and returns that map. Only
     * values change, never keys.
     */
    private static Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing the "coin" state here means a later return to the activity does not reuse a
        // stale coin extra.
        coin = "";
        getSingleCoin = false;
    }

    @Override
    public void onBackPressed() {

        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            // The Persian branch compares the current tab title with a fixed Persian title. On
            // that tab an empty back stack finishes the activity; on any other tab it returns to
            // page 1 and tab 1 instead.
            if (bottomBar.getCurrentTab().getTitle().compareTo("صفحه اصلی") == 0) {
                // These branches read the framework android.app.FragmentManager, not the support
                // manager that feeds the pager, so only entries pushed on the framework back stack
                // are popped.
                android.app.FragmentManager fm = getFragmentManager();

                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();
                } else {
                    finish();
                }
            } else {
                android.app.FragmentManager fm = getFragmentManager();
                if (fm.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fm.popBackStack();
                } else {
                    mBottomNavigationViewPager.setCurrentItem(1, false);
                    fragment = mBottomMenuItemAdapter.getCurrentFragment();
                    bottomBar.selectTabAtPosition(1);
                }
            }
        } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("en") == 0) {
            if (bottomBar.getCurrentTab().getTitle().compareTo("Home") != 0) {
                // An open chart search is closed first by hiding both search views and clearing
                // the static flag, and the press ends there.
                if (ChartListFragment.isChartSearchOpen) {

                    ChartListFragment.searchBox.setVisibility(View.GONE);

                    ChartListFragment.chartsearchLayout.setVisibility(View.GONE);

                    ChartListFragment.isChartSearchOpen = false;

                } else {

                    android.app.FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        Log.i("MainActivity", "popping backstack");
                        fm.popBackStack();
                    } else {

                        mBottomNavigationViewPager.setCurrentItem(0, false);
                        fragment = mBottomMenuEnItemAdapter.getCurrentFragment();
                        bottomBar.selectTabAtPosition(0);
                    }
                }

            } else {
                // On the English home tab an open home search is closed before any back-stack or
                // exit handling.
                if (NewHomeFragment.isSearchOpen) {
                    NewHomeFragment.closeSearchUiStatic();

                } else {

                    android.app.FragmentManager fm = getFragmentManager();

                    if (fm.getBackStackEntryCount() > 0) {
                        Log.i("MainActivity", "popping backstack");
                        fm.popBackStack();
                    } else {

                        // The second press within the window sends the task to the background,
                        // then calls super.onBackPressed, and returns so the flag is not set
                        // again.
                        if (doubleBackToExitPressedOnce) {
                            moveTaskToBack(true);
                            super.onBackPressed();
                            return;
                        }

                        doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, getResources().getString(R.string.exit), Toast.LENGTH_SHORT).show();

                        // The reset is posted with a 2000 ms delay, so after two seconds the next
                        // press starts a new confirmation cycle.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce = false;
                            }
                        }, 2000);
                    }
                }
            }
        }
    }
}
