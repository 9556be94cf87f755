/*
 * Shows one news article whose id comes from an "id" extra or from a link in the intent data.
 * onCreate picks a layout by app language, forces an English locale, binds views, applies dark or
 * light colours and wires the toolbar, like, comment and retry actions. It then calls getData,
 * which fetches the article with Volley and fills the title, date, level, video or image, HTML
 * body, tags, comments, similar news, reviews and up to two ad slots named by the server.
 * sendComment and likeNews post to the server with the user's bearer token, and likeNews sets
 * isLiked so a later tap only shows a notice. The video position lives in mSeekPosition across
 * pause, resume and saved state, while onConfigurationChanged drives a landscape fullscreen mode
 * that onBackPressed undoes.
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
import app.prinenix.helper.CircularNetworkImageView;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.OnlineImageGetter;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Comment;
import app.prinenix.model.Content;
import app.prinenix.model.Review;
import app.prinenix.universalvideoview.UniversalMediaController;
import app.prinenix.universalvideoview.UniversalVideoView;
import app.prinenix.view.adapter.CommentAdapter;
import app.prinenix.view.adapter.FullReviewAdapter;
import app.prinenix.view.adapter.HorizontalWideImageWithContentAdapter;
import app.prinenix.view.adapter.TagAdapter;
import app.prinenix.view.dialog.BuyVipDialog;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import es.dmoral.toasty.Toasty;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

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
 * Implements UniversalVideoView.VideoViewCallback so the video view can report scale, pause, start
 * and buffering events. The callbacks here are empty, and playback state is tracked by the
 * activity lifecycle methods instead.
 */
public class SingleNewsFromOutsideApp extends AppCompatActivity implements UniversalVideoView.VideoViewCallback {
    EditText cmText;
    Typeface fatype;
    View view1 , view2;
    ImageView send;
    /**
     * Lottie animation used as the loading spinner. getData shows it before checking the
     * connection, and each of its outcomes (success, error and no network) hides it again.
     */
    com.airbnb.lottie.LottieAnimationView progressBar;
    private TextView reviewTxt;
    Button retry;
    Button downloads;
    TextView title , noNetTxt;
    private TextView noComment;
    private AdView mAdViewLarge;
    private AdView mAdViewSmall;
    TextView content;
    TextView date;
    ImageView mainImage;
    RecyclerView recyclerComment;
    LinearLayout moreComments;
    private TextView timeCount;
    TextView levelText;
    private UniversalMediaController mMediaController;
    /**
     * Last known video position. Only onPause (while the video is playing) and
     * onRestoreInstanceState write it. getData, onRestoreInstanceState and onResume seek to it
     * only when it is above zero.
     */
    private int mSeekPosition;
    /**
     * isLiked mirrors the server's isLiked flag and becomes true after a successful likeNews; the
     * rate button reads it to choose between a notice and a new like. isFullscreen is set only by
     * onConfigurationChanged and read by onBackPressed.
     */
    private boolean isLiked , isFullscreen;
    FrameLayout mVideoLayout;
    private UniversalVideoView mVideoView;
    LinearLayout timeLayout;
    /**
     * Height derived from the video layout's measured width at a 405 to 720 ratio, computed inside
     * setVideoAreaSize.
     */
    private int cachedHeight;
    private RelativeLayout tahlilLayout;
    RelativeLayout moreNewsLayout;
    RelativeLayout commentLayout;
    AdView mAdView;
    RelativeLayout bottomLayout;
    RelativeLayout rateLayout;
    private LinearLayout moreReviews;
    CircularNetworkImageView rate;
    private LinearLayout levelLayout;
    /**
     * Article endpoint built by the most recent getData call and written to the log.
     */
    private String url;
    private SpannableStringBuilder htmlSpannable;
    private TextView htmlTextView;
    RelativeLayout container;
    private LinearLayout contentLayout;
    private LinearLayout addAd , addSmallAd;
    RecyclerView recyclerTahlil;
    private ProgressBar progressRate;
    private CommentAdapter commentAdapter;
    private TagAdapter tagAdapter;
    RecyclerView tagRecycler;
    NestedScrollView nestedScrollview;
    private TextView noReview, similarText, commentText;
    private String contentTitle ;
    /**
     * Stays at its initial value when the article JSON has no image key, and is then handed to
     * Glide as is.
     */
    private String contentImage="";
    private String contentText;
    JSONArray similarNews;
    CardView cardReview , cardAd , cardMoreComment;
    private LinearLayout nonet;
    ImageView adImage;
    /**
     * obj is the news object inside allObj, and allObj is the first element of the response's
     * content array; allObj also carries similarNews. Both are replaced on each successful
     * getData.
     */
    private JSONObject obj ;
    private JSONObject allObj ;
    private ImageView eyeImage , timeImage;
    private boolean isBookmarked;
    private ImageView toolbarBack;
    private ImageView toolbarZoomin;
    private ImageView toolbarZoomout;
    private ImageView toolbarBookmark;
    private ImageView toolbarShare;
    private TextView toolbarTitle;
    TextView viewCount;
    ConnectionDetector cd;
    private Toolbar mToolbar;
    private LinearLayout viewLayout;
    RecyclerView recyclerMoreNews;
    /**
     * Bundle key under which onSaveInstanceState stores mSeekPosition and onRestoreInstanceState
     * reads it back.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    /**
     * Article id used by every request: it is built into the getData URL, posted as articleId by
     * sendComment and likeNews, and passed to AllReviewsActivity, BuyVipDialog and
     * EarnWithRateDialog. The share text also embeds it. It stays empty if onCreate cannot read
     * it.
     */
    String id = "";
    Resources res;
    Locale locale;
    Configuration newConfig;
    Location location;
    /**
     * Ad network names read from the article JSON. adsSource1 picks the banner for the small slot
     * addSmallAd and adsSource2 the one for the large slot addAd. getData acts on admob, moPub and
     * unityAd, and one more listed value has an empty branch.
     */
    private String adsSource1 = "", adsSource2 = "";


    /**
     * Forces an English default locale and matching layout direction each time the activity
     * starts: en-US when the app language preference is fa, en-CA otherwise. Locale.setDefault
     * changes the process default used by formatters such as SimpleDateFormat. updateConfiguration
     * makes resource lookups done afterwards use this locale instead of the device one.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
        {
            res = getResources();
            // Change locale settings in the app.
            newConfig = new Configuration(res.getConfiguration());
            locale = new Locale("en", "US");
            Locale.setDefault(locale);
            newConfig.locale = locale;
            newConfig.setLayoutDirection(locale);
            res.updateConfiguration(newConfig, null);

        } else
        {
            res = getResources();
            // Change locale settings in the app.
            newConfig = new Configuration(res.getConfiguration());
            locale = new Locale("en", "CA");
            Locale.setDefault(locale);
            newConfig.locale = locale;
            newConfig.setLayoutDirection(locale);
            res.updateConfiguration(newConfig, null);
        }
    }


    /**
     * Builds the screen in a fixed order: a layout chosen by language, the id from the intent, the
     * locale, view binding, theme colours, click listeners, ad views, then getData. getData comes
     * last because its callbacks use the views, cd and the AdView fields set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // fa gets activity_singlenews and any other language activity_singlenews_en. Both layouts
        // must contain every id bound below, because the findViewById results are used directly.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
        {
            setContentView(R.layout.activity_singlenews);
        } else
        {
            setContentView(R.layout.activity_singlenews_en);
        }

        Bundle extras = getIntent().getExtras();
        // An "id" extra is used when present; otherwise the id is taken from the link in the
        // intent data.
        if(extras != null || getIntent().getData() != null) {
            try {
                if (extras != null && extras.get("id") != null) {
                    // Bundle.getString gives null when the id extra is not a String, and that null
                    // then flows into the URL and form fields.
                    id = extras.getString("id");

                } else {
                    Uri uri;
                    Intent receiverIntent = getIntent();
                    uri = receiverIntent.getData();
                    Log.d("data" , uri.toString());
                    String path = uri.toString();
                    id= path.split("/")[4];
                }
            }catch(Exception e)
            {

            }

        }



        // Same language-keyed locale switch as onStart, applied here before views are bound and
        // getData runs. The layout chosen above was inflated before this change.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
        {
            res = getResources();
            // Change locale settings in the app.
            newConfig = new Configuration(res.getConfiguration());
            locale = new Locale("en", "US");
            Locale.setDefault(locale);
            newConfig.locale = locale;
            newConfig.setLayoutDirection(locale);
            res.updateConfiguration(newConfig, null);

        } else
        {
            res = getResources();
            // Change locale settings in the app.
            newConfig = new Configuration(res.getConfiguration());
            locale = new Locale("en", "CA");
            Locale.setDefault(locale);
            newConfig.locale = locale;
            newConfig.setLayoutDirection(locale);
            res.updateConfiguration(newConfig, null);
        }
        // getData asks this detector before each request and shows the no-network panel instead
        // when it reports no connection.
        cd = new ConnectionDetector(getApplicationContext());
        // Font applied to the article body. createFromAsset throws if the asset is absent, which
        // would stop onCreate.
        fatype = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
        nonet = findViewById(R.id.nonet);
        noNetTxt = findViewById(R.id.nonettext);
        title = findViewById(R.id.title);
        date = findViewById(R.id.date);
        noComment = findViewById(R.id.noComment);
        mainImage = findViewById(R.id.mainImage);
        send = findViewById(R.id.send);
        cmText = findViewById(R.id.cmText);
        view1 = (View) findViewById(R.id.view1);
        view2 = (View) findViewById(R.id.view2);
        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        toolbarZoomin = mToolbar.findViewById(R.id.toolbar_zoomin);
        toolbarShare = mToolbar.findViewById(R.id.toolbar_share);
        toolbarZoomout = mToolbar.findViewById(R.id.toolbar_zoomout);
        // The toolbar arrow starts MainActivity and finishes this screen, the same action
        // onBackPressed takes outside fullscreen.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainActivity = new Intent(SingleNewsFromOutsideApp.this, MainActivity.class);
                startActivity(mainActivity);
                finish();
            }
        });

        nonet = findViewById(R.id.nonet);
        noNetTxt = findViewById(R.id.nonettext);
        retry = findViewById(R.id.retry);

        title = findViewById(R.id.title);
        noComment = findViewById(R.id.noComment);
        noReview = findViewById(R.id.noReview);
        similarText = findViewById(R.id.similarText);
        commentText = findViewById(R.id.commentText);
        levelText = findViewById(R.id.leveltext);

        date = findViewById(R.id.date);
        timeCount = findViewById(R.id.timeCount);
        mainImage = findViewById(R.id.mainImage);
        send = findViewById(R.id.send);
        timeImage = findViewById(R.id.timeImage);
        cmText = findViewById(R.id.cmText);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        contentLayout = findViewById(R.id.contentLayout);
        levelLayout = findViewById(R.id.levelLayout);
        container = findViewById(R.id.container);

        timeLayout = findViewById(R.id.timeLayout);
        viewLayout = findViewById(R.id.viewLayout);
        viewCount = findViewById(R.id.viewCount);
        // The view-count badge shows only when the stored setting is exactly 1; any other value
        // hides it.
        if (AppController.getInstance().getPrefManger().getShowViewCountNews() == 1)
            viewLayout.setVisibility(View.VISIBLE);
        else
            viewLayout.setVisibility(View.GONE);

        toolbarBookmark = mToolbar.findViewById(R.id.toolbar_bookmark);
        progressBar = findViewById(R.id.progressBar);
        rateLayout = findViewById(R.id.rateLayout);
        rate = findViewById(R.id.rate);
        commentLayout = findViewById(R.id.commentLayout);
        tahlilLayout = findViewById(R.id.tahlilLayout);
        moreNewsLayout = findViewById(R.id.moreNewsLayout);
        moreComments = findViewById(R.id.moreComments);
        moreReviews = findViewById(R.id.moreReviews);
        tagRecycler = findViewById(R.id.recyclerTag);
        nestedScrollview = findViewById(R.id.nestedScrollview);
        bottomLayout = findViewById(R.id.bottomLayout);
        recyclerComment = findViewById(R.id.recyclerComment);
        recyclerMoreNews = findViewById(R.id.recyclerMoreNews);
        recyclerTahlil = findViewById(R.id.recycler_tahlil);
        progressRate = findViewById(R.id.progressRate);
        cardReview = findViewById(R.id.cardReview);
        cardMoreComment = findViewById(R.id.cardMoreComment);
        cardAd = findViewById(R.id.card_ad);

        adImage = findViewById(R.id.adImage);
        eyeImage = findViewById(R.id.eyeImage);
        reviewTxt = findViewById(R.id.reviewTxt);
        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        // Attaches the controller that onResume shows on every resume.
        mVideoView.setMediaController(mMediaController);
        mVideoLayout = (FrameLayout) findViewById(R.id.video_layout);
        htmlTextView = findViewById(R.id.content);
        htmlTextView.setTypeface(fatype);

        // Opens the full review list for the current id; id is read when the tap happens, so it is
        // the value parsed in onCreate.
        moreReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inte = new Intent(SingleNewsFromOutsideApp.this, AllReviewsActivity.class);
                inte.putExtra("id" , id);
                startActivity(inte);
            }
        });
        // Body text size comes from the pref manager; the zoom buttons change that value and then
        // reapply it, so the text and the setting stay in step.
        htmlTextView.setTextSize(AppController.getInstance().getPrefManger().getNewsSize());

        // Each tap changes the stored size first and then re-reads it. Any limit applied inside
        // increaseNewsSize or decreaseNewsSize is therefore what appears on screen.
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

        // Colours depend on the dark-mode flag read once here, so a change elsewhere shows up the
        // next time this activity is created. Only the dark branch repaints container and
        // bottomLayout dark and switches the icons to white variants.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimary));

            noNetTxt.setTextColor(getResources().getColor(R.color.white));
            htmlTextView.setTextColor(getResources().getColor(R.color.white));
            reviewTxt.setTextColor(getResources().getColor(R.color.white));
            viewCount.setTextColor(getResources().getColor(R.color.white));

            noReview.setTextColor(getResources().getColor(R.color.white));
            commentText.setTextColor(getResources().getColor(R.color.white));
            similarText.setTextColor(getResources().getColor(R.color.white));
            noComment.setTextColor(getResources().getColor(R.color.white));
            viewLayout.setBackground(getResources().getDrawable(R.drawable.border_white));
            timeLayout.setBackground(getResources().getDrawable(R.drawable.border_white));
            cmText.setBackground(getResources().getDrawable(R.drawable.border_radius_dark));
            cmText.setTextColor(getResources().getColor(R.color.whitee));
            timeCount.setTextColor(getResources().getColor(R.color.whitee));
            cmText.setHintTextColor(getResources().getColor(R.color.whitee));
            date.setTextColor(getResources().getColor(R.color.whitee));
            title.setTextColor(getResources().getColor(R.color.white));
            eyeImage.setImageResource(R.drawable.ic_remove_red_eye_white_24dp);
            timeImage.setImageResource(R.drawable.ic_chrome_reader_mode_white_24dp);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        } else {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.white));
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
            timeCount.setTextColor(getResources().getColor(R.color.grayText));
            viewCount.setTextColor(getResources().getColor(R.color.grayText));
            eyeImage.setImageResource(R.drawable.ic_remove_red_eye_grey_700_24dp);
            date.setTextColor(getResources().getColor(R.color.grayText2));
            viewLayout.setBackground(getResources().getDrawable(R.drawable.border_gray));
            timeLayout.setBackground(getResources().getDrawable(R.drawable.border_gray));
            title.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            timeImage.setImageResource(R.drawable.ic_chrome_reader_mode_grey_700_24dp);
        }

        // Liking needs a login. A user who already liked sees a notice and the filled icon.
        // Otherwise the outline icon is set and likeNews runs; it switches to the filled icon only
        // on server success. Logged-out users get a toast, and only under fa also LoginDialog.
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    if (isLiked) {
                        rate.setImageResource(R.drawable.thumbs_up_fill);

                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                        {
                            Toasty.info(SingleNewsFromOutsideApp.this, "شما قبلا این خبر را لایک کرده اید.").show();

                        } else
                        {
                            Toasty.info(SingleNewsFromOutsideApp.this, "You liked this news before").show();

                        }

                    } else {
                        rate.setImageResource(R.drawable.thumbs_up);
                        likeNews();
                    }
                } else {
                    if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                    {
                        Toasty.info(SingleNewsFromOutsideApp.this, "برای ثبت لایک خبر باید وارد حساب کاربری خود بشوید.").show();
                        new LoginDialog(SingleNewsFromOutsideApp.this).show();
                    } else
                    {
                        Toasty.info(SingleNewsFromOutsideApp.this, "For writing comment you should login into your account.").show();

                    }
                }
            }
        });

        // Retry reruns getData, which checks connectivity again and reuses the current id and any
        // ad sources kept from an earlier response.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });


        // A comment needs a login and non-empty text. The length check counts spaces, so text made
        // only of whitespace is still sent.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    if (cmText.getText().toString().length() > 0) {
                        sendComment(cmText.getText().toString());
                    } else {
                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                        {
                            Toast.makeText(SingleNewsFromOutsideApp.this,
                                    "چیزی برای نظر دادن ننوشته اید.", Toast.LENGTH_LONG).show();
                        } else
                        {
                            Toast.makeText(SingleNewsFromOutsideApp.this,
                                    "You have not written anything to comment.", Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    // A logged-out user gets LoginDialog in every language.
                    new LoginDialog(SingleNewsFromOutsideApp.this).show();
                }
            }
        });

        // Ad containers: addSmallAd receives the adsSource1 banner and addAd the adsSource2
        // banner.
        addAd = findViewById(R.id.addAd);
        addSmallAd = findViewById(R.id.addSmallAd);

        // The three AdMob views share one unit id and differ only in size: BANNER for mAdView,
        // LARGE_BANNER for the addAd slot and SMART_BANNER for the addSmallAd slot. They are
        // created up front so getData can load into whichever slot names admob.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdView.setAdSize(AdSize.BANNER);

        mAdViewLarge = new AdView(this);
        mAdViewLarge.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdViewLarge.setAdSize(AdSize.LARGE_BANNER);



        mAdViewSmall = new AdView(this);
        mAdViewSmall.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdViewSmall.setAdSize(AdSize.SMART_BANNER);

        Location location = new Location("");
        location.setLatitude(35.6892);
        location.setLongitude(51.3890);

        // First article load; its callbacks rely on every view and helper set up above.
        getData();

    }


    /**
     * Converts density-independent units to physical pixels and rounds to the nearest whole pixel:
     * 50 at density 2.75 gives 137.5, which rounds to 138.
     */
    private int toPixelUnits(int dipUnit) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
    }

    /**
     * Loads an AdMob banner into mAdView and, once it loads, puts it into addAd. In onAdLoaded the
     * view is removed before being added, so a second successful load does not add it to addAd
     * twice. Any exception from that view change is ignored.
     */
    private void smallAddShow()
    {
        AdRequest request = new AdRequest.Builder()
                .build();
        mAdView.loadAd(request);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("ad" , "added");
                try {
                    addAd.removeView(mAdView);
                    addAd.addView(mAdView);
                } catch (Exception e)
                {

                }
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("ad" , "opend");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }


    /**
     * Wraps the base context with ViewPump so each view this activity inflates passes through
     * ViewPump's interceptors. This has to happen here, before onCreate inflates the layout.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Posts a form-encoded comment for the current article with the user's bearer token and a
     * local header holding the app language. The status field of the reply decides the feedback:
     * 400 shows an error, 200 shows a success notice and clears the input, and any other value
     * shows nothing. Request failures log any server body and show a fixed Persian message
     * whatever the language.
     */
    public void sendComment(String txt)
    {
        String likeUrl = ServerUrls.URL+"users/comment/";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                likeUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());
                try {
                    JSONObject object = new JSONObject(response);

                    // status is read with getString, so a numeric 400 or 200 in the JSON is turned
                    // into text and still matches. A reply without status throws, and the catch
                    // only prints the trace.
                    if(object.getString("status").compareTo("400") == 0)
                    {
                        Toast.makeText(SingleNewsFromOutsideApp.this,
                                R.string.errorec, Toast.LENGTH_LONG).show();

                    } else if(object.getString("status").compareTo("200") == 0)
                    {
                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                        {
                            Toasty.success(getApplicationContext(),
                                    "پیام شما با موفقیت ارسال شد و پس از تایید به نمایش گذاشته می شود. با تشکر").show();

                        } else
                        {
                            Toasty.success(getApplicationContext(),
                                    "Your comment successfully sent.").show();
                        }
                        // The input is cleared only on success, so after a failed send the text is
                        // still there to try again.
                        cmText.setText("");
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
                // The server body is read only for a ServerError that carries a response; errors
                // without a networkResponse go straight to the toast.
                if (error instanceof ServerError && response != null) {
                    try {
                        // Decodes the body with the charset named in the response headers, falling
                        // back to UTF-8 when none is given.
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre" ,res.concat(" -") );

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(SingleNewsFromOutsideApp.this,
                        "با خطا مواجه شد .", Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local" , AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {

                // Form fields: comments carries the text, type is the fixed value Comment and
                // articleId the current id.
                Map<String, String> map = new HashMap<String, String>();
                map.put("comments", txt);
                map.put("type", "Comment");
                map.put("articleId", id);


                return checkParams(map);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Replaces each null value with an empty string and returns the same map. Changing the value
     * of a key that is already present is not a structural change to a HashMap, so the loop does
     * not hit ConcurrentModificationException. With a null id, for example, articleId is sent as
     * an empty field.
     */
    private Map<String, String> checkParams(Map<String, String> map){
        for(Map.Entry<String, String> pairs : map.entrySet()){
            if(pairs.getValue()==null){
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }


    /**
     * Destroys the three AdMob views, both MoPub banners found in the layout whether or not they
     * were loaded, and every Unity banner inside the two containers, each behind a null check. The
     * superclass then runs, after which the video is stopped, suspended and dropped.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        if (mAdViewLarge != null) mAdViewLarge.destroy();
        if (mAdViewSmall != null) mAdViewSmall.destroy();
        MoPubView moPubView = (MoPubView) findViewById(R.id.mopubBanner);
        if (moPubView != null) moPubView.destroy();
        MoPubView moPubView2 = (MoPubView) findViewById(R.id.mopubBanner2);
        if (moPubView2 != null) moPubView2.destroy();
        if (addAd != null) destroyUnityBanners(addAd);
        if (addSmallAd != null) destroyUnityBanners(addSmallAd);
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.suspend();
            mVideoView = null;
        }
    }


    /**
     * Destroys every Unity BannerView that is a direct child of the given container; other
     * children such as AdMob views are left to their own destroy calls. The destroyed banners are
     * not detached from the layout.
     */
    private void destroyUnityBanners(LinearLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof BannerView) {
                ((BannerView) child).destroy();
            }
        }
    }


    /**
     * Fetches the article for id with an authenticated GET and renders it, or shows the no-network
     * panel when offline. On success it reveals the content and sets up ads. It then fills, in
     * order, the header fields, like state, share, sizes, tags, comments, body with source,
     * similar news and reviews. A JSONException from a required key jumps to the outer catch and
     * leaves every later section untouched. Any request error is handled as restricted content.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);

        // Example: id 42 gives ServerUrls.URL followed by news/42, while an empty id requests
        // news/ with nothing after it.
        url = ServerUrls.URL + "news/" + id;

        Log.d("viewurl", url);

        // Connectivity is checked only here; a connection lost during the request ends in the
        // error listener instead.
        if (cd.isConnectingToInternet()) {

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see response", " -- " + response.toString());
                    // Success switches the screen from loading to content: the zoom buttons,
                    // scroll view, content and rate row become visible, while bottomLayout and
                    // commentLayout are hidden.
                    progressBar.setVisibility(View.GONE);
                    toolbarZoomin.setVisibility(View.VISIBLE);
                    toolbarZoomout.setVisibility(View.VISIBLE);
                    nonet.setVisibility(View.GONE);
                    nestedScrollview.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    rateLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.GONE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);


                    try {
                        // A response without a content array throws here and nothing below runs,
                        // although the panels above are already visible. Only the first element of
                        // content is used.
                        JSONArray data = response.getJSONArray("content");
                        if (data.toString().compareTo("0") != 0) {

                            allObj = data.getJSONObject(0);
                            obj = allObj.getJSONObject("news");

                            // Both ad sources are optional. If either key is absent its field
                            // keeps its previous value, empty at first, and that slot matches no
                            // source.
                            if(obj.has("adsSource1")) {

                                adsSource1 = obj.getString("adsSource1");
                            }

                            if(obj.has("adsSource2")) {

                                adsSource2 = obj.getString("adsSource2");
                            }

                            try {
                                // Ads run only when the showAdsense setting is the text 1;
                                // otherwise both slots are hidden. Any exception in this block is
                                // swallowed, so an ad problem does not stop the article from
                                // rendering.
                                if (AppController.getInstance().getPrefManger().getShowAdsense().compareTo("1") == 0) {
                                    // Small slot: admob loads the SMART_BANNER view into
                                    // addSmallAd and hides cardAd. moPub shows the layout's
                                    // mopubBanner at height 50. unityAd adds a 320 by 50 Unity
                                    // banner whose listener shows or hides addSmallAd.
                                    if (adsSource1.compareTo("admob") == 0) {

                                        // MobileAds.initialize runs before the load, once for each
                                        // slot that names admob. Its completion callback only logs
                                        // the adapter status.
                                        MobileAds.initialize(SingleNewsFromOutsideApp.this, new OnInitializationCompleteListener() {
                                            @Override
                                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                                Log.d("adsstatus", initializationStatus.getAdapterStatusMap() + " -");
                                            }
                                        });

                                        addSmallAd.setVisibility(View.VISIBLE);
                                        cardAd.setVisibility(View.GONE);
                                        AdRequest request = new AdRequest.Builder()
                                                .build();
                                        mAdViewSmall.loadAd(request);

                                        // Same remove-then-add pattern as smallAddShow, aimed at
                                        // addSmallAd with the SMART_BANNER view.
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
                                                // Code to be executed when an ad opens an overlay that
                                                // covers the screen.
                                                Log.d("ad", "opend");
                                            }

                                            @Override
                                            public void onAdClosed() {
                                                // Code to be executed when when the user is about to return
                                                // to the app after tapping on an ad.
                                            }
                                        });
                                    } else if (adsSource1.compareTo("tapsell") == 0) {

                                    } else if (adsSource1.compareTo("moPub") == 0) {

                                        // Uses the MoPub view declared in the layout instead of
                                        // creating one. The view becomes visible at once, but
                                        // addSmallAd is revealed only when the banner loads, and a
                                        // failure is only logged.
                                        MoPubView moPubView = (MoPubView) findViewById(R.id.mopubBanner);
                                        moPubView.setVisibility(View.VISIBLE);
                                        moPubView.setAdUnitId(AppController.getInstance().getPrefManger().getMopubBanner());
                                        moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
                                        moPubView.loadAd();
                                        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                                            @Override
                                            public void onBannerLoaded(MoPubView banner) {
                                                Log.d("mopub", "loaded");
                                                addSmallAd.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                                                Log.d("mopub", "failed " + errorCode);
                                            }

                                            @Override
                                            public void onBannerClicked(MoPubView banner) {
                                            }

                                            @Override
                                            public void onBannerExpanded(MoPubView banner) {
                                            }

                                            @Override
                                            public void onBannerCollapsed(MoPubView banner) {
                                            }
                                        });
                                    } else if (adsSource1.compareTo("unityAd") == 0) {

                                        // The listener holds addSmallAd, so this banner's load or
                                        // failure shows or hides that slot alone.
                                        UnityBannerListener bannerListener = new UnityBannerListener(addSmallAd);

                                        UnityBannerSize dynamicSize = new UnityBannerSize(320, 50);
                                        final BannerView bottomBanner = new BannerView(SingleNewsFromOutsideApp.this, AppController.getInstance().getPrefManger().getUnityBanner(), dynamicSize);
                                        bottomBanner.setListener(bannerListener);
                                        bottomBanner.load();
                                        addSmallAd.addView(bottomBanner);

                                    }


                                    // Large slot, handled like the small one but with addAd: admob
                                    // uses the LARGE_BANNER view, moPub uses mopubBanner2 at
                                    // height 250 with the medium unit id, and unityAd uses the
                                    // same 320 by 50 Unity size. The two slots are independent, so
                                    // both may name the same network.
                                    if (adsSource2.compareTo("admob") == 0) {

                                        MobileAds.initialize(SingleNewsFromOutsideApp.this, new OnInitializationCompleteListener() {
                                            @Override
                                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                                Log.d("adsstatus", initializationStatus.getAdapterStatusMap() + " -");
                                            }
                                        });

                                        addAd.setVisibility(View.VISIBLE);
                                        cardAd.setVisibility(View.GONE);
                                        AdRequest request = new AdRequest.Builder()
                                                .build();
                                        mAdViewLarge.loadAd(request);

                                        mAdViewLarge.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdLoaded() {
                                                Log.d("ad", "added");
                                                try {
                                                    addAd.removeView(mAdViewLarge);
                                                    addAd.addView(mAdViewLarge);
                                                } catch (Exception e) {

                                                }
                                                // Code to be executed when an ad finishes loading.
                                            }

                                            @Override
                                            public void onAdOpened() {
                                                // Code to be executed when an ad opens an overlay that
                                                // covers the screen.
                                                Log.d("ad", "opend");
                                            }

                                            @Override
                                            public void onAdClosed() {
                                                // Code to be executed when when the user is about to return
                                                // to the app after tapping on an ad.
                                            }
                                        });

                                    } else if (adsSource2.compareTo("tapsell") == 0) {

                                    } else if (adsSource2.compareTo("moPub") == 0) {

                                        MoPubView moPubView = (MoPubView) findViewById(R.id.mopubBanner2);
                                        moPubView.setVisibility(View.VISIBLE);
                                        moPubView.setAdUnitId(AppController.getInstance().getPrefManger().getMopubMediumBanner());
                                        moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);

                                        moPubView.loadAd();
                                        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                                            @Override
                                            public void onBannerLoaded(MoPubView banner) {
                                                Log.d("mopub", "loaded");
                                                addAd.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                                                Log.d("mopub", "failed " + errorCode);
                                            }

                                            @Override
                                            public void onBannerClicked(MoPubView banner) {
                                            }

                                            @Override
                                            public void onBannerExpanded(MoPubView banner) {
                                            }

                                            @Override
                                            public void onBannerCollapsed(MoPubView banner) {
                                            }
                                        });
                                    } else if (adsSource2.compareTo("unityAd") == 0) {

                                        UnityBannerListener bannerListener = new UnityBannerListener(addAd);

                                        UnityBannerSize dynamicSize = new UnityBannerSize(320, 50);
                                        final BannerView bottomBanner = new BannerView(SingleNewsFromOutsideApp.this, AppController.getInstance().getPrefManger().getUnityBanner(), dynamicSize);
                                        bottomBanner.setListener(bannerListener);
                                        bottomBanner.load();
                                        addAd.addView(bottomBanner);

                                    }

                                } else {
                                    addSmallAd.setVisibility(View.GONE);
                                    addAd.setVisibility(View.GONE);
                                }
                            } catch (Exception ed) {
                            }


                            // title is required: a missing key throws to the outer catch before
                            // any later field is filled.
                            contentTitle = obj.getString("title");
                            if (obj.has("image")) {
                                contentImage = obj.getString("image");

                            }

                            // A JSON null reaches getString as the text null and hides the
                            // reading-time row. A value such as 4 becomes the readingtime string,
                            // then 4, a space and the minute string. Without the key the row keeps
                            // its layout state.
                            if (obj.has("readingTime")) {
                                if (obj.getString("readingTime").compareTo("null") != 0) {
                                    timeCount.setText(getString(R.string.readingtime) +
                                            obj.getString("readingTime") + " " + getString(R.string.minute));
                                } else {
                                    timeLayout.setVisibility(View.GONE);
                                }
                            }

                            // A non-null video replaces the header image with the player.
                            // setVideoAreaSize queues the path until after layout, then any saved
                            // position is applied and playback starts. Without a video key both
                            // views keep their layout defaults.
                            if (obj.has("video")) {
                                if (obj.getString("video").compareTo("null") == 0) {

                                    mVideoLayout.setVisibility(View.GONE);
                                    mainImage.setVisibility(View.VISIBLE);

                                } else {

                                    mVideoLayout.setVisibility(View.VISIBLE);
                                    mainImage.setVisibility(View.GONE);

                                    setVideoAreaSize(obj.getString("video"));
                                    if (mSeekPosition > 0) {
                                        mVideoView.seekTo(mSeekPosition);
                                    }
                                    mVideoView.start();
                                }
                            }

                            // The count is shown as the server sends it; without the key the badge
                            // keeps its layout text.
                            if (obj.has("viewCount")) {
                                viewCount.setText(obj.getString("viewCount"));
                            }

                            contentText = obj.getString("text");




                            // Tag strings are gathered here and bound to tagRecycler further down;
                            // an empty list leaves tagRecycler untouched.
                            final ArrayList<String> tagLIst = new ArrayList<>();

                            if(obj.has("tags")) {
                                for (int i = 0; i < obj.getJSONArray("tags").length(); i++) {
                                    tagLIst.add(obj.getJSONArray("tags").getString(i));
                                }
                            }




                            // Date style follows the language. fa parses the leading
                            // yyyy-MM-dd'T'HH:mm part, converts it to the Persian calendar and
                            // formats it with the PersianDateFormat pattern l j F Y. Other
                            // languages show the text before the first T as is. Any parse error is
                            // swallowed and the date view keeps its previous text.
                            if (obj.has("insertTime")) {
                                try {
                                    if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                        Date date = sdf.parse(obj.getString("insertTime"));
                                        PersianDate pdate = new PersianDate(date);
                                        PersianDateFormat pDate = new PersianDateFormat("l j F Y");
                                        // Written with the class name because the local Date
                                        // variable named date hides the date TextView field inside
                                        // this block.
                                        SingleNewsFromOutsideApp.this.date.setText(pDate.format(pdate));

                                    } else
                                    {
                                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                        String s = obj.getString("insertTime").split("T")[0];
                                        // Splitting on T keeps only the calendar part; a value
                                        // without T is shown whole.
                                        date.setText(s + "");

                                    }
                                } catch (Exception e) {
                                }
                            }
                            // Only Elementary, Intermediate and Advanced reveal the level badge,
                            // with the easy, medium or hard colour and text. An empty or other
                            // value leaves the badge as laid out.
                            if (obj.has("level")) {
                                if (obj.getString("level").compareTo("") != 0) {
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
                            }
                            // Like state is reset from each response and defaults to not liked
                            // when the key is missing, so the icon and isLiked agree after every
                            // load.
                            if (obj.has("isLiked")) {
                                if (obj.getBoolean("isLiked")) {
                                    isLiked = true;
                                    rate.setImageResource(R.drawable.thumbs_up_fill);
                                } else {
                                    isLiked = false;
                                    rate.setImageResource(R.drawable.thumbs_up);
                                }
                            } else {
                                isLiked = false;
                                rate.setImageResource(R.drawable.thumbs_up);
                            }

                            toolbarShare.setVisibility(View.VISIBLE);
                            // The share text is built at tap time from contentTitle and id: the
                            // title, a localized line, an article link ending in id, another
                            // localized line and a store link. It is offered through a plain-text
                            // chooser.
                            toolbarShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String shareText = contentTitle + "\n" + getString(R.string.readinconigraam) + "\n http://www.newsapp.example/news/" + id + "\n" + getString(R.string.downloadcoingram) + "\n" +
                                            "https://play.google.com/store/apps/details?id=app.prinenix";
                                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                    i.setType("text/plain");
                                    i.putExtra(Intent.EXTRA_SUBJECT, "اشتراک خبر");
                                    i.putExtra(Intent.EXTRA_TEXT, shareText);
                                    startActivity(Intent.createChooser(i, "اشتراک خبر"));
                                }
                            });

                            Html.fromHtml(contentText);

                            title.setText(contentTitle);

                            // Glide is given the application context, so the image request is tied
                            // to the application's lifecycle, not this activity's.
                            Glide.with(getApplicationContext())
                                    .load(contentImage)
                                    .thumbnail(1f)
                                    .into(mainImage);

                            // The header image spans the screen width and is half as tall: a
                            // screen width of 1080 gives 1080 by 540. The video area is set to 28
                            // percent of screen height, 560 for a height of 2000, until
                            // onConfigurationChanged resizes it.
                            mainImage.getLayoutParams().height = ((AppController) getApplicationContext())
                                    .getScreenWidth() / 2;
                            mainImage.getLayoutParams().width = (((AppController) getApplicationContext()).getScreenWidth());



                            mVideoLayout.getLayoutParams().height = (int) (((AppController) getApplicationContext())
                                    .getScreenHeight() * 0.28);






                            // fa uses a reversed horizontal layout so the first tag sits at the
                            // right edge, while other languages start at the left. Nested
                            // scrolling is turned off so the outer NestedScrollView handles
                            // vertical scrolling.
                            if (tagLIst.size() > 0) {
                                try {
                                    tagAdapter = new TagAdapter(SingleNewsFromOutsideApp.this, tagLIst, 1);
                                    LinearLayoutManager layoutManager = null;
                                    if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                    {
                                        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
                                    } else
                                    {
                                        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                                    }
                                    tagRecycler.setLayoutManager(layoutManager);
                                    tagRecycler.setAdapter(tagAdapter);
                                    tagRecycler.setNestedScrollingEnabled(false);
                                } catch (Exception e) {
                                }
                            }

                            // Each comment needs commentId, comments, dateCreated and a user
                            // object with userId, username and userImage. A missing key throws out
                            // of this loop to the outer catch, so the body, similar news and
                            // reviews are then left unfilled. An empty array or an absent key
                            // shows the noComment label.
                            if(obj.has("comment"))
                            {
                                JSONArray array = obj.getJSONArray("comment");

                                if(array.length() > 0) {
                                    Log.d("commm" , array.toString() + " -");
                                    ArrayList<Comment> comments = new ArrayList<>();
                                    for (int i = 0 ; i < array.length(); i ++)
                                    {
                                        JSONObject object = array.getJSONObject(i);
                                        Comment comment = new Comment();
                                        comment.setCmid(object.getString("commentId"));
                                        comment.setComment(object.getString("comments"));
                                        comment.setDate(object.getString("dateCreated"));
                                        comment.setUserId(object.getJSONObject("user").getString("userId"));

                                        comment.setUserRealName(object.getJSONObject("user").getString("username"));
                                        comment.setUserPictureUrl(object.getJSONObject("user").getString("userImage"));

                                        comments.add(comment);

                                    }
                                    try {
                                        commentAdapter = new CommentAdapter(SingleNewsFromOutsideApp.this, comments);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                        recyclerComment.setLayoutManager(layoutManager);
                                        recyclerComment.setAdapter(commentAdapter);


                                    }catch (Exception e)
                                    {

                                    }
                                } else
                                {
                                    noComment.setVisibility(View.VISIBLE);
                                }
                            } else
                            {
                                noComment.setVisibility(View.VISIBLE);
                            }

                            try {
                                // Appends only the first source's title, titleFa for fa and
                                // titleEn otherwise, on its own line. An empty sources array or a
                                // missing title is ignored and the text is left unchanged.
                                if (obj.has("sources")) {
                                    JSONObject sourceObj = obj.getJSONArray("sources").getJSONObject(0);
                                    if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        contentText = contentText + "\nمنبع: " + sourceObj.getString("titleFa") + "\n";
                                    } else
                                    {
                                        contentText = contentText + "\nSource: " +  sourceObj.getString("titleEn") + "\n";

                                    }
                                }
                            }catch (Exception e)
                            {

                            }

                            //We need image getter for html images
                            Spannable spannable = OnlineImageGetter.getSpannableHtmlWithImageGetter(htmlTextView
                                    , contentText, getApplicationContext(), SingleNewsFromOutsideApp.this);
                            // add clicklistener to onlineImageGetter that returns the current clicked image.
                            OnlineImageGetter.setClickListenerOnHtmlImageGetter(spannable, new OnlineImageGetter.Callback() {
                                @Override
                                public void onImageClick(String url) {
                                    Intent inte = new Intent(SingleNewsFromOutsideApp.this, CompleteImage.class);
                                    inte.putExtra("imgurl", url);
                                    startActivity(inte);


                                }
                            },
                                    true);
                            htmlTextView.setText(spannable);

                            // LinkMovementMethod lets taps reach links and the image click spans,
                            // whose handler opens CompleteImage with the tapped image URL.
                            htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());

                            // similarNews sits on allObj, next to the news object. Each item needs
                            // id, title and image, with tags optional, and an item missing a
                            // required key is skipped by its own catch. The list uses a reversed
                            // horizontal layout in both languages, and the section hides when no
                            // item survives.
                            final ArrayList<Content> similarItems = new ArrayList<>();
                            if(allObj.has("similarNews"))
                            {
                                moreNewsLayout.setVisibility(View.VISIBLE);
                                similarNews = allObj.getJSONArray("similarNews");
                                for (int i = 0; i < similarNews.length(); i++) {
                                    try {
                                        JSONObject c = (JSONObject) similarNews.get(i);
                                        Content m = new Content();
                                        ArrayList<String> tagg = new ArrayList<>();



                                        m.setId(c.getString("id"));
                                        m.setTitle(c.getString("title"));
                                        if(c.has("tags")) {
                                            for (int j = 0; j < c.getJSONArray("tags").length(); j++) {
                                                tagg.add(c.getJSONArray("tags").getString(j));
                                            }
                                            m.setTags(tagg);
                                        }

                                        m.setFeaturedImageUrl(c.getString("image"));
                                        similarItems.add(m);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                                if (similarItems.size() > 0) {
                                    try {
                                        HorizontalWideImageWithContentAdapter horizantalAdapter = new HorizontalWideImageWithContentAdapter(SingleNewsFromOutsideApp.this, similarItems);
                                        LinearLayoutManager horizontalLayoutManagaer
                                                = new LinearLayoutManager(SingleNewsFromOutsideApp.this, LinearLayoutManager.HORIZONTAL, true);
                                        recyclerMoreNews.setLayoutManager(horizontalLayoutManagaer);
                                        recyclerMoreNews.setAdapter(horizantalAdapter);
                                        recyclerMoreNews.setNestedScrollingEnabled(false);

                                    } catch (Exception e) {
                                    }
                                } else {
                                    moreNewsLayout.setVisibility(View.GONE);
                                }
                            } else
                            {
                                moreNewsLayout.setVisibility(View.GONE);
                            }



                            // Reviews are parsed one by one with nested catches, so a review
                            // missing a required field is dropped while the rest still show;
                            // isUserLiked and replyCount are optional. The list is a reversed
                            // horizontal pager, and PagerSnapHelper settles on one review per
                            // swipe. With none, noReview shows and the link to all reviews hides.
                            if (obj.has("reviews")) {
                                tahlilLayout.setVisibility(View.VISIBLE);
                                JSONArray reviews = obj.getJSONArray("reviews");
                                final ArrayList<Review> reviewList = new ArrayList<>();
                                Log.d("reviews.length()", reviews.length() + " --");

                                for (int i = 0; i < reviews.length(); i++) {
                                    try {
                                        JSONObject c = (JSONObject) reviews.get(i);
                                        Review m = new Review();
                                        m.setId(c.getString("reviewId"));
                                        m.setTitle(c.getString("title"));

                                        try {
                                            m.setBody(c.getString("content"));
                                            m.setUserReviewRating(c.getString("rate"));
                                            m.setCountLike(c.getInt("likeCount"));
                                            m.setAvatarPath(c.getJSONObject("user").getString("userImage"));
                                            m.setUserName(c.getJSONObject("user").getString("username"));
                                            m.setUserId(c.getJSONObject("user").getString("userId"));
                                            m.setCreateDate(c.getString("dateCreated"));
                                            if(c.has("isUserLiked"))
                                                m.setUserLiked(c.getBoolean("isUserLiked"));
                                            if(c.has("replyCount")) {
                                                m.setReplyCount(c.getInt("replyCount"));
                                            }

                                            reviewList.add(m);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                Log.d("reviewList" , reviewList.size() + " ==");
                                if (reviewList.size() > 0) {
                                    noReview.setVisibility(View.GONE);
                                    FullReviewAdapter fullReviewAdapter = new FullReviewAdapter(SingleNewsFromOutsideApp.this, reviewList);
                                    LinearLayoutManager horizontalLayoutManagaer
                                            = new LinearLayoutManager(SingleNewsFromOutsideApp.this, LinearLayoutManager.HORIZONTAL, true);
                                    recyclerTahlil.setLayoutManager(horizontalLayoutManagaer);
                                    recyclerTahlil.setAdapter(fullReviewAdapter);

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


                    } catch(JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                // Every request failure is handled as restricted content, including a reply that
                // never arrived. The spinner and content hide, a fixed Persian notice shows, and a
                // logged-in user gets BuyVipDialog for this id while others get LoginDialog. A
                // server body, when present, is parsed only for the log.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    Toasty.info(SingleNewsFromOutsideApp.this, "برای مشاهده اخبار VIP باید اشتراک تهیه کنید.").show();
                    if(AppController.getInstance().getPrefManger().getLogin())
                    {
                        new BuyVipDialog(SingleNewsFromOutsideApp.this, true, id).show();
                    } else
                    {
                        new LoginDialog(SingleNewsFromOutsideApp.this).show();
                    }

                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);
                            Log.d("errorre" ,res.concat(" -") );

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Logged-in users send their user token and everyone else the token from
                    // getToken; both also send the language as local.
                    if(AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else
                    {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    }
                    headers.put("local" , AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(req);
        } else {
            // Offline, nothing is requested: the nonet panel and a Persian toast appear, and the
            // retry button can call getData again.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(SingleNewsFromOutsideApp.this, "به اینترنت متصل نیستید .", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses post so the work runs after the next layout pass, when mVideoLayout has a measured
     * width. cachedHeight takes that width at 405/720: a width of 1080 gives 607.5, cut to 607.
     * The path is then set and the view takes focus; a failing setVideoPath only prints its trace,
     * and focus is still requested.
     */
    private void setVideoAreaSize(final String videoaddress) {
        try {

            mVideoLayout.post(new Runnable() {
                @Override
                public void run() {
                    int width = mVideoLayout.getWidth();
                    cachedHeight = (int) (width * 405f / 720f);
                    try {
                        mVideoView.setVideoPath(videoaddress);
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
     * Stores mSeekPosition, which onPause updated only if the video was playing; the position
     * written to the log is not the value saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("mseek", "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }


    /**
     * Restores the saved position and seeks to it. This runs between onStart and onResume, and
     * onResume then seeks again to the same value.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        Log.d("mseek", "onRestoreInstanceState Position=" + mSeekPosition);
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
    }


    /**
     * In fullscreen, back only leaves fullscreen: portrait orientation, toolbar shown and video
     * scaled down. Otherwise it starts MainActivity and finishes this screen, like the toolbar
     * arrow.
     */
    @Override
    public void onBackPressed() {
        Log.d("fullscre", isFullscreen + " - ");

        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolbar.setVisibility(View.VISIBLE);
            mVideoView.setFullscreen(false);
        } else {
            Intent mainActivity = new Intent(this, MainActivity.class);
            startActivity(mainActivity);
            finish();
        }
    }


    /**
     * Left empty: isFullscreen is maintained by onConfigurationChanged, not by this callback.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) { // Video pause
    }

    /**
     * The position is recorded only while the video is playing, so pausing a video that is already
     * paused or finished keeps the earlier value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("single vid", "onPause ");

        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }

    }

    /**
     * Shows the controls on every resume and seeks to any saved position. Playback is not
     * restarted here, so a video paused in onPause stays paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMediaController.show();
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
    }



    /**
     * The platform calls this only when the manifest lets the activity handle the change itself;
     * otherwise the activity is recreated. Landscape makes the video layout full width and screen
     * height, hides the toolbar and sets isFullscreen. Portrait shows the toolbar, clears the flag
     * and sets the video height to 34 percent of screen height, 680 for 2000.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("fullim", " ma " + 2);
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ((AppController) getApplicationContext()).getScreenHeight();
            mVideoLayout.setLayoutParams(layoutParams);
            mVideoLayout.getLayoutParams().height = ((AppController) getApplicationContext()).getScreenHeight();

            mToolbar.setVisibility(View.GONE);
            isFullscreen = true;
        } else {

            mToolbar.setVisibility(View.VISIBLE);
            isFullscreen = false;

            mVideoLayout.getLayoutParams().height = (int) (((AppController) getApplicationContext())
                    .getScreenHeight() * 0.34);
        }

    }


    /**
     * Posts a like for id and shows a progress bar in place of the rate button until a reply
     * arrives; both callbacks swap them back. With status 200 it fills the icon and opens
     * EarnWithRateDialog with the showAds and showNewAds flags (1 means true) and any gemsAmount
     * text, then sets isLiked. Any other status shows a Persian error notice.
     */
    private void likeNews() {
        String likeUrl = ServerUrls.URL + "users/like-news";
        rate.setVisibility(View.GONE);
        progressRate.setVisibility(View.VISIBLE);
        Log.d("likeurl", likeUrl);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                likeUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            rate.setVisibility(View.VISIBLE);
                            progressRate.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(response);
                            if (object.toString().compareTo("[{}]") != 0) {
                                if (object.getInt("status") == 200) {
                                    rate.setImageResource(R.drawable.thumbs_up_fill);
                                    boolean showAds = false, showNewAds = false;
                                    String gems = "";
                                    if (object.has("content")) {

                                        // Both flags are read with getInt. If content exists but
                                        // lacks either one, the JSONException skips the dialog and
                                        // isLiked stays false, although the icon is already
                                        // filled.
                                        showAds = (object.getJSONObject("content").getInt("showAds") == 1);
                                        showNewAds = (object.getJSONObject("content").getInt("showNewAds") == 1);

                                        if(object.getJSONObject("content").has("gemsAmount")) {
                                            gems = object.getJSONObject("content").getString("gemsAmount");
                                        }
                                    }

                                    new EarnWithRateDialog(SingleNewsFromOutsideApp.this, showAds, id, showNewAds, gems , "").show();
                                    isLiked = true;

                                } else {
                                    Toasty.error(SingleNewsFromOutsideApp.this, "لایک خبر انجام نشد. لطفا دوباره امتحان کنید.").show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                rate.setVisibility(View.VISIBLE);
                progressRate.setVisibility(View.GONE);
                // Only HTTP errors with a body are reported: statuses 400, 422 and 409 show the
                // server's status_text, other statuses are only logged, and an unreadable body
                // shows a generic Persian warning. Failures with no response show nothing beyond
                // the restored button.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");

                        if (obj.getInt("status") == 400 || obj.getInt("status") == 422
                                || obj.getInt("status") == 409) {
                            Toasty.warning(SingleNewsFromOutsideApp.this,
                                    obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre", res.concat(" -"));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toasty.warning(SingleNewsFromOutsideApp.this, "با خطا مواجه شد .", Toast.LENGTH_LONG).show();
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

                // Only articleId is posted; the user token travels in the Authorization header.
                Map<String, String> map = new HashMap<String, String>();
                Log.d("SSs", "SEND POST" );
                map.put("articleId", id);

                return checkParams(map);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Links one Unity banner to the container it was added to: the container is shown when the
     * banner loads and hidden when it fails, so an empty slot takes no space. Click,
     * leave-application and shown events are ignored.
     */
    private class UnityBannerListener implements BannerView.IListener {

        LinearLayout adLinear;

        public UnityBannerListener(LinearLayout adLinear) {
            this.adLinear = adLinear;

        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            adLinear.setVisibility(View.VISIBLE);

        }

        @Override
        public void onBannerClick(BannerView bannerView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.d("SupportTest", "Banner Error " + bannerErrorInfo.errorMessage);
            adLinear.setVisibility(View.GONE);

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
        }
    }


}
