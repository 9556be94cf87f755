/*
 * Shows a user's profile page: it reads the userId extra from the launching intent, requests
 * profile JSON from the server, and fills the header (name, coins, picture, sign-up date), four
 * statistic bars sized by success ratios, and the static review and watchlist lists. onCreate
 * binds every view before its first getData(true) call, because the Volley response callback
 * writes into those views. Scrolling the NestedScrollView to its exact bottom raises currentPage
 * and calls getData(false), which appends the next watchlist page. Each successful response
 * replaces the ViewPager adapter (watchlist at index 0, reviews at index 1) and rebuilds the tab
 * views. The ratio fields and both static lists are shared between responses, so values from
 * earlier pages remain until overwritten.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Crypto;
import app.prinenix.model.Friend;
import app.prinenix.model.Review;
import app.prinenix.view.adapter.FriendsAdapter;
import app.prinenix.view.fragment.UserReviewsFragment;
import app.prinenix.view.fragment.UserWatchlistFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Profile Page
 */
public class ProfileActivity extends AppCompatActivity {

    Typeface type, fatype;

    TextView username, usercoins, coinsNumber, coinText, inviteText, inviteText2, signup, nothing;

    String userId;
    RelativeLayout inviteFriends;
    FriendsAdapter friendsAdapter;
    private Toolbar mToolbar;
    private TabLayout tabLayout;

    /**
     * Public static, so they belong to the class rather than to one activity and outlive it;
     * onCreate assigns fresh lists, and each response appends to them.
     */
    public static ArrayList<Review> userReviewsList;
    public static ArrayList<Crypto> userWatchlist;

    /**
     * setupTabIcons reads navLabels[i] for each tab position, so the order must follow the adapter
     * order from setupViewPager (watchlist first, reviews second) and the array needs at least as
     * many entries as there are tabs.
     */
    private int[] navLabels = {R.string.bookmarkCoins, R.string.tahlil};
    public ViewPager mPager;
    LinearLayout reviewLayout, hourlyLayout, dailyLayout, coinqLayout, contentLayout;
    View reviewPercent, hourlyPercent, dailyPercent, coinqPercent;
    CardView review, daily, hourly, coinq;
    LottieAnimationView progressBar;
    CoordinatorLayout mainContent;
    NestedScrollView nested;
    TextView reviewText, hourlyText, dailyText, coinqText,
            reviewTitle, hourlyTitle, dailyTitle, coinqTitle;

    /**
     * reviewTrue, dailyTrue and coinqTrue hold ratios that are later multiplied by 49% of the
     * screen width, while tinyHour already holds the hourly bar width in pixels; a response whose
     * total is zero leaves the previous value in place.
     */
    double tinyHour = 0, reviewTrue = 0, dailyTrue = 0;
    private double coinqTrue;
    Locale locale;
    Resources res;
    Configuration newConfig;

    CircleImageView userimg;

    /**
     * Network Detector
     */
    ConnectionDetector cd;

    Boolean isInternetPresent = false;

    /**
     * Json Object For Server Response
     */
    private JSONObject obj;
    private JSONArray response;

    GridLayoutManager mLayoutManager;
    RecyclerView recyclerView;
    private JSONArray detail;
    CardView card_invite;
    /**
     * Sent as watchListPageId; it starts at 1 and the scroll listener increments it before each
     * load-more request, so the first scroll-to-bottom asks for page 2.
     */
    private int currentPage = 1;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private final int VISIBLE_THRESHOLD = 1;
    boolean loadingMore = false;
    boolean lastpage = false;
    CoordinatorLayout coordinatorLayout;
    public static Fragment fragment;
    private String point = "";
    private ArrayList<Friend> friendList;

    /**
     * Toolbar Back Button
     */
    ImageView toolbarBack;

    /**
     * Whatever LocaleHelper.wrapForActivity returns becomes the base context before onCreate runs,
     * so resources and strings looked up later go through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Apply the app's selected language to this activity.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Order matters: layout, intent extra, fonts, lists, view binding and theme colours all come
     * before getData(true), whose callback uses the bound views and lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "fa" selects activity_profile and any other language selects activity_profile_en; both
        // layouts must define every id looked up below, because the findViewById results are used
        // without null checks.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_profile);
        } else {
            setContentView(R.layout.activity_profile_en);
        }
        cd = new ConnectionDetector(getApplicationContext());
        // isInternetPresent is captured once here; getData asks the detector again before each
        // request.
        isInternetPresent = cd.isConnectingToInternet();
        Bundle b = getIntent().getExtras();

        // Without the extra, userId stays null and string concatenation in getData puts the text
        // "null" into the userId query parameter.
        if (b != null && b.get("userId") != null) {
            userId = b.getString("userId");
        }

        /**
         * Fonts
         */
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");
        Typeface dinMedium = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DINMedium.ttf");

        // Replacing the static lists means a recreated activity starts from empty lists instead of
        // adding to an earlier instance's data.
        userWatchlist = new ArrayList<Crypto>();
        userReviewsList = new ArrayList<Review>();

        toolbarBack = (ImageView) findViewById(R.id.toolbar_back);
        userimg = (CircleImageView) findViewById(R.id.userimg);
        usercoins = (TextView) findViewById(R.id.usercoins);
        nothing = (TextView) findViewById(R.id.nothing);
        username = (TextView) findViewById(R.id.username);
        progressBar = findViewById(R.id.progressBar);
        review = (CardView) findViewById(R.id.review);
        daily = (CardView) findViewById(R.id.daily);
        hourly = (CardView) findViewById(R.id.hourly);
        coinq = (CardView) findViewById(R.id.coinq);
        coinqTitle = (TextView) findViewById(R.id.coinqTitle);
        dailyTitle = (TextView) findViewById(R.id.dailyTitle);
        hourlyTitle = (TextView) findViewById(R.id.hourlyTitle);
        reviewTitle = (TextView) findViewById(R.id.reviewTitle);
        reviewText = (TextView) findViewById(R.id.reviewText);
        hourlyText = (TextView) findViewById(R.id.hourlyText);
        dailyText = (TextView) findViewById(R.id.dailyText);
        coinqText = (TextView) findViewById(R.id.coinqText);
        signup = (TextView) findViewById(R.id.signup);
        reviewPercent = (View) findViewById(R.id.reviewPercent);
        hourlyPercent = (View) findViewById(R.id.hourlyPercent);
        dailyPercent = (View) findViewById(R.id.dailyPercent);
        coinqPercent = (View) findViewById(R.id.coinqPercent);
        mPager = (ViewPager) findViewById(R.id.pager);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        dailyLayout = (LinearLayout) findViewById(R.id.dailyLayout);
        hourlyLayout = (LinearLayout) findViewById(R.id.hourlyLayout);
        coinqLayout = (LinearLayout) findViewById(R.id.coinqLayout);
        reviewLayout = (LinearLayout) findViewById(R.id.reviewLayout);
        nested = (NestedScrollView) findViewById(R.id.nested);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mainContent = (CoordinatorLayout) findViewById(R.id.mainContent);

        // Dark mode picks the primary colour for the navigation bar and the darkest gray for the
        // content background; otherwise both are white.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));

            contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));

            contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
        /**
         * On Click Back Icon
         */
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The first load uses refresh true, so it parses reviews and opens on the reviews tab.
        getData(true);

        try {
            // Advance the page counter when the scroll view reaches its bottom
            nested.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // The last child of the scroll view is its content, so diff is the distance
                    // from the bottom of the content to the bottom of the visible area.
                    View view = nested.getChildAt(nested.getChildCount() - 1);

                    int diff = (view.getBottom() - (nested.getHeight() + nested
                            .getScrollY()));

                    // Only an exact zero counts as the bottom. Example: child bottom 2400, view
                    // height 1800 and scrollY 600 give 0. The listener updates loadingMore and
                    // currentPage, then calls getData, which builds its URL from the new page.
                    if (diff == 0) {

                        loadingMore = true;
                        currentPage++;
                        getData(false);
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Add Two Tab In UserProfile
     */
    private void setupViewPager(ViewPager viewPager) {
        // A new adapter is built on every call, so each response creates fresh fragment instances;
        // the watchlist fragment takes index 0 and the reviews fragment index 1, which is the
        // order navLabels and the tab selection in getData depend on.
        ViewPager2Adapter adapter = new ViewPager2Adapter(getSupportFragmentManager());
        adapter.addFrag(UserWatchlistFragment.newInstance(1), "TWO");
        adapter.addFrag(UserReviewsFragment.newInstance(1), "ONE");
        viewPager.setAdapter(adapter);
    }

    /**
     * Must run after tabLayout.setupWithViewPager, which creates one tab per adapter page;
     * otherwise getTabAt(i) has no tabs to return and the custom views would be dropped on the
     * next rebuild.
     */
    private void setupTabIcons() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Inflating with a null parent means the root layout parameters of custom_tab4 are not
            // applied by inflate; the TabLayout sizes the view when it becomes the custom view.
            LinearLayout tabView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab4, null);
            TextView nav_label = (TextView) tabView.findViewById(R.id.nav_label);
            nav_label.setText(getResources().getString(navLabels[i]));

            // The dark-mode check runs once per tab and recolours the whole TabLayout background
            // each time; the last tab's pass sets the final colour.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                nav_label.setTextColor(getResources().getColor(R.color.whitee));
                tabLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            } else {
                nav_label.setTextColor(getResources().getColor(R.color.grayText));
                tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }


    /**
     * Keeps fragments and titles in two parallel lists; addFrag appends to both, so a position
     * indexes the same page in each, and positions at or past getCount throw
     * IndexOutOfBoundsException.
     */
    class ViewPager2Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPager2Adapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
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
            // setupWithViewPager reads these titles to label the tabs, but setupTabIcons then
            // replaces each tab with a custom view, so the text shown comes from navLabels.
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * GET USER DATA
     * include: Name Image Score
     */
    private void getData(boolean refresh) {
        // Builds the profile request URL and, only when online, queues a GET whose callback fills
        // the page. The review page is always 1 and the watchlist page is currentPage: for userId
        // "42" and currentPage 3 the path ends in
        // profile/?userId=42&reviewPageId=1&watchListPageId=3. Offline, nothing is sent and no
        // callback runs, so the views keep their current state.
        String url;
        url = ServerUrls.URL + "profile/?userId=" + userId + "&reviewPageId=" + 1 + "&watchListPageId=" + currentPage;


        if (cd.isConnectingToInternet()) {

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Volley delivers responses on the main thread, so this listener may
                            // touch views directly.
                            Log.d("seerank", " -- " + response.toString());
                            try {
                                // The progress animation is hidden and the content shown before
                                // any parsing, so even a body that fails to parse reveals the
                                // page.
                                progressBar.setVisibility(View.GONE);
                                mainContent.setVisibility(View.VISIBLE);
                                if (response.toString().compareTo("0") != 0) {
                                    // getJSONObject and the getString and getDouble calls below
                                    // throw JSONException for missing keys; that is caught at the
                                    // end of onResponse, so one missing required field skips every
                                    // later step, including the tab rebuild.
                                    JSONObject content = response.getJSONObject("content");
                                    if (content.has("userInfo")) {
                                        JSONObject userInfo = content.getJSONObject("userInfo");

                                        username.setText(userInfo.getString("username"));

                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                            usercoins.setText(userInfo.getString("userCoins") + Lang.t(" کوین", " coins"));
                                        } else {
                                            usercoins.setText(userInfo.getString("userCoins") + " Coins");
                                        }

                                        // optString falls back to an empty string; empty, "null"
                                        // and "NULL" all count as no picture.
                                        final String profileImageUrl = userInfo.optString("userImage", "");
                                        if (profileImageUrl.length() > 0 && !profileImageUrl.equals("null") && !profileImageUrl.equals("NULL")) {
                                            Glide.with(ProfileActivity.this.getApplicationContext())
                                                    .load(profileImageUrl)
                                                    .thumbnail(1f)
                                                    .into(userimg);

                                            userimg.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent visitProfile = new Intent(ProfileActivity.this, CompleteImage.class);
                                                    visitProfile.putExtra("imgurl", profileImageUrl);
                                                    startActivity(visitProfile);
                                                }
                                            });
                                        } else {
                                            // Clearing the click listener keeps a listener from an
                                            // earlier response from opening a picture that is no
                                            // longer shown.
                                            userimg.setImageResource(R.drawable.ic_user);
                                            userimg.setOnClickListener(null);
                                        }

                                        // The pattern stops at minutes and parse reads only as
                                        // much text as it needs, so trailing seconds or a zone
                                        // suffix in registerDate are ignored; the text is read as
                                        // UTC.
                                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                        df.setTimeZone(TimeZone.getTimeZone("UTC"));

                                        DecimalFormat format = new DecimalFormat();
                                        format.setMaximumFractionDigits(1);


                                        // Each title takes 38% of the screen width; on a 1080 px
                                        // wide screen, 1080 * 0.38 = 410.4, which casts to 410 px.
                                        dailyTitle.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.38);
                                        reviewTitle.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.38);
                                        hourlyTitle.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.38);
                                        coinqTitle.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.38);


                                        reviewTitle.setText("" + userInfo.getString("publishedReviewsText"));
                                        // The ratio is computed only when the total is non-zero,
                                        // which keeps the later bar width from becoming infinite
                                        // or NaN. Example: 3 published of 4 total gives 0.75, and
                                        // on a 1080 px screen the bar becomes (int) (1080 * 0.49 *
                                        // 0.75) = 396 px.
                                        if (userInfo.getDouble("totalReviews") == 0)
                                            reviewText.setText("" + userInfo.getString("publishedReviewsPercentText"));
                                        else {

                                            reviewTrue = userInfo.getDouble("publishedReviews") / userInfo.getDouble("totalReviews");
                                            Log.d("hourlyTrue", reviewTrue + " - ");
                                            reviewText.setText("" + userInfo.getString("publishedReviewsPercentText"));
                                        }

                                        hourlyTitle.setText("" + userInfo.getString("allHourlyPredictsText"));
                                        if (userInfo.getDouble("allHourlyPredicts") == 0)
                                            hourlyText.setText("" + userInfo.getString("trueHourlyPredictsPercentText"));
                                        else {
                                            // Unlike the other rows, the hourly ratio stays local
                                            // and is turned straight into pixels. For 1 true of 4
                                            // on a 1080 px screen, tinyHour = 1080 * 0.49 * 0.25 =
                                            // 132.3, cast to 132 in the Runnable.
                                            double f = userInfo.getDouble("trueHourlyPredicts") / userInfo.getDouble("allHourlyPredicts");
                                            Log.d("hourlyTrue", f + " - ");
                                            tinyHour = ((AppController) getApplicationContext()).getScreenWidth() * 0.49 * f;
                                            hourlyText.setText("" + userInfo.getString("trueHourlyPredictsPercentText"));
                                        }

                                        dailyTitle.setText("" + userInfo.getString("allDailyPredictsText"));
                                        if (userInfo.getDouble("allDailyPredicts") == 0)
                                            dailyText.setText("" + userInfo.getString("trueDailyPredictsPercentText"));
                                        else {
                                            dailyTrue = userInfo.getDouble("trueDailyPredicts") / userInfo.getDouble("allDailyPredicts");
                                            Log.d("dailyTrue", dailyTrue + " - ");
                                            dailyText.setText("" + userInfo.getString("trueDailyPredictsPercentText"));
                                        }


                                        coinqTitle.setText("" + userInfo.getString("allCoinQsText"));
                                        if (userInfo.getDouble("allCoinQs") == 0)
                                            coinqText.setText("" + userInfo.getString("winsCoinQsPercentText"));
                                        else {
                                            // winsCoinQs divided by allCoinQs; 2 of 5 gives 0.4,
                                            // so on a 1080 px screen the bar becomes (int) (1080 *
                                            // 0.49 * 0.4) = 211 px.
                                            coinqTrue = userInfo.getDouble("winsCoinQs") / userInfo.getDouble("allCoinQs");
                                            Log.d("coinqTrue", coinqTrue + " - ");
                                            coinqText.setText("" + userInfo.getString("winsCoinQsPercentText"));
                                        }
                                        // Each display flag hides its row when the value is
                                        // exactly "0" and shows it for any other value; if the key
                                        // is absent, the row keeps its current visibility.
                                        if (userInfo.has("reviewsDisplay")) {
                                            if (userInfo.getString("reviewsDisplay").compareTo("0") == 0)
                                                reviewLayout.setVisibility(View.GONE);
                                            else reviewLayout.setVisibility(View.VISIBLE);
                                        }
                                        if (userInfo.has("hourlyPredictsDisplay")) {
                                            if (userInfo.getString("hourlyPredictsDisplay").compareTo("0") == 0)
                                                hourlyLayout.setVisibility(View.GONE);
                                            else hourlyLayout.setVisibility(View.VISIBLE);
                                        }
                                        if (userInfo.has("dailyPredictsDisplay")) {
                                            if (userInfo.getString("dailyPredictsDisplay").compareTo("0") == 0)
                                                dailyLayout.setVisibility(View.GONE);
                                            else dailyLayout.setVisibility(View.VISIBLE);
                                        }
                                        if (userInfo.has("coinQsDisplay")) {
                                            if (userInfo.getString("coinQsDisplay").compareTo("0") == 0)
                                                coinqLayout.setVisibility(View.GONE);
                                            else coinqLayout.setVisibility(View.VISIBLE);
                                        }


                                        // Because the listener already runs on the main thread,
                                        // runOnUiThread executes this at once. Every card is 5% of
                                        // screen height and 50% of screen width, and each bar is
                                        // at most 49% of the width times its ratio, so a full
                                        // ratio of 1.0 still leaves the card 1% wider. On a 2000
                                        // px tall screen the height is 100 px.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                review.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.05);
                                                review.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.5);


                                                reviewPercent.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.49 * reviewTrue);


                                                reviewPercent.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.05);


                                                hourly.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.05);
                                                hourly.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.5);

                                                hourlyPercent.getLayoutParams().width = (int) tinyHour;
                                                hourlyPercent.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.05);


                                                daily.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.05);
                                                daily.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.5);

                                                dailyPercent.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.49 * dailyTrue);
                                                dailyPercent.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.05);

                                                coinq.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.05);
                                                coinq.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.5);

                                                coinqPercent.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.05);
                                                coinqPercent.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.49 * coinqTrue);

                                                // Each bar gets its own Animation instance from
                                                // inFromRightAnimation, so the four slides run side
                                                // by side without sharing state.
                                                reviewPercent.startAnimation(inFromRightAnimation());
                                                coinqPercent.startAnimation(inFromRightAnimation());
                                                dailyPercent.startAnimation(inFromRightAnimation());
                                                hourlyPercent.startAnimation(inFromRightAnimation());

                                            }
                                        });
                                        // The parsed date is converted to a Persian calendar date
                                        // and formatted with "j F Y". A ParseException only leaves
                                        // signup unchanged, but a missing registerDate throws
                                        // JSONException, which goes to the outer catch and skips
                                        // the review and watchlist parsing.
                                        try {
                                            Date date = df.parse(userInfo.getString("registerDate"));
                                            PersianDate persianDate = new PersianDate(date);
                                            PersianDateFormat pdformater1 = new PersianDateFormat("j F Y");
                                            signup.setText(Lang.t("عضو کوینگرام از ", "Coingraam member since ") + pdformater1.format(persianDate));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                    }


                                    // Reviews always come as page 1, so a next watchlist page
                                    // (refresh false) does not add them again.
                                    if (refresh && content.has("userReviews")) {
                                        // The raw string form of the value is checked for "null"
                                        // and "[]" before getJSONArray, so an empty or null field
                                        // is skipped without an exception.
                                        if (content.getString("userReviews").compareTo("null") != 0 && content.getString("userReviews").compareTo("[]") != 0) {
                                            JSONArray userReviews = content.getJSONArray("userReviews");
                                            if (userReviews.length() > 0) {
                                                for (int i = 0; i < userReviews.length(); i++) {
                                                    // Each entry has its own try, so a malformed review
                                                    // is dropped and the rest are still added.
                                                    try {
                                                        JSONObject obj = userReviews.getJSONObject(i);
                                                        Review mro = new Review();
                                                        mro.setId(obj.getString("reviewId"));
                                                        mro.setTitle(obj.getString("title"));
                                                        mro.setBody(obj.getString("content"));
                                                        mro.setUserReviewRating(obj.getString("rate"));
                                                        mro.setCountLike(obj.getInt("likeCount"));
                                                        mro.applyUserJson(obj.optJSONObject("user"));
                                                        mro.setCreateDate(obj.getString("dateCreated"));


                                                        if (obj.has("isUserLiked")) {
                                                            mro.setUserLiked(obj.getBoolean("isUserLiked"));
                                                        }

                                                        if (obj.has("replyCount")) {
                                                            mro.setReplyCount(obj.getInt("replyCount"));
                                                        }

                                                        // The add sits inside this try, after the article
                                                        // lookup, so an article object without articleId or
                                                        // articleTitle keeps the whole review out of the
                                                        // list.
                                                        try {
                                                            if (obj.has("article")) {
                                                                mro.setArticleId(obj.getJSONObject("article").getString("articleId"));
                                                                mro.setArticleTitle(obj.getJSONObject("article").getString("articleTitle"));
                                                            }

                                                            userReviewsList.add(mro);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                        }
                                    }
                                    // Unlike reviews, the watchlist is parsed on every response,
                                    // including load-more pages, and appended to the static list,
                                    // so pages build up in request order.
                                    if (content.has("userWatchlist")) {
                                        if (content.getString("userWatchlist").compareTo("null") != 0 && content.getString("userWatchlist").compareTo("[]") != 0) {
                                            JSONArray userWatchlist = content.getJSONArray("userWatchlist");
                                            if (userWatchlist.length() > 0) {
                                                for (int i = 0; i < userWatchlist.length(); i++) {
                                                    try {
                                                        JSONObject obj = userWatchlist.getJSONObject(i);
                                                        Crypto crypto = new Crypto();
                                                        // Each getString here is required; a missing key
                                                        // throws before the add, so that coin is left out.
                                                        // totalSupply and maxSupply instead fall back to the
                                                        // string "null".
                                                        crypto.setShortName(obj.getString("short_name"));
                                                        crypto.setRank(obj.getString("rank"));
                                                        crypto.setSymbol(obj.getString("symbol"));
                                                        crypto.setIcon(obj.getString("image"));

                                                        crypto.setName(obj.getString("name"));
                                                        crypto.setSupply(obj.getString("circulatingSupply"));
                                                        crypto.setTotalSupply(obj.optString("totalSupply", "null"));
                                                        crypto.setMaxSupply(obj.optString("maxSupply", "null"));
                                                        crypto.setMarketCapUsd(obj.getString("marketCapUsd"));
                                                        crypto.setVolumeUsd24Hr(obj.getString("volumeUsd24Hr"));
                                                        crypto.setPriceUsd(obj.getString("priceUsd"));
                                                        crypto.setHigh24hUsd(obj.getString("high24hUsd"));
                                                        crypto.setLow24hUsd(obj.getString("low24hUsd"));
                                                        crypto.setChangePercent24HrUsd(obj.getString("changePercent24HrUsd"));
                                                        crypto.setChangePercent1HrUsd(obj.getString("changePercent1HrUsd"));
                                                        crypto.setChangePercent7dUsd(obj.getString("changePercent7dUsd"));
                                                        crypto.setAth(obj.getString("ath"));
                                                        crypto.setAthDate(obj.getString("athDate"));
                                                        crypto.setAthChangePercentage(obj.getString("athChangePercentage"));

                                                        // The add is at the innermost level of these nested
                                                        // tries, so a JSONException from any optional field
                                                        // also drops the coin.
                                                        try {
                                                            if (obj.has("website")) {
                                                                crypto.setWebsite(obj.getString("website"));
                                                            }

                                                            try {
                                                                if (obj.has("twitter")) {
                                                                    crypto.setTwitter(obj.getString("twitter"));
                                                                }

                                                                try {
                                                                    if (obj.has("telegram")) {
                                                                        crypto.setTelegram(obj.getString("telegram"));
                                                                    }

                                                                    // The key and setter pairs are as written:
                                                                    // isSelectedForVote feeds setPredictable and
                                                                    // isPredictable feeds setTimeToPredict; keep this
                                                                    // pairing when changing either side.
                                                                    if (obj.has("isSelectedForVote")) {
                                                                        crypto.setPredictable(obj.getBoolean("isSelectedForVote"));
                                                                    }
                                                                    if (obj.has("isPredictable")) {
                                                                        crypto.setTimeToPredict(obj.getBoolean("isPredictable"));
                                                                    }
                                                                    if (obj.has("isHourlyPredictable")) {
                                                                        crypto.setHourlyPredictable(obj.getBoolean("isHourlyPredictable"));
                                                                    }
                                                                    if (obj.has("isSelectedForHourlyVote")) {
                                                                        crypto.setSelectedForHourlyVote(obj.getBoolean("isSelectedForHourlyVote"));
                                                                    }
                                                                    if (obj.has("isUserHourlyVoted")) {
                                                                        crypto.setUserHourlyVoted(obj.getBoolean("isUserHourlyVoted"));
                                                                    }
                                                                    if (obj.has("currentHourlyVote")) {
                                                                        crypto.setCurrentHourlyVote(obj.getString("currentHourlyVote"));
                                                                    }


                                                                    if (obj.has("descriptionFa")) {
                                                                        // Concatenating with an empty string turns the value
                                                                        // into a String; a JSON null arrives here as the
                                                                        // text "null".
                                                                        crypto.setDescriptionFa("" + obj.getString("descriptionFa"));
                                                                    }
                                                                    if (obj.has("descriptionEn")) {
                                                                        crypto.setDescriptionEn("" + obj.getString("descriptionEn"));
                                                                    }

                                                                    ProfileActivity.userWatchlist.add(crypto);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                        }
                                    }
                                    // The current tab is read before setupViewPager, because
                                    // setting a new adapter returns the pager to its first page.
                                    int tab = refresh ? 1 : mPager.getCurrentItem();
                                    setupViewPager(mPager);
                                    // ViewPager raises any limit below 1 to 1, so with two pages
                                    // both fragments stay created.
                                    mPager.setOffscreenPageLimit(0);
                                    // Index 1 is the UserReviewsFragment added second in
                                    // setupViewPager, so the page opens on that tab rather than
                                    // the watchlist; a next watchlist page keeps the shown tab.
                                    mPager.setCurrentItem(tab);
                                    // setupWithViewPager recreates the tabs from the new adapter
                                    // and drops earlier custom views, which is why setupTabIcons
                                    // must follow it.
                                    tabLayout.setupWithViewPager(mPager);
                                    setupTabIcons();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the progress animation is hidden; mainContent visibility is
                    // not changed, and a currentPage already raised by the scroll listener stays
                    // raised.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    // hide the progress animation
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
                    Log.d("appLang", "" + AppController.getInstance().getPrefManger().getAppLang());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * In every language the view starts one parent width to the right and slides back to its
     * laid-out spot. Both run 700 ms at
     * constant speed, and because fillAfter is not set the view is drawn at its laid-out position
     * once the animation ends.
     */
    private Animation inFromRightAnimation() {
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(700);
            inFromRight.setInterpolator(new LinearInterpolator());
            return inFromRight;
        } else {
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(700);
            inFromRight.setInterpolator(new LinearInterpolator());
            return inFromRight;
        }
    }
}
