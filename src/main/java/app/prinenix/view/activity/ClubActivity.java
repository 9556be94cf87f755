/*
 * Shows a club screen made of a toolbar with a localized title, back and rules controls, and a
 * tabbed pager holding a VIP fragment plus, when the preferences allow, a signals fragment.
 * onCreate wires the views, fills the pager through setupViewPager, selects page 1, links the tab
 * strip to the pager and only then calls setupTabIcons, because the tabs it customizes exist only
 * after setupWithViewPager. The tab listener both moves the pager and recolors labels, and the
 * static activity and mPager references are cleared in onDestroy only by the instance that set
 * them.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.SystemBars;
import app.prinenix.view.dialog.VipRulesDialog;
import app.prinenix.view.fragment.SignalFragment;
import app.prinenix.view.fragment.VipFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClubActivity extends AppCompatActivity {
    ProgressBar progressBar;
    ConnectionDetector cd;
    /**
     * Static, so it holds the pager of the most recently created instance until that activity is
     * destroyed.
     */
    public static ViewPager mPager;
    private Toolbar mToolbar;
    private TabLayout tabLayout;
    CoordinatorLayout coordinatorLayout;
    RelativeLayout container;
    CardView card_tab;
    RelativeLayout main_container;
    /**
     * Set to the newest instance in onCreate; onDestroy compares against it before clearing
     * anything.
     */
    static Activity activity;
    Resources res;
    Configuration newConfig;
    Locale locale;
    LinearLayout clubtitle;
    // title and back text View
    TextView toolbarTitle;
    // back arrow image
    ImageView toolbarBack , toolbarHelp;
    public static LinearLayout infoLayout;
    public static String endDay , endWeek;
    private Typeface fatype;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If a replacement instance has already run onCreate, the older one being destroyed sees
        // activity != this and leaves the newer references alone; clearing unconditionally would
        // null mPager under the live screen.
        if (activity == this) {
            activity = null;
            mPager = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clubs);
        activity = this;
        cd = new ConnectionDetector(getApplicationContext());
        // adding toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Setting title and back image
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        toolbarHelp = (ImageView) mToolbar.findViewById(R.id.toolbar_help);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mPager = findViewById(R.id.pager);
        cd = new ConnectionDetector(getApplicationContext());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        card_tab = (CardView) findViewById(R.id.card_tab);
        main_container = (RelativeLayout) findViewById(R.id.main_container);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cordinate);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        clubtitle = (LinearLayout) findViewById(R.id.clubtitle);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the exact stored code fa takes the Lang.t branch; any other language value gets the
        // fixed English title.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            toolbarTitle.setText(Lang.t("کلاب کوینگرام", "Coingraam Club"));
        } else {
            toolbarTitle.setText("Club Prinenix");
        }
        // The whole title area opens the rules dialog.
        clubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VipRulesDialog(ClubActivity.this).show();
            }
        });
        // setting color
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow() , getResources().getColor(R.color.colorPrimary));
            main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
        } else {
            SystemBars.setNavigationBarColor(getWindow() , getResources().getColor(R.color.white));
            main_container.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // Adding ViewPager and Adapter
        setupViewPager(mPager);
        // Index 1 is the signals page because setupViewPager adds VIP first. When the signal tab
        // is hidden the adapter has one page and ViewPager clamps the index, so page 0 shows.
        mPager.setCurrentItem(1);
        tabLayout.setupWithViewPager(mPager);
        // setting custom_tab tabs
        setupTabIcons();
        // Changing text color of custom_tab tabs
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                tv.setTextColor(getResources().getColor(R.color.colorAccent));

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                tv.setTextColor(getResources().getColor(R.color.grayColor));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
    }

    /**
     * The order of addFrag fixes page indexes: VIP is always 0 and signals, when added, is 1,
     * which setCurrentItem(1) and setupTabIcons both rely on. The titles reach the tabs through
     * getPageTitle, but setupTabIcons replaces what they display.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPager2Adapter adapter = new ViewPager2Adapter(getSupportFragmentManager());
        adapter.addFrag(new VipFragment(), "TWO");
        if (AppController.getInstance().getPrefManger().getShowSignalTab()) {
            adapter.addFrag(new SignalFragment(), "ONE");
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Inflates one custom_tab4 view per tab and chooses its label by index, not by fragment: 1
     * means signals, anything else VIP. Example: with both tabs, i=0 gets a gray VIP label and i=1
     * an accent signals label, matching the page selected in onCreate; with one tab only the gray
     * VIP label is made.
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout customView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab4, null);
            TextView tabLabel = (TextView) customView.findViewById(R.id.nav_label);
            if (i == 1) {
                // signals tab
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    tabLabel.setText(Lang.t("سیگنال ها", "Signals"));
                } else {
                    tabLabel.setText("Signals");
                }
            } else {
                // VIP tab
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    tabLabel.setText(Lang.t("مطالب VIP", "VIP content"));
                } else {
                    tabLabel.setText("VIP News");
                }
            }
            // set default color
            if (i == 1) {
                tabLabel.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                tabLabel.setTextColor(getResources().getColor(R.color.grayColor));
            }
            tabLayout.getTabAt(i).setCustomView(customView);
        }
    }

    /**
     * Holds fragments and titles in two lists that addFrag keeps the same length, so position p
     * indexes both; a position at or past getCount makes getItem and getPageTitle throw.
     */
    class ViewPager2Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPager2Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private static boolean isUnityInit;


    /**
     * Replaces each null value with an empty string in the passed map itself and returns that same
     * map; an empty map comes back unchanged.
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
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the layouts inflated there already go through the wrapped
        // context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }
}
