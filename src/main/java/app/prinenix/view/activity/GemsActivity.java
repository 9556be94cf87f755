/*
 * Shows a two-page tab screen for getting and spending gems, and runs the rewarded-video flow that
 * credits gems once an ad has been watched. onCreate first forwards any launch carrying a data URI
 * to GemsV2Activity; otherwise it picks the layout by language, binds views, applies dark or light
 * colours and builds the pager and custom tabs. The Unity ad code is static and shares state with
 * the screen through static fields (activity, customProgressDialog, mPager, yourGems), so onCreate
 * must run before unityInit or any ad callback. When a rewarded placement finishes, showListener
 * calls watchVideo, which posts to the server and on success refreshes the pager and stores the
 * next allowed video time in preferences.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import app.prinenix.view.dialog.GemHelpDialog;
import app.prinenix.view.fragment.GetGemsFragment;
import app.prinenix.view.gems.GemsV2Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static members below outlive any single instance and are reassigned by each onCreate, so the
 * static ad and network callbacks always act on the most recently created screen.
 */
public class GemsActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    TextView toolbarTitle;
    ConnectionDetector cd;
    ImageView toolbarBack;
    ImageView toolbarHelp;
    ProgressBar progressBar;
    CardView card_tab, card_main, card_help, card_gems;
    TextView helpText, yourGemsText;
    RelativeLayout main_container, container;
    /**
     * Static so that showListener and watchVideo, which have no instance, can show and dismiss the
     * same dialog that onCreate created.
     */
    static ProgressDialog customProgressDialog;
    public static LinearLayout infoLayout;
    CoordinatorLayout coordinatorLayout;
    /**
     * Holds the load listener created after Unity initialisation finishes; it stays null until
     * then.
     */
    static UnityAdsListener myAdsListener;

    /**
     * Static so the network success handler can move between pages to refresh the get-gems page
     * after a reward.
     */
    public static ViewPager mPager;
    private TabLayout tabLayout;
    private int[] navLabels = {R.string.thisday, R.string.thisweek, R.string.lastweek};


    Resources res;
    Locale locale;
    Configuration newConfig;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language preference selects between two layouts; only the exact value "fa" gets
        // activity_gems, and every other value, including an empty one, gets the _en layout.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_gems);
        } else {
            setContentView(R.layout.activity_gems_en);
        }

        // Forward deep links (or data containing "result=") to GemsV2Activity.
        try {
            // A launch is forwarded when it has any data URI, or when the data string contains
            // "result=" in any letter case. For example, a data string such as "...?Result=ok"
            // matches after lower-casing. The URI is preferred; the raw string is parsed only when
            // the URI is null.
            Uri uri = getIntent().getData();
            String raw = getIntent().getDataString();
            if (uri != null || (raw != null && raw.toLowerCase(java.util.Locale.US).contains("result="))) {
                Intent forward = new Intent(this, GemsV2Activity.class);
                if (uri != null) {
                    forward.setData(uri);
                } else if (raw != null) {
                    forward.setData(Uri.parse(raw));
                }
                // CLEAR_TOP with SINGLE_TOP reuses an existing GemsV2Activity in the task instead
                // of stacking a new one, and the return after finish() stops any of the view setup
                // below from running on a screen that is closing.
                forward.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(forward);
                finish();
                return;
            }
        } catch (Exception e) {
            // Any failure while forwarding is only logged, and setup continues, so the screen
            // opens as a normal gems page instead of crashing.
            Log.w("GemsActivity", "forward to GemsV2 failed", e);
        }


        // The cancellable setting is applied before touch-outside cancelling; the dialog is shown
        // only from the ad completion callback and dismissed by both network handlers.
        customProgressDialog = new ProgressDialog(this);
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);

        mPager = (ViewPager) findViewById(R.id.pager);

        // Must be set here before unityInit runs, because unityInit reads this static field rather
        // than its own parameter to get the application context.
        activity = GemsActivity.this;
        cd = new ConnectionDetector(getApplicationContext());
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        toolbarHelp = (ImageView) mToolbar.findViewById(R.id.toolbar_help);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        card_tab = (CardView) findViewById(R.id.card_tab);
        card_main = (CardView) findViewById(R.id.card_main);
        card_help = (CardView) findViewById(R.id.card_help);
        card_gems = (CardView) findViewById(R.id.card_gems);
        yourGems = (TextView) findViewById(R.id.yourGems);
        helpText = (TextView) findViewById(R.id.helpText);
        yourGemsText = (TextView) findViewById(R.id.yourGemsText);
        main_container = (RelativeLayout) findViewById(R.id.main_container);
        container = (RelativeLayout) findViewById(R.id.container);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cordinate);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title follows the same "fa" check as the layout choice above, so the text matches
        // the layout's language.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            toolbarTitle.setText(Lang.t("دریافت و استفاده از جم", "Get and spend gems"));
        } else {
            toolbarTitle.setText("Gems");
        }
        card_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GemHelpDialog cdd = new GemHelpDialog(GemsActivity.this);
                cdd.show();
            }
        });

        // Dark mode recolours every container, card and label from the preferences flag; both
        // branches set the same views, so adding a view to one branch means adding it to the other
        // too.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.colorPrimary));

            main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            card_main.setCardBackgroundColor(getResources().getColor(R.color.darkestGray));
            card_tab.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            card_gems.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            card_help.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

            helpText.setTextColor(getResources().getColor(R.color.white));
            yourGemsText.setTextColor(getResources().getColor(R.color.white));
            yourGems.setTextColor(getResources().getColor(R.color.white));

        } else {

            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.white));

            main_container.setBackgroundColor(getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.white));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.white));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
            card_main.setCardBackgroundColor(getResources().getColor(R.color.white));
            card_help.setCardBackgroundColor(getResources().getColor(R.color.white));
            card_gems.setCardBackgroundColor(getResources().getColor(R.color.white));
            card_tab.setCardBackgroundColor(getResources().getColor(R.color.whitee));

            helpText.setTextColor(getResources().getColor(R.color.grayText));
            yourGemsText.setTextColor(getResources().getColor(R.color.grayText));
            yourGems.setTextColor(getResources().getColor(R.color.grayText));

        }


        // Page index 1 is the get-gems page (see setupViewPager), so the screen opens on it.
        // setupTabIcons must run after setupWithViewPager, because that call creates the tabs that
        // setupTabIcons fills with custom views.
        setupViewPager(mPager);
        mPager.setCurrentItem(1);

        tabLayout.setupWithViewPager(mPager);
        setupTabIcons();

        // Subclassing ViewPagerOnTabSelectedListener and calling super keeps tab taps moving the
        // pager while also swapping label colours. getCustomView() is non-null only because
        // setupTabIcons has already attached a view to every tab.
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

    @Override
    public void onBackPressed() {
        // Back closes this screen directly, the same as the toolbar back arrow.
        finish();
    }


    /**
     * Page 0 is GetGemsFragment with mode 1 and page 1 is mode 2; the title strings given here are
     * not shown, because setupTabIcons replaces each tab with a custom view.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPager2Adapter adapter = new ViewPager2Adapter(getSupportFragmentManager());
        adapter.addFrag(GetGemsFragment.newInstance(1,this), "TWO");
        adapter.addFrag(GetGemsFragment.newInstance(2,this), "ONE");
        viewPager.setAdapter(adapter);
    }

    /**
     * Labels and colours depend on the tab index: index 1 is labelled get gems and starts in the
     * accent colour, matching setCurrentItem(1), and every other index is labelled spend or use
     * gems in gray. With two pages this yields spend at 0 and get at 1.
     */
    private void setupTabIcons() {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout viewIndicator = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab4, null);
            TextView textView = (TextView) viewIndicator.findViewById(R.id.nav_label);
            if(i==1){
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    textView.setText(Lang.t("دریافت جم", "Get gems"));
                } else {
                    textView.setText("Get Gems");
                }
            }else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    textView.setText(Lang.t("استفاده از جم", "Spend gems"));
                } else {
                    textView.setText("Use Gems");
                }
            }
            if (i == 1) {
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                textView.setTextColor(getResources().getColor(R.color.grayColor));
            }
            tabLayout.getTabAt(i).setCustomView(viewIndicator);
        }

    }

    /**
     * Keeps fragments and titles in two parallel lists filled only through addFrag, so the same
     * index in each list refers to the same page.
     */
    class ViewPager2Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPager2Adapter(FragmentManager fragmentManager) {
            super(fragmentManager);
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

    // *****Unity***** //
    private static boolean isUnityInit = false;
    public static boolean unityRewardGem = false;
    static Activity activity;

    public static void unityInit(Activity activity) {

        // The flag is set before initialize is called, so a second call does nothing even while
        // the first is still in progress. Because onInitializationFailed is empty, a failed
        // initialisation is not retried while the flag stays true.
        if (!isUnityInit) {

            isUnityInit = true;
            Log.d("unityadId", AppController.getInstance().getPrefManger().getUnityID() + " -");
            UnityAds.initialize(GemsActivity.activity.getApplicationContext(), AppController.getInstance().getPrefManger().getUnityID(), false, new IUnityAdsInitializationListener() {

                @Override
                public void onInitializationComplete() {
                    // Loading the rewarded-gem placement waits until initialisation completes,
                    // because loading before the SDK is ready would not succeed.
                    myAdsListener = new UnityAdsListener("");
                    UnityAds.load(AppController.getInstance().getPrefManger().getUnityRewardGem(), myAdsListener);
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                }
            });
        }
    }

    /**
     * Reacts to ad loads by comparing the placement id with the ids stored in preferences; only
     * the rewarded-gem placement changes state.
     */
    public static class UnityAdsListener implements IUnityAdsLoadListener {
        String rewardId;

        public UnityAdsListener(String rewardId) {
            this.rewardId = rewardId;
        }

        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            if (placementId.compareTo(AppController.getInstance().getPrefManger().getUnityRewardGem()) == 0) {

                Log.d("unityAdd", "load " + placementId);
                // unityRewardGem becomes true only after the rewarded-gem placement loads; code
                // elsewhere can read it to learn whether a gem ad is ready to show. Loaded coin
                // and full-page placements are matched but cause no change.
                unityRewardGem = true;

            } else if (placementId.compareTo(AppController.getInstance().getPrefManger().getUnityRewardCoin()) == 0) {

            } else if (placementId.compareTo(AppController.getInstance().getPrefManger().getUnityFullpage()) == 0) {

            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            // Load failures are ignored.
        }
    }

    /**
     * The only show callback that acts is completion: it credits gems only when the placement is
     * the rewarded-gem id and the state is COMPLETED, so a skipped ad earns nothing.
     */
    public static IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);

            if (placementId.compareTo(AppController.getInstance().getPrefManger().getUnityRewardGem()) == 0) {
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {

                    try {
                        // show() is wrapped because the dialog was built on an activity that may
                        // already have finished; any failure is ignored so the reward request is
                        // still sent.
                        customProgressDialog.show();
                    } catch (Exception e) {
                    }
                    // Sends "unityAd" as the ad source and passes the static activity, which is
                    // used for the toasts in the response handlers.
                    watchVideo("unityAd", activity);

                }
            }

        }
    };


    //****** volley ******//

    private static void watchVideo(final String status, Activity activity) {
        // Posts to the watch-video endpoint with the user's bearer token; the request runs
        // asynchronously through the app-wide Volley queue, and both handlers dismiss the progress
        // dialog first.
        String url = ServerUrls.URL + "gem/watch-video";
        Log.d("rollurl", url);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                Log.d("see data", response.toString());
                try {
                    customProgressDialog.dismiss();
                } catch (Exception e) {
                }


                // A body of exactly "[{}]" is treated as no result and ignored; any other body
                // must be a JSON object with an integer "status", or the JSONException is only
                // printed.
                if (response.toString().compareTo("[{}]") != 0) {

                    try {
                        JSONObject resObj = new JSONObject(response);
                        int status = resObj.getInt("status");
                        if (status == 200) {

                            Toasty.success(activity, R.string.seevideoreward).show();
                            customProgressDialog.dismiss();
                             // After setting the fragment's wait flag, the pager moves to page 0
                             // and back to 1, so the get-gems page is selected again and can
                             // reflect the new wait state.
                             GetGemsFragment.isWait=true;
                            mPager.setCurrentItem(0,true);
                            mPager.setCurrentItem(1,true);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            Date expiryDate = new Date();
                            try {
                                String currentTimeNow = getDateTime();
                                // The current time is formatted to seconds and parsed back, which
                                // drops the milliseconds; if parsing fails, expiryDate keeps the
                                // fresh new Date() value.
                                expiryDate = simpleDateFormat.parse(currentTimeNow);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The wait is the product of three values. For example, a preference
                            // value of 10 and a video limit of 4 give 10 × 4 × 150 = 6000 ms, so
                            // the stored gem time is now plus 6 seconds. Both factors come from
                            // preferences and fragment state, not from this response.
                            long time =AppController.getInstance().getPrefManger().getTimeBetweenVideos()*GetGemsFragment.videoUserLimitInt*150;
                            long a = expiryDate.getTime() + time;
                            AppController.getInstance().getPrefManger().setGemMillisecond(a);
                            // differencebtw is the remaining wait in milliseconds and is only
                            // logged.
                            long differencebtw = a - System.currentTimeMillis();
                            Log.d("time ",System.currentTimeMillis()+" - "+differencebtw);

                        } else {
                            Toasty.error(activity, R.string.seevideonotok).show();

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
                try {
                    customProgressDialog.dismiss();
                } catch (Exception e) {
                }
                //error handling based on error types
                NetworkResponse response = error.networkResponse;
                // Only server errors that carry a response body are examined. Timeouts,
                // no-connection and other error types just dismiss the dialog and log.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        // Status 400 or 409 shows the server's status_text as a warning. Other
                        // statuses in a valid JSON body show nothing, while any decoding or JSON
                        // failure shows the generic error toast.
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                            Toasty.warning(activity, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre", res.toString() + " -");

                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toasty.warning(activity, R.string.errorec, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                Log.d("SSs", "SEND POST " + status);

                params.put("adsSource", status);

                // Volley calls this when it builds the form body. checkParams turns null values
                // into empty strings, so a null source is sent as an empty field.
                return checkParams(params);
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Every request carries the stored user token as a bearer credential and the app
                // language in a "local" header.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().

                addToRequestQueue(strReq);
    }


    /**
     * Formats the current time with the default locale, in the same pattern watchVideo parses it
     * back with.
     */
    private static String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Only replaces the values of existing keys while iterating, so the map's structure does not
     * change during the loop; the same map is returned.
     */
    private static Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Static so other screens or fragments can update the gem count label.
     */
    public static TextView yourGems;
    public static String endDay;
    public static String endWeek;



    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before any resources are loaded, so layouts and strings use the
        // locale chosen by LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

}
