/*
 * Builds the club screen: a ViewPager with a VIP tab and, when the stored preference enables it, a
 * signal tab. onCreateView only finds views, applies the theme and wires the title to the rules
 * dialog. The pager and tabs are built in setUserVisibleHint once the fragment is visible and has
 * a view, and onViewCreated replays that call for a fragment that was already visible.
 * AppController preferences drive the tab set and a one-time rebuy dialog. onResume shows a signal
 * dialog whenever stored signal JSON is present. The pager sits in a static field shared with
 * other code and is cleared when the view is destroyed.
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
import app.prinenix.view.dialog.RebuyVipDialog;
import app.prinenix.view.dialog.ShowSignalDialog;
import app.prinenix.view.dialog.VipRulesDialog;

import com.developer.spoti.vspoti.VSpotView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClubFragment extends Fragment {

    RelativeLayout main_container;
    ConnectionDetector cd;
    private Typeface fatype;

    private TabLayout tabLayout;

    /**
     * Static so other classes can reach the pager; because it holds a view, onDestroyView clears
     * it.
     */
    public static ViewPager mPager;

    ImageView toolbarBack, toolbarHelp;
    TextView toolbarTitle;
    ProgressBar progressBar;
    CardView card_tab;

    public static String endWeek, endDay;

    RelativeLayout container;
    CoordinatorLayout coordinatorLayout;
    LinearLayout clubtitle;

    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_club, container, false);

        if (view != null) {

            mPager = (ViewPager) view.findViewById(R.id.pager);

            cd = new ConnectionDetector(getContext());

            progressBar = view.findViewById(R.id.progressBar);
            card_tab = view.findViewById(R.id.card_tab);
            main_container = view.findViewById(R.id.main_container);
            coordinatorLayout = view.findViewById(R.id.cordinate);
            tabLayout = view.findViewById(R.id.tabs);

            clubtitle = view.findViewById(R.id.clubtitle);


            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                SystemBars.setNavigationBarColor(getActivity().getWindow(), getResources().getColor(R.color.colorPrimary));

                main_container.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                SystemBars.setNavigationBarColor(getActivity().getWindow(), getResources().getColor(R.color.lightestGray));
                main_container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            }

            fatype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");
            Typeface.createFromAsset(getContext().getAssets(), "fonts/proxima_reg.ttf");


            // An amount above 5 resets the shown flag, so the rebuy dialog can appear again once
            // the amount later falls to 1 or 2.
            if (AppController.getInstance().getPrefManger().getClubAmount() > 5) {
                AppController.getInstance().getPrefManger().setIsShownRebuyVip(false);
            }


            clubtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new VipRulesDialog(getActivity()).show();
                }
            });

        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; the getView() check keeps this from touching
        // views that were never found.
        if (isVisibleToUser && getView() != null) {
            progressBar.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);

            // A new adapter is built on each visible call, so the pages always match the current
            // signal-tab preference.
            setupViewPager(mPager);
            // With the signal tab enabled there are two pages. Index 1 is the signal page, which
            // opens first, and an offscreen limit of 2 keeps both pages alive.
            if (AppController.getInstance().getPrefManger().getShowSignalTab()) {
                mPager.setOffscreenPageLimit(2);
                mPager.setCurrentItem(1);
            }
            // The tabs must be linked before setupTabIcons, which loops over the tabs that
            // setupWithViewPager creates.
            tabLayout.setupWithViewPager(mPager);
            setupTabIcons();

            // Example: amount 2 with the flag false shows the dialog once and sets the flag. An
            // amount of 0, or of 3 and above, skips it.
            if (AppController.getInstance().getPrefManger().getClubAmount() > 0 && AppController.getInstance().getPrefManger().getClubAmount() < 3 && !AppController.getInstance().getPrefManger().getIsShownRebuyVip()) {
                AppController.getInstance().getPrefManger().setIsShownRebuyVip(true);
                new RebuyVipDialog(getActivity()).show();


            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays the visibility path for a fragment that was visible before its view existed,
        // since the earlier call stopped at the getView() check.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the static only while it still points at this fragment's own pager, so a pager
        // set by a newer instance is not erased.
        if (mPager != null && getView() != null && getView().findViewById(R.id.pager) == mPager) {
            mPager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-empty stored signal JSON opens the signal dialog on every resume, and any
        // exception while showing it is ignored.
        if (AppController.getInstance().getPrefManger().getSignalJson().compareTo("") != 0) {
            try {
                new ShowSignalDialog(getActivity()).show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Page order is VipFragment at 0, then SignalFragment at 1 only when enabled; the visible tab
     * labels come from setupTabIcons.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPager2Adapter viewPager2Adapter = new ViewPager2Adapter(getChildFragmentManager());
        viewPager2Adapter.addFrag(new VipFragment(), "TWO");
        if (AppController.getInstance().getPrefManger().getShowSignalTab()) {
            viewPager2Adapter.addFrag(new SignalFragment(), "ONE");
        }
        viewPager.setAdapter(viewPager2Adapter);
    }


    /**
     * Inflates a custom label view for each tab. Index 1 is the signal tab and starts in the
     * selected colour, matching the pager opening on it.
     */
    private void setupTabIcons() {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout tabCustom = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.custom_tab4, null);
            TextView navLable = (TextView) tabCustom.findViewById(R.id.nav_label);

            navLable.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf"));
            if (i == 1) {
                // For the fa language the text comes from Lang.t; for any other language a fixed
                // English label is used.
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    navLable.setText(Lang.t("سیگنال", "Signals"));
                } else {
                    navLable.setText("Signals");
                }
            } else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    navLable.setText(Lang.t("مطالب VIP", "VIP content"));
                } else {
                    navLable.setText("VIP Contents");
                }
            }

            if (i == 1) {
                navLable.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                navLable.setTextColor(getResources().getColor(R.color.grayColor));
            }
            tabLayout.getTabAt(i).setCustomView(tabCustom);
        }
        try {
            // Subclassing ViewPagerOnTabSelectedListener keeps the switch from tab to page while
            // recolouring the label of the tab that gains or loses selection.
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    try {
                        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                        textView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    try {
                        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                        textView.setTextColor(getResources().getColor(R.color.grayColor));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    super.onTabReselected(tab);
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Keeps fragments and titles in two parallel lists that addFrag keeps aligned by position.
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
     * state.
     */
    class ViewPager2Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPager2Adapter(FragmentManager manager) {
            super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored for the position; FragmentPagerAdapter calls this only
            // when no fragment is attached yet for that position.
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
     * Replaces each null value with an empty string in place and returns the same map. Changing an
     * existing key's value does not alter the structure of maps such as HashMap during the loop.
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
     * Shows a spotlight hint anchored on the static pager, using fatype. It needs onCreateView to
     * have run and the view to still exist.
     */
    public void showPriceHelp() {
        new VSpotView.Builder(getActivity())
                .setTitle(Lang.t("تنظیمات", "Settings"))
                .setContentText(Lang.t("از این قسمت میتونی تنظیمات ارزها رو تغییر بدی \n مثلا می تونی قیمت رو بر اساس تومن تنظیم کنی.", "Change your coin settings here — for instance, show prices in toman."))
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

                .build()
                .show();
    }

    /**
     * Swaps the given fragment into frame_container of the given activity. commitAllowingStateLoss
     * lets this run even after state was saved, though the change may be lost on restore. Any
     * exception is swallowed.
     */
    public static void replaceFragment(Fragment targetFragment, FragmentActivity activity) {

        try {
            FragmentTransaction fragmentTransaction =
                    activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, targetFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

}
