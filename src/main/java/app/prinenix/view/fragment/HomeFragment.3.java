package app.prinenix.view.fragment;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.SarafihaActivity;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG;
    private SwipeRefreshLayout swipeRefreshLayout;
    ConnectionDetector cd;
    private int errorCount = 0;

    // Home hero (competition card + journey stepper). Nullable — skipped if the
    // layout doesn't contain them.
    private TextView homeCoinBalance, homeCoinUsd;
    private View homeLeagueStats, homeOnboarding,
            homeStepBar1, homeStepBar2, homeStepBar3,
            homeStep1Dot, homeStep2Dot, homeStep3Dot;
    private TextView homeStep1Text, homeStep2Text, homeStep3Text, homeStepCount;

    // Themable home-hero elements.
    private com.google.android.material.card.MaterialCardView homeLeagueCard, homeOnboardingCard;
    private com.google.android.material.card.MaterialCardView homeQaCard;
    private View homeLeagueTileRank, homeLeagueTilePnl;
    private View homeLeagueCountdownRow;
    private android.widget.ImageView homeOnboardingDismissIcon;
    private TextView homeLeagueTitle, homeLeagueSubtitle, homeLeagueRank, homeLeaguePnl;
    private TextView homeLeagueRankLabel, homeLeaguePnlLabel, homeLeagueCountdown, homeLeagueCountdownLabel, homeOnboardingTitle;
    // Home CTAs: the coin card button and the league button.
    private com.google.android.material.button.MaterialButton homeConvertCta, homeLeagueCta;


    /**
     * Refresh token
     */
    public void getRefreshToken() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "oauth/token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("see 2", "token response received");
                // A body of exactly "0" is treated as no result and ignored, so neither the
                // session nor the stored tokens change.
                if(response.toString().compareTo("0")!=0){
                try{
                    JSONObject obj = new JSONObject(response);


                    // The status is read from the JSON body as a string, not from the HTTP status.
                    // A 401 or 403 means the refresh token was refused.
                    if(obj.getString("statusCode").compareTo("403") == 0 || obj.getString("statusCode").compareTo("401") == 0){
                        // Google-login sessions are left as they are on 401/403. Only other logins
                        // are wiped and moved to a client token.
                        if(!AppController.getInstance().getPrefManger().getGoogleLogin()) {

                            AppController.getInstance().getPrefManger().setLogout();
                            AppController.getInstance().getPrefManger().setUserId("");
                            AppController.getInstance().getPrefManger().setName("");
                            AppController.getInstance().getPrefManger().setUserToken("");
                            AppController.getInstance().getPrefManger().setMobile("");
                            AppController.getInstance().getPrefManger().setEmail("");
                            AppController.getInstance().getPrefManger().setLat("");
                            AppController.getInstance().getPrefManger().setLng("");
                            // Runs after every user field is blanked, so the follow-up getData
                            // call runs with an empty user token.
                            getToken();
                        }

                    }else if (obj.getString("statusCode").compareTo("200") == 0) {

                            // Both tokens are replaced before the reload, so getData sees the new
                            // pair. If either key is missing, the JSONException skips the reload.
                            AppController.getInstance().getPrefManger().setUserToken(obj.getString("access_token"));

                            AppController.getInstance().getPrefManger().setRefreshToken(obj.getString("refresh_token"));




                        getData(true);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());


                // Any Volley error clears a non-Google session here, including timeouts and lost
                // connectivity, not only server rejections.
                if(!AppController.getInstance().getPrefManger().getGoogleLogin()) {

                    AppController.getInstance().getPrefManger().setLogout();
                    AppController.getInstance().getPrefManger().setUserId("");
                    AppController.getInstance().getPrefManger().setName("");
                    AppController.getInstance().getPrefManger().setUserToken("");
                    AppController.getInstance().getPrefManger().setMobile("");
                    AppController.getInstance().getPrefManger().setEmail("");
                    AppController.getInstance().getPrefManger().setLat("");
                    AppController.getInstance().getPrefManger().setLng("");

                    getToken();
                }

                // Logging only: it decodes a server error body using the charset from the response
                // headers, falling back to UTF-8. A body that is not a JSON object is only printed
                // as a stack trace.
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                        Log.d("errorre", (new JSONObject(res)).toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not a JSON object
                        e2.printStackTrace();
                    }
                }





            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Log.d("SSs", "SEND POST");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                // Sends whatever refresh token is stored. After a logout above it is the value
                // left by the last successful refresh.
                params.put("refresh_token", AppController.getInstance().getPrefManger().getRefreshToken());


                params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());


                return checkParams(params);

            }


        };

        AppController.getInstance().addToRequestQueue(strReq);


    }


    /**
     * Getting token
     */
    public void getToken() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "oauth/token", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("see 2", "token response received");
                // As in getRefreshToken, a bare "0" body is ignored and nothing is stored.
                if(response.toString().compareTo("0")!=0){
                    try{
                        JSONObject obj = new JSONObject(response);


                        // Stored with setToken, which is separate from the user token kept by
                        // setUserToken.
                        AppController.getInstance().getPrefManger().setToken(obj.getString("access_token"));
                        Log.d("ressponse", "access token received");
                        // Runs after the access token is saved. If "device_info" or "device_code"
                        // is missing, the token stays saved but getData is not called.
                        AppController.getInstance().getPrefManger().setDeviceCode(obj.getJSONObject("device_info").getString("device_code"));

                        getData(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());

                // Every failure queues the same request again at once. Nothing here counts
                // attempts or waits between them.
                getToken();

                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                        Log.d("errorre", (new JSONObject(res)).toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not a JSON object
                        e2.printStackTrace();
                    }
                }





            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                Log.d("SSs", "SEND POST");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "client_credentials");
                params.put("phone_model", getDeviceName());
                params.put("app_version", "" + versioncode);
                params.put("android_id", "" + androidId);
                params.put("imei_code", "");
                // The device code is sent only once one has been stored. The first request leaves
                // it out and stores the one returned in "device_info".
                if(AppController.getInstance().getPrefManger().getDeviceCode().compareTo("")!=0){
                    params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());
                }











                return checkParams(params);

            }


        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private static int versioncode;
    private String androidId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onRefresh() {

        if(cd.isConnectingToInternet()) {
            // A manual pull starts the error count again from zero.
            errorCount = 0;
            getData(true);
        }else{

            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            // Without this the spinner keeps turning, because no request was started to end it.
            swipeRefreshLayout.setRefreshing(false);}
    }

    /**
     * Wire the Home hero card (balance, league stats, journey steps). Every
     * lookup is null-safe: views that don't exist in the layout are simply
     * skipped.
     */
    private void setupHomeHero(View view) {
        // A single catch covers the whole method. Any exception, such as a view whose type does
        // not match its field, stops the remaining lookups, listeners, theming and refresh.
        try {
            homeCoinBalance = view.findViewById(R.id.home_coin_balance);
            homeCoinUsd = view.findViewById(R.id.home_coin_usd);
            homeOnboarding = view.findViewById(R.id.home_onboarding);
            homeStepBar1 = view.findViewById(R.id.home_step_bar1);
            homeStepBar2 = view.findViewById(R.id.home_step_bar2);
            homeStepBar3 = view.findViewById(R.id.home_step_bar3);
            homeStep1Dot = view.findViewById(R.id.home_step1_dot);
            homeStep2Dot = view.findViewById(R.id.home_step2_dot);
            homeStep3Dot = view.findViewById(R.id.home_step3_dot);
            homeStep1Text = view.findViewById(R.id.home_step1_text);
            homeStep2Text = view.findViewById(R.id.home_step2_text);
            homeStep3Text = view.findViewById(R.id.home_step3_text);
            homeStepCount = view.findViewById(R.id.home_step_count);

            // league card
            homeLeagueStats = view.findViewById(R.id.home_league_stats);
            homeLeagueSubtitle = view.findViewById(R.id.home_league_subtitle);
            homeLeagueRank = view.findViewById(R.id.home_league_rank);
            homeLeaguePnl = view.findViewById(R.id.home_league_pnl);
            homeLeagueCta = view.findViewById(R.id.home_league_cta);
            homeLeagueCard = view.findViewById(R.id.home_league_card);
            homeLeagueTitle = view.findViewById(R.id.home_league_title);
            homeLeagueTileRank = view.findViewById(R.id.home_league_tile_rank);
            homeLeagueTilePnl = view.findViewById(R.id.home_league_tile_pnl);
            homeLeagueRankLabel = view.findViewById(R.id.home_league_rank_label);
            homeLeaguePnlLabel = view.findViewById(R.id.home_league_pnl_label);
            // Same id as homeOnboarding, read again as a card for theming. The view must be a
            // MaterialCardView, or the cast throws into the catch below.
            homeOnboardingCard = view.findViewById(R.id.home_onboarding);
            homeOnboardingTitle = view.findViewById(R.id.home_onboarding_title);
            homeOnboardingDismissIcon = view.findViewById(R.id.home_onboarding_dismiss);
            homeConvertCta = view.findViewById(R.id.home_convert_cta);
            homeLeagueCountdownRow = view.findViewById(R.id.home_league_countdown_row);
            homeLeagueCountdown = view.findViewById(R.id.home_league_countdown);
            homeLeagueCountdownLabel = view.findViewById(R.id.home_league_countdown_label);
            homeQaCard = view.findViewById(R.id.home_qa_card);

            // quick-action tiles
            android.view.View qaConvert = view.findViewById(R.id.home_qa_convert);
            android.view.View qaPredict = view.findViewById(R.id.home_qa_predict);
            android.view.View qaPortfolio = view.findViewById(R.id.home_qa_portfolio);
            android.view.View qaExchange = view.findViewById(R.id.home_qa_exchange);
            // Tab indices here and below: 3 opens the convert tab, 2 the step-3/coin-help tab, 1
            // the league, 0 step one.
            if (qaConvert != null) qaConvert.setOnClickListener(c -> MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true));
            if (qaPredict != null) qaPredict.setOnClickListener(c ->
                    startActivity(new android.content.Intent(getActivity(), HomeNavigator.dailyPredictActivity())));
            if (qaPortfolio != null) qaPortfolio.setOnClickListener(c ->
                    startActivity(new android.content.Intent(getActivity(), app.prinenix.view.activity.PortfoActivity.class)));
            if (qaExchange != null) qaExchange.setOnClickListener(c ->
                    startActivity(new android.content.Intent(getActivity(), SarafihaActivity.class)));

            // journey CTAs
            android.view.View stampHelp = homeConvertCta;
            android.view.View coinHelp = view.findViewById(R.id.home_coin_help);
            android.view.View leagueBtn = homeLeagueCta;



            android.view.View step1 = view.findViewById(R.id.home_step1);
            android.view.View step2 = view.findViewById(R.id.home_step2);
            android.view.View step3 = view.findViewById(R.id.home_step3);
            android.view.View onboardingDismiss = view.findViewById(R.id.home_onboarding_dismiss);

            // coin card button
            if (stampHelp != null) stampHelp.setOnClickListener(c -> onCoinCtaClick());
            if (coinHelp != null) coinHelp.setOnClickListener(c ->
                    MainActivity.mBottomNavigationViewPager.setCurrentItem(2, true));
            // The league button and the second journey step record the league entry
            // and open the league tab.
            android.view.View.OnClickListener openLeague = c -> {
                markEnteredLeague();
                MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
            };
            if (leagueBtn != null) leagueBtn.setOnClickListener(openLeague);
            if (step2 != null) step2.setOnClickListener(openLeague);
            if (step1 != null) step1.setOnClickListener(c -> MainActivity.mBottomNavigationViewPager.setCurrentItem(0, true));
            if (step3 != null) step3.setOnClickListener(c -> MainActivity.mBottomNavigationViewPager.setCurrentItem(2, true));
            if (onboardingDismiss != null) onboardingDismiss.setOnClickListener(c -> {
                // Stored in "home_flags" so the dismissal outlives this view. The card is also
                // hidden at once.
                getHomeFlags().edit().putBoolean("onboarding_dismissed", true).apply();
                if (homeOnboarding != null) homeOnboarding.setVisibility(android.view.View.GONE);
            });

            // Theming runs before refreshHomeHero, and it also calls bindOnboarding.
            applyHomeHeroTheme();
            refreshHomeHero();
        } catch (Exception e) {
            Log.d(TAG, "setupHomeHero: " + e.getMessage());
        }
    }

    /**
     * Home-hero theming — every colour comes from a resource and follows the
     * dark-mode preference. Failure-proof (logs, never throws).
     */
    private void applyHomeHeroTheme() {
        // Without the league card nothing is themed. That includes the quick-action and onboarding
        // cards, and bindOnboarding is skipped too.
        if (homeLeagueCard == null) return;
        try {
            boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
            int surface = getResources().getColor(dark ? R.color.darkestGray : R.color.ds_surface);
            int textPri = getResources().getColor(dark ? R.color.white : R.color.ds_text_primary);
            int textSec = getResources().getColor(dark ? R.color.whitee : R.color.ds_text_secondary);
            int textTer = getResources().getColor(dark ? R.color.whitee : R.color.ds_text_tertiary);
            int tile = dark ? R.drawable.ds_stat_card_dark : R.drawable.ds_bg_sunken;
            // 1dp rim around the card in dark mode, none in light mode
            int stroke = dark ? Math.round(1 * getResources().getDisplayMetrics().density) : 0;
            // The rim colour does not depend on the mode. In light mode it stays hidden because
            // the width is 0.
            int edge = getResources().getColor(R.color.colorPrimaryLight);

            homeLeagueCard.setCardBackgroundColor(surface);
            homeLeagueCard.setStrokeColor(edge);
            homeLeagueCard.setStrokeWidth(stroke);
            if (homeLeagueTitle != null) homeLeagueTitle.setTextColor(textPri);
            if (homeLeagueSubtitle != null) homeLeagueSubtitle.setTextColor(textSec);
            if (homeLeagueRank != null) homeLeagueRank.setTextColor(textPri);
            if (homeLeagueRankLabel != null) homeLeagueRankLabel.setTextColor(textSec);
            if (homeLeaguePnlLabel != null) homeLeaguePnlLabel.setTextColor(textSec);
            if (homeLeagueTileRank != null) homeLeagueTileRank.setBackgroundResource(tile);
            if (homeLeagueTilePnl != null) homeLeagueTilePnl.setBackgroundResource(tile);
            if (homeLeagueCountdownLabel != null) homeLeagueCountdownLabel.setTextColor(textSec);

            // quick-action tile grid: themed like the league card, labels tinted with
            // the secondary text colour
            if (homeQaCard != null) {
                homeQaCard.setCardBackgroundColor(surface);
                homeQaCard.setStrokeColor(edge);
                homeQaCard.setStrokeWidth(stroke);
                tintLabelsRecursive(homeQaCard, textSec);
            }

            // onboarding card + its adaptive parts
            if (homeOnboardingCard != null) {
                homeOnboardingCard.setCardBackgroundColor(surface);
                homeOnboardingCard.setStrokeColor(edge);
                homeOnboardingCard.setStrokeWidth(stroke);
            }
            if (homeOnboardingTitle != null) homeOnboardingTitle.setTextColor(textPri);
            if (homeStepCount != null) homeStepCount.setTextColor(textSec);
            if (homeOnboardingDismissIcon != null)
                homeOnboardingDismissIcon.setColorFilter(textTer);

            bindOnboarding();
        } catch (Exception e) {
            Log.d(TAG, "applyHomeHeroTheme: " + e.getMessage());
        }
    }

    // -----------------------------------------------------------------
    // Local home flags (SharedPreferences).

    private android.content.SharedPreferences getHomeFlags() {
        // Needs an attached activity, because getActivity() is dereferenced directly. The file is
        // private to the app.
        return getActivity().getSharedPreferences("home_flags", android.content.Context.MODE_PRIVATE);
    }

    private void markEnteredLeague() {
        // A failed write, for example while detached, is dropped silently so the league click
        // still switches tabs.
        try { getHomeFlags().edit().putBoolean("entered_league", true).apply(); } catch (Exception ignored) {}
    }


}
