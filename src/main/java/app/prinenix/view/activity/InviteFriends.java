/*
 * Shows the user's referral screen: their username and invite reward, a share button, and a paged
 * list of invited friends. onCreate binds the views, applies dark or light colors, requests page 1
 * through getFriends(true), then registers a scroll listener that advances currentPage and calls
 * getFriends(false) when the scroll view reaches its bottom. getFriends sends an authenticated
 * GET; its callbacks fill friendList and the RecyclerView adapter and reset the loadingMore and
 * lastpage flags, which keep scroll-triggered requests from overlapping or running past the final
 * page. The share button builds a text that carries the username as referral and a store link, and
 * hands it to a system chooser.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Friend;
import app.prinenix.view.adapter.FriendsAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriends extends AppCompatActivity {
    private Toolbar mToolbar;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    TextView inviteText, inviteText2, coinsNumber, coinText, nothing;
    CardView card_invite;
    RelativeLayout inviteFriends;
    Locale locale;
    Resources res;
    Configuration newConfig;
    RecyclerView recyclerView;
    ProgressBar progressBar2;
    FriendsAdapter friendsAdapter;
    GridLayoutManager mLayoutManager;
    private JSONArray detail;
    private JSONArray response;
    private JSONObject obj;
    public static Fragment fragment;
    private ArrayList<Friend> friendList;
    NestedScrollView nested;
    /**
     * currentPage starts at 1 and always names the page most recently requested: the scroll
     * listener increments it before calling getFriends(false), and the error callback decrements
     * it again.
     */
    private int currentPage = 1, pastVisiblesItems, visibleItemCount, totalItemCount;
    private final int VISIBLE_THRESHOLD = 1;
    /**
     * loadingMore is true while a later page is in flight; lastpage becomes true once a later page
     * comes back empty. Either flag blocks further scroll loads.
     */
    boolean loadingMore = false, lastpage = false;
    Typeface type, fatype;
    ImageView toolbarBack;
    /**
     * Reward prefix passed in by the launching Intent as the "point" extra; it stays empty when
     * the extra is absent.
     */
    private String point = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LocaleHelper returns before any resource is
        // read, so layouts and getString calls in this activity resolve through that context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_invite);


        // Connectivity is sampled once here; nothing in this class reads isInternetPresent before
        // sending requests.
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The null check skips a missing key, so point keeps its empty default and is never
            // set to null by a missing extra.
            if (extras.get("point") != null)
                point = extras.getString("point");
        }


        // Both typefaces are loaded from assets here. Only DINMedium is applied in this class, on
        // coinsNumber.
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");
        Typeface DINMedium = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DINMedium.ttf");


        this.toolbarBack = (ImageView) findViewById(R.id.toolbar_back);
        this.inviteText = (TextView) findViewById(R.id.inviteText);
        this.inviteText2 = (TextView) findViewById(R.id.inviteText2);
        this.coinsNumber = (TextView) findViewById(R.id.coinsNumber);
        this.coinText = (TextView) findViewById(R.id.coinText);
        this.nothing = (TextView) findViewById(R.id.nothing);
        this.coinsNumber.setTypeface(DINMedium);
        this.inviteFriends = (RelativeLayout) findViewById(R.id.inviteFriends);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        this.card_invite = (CardView) findViewById(R.id.card_invite);
        this.nested = (NestedScrollView) findViewById(R.id.nested);

        // The username shown here is the same value the share text appends after the referral
        // label, so what the user sees is their referral code.
        inviteText.setText(AppController.getInstance().getPrefManger().getUserName());



        // The dark-mode preference picks the navigation bar color, the card background and the
        // secondary text color together; each branch sets all three so nothing keeps the other
        // theme's value.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            card_invite.setCardBackgroundColor(getResources().getColor(R.color.darkestGray));
            inviteText2.setTextColor(getResources().getColor(R.color.white));
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            card_invite.setCardBackgroundColor(getResources().getColor(R.color.white));
            inviteText2.setTextColor(getResources().getColor(R.color.grayText));
        }

        // Concatenates point, a plus sign and the stored invite reward. For example, point "5" and
        // reward 10 give "5+10"; with no extra the text is "+10".
        coinsNumber.setText(point + "+" + AppController.getInstance().getPrefManger().getInviteCoin());
        coinText.setText(AppController.getInstance().getPrefManger().getInviteText());

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The first page is requested before the scroll listener exists, so page 1 is always
        // loaded by this call and never by a scroll event.
        getFriends(true);

        try {
            // Load the next page once the scroll view reaches its bottom
            nested.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                public void onScrollChanged() {
                    // The last child is the scroll content. diff is its bottom minus the visible
                    // bottom edge: a child bottom of 2000, height 800 and scrollY 1200 give 2000 -
                    // 2000 = 0, the only value that triggers a load.
                    View view = nested.getChildAt(nested.getChildCount() - 1);
                    int diff = (view.getBottom() - (nested.getHeight() + nested
                            .getScrollY()));
                    // A scroll change that lands exactly at the bottom, while no page is loading and
                    // the last page has not been reached, advances currentPage and requests that page.
                    if (diff == 0 && !loadingMore && !lastpage) {
                        loadingMore = true;
                        currentPage++;
                        getFriends(false);
                    }
                }
            });

        } catch (Exception e) {
        }


        inviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareText = "";

                // ServerUrls.Market selects the store link: compareTo returning 0 means an exact
                // string match with "bazar" or "myket", and any other value falls through to the
                // last link.
                if (ServerUrls.Market.compareTo("bazar") == 0) {
                    // The three branches build the same message and differ only in the store link:
                    // the invite text, the referral label followed by the username, the download
                    // line, then the link.
                    shareText = getString(R.string.inviteinstall) + "\n" + getString(R.string.myreferral) + AppController.getInstance().getPrefManger().getUserName() + "\n" + getString(R.string.downloadcoingram) + "\n https://cafebazaar.ir/app/app.prinenix/";
                } else if (ServerUrls.Market.compareTo("myket") == 0) {
                    shareText = getString(R.string.inviteinstall) + "\n" + getString(R.string.myreferral) + AppController.getInstance().getPrefManger().getUserName() + "\n" + getString(R.string.downloadcoingram) + "\n https://myket.ir/app/app.prinenix";
                } else {
                    shareText = getString(R.string.inviteinstall) + "\n" + getString(R.string.myreferral) + AppController.getInstance().getPrefManger().getUserName() + "\n" + getString(R.string.downloadcoingram) + "\n https://play.google.com/store/apps/details?id=app.prinenix";
                }

                // An ACTION_SEND text intent wrapped in a chooser lets the user pick the sharing
                // app; the subject extra carries the invite string.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
            }

        });


    }

    /**
     * Requests page currentPage with up to 80 friends. isNew true starts a fresh list and adapter;
     * isNew false appends to the list and adapter built by an earlier load, creating them if missing.
     */
    private void getFriends(final boolean isNew) {

        // Requests up to 80 friends for currentPage. Callers must set currentPage first, which is
        // why the scroll listener increments it before calling here.
        String  urllimit = ServerUrls.URL + "users/friends?total=80&pageId=" + currentPage;

        Log.d("limiturl", urllimit);

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                urllimit, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Hidden on any successful response before parsing; the error path hides it too.
                progressBar2.setVisibility(View.GONE);
                try {
                    // A response without a "content" array throws JSONException and lands in the
                    // catch below, which only clears loadingMore.
                    InviteFriends.this.response = response.getJSONArray("content");
                    Log.d("see data", InviteFriends.this.response.toString());
                    // friendList is rebuilt on the first load. Later pages keep adding to the
                    // existing list, and if a later page ever arrives with no list yet, a new one
                    // is created.
                    if (isNew || friendList == null) {
                        friendList = new ArrayList<>();
                    }

                    if (InviteFriends.this.response.length() > 0) {
                        nothing.setVisibility(View.GONE);
                        for (int i = 0; i < InviteFriends.this.response.length(); i++) {
                            obj = InviteFriends.this.response.getJSONObject(i);

                            Friend f = new Friend();

                            // org.json does not follow dots in key names, so these getString calls
                            // read top-level keys literally named "friendInfo.userId" and so on. A
                            // missing key throws JSONException mid-loop and leaves the friends
                            // added so far in friendList with no adapter refresh.
                            f.setId(obj.getString("friendInfo.userId"));
                            f.setName(obj.getString("friendInfo.username"));
                            f.setCoin(obj.getString("friendInfo.userCoins"));
                            f.setReferralGiftCoins(obj.getString("referralGiftCoins"));
                            f.setStatus(obj.getString("referralStatus"));

                            friendList.add(f);
                        }

                        // The first non-empty result creates the adapter and a one-column
                        // GridLayoutManager. Later pages only call notifyDataSetChanged and
                        // requestLayout so the RecyclerView redraws with the appended rows.
                        if (isNew || friendsAdapter == null) {
                            loadingMore = false;
                            friendsAdapter = new FriendsAdapter(InviteFriends.this, friendList);
                            mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                            recyclerView.setLayoutManager(mLayoutManager);
                            recyclerView.setAdapter(friendsAdapter);
                        } else {
                            friendsAdapter.notifyDataSetChanged();
                            recyclerView.requestLayout();
                            lastpage = false;
                            loadingMore = false;
                        }
                    } else {
                        // An empty result on the first load shows the "nothing" placeholder. On a
                        // later page it sets lastpage, which stops all further scroll-triggered
                        // requests.
                        if (isNew)
                            nothing.setVisibility(View.VISIBLE);
                        else
                            lastpage = true;
                    }
                } catch (JSONException e) {
                    loadingMore = false;
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged, the progress bar is hidden, and a failed later page is undone
                // so the next scroll requests it again.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar2.setVisibility(View.GONE);
                // Only scroll loads are rolled back; a failed first load leaves currentPage at 1
                // and does not touch the flags.
                if (!isNew) {
                    currentPage--;
                    loadingMore = false;
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Every request sends the stored user token as a Bearer credential and the app
                // language in a "local" header, both read when Volley builds the request.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };

        // Volley runs the request on its own threads and delivers both callbacks on the main
        // thread, which lets them update views directly.
        AppController.getInstance().addToRequestQueue(jsonReq);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only forwards to super; no view or list state is rebuilt on a configuration change.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
