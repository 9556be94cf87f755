/*
 * Loads leaderboard data from the server and shows it as a tabbed pager of child ranking pages, in
 * one of two modes chosen by the int argument "i". With 1, a general coin leaderboard fills the
 * today, this-week and last-week lists on RankingActivity; with any other value, a contest
 * leaderboard fills four weekly daily-vote and hourly-vote lists. For a logged-in user, the
 * personal-standing request runs first and its completion, success or error, starts the full-list
 * request. Only the full-list response builds the pager and tabs. All lists and end times are
 * static fields on RankingActivity that onCreateView empties before any request.
 */
package app.prinenix.view.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Friend;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.RankingActivity;
import app.prinenix.view.adapter.RankingAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no data of its own between loads: every parsed result goes into static fields on
 * RankingActivity or MainActivity, or into the preference manager, and the child pages are created
 * only after those fields are filled.
 */
public class RankingsFragment extends Fragment {
    private View view;
    private StringRequest dataReq;
    private ConnectionDetector cd;
    /**
     * Mode selector read from the "i" argument. 1 selects the three-tab coin leaderboard; any
     * other value, including the default 0 when no arguments were set, selects the four-tab
     * contest leaderboard.
     */
    private int id;
    CoordinatorLayout coordinatorLayout;
    LinearLayout countdownLayout;
    TextView rank, credit, name, nothing, countdownText, countdownTitle, firstName, secondName, thirdName, firstPoint, secondPoint, thirdPoint;
    RelativeLayout container, containerr, contentLayout,userdetail;
    CardView firstCard, secondCard, thirdCard,card_tab,card_main,card_morehealth;
    LinearLayout top3Layout;
    CircleImageView userImage, firstImage, secondImage, thirdImage;

    private ArrayList<Friend> memberList;
    private RankingAdapter rankingAdapter;
    RecyclerView recyclerView;
    private JSONObject allObj,obj;
    private String contentTitle;
    ProgressBar progressBar;

    public ViewPager mPager;
    private TabLayout tabLayout;
    /**
     * Labels for the three coin tabs, in page order. setupTabIcons reads navLabels[i] for tab i,
     * so this array must have at least as many entries as setupViewPager adds pages.
     */
    private int[] navLabels = {R.string.thisday, R.string.thisweek, R.string.lastweek};
    /**
     * Labels for the four contest tabs, in page order. setupTabIcons2 indexes it by tab position,
     * so it must stay as long as the page count in setupViewPager2.
     */
    private int[] navLabels2 = {R.string.dailythisweek,R.string.hourlythisweek, R.string.dailylastweek,  R.string.hourlylastweek};

    public RankingsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores id under the key "i", which onCreateView reads back, so the two keys must match. A
     * fragment built without this factory has no arguments and keeps id 0, which selects contest
     * mode.
     */
    public static RankingsFragment newInstance(int id) {
        RankingsFragment fragment = new RankingsFragment();
        Bundle args = new Bundle();
        args.putInt("i", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ranking, parent, false);
        if (view != null) {
            // Created before any fetch runs, because every request method checks
            // cd.isConnectingToInternet() first. Without a connection no request is queued, no
            // handler runs, and the progress bar stays visible with the content hidden.
            cd = new ConnectionDetector(getActivity());
            if (getArguments() != null) {
                id = getArguments().getInt("i");
            }

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            card_tab = (CardView) view.findViewById(R.id.card_tab);
            card_main = (CardView) view.findViewById(R.id.card_main);
            container = (RelativeLayout) view.findViewById(R.id.container);
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.cordinate);

            mPager = (ViewPager) view.findViewById(R.id.pager);
            // Keeps the pager from saving and restoring its own state. Its adapter and current
            // page are set explicitly each time a full-list response arrives.
            mPager.setSaveEnabled(false);
            tabLayout = (TabLayout) view.findViewById(R.id.tabs);
            // Replaces the shared static lists with empty ones before any request is sent. The
            // response handlers only append, so a recreated fragment would otherwise show each
            // entry twice. All seven lists are reset whatever the mode.
            RankingActivity.thisWeekList = new ArrayList<>();
            RankingActivity.lastWeekList = new ArrayList<>();
            RankingActivity.todayList = new ArrayList<>();

            RankingActivity.lastWeekDailyList = new ArrayList<>();
            RankingActivity.thisWeekDailyList = new ArrayList<>();
            RankingActivity.thisWeekHourlyList = new ArrayList<>();
            RankingActivity.lastWeekHourlyList = new ArrayList<>();

            // Logged-in users fetch their own standing first; that response then loads the full list
            if (id==1){
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    getUserRankings();
                }
                else {
                    getRankings();
                }
            }else {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    getUserPredictRankings();
                }
                    else{
                        getPredictRankings();

                }

            }

            // Colours are applied synchronously here, before any response arrives, so the progress
            // screen already matches the stored dark-mode preference.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                tabLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                card_main.setCardBackgroundColor(getResources().getColor(R.color.darkestGray));
                card_tab.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

            } else {
                container.setBackgroundColor(getResources().getColor(R.color.white));
                coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.white));
                tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
                card_main.setCardBackgroundColor(getResources().getColor(R.color.white));
                card_tab.setCardBackgroundColor(getResources().getColor(R.color.whitee));

            }
        }
        return view;
    }

    /**
     * Fetches the general coin leaderboard and, on success, fills the static today, this-week and
     * last-week lists and builds the pager. In the shown code it is reached only when id is 1:
     * directly for guests, or from either callback of getUserRankings for logged-in users.
     */
    private void getRankings() {

        String url = ServerUrls.URL + "rankings";
        Log.d("viewurl", url);
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("rankingss", " -- "+jsonObject.toString());

                    // Runs before parsing, so the spinner goes away and the content becomes
                    // visible even if parsing throws. In that case the pager may have no pages.
                    progressBar.setVisibility(View.GONE);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                    try {
                        if (jsonObject.toString().compareTo("0") != 0) {
                            JSONObject contentJSON = jsonObject.getJSONObject("content");

                            // The endAt values are stored exactly as the server sent them. When a
                            // key is missing, RankingActivity keeps whatever value an earlier
                            // response left there.
                            if (contentJSON.has("dayInfo")){
                                JSONObject dayInfoJSON = contentJSON.getJSONObject("dayInfo");
                                if (dayInfoJSON.has("endAt")){
                                    RankingActivity.endDay = dayInfoJSON.getString("endAt");
                                }

                            }
                            if (contentJSON.has("weekInfo")){
                                JSONObject weekInfoJSON = contentJSON.getJSONObject("weekInfo");
                                if (weekInfoJSON.has("endAt")){
                                    RankingActivity.endWeek = weekInfoJSON.getString("endAt");
                                }

                            }


                            // org.json's getString returns the text "null" for a JSON null. This
                            // check skips such a section instead of letting getJSONArray throw,
                            // which would end the whole parse before the pager is built.
                            if (contentJSON.has("weekly") && contentJSON.getString("weekly").compareTo("null") != 0) {
                                JSONArray listArray = contentJSON.getJSONArray("weekly");

                                if (listArray.length() > 0) {

                                    // Each entry must carry all five keys. A missing key throws
                                    // JSONException, which stops the loop, leaves the remaining
                                    // sections unparsed and skips the pager setup, although the
                                    // entries already added stay in the list.
                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        Friend friend = new Friend();
                                        // The rank string is stored in the Friend's id. The
                                        // server's userId goes into a separate field.
                                        friend.setId(obj.getString("rank"));
                                        friend.setUserId(obj.getString("userId"));
                                        friend.setCoin(obj.getString("coins"));
                                        friend.setImage(obj.getString("userImage"));
                                        friend.setName(obj.getString("username"));
                                        RankingActivity.thisWeekList.add(friend);
                                    }
                                }
                            }
                            if (contentJSON.has("daily") && contentJSON.getString("daily").compareTo("null") != 0) {
                                JSONArray listArray = contentJSON.getJSONArray("daily");

                                if (listArray.length() > 0) {

                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        Friend friend = new Friend();
                                        friend.setId(obj.getString("rank"));
                                        friend.setUserId(obj.getString("userId"));
                                        friend.setCoin(obj.getString("coins"));
                                        friend.setImage(obj.getString("userImage"));
                                        friend.setName(obj.getString("username"));
                                        RankingActivity.todayList.add(friend);
                                    }
                                }
                            }
                            if (contentJSON.has("past") && contentJSON.getString("past").compareTo("null") != 0) {
                                JSONArray listArray = contentJSON.getJSONArray("past");

                                if (listArray.length() > 0) {

                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        Friend friend = new Friend();
                                        friend.setId(obj.getString("rank"));
                                        friend.setUserId(obj.getString("userId"));
                                        friend.setCoin(obj.getString("coins"));
                                        friend.setImage(obj.getString("userImage"));
                                        friend.setName(obj.getString("username"));
                                        RankingActivity.lastWeekList.add(friend);
                                    }
                                }
                            }

                            // Builds three pages and opens on the middle one, index 1. The pager
                            // must have its adapter before setupWithViewPager, because the tabs
                            // are created from the adapter's pages. setupTabIcons must run after
                            // that, or getTabCount() would be 0.
                            if (id == 1) {
                                setupViewPager(mPager);

                                // With three pages, a limit of 3 keeps every page alive once
                                // created, so switching tabs does not destroy and rebuild the
                                // pages.
                                mPager.setOffscreenPageLimit(3);
                                mPager.setCurrentItem(1);
                                tabLayout.setupWithViewPager(mPager);
                                setupTabIcons();
                            }else {
                                setupViewPager2(mPager);

                                mPager.setOffscreenPageLimit(4);
                                mPager.setCurrentItem(0);
                                tabLayout.setupWithViewPager(mPager);
                                setupTabIcons2();
                            }
                            // The base class moves the pager to the tapped tab. The overrides only
                            // recolour the labels, and they rely on setupTabIcons or
                            // setupTabIcons2 having given every tab a custom view that contains
                            // nav_label. The listener is added after the initial selection, so it
                            // does not fire for the tab chosen by setCurrentItem.
                            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager) {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    super.onTabSelected(tab);
                                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                                    textView.setTextColor(getResources().getColor(R.color.colorAccent));
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                    super.onTabUnselected(tab);
                                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                                    textView.setTextColor(getResources().getColor(R.color.grayColor));
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {
                                    super.onTabReselected(tab);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the spinner is hidden on failure. The content layout stays hidden and
                    // no retry is made.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

            };
            AppController.getInstance().addToRequestQueue(getRequest);
        }
    }




    /**
     * Fetches the logged-in user's own coin standing for today, this week and last week. Coin
     * totals are written to the preference manager and ranks to static fields on MainActivity;
     * neither result is shown by this fragment directly.
     */
    private void getUserRankings() {
        String url = ServerUrls.URL + "users/ranking";

        Log.d("viewurl", url);
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("seerank", " -- "+jsonObject.toString());

                    // The full list is requested here, before any parsing, so it still loads if
                    // the parsing below throws. It is also requested if this request fails.
                    getRankings();
                    try {
                        if (jsonObject.toString().compareTo("0") != 0) {
                            JSONObject contentJSON = jsonObject.getJSONObject("content");
                            // Both handlers run on the main thread, so this parse finishes before
                            // the getRankings response is handled. Any endAt values in that
                            // response therefore overwrite the ones stored here.
                            if (contentJSON.has("dayInfo")){
                                JSONObject dayInfoJSON = contentJSON.getJSONObject("dayInfo");
                                if (dayInfoJSON.has("endAt")){
                                    RankingActivity.endDay = dayInfoJSON.getString("endAt");
                                }
                            }
                            if (contentJSON.has("weekInfo")){
                                JSONObject weekInfoJSON = contentJSON.getJSONObject("weekInfo");
                                if (weekInfoJSON.has("endAt")){
                                    RankingActivity.endWeek = weekInfoJSON.getString("endAt");
                                }
                            }
                            // There are three outcomes. A present object stores its coins and, if
                            // present, its rank. A JSON null sets the rank to "0" but leaves the
                            // stored coin total unchanged. A missing key changes neither value.
                            if (contentJSON.has("weekly")) {
                                if (contentJSON.getString("weekly").compareTo("null") != 0) {
                                    // "coins" is required whenever "weekly" is an object. If it is
                                    // missing, the JSONException skips the daily and past sections
                                    // as well.
                                    AppController.getInstance().getPrefManger().setUserThisWeeekCoin(contentJSON.getJSONObject("weekly").getString("coins"));
                                    if (contentJSON.getJSONObject("weekly").has("rank")){
                                        MainActivity.userRankThisWeek = contentJSON.getJSONObject("weekly").getString("rank");
                                    }
                                } else {
                                    MainActivity.userRankThisWeek = "0";
                                }
                            }
                            if (contentJSON.has("daily")) {
                                if (contentJSON.getString("daily").compareTo("null") != 0) {
                                    AppController.getInstance().getPrefManger().setUserTodayCoin(contentJSON.getJSONObject("daily").getString("coins"));
                                    if (contentJSON.getJSONObject("daily").has("rank")){
                                        MainActivity.userRankToday = contentJSON.getJSONObject("daily").getString("rank");
                                    }

                                } else {
                                    MainActivity.userRankToday = "0";
                                }
                            }
                            if (contentJSON.has("past")) {
                                if (contentJSON.getString("past").compareTo("null") != 0) {
                                    AppController.getInstance().getPrefManger().setUserLastWeekCoin(contentJSON.getJSONObject("past").getString("coins"));
                                    if (contentJSON.getJSONObject("past").has("rank")) {
                                        MainActivity.userRankLastWeek = contentJSON.getJSONObject("past").getString("rank");
                                    }
                                } else {
                                    MainActivity.userRankLastWeek = "0";
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    // Errors are only logged, then the full leaderboard is still requested, so the
                    // page loads without the personal standing.
                    getRankings();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

            };
            AppController.getInstance().addToRequestQueue(getRequest);
        }
    }
    /**
     * Fetches the logged-in user's contest standing: coins, total won and rank for the hourly-vote
     * and daily-vote rankings of this week and last week, all written to the preference manager.
     * Both the success and the error callbacks start getPredictRankings, so the contest pager is
     * still built when this request fails.
     */
    private void getUserPredictRankings() {
        String url = ServerUrls.URL + "users/contest-ranking";

        Log.d("viewurl", url);
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("seerank", " -- "+jsonObject.toString());

                    // Same ordering as in getUserRankings: the full contest list is requested once
                    // this request completes, and before the response is parsed.
                    getPredictRankings();
                    try {
                        if (jsonObject.toString().compareTo("0") != 0) {
                            JSONObject contentJSON = jsonObject.getJSONObject("content");

                            if (contentJSON.has("weekInfo")){
                                JSONObject weekInfoJSON = contentJSON.getJSONObject("weekInfo");
                                if (weekInfoJSON.has("endAt")){
                                    RankingActivity.endWeek = weekInfoJSON.getString("endAt");
                                }
                            }
                            // A section is used only when its key exists and is not JSON null.
                            // Inside it, coins and totalWon are stored only when their value is
                            // not "null", so an earlier stored value survives a null. Both keys
                            // must exist, or getString throws and every later section is skipped.
                            if (contentJSON.has("userWeeklyRankingOfHourlyVote") && contentJSON.getString("userWeeklyRankingOfHourlyVote").compareTo("null") != 0) {

                                if (contentJSON.getJSONObject("userWeeklyRankingOfHourlyVote").getString("coins").compareTo("null")!=0) {
                                    AppController.getInstance().getPrefManger().setUserThisWeekHourlyPredictCoin(contentJSON.getJSONObject("userWeeklyRankingOfHourlyVote").getString("coins"));
                                }
                                if (contentJSON.getJSONObject("userWeeklyRankingOfHourlyVote").getString("totalWon").compareTo("null")!=0) {
                                    AppController.getInstance().getPrefManger().setUserThisWeekHourlyPredictTotalWon(contentJSON.getJSONObject("userWeeklyRankingOfHourlyVote").getString("totalWon"));
                                }
                                // This week's rank is guarded by has(), so a missing rank leaves
                                // the stored rank unchanged without ending the parse.
                                if (contentJSON.getJSONObject("userWeeklyRankingOfHourlyVote").has("rank")){
                                    AppController.getInstance().getPrefManger().setUserThisWeekHourlyPredictRank(contentJSON.getJSONObject("userWeeklyRankingOfHourlyVote").getString("rank"));
                                }


                            }
                            if (contentJSON.has("userWeeklyRankingOfDailyVote") && contentJSON.getString("userWeeklyRankingOfDailyVote").compareTo("null") != 0) {
                                if (contentJSON.getJSONObject("userWeeklyRankingOfDailyVote").getString("coins").compareTo("null")!=0) {
                                    AppController.getInstance().getPrefManger().setUserThisWeekDailyPredictCoin(contentJSON.getJSONObject("userWeeklyRankingOfDailyVote").getString("coins"));
                                }
                                if (contentJSON.getJSONObject("userWeeklyRankingOfDailyVote").getString("totalWon").compareTo("null")!=0) {
                                    AppController.getInstance().getPrefManger().setUserThisWeekDailyPredictTotalWon(contentJSON.getJSONObject("userWeeklyRankingOfDailyVote").getString("totalWon"));
                                }
                                if (contentJSON.getJSONObject("userWeeklyRankingOfDailyVote").has("rank")){
                                    AppController.getInstance().getPrefManger().setUserThisWeekDailyPredictRank(contentJSON.getJSONObject("userWeeklyRankingOfDailyVote").getString("rank"));
                                }
                            }
                            if (contentJSON.has("pastUserWeeklyRankingOfHourlyVote") && contentJSON.getString("pastUserWeeklyRankingOfHourlyVote").compareTo("null") != 0) {
                                if (contentJSON.getJSONObject("pastUserWeeklyRankingOfHourlyVote").getString("coins").compareTo("null")!=0) {
                                    AppController.getInstance().getPrefManger().setUserLastWeekHourlyPredictCoin(contentJSON.getJSONObject("pastUserWeeklyRankingOfHourlyVote").getString("coins"));
                                }
                                if (contentJSON.getJSONObject("pastUserWeeklyRankingOfHourlyVote").getString("totalWon").compareTo("null")!=0) {
                                    AppController.getInstance().getPrefManger().setUserLastWeekHourlyPredictTotalWon(contentJSON.getJSONObject("pastUserWeeklyRankingOfHourlyVote").getString("totalWon"));
                                }

                                // Last week's rank is read without has(). A missing "rank" throws
                                // JSONException, which also skips the past daily-vote section
                                // after it. A JSON null rank is skipped like coins and totalWon.
                                if (contentJSON.getJSONObject("pastUserWeeklyRankingOfHourlyVote").getString("rank").compareTo("null")!=0) {
                                    AppController.getInstance().getPrefManger().setUserLastWeekHourlyPredictRank(contentJSON.getJSONObject("pastUserWeeklyRankingOfHourlyVote").getString("rank"));
                                }
                            }
                            if (contentJSON.has("pastUserWeeklyRankingOfDailyVote") && contentJSON.getString("pastUserWeeklyRankingOfDailyVote").compareTo("null") != 0) {
                                if (contentJSON.getJSONObject("pastUserWeeklyRankingOfDailyVote").getString("coins").compareTo("null")!=0) {
                                    AppController.getInstance().getPrefManger().setUserLastWeekDailyPredictCoin(contentJSON.getJSONObject("pastUserWeeklyRankingOfDailyVote").getString("coins"));
                                }
                                if (contentJSON.getJSONObject("pastUserWeeklyRankingOfDailyVote").getString("totalWon").compareTo("null")!=0) {
                                    AppController.getInstance().getPrefManger().setUserLastWeekDailyPredictTotalWon(contentJSON.getJSONObject("pastUserWeeklyRankingOfDailyVote").getString("totalWon"));
                                }

                                if (contentJSON.getJSONObject("pastUserWeeklyRankingOfDailyVote").getString("rank").compareTo("null")!=0) {
                                    AppController.getInstance().getPrefManger().setUserLastWeekDailyPredictRank(contentJSON.getJSONObject("pastUserWeeklyRankingOfDailyVote").getString("rank"));
                                }
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    // The contest list is still requested after a failure, so the pager is built
                    // without the personal contest standing.
                    getPredictRankings();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

            };
            AppController.getInstance().addToRequestQueue(getRequest);
        }
    }
    /**
     * Fetches the contest leaderboard, fills the four weekly daily-vote and hourly-vote lists on
     * RankingActivity, and builds the four-page pager. In the shown code it is reached only when
     * id is not 1, either directly for guests or from getUserPredictRankings.
     */
    private void getPredictRankings() {

        String url = ServerUrls.URL + "contest-rankings";
        Log.d("viewurl", url);
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.d("rankingss", " -- "+jsonObject.toString());

                    progressBar.setVisibility(View.GONE);
                    coordinatorLayout.setVisibility(View.VISIBLE);
                    try {
                        if (jsonObject.toString().compareTo("0") != 0) {
                            JSONObject contentJSON = jsonObject.getJSONObject("content");

                            // Only the week end time is read here. RankingActivity.endDay is not
                            // touched by the contest requests.
                            if (contentJSON.has("weekInfo")){
                                JSONObject weekInfoJSON = contentJSON.getJSONObject("weekInfo");
                                if (weekInfoJSON.has("endAt")){
                                    RankingActivity.endWeek = weekInfoJSON.getString("endAt");
                                }
                            }


                            // These sections follow the same null-guard rule as the coin lists.
                            // Each entry additionally needs "totalWon", and any missing key ends
                            // the parse before the pager is set up.
                            if (contentJSON.has("weeklyRankingOfDailyVote") && contentJSON.getString("weeklyRankingOfDailyVote").compareTo("null") != 0) {
                                JSONArray listArray = contentJSON.getJSONArray("weeklyRankingOfDailyVote");

                                if (listArray.length() > 0) {

                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        Friend friend = new Friend();
                                        friend.setId(obj.getString("rank"));
                                        friend.setUserId(obj.getString("userId"));
                                        friend.setCoin(obj.getString("coins"));
                                        friend.setImage(obj.getString("userImage"));
                                        friend.setName(obj.getString("username"));
                                        friend.setTotalWon(obj.getString("totalWon"));

                                        RankingActivity.thisWeekDailyList.add(friend);
                                    }
                                }
                            }
                            if (contentJSON.has("weeklyRankingOfHourlyVote") && contentJSON.getString("weeklyRankingOfHourlyVote").compareTo("null") != 0) {
                                JSONArray listArray = contentJSON.getJSONArray("weeklyRankingOfHourlyVote");

                                if (listArray.length() > 0) {

                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        Friend friend = new Friend();
                                        friend.setId(obj.getString("rank"));
                                        friend.setUserId(obj.getString("userId"));
                                        friend.setCoin(obj.getString("coins"));
                                        friend.setImage(obj.getString("userImage"));
                                        friend.setName(obj.getString("username"));
                                        friend.setTotalWon(obj.getString("totalWon"));

                                        RankingActivity.thisWeekHourlyList.add(friend);
                                    }
                                }
                            }
                            if (contentJSON.has("pastWeeklyRankingOfDailyVote") && contentJSON.getString("pastWeeklyRankingOfDailyVote").compareTo("null") != 0) {
                                JSONArray listArray = contentJSON.getJSONArray("pastWeeklyRankingOfDailyVote");

                                if (listArray.length() > 0) {

                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        Friend friend = new Friend();
                                        friend.setId(obj.getString("rank"));
                                        friend.setUserId(obj.getString("userId"));
                                        friend.setCoin(obj.getString("coins"));
                                        friend.setImage(obj.getString("userImage"));
                                        friend.setName(obj.getString("username"));
                                        friend.setTotalWon(obj.getString("totalWon"));

                                        RankingActivity.lastWeekDailyList.add(friend);
                                    }
                                }
                            }

                            if (contentJSON.has("pastWeeklyRankingOfHourlyVote") && contentJSON.getString("pastWeeklyRankingOfHourlyVote").compareTo("null") != 0) {
                                JSONArray listArray = contentJSON.getJSONArray("pastWeeklyRankingOfHourlyVote");

                                if (listArray.length() > 0) {

                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject obj = listArray.getJSONObject(i);
                                        Friend friend = new Friend();
                                        friend.setId(obj.getString("rank"));
                                        friend.setUserId(obj.getString("userId"));
                                        friend.setCoin(obj.getString("coins"));
                                        friend.setImage(obj.getString("userImage"));
                                        friend.setName(obj.getString("username"));
                                        friend.setTotalWon(obj.getString("totalWon"));

                                        RankingActivity.lastWeekHourlyList.add(friend);
                                    }
                                }
                            }

                            if (id == 1) {
                                setupViewPager(mPager);

                                mPager.setOffscreenPageLimit(3);
                                mPager.setCurrentItem(1);
                                tabLayout.setupWithViewPager(mPager);
                                setupTabIcons();
                            }else {
                                // Builds four contest pages and opens on the first, index 0.
                                // setupTabIcons2 gives index 0 the accent colour to match, and the
                                // offscreen limit of 4 keeps every page alive once created.
                                setupViewPager2(mPager);

                                mPager.setOffscreenPageLimit(4);
                                mPager.setCurrentItem(0);
                                tabLayout.setupWithViewPager(mPager);
                                setupTabIcons2();
                            }
                            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager) {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    super.onTabSelected(tab);
                                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                                    textView.setTextColor(getResources().getColor(R.color.colorAccent));
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {
                                    super.onTabUnselected(tab);
                                    TextView textView = (TextView) tab.getCustomView().findViewById(R.id.nav_label);
                                    textView.setTextColor(getResources().getColor(R.color.grayColor));
                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {
                                    super.onTabReselected(tab);
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    // As in getRankings, only the spinner is hidden on failure. The content layout
                    // stays hidden.
                    progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

            };
            AppController.getInstance().addToRequestQueue(getRequest);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Starts a countdown whose argument is a duration in milliseconds, not an absolute time. The
     * current clock value is only logged and takes no part in the timing. A value of 0 or less
     * starts nothing.
     */
    public void getCountdown(long endTime) {
        long time = System.currentTimeMillis();
        Log.d("time ", time + " - " + endTime);
        if (endTime > 0) {
            // Ticks every 1000 ms for endTime milliseconds. For example, endTime 90000 gives about
            // 90 ticks before onFinish.
            new CountDownTimer(endTime, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick replaces the label with the remaining time, formatted by
                    // ToReadableString.
                    countdownText.setText(ToReadableString(new Period(millisUntilFinished)));
                }

                @Override
                public void onFinish() {

                    // Restart the hosting activity once the countdown ends
                    try {
                        // Any exception, such as a null activity once the fragment is detached, is
                        // swallowed, so a countdown that outlives its screen ends silently.
                        RankingsFragment.this.getActivity().finish();
                        getActivity().startActivity(getActivity().getIntent());
                    } catch (Exception e) {

                    }
                }
            }.start();
        }
    }

    /**
     * Formats a millisecond period as an optional day line followed by hours, minutes and seconds
     * separated by " : ". If getString throws, which it does when the fragment is no longer
     * attached, the method returns an empty string.
     */
    private String ToReadableString(Period period) {
        // A Period built from milliseconds fills only the time fields, so hours can be 24 or more.
        // That is why days and the remaining hours are derived from hours here.
        int hours = period.get(DurationFieldType.hours());
        int minutes = period.getMinutes();
        int seconds = period.getSeconds();
        // Example: 90,061,000 ms is 25 h 1 m 1 s. That gives days 1 and remainingHours 1, and the
        // result "1 <day>\n 01 : 01 : 01", where <day> is the localized R.string.day.
        int days = hours / 24;
        int remainingHours = hours % 24;

        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (days > 0) {
                stringBuilder.append(" " + days + " " + getString(R.string.day) + "\n ");
            }else {
                stringBuilder.append(" ");
            }
            // When the remaining hours are 0, the hours part is left out entirely. For example,
            // 300,000 ms (5 m 0 s) yields "05 : 0".
            if (remainingHours > 0) {
                if (remainingHours < 10) {
                    stringBuilder.append("0" + remainingHours + " : ");
                } else {
                    stringBuilder.append(remainingHours + " : ");
                }
            }
            if (minutes > 0) {
                if(minutes<10){
                    stringBuilder.append("0" + minutes+ " : ");
                }else {
                    stringBuilder.append(minutes+ " : ");
                }
            } else {
                // Zero minutes still print "00 : ", so the minutes and seconds parts are always
                // present. Zero seconds print "0 " instead, as the next branch shows.
                stringBuilder.append("00 : ");
            }
            if (seconds > 0) {
                if(seconds<10){
                    stringBuilder.append("0" + seconds);
                }else {
                    stringBuilder.append("" + seconds);
                }


            } else {
                stringBuilder.append("0" + " ");
            }

            String s = "";
            // trim() removes the leading space added above and the trailing space that follows a
            // zero seconds value.
            s += stringBuilder.toString().trim();

            if (s.endsWith(",")) {
                s = s.substring(0, s.length() - 1);
            }
            return s;
        } catch (Exception exception) {
            return "";
        }
    }
    /**
     * Pager adapter that serves fragments created in advance. Position i indexes both lists, so
     * every page must be added through addFrag before the adapter is set on the pager.
     */
    class ViewPager2Adapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPager2Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance that was added for this position. The adapter itself
            // creates no fragments.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, which keeps each title at the same index as its
         * fragment.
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
    private void setupViewPager(ViewPager viewPager) {
        try {
            // Built on this fragment's child fragment manager, which throws once the fragment is
            // detached; the exception is then swallowed and the pager keeps no adapter. The titles
            // are placeholders, since setupTabIcons gives every tab a custom view.
            ViewPager2Adapter adapter = new ViewPager2Adapter(getChildFragmentManager());
            // Pages receive the arguments 1, 2 and 3 in this order. Tab i is labelled
            // navLabels[i], so the order here must match thisday, thisweek, lastweek.
            adapter.addFrag(RankingAlltimeFragment.newInstance(1), "ONE");
            adapter.addFrag(RankingAlltimeFragment.newInstance(2), "TWO");
            adapter.addFrag(RankingAlltimeFragment.newInstance(3), "TWO");
            viewPager.setAdapter(adapter);
        } catch (Exception e) {

        }
    }

    /**
     * Four-page version of setupViewPager for contest mode. A failure is swallowed in the same way
     * and leaves the pager without an adapter, so no tabs are created.
     */
    private void setupViewPager2(ViewPager viewPager) {
        try {
            ViewPager2Adapter adapter = new ViewPager2Adapter(getChildFragmentManager());
            // Pages receive the arguments 1 to 4, labelled in order by navLabels2: daily this
            // week, hourly this week, daily last week, hourly last week.
            adapter.addFrag(RankingPredictFragment.newInstance(1), "ONE");
            adapter.addFrag(RankingPredictFragment.newInstance(2), "TWO");
            adapter.addFrag(RankingPredictFragment.newInstance(3), "TWO");
            adapter.addFrag(RankingPredictFragment.newInstance(4), "TWO");
            viewPager.setAdapter(adapter);
        } catch (Exception e) {

        }
    }

    /**
     * Gives each tab created by setupWithViewPager a custom label view. The tab count comes from
     * the adapter, so with no adapter the loop does nothing. More than three tabs would index past
     * navLabels.
     */
    private void setupTabIcons() {


        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            LinearLayout linearLayout = (LinearLayout)
                    LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab4, null);
            TextView textView = (TextView) linearLayout.findViewById(R.id.nav_label);
            textView.setText(getResources().getString(navLabels[i]));
            // The initial colours are set here because the selection listener is added only after
            // this method and never fires for the first tab. Index 1 matches setCurrentItem(1).
            if (i == 1) {

                textView.setTextColor(getResources().getColor(R.color.colorAccent));
            }else {
                textView.setTextColor(getResources().getColor(R.color.grayColor));
            }
            // getTabAt(i) cannot be null here, because i stays below getTabCount().
            tabLayout.getTabAt(i).setCustomView(linearLayout);
        }
    }

    /**
     * Contest-mode version of setupTabIcons. It labels each tab from navLabels2, so the pager must
     * not have more than four tabs.
     */
    private void setupTabIcons2() {


        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            LinearLayout linearLayout = (LinearLayout)
                    LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab4, null);
            TextView textView = (TextView) linearLayout.findViewById(R.id.nav_label);
            textView.setText(getResources().getString(navLabels2[i]));
            // Index 0 gets the accent colour because the contest pager opens with
            // setCurrentItem(0).
            if (i == 0) {

                textView.setTextColor(getResources().getColor(R.color.colorAccent));
            }else {
                textView.setTextColor(getResources().getColor(R.color.grayColor));
            }
            tabLayout.getTabAt(i).setCustomView(linearLayout);
        }
    }



}
