/*
 * Hosts a league screen whose ViewPager always holds a Contest tab and puts a Trade tab first once
 * the league config's status is "Started". onViewCreated builds the Contest-only layout, then
 * fetches the config through FuturesApi and rebuilds the tabs if the started state differs;
 * onLeagueStarted can add the Trade tab later. If the screen was first built for a guest, child
 * tabs are reloaded after login through a login listener active between onStart and onStop,
 * through update() or through onResume. A pending trade symbol stored in preferences selects the
 * Trade tab and asks it to open the order, or is cleared with a message when the league hasn't
 * started.
 */
package app.prinenix.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.Lang;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.Updateable;
import app.prinenix.model.FuturesConfig;
import app.prinenix.view.preview.CompetitionPreviewFragment;
import app.prinenix.view.preview.FuturesSheets;
import app.prinenix.view.preview.LeagueFuturesHost;
import app.prinenix.view.preview.LeagueTabLoadState;
import app.prinenix.view.preview.PositionsPreviewFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class LeagueFuturesFragment extends Fragment implements LeagueFuturesHost, Updateable {

    private ViewPager pager;
    private TabLayout tabs;

    /**
     * Set when the view is built. It is cleared only once at least one child tab has actually been
     * reloaded after login.
     */
    private boolean loadedAsGuest;
    /**
     * Mirrors the argument of the last buildTabs call; the config callback and onLeagueStarted
     * compare against it to avoid needless rebuilds.
     */
    private boolean tradeTabVisible = false;
    /**
     * Stays empty until the config arrives. The help button reads the field when it is clicked, so
     * it always passes the latest value.
     */
    private String leagueHelpArticleId = "";

    /**
     * The isAdded check skips login events that arrive while the fragment is not attached to an
     * activity.
     */
    private final AuthGate.LoginListener loginRefreshListener = new AuthGate.LoginListener() {
        @Override
        public void onLoggedIn() {
            if (isAdded()) refreshChildrenAfterLogin();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_league_futures_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Ltr.mirror(view.findViewById(R.id.league_hero));

        pager = view.findViewById(R.id.league_pager);
        tabs  = view.findViewById(R.id.league_tabs);
        // Turns off the pager's saved-state restore, so after recreation the pages come only from
        // buildTabs.
        pager.setSaveEnabled(false);

        View helpBtn = view.findViewById(R.id.league_btn_help);
        if (helpBtn != null) {
            helpBtn.setOnClickListener(v -> FuturesSheets.showLeagueHelp(this, leagueHelpArticleId));
        }
        DsTypeface.heavy(view, R.id.league_title);

        // Who did we load as? If guest, pull hosted fragments when user logs in.
        loadedAsGuest = !AuthGate.isLoggedIn();
        buildTabs(false);
        // The isAdded check drops a config that arrives after the fragment has left its activity.
        FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
            @Override
            public void onSuccess(FuturesConfig cfg) {
                if (!isAdded()) return;
                if (cfg != null && cfg.descArticleId != null) {
                    leagueHelpArticleId = cfg.descArticleId.trim();
                }
                // A status of " started " counts as started after trimming, because the match
                // ignores case; a null config or status counts as not started.
                boolean started = cfg != null && cfg.status != null && "Started".equalsIgnoreCase(cfg.status.trim());
                if (cfg != null) {
                    LeagueTabLoadState.syncGameId(cfg.gameId);
                }
                if (started != tradeTabVisible) {
                    buildTabs(started);
                }
                clearPendingTradeIfLeagueNotStarted(started);
            }

            @Override
            public void onError(String message) {
                // Keep Contest-only layout on failure
            }
        });
    }

    @Override
    public void onLeagueStarted() {
        if (!tradeTabVisible && isAdded()) {
            buildTabs(true);
        }
    }

    /**
     * Old tab fragments are removed before the new adapter is attached so it starts with no
     * leftover pages. When shown, Trade sits at index 0, and the tab strip is hidden when Contest
     * is the only page.
     */
    private void buildTabs(boolean showTradeTab) {
        tradeTabVisible = showTradeTab;
        clearPagerFragments();
        LeaguePagerAdapter adapter = new LeaguePagerAdapter(getChildFragmentManager());
        if (showTradeTab) {
            adapter.add(new PositionsPreviewFragment(),    Lang.t("معامله",    "Trade"));
        }
        adapter.add(new CompetitionPreviewFragment(), Lang.t("مسابقه", "Contest"));
        pager.setAdapter(adapter);
        tabs.setupWithViewPager(pager);
        tabs.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        if (showTradeTab) {
            pager.setCurrentItem(0, false);
        }
        maybeConsumePendingTrade();
    }

    @Override
    public void onStart() {
        super.onStart();
        AuthGate.addLoginListener(loginRefreshListener);
    }

    @Override
    public void onStop() {
        AuthGate.removeLoginListener(loginRefreshListener);
        super.onStop();
    }

    @Override
    public void update() {
        if (isAdded()) refreshChildrenAfterLogin();
    }

    /**
     * Reloads the child tabs after login. If no child tab is attached yet,
     * retries once on the pager's next frame.
     */
    private void refreshChildrenAfterLogin() {
        // loadedAsGuest is cleared only if at least one child tab was found and reloaded.
        int refreshed = 0;
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof CompetitionPreviewFragment) {
                ((CompetitionPreviewFragment) f).reloadAfterLogin();
                refreshed++;
            } else if (f instanceof PositionsPreviewFragment) {
                ((PositionsPreviewFragment) f).reloadAfterLogin();
                refreshed++;
            }
        }
        if (refreshed > 0) {
            loadedAsGuest = false;
            return;
        }
        if (pager == null || !AuthGate.isLoggedIn()) return;
        // The post gives a pager that has just been set up one frame to attach its pages; nothing
        // is retried if the user is not logged in.
        pager.post(() -> {
            if (!isAdded() || !AuthGate.isLoggedIn()) return;
            int n = 0;
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof CompetitionPreviewFragment) {
                    ((CompetitionPreviewFragment) f).reloadAfterLogin();
                    n++;
                } else if (f instanceof PositionsPreviewFragment) {
                    ((PositionsPreviewFragment) f).reloadAfterLogin();
                    n++;
                }
            }
            if (n > 0) loadedAsGuest = false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded as guest but logged in since: refresh the child tabs.
        if (AuthGate.isLoggedIn() && loadedAsGuest) {
            refreshChildrenAfterLogin();
        }
        maybeConsumePendingTrade();
    }

    public void consumePendingTrade() {
        maybeConsumePendingTrade();
    }

    /**
     * A pending symbol in preferences or in the Trade tab triggers this, but only while the Trade
     * tab exists. After selecting tab 0, the open call is posted so the selected page has a chance
     * to attach first.
     */
    private void maybeConsumePendingTrade() {
        if (!isAdded() || pager == null) return;
        String pending;
        try {
            pending = AppController.getInstance().getPrefManger().getPendingFuturesTradeSymbol();
        } catch (Throwable ignored) {
            return;
        }
        boolean hasPending = pending != null && !pending.isEmpty();
        if (!hasPending && !hasPendingInTradeTab()) return;
        if (!tradeTabVisible) return;
        pager.setCurrentItem(0, false);
        pager.post(() -> {
            if (!isAdded()) return;
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof PositionsPreviewFragment) {
                    ((PositionsPreviewFragment) f).openPendingOrderIfAny();
                }
            }
        });
    }

    /**
     * Only the first PositionsPreviewFragment found is asked.
     */
    private boolean hasPendingInTradeTab() {
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof PositionsPreviewFragment) {
                return ((PositionsPreviewFragment) f).hasPendingOrderSymbol();
            }
        }
        return false;
    }

    /**
     * A stored pending symbol is removed, with a short notice, only when the config says the
     * league has not started.
     */
    private void clearPendingTradeIfLeagueNotStarted(boolean started) {
        if (started || !isAdded()) return;
        try {
            String pending = AppController.getInstance().getPrefManger().getPendingFuturesTradeSymbol();
            if (pending != null && !pending.isEmpty()) {
                AppController.getInstance().getPrefManger().clearPendingFuturesTradeSymbol();
                Toast.makeText(requireContext(),
                        Lang.t("لیگ هنوز شروع نشده است", "The league hasn't started yet"),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only the two tab types are removed, and null entries are skipped. The synchronous commit
     * finishes before the new adapter is set, and it is allowed even after the state has been
     * saved.
     */
    private void clearPagerFragments() {
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> children = fm.getFragments();
        if (children == null || children.isEmpty()) return;
        FragmentTransaction tx = fm.beginTransaction();
        boolean changed = false;
        for (Fragment f : children) {
            if (f == null) continue;
            if (f instanceof PositionsPreviewFragment || f instanceof CompetitionPreviewFragment) {
                tx.remove(f);
                changed = true;
            }
        }
        if (changed) tx.commitNowAllowingStateLoss();
    }

    /**
     * Fragments and titles are kept in parallel lists, so an index means the same tab in both.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the selected page reach the resumed state.
     */
    private static final class LeaguePagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String>   titles    = new ArrayList<>();

        LeaguePagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        void add(Fragment f, String title) {
            fragments.add(f);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) { return fragments.get(position); }

        @Override
        public int getCount() { return fragments.size(); }

        @Override
        public CharSequence getPageTitle(int position) { return titles.get(position); }
    }
}
