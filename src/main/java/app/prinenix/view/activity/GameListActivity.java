/*
 * Shows a toolbar and a two-page ViewPager of CurrentGameListFragment instances, built with
 * arguments 1 and 2, linked to a TabLayout. Each tab uses a custom view whose label color follows
 * selection: accent when selected, gray otherwise. Background colors are picked once in onCreate
 * from the dark-mode preference, and titles and tab labels from the app language. The pager opens
 * on index 1, and the label for that tab starts in the accent color to match. The pager, info
 * layout, activity, and progress dialog are kept in static fields, so they are reachable without
 * an instance and are overwritten each time onCreate runs.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import app.prinenix.view.fragment.CurrentGameListFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GameListActivity extends AppCompatActivity {
    CoordinatorLayout coordinatorLayout;
    private Toolbar mToolbar;
    /**
     * Public and static, so it is reachable through the class. It is reassigned to the new pager
     * each time the activity is created.
     */
    public static ViewPager mPager;
    private TabLayout tabLayout;
    Locale locale;
    Configuration newConfig;
    Resources res;
    static ProgressDialog customProgressDialog;
    ConnectionDetector cd;
    static Activity activity;
    public static LinearLayout infoLayout;
    ProgressBar progressBar;
    CardView card_tab, card_main;
    RelativeLayout container, main_container;
    TextView toolbarTitle;
    ImageView toolbarBack, toolbarHelp;

    public static String endDay, endWeek;

    @Override
    public void onBackPressed() {
        // Closes directly, the same as the toolbar back arrow.
        finish();
    }

    private int[] navLabels = {
            R.string.thisday,
            R.string.thisweek,
            R.string.lastweek
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            setContentView(R.layout.activity_gamelist);
        else
            setContentView(R.layout.activity_gamelist);
        if (getIntent().getExtras() != null) {
            getIntent().getData();
        }


        // Kept in a static field and rebuilt in every onCreate.
        customProgressDialog = new ProgressDialog(this);
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);
        mPager = (ViewPager) findViewById(R.id.pager);
        // Points the static field at the newest instance of this activity.
        activity = this;
        cd = new ConnectionDetector(getApplicationContext());
        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        card_tab = (CardView) findViewById(R.id.card_tab);
        card_main = (CardView) findViewById(R.id.card_main);
        main_container = (RelativeLayout) findViewById(R.id.main_container);
        container = (RelativeLayout) findViewById(R.id.container);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cordinate);
        tabLayout = (TabLayout) findViewById(R.id.tabs);


        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For the "fa" language the title comes from Lang.t with the two given strings; for any
        // other language the title is the fixed "Games".
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            toolbarTitle.setText(Lang.t("مسابقات کوین کیو","Coin Q contests"));
        else
            toolbarTitle.setText("Games");

        //Check DarkMode
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            card_main.setCardBackgroundColor(getResources().getColor(R.color.darkestGray));
            card_tab.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            main_container.setBackgroundColor(getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.white));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.white));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
            card_main.setCardBackgroundColor(getResources().getColor(R.color.white));
        }


        // The order matters. The adapter must be set before setCurrentItem, setupWithViewPager
        // creates one tab per page, and setupTabIcons must run after that so getTabAt(i) exists.
        setupViewPager(mPager);
        mPager.setCurrentItem(1);
        tabLayout.setupWithViewPager(mPager);
        setupTabIcons();
        // Extends ViewPagerOnTabSelectedListener so the super calls still switch pages. The
        // overrides only recolor labels, which needs the custom views set in setupTabIcons.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                TextView label = tab.getCustomView().findViewById(R.id.nav_label);
                label.setTextColor(getResources().getColor(R.color.colorAccent));

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                TextView label = tab.getCustomView().findViewById(R.id.nav_label);
                label.setTextColor(getResources().getColor(R.color.grayColor));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPager2Adapter adapter = new ViewPager2Adapter(getSupportFragmentManager());
        // Page 0 gets argument 1 and page 1 gets argument 2. The titles "TWO" and "ONE" reach the
        // tabs through getPageTitle, but the custom tab views display their own labels instead.
        adapter.addFrag(CurrentGameListFragment.newInstance(1), "TWO");
        adapter.addFrag(CurrentGameListFragment.newInstance(2), "ONE");
        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Inflated with no parent, because setCustomView attaches the view to the tab.
            LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab4, null);
            TextView tabLabel = (TextView) v.findViewById(R.id.nav_label);
            // Index 1 is the current-contests page opened by setCurrentItem(1); index 0 is the
            // history page.
            if (i == 1) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                    tabLabel.setText(Lang.t("لیست مسابقات","Contest list"));
                else
                    tabLabel.setText("Games");
            } else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                    tabLabel.setText(Lang.t("مسابقات قبلی","Past contests"));
                else
                    tabLabel.setText("History");
            }
            // The initial colors mirror the starting selection of index 1, because the listener
            // only recolors on later tab changes.
            if (i == 1)
                tabLabel.setTextColor(getResources().getColor(R.color.colorAccent));
            else
                tabLabel.setTextColor(getResources().getColor(R.color.grayColor));
            tabLayout.getTabAt(i).setCustomView(v);
        }
    }

    /**
     * Keeps fragments and titles in parallel lists. The order of addFrag calls is the page order,
     * and the fragments are created before the adapter is attached.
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

    /**
     * Replaces null values with "" in place and returns the same map.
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
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(LocaleHelper.wrapForActivity(newBase)); }
}
