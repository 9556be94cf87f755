/*
 * Shows one review passed in the launching Intent, with its paginated replies below it, and lets a
 * signed-in user like or unlike the review and post a reply. onCreate binds the Review extra to
 * the header views, registers the click, expand and scroll listeners, applies dark or light colors
 * and starts the first replies load through getData. Later pages come from the scroll listener,
 * which advances currentPage and calls getData(false). getData, sendComment, sendLike and
 * sendRemoveLike each queue a Volley request through AppController with a Bearer token and a
 * "local" language header; Volley runs their callbacks on the main thread, where they update
 * views. The shared fields currentPage, loadingMore, lastpage, viewContentList and isLiked link
 * those callbacks to the listeners that start the requests.
 */
package app.prinenix.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.AvatarFrameBinder;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.PublicProfileNav;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Review;
import app.prinenix.view.adapter.ResponseReviewAdapter;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.LoginDialog;

import at.blogc.android.views.ExpandableTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.hedgehog.ratingbar.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class SingleReviewsActivity extends AppCompatActivity {
    /**
     * Static, so a value read from the "pageNum" extra stays in place for later instances of this
     * activity in the same process; it starts at 4 and is written only in onCreate here.
     */
    public static int pageNum = 4;
    ImageView avatarFrame;
    View avatarWrap;
    ResponseReviewAdapter adapter;
    TextView toolbarTitle;
    ImageView toolbarBack;
    GridLayoutManager mLayoutManager;
    public TextView username, title, mofid, goodtext, date, voteText, moretxt, responseText, barresi,statusText;
    ExpandableTextView comment;
    ImageView thumb;
    private ImageView send;
    private EditText cmText;
    private ArrayList<BannerModel> imageList, bannerList;
    private Typeface type, fatype;
    private Toolbar mToolbar;
    private ArrayList<Review> viewContentList;
    private CustomProgressDialog pDialog;
    /**
     * contentId, contentTitle and tag are filled from optional Intent extras only when present;
     * otherwise contentId and contentTitle stay null and tag stays an empty string.
     */
    private String ver, contentId, contentTitle, contentImage = "", tag = "";
    ConnectionDetector cd;
    /**
     * Connectivity snapshot taken once in onCreate; getData asks the ConnectionDetector again on
     * every call instead of relying on this value.
     */
    Boolean isInternetPresent = false;
    RecyclerView recyclerView;
    Button retry;
    LottieAnimationView progressBar;
    TextView noNetTxt, newsTitle;
    LinearLayout goNews;
    private JSONObject obj;
    LinearLayout nonet, responseLayout,voteLayout;
    /**
     * totalItemCount and pastVisiblesItems are scratch values that the scroll listener refreshes
     * from mLayoutManager on every scroll event.
     */
    private int totalItemCount;
    ProgressBar loadmore;
    private int pastVisiblesItems;
    private final int VISIBLE_THRESHOLD = 1;
    /**
     * 1-based page number sent as pageId. The scroll listener increments it before a load-more
     * request, and getData decrements it again when that request fails or the device is offline,
     * so after a failure it names the last page that was loaded.
     */
    private int currentPage = 1;
    /**
     * Only getData's callbacks and the scroll listener change these two flags; the retry button
     * resets currentPage but leaves both flags as they are.
     */
    boolean loadingMore = false, lastpage = false;
    /**
     * URL of the most recent replies request, rebuilt on each getData call.
     */
    String viewurl;
    /**
     * Read once here; the like, send and header code call getLogin() again at the time they run,
     * so a login made while this screen is open takes effect for them.
     */
    private boolean isLogin;
    public CircleImageView image;
    RelativeLayout container, newslayout, userlayout, main_container,bottomLayout;
    Resources res;
    RatingBar ratingBar;
    CardView commentCard;
    View newsView;
    Locale locale;
    /**
     * Whether the current user has liked mainReview. onCreate sets it from getUserLiked, and it
     * changes only after a "200" status in sendLike or sendRemoveLike. voteLayout's click handler
     * uses it to choose which of the two requests to send.
     */
    boolean isLiked =false;
    Configuration newConfig;
    /**
     * The review this screen shows, taken from the "review" Serializable extra; its id keys the
     * replies, reply, like and unlike requests.
     */
    Review mainReview;
    public static Fragment fragment;

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The Intent must carry a Review under "review". Its title is read before any null check, and
     * every request later uses its id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singlereview);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        Bundle b = getIntent().getExtras();

        mainReview = (Review) getIntent().getSerializableExtra("review");

        if (b != null) {

            // Each extra is applied only when the bundle holds a value for its key, so a missing
            // key keeps the field's default.
            if (b.get("pageNum") != null) {
                pageNum = b.getInt("pageNum");
            }
            if (b.get("tag") != null) {
                tag = b.getString("tag");
            }
            if (b.get("id") != null) {
                contentId = b.getString("id");
            }
            if (b.get("contentTitle") != null) {
                contentTitle = b.getString("contentTitle");
            }
        }


        isLogin = AppController.getInstance().getPrefManger().getLogin();
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");


        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        toolbarTitle.setText(mainReview.getTitle());


        pDialog = new CustomProgressDialog(this);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progressBar);
        loadmore = findViewById(R.id.loadmore);
        nonet = findViewById(R.id.nonet);
        retry = findViewById(R.id.retry);
        noNetTxt = findViewById(R.id.nonettext);
        username = findViewById(R.id.username);
        title = findViewById(R.id.title);
        container = findViewById(R.id.container);
        bottomLayout = findViewById(R.id.bottomLayout);
        mofid = findViewById(R.id.mofidtext);
        comment = findViewById(R.id.comment);
        moretxt = findViewById(R.id.moretxt);
        voteText = findViewById(R.id.voteText);
        thumb = findViewById(R.id.thumb);
        goodtext = findViewById(R.id.goodtext);
        statusText = findViewById(R.id.statusText);
        voteLayout = findViewById(R.id.voteLayout);
        main_container = findViewById(R.id.main_container);
        date = findViewById(R.id.date);
        image = findViewById(R.id.userimg);
        avatarFrame = findViewById(R.id.userimg_frame);
        avatarWrap = findViewById(R.id.userimg_wrap);
        ratingBar = findViewById(R.id.ratingBar);
        commentCard = findViewById(R.id.comment_card);
        newslayout = findViewById(R.id.newslayout);
        userlayout = findViewById(R.id.userlayout);
        newsTitle = findViewById(R.id.newsTitle);
        goNews = findViewById(R.id.gotoNews);
        newsView = findViewById(R.id.newsView);
        send = findViewById(R.id.send);
        cmText = findViewById(R.id.cmText);


        // The title row is shown only for more than one character; a one-character title is hidden
        // just like an empty one.
        if (mainReview.getTitle().length() > 1) {
            title.setVisibility(View.VISIBLE);
            title.setText(mainReview.getTitle());

        } else {
            title.setVisibility(View.GONE);

        }
        username.setText(mainReview.getUserName());
        // The int is joined to "" to make text; passing the bare int to setText would look it up
        // as a string resource id instead.
        mofid.setText(mainReview.getCountLike() + "");
        comment.setText(mainReview.getBody());

        // Signed-in users get a like or an unlike request chosen by isLiked, with the count read
        // at click time so it includes earlier toggles; others are sent to AuthGate with the
        // like-specific login message.
        voteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    if (!isLiked){
                        sendLike(mainReview.getId(), mainReview.getCountLike());
                    }else {
                        sendRemoveLike(mainReview.getId(), mainReview.getCountLike());

                    }
                }else {
                    AuthGate.requireLogin(SingleReviewsActivity.this, getString(R.string.auth_login_like));
                }

            }
        });


        // Any failure while formatting the date, such as a parse error or a null date, is
        // swallowed, and the date view keeps its layout text.
        try {


            // Persian UI: the stored value is parsed as UTC with the pattern yyyy-MM-dd'T'HH:mm.
            // SimpleDateFormat.parse ignores trailing text, so a value that also has seconds still
            // parses. The Date is then converted to the Persian calendar and formatted with
            // PersianDateFormat.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date ddd = formatter.parse(mainReview.getCreateDate());
                PersianDate pdate = new PersianDate(ddd);
                PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y");
                date.setText(pdformater1.format(pdate));
            } else {
                // Other languages show only the text before the first "T": a value shaped
                // yyyy-MM-ddTHH:mm yields its yyyy-MM-dd part, and a value with no "T" is shown
                // whole.
                String createDate = mainReview.getCreateDate();
                String[] dateParts = createDate.split("T");
                date.setText(dateParts[0] + "");
            }


        }
        catch (Exception e) {

        }

        try {
            // Fills the avatar and its frame from the author's path, name and level. A failure
            // here is logged so it does not stop the rest of onCreate.
            AvatarFrameBinder.bind(
                    this,
                    avatarWrap,
                    image,
                    null,
                    avatarFrame,
                    mainReview.getAvatarPath(),
                    mainReview.getUserName(),
                    mainReview.getLevel(),
                    mainReview.getAvatarFrame());
        } catch (Exception e) {
            Log.d("image error", e.getMessage());
        }

        // getUserReviewRating must hold a decimal number as text; this parse is outside any try,
        // so a bad value ends onCreate with an exception.
        ratingBar.setStar(Float.parseFloat(mainReview.getUserReviewRating()));
        voteText.setText("(" + mainReview.getCountLike() + ")");
        ratingBar.setmClickable(false);

        // The initial like state sets the label, its color, the thumb icon and isLiked. The same
        // visuals are repeated in the success branches of sendLike and sendRemoveLike, so changes
        // here need to be matched there.
        if (mainReview.getUserLiked()){
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                goodtext.setText(Lang.t("خوب بود", "Was helpful"));
            } else {
                goodtext.setText("liked");

            }
            // The theme block near the end of onCreate runs after this and sets goodtext's color
            // again, so that later call decides the color shown when the screen opens.
            goodtext.setTextColor(getResources().getColor(R.color.colorAccentDark));

            thumb.setImageResource(R.drawable.thumbs_up_fill);

            isLiked = true;
        }else {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                goodtext.setText(Lang.t("خوب است", "Helpful"));
            } else {
                goodtext.setText("like");

            }

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                goodtext.setTextColor(getResources().getColor(R.color.whitee));

            } else {
                goodtext.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            }

            thumb.setImageResource(R.drawable.thumbs_up);

            isLiked = false;
        }
        // Posting defers the check until after layout, when getLineCount reflects wrapped text;
        // before layout it reports 0. Because this runs after the theme block, the colors it sets
        // on comment replace the ones set there.
        comment.post(new Runnable() {
            @Override
            public void run() {
                // Only text wrapping past one line becomes expandable. Its tap handler and
                // moretxt's handler below do the same thing: toggle, then set moretxt's visibility
                // and the text color from isExpanded().
                if (comment.getLineCount() > 1) {
                    moretxt.setVisibility(View.VISIBLE);
                    comment.setClickable(true);
                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        comment.setTextColor(getResources().getColor(R.color.white));

                    } else {
                        comment.setTextColor(getResources().getColor(R.color.grayColor));

                    }
                    comment.setAnimationDuration(600L);
                    comment.setInterpolator(new FastOutSlowInInterpolator());
                    comment.setExpandInterpolator(new FastOutSlowInInterpolator());
                    comment.setCollapseInterpolator(new FastOutSlowInInterpolator());
                    comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            comment.toggle();
                            if (comment.isExpanded()) {
                                moretxt.setVisibility(View.VISIBLE);
                                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                    comment.setTextColor(getResources().getColor(R.color.whitee));

                                } else {
                                    comment.setTextColor(getResources().getColor(R.color.grayColor));

                                }

                            } else {
                                moretxt.setVisibility(View.GONE);
                                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                    comment.setTextColor(getResources().getColor(R.color.white));

                                } else {
                                    comment.setTextColor(getResources().getColor(R.color.grayText2));

                                }

                            }
                        }
                    });
                } else {
                    moretxt.setVisibility(View.GONE);
                    comment.setClickable(false);
                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        comment.setTextColor(getResources().getColor(R.color.white));

                    } else {
                        comment.setTextColor(getResources().getColor(R.color.grayText2));

                    }
                }
            }
        });


        // This handler mirrors the comment tap handler set in the posted Runnable. It is attached
        // in every case, but moretxt is made visible only when the text wraps past one line, so
        // both handlers must be changed together.
        moretxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.toggle();
                if (comment.isExpanded()) {
                    moretxt.setVisibility(View.VISIBLE);
                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        comment.setTextColor(getResources().getColor(R.color.whitee));

                    } else {
                        comment.setTextColor(getResources().getColor(R.color.grayColor));

                    }

                } else {
                    moretxt.setVisibility(View.GONE);
                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        comment.setTextColor(getResources().getColor(R.color.white));

                    } else {
                        comment.setTextColor(getResources().getColor(R.color.grayText2));

                    }
                }
            }
        });


        // Both the author row and the username open the public profile for the review author's
        // user id.
        userlayout.setOnClickListener(v -> PublicProfileNav.open(SingleReviewsActivity.this, mainReview.getUserId()));

        // findViewById returns null when the layout has no view with that id; this guard only
        // skips the extra listener in that case.
        if (username != null) {
            username.setOnClickListener(v ->
                    PublicProfileNav.open(SingleReviewsActivity.this, mainReview.getUserId()));
        }

        // Retry restarts from page 1 as a fresh load, so a successful response replaces the list
        // and builds a new adapter.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                currentPage = 1;
                getData(true);

            }
        });

        // The first load runs with isnew true, which shows the full-screen progress view and hides
        // the no-network panel.
        getData(true);

        // Posting needs a login and more than 20 characters. A 20-character reply is rejected with
        // the too-short message, a 21-character one is sent, and an empty box gets a separate
        // message. Signed-out users get a LoginDialog in both language branches.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    if (cmText.getText().toString().length() > 0) {
                        // length() counts UTF-16 units including spaces, and the text is not
                        // trimmed, so 21 spaces pass this check.
                        if (cmText.getText().toString().length() > 20) {

                            sendComment(cmText.getText().toString());
                        } else {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                Toast.makeText(SingleReviewsActivity.this, Lang.t( "پاسخ شما کوتاهه.","Your reply is too short."), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SingleReviewsActivity.this, "Your comment is too short", Toast.LENGTH_LONG).show();

                            }
                        }

                    } else {
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            Toast.makeText(SingleReviewsActivity.this, Lang.t("چیزی برای پاسخ دادن ننوشته اید.","You haven't written a reply."), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SingleReviewsActivity.this, "You have not written anything to comment.", Toast.LENGTH_LONG).show();

                        }

                    }
                } else {
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        new LoginDialog(SingleReviewsActivity.this).show();
                    } else {
                        new LoginDialog(SingleReviewsActivity.this).show();
                    }

                }
            }
        });


        // Dark or light colors for the header, the reply box and the navigation bar. This runs
        // before the posted Runnable, which sets comment's color again.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));

            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            main_container.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            username.setTextColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.white));
            comment.setTextColor(getResources().getColor(R.color.white));
            voteText.setTextColor(getResources().getColor(R.color.white));
            moretxt.setTextColor(getResources().getColor(R.color.whitee));
            goodtext.setTextColor(getResources().getColor(R.color.whitee));
            date.setTextColor(getResources().getColor(R.color.whitee));
            statusText.setTextColor(getResources().getColor(R.color.whitee));
            newsTitle.setTextColor(getResources().getColor(R.color.whitee));
            cmText.setBackground(getResources().getDrawable(R.drawable.border_radius_dark));
            cmText.setTextColor(getResources().getColor(R.color.whitee));
            cmText.setHintTextColor(getResources().getColor(R.color.whitee));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));


            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            main_container.setBackgroundColor(getResources().getColor(R.color.white));
            username.setTextColor(getResources().getColor(R.color.grayText));
            title.setTextColor(getResources().getColor(R.color.grayText));
            comment.setTextColor(getResources().getColor(R.color.grayText2));
            voteText.setTextColor(getResources().getColor(R.color.grayText2));
            moretxt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            goodtext.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            date.setTextColor(getResources().getColor(R.color.grayText3));
            statusText.setTextColor(getResources().getColor(R.color.grayText2));
            newsTitle.setTextColor(getResources().getColor(R.color.grayText2));
            cmText.setBackground(getResources().getDrawable(R.drawable.border_radius));
            cmText.setTextColor(getResources().getColor(R.color.grayText3));
            cmText.setHintTextColor(getResources().getColor(R.color.grayText3));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }


        // mLayoutManager and the adapter are assigned only in getData's success path for an isnew
        // page holding at least one reply.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = mLayoutManager.getItemCount();

                pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();

                // Fetches the next page when the last visible row is within VISIBLE_THRESHOLD of
                // the end. With 10 rows loaded and row index 9 visible, 10 <= 9 + 1 holds and page
                // currentPage + 1 is requested. loadingMore blocks a second request while one is
                // out. It is cleared when a non-empty page is appended or the request fails. An empty page sets
                // lastpage, so scrolling stops asking.
                if (!loadingMore && !lastpage && totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
                    loadingMore = true;
                    currentPage = currentPage + 1;
                    loadmore.setVisibility(View.VISIBLE);
                    getData(false);

                    Log.d("Current select", currentPage + " - ");
                }
            }
        });
    }

    /**
     * Shows an HTML message in an alert. Both OK and cancelling (back or tapping outside) finish
     * the activity; sendComment uses this after a reply is accepted, so the user leaves this
     * screen.
     */
    public void showDialog(String xxx) {
        AlertDialog alertDialog = new AlertDialog.Builder(this,
                R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(xxx))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
        // The views are looked up after show() because an AlertDialog creates its content views
        // only when it is shown.
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        Button b = alertDialog.findViewById(android.R.id.button1);
        Button b2 = alertDialog.findViewById(android.R.id.button2);

        b.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        b2.setTextColor(getResources().getColor(R.color.colorPrimary));

        b.setTextSize(19);
        messageText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/isans.ttf"));

    }

    /**
     * POSTs a reply as form fields to review/reply/. The progress dialog opens here and each
     * callback dismisses it. Status "400" shows the generic error toast. Status "200" clears the
     * box and opens showDialog, which finishes the activity. Any other status, or a body that is
     * not JSON, only dismisses the dialog.
     */
    public void sendComment(final String comment) {
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "review/reply/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());

                try {
                    // The dismiss comes before parsing so that a body that is not JSON still
                    // closes the progress dialog.
                    pDialog.dismiss();
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SingleReviewsActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    } else if (obj.getString("status").compareTo("200") == 0) {
                        cmText.setText("");
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            // Both branches pass the same resource; getString resolves it for the
                            // locale set up in attachBaseContext.
                            showDialog(SingleReviewsActivity.this.getString(R.string.reviewsend));
                        } else {
                            showDialog(SingleReviewsActivity.this.getString(R.string.reviewsend));
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 "
                        + error.getMessage());
                pDialog.dismiss();

                // For a ServerError that has a body, the body is decoded with the response's
                // charset (UTF-8 when none is given) and only logged; every error ends with the
                // generic toast.
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    String errorMessage = null;

                    try {
                        errorMessage = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", errorMessage + " -");


                    } catch (Exception je) {
                        je.printStackTrace();
                    }
                }
                Toast.makeText(SingleReviewsActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // The user token is sent without a login check because the send handler calls
                // sendComment only after getLogin() returns true.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams while building the form body; both values pass through
                // checkParams first.
                params.put("comments", comment);

                params.put("reviewId", mainReview.getId());

                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Replaces null values with "" so the form encoder never receives a null; a null reviewId, for
     * example, is sent as "reviewId=". Putting a new value for a key that already exists during
     * entrySet iteration does not change the HashMap's structure, so the loop does not throw
     * ConcurrentModificationException. The same map is returned.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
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
     * Wraps the base context through LocaleHelper before the activity resolves any resources,
     * which is the point where a Context's configuration has to be fixed.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }


    /**
     * isnew true means a first load or retry: it shows the full-screen progress, replaces the list
     * and builds a new adapter. false means load-more: it appends to the existing list and
     * notifies the adapter. Without a connection no request is queued and the same page rollback
     * as the error path applies.
     */
    private void getData(final Boolean isnew) {
        if (isnew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        // For review id r and page 2 this is ServerUrls.URL followed by
        // review/replies?reviewId=r&pageId=2.
        viewurl = ServerUrls.URL +
                "review/replies?reviewId=" +
                mainReview.getId() +
                "&pageId=" + currentPage;

        Log.d("viewurl", viewurl);
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, viewurl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see response", " -- " + response);
                            progressBar.setVisibility(View.GONE);
                            nonet.setVisibility(View.GONE);
                            try {

                                // The response must hold a "content" array; if the key is missing
                                // or has another type, the JSONException is caught and logged, and
                                // nothing else changes beyond the progress and no-network views
                                // hidden above.
                                JSONArray contentarray = response.getJSONArray("content");
                                if (contentarray.toString().compareTo("0") == 0) {
                                    Log.d("Nothing", "noth");
                                } else {
                                    // A fresh load drops earlier rows by starting a new list; the
                                    // old adapter keeps pointing at the old list until it is
                                    // replaced below.
                                    if (isnew) {
                                        viewContentList = new ArrayList<Review>();
                                    }
                                    if (contentarray.length() > 0) {
                                        for (int i = 0; i < contentarray.length(); i++) {
                                            // Each reply is parsed in its own try, so one that
                                            // lacks replyId, comments, likeCount or dateCreated is
                                            // skipped and the rest are still added. isUserLiked is
                                            // optional, and "user" is read with optJSONObject,
                                            // which yields null when it is absent.
                                            try {
                                                JSONObject ob = contentarray.getJSONObject(i);
                                                Review bc = new Review();
                                                bc.setId(ob.getString("replyId"));
                                                bc.setBody(ob.getString("comments"));
                                                bc.setCountLike(ob.getInt("likeCount"));
                                                bc.applyUserJson(ob.optJSONObject("user"));
                                                bc.setCreateDate(ob.getString("dateCreated"));
                                                if (ob.has("isUserLiked")) {
                                                    bc.setUserLiked(ob.getBoolean("isUserLiked"));
                                                }


                                                viewContentList.add(bc);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // A fresh load gets a new adapter over the new list and a
                                        // one-column GridLayoutManager. Nested scrolling is turned
                                        // off so the RecyclerView takes no part in nested
                                        // scrolling with an enclosing scrolling parent.
                                        if (isnew) {
                                            try {

                                                adapter = new ResponseReviewAdapter(SingleReviewsActivity.this, viewContentList);
                                                mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                                                recyclerView.setLayoutManager(mLayoutManager);
                                                recyclerView.setAdapter(adapter);
                                                recyclerView.setNestedScrollingEnabled(false);

                                            } catch (Exception e) {

                                            }
                                        } else {
                                            // Load-more: the adapter already holds
                                            // viewContentList, so the appended rows appear after
                                            // notifyDataSetChanged, and clearing loadingMore lets
                                            // the scroll listener request the next page.
                                            loadmore.setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();
                                            recyclerView.requestLayout();
                                            lastpage = false;
                                            loadingMore = false;
                                        }
                                    } else {
                                        // An empty page sets lastpage, which stops further scroll
                                        // requests. On a fresh load this leaves the recycler
                                        // without an adapter.
                                        loadmore.setVisibility(View.GONE);
                                        lastpage = true;

                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {

                // On a failed load-more the page number is rolled back: a failed request for page
                // 3 returns currentPage to 2, so the next scroll asks for page 3 again. The
                // no-network panel and its retry button are shown in both modes.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    if (!isnew) {
                        loadmore.setVisibility(View.GONE);
                        currentPage = currentPage - 1;
                        loadingMore = false;
                    }
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.","Could not connect."));
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Signed-in users send their user token; others send the token from getToken,
                    // so replies can be read without logging in.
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

            AppController.getInstance().addToRequestQueue(req);

        } else {
            // Offline: no request is queued, the same rollback as the error path applies for
            // load-more, and a short toast explains why.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            if (!isnew) {
                loadmore.setVisibility(View.GONE);
                currentPage = currentPage - 1;
                loadingMore = false;
            }
            Toast.makeText(SingleReviewsActivity.this,Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POSTs reviewId to users/like-review; like is the count read at click time. On status "200"
     * it shows status_text, switches to the liked visuals, sets isLiked and stores like + 1. For
     * example, a count of 5 becomes "(6)" and 6 is stored, so a following unlike sends 6 and shows
     * "(5)". Other statuses show status_text as a warning.
     */
    private void sendLike(final String id, final int like) {
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/like-review", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see ress", response.toString());
                pDialog.dismiss();
                // A body of exactly "0" is treated as no result: only the progress dialog is
                // dismissed, and the like state and count stay as they were.
                if (response.toString().compareTo("0") != 0) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        pDialog.dismiss();
                        if (obj.getString("status").compareTo("200") == 0) {
                            Toasty.success(SingleReviewsActivity.this, obj.getString("status_text")).show();

                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                goodtext.setText(Lang.t("خوب بود","Was helpful"));
                            } else {
                                goodtext.setText("liked");

                            }
                            goodtext.setTextColor(getResources().getColor(R.color.colorAccentDark));

                            thumb.setImageResource(R.drawable.thumbs_up_fill);

                            isLiked = true;

                            // keep the stored count in step so a later unlike starts from it
                            mainReview.setCountLike(like + 1);
                            voteText.setText("(" + (like + 1) + ")");


                        } else {
                            Toasty.warning(SingleReviewsActivity.this, obj.getString("status_text")).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: "
                        + error.getMessage());
                pDialog.dismiss();

                // Only a ServerError with a body gets the server's status_text in a warning;
                // timeouts and other failures just close the progress dialog without a message. A
                // body that cannot be decoded or parsed falls back to the generic error toast.
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("eror msg", res + " - ");
                        JSONObject obj = new JSONObject(res);
                        Toasty.warning(SingleReviewsActivity.this, obj.getString("status_text")).show();
                        Log.d("errorre", obj.toString());

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();

                        pDialog.dismiss();

                        Toast.makeText(SingleReviewsActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        pDialog.dismiss();
                        Toast.makeText(SingleReviewsActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // The user token is sent without a login check because voteLayout's handler calls
                // this only after getLogin() returns true.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("reviewId", id);

                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Counterpart of sendLike against users/remove-like-review. On status "200" it restores the
     * unliked label and icon, picks the label color from the dark-mode setting, clears isLiked and
     * stores like - 1, so a count of 6 shows "(5)". The "0" body check, the warning for other
     * statuses and the error handling are the same as in sendLike.
     */
    private void sendRemoveLike(final String id, final int like) {
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/remove-like-review", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see ress", response.toString());
                pDialog.dismiss();
                if (response.toString().compareTo("0") != 0) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        pDialog.dismiss();
                        if (obj.getString("status").compareTo("200") == 0) {
                            Toasty.success(SingleReviewsActivity.this, obj.getString("status_text")).show();

                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                goodtext.setText(Lang.t("خوب است","Helpful"));
                            } else {
                                goodtext.setText("like");

                            }
                            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                goodtext.setTextColor(getResources().getColor(R.color.whitee));

                            } else {
                                goodtext.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                            }

                            thumb.setImageResource(R.drawable.thumbs_up);

                            isLiked = false;

                            // keep the stored count in step so a later like starts from it
                            mainReview.setCountLike(like - 1);
                            voteText.setText("(" + (like - 1) + ")");


                        } else {
                            Toasty.warning(SingleReviewsActivity.this, obj.getString("status_text")).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: "
                        + error.getMessage());
                pDialog.dismiss();

                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("eror msg", res + " - ");
                        JSONObject obj = new JSONObject(res);
                        Toasty.warning(SingleReviewsActivity.this, obj.getString("status_text")).show();
                        Log.d("errorre", obj.toString());

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();

                        pDialog.dismiss();

                        Toast.makeText(SingleReviewsActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        pDialog.dismiss();
                        Toast.makeText(SingleReviewsActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("reviewId", id);

                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }
}
