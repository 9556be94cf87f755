/*
 * Supplies five bottom-menu tabs to a ViewPager, in the order home, charts, earn, league futures
 * and profile. Each tab is created lazily on first request and cached in tabs[]. instantiateItem
 * first adopts a fragment the FragmentManager already holds under the pager's tag. Next it returns
 * a tab already staged by this adapter, and only otherwise lets the superclass attach one.
 * destroyItem clears the staged flag, so the next instantiation goes back through the superclass.
 * finishUpdate drops only the "Fragment already added" IllegalStateException and rethrows every
 * other one.
 */
package app.prinenix.view.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.prinenix.helper.Updateable;
import app.prinenix.view.earn.EarnV2Fragment;
import app.prinenix.view.fragment.ChartListFragment;
import app.prinenix.view.fragment.LeagueFuturesFragment;
import app.prinenix.view.fragment.NewHomeFragment;
import app.prinenix.view.profile.ProfileV2Fragment;

public class BottomMenuEnItemAdapter extends FragmentPagerAdapter {
    private static final String TAG = "BottomMenuEnItemAdapter";
    private static final int TAB_COUNT = 5;

    private final FragmentManager fragmentManager;
    private final Fragment[] tabs = new Fragment[TAB_COUNT];
    /**
     * staged[i] is true from the time position i is instantiated until it is destroyed. While
     * true, a repeated instantiateItem for that position does not reach the superclass again.
     */
    private final boolean[] staged = new boolean[TAB_COUNT];

    private Fragment currentFragment;
    private int lastPosition = -1;

    public BottomMenuEnItemAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fm;
    }

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof Updateable) {
            ((Updateable) object).update();
        }

        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    /**
     * Positions outside 0..4 throw. getCount returns TAB_COUNT, which keeps the pager within that
     * range.
     */
    private Fragment createTab(int pos) {
        switch (pos) {
            case 0:
                return new NewHomeFragment();
            case 1:
                return new ChartListFragment();
            case 2:
                return new EarnV2Fragment();
            case 3:
                return new LeagueFuturesFragment();
            case 4:
                return new ProfileV2Fragment();
            default:
                throw new IllegalStateException("tab " + pos);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = tabs[position];
        if (f == null) {
            f = createTab(position);
            tabs[position] = f;
        }
        return f;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Builds the tag under which FragmentPagerAdapter stores its fragments, so a fragment the
        // manager already holds, such as one restored from saved state, is found and cached here
        // instead of being created again.
        String tag = BottomMenuItemAdapter.makeSwitcherTag(container.getId(), getItemId(position));
        Fragment existing = fragmentManager.findFragmentByTag(tag);
        if (existing != null) {
            tabs[position] = existing;
            staged[position] = true;
            return super.instantiateItem(container, position);
        }

        // The tab is staged and cached but not found under its tag, so the cached fragment is
        // returned without going through the superclass's add a second time.
        if (staged[position] && tabs[position] != null) {
            return tabs[position];
        }

        staged[position] = true;
        Object obj = super.instantiateItem(container, position);
        tabs[position] = (Fragment) obj;
        return obj;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The bounds check protects the array, and the call always continues to the superclass,
        // which detaches the fragment.
        if (position >= 0 && position < staged.length) {
            staged[position] = false;
        }

        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (IllegalStateException e) {
            String msg = e.getMessage();
            if (msg != null && msg.contains("Fragment already added")) {
                Log.w(TAG, "suppressing duplicate fragment add", e);
                return;
            }

            throw e;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The current tab is recorded only when both the position and the object change, so
        // repeated calls for the same tab leave it untouched.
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
