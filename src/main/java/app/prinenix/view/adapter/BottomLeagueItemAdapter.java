/*
 * Pages a ViewPager between two fixed fragments: a LeaguePortfoFragment at position 0 and a
 * LeagueHomeFragment at position 1. Both are created once in the constructor, and getItem hands
 * out those same instances. setPrimaryItem records which page the pager makes current, and callers
 * read it through getCurrentFragment. update() triggers a data-set change, during which pages that
 * implement Updateable refresh themselves.
 */
package app.prinenix.view.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.prinenix.helper.Updateable;
import app.prinenix.view.fragment.LeagueHomeFragment;
import app.prinenix.view.fragment.LeaguePortfoFragment;

import java.util.ArrayList;

public class BottomLeagueItemAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private Fragment currentFragment;
    private int lastPosition = -1;

    public BottomLeagueItemAdapter(FragmentManager fm) {
        // Only the visible page is moved to RESUMED; the other page stays at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = new ArrayList<>();

        fragments.add(new LeaguePortfoFragment());
        fragments.add(new LeagueHomeFragment());
    }

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // notifyDataSetChanged calls this for each live page. Updateable pages refresh here, and
        // the superclass result keeps each page where it is instead of recreating it.
        if (object instanceof Updateable) {
            ((Updateable) object).update();
        }

        return super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The recorded page changes only when both the position and the object differ from the
        // last ones seen, so repeated calls for the same page do nothing.
        if (lastPosition != position && getCurrentFragment() != object) {
            lastPosition = position;
            currentFragment = ((Fragment) object);
        }

        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
