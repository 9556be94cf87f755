/*
 * Shows one signal news item as a two-page tab screen, a discussion page and a details page, both
 * built for the same item id taken from the launching intent. onCreate reads the id, binds views
 * into static fields, applies theme colours and then either shows the login prompt or builds the
 * pager. setupViewPager must run before tabLayout.setupWithViewPager, and that must run before
 * setupTabIcons, because the tabs are created from the adapter's pages. Static fields are shared
 * across instances, and onDestroy clears the view references only when the closing instance is the
 * current one.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Crypto;
import app.prinenix.view.fragment.SingleNewsVipMainFragment;
import app.prinenix.view.fragment.VipCommentsFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SignalNewsActivity extends AppCompatActivity {
    /**
     * Public static view and data fields are set in onCreate and can be reached from any class
     * without a reference to this activity; they hold the latest instance's views.
     */
    public static Toolbar mToolbar;
    public static ViewPager mPager;
    static Activity activity;
    public static java.util.ArrayList<Crypto> dailyCoinList = new java.util.ArrayList<>();
    public static java.util.ArrayList<Crypto> hourlyCoinList = new java.util.ArrayList<>();
    public static LinearLayout infoLayout;
    public static ImageView toolbarBookmark;
    public static ImageView toolbarZoomin, toolbarZoomout;
    public static ImageView toolbarShare;
    public static CardView card_tab;
    private static final boolean isUnityInit = false;
    ConnectionDetector cd;
    Locale locale;
    Resources res;
    Configuration newConfig;
    CoordinatorLayout coordinatorLayout;
    ProgressBar progressBar;
    RelativeLayout container, main_container;
    TextView toolbarTitle;
    ImageView toolbarBack, toolbarHelp;
    ImageView vipNewsImage;
    private String id;
    private TabLayout tabLayout;
    public static String todayHourly,todayDaily,allHourly,allDaily,hourlyBooked,dailyBooked,hourlyWon,dailyWon;
    private boolean isNotFirstTime=false;
    static ProgressDialog customProgressDialog;

    @Override
    protected void onStart() {
        super.onStart();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches load the same layout, so the language setting does not change which layout
        // is used here.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            setContentView(R.layout.activity_signalnews);
        }else{
            setContentView(R.layout.activity_signalnews);

        }

        Bundle extras = getIntent().getExtras();
        if (extras != null || getIntent().getData() != null) {
            if (extras != null && extras.get("id")!=null){
                id=extras.getString("id");
            }else {
                Uri data = getIntent().getData();
                Log.d("data",data.toString());
                id=data.toString().split("//")[1];
            }
        }

        // The dialog is kept in a static field so it outlives any single reference to this
        // activity; onDestroy dismisses it and sets it to null.
        customProgressDialog = new ProgressDialog(this);
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);
        mPager = (ViewPager) findViewById(R.id.pager);
        // The static activity field marks which instance owns the static views; onDestroy compares
        // against it before clearing anything.
        activity = this;
        cd=new ConnectionDetector(getApplicationContext());
        progressBar=findViewById(R.id.progressBar);
        card_tab=findViewById(R.id.card_tab);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarBack=mToolbar.findViewById(R.id.toolbar_back);
        toolbarShare=mToolbar.findViewById(R.id.toolbar_share);
        toolbarZoomin =mToolbar.findViewById(R.id.toolbar_zoomin);
        toolbarZoomout =mToolbar.findViewById(R.id.toolbar_zoomout);
        toolbarBookmark =mToolbar.findViewById(R.id.toolbar_bookmark);
        main_container=findViewById(R.id.main_container);
        container=findViewById(R.id.container);
        infoLayout=findViewById(R.id.infoLayout);
        coordinatorLayout=findViewById(R.id.cordinate);
        tabLayout=findViewById(R.id.tabs);
        // A signed-out user gets the login dialog, and the block at the end of this method never
        // builds the pager. A sign-in through the dialog opens the screen again, which then builds it.
        if (!AppController.getInstance().getPrefManger().getLogin()){
            // The callback starts a fresh copy of this activity with the same intent and finishes
            // this one. The new instance rereads the login flag and builds the pager.
            AuthGate.requireLogin(this,Lang.t("\u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u06a9\u0648\u06cc\u0646 \u06a9\u0644\u0627\u0628 \u0628\u0627\u06cc\u062f \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f\u062a\u0627\u0646 \u0628\u0634\u0648\u06cc\u062f.\u062f\u0631 \u0635\u0648\u0631\u062a \u0646\u062f\u0627\u0634\u062a\u0646 \u0627\u06a9\u0627\u0646\u062a \u0628\u0647 \u0637\u0648\u0631 \u0631\u0627\u06cc\u06af\u0627\u0646 \u06cc\u06a9 \u062d\u0633\u0627\u0628 \u0628\u0633\u0627\u0632\u06cc\u062f.","Sign in to use the Coin Club features. If you don't have an account, creating one is free."),() -> {
                startActivity(getIntent());
                finish();
            });
        }
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Dark mode paints every container dark and the tab card in the primary colour; light mode
        // uses the light accent and lightest gray instead.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()){

            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            card_tab.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

        }else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorAccentLight));
            main_container.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            container.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            card_tab.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
        }

        if (AppController.getInstance().getPrefManger().getLogin()){
            coordinatorLayout.setVisibility(View.VISIBLE);
            // Two pages exist, so an offscreen limit of 2 keeps both alive; item 1, the details
            // page, is shown first.
            setupViewPager(mPager);
            mPager.setOffscreenPageLimit(2);
            mPager.setCurrentItem(1);
            tabLayout.setupWithViewPager(mPager);
            setupTabIcons();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onDestroy() {
        // When this screen restarts itself after login, the new instance sets the static fields
        // before the old one is destroyed. Clearing only when activity is still this keeps the new
        // instance's views and dialog intact.
        if (activity == this) {
            if (customProgressDialog != null) {
                customProgressDialog.dismiss();
            }
            customProgressDialog = null;
            activity = null;
            mToolbar = null;
            mPager = null;
            infoLayout = null;
            toolbarBookmark = null;
            toolbarZoomin = null;
            toolbarZoomout = null;
            toolbarShare = null;
            card_tab = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Page order is fixed: index 0 is the comments fragment and index 1 is the main news fragment.
     * The "TWO" and "ONE" titles are replaced by the custom tab views in setupTabIcons.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPager2Adapter adapter = new ViewPager2Adapter(getSupportFragmentManager());
        adapter.addFrag(VipCommentsFragment.newInstance(id), "TWO");
        adapter.addFrag(SingleNewsVipMainFragment.newInstance(id), "ONE");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists; addFrag appends to both, so a position
     * indexes the same page in each.
     */
    class ViewPager2Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPager2Adapter(FragmentManager fm) {
            super(fm);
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
     * Gives each tab an inflated label view. Index 1 gets the details label in the accent colour,
     * because it is the page opened first; every other index gets the comments label in gray.
     * Farsi uses Lang.t and other languages use fixed English words.
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab4, null);
            TextView tv = (TextView) v.findViewById(R.id.nav_label);
            if (i==1){
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                    tv.setText(Lang.t("\u062c\u0632\u06cc\u06cc\u0627\u062a", "Details"));
                }else {
                    tv.setText("Info");
                }
            }else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                    tv.setText(Lang.t("\u06af\u0641\u062a\u200c\u0648\u200c\u06af\u0648", "Discussion"));
                }else {
                    tv.setText("Comments");
                }
            }
            if (i==1){
                tv.setTextColor(getResources().getColor(R.color.colorAccent2));

            }else {
                tv.setTextColor(getResources().getColor(R.color.grayColor));
            }
            // getTabAt(i) is valid here because the loop runs only up to getTabCount(), which
            // setupWithViewPager set from the adapter.
            tabLayout.getTabAt(i).setCustomView(v);

        }

        try {
            // Extending ViewPagerOnTabSelectedListener and calling super keeps tab taps moving the
            // pager, while the overrides recolour the label of the newly selected and unselected
            // tabs.
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager){
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    try {
                        // A tab without the custom view would throw here; the catch drops that
                        // error so only the colour change is skipped.
                        TextView tv_tab_selected = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                        tv_tab_selected.setTextColor(getResources().getColor(R.color.colorAccent2));
                    }catch (Exception a){}
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    try {
                        TextView tv_tab_unselected = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                        tv_tab_unselected.setTextColor(getResources().getColor(R.color.grayColor));
                    }catch (Exception a){}
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    super.onTabReselected(tab);
                }
            });
        }catch (Exception c){

        }
    }



    /**
     * Replaces every null value in the given map with an empty string in place and returns the
     * same map; for example {a=null, b=x} becomes {a=, b=x}.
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
        // Wrapping the base context here, before any resources are read, makes the whole activity
        // use the locale chosen by LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

}
