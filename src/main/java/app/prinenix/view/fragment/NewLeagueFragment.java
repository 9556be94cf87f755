/*
 * Hosts a trading-league screen as a two-page ViewPager with a custom-styled TabLayout.
 * onCreateView finds the views, applies dark or light colors from stored preferences, fills the
 * pager through setupViewPager and links the tabs with setupWithViewPager. Only after that does
 * setupTabIcons replace each tab with a custom label, because the tabs exist only once the pager
 * has its adapter. The pager opens on the home page at position 1, unless
 * MainActivity.getNewSingleCoin is set; in that case it opens on position 0. The pager is kept in
 * a public static field, and showPriceHelp and the static replaceFragment can be called from other
 * code.
 */
package app.prinenix.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.SystemBars;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.dialog.GemHelpDialog;

import com.developer.spoti.vspoti.VSpotView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewLeagueFragment extends Fragment {
    public static String endWeek;
    public static String endDay;

    RelativeLayout main_container;
    CoordinatorLayout coordinatorLayout;
    LinearLayout clubtitle;
    RelativeLayout container;
    /**
     * Static, so it is shared by all instances and can be reached without one. Each onCreateView
     * overwrites it with the pager of the newest view.
     */
    public static ViewPager mPager;
    private Toolbar mToolbar;
    private TabLayout tabLayout;
    CardView card_tab;
    ProgressBar progressBar;

    ImageView toolbarHelp, toolbarBack;
    TextView toolbarTitle;


    /**
     * Set in onCreateView and reused by showPriceHelp for the spotlight title and text. That
     * method therefore relies on the view having been created first.
     */
    private Typeface fatype;

    ConnectionDetector cd;


    public NewLeagueFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_newleague, container, false);
        if (view != null) {
            mPager = (ViewPager) view.findViewById(R.id.pager);
            cd = new ConnectionDetector(getContext());
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            card_tab = (CardView) view.findViewById(R.id.card_tab);
            main_container = view.findViewById(R.id.main_container);
            coordinatorLayout = view.findViewById(R.id.cordinate);
            tabLayout = (TabLayout) view.findViewById(R.id.tabs);
            clubtitle = (LinearLayout) view.findViewById(R.id.clubtitle);
            // In dark mode the system navigation bar and the root container get different theme
            // colors. Otherwise both get the same light gray, so the bar matches the page.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                SystemBars.setNavigationBarColor(getActivity().getWindow(), getResources().getColor(R.color.colorPrimary));
                main_container.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                SystemBars.setNavigationBarColor(getActivity().getWindow(), getResources().getColor(R.color.lightestGray));
                main_container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            }
            fatype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");

            Typeface en = Typeface.createFromAsset(getContext().getAssets(), "fonts/proxima_reg.ttf");


            // The rebuy-VIP flag is reset to false only when the stored club amount is above 5. At
            // 5 or below, the flag keeps its stored value.
            if (AppController.getInstance().getPrefManger().getClubAmount() > 5) {
                AppController.getInstance().getPrefManger().setIsShownRebuyVip(false);
            }

            // The help text and article are read from preferences when the title is tapped, not
            // when the view is built, so later changes to them show up without recreating the
            // view.
            clubtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new GemHelpDialog(getActivity(), Lang.t("راهنمای لیگ ترید", "Trading league guide"),
                            AppController.getInstance().getPrefManger().getLeagueHelpText(),
                            AppController.getInstance().getPrefManger().getLeagueHelpArticle(), 1).show();
                }
            });
            // No request is made here, so the spinner is hidden and the content shown straight
            // away.
            progressBar.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
            setupViewPager(mPager);
            tabLayout.setupWithViewPager(mPager);
            // Must come after setupWithViewPager, which creates the tabs from the adapter's pages.
            // If it were called earlier, getTabCount would return 0 and no custom labels would be
            // set.
            setupTabIcons();
            // Position 1 holds LeagueHomeFragment, so the home page is the default. When the flag
            // is set, the next call moves the pager to position 0, LeaguePortfoFragment.
            mPager.setCurrentItem(1);
            if (MainActivity.getNewSingleCoin) {
                mPager.setCurrentItem(0);
            }
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps pages and titles in two lists that addFrag fills in step, so index i in one matches
     * index i in the other. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page
     * reaches the resumed state and the other page stops at started.
     */
    class ViewPager2Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPager2Adapter(FragmentManager manager) {
            super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance for the position. FragmentPagerAdapter calls this only
            // when no fragment for that position is already attached in the child manager.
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
            // These titles ("TWO" and "ONE") are what setupWithViewPager puts on the tabs.
            // setupTabIcons then gives each tab a custom view carrying its own label.
            return mFragmentTitleList.get(position);
        }
    }


    private void setupViewPager(ViewPager viewPager) {
        // Pages are added through this fragment's child FragmentManager, so their lifecycle
        // follows this fragment.
        ViewPager2Adapter adapter = new ViewPager2Adapter(getChildFragmentManager());
        // The order of these calls sets the positions: 0 is the portfolio page and 1 is the home
        // page.
        adapter.addFrag(new LeaguePortfoFragment(), "TWO");
        adapter.addFrag(new LeagueHomeFragment(), "ONE");
        viewPager.setAdapter(adapter);
    }

    private void setupTabIcons() {
        // Each tab gets a fresh custom_tab4 layout, inflated without a parent, with a bold font on
        // its label. Index 1 is labelled as home, or "Main" when the app language is not "fa".
        // Every other index is labelled as the dashboard. This matches the page order from
        // setupViewPager.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout customTab = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab4, null);
            TextView textview = (TextView) customTab.findViewById(R.id.nav_label);
            textview.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf"));

            if (i == 1) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    textview.setText(Lang.t("صفحه اصلی", "Home"));
                } else {
                    textview.setText("Main");
                }

            } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                textview.setText(Lang.t("داشبورد معاملاتی", "Trading dashboard"));
            } else {
                textview.setText("Dashboard");
            }
            // Index 1 starts in the selected color because onCreateView selects position 1 by
            // default. When the selected tab changes, the listener installed below swaps the
            // colors.
            if (i == 1) {
                textview.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                textview.setTextColor(getResources().getColor(R.color.grayColor));
            }
            tabLayout.getTabAt(i).setCustomView(customTab);
        }

        // The listener extends ViewPagerOnTabSelectedListener and calls super first, so a tab tap
        // still moves the pager; the overrides only recolor the tab's label. Any exception, such
        // as a tab without a custom view, is swallowed, and the color then simply stays unchanged.
        try {
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);

                    try {
                        TextView textview = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                        textview.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    } catch (Exception ignore) {

                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    try {
                        TextView textview = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                        textview.setTextColor(getResources().getColor(R.color.grayColor));
                    } catch (Exception ignore) {

                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    super.onTabReselected(tab);


                }
            });

        } catch (Exception ignore) {
        }
    }

    /**
     * Replaces each null value with "" in the given map and returns that same map. Changing the
     * value of a key that is already present is not a structural change for a HashMap, so doing it
     * while iterating its entry set does not throw ConcurrentModificationException. For example,
     * {"a": null, "b": "x"} becomes {"a": "", "b": "x"}.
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
     * Shows a spotlight over the pager with a settings hint, which closes on a tap anywhere. It
     * reads fatype and the static mPager, so it must run after onCreateView has set them.
     */
    public void showPriceHelp() {
        VSpotView mSpot = new VSpotView.Builder(getActivity())
                .setTitle(Lang.t("تنظیمات", "Settings"))
                .setContentText(Lang.t("از این قسمت میتونی تنظیمات ارزها رو تغییر بدی \n مثلا می تونی قیمت رو بر اساس تومن تنظیم کنی.",
                        "Change your coin settings here — for instance, show prices in toman."))
                .setGravity(VSpotView.Gravity.center)
                .setDismissType(VSpotView.DismissType.anywhere)
                .setTargetView(mPager)
                .setVSpotListener(new VSpotView.VSpotListener() {
                    @Override
                    public void onDismiss(View view) {

                    }
                })
                .setContentTextSize(14)
                .setTitleTextSize(16)
                .setContentTypeFace(fatype)
                .setTitleTypeFace(fatype)
                .build();
        mSpot.show();
    }

    /**
     * A static helper that replaces whatever is shown in R.id.frame_container of the given
     * activity with the given fragment. commitAllowingStateLoss lets it run even after the
     * activity has saved its state, but the change can then be lost when that state is restored.
     * Any exception from the transaction is swallowed, so a failure leaves the screen as it was.
     */
    public static void replaceFragment(Fragment fragment, FragmentActivity activity) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception ignore) {
        }
    }
}
