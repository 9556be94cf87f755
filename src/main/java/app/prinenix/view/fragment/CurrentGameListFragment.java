/*
 * Shows one of two server-backed game lists, chosen by the integer argument "i": 1 shows game
 * history, and any other value shows current games. onCreateView binds the views and starts a
 * fresh load, and onResume and setUserVisibleHint (when logged in) start it again. getData sends
 * an authorised Volley GET and turns the "content" array into Game objects in viewContentList. It
 * then either shows an empty-state panel or attaches a grid adapter and layout manager that read
 * that list. The views, the list and the adapters are fields shared between these lifecycle
 * callbacks and the asynchronous response listener.
 */
package app.prinenix.view.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.RtlGridLayoutManager;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Game;
import app.prinenix.model.Gem;
import app.prinenix.model.Reward;
import app.prinenix.view.adapter.GameHistoryListAdapter;
import app.prinenix.view.adapter.GameListAdapter;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentGameListFragment extends Fragment {

    View view;
    RecyclerView recyclerView;
    /**
     * Grid manager used for the current-games list (one column) and for the history list (two
     * columns) when the app language is not "fa".
     */
    private GridLayoutManager meLayoutManager;
    /**
     * Right-to-left grid manager, used only for the two-column history list when the app language
     * is "fa".
     */
    private RtlGridLayoutManager mLayoutManager;
    private GameListAdapter gameListAdapter;
    private GameHistoryListAdapter gameHistoryListAdapter;
    private int hasRollCalled=0;
    /**
     * Copied from the "i" argument in onCreateView; the value 1 picks the history endpoint,
     * message and adapter, and every other value, including the default 0, picks current games.
     */
    private int id;
    private ImageView rank,dailyInfo;
    private int  dayInRows;
    RelativeLayout containerLayout;
    ConnectionDetector cd ;
    TextView videoCoinText,predictSubtitle;
    int userVideoLimit,maxVideoLimit,maxNewsLimit,userNewsLimit;
    String videoCoin="";
    CustomProgressDialog customProgressDialog;
    private Typeface blacktype;
    private Handler handler;
    private Runnable runnable;
    LottieAnimationView progressBar;
    private int countVideo = 0;
    CardView cardLogout;
    ProgressBar loadmore;
    Button retry;
    LinearLayout nonet;
    TextView nonettext;
    Configuration newConfig;
    Resources res;
    Locale locale ;
    private int versioncode;
    int timeCount=0;
    private boolean isIpBlock;
    private boolean isRewarded=false;
    private boolean isApplovin=false;
    private boolean isStartAd=false;
    private String adSource="chartboost";
    private boolean isAppLovinReward=false;
    private RewardedAd admobRewardedAd;
    private boolean isVideoLoad=false;
    private boolean isVungle=false;

    private boolean isAdColonyAd=false;
    public static AdColonyInterstitial adColony;
    public static boolean resumeData, isWait;
    public static int videoUserLimitInt;
    /**
     * Filled by getData and handed by reference to whichever adapter getData builds, so the
     * adapter and this field show the same items until a fresh load replaces the field.
     */
    private ArrayList<Game> viewContentList;
    private ArrayList<Gem> gemList;
    private ArrayList<Reward> rewardList;
    private boolean isTapjoy = false;
    private AdColonyInterstitialListener listener;
    private boolean adReady;

    /**
     * Stores i in the arguments Bundle under key "i" so that it survives the fragment being
     * recreated; onCreateView reads it back into id.
     */
    public static CurrentGameListFragment newInstance(int i) {
        CurrentGameListFragment fragment = new CurrentGameListFragment();
        Bundle args = new Bundle();
        args.putInt("i", i);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate( R.layout.gems_fragment, container, false);
        // With no arguments, id keeps its default 0 and the fragment behaves as the current-games
        // list.
        if (getArguments() != null)
            id = getArguments().getInt("i");
        cd = new ConnectionDetector(getContext());
        PackageInfo pInfo = null;
        try {
            // The package info is looked up for the app's own package, and only its version code
            // is kept, in versioncode.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versioncode = pInfo.versionCode;
        recyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
        containerLayout= (RelativeLayout) view.findViewById(R.id.container);
        progressBar = (LottieAnimationView) view.findViewById(R.id.progressBar);
        loadmore= (ProgressBar) view.findViewById(R.id.loadmore);
        nonet = (LinearLayout) view.findViewById(R.id.nonet);
        nonettext = (TextView) view.findViewById(R.id.nonettext);
        retry = (Button) view.findViewById(R.id.retry);
        // Retry stays hidden in every state; on failure only the empty-state panel or a toast is
        // shown.
        retry.setVisibility(View.GONE);
        // This must come after cd, progressBar, nonet, nonettext, loadmore and recyclerView are
        // assigned, because getData and its response listener read all of them.
        getData(true);
        customProgressDialog = new CustomProgressDialog(getActivity());
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);
        blacktype  = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        blacktype  = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        // The dark-mode flag from the preference manager sets both the page background and the
        // empty-state text colour, so that the text contrasts with the background in either mode.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            containerLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            nonettext.setTextColor(getResources().getColor(R.color.white));

        } else {
            containerLayout.setBackgroundColor(getResources().getColor(R.color.white));
            nonettext.setTextColor(getResources().getColor(R.color.grayText));
        }
        return view;
    }

    /**
     * The hint can arrive before onCreateView has assigned cd and progressBar. Any exception
     * raised by the reload or by the preference lookup is swallowed, so that the only effect is
     * that no data is fetched.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("isVisibleToUser",isVisibleToUser+" -");
        if(isVisibleToUser){
            try{
                if(AppController.getInstance().getPrefManger().getLogin()){
                    getData(true);
                }

            }catch (Exception e){}
        }
    }

    /**
     * isNew true starts a new list and builds a new adapter and layout manager. isNew false
     * appends the parsed items to the existing viewContentList and refreshes gameListAdapter, so
     * it needs an earlier fresh load to have set both.
     */
    private void getData(final Boolean isNew ) {
        if (isNew){

            // The full-page spinner is shown only for fresh loads; every exit path of the
            // listeners and the offline branch hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        String url="";
        // For id 1 the URL is ServerUrls.URL + "game/history"; for any other id it is
        // ServerUrls.URL + "game/".
        if (id==1){
            url = ServerUrls.URL + "game"+"/history";
        }else {
            url = ServerUrls.URL+ "game"+"/";
        }

        Log.d("viewurl", url);
        // When offline, no request is queued; the spinner is hidden and a toast is shown, using
        // the "fa" text when the app language is "fa".
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.GET, url,null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see response", " -- " + response);
                            progressBar.setVisibility(View.GONE);
                            try {
                                // If "content" is missing or is not an array, a JSONException is
                                // thrown and caught at the outer catch, so nothing on screen
                                // changes apart from the already hidden spinner.
                                JSONArray jsonArray=response.getJSONArray("content");
                                // An empty array is detected by its string form "[]". The list
                                // field is reset, the recycler is hidden, and the empty-state
                                // panel shows a history or current-games message in the app
                                // language. The method then returns before any adapter is touched.
                                if (response.getString("content").compareTo("[]")==0){
                                    Log.d("Nothing","noth");
                                    viewContentList=new ArrayList<>();
                                    recyclerView.setVisibility(View.GONE);
                                    nonet.setVisibility(View.VISIBLE);
                                    if (id==1){
                                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){

                                            nonettext.setText(Lang.t("هیچ داده ای فعلا در این قسمت نیست.","There is nothing here yet."));
                                        }else {
                                            nonettext.setText("No data here.");

                                        }
                                    }else {
                                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){

                                            nonettext.setText(Lang.t("هیچ مسابقه ای در حال برگزاری نیست.","No contest is running right now."));
                                        }else {
                                            nonettext.setText("No competitions are being held.");

                                        }
                                    }

                                    return;
                                }
                                // On a non-fresh load the field is not replaced, so the new items
                                // are added after those the current adapter already holds.
                                if (isNew){
                                    viewContentList=new ArrayList<>();
                                }

                                    // A non-empty array shows the recycler and hides the
                                    // empty-state panel. The else branch hides the load-more
                                    // spinner and returns without parsing.
                                    if (jsonArray.length()>0){
                                        recyclerView.setVisibility(View.VISIBLE);
                                        nonet.setVisibility(View.GONE);
                                    }else {
                                        loadmore.setVisibility(View.GONE);
                                        return;
                                    }
                                // gameId, gameTitle, gameDateTitle and gameDate are required: if
                                // any is missing, getString throws, and the per-item catch skips
                                // only that game while the loop goes on. Every other field is set
                                // only when its key is present.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        Game game=new Game();
                                        game.setId(object.getString("gameId"));
                                        game.setTitle(object.getString("gameTitle"));
                                        game.setGameDateTitle(object.getString("gameDateTitle"));

                                        game.setGameDate(object.getString("gameDate"));
                                        if (object.has("gameType"))
                                            game.setGameType(object.getString("gameType"));
                                        if (object.has("gameGems"))
                                            game.setGameGems(object.getString("gameGems"));
                                        if (object.has("gameTotalRegistered"))
                                            game.setGameTotalRegistered(object.getInt("gameTotalRegistered"));
                                        if (object.has("gameIconUrl"))
                                            game.setGamePhotoUrl(object.getString("gameIconUrl"));
                                        // A missing subtitle becomes "", so the Game's subtitle is
                                        // always set to a string here.
                                        if (object.has("gameSubtitleText")){
                                            game.setSubtitle(object.getString("gameSubtitleText"));
                                        }else {
                                            game.setSubtitle("");
                                        }

                                        if (object.has("gamePrizeTitle"))
                                            game.setGamePrizeTitle(object.getString("gamePrizeTitle"));
                                        if (object.has("gamePrizeType"))
                                            game.setGamePrizeType(object.getString("gamePrizeType"));
                                        if (object.has("userRegistered"))
                                            game.setUserRegistered(object.getBoolean("userRegistered"));
                                        if (object.has("userGameStatus"))
                                            game.setUserGameStatus(object.getString("userGameStatus"));
                                        if (object.has("userPrizeValue"))
                                            game.setUserPrizeValue(object.getString("userPrizeValue"));
                                        if (object.has("registerText"))
                                            game.setRegisterText(object.getString("registerText"));
                                        if (object.has("lifeWithGemsText"))
                                            game.setLifeWithGemsText(object.getString("lifeWithGemsText"));
                                        viewContentList.add(game);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Current games are shown newest first
                                if (id!=1){
                                    // The reversal runs on the whole list after parsing. A server
                                    // order of [a, b, c] is shown as [c, b, a], and on a non-fresh
                                    // load the earlier items are reversed together with the new
                                    // ones.
                                    Collections.reverse(viewContentList);
                                }
                                // A non-fresh load only hides load-more and notifies
                                // gameListAdapter, the current-games adapter; it then asks the
                                // recycler to lay out again.
                                if (!isNew){
                                    loadmore.setVisibility(View.GONE);
                                    gameListAdapter.notifyDataSetChanged();
                                    recyclerView.requestLayout();
                                }else {
                                    // A fresh load builds a new adapter over viewContentList every
                                    // time. History uses GameHistoryListAdapter in a two-column
                                    // grid, right-to-left for "fa". Current games use
                                    // GameListAdapter in a one-column GridLayoutManager in both
                                    // language branches. Any exception while attaching is
                                    // swallowed.
                                    try {
                                        if (id==1){
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                                                gameHistoryListAdapter = new GameHistoryListAdapter(getActivity(), viewContentList);

                                                mLayoutManager = new RtlGridLayoutManager(getActivity(), 2);

                                                recyclerView.setLayoutManager(mLayoutManager);

                                                recyclerView.setAdapter(gameHistoryListAdapter);
                                            } else {
                                                gameHistoryListAdapter = new GameHistoryListAdapter(getActivity(), viewContentList);

                                                meLayoutManager = new GridLayoutManager(getActivity(), 2);
                                                recyclerView.setLayoutManager(meLayoutManager);

                                                recyclerView.setAdapter(gameHistoryListAdapter);

                                            }
                                        }else {
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                                                gameListAdapter = new GameListAdapter(getActivity(), viewContentList);
                                                meLayoutManager = new GridLayoutManager(getActivity(), 1);
                                                recyclerView.setLayoutManager(meLayoutManager);
                                                recyclerView.setAdapter(gameListAdapter);
                                            } else {
                                                gameListAdapter = new GameListAdapter(getActivity(), viewContentList);
                                                meLayoutManager = new GridLayoutManager(getActivity(), 1);
                                                recyclerView.setLayoutManager(meLayoutManager);
                                                recyclerView.setAdapter(gameListAdapter);

                                            }
                                        }



                                    }catch (Exception e){}
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {


                // On a network or HTTP error only the spinner is hidden; the recycler, the
                // empty-state panel and the list keep whatever they showed before.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);

                }
            }) {

                // Every request carries "Authorization: Bearer <token>": the user token when the
                // preferences say logged in, otherwise the other stored token. A "local" header
                // carries the app language code, for example "fa".
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    if (AppController.getInstance().getPrefManger().getLogin()){
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    }else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return headers;
                }

            };

            // The request goes to AppController's shared queue. Volley calls the listeners on the
            // main thread, which is why they can change views directly.
            AppController.getInstance().addToRequestQueue(postRequest);


        }else {
            progressBar.setVisibility(View.GONE);

            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                Toast.makeText(getActivity(),Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getActivity(), "No internet", Toast.LENGTH_SHORT).show();

            }
        }
    }




    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh load. On first display both onCreateView and onResume call
        // getData(true), so two requests run, and each response rebuilds the list and adapter.
        getData(true);
    }


    /**
     * Null values are replaced with "" in the same map, which is then returned. Replacing the
     * value of an existing key during the entrySet loop does not change the map's structure, so
     * the iteration can continue. An empty map comes back unchanged.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }




}
