/*
 * Builds the Prices screen in code and hosts one child fragment per sub-tab in frame_container,
 * swapping it through select(). A search row and a result list sit above and over that frame.
 * Typing sends a tagged Volley search whose results fill a list shown by SearchPriceAdapter.
 * Static fields expose the newest instance's views and state; showTab either switches the live
 * instance or leaves a pending tab for the next onCreateView. A login listener, registered only
 * between onStart and onStop, forces the shown sub-tab to be rebuilt.
 */
package app.prinenix.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.Lang;
import app.prinenix.helper.SearchCoinSort;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.Updateable;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.SearchPriceAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Prices tab: a header with search and settings, four sub-tabs (all coins, domestic markets,
 * global markets, watchlist) and the chosen list below. The static views are those of the latest
 * instance; MainActivity closes the search on back through them. A login rebuilds the shown list.
 */
public class ChartListFragment extends Fragment implements Updateable {

    /**
     * Sub-tab keys; select() treats any other string as TAB_ALL, and the chosen key is saved under
     * "tab" across recreation.
     */
    public static final String TAB_ALL = "all", TAB_DOMESTIC = "domestic", TAB_GLOBAL = "global", TAB_WATCHLIST = "watchlist";
    /**
     * Tag on every search request, so the next keystroke can cancel the ones still pending.
     */
    private static final String SEARCH_TAG = "chart-search";

    /** Settings button; the all-coins list sets its listener. */
    public static View setting;
    /**
     * Set in onCreateView to this instance's search row; openSearch and closeSearch toggle its
     * visibility.
     */
    public static View searchBox;
    public static View chartsearchLayout;
    /**
     * True while the search row is showing; closeSearch, a new onCreateView and the current
     * instance's onDestroyView reset it to false.
     */
    public static boolean isChartSearchOpen = false;

    /**
     * Latest instance whose view was created; only that same instance's onDestroyView clears it.
     */
    private static ChartListFragment current;
    /**
     * Tab requested through showTab while no view existed; the next onCreateView uses it and
     * clears it.
     */
    private static String pendingTab;

    /**
     * Same order as the labels and the tabs array, so index i links a key, its label and its
     * TextView.
     */
    private final String[] keys = {TAB_ALL, TAB_DOMESTIC, TAB_GLOBAL, TAB_WATCHLIST};
    private final TextView[] tabs = new TextView[4];
    private String selected;
    private EditText searchInput;
    /**
     * Backing list shared with searchAdapter; it is cleared and refilled in place so the adapter
     * keeps the same list.
     */
    private final ArrayList<Crypto> results = new ArrayList<>();
    private SearchPriceAdapter searchAdapter;
    private final AuthGate.LoginListener loginRefreshListener = new AuthGate.LoginListener() {
        @Override
        public void onLoggedIn() {
            update();
        }
    };

    public ChartListFragment() {
    }

    /** Opens the Prices tab on a sub-tab (TAB_*): now if the tab is showing, else when it is next built. */
    public static void showTab(String tab) {
        // All three checks are needed: a detached fragment, or one without a view, has no tab row
        // to style and no container to replace into.
        if (current != null && current.isAdded() && current.getView() != null) current.select(tab);
        else pendingTab = tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = requireContext();
        PrefManager pref = AppController.getInstance().getPrefManger();
        boolean dark = pref.getIsDarkMode();
        int text = getResources().getColor(dark ? R.color.white : R.color.ds_text_primary);
        // 12 dp in pixels, the base spacing for the header, the search row and the tabs.
        int pad = dp(12);

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getResources().getColor(dark ? R.color.darkestGray : R.color.ds_surface));

        LinearLayout header = new LinearLayout(c);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad / 2);
        TextView title = new TextView(c);
        title.setText(Lang.t("قیمت‌ها", "Prices"));
        title.setTextSize(20);
        title.setTextColor(text);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView search = icon(c, android.R.drawable.ic_menu_search);
        search.setContentDescription(Lang.t("جستجو", "Search"));
        search.setOnClickListener(v -> openSearch());
        header.addView(search);
        ImageView settings = icon(c, android.R.drawable.ic_menu_preferences);
        settings.setContentDescription(Lang.t("تنظیمات", "Settings"));
        header.addView(settings);
        root.addView(header);

        LinearLayout box = new LinearLayout(c);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, 0, pad, 0);
        // The search row starts hidden; openSearch reveals it.
        box.setVisibility(View.GONE);
        searchInput = new EditText(c);
        searchInput.setHint(Lang.t("جستجوی ارز", "Search coins"));
        searchInput.setSingleLine(true);
        searchInput.setTextColor(text);
        box.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView close = icon(c, android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> closeSearch());
        box.addView(close);
        root.addView(box);

        // Results overlay the sub-tab content rather than replacing it, so closing the search
        // shows the same tab again.
        RecyclerView resultList = new RecyclerView(c);
        resultList.setLayoutManager(new LinearLayoutManager(c));
        searchAdapter = new SearchPriceAdapter(requireActivity(), results);
        resultList.setAdapter(searchAdapter);
        resultList.setVisibility(View.GONE);

        LinearLayout tabRow = new LinearLayout(c);
        tabRow.setPadding(pad / 2, 0, pad / 2, pad / 2);
        String[] labels = {Lang.t("همه ارزها", "All coins"), Lang.t("بازار داخلی", "Domestic"),
                Lang.t("بازار جهانی", "Global"), Lang.t("واچ لیست", "Watchlist")};
        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            TextView tab = new TextView(c);
            tab.setText(labels[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, pad / 2, 0, pad / 2);
            tab.setOnClickListener(v -> select(key));
            tabs[i] = tab;
            tabRow.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(tabRow);

        FrameLayout body = new FrameLayout(c);
        FrameLayout frame = new FrameLayout(c);
        // select() commits child fragments into this id, and the restore check in this method also
        // looks it up.
        frame.setId(R.id.frame_container);
        body.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        resultList.setBackgroundColor(getResources().getColor(dark ? R.color.darkestGray : R.color.ds_surface));
        // Added after the frame, so it draws on top; its opaque background hides the sub-tab while
        // searching.
        body.addView(resultList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setting = settings;
        searchBox = box;
        chartsearchLayout = resultList;
        // A freshly built view starts with the search closed, matching the hidden search row.
        isChartSearchOpen = false;
        current = this;

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, starts a search; text shorter than two
                // characters just empties the results.
                search(s.toString().trim());
            }
        });

        // Priority: a pending showTab request, then the tab saved before recreation, then all
        // coins.
        String first = pendingTab != null ? pendingTab
                : savedInstanceState != null ? savedInstanceState.getString("tab", TAB_ALL) : TAB_ALL;
        pendingTab = null;
        // When the saved tab is used and the fragment manager has already restored its child, only
        // the highlight is set. A second replace would swap the restored fragment for a new one.
        if (savedInstanceState != null && first.equals(savedInstanceState.getString("tab"))
                && getChildFragmentManager().findFragmentById(R.id.frame_container) != null) {
            selected = first;
            styleTabs();
        } else {
            select(first);
        }
        return root;
    }

    /** Rebuilds the shown sub-tab, so that the all-coins portfolio card and the watchlist take the login. */
    @Override
    public void update() {
        // Skipped without a view or before the first selection, since there is nothing to rebuild.
        if (!isAdded() || getView() == null || selected == null) return;
        String tab = selected;
        // Clearing selected defeats select's same-tab guard, so the current sub-tab is replaced by
        // a fresh instance.
        selected = null;
        select(tab);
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

    private void select(String key) {
        // Re-selecting the shown tab is a no-op only while a child is present, so an empty
        // container is still filled.
        if (key == null || (key.equals(selected) && getChildFragmentManager().findFragmentById(R.id.frame_container) != null)) return;
        Fragment f;
        switch (key) {
            case TAB_DOMESTIC:
                f = DomesticMarketsFragment.newInstance();
                break;
            case TAB_GLOBAL:
                f = GlobalMarketsFragment.newInstance();
                break;
            case TAB_WATCHLIST:
                f = WatchListFragment.newInstance();
                break;
            default:
                // Unknown keys, such as a bad value from showTab, fall back to TAB_ALL, so
                // selected holds one of keys after a switch.
                key = TAB_ALL;
                f = AllCoinsPriceFragment.newInstance();
        }
        selected = key;
        styleTabs();
        // commitAllowingStateLoss lets the swap run even after onSaveInstanceState, where commit()
        // would throw; such a change may not be restored.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_container, f).commitAllowingStateLoss();
    }

    private void styleTabs() {
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        for (int i = 0; i < keys.length; i++) {
            // The selected tab gets the brand colour in bold; the others use white in dark mode or
            // the secondary text colour.
            boolean on = keys[i].equals(selected);
            tabs[i].setTextColor(getResources().getColor(on ? R.color.ds_brand
                    : dark ? R.color.white : R.color.ds_text_secondary));
            tabs[i].setTypeface(null, on ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }

    private void openSearch() {
        searchBox.setVisibility(View.VISIBLE);
        chartsearchLayout.setVisibility(View.VISIBLE);
        isChartSearchOpen = true;
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a hint, which the system may decline.
        if (imm != null) imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void closeSearch() {
        searchBox.setVisibility(View.GONE);
        chartsearchLayout.setVisibility(View.GONE);
        isChartSearchOpen = false;
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /** Asks search?q= for two or more letters; the latest query wins. */
    private void search(final String q) {
        // Cancelling first means an earlier, slower query cannot overwrite this one's results. It
        // also runs for short text, so clearing the box stops a pending search.
        AppController.getInstance().cancelPendingRequests(SEARCH_TAG);
        if (q.length() < 2) {
            results.clear();
            searchAdapter.notifyDataSetChanged();
            return;
        }
        String url;
        try {
            // The query is form-encoded, so "bit coin" becomes "bit+coin", and at most 20 results
            // are requested.
            url = ServerUrls.URL + "search?q=" + URLEncoder.encode(q, "UTF-8") + "&limit=20";
        } catch (Exception e) {
            // An encoding failure sends nothing and leaves the previous results as they are.
            return;
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The fragment may have been detached while the request was in flight; the
                        // response is then dropped.
                        if (!isAdded()) return;
                        results.clear();
                        // A missing content array yields an empty list, and entries that are not
                        // objects are skipped.
                        JSONArray arr = response.optJSONArray("content");
                        for (int i = 0; arr != null && i < arr.length(); i++) {
                            JSONObject o = arr.optJSONObject(i);
                            if (o == null) continue;
                            Crypto c = new Crypto();
                            c.setShortName(o.optString("short_name"));
                            c.setRank(o.optString("rank"));
                            c.setSymbol(o.optString("symbol"));
                            c.setIcon(o.optString("image"));
                            c.setName(o.optString("name"));
                            c.setPriceUsd(o.optString("priceUsd"));
                            c.setPriceBtc(o.optString("priceBtc"));
                            c.setPriceEth(o.optString("priceEth"));
                            c.setVolumeUsd24Hr(o.optString("volumeUsd24Hr"));
                            c.setChangePercent24HrUsd(o.optString("changePercent24HrUsd"));
                            results.add(c);
                        }
                        // Ordering is left to SearchCoinSort, using the same query text that was
                        // sent.
                        SearchCoinSort.sortByRelevanceAndRank(results, q);
                        searchAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                results.clear();
                searchAdapter.notifyDataSetChanged();
                // Only reached while attached, so requireContext does not throw here.
                Toast.makeText(requireContext(), Lang.t("خطا در جستجو", "Search failed"), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                PrefManager pref = AppController.getInstance().getPrefManger();
                Map<String, String> h = new HashMap<>();
                // Logged-in users send their user token; otherwise the token from getToken is
                // sent.
                h.put("Authorization", "Bearer " + (pref.getLogin() ? pref.getUserToken() : pref.getToken()));
                h.put("local", pref.getAppLang());
                return h;
            }
        };
        AppController.getInstance().addToRequestQueue(req, SEARCH_TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when no tab was chosen; Bundle.getString with a default then returns
        // TAB_ALL in onCreateView.
        outState.putString("tab", selected);
    }

    @Override
    public void onDestroyView() {
        // Only the instance still registered as current clears the statics, so tearing down an
        // older view after a newer one was built leaves them alone.
        if (current == this) {
            current = null;
            isChartSearchOpen = false;
        }
        super.onDestroyView();
    }

    private ImageView icon(Context c, int res) {
        ImageView v = new ImageView(c);
        v.setImageResource(res);
        int p = dp(8);
        v.setPadding(p, p, p, p);
        // A 40 dp square touch target with 8 dp padding around the icon.
        v.setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
        return v;
    }

    private int dp(int v) {
        // Truncates toward zero: 12 dp at density 2.75 is 33.0 and gives 33 px, and 8 dp at 1.5
        // gives 12 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
