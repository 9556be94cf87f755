/*
 * Supplies five bottom-menu tabs to a ViewPager, in the order profile, league futures, earn,
 * charts and home. Fragments are created lazily per position and cached in tabs[], and staged[]
 * marks positions that are instantiated and not yet destroyed. instantiateItem looks first in the
 * FragmentManager under the pager's tag and then in the staged cache, and only after both lets the
 * superclass attach a fragment. finishUpdate swallows only the duplicate-add
 * IllegalStateException. makeSwitcherTag is package-visible so other adapters in this package can
 * build the same tags.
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

public class BottomMenuItemAdapter extends FragmentPagerAdapter {
    private static final String TAG = "BottomMenuItemAdapter";
    private static final int TAB_COUNT = 5;

    private final FragmentManager fragmentManager;
    private final Fragment[] tabs = new Fragment[TAB_COUNT];
    /**
     * True for a position between its instantiateItem and its destroyItem; it blocks a second pass
     * through the superclass for a tab already handed out.
     */
    private final boolean[] staged = new boolean[TAB_COUNT];

    private Fragment currentFragment;
    private int lastPosition = -1;

    public BottomMenuItemAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fm;
    }

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Called for every live tab after update(). Updateable tabs refresh in place, and the
        // superclass result keeps them at their current positions.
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
     * Maps a position to a new fragment; any position other than 0..4 throws
     * IllegalStateException.
     */
    private Fragment createTab(int pos) {
        switch (pos) {
            case 0:
                return new ProfileV2Fragment();
            case 1:
                return new LeagueFuturesFragment();
            case 2:
                return new EarnV2Fragment();
            case 3:
                return new ChartListFragment();
            case 4:
                return new NewHomeFragment();
            default:
                throw new IllegalStateException("tab " + pos);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The first call for a position creates the fragment and caches it, and later calls return
        // the cached instance.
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
        // Finds a fragment the manager already holds for this position, for example after the host
        // is recreated. That fragment replaces the cached one before the superclass reattaches it.
        String tag = makeSwitcherTag(container.getId(), getItemId(position));
        Fragment existing = fragmentManager.findFragmentByTag(tag);
        if (existing != null) {
            tabs[position] = existing;
            staged[position] = true;
            return super.instantiateItem(container, position);
        }

        // A staged and cached tab that the tag lookup missed is returned as is, so it is not added
        // a second time.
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
        // Clearing the flag means the next instantiation of this position goes through the tag
        // lookup and the superclass again.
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
            // Only the "Fragment already added" failure is logged and dropped, and every other
            // IllegalStateException propagates.
            if (msg != null && msg.contains("Fragment already added")) {
                Log.w(TAG, "suppressing duplicate fragment add", e);
                return;
            }
            throw e;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Updates the recorded tab only when both the position and the fragment differ from the
        // last ones recorded.
        if (lastPosition != position && getCurrentFragment() != object) {
            lastPosition = position;
            currentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Reproduces the tag format FragmentPagerAdapter gives its fragments: "android:switcher:", the
     * container id, ":" and the item id. With the default item id equal to the position, container
     * 42 and tab 3 give "android:switcher:42:3".
     */
    static String makeSwitcherTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
