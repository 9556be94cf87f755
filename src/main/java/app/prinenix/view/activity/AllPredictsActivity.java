/*
 * Shows the signed-in user's prediction-contest statistics on two tabbed pages, one for daily
 * contests and one for hourly contests. onCreate picks a Persian or English layout, wires the
 * toolbar, applies dark or light colors and, when logged in, calls getData. getData sends an
 * authenticated Volley GET to profile/stats. Its response fills public static stat strings and two
 * static Crypto lists, each sorted by rank, and then builds the ViewPager of two
 * AllPredictsFragment pages with custom tab labels. The lists only grow while parsing, so every
 * path that reloads or leaves the screen swaps in empty lists first.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Crypto;
import app.prinenix.view.fragment.AllPredictsFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllPredictsActivity extends AppCompatActivity {
    /**
     * Gates the reload in onResume. It stays false until the first request either parses fully or
     * fails, so a guest or an offline first open never reloads on later resumes.
     */
    private boolean isNotFirstTime = false;

    /**
     * Contest statistics copied as strings from the "daily" and "hourly" entries of the response.
     * The today* values are totalContests minus availabeContests, so 10 and 3 give "7".
     */
    public static String allDaily, allHourly, todayHourly, todayDaily, dailyBooked, hourlyBooked, dailyWon, hourlyWon,endWeek,endDay;

    private static final boolean isUnityInit = false;
    private Toolbar mToolbar;
    /**
     * Coins of the daily and hourly entries. getData only appends to these lists, so callers
     * replace them with new empty lists before a reload; otherwise every coin would appear twice.
     */
    public static ArrayList<Crypto> dailyCoinList = new ArrayList<>();
    public static ArrayList<Crypto> hourlyCoinList = new ArrayList<>();
    /**
     * Set in onCreate before any request is sent, because the response handler passes it to
     * setupViewPager. Cleared in onDestroy.
     */
    public static ViewPager mPager;
    RelativeLayout container, main_container;
    ConnectionDetector cd;
    CoordinatorLayout coordinatorLayout;
    TextView toolbarTitle;
    ImageView toolbarBack, toolbarHelp;
    Configuration newConfig;
    Resources res;
    Locale locale;
    ProgressBar progressBar;
    private TabLayout tabLayout;
    /**
     * Records the instance that created the static views. onDestroy compares against it to decide
     * whether the statics still belong to itself.
     */
    static ProgressDialog customProgressDialog;
    static Activity activity;
    /**
     * Exposed statically together with mPager; it is nulled in onDestroy under the same ownership
     * check.
     */
    public static LinearLayout infoLayout;
    CardView card_tab,card_main;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance, for example one recreated after a configuration change, may run
        // onCreate before the old one is destroyed and overwrite these statics. Clearing them only
        // when activity is still this keeps the old instance from wiping out the new instance's
        // references.
        if (activity == this) {
            activity = null;
            customProgressDialog = null;
            mPager = null;
            infoLayout = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // compareTo returning 0 means the stored language is exactly "fa". That selects the
        // Persian layout; any other value, including a regional variant, gets the English layout.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            setContentView(R.layout.activity_allpredicts);
        else
            setContentView(R.layout.activity_gems_en);


        if (getIntent().getExtras() != null)
            getIntent().getData();

        //--- Progress dialog -----------------
        customProgressDialog = new ProgressDialog(this);
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);

            // Assigned before getData runs so the Volley callback finds a pager to attach the
            // adapter to.
            mPager = findViewById(R.id.pager);

        // Must be set before onDestroy can run, so that the ownership check there matches this
        // instance.
        activity = this;
        // getData uses this detector to skip the request entirely when there is no connection.
        cd = new ConnectionDetector(getApplicationContext());

        //----------- init ToolBar -------------
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // These three views live inside the toolbar, so they are looked up through mToolbar rather
        // than the activity.
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        toolbarHelp = (ImageView) mToolbar.findViewById(R.id.toolbar_help);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        card_tab = (CardView) findViewById(R.id.card_tab);
        card_main = (CardView) findViewById(R.id.card_main);
        main_container = (RelativeLayout) findViewById(R.id.main_container);
        container = (RelativeLayout) findViewById(R.id.container);
        infoLayout = (LinearLayout)findViewById(R.id.infoLayout);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.cordinate);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Behaves the same as onBackPressed: the next opening of the screen starts with empty coin
        // lists instead of reusing the old contents.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dailyCoinList = new ArrayList<>();
                hourlyCoinList = new ArrayList<>();
                finish();

            }
        });

        //------------------------------------------
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            toolbarTitle.setText(Lang.t("مسابقات پیش بینی ارزها", "Coin prediction contests"));
        else
            toolbarTitle.setText("Predict Contests");

        // ------------- dark mode and theme changing ---------------------
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            // The dark and light branches set the same seven surfaces. Only the tab card differs,
            // taking colorPrimary in dark mode and whitee in light mode while the other surfaces
            // share one gray.
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            card_main.setCardBackgroundColor(getResources().getColor(R.color.darkestGray));
            card_tab.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.lightestGray));
            main_container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            card_main.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
            card_tab.setCardBackgroundColor(getResources().getColor(R.color.whitee));
        }
        //---------------------------------------------------------------------

        //------- get contests data ------------
        if (AppController.getInstance().getPrefManger().getLogin())
            getData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume is skipped because onCreate has already started the request. The flag
        // turns true after a response parses without JSONException or after a request error, so a
        // first load whose body fails to parse is not retried on later resumes.
        if (isNotFirstTime) {
            // Fresh lists are required because parsing appends; reusing the old lists would
            // duplicate each coin on every resume.
            dailyCoinList = new ArrayList<>();
            hourlyCoinList = new ArrayList<>();
            if (AppController.getInstance().getPrefManger().getLogin())
                getData();
        }
    }

    /**
     * Builds the stats URL and queues one GET request. When the device is offline nothing is sent:
     * the progress bar and isNotFirstTime stay as they were, so later resumes do not retry.
     */
    private void getData() {
        String url = ServerUrls.URL + "profile/stats";

        Log.d("viewurl", url);
        if (cd.isConnectingToInternet()) {
            // --- api request for getting prediction stats ----------
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The full response body is logged under this tag before it is parsed.
                            Log.d("rankingss", " -- " + response.toString());
                            // onDestroy clears mPager, so a response that comes after it is dropped.
                            if (isDestroyed()) return;
                            // The progress bar is hidden and the content shown before parsing, so
                            // a malformed body still reveals the screen. The error listener below
                            // hides the progress bar and lets the next resume retry.
                            progressBar.setVisibility(View.GONE);
                            coordinatorLayout.setVisibility(View.VISIBLE);
                            try {
                                if (response.toString().compareTo("0") == 0) {
                                    return;
                                }
                                JSONObject jsonobj = null;
                                // "content" must be an array. If it is missing, a JSONException
                                // skips the pager setup, and isNotFirstTime is left unchanged.
                                JSONArray arr = response.getJSONArray("content");
                                for (int n = 0; n < arr.length(); n++) {
                                        // Each entry is matched by its rewardType. Entries of any
                                        // other type are ignored. A second entry of the same type
                                        // overwrites the stat strings and appends more coins.
                                        jsonobj = arr.getJSONObject(n);

                                        //------ other information
                                        if (jsonobj.has("rewardType") && jsonobj.getString("rewardType").compareTo("daily") == 0) {
                                            allDaily = jsonobj.getString("totalContests");
                                            // getInt throws if either count is missing or not
                                            // numeric, which aborts the whole parse. Example:
                                            // totalContests 12 and availabeContests 5 store "7".
                                            todayDaily = (jsonobj.getInt("totalContests") - jsonobj.getInt("availabeContests")) + "";
                                            dailyBooked = jsonobj.getString("totalCoinsSpent");
                                            dailyWon = jsonobj.getString("totalCoinsRewarded");

                                            //------------- get currencies -----------
                                            JSONArray jsonArray = jsonobj.getJSONArray("coins");
                                            // A daily entry must have a "coins" array or
                                            // getJSONArray throws. An empty array adds no coins
                                            // and skips the sort.
                                            if (jsonArray.length() > 0) {
                                                for (int mm = 0; mm < jsonArray.length(); mm++) {
                                                    JSONObject coin = jsonArray.getJSONObject(mm);
                                                    Crypto crypto = new Crypto();
                                                    // Every coin field here is optional and guarded by
                                                    // has(). An absent key leaves whatever value a new
                                                    // Crypto starts with.
                                                    if (coin.has("short_name"))
                                                        crypto.setShortName(coin.getString("short_name"));
                                                    if (coin.has("name"))
                                                        crypto.setName(coin.getString("name"));
                                                    if (coin.has("image"))
                                                        crypto.setIcon(coin.getString("image"));
                                                    if (coin.has("rank"))
                                                        crypto.setRank(coin.getString("rank"));

                                                    // The server key isSelectedForVote feeds
                                                    // setPredictable, while isPredictable feeds
                                                    // setTimeToPredict. Keep this crossing if either
                                                    // side is renamed.
                                                    if (coin.has("isSelectedForVote")) {
                                                        crypto.setPredictable(coin.getBoolean("isSelectedForVote"));
                                                    }
                                                    if (coin.has("isPredictable")) {
                                                        crypto.setTimeToPredict(coin.getBoolean("isPredictable"));
                                                    }

                                                    if (coin.has("isUserVoted")) {
                                                        crypto.setVotedAleardy(coin.getBoolean("isUserVoted"));
                                                    }

                                                    // ---- hourly prediction ------------
                                                    if (coin.has("isHourlyPredictable")) {
                                                        crypto.setHourlyPredictable(coin.getBoolean("isHourlyPredictable"));
                                                    }
                                                    if (coin.has("isSelectedForHourlyVote")) {
                                                        crypto.setSelectedForHourlyVote(coin.getBoolean("isSelectedForHourlyVote"));
                                                    }
                                                    if (coin.has("isUserHourlyVoted")) {
                                                        crypto.setUserHourlyVoted(coin.getBoolean("isUserHourlyVoted"));
                                                    }
                                                    if (coin.has("currentHourlyVote")) {
                                                        crypto.setCurrentHourlyVote(coin.getString("currentHourlyVote"));
                                                    }
                                                    // -----------------------------------
                                                    if (coin.has("descriptionFa"))
                                                        crypto.setDescriptionFa(coin.getString("descriptionFa"));
                                                    if (coin.has("descriptionEn"))
                                                        crypto.setDescriptionEn(coin.getString("descriptionEn"));

                                                    dailyCoinList.add(crypto);
                                                }

                                                // -------- sort coins based on ranking in ascending order -----
                                                Collections.sort(dailyCoinList, new Comparator<Crypto>() {
                                                    @Override
                                                    public int compare(Crypto ulist1, Crypto ulist2) {
                                                        //ascending order
                                                            int lenDiff = ulist1.getRank().length() - ulist2.getRank().length();
                                                            return lenDiff != 0 ? lenDiff : (ulist1.getRank().compareToIgnoreCase(ulist2.getRank()));
                                                    }
                                                });
                                            }
                                        }
                                        // This is a separate check rather than an else-if. An
                                        // entry can still match only one branch, since its
                                        // rewardType cannot equal both values.
                                        if (jsonobj.has("rewardType") && jsonobj.getString("rewardType").compareTo("hourly") == 0) {
                                            allHourly = jsonobj.getString("totalContests");
                                            todayHourly = (jsonobj.getInt("totalContests") - jsonobj.getInt("availabeContests")) + "";
                                            hourlyBooked = jsonobj.getString("totalCoinsSpent");
                                            hourlyWon = jsonobj.getString("totalCoinsRewarded");


                                            // Hourly coins carry many more fields than daily ones:
                                            // supply, market caps, volumes, price, all-time-high
                                            // data, bookmark state and social links.
                                            JSONArray jsonArray = jsonobj.getJSONArray("coins");
                                            Log.e("hourly", jsonArray.toString() + " =");
                                            if (jsonArray.length() > 0) {
                                                for (int mm = 0; mm < jsonArray.length(); mm++) {
                                                    JSONObject coin = jsonArray.getJSONObject(mm);
                                                    Crypto crypto = new Crypto();
                                                    if (coin.has("short_name"))
                                                        crypto.setShortName(coin.getString("short_name"));
                                                    if (coin.has("rank"))
                                                        crypto.setRank(coin.getString("rank"));

                                                    if (coin.has("symbol"))
                                                        crypto.setSymbol(coin.getString("symbol"));

                                                    if (coin.has("image"))
                                                        crypto.setIcon(coin.getString("image"));

                                                    if (coin.has("name"))
                                                        crypto.setName(coin.getString("name"));

                                                    if (coin.has("circulatingSupply"))
                                                        crypto.setSupply(coin.getString("circulatingSupply"));

                                                    if (coin.has("totalSupply"))
                                                        crypto.setTotalSupply(coin.optString( "totalSupply","null"));

                                                    crypto.setMaxSupply(coin.optString("maxSupply","null"));

                                                    if (coin.has("marketCapUsd"))
                                                        crypto.setMarketCapUsd(coin.getString("marketCapUsd"));

                                                    if (coin.has("marketCapBtc"))
                                                        crypto.setMarketCapBtc(coin.getString("marketCapBtc"));

                                                    if (coin.has("marketCapEth"))
                                                        crypto.setMarketCapEth(coin.getString("marketCapEth"));

                                                    if (coin.has("volumeUsd24Hr"))
                                                        crypto.setVolumeUsd24Hr(coin.getString("volumeUsd24Hr"));

                                                    if (coin.has("volumeBtc24Hr"))
                                                        crypto.setVolumeBtc24Hr(coin.getString("volumeBtc24Hr"));

                                                    if (coin.has("volumeEth24Hr"))
                                                        crypto.setVolumeEth24Hr(coin.getString("volumeEth24Hr"));

                                                    if (coin.has("priceUsd"))
                                                        crypto.setPriceUsd(coin.getString("priceUsd"));

                                                    // These three keys are read without has(). A coin
                                                    // lacking any of them throws JSONException, which
                                                    // stops the parse before the pager is built or
                                                    // isNotFirstTime is set.
                                                    crypto.setAth(coin.getString("ath"));
                                                    crypto.setAthDate(coin.getString("athDate"));
                                                    crypto.setAthChangePercentage(coin.getString("athChangePercentage"));

                                                    // The key contains a dot and is looked up literally.
                                                    // The nested if-else is the only body of this if: 0
                                                    // marks the coin as not a favorite and any other
                                                    // integer marks it as a favorite.
                                                    if (coin.has("users__bookmarks.isBookmarked"))
                                                        // -------- boolean for fav ---------
                                                        if (coin.getInt("users__bookmarks.isBookmarked") == 0) {
                                                            crypto.setIsFavorite(false);
                                                        } else {
                                                            crypto.setIsFavorite(true);
                                                        }

                                                    if (coin.has("website"))
                                                        crypto.setWebsite(coin.getString("website"));
                                                    if (coin.has("twitter"))
                                                        crypto.setTwitter(coin.getString("twitter"));
                                                    if (coin.has("telegram"))
                                                        crypto.setTelegram(coin.getString("telegram"));

                                                    // Same vote-flag mapping as the daily loop,
                                                    // including isSelectedForVote to setPredictable.
                                                    if (coin.has("isSelectedForVote")) {
                                                        crypto.setPredictable(coin.getBoolean("isSelectedForVote"));
                                                    }
                                                    if (coin.has("isPredictable")) {
                                                        crypto.setTimeToPredict(coin.getBoolean("isPredictable"));
                                                    }

                                                    if (coin.has("isUserVoted")) {
                                                        crypto.setVotedAleardy(coin.getBoolean("isUserVoted"));
                                                    }

                                                    // ---- hourly prediction ------------
                                                    if (coin.has("isHourlyPredictable")) {
                                                        crypto.setHourlyPredictable(coin.getBoolean("isHourlyPredictable"));
                                                    }
                                                    if (coin.has("isSelectedForHourlyVote")) {
                                                        crypto.setSelectedForHourlyVote(coin.getBoolean("isSelectedForHourlyVote"));
                                                    }
                                                    if (coin.has("isUserHourlyVoted")) {
                                                        crypto.setUserHourlyVoted(coin.getBoolean("isUserHourlyVoted"));
                                                    }
                                                    if (coin.has("currentHourlyVote")) {
                                                        crypto.setCurrentHourlyVote(coin.getString("currentHourlyVote"));
                                                    }
                                                    // -----------------------------------
                                                    if (coin.has("descriptionFa"))
                                                        crypto.setDescriptionFa(coin.getString("descriptionFa"));
                                                    if (coin.has("descriptionEn"))
                                                        crypto.setDescriptionEn(coin.getString("descriptionEn"));

                                                    hourlyCoinList.add(crypto);
                                                }

                                                // -------- sort coins based on ranking in ascending order -----
                                                Collections.sort(hourlyCoinList, new Comparator<Crypto>() {
                                                    @Override
                                                    public int compare(Crypto ulist1, Crypto ulist2) {
                                                        //ascending order
                                                        int lenDiff = ulist1.getRank().length() - ulist2.getRank().length();
                                                        return lenDiff != 0 ? lenDiff : (ulist1.getRank().compareToIgnoreCase(ulist2.getRank()));
                                                    }
                                                });
                                            }
                                        }

                                }

                                // Runs after both lists are filled, so the fragments can find data
                                // when they are created. A limit of 2 keeps both pages alive, and
                                // item 1 is the page that setupTabIcons labels as daily.
                                setupViewPager(mPager);
                                mPager.setOffscreenPageLimit(2);
                                mPager.setCurrentItem(1);

                                // setupWithViewPager rebuilds the tabs from the adapter, so
                                // setupTabIcons must come after it or its custom views would be
                                // discarded.
                                tabLayout.setupWithViewPager(mPager);
                                setupTabIcons();

                                // Reached only when the whole body parsed, which lets later
                                // resumes reload the data.
                                isNotFirstTime = true;

                            } catch (JSONException e) {

                                // Log error message
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Failure hides the progress bar but leaves coordinatorLayout's visibility
                    // untouched. Setting the flag lets the next resume retry.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    isNotFirstTime = true;

                }
            }) {

                // Chooses the bearer token by login state: the user token when logged in,
                // otherwise the general token. The "local" header carries the app language code.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String, String> headers = new HashMap<String, String>();

                    //------- if is login with user info ----
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };
            // The request runs asynchronously. Both listeners are invoked later by Volley, after
            // getData has already returned.
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }

    }

    /**
     * Replaces both static lists with empty ones before finishing, so the next opening does not
     * show stale or duplicated coins.
     */
    @Override
    public void onBackPressed() {
        dailyCoinList = new ArrayList<>();
        hourlyCoinList = new ArrayList<>();
        finish();
    }

    /**
     * A new adapter is built for each parsed response. Page 0 holds
     * AllPredictsFragment.newInstance(1) and page 1 holds newInstance(2). The "TWO" and "ONE"
     * titles are covered by the custom tab views.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPager2Adapter adapter = new ViewPager2Adapter(getSupportFragmentManager());
        adapter.addFrag(AllPredictsFragment.newInstance(1), "TWO");
        adapter.addFrag(AllPredictsFragment.newInstance(2), "ONE");
        viewPager.setAdapter(adapter);
    }

    /**
     * Tab index 1 is labeled as daily and every other index as hourly. Index 1 also starts in the
     * accent color, matching setCurrentItem(1) in getData.
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout v =
                    (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab4, null);
            TextView txtb = (TextView) v.findViewById(R.id.nav_label);
            if (i == 1) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                    txtb.setText(Lang.t("پیش بینی های روزانه", "Daily predictions"));
                else
                    txtb.setText("Daily Predicts");
            } else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                    txtb.setText(Lang.t("پیش بینی های ساعتی", "Hourly predictions"));
                else
                    txtb.setText("Hourly Predicts");
            }

            if (i == 1) {
                txtb.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                txtb.setTextColor(getResources().getColor(R.color.grayColor));
            }
            tabLayout.getTabAt(i).setCustomView(v);
        }

        try {
            // Extending ViewPagerOnTabSelectedListener and calling super keeps tab taps switching
            // pages; the overrides only recolor the labels.
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager) {
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    try {
                        // The catch covers tabs whose custom view or label is missing:
                        // getCustomView() can return null, and the error is ignored.
                        TextView txtb = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                        txtb.setTextColor(getResources().getColor(R.color.colorAccent));

                    } catch (Exception e) {
                    }
                }

                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    try {
                        TextView txtbb = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                        txtbb.setTextColor(getResources().getColor(R.color.grayColor));

                    } catch (Exception e) {
                    }
                }

                public void onTabReselected(TabLayout.Tab tab) {
                    super.onTabReselected(tab);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Replaces each null value with an empty string in the given map and returns that same map.
     * Only existing keys are rewritten, so the map never changes size while it is iterated.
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
        // Resources for this activity come from the context returned by
        // LocaleHelper.wrapForActivity, which has to be in place before any layout is inflated.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }


    /**
     * Adapter for the viewpager using FragmentPagerAdapter
     */
    class ViewPager2Adapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: addFrag appends to both, so a fragment and its title share the same
         * index.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPager2Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance at that index. position must be below getCount() or get
            // throws.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Pages appear in the order they are added, and that order is what makes index 1 the daily
         * tab.
         */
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
