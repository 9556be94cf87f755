/*
 * Shows one video lesson. It works out the lesson id, binds and themes the views, then fetches the
 * lesson JSON with Volley and fills the player, metadata, tags, quiz questions, comments, similar
 * videos and reviews from that single response. When a logged-in user watches to the end, playback
 * completion reports the video as watched. The playback position is kept in mSeekPosition, which
 * lifecycle callbacks and the response handler share. Rotation switches the video frame between
 * full-height and portrait sizes and sets isFullscreen, which back navigation reads. Pausing also
 * counts launches and can show a Unity Ads interstitial.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.DeepLinkParser;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.MembershipAds;
import app.prinenix.helper.OnlineImageGetter;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Comment;
import app.prinenix.model.Content;
import app.prinenix.model.Question;
import app.prinenix.model.Review;
import app.prinenix.universalvideoview.UniversalMediaController;
import app.prinenix.universalvideoview.UniversalVideoView;
import app.prinenix.view.adapter.CommentAdapter;
import app.prinenix.view.adapter.FullReviewAdapter;
import app.prinenix.view.adapter.HorizontalWideImageWithContentAdapter;
import app.prinenix.view.adapter.TagAdapter;
import app.prinenix.view.dialog.EarnWithRateDialog;
import app.prinenix.view.dialog.LoginDialog;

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
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.unity3d.ads.UnityAds;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * The fields hold views bound once in onCreate plus state shared by network callbacks, lifecycle
 * methods and click listeners. Volley delivers its responses on the main thread by default, so all
 * of them run on the main thread and need no locking.
 */
public class SingleVideo extends AppCompatActivity {
    Configuration newConfig;
    /**
     * All three banner views are created in onCreate with the same ad unit id from preferences,
     * and onDestroy destroys each one if it is non-null.
     */
    AdView mAdView, mAdViewSmall;
    private AdView mAdViewLarge;
    TextView title, noNetTxt, date, content, viewCount, levelText;
    Button retry, downloads;
    ImageView adImage;
    RelativeLayout container;
    View view1, view2;
    CardView cardAd;
    /**
     * Bundle key under which onSaveInstanceState stores mSeekPosition and onRestoreInstanceState
     * reads it back; both must use the same key.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    Typeface fatype;
    RelativeLayout examLayout, commentLayout, tahlilLayout, bottomLayout, moreNewsLayout;
    private TextView htmlTextView;
    LinearLayout moreComments, moreReviews;
    private JSONObject obj;
    RecyclerView tagRecycler, recyclerComment, recyclerMoreNews, recyclerTahlil;
    private TagAdapter tagAdapter;
    private CommentAdapter commentAdapter;
    private Toolbar mToolbar;
    ConnectionDetector cd;
    String id;
    private String url;
    Location location;
    /**
     * Public and static, so it can be reached without a reference to this activity and outlives
     * any single instance. onCreate replaces it with an empty list, and getData appends one
     * Question per entry of the response's "questions" array.
     */
    public static ArrayList<Question> wordItems;
    private ImageView timeImage, eyeImage;
    ImageView send;
    CardView cardReview, cardMoreComment;
    private CardView cardExam;
    private TextView reviewTxt, noComment, noReview, similarText, commentText;
    NestedScrollView nestedScrollview;
    EditText cmText;
    Resources res;

    LinearLayout timeLayout;
    LottieAnimationView progressBar;
    Locale locale;
    private SpannableStringBuilder htmlSpannable;
    private ProgressBar progressRate;
    /**
     * Becomes true only after videoSeen gets a status 200 reply.
     */
    private boolean isLiked = false;
    /**
     * Follows the last successful bookmark call: setBookmark sets it true, deleteBookmark sets it
     * false.
     */
    private boolean isBookmarked;
    private ImageView toolbarShare, toolbarBack, toolbarZoomin, toolbarZoomout, toolbarBookmark;
    /**
     * contentText starts as the lesson description, and getData appends a source line to it before
     * rendering it as HTML. contentTitle feeds the share text. Only contentImage has an initial
     * value; the other two stay null until a response is parsed.
     */
    private String contentText, contentTitle, contentImage = "";
    private JSONArray reviews;
    JSONArray similarNews;
    private LinearLayout nonet, levelLayout;
    private LinearLayout contentLayout;
    private LinearLayout viewLayout;
    private TextView toolbarTitle;

    MainActivity.UnityAdsListener myAdsListener;
    private boolean tapsellFullpageReady = false;
    private boolean isAppLovin = false;
    private boolean isStartApp = false;

    private LinearLayout addAd, addSmallAd;

    FrameLayout mVideoLayout;
    private UniversalMediaController mMediaController;
    private UniversalVideoView mVideoView;
    /**
     * Set in setVideoAreaSize to the layout width times 405/720, a 16:9 height. A 1080 px wide
     * frame gives 1080 * 405 / 720 = 607.5, truncated to 607.
     */
    private int cachedHeight;
    /**
     * Written by onConfigurationChanged: true in landscape, false otherwise. onBackPressed reads
     * it to decide between leaving fullscreen and finishing.
     */
    private boolean isFullscreen;
    private boolean isFullpageVideo;
    /**
     * Value of mVideoView.getCurrentPosition() that onPause captures, and only while the video is
     * playing. onResume, onRestoreInstanceState and the data callback seek to it only when it is
     * greater than zero, so zero means there is nothing to restore.
     */
    private int mSeekPosition;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app language preference picks the layout: "fa" loads activity_singlevideo and any
        // other value loads the _en variant. Both layouts must define every id looked up below,
        // since the lookups are used without null checks.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_singlevideo);
        } else {
            setContentView(R.layout.activity_singlevideo_en);
        }

        //id comes from the extras or from the deep link data
        Bundle bundle = getIntent().getExtras();
        // The id comes from the "id" extra when present. Otherwise it comes from the intent's data
        // URI. With neither, id stays null and the requests send it as an empty value.
        if(bundle != null || getIntent().getData() != null) {
            // A bundle that has no "id" entry still falls through to reading the intent's data
            // URI.
            if(bundle != null && bundle.get("id") != null) {
                id = bundle.getString("id");
            } else {
                Uri data = getIntent().getData();
                Log.d("data", data.toString());
                String[] parseUrl = data.toString().split("//");
                id = parseUrl[1];
            }
        }
        // getData uses this detector again before every request, so a retry also rechecks
        // connectivity.
        cd = new ConnectionDetector(getApplicationContext());
        fatype = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");

        // Starts the shared question list empty for this screen; getData only appends to it.
        wordItems = new ArrayList<Question>();

        nonet = (LinearLayout) findViewById(R.id.nonet);
        noNetTxt = (TextView) findViewById(R.id.nonettext);
        retry = (Button) findViewById(R.id.retry);

        title = (TextView) findViewById(R.id.titletext);
        noComment = (TextView) findViewById(R.id.noComment);
        noReview = (TextView) findViewById(R.id.noReview);
        similarText = (TextView) findViewById(R.id.similarText);
        commentText = (TextView) findViewById(R.id.commentText);
        levelText = (TextView) findViewById(R.id.leveltext);
        date = (TextView) findViewById(R.id.date);
        send = (ImageView) findViewById(R.id.send);
        cmText = (EditText) findViewById(R.id.cmText);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        levelLayout = (LinearLayout) findViewById(R.id.levelLayout);
        container = (RelativeLayout) findViewById(R.id.container);

        //viewcount
        viewLayout = (LinearLayout) findViewById(R.id.viewLayout);
        viewCount = (TextView) findViewById(R.id.viewCount);
        // A stored value of exactly 1 shows the view-count row; any other value hides it.
        if (AppController.getInstance().getPrefManger().getShowViewCountNews() == 1) {
            viewLayout.setVisibility(View.VISIBLE);
        } else {
            viewLayout.setVisibility(View.GONE);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        toolbarShare = (ImageView) mToolbar.findViewById(R.id.toolbar_share);
        toolbarZoomin = (ImageView) mToolbar.findViewById(R.id.toolbar_zoomin);
        toolbarZoomout = (ImageView) mToolbar.findViewById(R.id.toolbar_zoomout);
        toolbarBookmark = (ImageView) mToolbar.findViewById(R.id.toolbar_bookmark);
        toolbarBookmark.setVisibility(View.GONE);
        // The toolbar back arrow always finishes at once, unlike the system back button, which
        // first leaves fullscreen when isFullscreen is true.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (LottieAnimationView) findViewById(R.id.progressBar);
        examLayout = (RelativeLayout) findViewById(R.id.examLayout);
        commentLayout = (RelativeLayout) findViewById(R.id.commentLayout);
        tahlilLayout = (RelativeLayout) findViewById(R.id.tahlilLayout);
        moreNewsLayout = (RelativeLayout) findViewById(R.id.moreNewsLayout);
        moreComments = (LinearLayout) findViewById(R.id.moreComments);
        moreReviews = (LinearLayout) findViewById(R.id.moreReviews);
        tagRecycler = (RecyclerView) findViewById(R.id.recyclerTag);
        nestedScrollview = (NestedScrollView) findViewById(R.id.nestedScrollview);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        recyclerComment = (RecyclerView) findViewById(R.id.recyclerComment);
        recyclerMoreNews = (RecyclerView) findViewById(R.id.recyclerMoreNews);
        recyclerTahlil = (RecyclerView) findViewById(R.id.recycler_tahlil);
        cardReview = (CardView) findViewById(R.id.cardReview);
        cardMoreComment = (CardView) findViewById(R.id.cardMoreComment);
        cardAd = (CardView) findViewById(R.id.card_ad);
        cardExam = (CardView) findViewById(R.id.cardExam);
        adImage = (ImageView) findViewById(R.id.adImage);
        eyeImage = (ImageView) findViewById(R.id.eyeImage);

        reviewTxt = (TextView) findViewById(R.id.reviewTxt);

        //video playing default settings

        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        // The controller must be attached before a path is set in setVideoAreaSize, so that
        // playback started from getData has controls.
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        mVideoView.setMediaController(mMediaController);

        mVideoLayout = (FrameLayout) findViewById(R.id.video_layout);
        // The video frame takes 32% of the screen height. On a 2000 px tall screen that is (int)
        // (2000 * 0.320) = 640 px. onConfigurationChanged applies the same formula when it returns
        // to portrait, so the two must stay in step.
        mVideoLayout.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.320);

        htmlTextView = (TextView) findViewById(R.id.content);
        htmlTextView.setTypeface(fatype);
        // The text size comes from a preference. The zoom buttons below change that preference and
        // then read it back, so the size shown always equals the stored one and carries over to
        // later screens.
        htmlTextView.setTextSize(AppController.getInstance().getPrefManger().getNewsSize());

        //dark mode
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(),
                    getResources().getColor(R.color.colorPrimary));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));
            htmlTextView.setTextColor(getResources().getColor(R.color.white));
            reviewTxt.setTextColor(getResources().getColor(R.color.white));
            viewCount.setTextColor(getResources().getColor(R.color.white));
            noReview.setTextColor(getResources().getColor(R.color.white));
            commentText.setTextColor(getResources().getColor(R.color.white));
            similarText.setTextColor(getResources().getColor(R.color.white));
            noComment.setTextColor(getResources().getColor(R.color.white));

            viewLayout.setBackground(getResources().getDrawable(R.drawable.border_white));
            cmText.setBackground(getResources().getDrawable(R.drawable.border_radius_dark));
            cmText.setTextColor(getResources().getColor(R.color.whitee));
            cmText.setHintTextColor(getResources().getColor(R.color.whitee));
            date.setTextColor(getResources().getColor(R.color.whitee));
            title.setTextColor(getResources().getColor(R.color.white));
            eyeImage.setImageResource(R.drawable.ic_remove_red_eye_white_24dp);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            SystemBars.setNavigationBarColor(getWindow(),
                    getResources().getColor(R.color.white));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
            similarText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            htmlTextView.setTextColor(getResources().getColor(R.color.grayText));
            noReview.setTextColor(getResources().getColor(R.color.grayText));
            commentText.setTextColor(getResources().getColor(R.color.grayText));
            noComment.setTextColor(getResources().getColor(R.color.grayText));
            cmText.setBackground(getResources().getDrawable(R.drawable.border_radius));
            cmText.setTextColor(getResources().getColor(R.color.grayText3));
            cmText.setHintTextColor(getResources().getColor(R.color.grayText3));
            reviewTxt.setTextColor(getResources().getColor(R.color.grayText));
            viewCount.setTextColor(getResources().getColor(R.color.grayText));
            eyeImage.setImageResource(R.drawable.ic_remove_red_eye_grey_700_24dp);
            date.setTextColor(getResources().getColor(R.color.grayText2));
            viewLayout.setBackground(getResources().getDrawable(R.drawable.border_gray));
            title.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        //load source ad
        if (AppController.getInstance().getPrefManger().getShowFullPageAdsense().compareTo("1") == 0 && AdsCompatHelper.resolveAdsSource(AppController.getInstance().getPrefManger().getAdsSource()).compareTo("admob") != 0 && AdsCompatHelper.resolveAdsSource(AppController.getInstance().getPrefManger().getAdsSource()).compareTo("chartboost") != 0) {
            AdsCompatHelper.resolveAdsSource(AppController.getInstance().getPrefManger().getAdsSource()).compareTo("unityAd");
        }

        // Each zoom click updates the stored size first and then reapplies it from the preference,
        // rather than adjusting the view's own size directly.
        toolbarZoomin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().getPrefManger().increaseNewsSize();
                htmlTextView.setTextSize(AppController.getInstance().getPrefManger().getNewsSize());
            }
        });

        toolbarZoomout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().getPrefManger().decreaseNewsSize();
                htmlTextView.setTextSize(AppController.getInstance().getPrefManger().getNewsSize());
            }
        });
        // Writing a review needs a login. Logged-out users get an info toast and the login dialog;
        // logged-in users open AddReviewActivity with this lesson's id.
        cardReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    Intent i = new Intent(SingleVideo.this, AddReviewActivity.class);
                    i.putExtra("id", id);
                    startActivity(i);
                } else {
                    Toasty.info(SingleVideo.this, R.string.forwritereview).show();
                    new LoginDialog(SingleVideo.this).show();
                }
            }
        });
        moreReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SingleVideo.this, AllReviewsActivity.class);
                i.putExtra("id", id);
                startActivity(i);
            }
        });
        // Retry calls getData, which shows the progress animation and checks connectivity again
        // before it sends a request.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        // Opens SingleTest for this lesson id with practiceType "3" and an empty practiceTime.
        cardExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(view.getContext(), SingleTest.class);
                i.putExtra("id", id);
                i.putExtra("practiceType", "3");
                i.putExtra("practiceTime", "");
                startActivity(i);
            }
        });
        // A comment is sent only for a logged-in user whose text has more than 15 characters. The
        // length is measured untrimmed, so spaces count: 15 characters shows the too-short toast
        // and 16 are posted. Empty text shows a separate toast. Logged-out users get the login
        // dialog in both language branches.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check if user logedin
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    if (cmText.getText().toString().length() > 0) {
                        if (cmText.getText().toString().length() > 15) {
                            //send comment
                            sendComment(cmText.getText().toString());
                        } else {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                Toast.makeText(SingleVideo.this, Lang.t("نظرتون خیلی کوتاهه.", "Your comment is too short."),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SingleVideo.this, "Your commnet is too short",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            Toast.makeText(SingleVideo.this,
                                    Lang.t("چیزی برای نظر دادن ننوشته اید.", "You haven't written anything to post."),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SingleVideo.this, "You have not written anything to comment.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    //show login dialog
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        new LoginDialog(SingleVideo.this).show();
                    } else {
                        new LoginDialog(SingleVideo.this).show();
                    }
                }
            }
        });

        //show adsense
        addAd = (LinearLayout) findViewById(R.id.addAd);
        //show adsense
        addSmallAd = (LinearLayout) findViewById(R.id.addSmallAd);
        // mAdView and mAdViewLarge take an adaptive size worked out from the addAd container.
        // mAdViewSmall uses the overload without a container. All three use the same unit id from
        // preferences.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(this, addAd));
        mAdViewLarge = new AdView(this);
        mAdViewLarge.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdViewLarge.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(this, addAd));
        mAdViewSmall = new AdView(this);
        mAdViewSmall.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdViewSmall.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(this));
        // Loads only when online at startup. Otherwise the content is hidden and the offline panel
        // is shown, so that the retry button can start the first load.
        if (cd.isConnectingToInternet()) {
            getData();
        } else {
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.", "You're not connected to the internet."));
        }

        //init ads
        try {
            // A value of 1 shows the in-house ad card instead of banners. Its image height is 20%
            // of the screen width, for example 1080 * 0.20 = 216 px. On click, ad type "1" opens
            // another SingleVideo with the ad URL passed as its id; any other type opens the URL
            // in a custom tab.
            if (AppController.getInstance().getPrefManger().getHaveAdInsideNews() == 1) {
                addAd.setVisibility(View.GONE);
                cardAd.setVisibility(View.VISIBLE);
                adImage.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.20);
                Glide.with(getApplicationContext())
                        .load(AppController.getInstance().getPrefManger().getInsideNewsAdImage())
                        .thumbnail(1.0f)
                        .into(adImage);
                cardAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AppController.getInstance().getPrefManger().getInsideNewsAdType().compareTo("1") == 0) {
                            Intent intent = new Intent(SingleVideo.this, SingleVideo.class);
                            intent.putExtra("id", AppController.getInstance().getPrefManger().getInsideNewsAdUrl());
                            startActivity(intent);
                        } else {
                            CustomTabs.openTab(SingleVideo.this, AppController.getInstance().getPrefManger().getInsideNewsAdUrl());
                        }
                    }
                });
            } else {
                //check adsense if available
                if (AppController.getInstance().getPrefManger().getShowAdsense().compareTo("1") == 0) {
                    if (AppController.getInstance().getPrefManger().getUseGoogleAd() == 1) {
                        addAd.setVisibility(View.VISIBLE);
                        addSmallAd.setVisibility(View.VISIBLE);
                        cardAd.setVisibility(View.GONE);

                        //change ad
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // Start loading the ad.
                        mAdViewSmall.loadAd(adRequest);

                        // Set an AdListener on the AdView to wait for the ad to load.
                        mAdViewSmall.setAdListener(new AdListener() {

                            @Override
                            public void onAdLoaded() {
                                Log.d("ad", "added");
                                try {
                                    addSmallAd.removeView(mAdViewSmall);
                                    addSmallAd.addView(mAdViewSmall);
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onAdOpened() {
                                Log.d("ad", "opend");
                            }

                            @Override
                            public void onAdClosed() {
                            }
                        });
                    } else {
                        AppController.getInstance().getPrefManger().getUseGoogleAd();
                    }
                } else {
                    mAdViewLarge.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * The log shows the live position, but the bundle stores mSeekPosition, which is the value
     * onPause last captured while the video was playing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d("video", "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        // Seeks only for a positive saved value. A missing key reads as 0 from getInt and causes
        // no seek.
        super.onRestoreInstanceState(outState);

        mSeekPosition = outState.getInt(SEEK_POSITION_KEY);

        Log.d("video", "onRestoreInstanceState Position=" + mSeekPosition);

        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
    }

    /**
     * Loads a banner into mAdView and attaches it to the addAd container once it has loaded. It
     * uses the same remove-then-add step as the small banner, so repeated loads attach the view
     * only once.
     */
    private void smallAddShow() {
        //change ad
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        mAdView.loadAd(adRequest);

        // Set an AdListener on the AdView to wait for the ad to load.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d("ad", "added");
                try {
                    addAd.removeView(mAdView);
                    addAd.addView(mAdView);
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdOpened() {
                Log.d("ad", "opend");
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    /**
     * Posts the comment as form parameters. A "status" string of "400" shows an error toast. "200"
     * clears the input box and shows a success toast. Any other status does nothing. A transport
     * or HTTP failure logs the body when it is a ServerError with a response, then always shows
     * the generic error toast.
     */
    public void sendComment(final String commentText) {
        String url = ServerUrls.URL + "users/comment/";

        // Making a request to url and getting response
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SingleVideo.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    } else if (jsonObj.getString("status").compareTo("200") == 0) {
                        cmText.setText("");
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            Toasty.success(getApplicationContext(), Lang.t("پیام شما با موفقیت ارسال شد و پس از تایید به نمایش گذاشته می شود. با تشکر", "Your message was sent and will appear once approved. Thank you.")).show();
                        } else {
                            Toasty.success(getApplicationContext(), "Your comment successfully sent.").show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                Toast.makeText(SingleVideo.this, R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Authenticates with the logged-in user's token and sends the app language in the
                // "local" header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Sends the text, the fixed type "Comment" and this lesson's id. checkParams turns
                // a null value, such as a null id, into "".
                Map<String, String> params = new HashMap<String, String>();
                params.put("comments", commentText);
                params.put("type", "Comment");
                params.put("articleId", id);

                return checkParams(params);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Replaces each null value in the given map with "" and returns the same map. A put on a key
     * that already exists does not change a HashMap's structure, so it does not throw
     * ConcurrentModificationException during the entrySet loop.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Fetches the lesson and renders all of its sections from one response. The request URL puts a
     * slash after the id, so id "123" requests "...video?id=123/". It is called from onCreate and
     * from the retry button.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        url = ServerUrls.URL + "training/package/video?id=" + (id + "/");
        Log.d("viewurl", url);
        // Checked again here because retry can call this method while the device is still offline.
        if (cd.isConnectingToInternet()) {
            // Making a request to url and getting response
            final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see response", " -- " + response.toString());
                    // The sections are made visible before parsing starts. If parsing throws, they
                    // stay visible with whatever was filled in up to that point.
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    toolbarZoomin.setVisibility(View.VISIBLE);
                    toolbarZoomout.setVisibility(View.VISIBLE);
                    nonet.setVisibility(View.GONE);
                    nestedScrollview.setVisibility(View.VISIBLE);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObjectContent = response.getJSONObject("content");
                        if (jsonObjectContent.toString().compareTo("0") != 0) {
                            //set data in object
                            obj = jsonObjectContent.getJSONObject("videoDetail");

                            //set video
                            setVideoAreaSize(obj.getString("video"));

                            //restart video
                            if (mSeekPosition > 0) {
                                mVideoView.seekTo(mSeekPosition);
                            }
                            try {
                                mVideoView.start();
                                //completion event
                                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        if (AppController.getInstance().getPrefManger().getLogin()) {
                                            videoSeen();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                            if (obj.has("viewCount")) {
                                // Uses US grouping so that separators are always commas: 1234567
                                // becomes "1,234,567". If "viewCount" is not an int, for example
                                // "1.2k", getInt throws and the raw string is shown instead.
                                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(java.util.Locale.US);
                                formatter.applyPattern("#,###");
                                try {
                                    viewCount.setText(formatter.format(obj.getInt("viewCount")) + "");
                                } catch (Exception e) {
                                    viewCount.setText(obj.getString("viewCount"));
                                }
                            }
                            contentText = obj.getString("description");
                            contentTitle = obj.getString("title");
                            Log.d("contentTile", contentTitle + " -");
                            title.setText(obj.getString("title"));
                            ArrayList<String> tagList = new ArrayList<>();
                            // A missing "tags" key leaves the list empty, and the tag row is then
                            // skipped further down.
                            if (obj.has("tags")) {
                                for (int j = 0; j < obj.getJSONArray("tags").length(); j++) {
                                    tagList.add(obj.getJSONArray("tags").getString(j));
                                }
                            }
                            //show date in correct type
                            if (obj.has("insertTime")) {
                                try {
                                    // For "fa" the time is parsed as yyyy-MM-dd'T'HH:mm in the
                                    // device's default time zone, converted to a PersianDate and
                                    // formatted with the "l j F Y" pattern. DateFormat.parse reads
                                    // only a matching prefix, so trailing seconds are ignored.
                                    // Other languages show just the part before 'T'. Any failure
                                    // leaves the date view unchanged.
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        Date shamsidate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(obj.getString("insertTime"));
                                        PersianDate pdate = new PersianDate(shamsidate);
                                        PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y");
                                        date.setText(pdformater1.format(pdate));
                                    } else {
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                        String[] splitedDate = obj.getString("insertTime").split("T");
                                        date.setText(""+splitedDate[0]);
                                    }
                                } catch (Exception e) {

                                }
                            }

                            // Only "Elementary", "Intermediate" and "Advanced" show the level
                            // badge with their colour and label. Any other non-empty value leaves
                            // levelLayout as the layout defines it.
                            if (obj.has("level") && obj.getString("level").compareTo("") != 0) {
                                //easy test
                                if (obj.getString("level").compareTo("Elementary") == 0) {
                                    levelLayout.setVisibility(View.VISIBLE);
                                    levelLayout.setBackgroundColor(getResources().getColor(R.color.easy));
                                    levelText.setText(getString(R.string.easy));
                                } else if (obj.getString("level").compareTo("Intermediate") == 0) {
                                    levelLayout.setVisibility(View.VISIBLE);
                                    levelLayout.setBackgroundColor(getResources().getColor(R.color.medium));
                                    levelText.setText(getString(R.string.medium));
                                } else if (obj.getString("level").compareTo("Advanced") == 0) {
                                    levelLayout.setVisibility(View.VISIBLE);
                                    levelLayout.setBackgroundColor(getResources().getColor(R.color.hard));
                                    levelText.setText(getString(R.string.hard));
                                }
                            }


                            toolbarShare.setVisibility(View.VISIBLE);
                            //share click
                            toolbarShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The shared text is the title, a string resource, a deep link
                                    // built by DeepLinkParser.newsShareUrl(id), a download prompt
                                    // and the store listing address, separated by newlines. It is
                                    // built at click time, so it uses the current contentTitle.
                                    final String link = contentTitle + getString(R.string.readinconigraam) + "\n" + DeepLinkParser.newsShareUrl(id) + "\n" + getString(R.string.downloadcoingram)+"\nhttps://play.google.com/store/apps/details?id=app.prinenix";
                                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharenews));
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.sharenews)));
                                }
                            });

                            Html.fromHtml(contentText);
                            //load Exam


                            if (jsonObjectContent.has("questions")) {
                                JSONArray jsonArrayQuestion = jsonObjectContent.getJSONArray("questions");
                                for (int j = 0; j < jsonArrayQuestion.length(); j++) {
                                    JSONObject jsonObjectQuestion = jsonArrayQuestion.getJSONObject(j);
                                    Question questionItem = new Question();
                                    questionItem.setId(jsonObjectQuestion.getString("questionId"));
                                    questionItem.setQuestionText(jsonObjectQuestion.getString("title"));
                                    questionItem.setQuestionMediaType(jsonObjectQuestion.getString("type"));
                                    // The media URL is read from the key that matches the type,
                                    // "video" or "image". Any other type, or a missing key, leaves
                                    // the URL unset.
                                    if (jsonObjectQuestion.getString("type").compareTo("video") == 0) {
                                        if (jsonObjectQuestion.has("video")) {
                                            questionItem.setQuestionMediaurl(jsonObjectQuestion.getString("video"));
                                        }
                                    } else if (jsonObjectQuestion.getString("type").compareTo("image") == 0) {
                                        if (jsonObjectQuestion.has("image")) {
                                            questionItem.setQuestionMediaurl(jsonObjectQuestion.getString("image"));
                                        }
                                    }
                                    JSONArray jsonArrayChoices = jsonObjectQuestion.getJSONArray("choices");
                                    if (jsonArrayChoices.get(0) != null) {
                                        questionItem.setAnswer1(jsonArrayChoices.getJSONObject(0).getString("value"));
                                        questionItem.setAnswer1Key(jsonArrayChoices.getJSONObject(0).getString("key"));
                                    }
                                    if (jsonArrayChoices.get(1) != null) {
                                        questionItem.setAnswer2(jsonArrayChoices.getJSONObject(1).getString("value"));
                                        questionItem.setAnswer2Key(jsonArrayChoices.getJSONObject(1).getString("key"));
                                    }
                                    if (jsonArrayChoices.length() > 2) {
                                        if (jsonArrayChoices.get(2) != null) {
                                            questionItem.setAnswer3(jsonArrayChoices.getJSONObject(2).getString("value"));
                                            questionItem.setAnswer3Key(jsonArrayChoices.getJSONObject(2).getString("key"));
                                        }
                                    } else {
                                        questionItem.setAnswer3("");
                                        questionItem.setAnswer3Key("");
                                    }

                                    if (jsonArrayChoices.length() > 3) {
                                        if (jsonArrayChoices.get(3) != null) {
                                            questionItem.setAnswer4(jsonArrayChoices.getJSONObject(3).getString("value"));
                                            questionItem.setAnswer4Key(jsonArrayChoices.getJSONObject(3).getString("key"));
                                        }
                                    } else {
                                        questionItem.setAnswer4("");
                                        questionItem.setAnswer4Key("");
                                    }

                                    questionItem.setTrueAnswer(jsonObjectQuestion.getJSONObject("correctChoice").getString("value"));
                                    questionItem.setTrueAnswerKey(jsonObjectQuestion.getJSONObject("correctChoice").getString("key"));

                                    wordItems.add(questionItem);
                                }
                            }


                            //load tags
                            if (tagList.size() > 0) {
                                try {
                                    // In "fa" the horizontal list is laid out reversed, so the
                                    // first tag sits at the right edge. Nested scrolling is turned
                                    // off so the outer NestedScrollView handles the scroll.
                                    tagAdapter = new TagAdapter(SingleVideo.this, tagList,1);
                                    LinearLayoutManager layoutManager;
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
                                    } else {
                                        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                    }
                                    tagRecycler.setLayoutManager(layoutManager);
                                    tagRecycler.setAdapter(tagAdapter);
                                    tagRecycler.setNestedScrollingEnabled(false);
                                } catch (Exception e) {

                                }
                            }
                            //get comments

                            if (obj.has("comment")) {
                                // Every comment entry needs "commentId", "comments", "dateCreated"
                                // and a "user" object with "userId", "username" and "userImage".
                                // One missing field throws out to the outer catch and skips every
                                // section parsed after it. An absent or empty array shows the
                                // no-comment text.
                                JSONArray jsonArrayComment = obj.getJSONArray("comment");
                                if (jsonArrayComment.length() > 0) {
                                    Log.d("commm", jsonArrayComment.toString() + " -");
                                    ArrayList<Comment> commentList = new ArrayList<>();
                                    for (int i = 0; i < jsonArrayComment.length(); i++) {
                                        JSONObject jsonObjectComment = jsonArrayComment.getJSONObject(i);
                                        Comment commentItem = new Comment();
                                        commentItem.setCmid(jsonObjectComment.getString("commentId"));
                                        commentItem.setComment(jsonObjectComment.getString("comments"));
                                        commentItem.setDate(jsonObjectComment.getString("dateCreated"));
                                        commentItem.setUserId(jsonObjectComment.getJSONObject("user").getString("userId"));
                                        commentItem.setUserRealName(jsonObjectComment.getJSONObject("user").getString("username"));
                                        commentItem.setUserPictureUrl(jsonObjectComment.getJSONObject("user").getString("userImage"));

                                        commentList.add(commentItem);
                                    }

                                    try {
                                        commentAdapter = new CommentAdapter(SingleVideo.this, commentList);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                        recyclerComment.setLayoutManager(layoutManager);
                                        recyclerComment.setAdapter(commentAdapter);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    noComment.setVisibility(View.VISIBLE);
                                }
                            } else {
                                noComment.setVisibility(View.VISIBLE);
                            }

                            //check if source exist
                            try {
                                // Only the first source is used: its "titleFa" for "fa", otherwise
                                // its "titleEn". If this fails, the exception is dropped and the
                                // description is rendered without a source line.
                                if (obj.has("sources")) {
                                    //check language for source
                                    JSONObject jsonObject = obj.getJSONArray("sources").getJSONObject(0);
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        contentText = contentText + "\n" + Lang.t("منبع: ", "Source: ") + jsonObject.getString("titleFa") + "\n";
                                    } else {
                                        contentText = contentText + "\nSource: " + jsonObject.getString("titleEn") + "\n";
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // Renders contentText as HTML with online images. Tapping an image
                            // opens CompleteImage with that image's URL. LinkMovementMethod is
                            // needed so that links in the text respond to taps.
                            Spannable html = OnlineImageGetter.getSpannableHtmlWithImageGetter(htmlTextView, contentText,
                                    getApplicationContext(), SingleVideo.this);

                            OnlineImageGetter.setClickListenerOnHtmlImageGetter(html, new OnlineImageGetter.Callback() {

                                @Override
                                public void onImageClick(String imageUrl) {

                                    Intent intent = new Intent(SingleVideo.this, CompleteImage.class);
                                    intent.putExtra("imgurl", imageUrl);
                                    startActivity(intent);

                                }
                            }, true);

                            htmlTextView.setText(html);
                            htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());

                            //get similar videos

                            if (jsonObjectContent.has("similarVideos")) {

                                ArrayList<Content> similarVideoList = new ArrayList<>();

                                moreNewsLayout.setVisibility(View.VISIBLE);
                                similarNews = jsonObjectContent.getJSONArray("similarVideos");

                                for (int i = 0; i < similarNews.length(); i++) {
                                    try {
                                        JSONObject jsonObjectSimilar = (JSONObject) similarNews.get(i);
                                        Content videoItem = new Content();
                                        ArrayList<String> tags = new ArrayList<>();
                                        videoItem.setId(jsonObjectSimilar.getString("id"));
                                        videoItem.setTitle(jsonObjectSimilar.getString("title"));
                                        if (jsonObjectSimilar.has("tags")) {
                                            for (int j = 0; j < jsonObjectSimilar.getJSONArray("tags").length(); j++) {
                                                tags.add(jsonObjectSimilar.getJSONArray("tags").getString(j));
                                            }
                                            videoItem.setTags(tags);
                                        }
                                        videoItem.setFeaturedImageUrl(jsonObjectSimilar.getString("image"));
                                        similarVideoList.add(videoItem);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                //set related videos
                                if (similarVideoList.size() > 0) {
                                    try {
                                        HorizontalWideImageWithContentAdapter similarAdapter = new HorizontalWideImageWithContentAdapter(SingleVideo.this, similarVideoList);
                                        LinearLayoutManager layoutManager;
                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                            layoutManager = new LinearLayoutManager(SingleVideo.this, LinearLayoutManager.HORIZONTAL, true);
                                        } else {
                                            layoutManager = new LinearLayoutManager(SingleVideo.this, LinearLayoutManager.HORIZONTAL, false);
                                        }
                                        recyclerMoreNews.setLayoutManager(layoutManager);
                                        recyclerMoreNews.setAdapter(similarAdapter);
                                        recyclerMoreNews.setNestedScrollingEnabled(false);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    moreNewsLayout.setVisibility(View.GONE);
                                }
                            } else {
                                moreNewsLayout.setVisibility(View.GONE);
                            }
                            //load tahlil
                            if (obj.has("reviews")) {
                                tahlilLayout.setVisibility(View.VISIBLE);
                                reviews = obj.getJSONArray("reviews");
                                ArrayList<Review> reviewList = new ArrayList<>();
                                Log.d("reviews.length()", reviews.length() + " --");
                                for (int i = 0; i < reviews.length(); i++) {
                                    try {
                                        JSONObject jsonObjectReview = (JSONObject) reviews.get(i);
                                        Review reviewitem = new Review();
                                        reviewitem.setId(jsonObjectReview.getString("reviewId"));
                                        reviewitem.setTitle(jsonObjectReview.getString("title"));
                                        try {
                                            reviewitem.setBody(jsonObjectReview.getString("content"));
                                            reviewitem.setUserReviewRating(jsonObjectReview.getString("rate"));
                                            reviewitem.setCountLike(jsonObjectReview.getInt("likeCount"));
                                            reviewitem.applyUserJson(jsonObjectReview.optJSONObject("user"));
                                            reviewitem.setCreateDate(jsonObjectReview.getString("dateCreated"));
                                            if (jsonObjectReview.has("isUserLiked")) {
                                                reviewitem.setUserLiked(jsonObjectReview.getBoolean("isUserLiked"));
                                            }
                                            if (jsonObjectReview.has("replyCount")) {
                                                reviewitem.setReplyCount(jsonObjectReview.getInt("replyCount"));
                                            }
                                            reviewList.add(reviewitem);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("reviewList", reviewList.size() + " ==");
                                //load adapter
                                if (reviewList.size() > 0) {
                                    noReview.setVisibility(View.GONE);
                                    FullReviewAdapter reviewAdapter = new FullReviewAdapter(SingleVideo.this, reviewList);
                                    LinearLayoutManager layoutManager;
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        layoutManager = new LinearLayoutManager(SingleVideo.this, LinearLayoutManager.HORIZONTAL, true);
                                    } else {
                                        layoutManager = new LinearLayoutManager(SingleVideo.this, LinearLayoutManager.HORIZONTAL, false);
                                    }
                                    recyclerTahlil.setLayoutManager(layoutManager);
                                    recyclerTahlil.setAdapter(reviewAdapter);
                                    PagerSnapHelper snapHelper = new PagerSnapHelper();
                                    snapHelper.attachToRecyclerView(recyclerTahlil);
                                } else {
                                    noReview.setVisibility(View.VISIBLE);
                                    moreReviews.setVisibility(View.GONE);
                                }
                            } else {
                                noReview.setVisibility(View.VISIBLE);
                                moreReviews.setVisibility(View.GONE);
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
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.", "Could not connect."));
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Logged-in users send their own token. Everyone else sends the general token
                    // from getToken(), so the lesson can also load without a login.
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

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);

        } else {
            // In the offline branch the progress animation is hidden again, because it was shown
            // at the top of this method.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the lesson as watched by posting its id with the user token. On status 200 it opens
     * EarnWithRateDialog using flags from "content" and sets isLiked. If the dialog cannot be
     * built, for example because "showAds" is missing, it falls back to an info toast. Any other
     * status shows an error toast.
     */
    private void videoSeen() {
        String setSeenUrl = ServerUrls.URL + "training/package/video-watched";
        Log.d("likeurl", setSeenUrl);

        // Making a request to url and getting response
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                setSeenUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Log.d("responseString", response + " =");
                    if (jsonObj.toString().compareTo("[{}]") != 0) {
                        if (jsonObj.getInt("status") == 200) {
                            boolean showAds = false;
                            boolean showNewAds = false;
                            String gemsAmount = "";
                            try {
                                if (jsonObj.has("content")) {
                                    // A value of 1 maps to true and any other int to false. A
                                    // missing key throws, which skips the dialog and leads to the
                                    // fallback toast.
                                    showAds = (jsonObj.getJSONObject("content").getInt("showAds") == 1);
                                    showNewAds = (jsonObj.getJSONObject("content").getInt("showNewAds") == 1);
                                    // "gemsAmount" is optional and is passed to the dialog as ""
                                    // when absent.
                                    if (jsonObj.getJSONObject("content").has("gemsAmount")) {
                                        gemsAmount = jsonObj.getJSONObject("content").getString("gemsAmount");
                                    }
                                }
                                new EarnWithRateDialog(SingleVideo.this, showAds, id, showNewAds, gemsAmount, jsonObj.getString("status_text")).show();
                            } catch (Exception e) {
                                Toasty.info(SingleVideo.this, R.string.earn).show();
                            }
                            isLiked = true;
                        } else {
                            Toasty.error(SingleVideo.this, Lang.t("لایک خبر انجام نشد. لطفا دوباره امتحان کنید.", "The like didn't go through. Please try again.")).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a ServerError that has a body is examined. Status 400, 422 or 409 shows the
                // server's status_text. A body that is not JSON shows the generic warning. Other
                // failures, such as a timeout, show nothing.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject jobj = new JSONObject(res);
                        Log.d("obbj", jobj.getString("status") + " --");
                        if (jobj.getInt("status") == 400 || jobj.getInt("status") == 422 || jobj.getInt("status") == 409) {
                            Toasty.warning(SingleVideo.this, (jobj.getString("status_text")) + " ", Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toasty.warning(SingleVideo.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Log.d("SSs", "SEND POST");
                params.put("id", id);

                return checkParams(params);

            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Adds the lesson to bookmarks by posting its id to the given URL. The bookmark button is made
     * unclickable while the request runs and is enabled again when any response arrives. Status
     * "200" switches the icon to filled and sets isBookmarked; "400" shows a not-done toast.
     */
    public void setBookmark(final String url) {
        toolbarBookmark.setClickable(false);
        // Making a request to url and getting response
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());
                toolbarBookmark.setClickable(true);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SingleVideo.this, R.string.notDone, Toast.LENGTH_LONG).show();
                    } else if (jsonObj.getString("status").compareTo("200") == 0) {
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            Toasty.success(getApplicationContext(), R.string.addToBookmark).show();
                        } else {
                            Toasty.success(getApplicationContext(), "This news added to your bookmark list successfully.").show();
                        }
                        toolbarBookmark.setImageResource(R.drawable.ic_bookmark_white_36dp);

                        isBookmarked = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                Toast.makeText(SingleVideo.this, R.string.errorec, Toast.LENGTH_LONG).show();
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
                params.put("articleId", id);

                return checkParams(params);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Mirrors setBookmark: it posts the same articleId to the given URL. Status "200" switches the
     * icon back to the outline and clears isBookmarked; "400" shows the not-done toast.
     */
    public void deleteBookmark(final String url) {
        toolbarBookmark.setClickable(false);

        // Making a request to url and getting response
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see delete", response.toString());
                toolbarBookmark.setClickable(true);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SingleVideo.this, R.string.notDone, Toast.LENGTH_LONG).show();
                    } else if (jsonObj.getString("status").compareTo("200") == 0) {
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            Toasty.success(getApplicationContext(), R.string.removeFromBookmark).show();
                        } else {
                            Toasty.success(getApplicationContext(), "This news deleted from your bookmark list successfully.").show();
                        }
                        toolbarBookmark.setImageResource(R.drawable.ic_bookmark_border_white_36dp);

                        isBookmarked = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                Toast.makeText(SingleVideo.this, R.string.errorec, Toast.LENGTH_LONG).show();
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
                params.put("articleId", id);

                return checkParams(params);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Sets the video source once the frame has been laid out. A posted runnable runs after layout,
     * so getWidth returns the measured width rather than 0. A failing setVideoPath is only
     * printed, and focus is still requested so the player's controls can receive key events.
     */
    private void setVideoAreaSize(final String url) {

        try {
            mVideoLayout.post(new Runnable() {
                @Override
                public void run() {
                    int width = mVideoLayout.getWidth();
                    cachedHeight = (int) (width * 405f / 720f);
                    try {
                        mVideoView.setVideoPath(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mVideoView.requestFocus();


                }
            });

        } catch (Exception e) {
        }

    }

    /**
     * In fullscreen, back forces portrait, shows the toolbar again and tells the player to leave
     * fullscreen instead of closing. Otherwise it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Log.d("fullscre", this.isFullscreen + " - ");
        if (this.isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolbar.setVisibility(View.VISIBLE);
            mVideoView.setFullscreen(false);
        } else {
            finish();
        }
    }

    /**
     * Captures the position and pauses only while the video is playing, then increments the launch
     * counter. It returns early when MembershipAds says to skip interstitials. The Unity
     * interstitial needs full-page ads turned on, the source to resolve to "unityAd", a launch
     * count at least the stored threshold and MainActivity.unityFullPage set. With a threshold of
     * "3", a count of 3 shows the ad and resets the count to zero, while 2 does nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("single vid", "onPause " );

        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }

        //increse counter size
        AppController.getInstance().getPrefManger().setLaunchCount();
        //check if user iaps disabled ad or not
        if (MembershipAds.shouldSkipInterstitial()) {
            return;
        }

        // The threshold is stored as a string and parsed here on every pause.
        long launchCount = Long.parseLong(AppController.getInstance().getPrefManger().getShowFullPageCounter());

        Log.d("resume time", AppController.getInstance().getPrefManger().getLaunchCount() + " - " + launchCount);
        //show fullpage
        if (AppController.getInstance().getPrefManger().getShowFullPageAdsense().compareTo("1") == 0) {
            if (AdsCompatHelper.resolveAdsSource(AppController.getInstance().getPrefManger().getAdsSource()).compareTo("admob") == 0) {
                AppController.getInstance().getPrefManger().getLaunchCount();
            } else if (AdsCompatHelper.resolveAdsSource(AppController.getInstance().getPrefManger().getAdsSource()).compareTo("chartboost") != 0
                    && AdsCompatHelper.resolveAdsSource(AppController.getInstance().getPrefManger().getAdsSource()).compareTo("unityAd") == 0
                    && AppController.getInstance().getPrefManger().getLaunchCount() >= launchCount) {
                try {
                    if (MainActivity.unityFullPage) {
                        Log.d("unity", "showfull");
                        // The shared ready flag is cleared before show is called, so a second
                        // pause cannot show the same loaded ad again.
                        MainActivity.unityFullPage = false;
                        UnityAds.show(this, AppController.getInstance().getPrefManger().getUnityFullpage(), MainActivity.showListener);

                        AppController.getInstance().getPrefManger().setLaunchCountZero();
                    } else {
                        Log.d("unityAd", "not ready" );
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Shows the media controller and returns to the position captured in onPause, if it is
        // positive.
        super.onResume();
        mMediaController.show();
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        if (mAdViewLarge != null) mAdViewLarge.destroy();
        if (mAdViewSmall != null) mAdViewSmall.destroy();
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.suspend();
            mVideoView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            Log.d("fullim", " ma 2");
            //video full screen
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ((AppController) getApplicationContext()).getScreenHeight();
            mVideoLayout.setLayoutParams(layoutParams);
            // Writes the same full screen height once more, directly on the layout params object.
            mVideoLayout.getLayoutParams().height = ((AppController) getApplicationContext()).getScreenHeight();

            mToolbar.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            isFullscreen = true;
        } else {
            //show toolbar
            mToolbar.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            isFullscreen = false;
            mVideoLayout.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.320);
        }
    }
}
