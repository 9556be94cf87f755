/*
 * Shows a three-tab strip over a ViewPager2. The constructor inflates component_maintabs, and
 * setupViewItems binds the pager and tabs, installs a FragmentStateAdapter that serves an
 * AllCoinsPriceFragment for each page, and attaches a TabLayoutMediator that labels each tab from
 * navLabels. The page count comes from navLabels, so that array decides both the order and the
 * number of tabs. The host activity must be a FragmentActivity, since the adapter is built from
 * it.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.prinenix.R;
import app.prinenix.view.fragment.AllCoinsPriceFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class MainTabsComponent extends LinearLayout {

    /**
     * Public so callers can read or change the current page.
     */
    public ViewPager2 mPager;
    private TabLayout tabLayout;

    CoordinatorLayout coordinatorLayout;
    RelativeLayout container,titleLayout;
    ViewPagerFragmentAdapter adapter;
    /**
     * String resource ids in tab order; its length (3) is also the adapter's item count.
     */
    private int[] navLabels = {R.string.thisday, R.string.thisweek, R.string.lastweek};


   public MainTabsComponent(Context context, Activity activity) {
       super(context);


        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.component_maintabs, this, true);

        setupViewItems(activity);
    }

    /**
     * Used for XML inflation. It skips inflation and setupViewItems, so mPager and tabLayout stay
     * null.
     */
    public MainTabsComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViewItems(Activity mActivity) {

        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.cordinate);
        tabLayout = findViewById(R.id.tabs);
        mPager = findViewById(R.id.pager);
        container=(RelativeLayout)findViewById(R.id.container);
        // The cast throws ClassCastException if the activity is not a FragmentActivity. The
        // adapter must be set before the mediator is attached, because TabLayoutMediator.attach
        // throws IllegalStateException when the pager has no adapter.
        adapter = new ViewPagerFragmentAdapter((FragmentActivity) mActivity);
        mPager.setAdapter(adapter);

        new TabLayoutMediator(tabLayout, mPager,
                (tab, position) -> {
                    tab.setText(navLabels[position]);
                    tab.isSelected();
                }
        ).attach();
    }
    /**
     * Replaces each existing tab's view with an inflated custom_tab4 item showing the same label;
     * tab 1 gets colorAccent and the others grayColor. It expects the tabs to exist already, which
     * the attached mediator creates.
     */
    private void setupTabIcons(Activity mActivity) {

        for(int i=0;i<tabLayout.getTabCount();i++) {
            LinearLayout tabItems = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.custom_tab4, null);
            TextView view = tabItems.findViewById(R.id.nav_label);
            view.setText(this.getResources().getString(navLabels[i]));
            if(i==1)
            view.setTextColor(getResources().getColor(R.color.colorAccent));
            else view.setTextColor(getResources().getColor(R.color.grayColor));

            tabLayout.getTabAt(i).setCustomView(tabItems);

        }
    }

    private class ViewPagerFragmentAdapter extends  FragmentStateAdapter {
        public ViewPagerFragmentAdapter(FragmentActivity activity) {
            super(activity);
        }

        /**
         * Every position, including out-of-range ones, returns
         * AllCoinsPriceFragment.newInstance(), so all pages show the same kind of fragment.
         */
        @Override
        public Fragment createFragment(int position) {
            switch(position)
            {
                case 0:return AllCoinsPriceFragment.newInstance();
                case 1:return AllCoinsPriceFragment.newInstance();
                case 2:return AllCoinsPriceFragment.newInstance();
                default:return AllCoinsPriceFragment.newInstance();
            }
        }

        @Override
        public int getItemCount() {
            return navLabels.length;
        }
    }


    /**
     * List-backed adapter for the older ViewPager. addFrag appends a fragment and its title at the
     * same index, and getItem, getCount and getPageTitle read those parallel lists, so an index
     * past the last addFrag throws IndexOutOfBoundsException.
     */
    class ViewPager2Adapter extends FragmentStatePagerAdapter {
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

}
