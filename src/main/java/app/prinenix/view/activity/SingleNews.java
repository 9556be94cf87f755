/*
 * Shows one news article by id and everything around it. onCreate picks the Persian or English
 * layout, takes the id from the extras or a deep link, binds views, applies the theme and preloads
 * a full-page ad. getData then fetches the article, and its response listener fills the media,
 * HTML body, table of contents, tags, comments, similar news, reviews and ad slots. Reward coin
 * values and a streak multiplier are stored in preferences and read back by updateRateButtonsUi.
 * Like, bookmark and comment posts update isLiked, isBookmarked and newsLikeCountValue, and
 * onPause may show an interstitial once the stored launch counter reaches its threshold.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.CircularNetworkImageView;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.DeepLinkParser;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.EarnApi;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.MembershipAds;
import app.prinenix.helper.NewsHtmlHelper;
import app.prinenix.helper.OnlineImageGetter;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.helper.TapsellAds;
import app.prinenix.model.Comment;
import app.prinenix.model.Content;
import app.prinenix.model.Crypto;
import app.prinenix.model.EarnState;
import app.prinenix.model.Review;
import app.prinenix.universalvideoview.UniversalMediaController;
import app.prinenix.universalvideoview.UniversalVideoView;
import app.prinenix.view.adapter.CommentAdapter;
import app.prinenix.view.adapter.FullReviewAdapter;
import app.prinenix.view.adapter.HorizontalWideImageWithContentAdapter;
import app.prinenix.view.adapter.NewsRelatedAssetAdapter;
import app.prinenix.view.adapter.TagAdapter;
import app.prinenix.view.dialog.EarnWithRateDialog;
import app.prinenix.view.dialog.JoinVipDialog;
import app.prinenix.view.dialog.LoginDialog;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ExpirationEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.smb.glowbutton.GlowButton;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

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
 * Acts as the player's callback so UniversalVideoView can report start, buffering, pause and scale
 * changes. Every one of those callbacks below is empty or only logs, so fullscreen state is
 * tracked by onConfigurationChanged instead of by onScaleChange.
 */
public class SingleNews extends AppCompatActivity implements UniversalVideoView.VideoViewCallback{

    /**
     * Bundle key that onSaveInstanceState writes mSeekPosition under and onRestoreInstanceState
     * reads it back from; both sides must use this same key or the restored position silently
     * becomes 0.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    MainActivity.UnityAdsListener myAdsListener;
    /**
     * Ad network for the small in-article banner container addSmallAd. It starts as "unityAd" and
     * is replaced in getData only when the news JSON carries adsSource1, after
     * AdsCompatHelper.resolveAdsSource has mapped the raw value.
     */
    private String adsSource1 ="unityAd";
    /**
     * Ad network for the larger inline slot addAd when no house image ad is configured. It starts
     * as "unityAd" and getData overwrites it from the article's adsSource2 value, mapped the same
     * way as adsSource1.
     */
    private String adsSource2 ="unityAd";
    private boolean isVungle =false;

    /**
     * Interstitial handed back by the AdColony request callback; showBetweenAd calls show on it
     * only after adcolonyFullpage has been set, so the two fields are always written together in
     * onRequestFilled.
     */
    private AdColonyInterstitial adcolonyAd;
    private AdColonyInterstitialListener listener;
    /**
     * Becomes true once an AdColony interstitial request has filled; it is never set back to false
     * in this class, so after the first fill showBetweenAd keeps calling show on whatever
     * adcolonyAd currently holds.
     */
    private boolean adcolonyFullpage = false;
    /**
     * Created and cached in onCreate only when full-page ads are enabled and the source is
     * "chartboost"; in every other case it stays null, which is why showBetweenAd checks it before
     * showing.
     */
    Interstitial chartboostInterstitial;
    private ProgressBar readProgressBar;
    private ProgressBar dailyRateProgressBar;
    private LinearLayout tocCard;
    private LinearLayout tocHeader;
    private LinearLayout tocList;
    private LinearLayout summaryCard;
    private LinearLayout summaryList;
    private CardView writeAnalysisCard;
    private View writeAnalysisAccent;
    private LinearLayout writeAnalysisIconBox;
    private TextView writeAnalysisTitle;
    private TextView writeAnalysisSub;
    private TextView writeAnalysisReward;
    private LinearLayout writeAnalysisBox;
    private TextView rateCardButton;
    private TextView rateCoinChip;
    private TextView newsLikeCount;
    private LinearLayout sentimentCard;
    private TextView sentimentSummary;
    private ProgressBar sentimentProgress;
    private TextView dailyRateProgressText;
    private ImageView tocChevron;
    private ImageView headerShare;
    private ImageView headerBookmark;
    private LinearLayout relatedAssetsSection;
    private RecyclerView recyclerRelatedAssets;
    private LinearLayout newsAdBox;
    private TextView newsAdLabel;
    /**
     * Entries currently shown in the table of contents. buildToc replaces the list even when the
     * card views are missing, and getData checks that it is empty before letting the short
     * description's headings build the table instead.
     */
    private ArrayList<NewsHtmlHelper.TocItem> currentTocItems = new ArrayList<>();
    /**
     * True means tocList is visible and the chevron sits at 0 degrees; false hides the list and
     * turns the chevron to 180 degrees. Tapping tocHeader flips it and applyTocExpandedState
     * redraws both.
     */
    private boolean tocExpanded = true;
    /**
     * Like count shown beside the thumb. getData resets it from likeCount or rateCount, and
     * likeNews adds one after a successful like without refetching, so the shown number is the
     * server value plus this session's own like.
     */
    private int newsLikeCountValue = 0;
    private boolean isAppLovin=false, isStartApp=false;
    View view1, view2;
    private Toolbar mToolbar;
    ImageView vipNewsImage;
    private ImageView toolbarBack,toolbarShare,toolbarZoomin,toolbarZoomout,toolbarBookmark;
    private TextView toolbarTitle;

    LottieAnimationView progressBar;
    LinearLayout rateLayout;
    private LinearLayout levelLayout, addAd,addSmallAd;
    /**
     * isLiked decides whether a rate tap posts a like or only shows an "already liked" notice;
     * isFullscreen is written by onConfigurationChanged and read by onBackPressed to decide
     * between leaving fullscreen and finishing.
     */
    private boolean isLiked=false, isFullscreen, isFullpageVideo, tapsellFullpageReady = false;
    CircularNetworkImageView rate;
    private ProgressBar progressRate;
    Button retry, downloads;
    /**
     * News id used in the GET URL and as articleId in the like, comment and bookmark posts. It
     * stays null when neither an "id" extra nor a valid deep link supplied one.
     */
    String id;
    private String url;
    RelativeLayout container, bottomAdview;
    private LinearLayout contentLayout;
    JSONArray similarNews;
    private JSONArray reviews;
    ConnectionDetector cd;
    TextView noNetTxt, date, title, levelText, viewCount;
    private TextView htmlshortcontent, timeCount;
    TextView content;
    private TextView noReview, similarText, reviewTxt, commentText;
    TextView cardMoreReview;
    CardView cardMoreComment;
    Typeface fatype;
    private Typeface faNumTypeface;
    private Typeface headlineTypeface;
    ImageView mainImage, send;
    private ImageView timeImage, eyeImage;
    private TextView htmlTextView;
    EditText cmText;
    CardView cardReview, cardAd,cardAdsmall;
    ImageView adImage,adImageSmall;
    FrameLayout mVideoLayout;
    private LinearLayout nonet;
    /**
     * Video position saved in onPause while the video is playing and carried across recreation
     * through the saved-state bundle; any positive value is sought to before playback starts
     * again.
     */
    private int mSeekPosition;
    /**
     * Height matching a 720 by 405 frame at the video layout's current width, computed inside the
     * posted runnable of setVideoAreaSize once the layout has a real width.
     */
    private int cachedHeight;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;
    Locale locale;
    Resources res;
    /**
     * Raw article fields taken from the response. contentText is later replaced by
     * NewsHtmlHelper's processed HTML and may gain a source line before rendering; contentImage
     * defaults to an empty string when the news object has no image.
     */
    private String contentTitle,contentImage="",contentText="",shortDescriptionText="";
    RelativeLayout bottomLayout;
    LinearLayout timeLayout;
    AdView mAdView,mAdViewSmall;
    private AdView mAdViewLarge;
    RecyclerView tagRecycler, recyclerComment, recyclerTahlil, recyclerMoreNews;
    private TagAdapter tagAdapter;
    private CommentAdapter commentAdapter;
    NestedScrollView nestedScrollview;
    private SpannableStringBuilder htmlSpannable;
    GlowButton myGlowButton;
    RelativeLayout joinClub;
    RelativeLayout moreNewsLayout, commentLayout, tahlilLayout;
    private TextView noComment;
    /**
     * allObj is the first element of the response's content array and obj is its "news" object.
     * The similar-news list is read from allObj, every other article field from obj.
     */
    private JSONObject allObj, obj;
    Location location;
    LinearLayout moreComments;
    LinearLayout moreReviews;
    Configuration newConfig;
    private InterstitialAd mInterstitialAd;
    /**
     * Copied from the article's isClub flag in getData, false when the flag is missing. Together
     * with the user's club membership it decides whether reviews are listed or replaced by a
     * membership notice.
     */
    private boolean isClub=false;
    private LinearLayout viewLayout;
    /**
     * Decides whether a bookmark tap calls the remove endpoint or the add endpoint. It changes
     * only when the server answers with status "200", so a failed request leaves both the flag and
     * the icons unchanged.
     */
    private boolean isBookmarked=false;



    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Order matters here: the layout must be set before any findViewById, bindRedesignViews must
     * run before the helpers and the theme code that read the redesign fields, and the three
     * AdView objects must exist before getData, because its response listener loads ads into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Persian uses its own layout; any other language value falls through to the _en layout,
        // so both layouts must define the same view ids that are looked up below.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            setContentView(R.layout.activity_singlenews);
        }else {
            setContentView(R.layout.activity_singlenews_en);
        }

        // The "id" extra takes priority; only when it is absent is the intent parsed as a deep
        // link, and a missing or invalid deep link leaves id null, so getData then requests a URL
        // ending in "null".
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("id") != null) {
            id = extras.getString("id");
        } else {
            DeepLinkParser.Result deepLink = DeepLinkParser.parse(getIntent());
            if (deepLink != null && deepLink.isValid()) {
                id = deepLink.id;
            }
        }

        cd = new ConnectionDetector(getApplicationContext());

        // Three asset fonts: a body font, a font with Persian-digit numerals that
        // applyPersianNumberTypefaces puts on counters and dates, and a heavy weight used for the
        // headline just below.
        fatype = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
        faNumTypeface = Typeface.createFromAsset(getAssets(), "fonts/DanaFaNum.ttf");
        headlineTypeface = Typeface.createFromAsset(getAssets(), "fonts/isans_black.ttf");
        nonet = findViewById(R.id.nonet);
        noNetTxt = findViewById(R.id.nonettext);
        retry = findViewById(R.id.retry);
        title = findViewById(R.id.titlee);
        if (headlineTypeface != null) {
            title.setTypeface(headlineTypeface, Typeface.BOLD);
        }
        title.setIncludeFontPadding(false);
        // Adds 1dp of extra spacing on top of a 1.12 line-height multiplier; for example at
        // density 3 the extra is 3px, so a 60px font line becomes about 60*1.12+3 = 70px with font
        // padding removed.
        title.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics()), 1.12f);

        noComment = findViewById(R.id.noComment);
        noReview = findViewById(R.id.noReview);
        similarText = findViewById(R.id.similarText);
        commentText = findViewById(R.id.commentText);
        levelText = findViewById(R.id.leveltext);
        date = findViewById(R.id.date);
        timeCount = findViewById(R.id.timeCount);
        mainImage = findViewById(R.id.mainImage);
        timeImage = findViewById(R.id.timeImage);
        send = findViewById(R.id.send);
        cmText = findViewById(R.id.cmText);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        contentLayout = findViewById(R.id.contentLayout);
        levelLayout = findViewById(R.id.levelLayout);
        container = findViewById(R.id.container);
        bottomAdview = findViewById(R.id.bottomAdview);
        timeLayout = findViewById(R.id.timeLayout);
        viewLayout = findViewById(R.id.viewLayout);
        viewCount = findViewById(R.id.viewCount);
        vipNewsImage = findViewById(R.id.vipNewsImage);
        myGlowButton = findViewById(R.id.myGlowButton);
        joinClub = findViewById(R.id.joinClub);

        // A stored value of exactly 1 shows the view counter row; any other value hides it for
        // every article, whatever the response contains.
        if(AppController.getInstance().getPrefManger().getShowViewCountNews()==1){
            viewLayout.setVisibility(View.VISIBLE);
        }else {
            viewLayout.setVisibility(View.GONE);
        }



        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        toolbarShare = mToolbar.findViewById(R.id.toolbar_share);
        toolbarZoomin = mToolbar.findViewById(R.id.toolbar_zoomin);
        toolbarZoomout = mToolbar.findViewById(R.id.toolbar_zoomout);
        toolbarBookmark = mToolbar.findViewById(R.id.toolbar_bookmark);

        //set toolbar
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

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
        cardReview = findViewById(R.id.cardReview);
        cardMoreComment = findViewById(R.id.cardMoreComment);
        cardAd = findViewById(R.id.card_ad);
        cardAdsmall = findViewById(R.id.card_adsmall);
        cardMoreReview = findViewById(R.id.cardMoreReview);
        adImage = findViewById(R.id.adImage);
        adImageSmall = findViewById(R.id.adImageSmall);
        eyeImage = findViewById(R.id.eyeImage);
        reviewTxt = findViewById(R.id.reviewTxt);
        progressRate = findViewById(R.id.progressRate);


        // The media controller is attached before any path is set; setVideoAreaSize sets the path
        // later, and only when the article has a video that is not "null".
        mVideoView = findViewById(R.id.videoView);
        mMediaController = findViewById(R.id.media_controller);
        mVideoView.setMediaController(mMediaController);



        mVideoLayout = findViewById(R.id.video_layout);
        htmlTextView = findViewById(R.id.content);
        htmlshortcontent = findViewById(R.id.shortcontent);
        htmlTextView.setTypeface(fatype);
        htmlshortcontent.setTypeface(fatype);
        // Body and short text size both come from the saved news-size preference, which the
        // text-size sheet writes, so a size chosen in one article carries over to the next one
        // opened.
        htmlTextView.setTextSize(AppController.getInstance().getPrefManger().getNewsSize());
        htmlshortcontent.setTextSize(AppController.getInstance().getPrefManger().getNewsSize());

        // Both body views get 4px of extra spacing plus a 1.28 multiplier; for example a 48px font
        // line becomes 48*1.28+4, about 65px.
        htmlTextView.setLineSpacing(4f, 1.28f);
        htmlshortcontent.setLineSpacing(4f, 1.28f);

        // bindRedesignViews fills the optional redesign fields first; the helpers after it read
        // those fields and check them for null, so a layout that lacks one of these views simply
        // skips that feature instead of crashing.
        bindRedesignViews();
        setupNewsToolbar();
        setupReadingProgress();
        setupTextSizeControls();
        setupPageActions();
        refreshDailyRateProgress();
        applyPersianNumberTypefaces();
        setupPersianLayout();



        //--Dark-Light Mode
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

            // Each theme branch colours the older views directly and then calls
            // applyRedesignDarkMode, which styles the redesign cards and re-syncs the bookmark
            // icons for the chosen theme.
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.news_bg_dark));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));
            htmlTextView.setTextColor(getResources().getColor(R.color.news_body_dark));
            htmlshortcontent.setTextColor(getResources().getColor(R.color.news_body_dark));
            reviewTxt.setTextColor(getResources().getColor(R.color.news_text_primary_dark));
            viewCount.setTextColor(getResources().getColor(R.color.news_text_secondary_dark));
            noReview.setTextColor(getResources().getColor(R.color.news_text_secondary_dark));
            commentText.setTextColor(getResources().getColor(R.color.white));
            similarText.setTextColor(getResources().getColor(R.color.news_text_primary_dark));
            noComment.setTextColor(getResources().getColor(R.color.white));
            cmText.setBackground(getResources().getDrawable(R.drawable.border_radius_dark));
            cmText.setTextColor(getResources().getColor(R.color.whitee));
            cmText.setHintTextColor(getResources().getColor(R.color.whitee));
            timeCount.setTextColor(getResources().getColor(R.color.news_text_secondary_dark));
            date.setTextColor(getResources().getColor(R.color.news_text_secondary_dark));
            title.setTextColor(getResources().getColor(R.color.news_text_primary_dark));
            eyeImage.setImageResource(R.drawable.ic_remove_red_eye_white_24dp);
            timeImage.setImageResource(R.drawable.ic_chrome_reader_mode_white_24dp);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.news_bg_dark));
            bottomAdview.setBackgroundColor(getResources().getColor(R.color.news_bg_dark));
            container.setBackgroundColor(getResources().getColor(R.color.news_bg_dark));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            applyRedesignDarkMode(true);

        } else {

            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.news_bg_light));
            bottomAdview.setBackgroundColor(getResources().getColor(R.color.news_bg_light));
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.news_bg_light));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
            similarText.setTextColor(getResources().getColor(R.color.news_text_primary_light));
            htmlTextView.setTextColor(getResources().getColor(R.color.news_body_light));
            htmlshortcontent.setTextColor(getResources().getColor(R.color.news_body_light));
            noReview.setTextColor(getResources().getColor(R.color.grayText));
            commentText.setTextColor(getResources().getColor(R.color.grayText));
            noComment.setTextColor(getResources().getColor(R.color.grayText));
            cmText.setBackground(getResources().getDrawable(R.drawable.border_radius));
            cmText.setTextColor(getResources().getColor(R.color.grayText3));
            cmText.setHintTextColor(getResources().getColor(R.color.grayText3));
            reviewTxt.setTextColor(getResources().getColor(R.color.news_text_primary_light));
            timeCount.setTextColor(getResources().getColor(R.color.news_text_secondary_light));
            viewCount.setTextColor(getResources().getColor(R.color.news_text_secondary_light));
            eyeImage.setImageResource(R.drawable.ic_remove_red_eye_grey_700_24dp);
            date.setTextColor(getResources().getColor(R.color.news_text_secondary_light));
            title.setTextColor(getResources().getColor(R.color.news_text_primary_light));
            timeImage.setImageResource(R.drawable.ic_chrome_reader_mode_grey_700_24dp);
            applyRedesignDarkMode(false);
        }

        //load full page ad
        if(!MembershipAds.shouldSkipInterstitial() && AppController.getInstance().getPrefManger().getShowFullPageAdsense().compareTo("1")==0){
            // Runs only when membership does not skip interstitials and the full-page flag is the
            // string "1". The global ads-source preference picks the network here, and
            // showBetweenAd later shows what was prepared.
            if(AppController.getInstance().getPrefManger().getAdsSource().compareTo("admob")==0){
                      AdRequest adRequest = new AdRequest.Builder().build();
                      InterstitialAd.load(this, AppController.getInstance().getPrefManger().getAdsenseUnitFullPage(), adRequest, new InterstitialAdLoadCallback() {
                          @Override
                          public void onAdLoaded(InterstitialAd interstitialAd) {
                              // Keeping the loaded ad lets showBetweenAd show it on a later pause;
                              // a failed load clears the field, so showBetweenAd starts a fresh
                              // load instead of trying to show.
                              mInterstitialAd = interstitialAd;
                              Log.i("fullpagegoogle","onAdLoaded");
                          }
                          @Override
                          public void onAdFailedToLoad(LoadAdError loadAdError) {
                              Log.i("fullpagegoogle",loadAdError.getMessage());
                              mInterstitialAd = null;
                          }
                      });
            }else if(AppController.getInstance().getPrefManger().getAdsSource().compareTo("vungle")==0){
                // Loading is skipped when the SDK is not initialised; both callbacks ignore the
                // result because showBetweenAd asks Vungle.canPlayAd before it plays anything.
                if (Vungle.isInitialized()){
                    Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleFullpage(), new LoadAdCallback() {
                        @Override
                        public void onAdLoad(String placementReferenceId) {

                        }

                        @Override
                        public void onError(String placementReferenceId, VungleException exception) {

                        }
                    });
                }
            }else if(AppController.getInstance().getPrefManger().getAdsSource().compareTo("chartboost")==0){
                // The interstitial is built with a mediation descriptor and cached immediately so
                // it is ready for showBetweenAd; all of its callbacks are empty, so load or show
                // failures go unnoticed here.
                Mediation m = new Mediation("Mediation","1.0.0","1.0.0.1");
                chartboostInterstitial = new Interstitial("interstitial_ad", new InterstitialCallback() {
                    @Override
                    public void onAdClicked(@NonNull ClickEvent clickEvent, @org.jetbrains.annotations.Nullable ClickError clickError) {

                    }

                    @Override
                    public void onAdDismiss(@NonNull DismissEvent dismissEvent) {

                    }

                    @Override
                    public void onAdExpired(@NonNull ExpirationEvent expirationEvent) {

                    }

                    @Override
                    public void onAdLoaded(@NonNull CacheEvent cacheEvent, @org.jetbrains.annotations.Nullable CacheError cacheError) {

                    }

                    @Override
                    public void onAdRequestedToShow(@NonNull ShowEvent showEvent) {

                    }

                    @Override
                    public void onAdShown(@NonNull ShowEvent showEvent, @org.jetbrains.annotations.Nullable ShowError showError) {

                    }

                    @Override
                    public void onImpressionRecorded(@NonNull ImpressionEvent impressionEvent) {

                    }
                },m);
                chartboostInterstitial.cache();
            }else if(!AppController.getInstance().getPrefManger().getAdsSource().equals("unityAd")){
                 if(AppController.getInstance().getPrefManger().getAdsSource().compareTo("tapsell")==0){
                     // preload tapsell interstitial slot so it is ready whenever
                     // SingleNews decides to show a fullpage ad.
                     TapsellAds.preloadInterstitial(this, TapsellAds.interstitialZone());
                 }else if(AppController.getInstance().getPrefManger().getAdsSource().compareTo("adColony")==0){
                     // After a request fills, the ad and its ready flag are stored together;
                     // closing an ad immediately requests the next one with this same listener, so
                     // adcolonyAd is refilled for the following interstitial.
                     listener = new AdColonyInterstitialListener() {
                         // Ad passed back in request filled callback, ad can now be shown

                         @Override
                         public void onRequestFilled(AdColonyInterstitial ad) {
                             adcolonyAd = ad;
                             adcolonyFullpage = true;
                         }

                         // Request the next ad once the current one is closed
                         @Override
                         public void onClosed(AdColonyInterstitial ad) {
                             super.onClosed(ad);
                             AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyFullpage(), listener);
                         }
                     };

                     AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyFullpage(), listener);
                 }

             }
        }

        //set cardReview
        cardReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWriteAnalysis();
            }
        });

        // The review card, the write-analysis card and its inner box all route to
        // openWriteAnalysis, so each entry point gets the same login check and opens the same
        // review screen.
        View.OnClickListener analysisEntryClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWriteAnalysis();
            }
        };
        if (writeAnalysisCard != null) {
            writeAnalysisCard.setOnClickListener(analysisEntryClick);
        }
        if (writeAnalysisBox != null) {
            writeAnalysisBox.setOnClickListener(analysisEntryClick);
        }

        //set cardMoreReview
        cardMoreReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the screen with every review for this news id; getData itself
                        // lists at most the first 20.
                        Intent i = new Intent(SingleNews.this,AllReviewsActivity.class);
                        i.putExtra("id",id);
                        startActivity(i);
                    }
                });

        // The thumb icon and the card button share triggerRateNews, which checks login and isLiked
        // before anything is posted.
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerRateNews();
            }
        });
        if (rateCardButton != null) {
            rateCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    triggerRateNews();
                }
            });
        }

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getData checks connectivity again and shows the no-network view if the device is
                // still offline, so retry can be tapped repeatedly.
                getData();
            }
        });


        //set send(to send comment)
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs login and more than 15 characters: an empty box and 1 to 15 characters get
                // two different toasts, for example "nice article" (12 characters) is rejected as
                // too short while any text of 16 or more is posted.
                if(AppController.getInstance().getPrefManger().getLogin()){
                    if(cmText.getText().toString().length()>0){
                        if(cmText.getText().toString().length()>15){
                            sendComment(cmText.getText().toString());
                        }else {
                            if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                                Toast.makeText(SingleNews.this, Lang.t("نظرتون خیلی کوتاهه.", "Your comment is too short."), Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(SingleNews.this, "Your commnet is too short", Toast.LENGTH_LONG).show();
                            }

                        }
                    }else {
                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                            Toast.makeText(SingleNews.this, Lang.t("چیزی برای نظر دادن ننوشته اید.", "You haven't written anything to post."), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(SingleNews.this, "You have not written anything to comment.", Toast.LENGTH_LONG).show();
                        }

                    }
                }else {
                    AuthGate.requireLogin(SingleNews.this, getString(R.string.auth_login_comment));
                }

            }
        });
        // addAd is the inline slot and addSmallAd the small banner container; setupNewsAdSlot
        // needs addAd, so both are found before it runs.
        addAd = findViewById(R.id.addAd);
        addSmallAd = findViewById(R.id.addSmallAd);
        setupNewsAdSlot();
        // Three AdMob views share the main unit id: an adaptive banner sized for addAd that
        // getData also reuses for the sticky bottom ad, a medium rectangle for the inline slot,
        // and an adaptive banner sized for addSmallAd.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(this, addAd));
        mAdViewLarge = new AdView(this);
        mAdViewLarge.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdViewLarge.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdViewSmall = new AdView(this);
        mAdViewSmall.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdViewSmall.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(this, addSmallAd));
        // The reward config is requested alongside the article, so the rate button may first show
        // stored coin values and change when loadNewsRewardConfig and the streak refresh answer.
        if(cd.isConnectingToInternet()){
            loadNewsRewardConfig();
            //get the news
            getData();
        }else {
            // Offline start: the loader and content are hidden and the no-network panel with its
            // retry button is shown instead.
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.","You're not connected to the internet."));
        }
    }

    /**
     * Converts dp to pixels by the display density and rounds, for example 16dp at density 2.75
     * gives 44px.
     */
    private int toPixelUnits(int dimen) {
        final float scale = getResources().getDisplayMetrics().density;
        return Math.round(dimen * scale);
    }

    /**
     * Loads the adaptive banner into the inline ad container.
     */
    private void smallAddShow(){
        // The listener is set after loadAd is called. Removing mAdView before adding it keeps a
        // repeated onAdLoaded from adding the same child twice to addAd, and any exception from
        // that view change is ignored.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                Log.d("ad", "added");
                try {
                    addAd.removeView(mAdView);
                    addAd.addView(mAdView);
                }catch (Exception e){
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
        // Every resource lookup in the activity goes through this context, so wrapping it here
        // makes strings and layouts resolve with the locale chosen by LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    /**
     * Posts a comment on this news.
     */
    public void sendComment(String commentText) {
        // Posted as form parameters with the user token and the app language in the "local"
        // header. Status "200" clears the box and shows a success toast, "400" shows the error
        // toast, and any other status or unparsable body shows nothing.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/comment/", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject obj;
                Log.d("see 2",response.toString());
                try {
                    obj = new JSONObject(response);
                    if (obj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SingleNews.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    }else if(obj.getString("status").compareTo("200")==0){
                        cmText.setText("");
                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                            Toasty.success(getApplicationContext(),Lang.t("پیام شما با موفقیت ارسال شد و پس از تایید به نمایش گذاشته می شود. با تشکر","Your message was sent and will appear once approved. Thank you.")).show();
                        }else {
                            Toasty.success(getApplicationContext(),"Your comment successfully sent.").show();
                        }

                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // For server errors with a body, the body is decoded with the response charset,
                // falling back to UTF-8, only for logging; every failure path ends in the same
                // generic error toast.
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(SingleNews.this, R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local",AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("comments", commentText);
                params.put("type","Comment");
                params.put("articleId",id);

                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Method used to change null parameter to empty string ("").
     */
    private Map<String, String> checkParams(Map<String, String> map){
        // Replacing the value of a key that is already present does not change a HashMap's
        // structure, so it is allowed while iterating entrySet. For example {articleId=null}
        // becomes {articleId=""} before the request is encoded.
        for(Map.Entry<String, String> pairs : map.entrySet()){
            if(pairs.getValue()==null){
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    //get the news from the web and show it.
    private void getData(){
        // The loader shows first and the URL is rebuilt from id on every call, so retry uses the
        // same id. All parsing sits in one try; a JSONException stops rendering at that point,
        // except in sections that have their own try blocks.
        progressBar.setVisibility(View.VISIBLE);
        url = ServerUrls.URL+"news/"+id;
        Log.d("viewurl",url);
        if(cd.isConnectingToInternet()) {
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // Before any parsing, the loader is hidden and the content, rate area and
                    // separators are shown, so a response that fails to parse still leaves the
                    // page visible but partly empty.
                    Log.d("see response", " -- " + response.toString());
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    toolbarZoomin.setVisibility(View.VISIBLE);
                    toolbarZoomout.setVisibility(View.GONE);
                    setupTextSizeControls();
                    toolbarShare.setVisibility(View.GONE);
                    nestedScrollview.setVisibility(View.VISIBLE);
                    rateLayout.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    try{
                        // Only the first element of the content array is used; further elements
                        // are ignored.
                        JSONArray jsonArray = response.getJSONArray("content");
                        if(jsonArray.toString().compareTo("0")!=0){
                            allObj  =jsonArray.getJSONObject(0);
                            obj = allObj.getJSONObject("news");

                            // The toolbar bookmark stays hidden; the same listener is wired to it
                            // and to headerBookmark, and the icons are updated only when the
                            // response actually carries isBookmarked.
                            toolbarBookmark.setVisibility(View.GONE);
                            if (obj.has("isBookmarked")) {
                                if (obj.getBoolean("isBookmarked")) {
                                    isBookmarked = true;
                                    syncBookmarkIcon(true);
                                } else {
                                    isBookmarked = false;
                                    syncBookmarkIcon(false);
                                }
                            }
                            View.OnClickListener onClickListenerBookmark = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Each tap reads isBookmarked at that moment, so after a
                                    // successful add the next tap removes, and the other way
                                    // round.
                                    if(isBookmarked){
                                        String url = ServerUrls.URL+"users/remove-article-bookmark/";
                                        deleteBookmark(url);
                                    }else {
                                        String url = ServerUrls.URL+"users/article-bookmark/";
                                        setBookmark(url);
                                    }
                                }
                            };
                            toolbarBookmark.setOnClickListener(onClickListenerBookmark);
                            if (headerBookmark != null) {
                                headerBookmark.setOnClickListener(onClickListenerBookmark);
                            }

                            // title is read with getString, so a news object without it throws to
                            // the outer catch and nothing below renders; image is optional and
                            // keeps its empty default.
                            contentTitle = obj.getString("title");
                            if(obj.has("image")){
                                contentImage = obj.getString("image");
                            }

                            //Get all ads dynamically (from web)
                            if(obj.has("adsSource1")){
                                // Per-article sources override the defaults for the two in-article
                                // slots only; interstitials keep using the global source
                                // preference.
                                adsSource1 = AdsCompatHelper.resolveAdsSource(obj.getString("adsSource1"));
                            }
                            if(obj.has("adsSource2")){
                                adsSource2 = AdsCompatHelper.resolveAdsSource(obj.getString("adsSource2"));
                            }

                            // The sticky bottom ad reuses mAdView; bottomAdview becomes visible
                            // only once an ad has actually loaded, so a failed request leaves no
                            // empty bar.
                            if(AppController.getInstance().getPrefManger().getShowStickyAd()) {
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mAdView.loadAd(adRequest);
                                mAdView.setAdListener(new AdListener(){
                                    @Override
                                    public void onAdLoaded() {
                                        Log.d("ad", "added");
                                        try {
                                            bottomAdview.setVisibility(View.VISIBLE);
                                            bottomAdview.removeView(mAdView);
                                            bottomAdview.addView(mAdView);

                                        }catch (Exception e){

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

                            // All ad steps share this try, and any exception in it is swallowed,
                            // so a failing ad SDK call never stops the reading time, text and
                            // other sections below from rendering.
                            try{
                                //use small ad inside news
                                if(AppController.getInstance().getPrefManger().getHaveAdInsideNewsSmall()==1){

                                    // A stored 1 means a house image ad replaces the network small
                                    // banner. The image height is a quarter of the screen width,
                                    // for example 270px on a 1080px-wide screen.
                                    addSmallAd.setVisibility(View.GONE);
                                    cardAdsmall.setVisibility(View.VISIBLE);
                                    adImageSmall.getLayoutParams().height = (int)(((AppController)getApplicationContext()).getScreenWidth()*0.25);

                                    Glide.with(getApplicationContext())
                                            .load(AppController.getInstance().getPrefManger().getInsideNewsAdImageSmall())
                                            .thumbnail(1f)
                                            .into(adImageSmall);

                                    cardAdsmall.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Type "1" treats the stored URL value as a news id
                                            // and opens another SingleNews with it; any other type
                                            // opens the value as a link in a custom tab.
                                            if( AppController.getInstance().getPrefManger().getInsideNewsAdTypeSmall().compareTo("1")==0){
                                                Intent i = new Intent(SingleNews.this,SingleNews.class);
                                                i.putExtra("id",AppController.getInstance().getPrefManger().getInsideNewsAdUrlSmall());
                                                startActivity(i);
                                            }else {
                                                CustomTabs.openTab(SingleNews.this,AppController.getInstance().getPrefManger().getInsideNewsAdUrlSmall());
                                            }

                                        }
                                    });

                                }else {
                                    if (AppController.getInstance().getPrefManger().getShowAdsense().compareTo("1") == 0) {
                                        // Network small banners appear only when the adsense flag
                                        // is "1"; adsSource1 chooses the network, and each branch
                                        // places its banner view into addSmallAd.
                                        if (adsSource1.compareTo("admob") == 0) {
                                            addSmallAd.setVisibility(View.VISIBLE);
                                            cardAdsmall.setVisibility(View.GONE);
                                            AdRequest adRequest = new AdRequest.Builder().build();
                                            mAdViewSmall.loadAd(adRequest);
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
                                        } else if (adsSource1.compareTo("tapsell") == 0) {
                                            // Tapsell places the banner itself and gets no
                                            // completion callback here, unlike the inline call for
                                            // addAd below.
                                            TapsellAds.showBanner(SingleNews.this, TapsellAds.bannerZone(),
                                                    addSmallAd, 1, null);
                                        } else if (adsSource1.compareTo("unityAd") == 0) {
                                            // The banner is added at once and again by
                                            // UnityBannerListener when it loads; the listener
                                            // clears the container first, so only one copy
                                            // remains, and a load failure empties and hides
                                            // addSmallAd.
                                            UnityBannerListener unityBannerListener = new UnityBannerListener(addSmallAd);

                                            UnityBannerSize size = new UnityBannerSize(320, 50);
                                            BannerView bannerView = new BannerView(SingleNews.this, AppController.getInstance().getPrefManger().getUnityBanner(), size);
                                            bannerView.setListener(unityBannerListener);
                                            bannerView.load();

                                            addSmallAd.setVisibility(View.VISIBLE);
                                            addSmallAd.addView(bannerView);
                                        } else if (adsSource1.compareTo("adColony") == 0) {
                                            AdColonyAdViewListener listener = new AdColonyAdViewListener() {
                                                @Override
                                                public void onRequestFilled(AdColonyAdView ad) {
                                                    addSmallAd.addView(ad);
                                                }
                                            };

                                            // The AdColony banner is added only when the request
                                            // fills; with no fill nothing is added and addSmallAd
                                            // keeps its layout visibility.
                                            AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), listener, AdColonyAdSize.BANNER);
                                        } else if (adsSource1.compareTo("vungle") == 0) {
                                            // Both Vungle callbacks are empty. loadBanner starts
                                            // the request, and the banner is attached only when
                                            // canPlayAd already reports true right after it, so
                                            // nothing is shown when the placement is not ready at
                                            // that moment.
                                            LoadAdCallback loadAdCallback = new LoadAdCallback() {
                                                @Override
                                                public void onAdLoad(String id) {

                                                }

                                                @Override
                                                public void onError(String id, VungleException cause) {
                                                    // Called when an ad fails to load/download
                                                }
                                            };
                                            PlayAdCallback playCallback = new PlayAdCallback() {
                                                @Override
                                                public void creativeId(String creativeId) {

                                                }
                                                @Override
                                                public void onAdStart(String id) {

                                                }

                                                @Override
                                                public void onAdEnd(String id) {

                                                }

                                                @Override
                                                public void onAdClick(String id) {

                                                }

                                                @Override
                                                public void onAdRewarded(String id) {

                                                }

                                                @Override
                                                public void onAdLeftApplication(String id) {

                                                }

                                                @Override
                                                public void onAdViewed(String id) {

                                                }


                                                @Override
                                                public void onAdEnd(@NonNull String id,
                                                                    boolean completed, boolean isCTAClicked) {

                                                }

                                                @Override
                                                public void onError(String id, VungleException cause) {

                                                }
                                            };

                                            BannerAdConfig bannerAdConfig = new BannerAdConfig();
                                            bannerAdConfig.setAdSize(AdConfig.AdSize.BANNER);

                                            Banners.loadBanner(AppController.getInstance().getPrefManger().getVungleBanner(),
                                                    bannerAdConfig, loadAdCallback);

                                            bannerAdConfig.setAdSize(AdConfig.AdSize.BANNER);
                                            if (Banners.canPlayAd(AppController.getInstance().getPrefManger().getVungleBanner(),
                                                    bannerAdConfig.getAdSize())) {
                                                // Succesfully loaded ad(s)
                                                VungleBanner vungleBanner = Banners.getBanner(AppController.getInstance().getPrefManger().getVungleBanner(),
                                                        bannerAdConfig, playCallback);
                                                addSmallAd.addView(vungleBanner);
                                                addSmallAd.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }

                                //use custom image ad inside news
                                if(AppController.getInstance().getPrefManger().getHaveAdInsideNews()==1){

                                    // A stored 1 means a house image ad fills the inline slot. The
                                    // card stays hidden until Glide delivers the image, and a
                                    // blank URL or a failed load hides the whole slot.
                                    addAd.setVisibility(View.GONE);
                                    cardAd.setVisibility(View.GONE);
                                    String insideImageUrl = AppController.getInstance().getPrefManger().getInsideNewsAdImage();
                                    if(insideImageUrl != null && !insideImageUrl.trim().isEmpty()){
                                        // Image height is 36% of the screen width, for example
                                        // about 388px on a 1080px-wide screen.
                                        adImage.getLayoutParams().height = (int)(((AppController)getApplicationContext()).getScreenWidth()*0.36);
                                        Glide.with(getApplicationContext())
                                                .load(insideImageUrl)
                                                .thumbnail(1f)
                                                .listener(new RequestListener<Drawable>() {
                                                    @Override
                                                    public boolean onLoadFailed(GlideException e, Object model,
                                                                                Target<Drawable> target, boolean isFirstResource) {
                                                        hideNewsAdSlot();
                                                        // Returning false in both callbacks lets Glide still
                                                        // apply its normal result to adImage; the callbacks
                                                        // only add the slot visibility changes.
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable resource, Object model,
                                                                                   Target<Drawable> target, DataSource dataSource,
                                                                                   boolean isFirstResource) {
                                                        // cardAd is made visible before revealNewsAdSlot,
                                                        // because the posted check inside it decides by
                                                        // cardAd's visibility.
                                                        cardAd.setVisibility(View.VISIBLE);
                                                        revealNewsAdSlot();
                                                        return false;
                                                    }
                                                })
                                                .into(adImage);

                                        cardAd.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Same rule as the small card: type "1" opens the
                                                // stored value as another news id, anything else
                                                // opens it in a custom tab.
                                                if( AppController.getInstance().getPrefManger().getInsideNewsAdType().compareTo("1")==0){
                                                    Intent i = new Intent(SingleNews.this,SingleNews.class);
                                                    i.putExtra("id",AppController.getInstance().getPrefManger().getInsideNewsAdUrl());
                                                    startActivity(i);
                                                }else {
                                                    CustomTabs.openTab(SingleNews.this,AppController.getInstance().getPrefManger().getInsideNewsAdUrl());
                                                }
                                            }
                                        });
                                    }else {
                                        hideNewsAdSlot();
                                    }
                                }else {
                                    // Without a house ad, adsSource2 chooses the network for
                                    // addAd; each branch either reveals the box once something is
                                    // inside addAd or hides the slot, and an unknown source hides
                                    // it.
                                    if(adsSource2.compareTo("vungle")==0){

                                        LoadAdCallback loadAdCallback = new LoadAdCallback() {
                                            @Override
                                            public void onAdLoad(String id) {

                                            }

                                            @Override
                                            public void onError(String id, VungleException cause) {
                                                // Called when an ad fails to load/download
                                            }
                                        };
                                        PlayAdCallback playCallback = new PlayAdCallback() {
                                            @Override
                                            public void creativeId(String creativeId) {

                                            }
                                            @Override
                                            public void onAdStart(String id) {

                                            }

                                            @Override
                                            public void onAdEnd(String id) {

                                            }

                                            @Override
                                            public void onAdClick(String id) {

                                            }

                                            @Override
                                            public void onAdRewarded(String id) {

                                            }

                                            @Override
                                            public void onAdLeftApplication(String id) {

                                            }

                                            @Override
                                            public void onAdViewed(String id) {

                                            }


                                            @Override
                                            public void onAdEnd(@NonNull String id,
                                                                boolean completed, boolean isCTAClicked) {

                                            }

                                            @Override
                                            public void onError(String id, VungleException cause) {

                                            }
                                        };

                                        // Same pattern as the small Vungle banner but with the
                                        // medium-rectangle size and placement; the slot is
                                        // revealed only if the placement is ready now, otherwise
                                        // hidden.
                                        BannerAdConfig bannerAdConfig = new BannerAdConfig();
                                        bannerAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);

                                        Banners.loadBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(),
                                                bannerAdConfig, loadAdCallback);

                                        bannerAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
                                        if (Banners.canPlayAd(AppController.getInstance().getPrefManger().getVungleMediumBanner(),
                                                bannerAdConfig.getAdSize())) {
                                            // Succesfully loaded ad(s)
                                            VungleBanner vungleBanner = Banners.getBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(),
                                                    bannerAdConfig, playCallback);
                                            addAd.addView(vungleBanner);
                                            addAd.setVisibility(View.VISIBLE);
                                            cardAd.setVisibility(View.GONE);
                                            revealNewsAdSlot();
                                        } else {
                                            hideNewsAdSlot();
                                        }

                                    }else if(adsSource2.compareTo("admob")==0){

                                        // The slot is hidden first and shown only in onAdLoaded,
                                        // so a request that fails or never answers leaves no empty
                                        // frame on the page.
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        addAd.setVisibility(View.GONE);
                                        cardAd.setVisibility(View.GONE);
                                        hideNewsAdSlot();
                                        mAdViewLarge.loadAd(adRequest);
                                        mAdViewLarge.setAdListener(new AdListener(){
                                            @Override
                                            public void onAdLoaded() {
                                                Log.d("ad", "added");
                                                try {
                                                    addAd.removeView(mAdViewLarge);
                                                    addAd.addView(mAdViewLarge);
                                                    addAd.setVisibility(View.VISIBLE);
                                                    revealNewsAdSlot();
                                                }catch (Exception e){

                                                }
                                            }
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                                Log.d("ad", "failed: "+loadAdError.getMessage());
                                                hideNewsAdSlot();
                                            }
                                            @Override
                                            public void onAdOpened() {
                                                Log.d("ad", "opend");
                                            }
                                            @Override
                                            public void onAdClosed() {
                                            }
                                        });

                                    }else if(adsSource2.compareTo("tapsell")==0){
                                        // The runnable reveals the box after Tapsell places its
                                        // banner; setupNewsAdSlot's hierarchy listener also
                                        // re-checks the box whenever a child is added to or
                                        // removed from addAd.
                                        TapsellAds.showBanner(SingleNews.this, TapsellAds.bannerZone(),
                                                addAd, 3,
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        revealNewsAdSlot();
                                                    }
                                                });
                                    }else if(adsSource2.compareTo("unityAd")==0){

                                        // Hidden first; UnityBannerListener reveals the slot in
                                        // onBannerLoaded because its container is addAd, and hides
                                        // it again if the banner fails to load.
                                        cardAd.setVisibility(View.GONE);
                                        addAd.setVisibility(View.GONE);
                                        hideNewsAdSlot();

                                        UnityBannerListener unityBannerListener = new UnityBannerListener(addAd);

                                        // Requested at 728 by 90, larger than the 320 by 50 small
                                        // banner above.
                                        UnityBannerSize size = new UnityBannerSize(728,90);
                                        BannerView bannerView = new BannerView(SingleNews.this, AppController.getInstance().getPrefManger().getUnityBanner(), size);
                                        bannerView.setListener(unityBannerListener);
                                        bannerView.load();
                                    }else if(adsSource2.compareTo("adColony")==0){
                                        // Hidden until AdColony fills the request; a fill adds the
                                        // view and reveals the box, no fill hides the slot.
                                        cardAd.setVisibility(View.GONE);
                                        addAd.setVisibility(View.GONE);
                                        hideNewsAdSlot();

                                        AdColonyAdViewListener listener = new AdColonyAdViewListener() {
                                            @Override
                                            public void onRequestFilled(AdColonyAdView ad) {
                                                addAd.addView(ad);
                                                addAd.setVisibility(View.VISIBLE);
                                                revealNewsAdSlot();
                                            }

                                            @Override
                                            public void onRequestNotFilled(AdColonyZone zone) {
                                                hideNewsAdSlot();
                                            }
                                        };

                                        AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), listener, AdColonyAdSize.MEDIUM_RECTANGLE);
                                    }else {
                                        // An unrecognised adsSource2 value hides the inline slot.
                                        hideNewsAdSlot();
                                    }
                                }

                            }catch (Exception e){

                            }
                            //============================================================

                            if(obj.has("readingTime")) {
                                // org.json returns the text "null" for a JSON null, so that value
                                // hides the reading-time row; otherwise the number goes into a
                                // string resource and faText converts it for Persian.
                                if(obj.getString("readingTime").compareTo("null")!=0){
                                    timeCount.setText(faText(getString(R.string.news_reading_minutes, obj.getString("readingTime"))));
                                }else {
                                    timeLayout.setVisibility(View.GONE);
                                }

                            }
                            // A "null" video keeps the still image; otherwise the image hides, the
                            // path is set after layout by setVideoAreaSize, and playback starts
                            // from mSeekPosition when a position was saved.
                            if(obj.has("video")){
                                if(obj.getString("video").compareTo("null")==0){
                                    mVideoLayout.setVisibility(View.GONE);
                                    mainImage.setVisibility(View.VISIBLE);
                                }else if (mVideoView != null) {
                                    mVideoLayout.setVisibility(View.VISIBLE);
                                    mainImage.setVisibility(View.GONE);
                                    setVideoAreaSize(obj.getString("video"));
                                    if (mSeekPosition > 0) {
                                        mVideoView.seekTo(mSeekPosition);
                                    }
                                    mVideoView.start();
                                }


                            }
                            if(obj.has("viewCount")) {
                                // A US-locale formatter with pattern "#,###" groups digits with
                                // commas before any Persian conversion, for example 12345 becomes
                                // "12,345"; a value that is not an integer falls back to the raw
                                // text.
                                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                                formatter.applyPattern("#,###");
                                try{
                                    viewCount.setText(faGroupedText(formatter.format(obj.getInt("viewCount")))
                                            + " " + getString(R.string.news_views_suffix));
                                }catch (Exception e){
                                    viewCount.setText(faText(obj.getString("viewCount")) + " " + getString(R.string.news_views_suffix));
                                }
                            }
                            // Reset to 0 before reading, so an article without likeCount or
                            // rateCount shows 0; likeCount wins when both are present.
                            newsLikeCountValue = 0;
                            if (obj.has("likeCount")) {
                                try {
                                    newsLikeCountValue = obj.getInt("likeCount");
                                } catch (Exception e) {
                                    // keep local count value
                                }
                            } else if (obj.has("rateCount")) {
                                try {
                                    newsLikeCountValue = obj.getInt("rateCount");
                                } catch (Exception e) {
                                    // keep local count value
                                }
                            }
                            updateNewsLikeCountUi();
                            //================================================================>set the Text
                            if(obj.has("text")) {
                                // Body and short description are only stored here; rendering
                                // happens after processing further down.
                                contentText = obj.getString("text");
                            }
                            if(obj.has("shortDescription")){

                                shortDescriptionText = obj.getString("shortDescription");
                            }
                            //=================================================================>set the Tags
                            ArrayList<String> tagList = new ArrayList<>();
                            // Tags collected here are later extended with the processed body's
                            // keywords; a tags value that is not an array throws to the outer
                            // catch and stops the rest of rendering.
                            if(obj.has("tags")){

                                for (int x=0;x<obj.getJSONArray("tags").length();x++){
                                    tagList.add(obj.getJSONArray("tags").getString(x));
                                }
                            }

                            //===============================================================>set the date

                            if(obj.has("insertTime")){
                                try{
                                    // In Persian the timestamp is parsed from its start with the
                                    // pattern shown, converted to a Persian calendar date and
                                    // formatted. Otherwise the part before 'T' is shown as it
                                    // comes. Any parse error is swallowed and leaves the date view
                                    // untouched.
                                    if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                                        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                        Date insertDate = inputDateFormat.parse(obj.getString("insertTime"));
                                        PersianDate pdate = new PersianDate(insertDate);
                                        PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y");
                                        date.setText(faText(pdformater1.format(pdate)));
                                    }else {
                                        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                        String insertDay = obj.getString("insertTime").split("T")[0];
                                        date.setText(faText("" + insertDay));
                                    }
                                }catch (Exception e){

                                }

                            }

                            //=================================================set the color to level and layout
                            if(obj.has("level")) {

                                // Only the exact values Elementary, Intermediate and Advanced show
                                // the pill, each with its own colour and label; an empty or other
                                // value leaves levelLayout as the layout defines it.
                                if (obj.getString("level").compareTo("") != 0) {
                                    GradientDrawable myGrad = new GradientDrawable();
                                    // The corner radius is 40dp converted to pixels, for example
                                    // 120px at density 3.
                                    myGrad.setCornerRadius(40 * getResources().getDisplayMetrics().density);

                                    if (obj.getString("level").compareTo("Elementary") == 0) {
                                        levelLayout.setVisibility(View.VISIBLE);
                                        myGrad.setColor(getResources().getColor(R.color.easy));
                                        levelLayout.setBackground(myGrad);
                                        levelText.setText(getString(R.string.easy));
                                    } else if (obj.getString("level").compareTo("Intermediate") == 0) {
                                        levelLayout.setVisibility(View.VISIBLE);
                                        myGrad.setColor(getResources().getColor(R.color.medium));
                                        levelLayout.setBackground(myGrad);
                                        levelText.setText(getString(R.string.medium));
                                    } else if (obj.getString("level").compareTo("Advanced") == 0) {
                                        levelLayout.setVisibility(View.VISIBLE);
                                        myGrad.setColor(getResources().getColor(R.color.hard));
                                        levelLayout.setBackground(myGrad);
                                        levelText.setText(getString(R.string.hard));
                                    }
                                }
                            }
                            //==============================================================


                            //======================================================================set the like state
                            if(obj.has("isLiked")){
                                // A missing isLiked counts as not liked; updateRateButtonsUi then
                                // switches the card button between its done style and its reward
                                // style.
                                if(obj.getBoolean("isLiked")){
                                    isLiked=true;
                                    rate.setImageResource(R.drawable.thumbs_up_fill);
                                }else {
                                    isLiked=false;
                                    rate.setImageResource(R.drawable.thumbs_up);
                                }

                            }else {
                                isLiked=false;
                                rate.setImageResource(R.drawable.thumbs_up);
                            }
                            updateRateButtonsUi();

                            //=================================================================>share Content
                            toolbarShare.setVisibility(View.GONE);
                            // The share text holds the title, a read-in-app line, the deep link
                            // from DeepLinkParser.newsShareUrl and a store link chosen by
                            // ServerUrls.Market, with separate links for "bazar" and "myket" and
                            // one for any other value; it is sent through the system chooser.
                            View.OnClickListener onClickListenerShare = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String shareLink = DeepLinkParser.newsShareUrl(id);
                                    String shareBody = ServerUrls.Market.compareTo("bazar")==0 ?
                                            contentTitle + "\n"+getString(R.string.readinconigraam)+"\n" + shareLink +
                                                    "\n" + getString(R.string.downloadcoingram) + "\nhttps://cafebazaar.ir/app/app.prinenix/" :
                                            ServerUrls.Market.compareTo("myket")==0 ?
                                                    contentTitle + "\n"+getString(R.string.readinconigraam)+"\n" + shareLink +
                                                            "\n" + getString(R.string.downloadcoingram) + "\nhttps://myket.ir/app/app.prinenix" :
                                                    contentTitle + "\n"+getString(R.string.readinconigraam)+"\n" + shareLink +
                                                            "\n" + getString(R.string.downloadcoingram) + "\nhttps://play.google.com/store/apps/details?id=app.prinenix";
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharenews));
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sharenews)));
                                }
                            };
                            toolbarShare.setOnClickListener(onClickListenerShare);
                            if (headerShare != null) {
                                headerShare.setOnClickListener(onClickListenerShare);
                            }

                            //========================================================================set title and image
                            Log.e("contentTitle", contentTitle + " --");
                            // A null title becomes empty and surrounding spaces are trimmed; the
                            // toolbar copy stays hidden until the reading-progress listener shows
                            // it.
                            String displayTitle = contentTitle == null ? "" : contentTitle.trim();
                            title.setText(faText(displayTitle));
                            if (toolbarTitle != null) {
                                toolbarTitle.setText(faText(displayTitle));
                            }



                            // The main image is 52% of the screen width tall and the screen width
                            // minus 28dp wide, for example 561px by 996px on a 1080px screen at
                            // density 3.
                            Glide.with(getApplicationContext()).load(contentImage).thumbnail(1f).into(mainImage);
                            mainImage.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.52);
                            mainImage.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth()- 28 * getResources().getDisplayMetrics().density);
                            // The video area is 28% of the screen height here;
                            // onConfigurationChanged uses its own heights after rotation.
                            mVideoLayout.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.28);

                            // NewsHtmlHelper.process returns theme-aware HTML, the
                            // table-of-contents entries and SEO keywords. Keywords not already in
                            // tagList are appended, so a word that is both a tag and a keyword
                            // appears once.
                            NewsHtmlHelper.ProcessResult processedContent =
                                    NewsHtmlHelper.process(
                                            contentText,
                                            AppController.getInstance().getPrefManger().getIsDarkMode());
                            contentText = processedContent.html;
                            for (String keyword : processedContent.seoKeywords) {
                                if (!tagList.contains(keyword)) {
                                    tagList.add(keyword);
                                }
                            }
                            // The table is built from the body's headings first; the summary card
                            // is hidden for every article.
                            buildToc(processedContent.tocItems);
                            if (summaryCard != null) {
                                summaryCard.setVisibility(View.GONE);
                            }
                            // Symbols come from the full tag list including keywords, and each
                            // symbol starts its own price request in loadRelatedAssets.
                            ArrayList<String> relatedSymbols = NewsHtmlHelper.detectSymbolsFromTags(tagList);
                            loadRelatedAssets(relatedSymbols);
                            // Horizontal list whose reverseLayout is true in Persian, so the first
                            // tag sits at the right edge; nested scrolling is off because the list
                            // lives inside the NestedScrollView.
                            if(tagList.size()>0){
                                try{
                                    tagAdapter = new TagAdapter(SingleNews.this,tagList,1);
                                    RecyclerView.LayoutManager tagMangManager = new LinearLayoutManager(getApplicationContext(),
                                            RecyclerView.HORIZONTAL, isFaLang());
                                    tagRecycler.setLayoutManager(tagMangManager);
                                    setupRtlHorizontalRecycler(tagRecycler);
                                    tagRecycler.setAdapter(tagAdapter);
                                    tagRecycler.setNestedScrollingEnabled(false);
                                }catch (Exception e){

                                }
                            }

                            //==========================================================================
                            if(obj.has("comment")){
                                // Every comment needs commentId, comments, dateCreated and a user
                                // object with userId, username and userImage; a missing key throws
                                // to the outer catch, so the sections after this one stay empty.
                                JSONArray comments = obj.getJSONArray("comment");
                                if(comments.length()>0){
                                    Log.d("commm",comments.toString() +" -");
                                    ArrayList<Comment> list = new ArrayList<>();
                                    for (int c=0;c<comments.length();c++){
                                        JSONObject ob = comments.getJSONObject(c);
                                        Comment comment = new Comment();
                                        comment.setCmid(ob.getString("commentId"));
                                        comment.setComment(ob.getString("comments"));
                                        comment.setDate(ob.getString("dateCreated"));
                                        comment.setUserId(ob.getJSONObject("user").getString("userId"));
                                        comment.setUserRealName(ob.getJSONObject("user").getString("username"));
                                        comment.setUserPictureUrl(ob.getJSONObject("user").getString("userImage"));
                                        list.add(comment);
                                    }
                                    try{
                                        commentAdapter = new CommentAdapter(SingleNews.this,list);
                                        RecyclerView.LayoutManager comMangManager = new LinearLayoutManager(getApplicationContext());
                                        recyclerComment.setLayoutManager(comMangManager);
                                        recyclerComment.setAdapter(commentAdapter);
                                    }catch (Exception e){

                                    }
                                }
                           }

                            //======================================================checking sources
                            try{
                                // The first source's Persian or English title is appended after
                                // HTML processing, so it is not run through NewsHtmlHelper; any
                                // failure in this block is ignored.
                                if(obj.has("sources")){
                                    JSONArray jsonForSource = obj.getJSONArray("sources");
                                    JSONObject jsonForSource2 = jsonForSource.getJSONObject(0);
                                    if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                                        contentText = contentText+"\n"+Lang.t("منبع: ", "Source: ")+ jsonForSource2.getString("titleFa")+"\n";
                                    }else {
                                        contentText = contentText+"\nSource: "+ jsonForSource2.getString("titleEn")+"\n";
                                    }
                                }
                            }catch (Exception e){

                            }

                            //===========================================================================>set main text
                            if(contentText.compareTo("")!=0){
                                // An empty body leaves htmlTextView as it was. Images are loaded
                                // through OnlineImageGetter, and tapping one opens CompleteImage
                                // with its URL.
                                Spannable spanText = OnlineImageGetter.getSpannableHtmlWithImageGetter(htmlTextView,
                                        faHtml(contentText), getApplicationContext(), SingleNews.this);
                                OnlineImageGetter.setClickListenerOnHtmlImageGetter(spanText, new OnlineImageGetter.Callback() {
                                    @Override
                                    public void onImageClick(String url) {
                                        Intent i = new Intent(SingleNews.this, CompleteImage.class);
                                        i.putExtra("imgurl", url);
                                        startActivity(i);
                                    }
                                }, true);

                                htmlTextView.setText(spanText);
                                htmlTextView.setLinkTextColor(getResources().getColor(R.color.colorAccent));
                                // LinkMovementMethod makes the link spans in the rendered HTML
                                // respond to taps; the link colour is the accent colour.
                                htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                // Centering runs in a post, after the view has been laid out, and
                                // the text is set again so the adjusted image spans are drawn.
                                if (spanText instanceof SpannableStringBuilder) {
                                    SpannableStringBuilder centered = (SpannableStringBuilder) spanText;
                                    htmlTextView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            OnlineImageGetter.centerImageSpans(centered, htmlTextView);
                                            htmlTextView.setText(centered);
                                        }
                                    });
                                }
                            }
                            //===========================================================================>set short description
                            if (shortDescriptionText != null
                                    && shortDescriptionText.compareTo("null") != 0
                                    && !shortDescriptionText.trim().isEmpty()) {
                                // Skipped when null, the text "null" or blank, in which case the
                                // view is cleared; its headings build the table only when the body
                                // produced none.
                                NewsHtmlHelper.ProcessResult shortProcessed =
                                        NewsHtmlHelper.process(
                                                shortDescriptionText,
                                                AppController.getInstance().getPrefManger().getIsDarkMode());
                                if (currentTocItems.isEmpty() && !shortProcessed.tocItems.isEmpty()) {
                                    buildToc(shortProcessed.tocItems);
                                }
                                Spannable spanText = OnlineImageGetter.getSpannableHtmlWithImageGetter(htmlshortcontent,
                                        faHtml(shortProcessed.html), getApplicationContext().getApplicationContext(), SingleNews.this);
                                OnlineImageGetter.setClickListenerOnHtmlImageGetter(spanText, new OnlineImageGetter.Callback() {
                                    @Override
                                    public void onImageClick(String url) {
                                        Intent i = new Intent(SingleNews.this, CompleteImage.class);
                                        i.putExtra("imgurl", url);
                                        startActivity(i);
                                    }
                                }, true);

                                htmlshortcontent.setText(spanText);
                                htmlshortcontent.setLinkTextColor(getResources().getColor(R.color.colorAccent));
                                htmlshortcontent.setMovementMethod(LinkMovementMethod.getInstance());
                                if (spanText instanceof SpannableStringBuilder) {
                                    SpannableStringBuilder centered = (SpannableStringBuilder) spanText;
                                    htmlshortcontent.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            OnlineImageGetter.centerImageSpans(centered, htmlshortcontent);
                                            htmlshortcontent.setText(centered);
                                        }
                                    });
                                }
                            }else {
                                htmlshortcontent.setText("");
                            }

                            //=============================================================>Club

                            //show join button
                            if(AppController.getInstance().getPrefManger().getClubMember()) {
                                // Club members never see the join button; for others it appears
                                // only when isFree is present and false.
                                joinClub.setVisibility(View.GONE);
                            }else {

                                if (obj.has("isFree")) {
                                    if (obj.getBoolean("isFree")) {

                                        joinClub.setVisibility(View.GONE);
                                    } else {
                                        joinClub.setVisibility(View.VISIBLE);
                                        // The join button opens the VIP dialog for logged-in users
                                        // and the login dialog otherwise.
                                        myGlowButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if(AppController.getInstance().getPrefManger().getLogin()){
                                                    JoinVipDialog window = new JoinVipDialog(SingleNews.this);
                                                    window.show();
                                                }else {
                                                    LoginDialog window = new LoginDialog(SingleNews.this);
                                                    window.show();
                                                }

                                            }
                                        });
                                    }

                                } else {
                                    joinClub.setVisibility(View.GONE);
                                }
                            }

                            // Set here but read later in the same listener to gate reviews; the
                            // outer order therefore matters.
                            if(obj.has("isClub")){
                                if(obj.getBoolean("isClub")){
                                    isClub = true;
                                }else {
                                    isClub=false;
                                }
                            }else {
                                isClub=false;
                            }

                            //============================================================>similarNews
                            ArrayList<Content> moreNewsList = new ArrayList<>();
                            // Each similar item needs id, title and image; a malformed item is
                            // logged and skipped without affecting the others.
                            if(allObj.has("similarNews")) {
                                moreNewsLayout.setVisibility(View.VISIBLE);
                                similarNews = allObj.getJSONArray("similarNews");
                                for (int i = 0; i < similarNews.length(); i++) {
                                    try {
                                        JSONObject json2 = (JSONObject) similarNews.get(i);
                                        Content m = new Content();
                                        ArrayList<String > tags = new ArrayList<>();
                                        m.setId(json2.getString("id"));
                                        m.setTitle(json2.getString("title"));
                                        if(json2.has("isClub")){
                                            m.setClub(json2.getBoolean("isClub"));
                                        }
                                        if(json2.has("tags")){
                                            for (int x=0;x<json2.getJSONArray("tags").length();x++){
                                                tags.add(json2.getJSONArray("tags").getString(x));
                                            }
                                            m.setTags(tags);
                                        }
                                        m.setFeaturedImageUrl(json2.getString("image"));
                                        moreNewsList.add(m);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                // The section stays visible only if at least one item parsed; like
                                // the tags list it is reversed and mirrored in Persian.
                                if(moreNewsList.size()>0){
                                    try{
                                        HorizontalWideImageWithContentAdapter moreNewsAdapter = new HorizontalWideImageWithContentAdapter(SingleNews.this,moreNewsList);
                                        RecyclerView.LayoutManager moreNewsLayoutManager = new LinearLayoutManager(SingleNews.this, RecyclerView.HORIZONTAL, isFaLang());
                                        recyclerMoreNews.setLayoutManager(moreNewsLayoutManager);
                                        setupRtlHorizontalRecycler(recyclerMoreNews);
                                        recyclerMoreNews.setClipToPadding(false);
                                        recyclerMoreNews.setAdapter(moreNewsAdapter);
                                        recyclerMoreNews.setNestedScrollingEnabled(false);
                                    }catch (Exception e){

                                    }
                                }else {
                                    moreNewsLayout.setVisibility(View.GONE);
                                }
                            }else {
                                moreNewsLayout.setVisibility(View.GONE);
                            }



                            ///============================================================>Reviews
                            if(obj.has("reviews")){
                                // At most the first 20 reviews are read, for example 35 in the
                                // response give 20 cards; the full list is reachable through
                                // cardMoreReview.
                                tahlilLayout.setVisibility(View.VISIBLE);

                                reviews = obj.getJSONArray("reviews");
                                ArrayList<Review> reviewList = new ArrayList<>();
                                Log.d("reviews.length()",reviews.length()+" --");
                                int numberOfRevi = reviews.length()>20 ? 20 : reviews.length();
                                for (int i = 0; i < numberOfRevi; i++) {
                                    try {
                                        JSONObject json2 = (JSONObject) reviews.get(i);
                                        Review m = new Review();
                                        m.setId(json2.getString("reviewId"));
                                        m.setTitle(json2.getString("title"));

                                        m.setBody(json2.getString("content"));
                                        m.setUserReviewRating(json2.getString("rate"));
                                        m.setCountLike(json2.getInt("likeCount"));
                                        // optJSONObject returns null for a missing or non-object
                                        // user, so Review.applyUserJson receives null in that case
                                        // instead of a throw.
                                        m.applyUserJson(json2.optJSONObject("user"));
                                        m.setCreateDate(json2.getString("dateCreated"));
                                        if (json2.has("isUserLiked")) {
                                            m.setUserLiked(json2.getBoolean("isUserLiked"));
                                        }
                                        if (json2.has("replyCount")) {
                                            m.setReplyCount(json2.getInt("replyCount"));
                                        }
                                        reviewList.add(m);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                Log.d("reviewList",reviewList.size()+" ==");
                                if(reviewList.size()>0){
                                    // Club articles hide their reviews from non-members behind a
                                    // notice; otherwise the sentiment card is computed from the
                                    // same list and the reviews fill a one-column grid.
                                    if (isClub && !AppController.getInstance().getPrefManger().getClubMember()) {
                                        noReview.setVisibility(View.VISIBLE);
                                        moreReviews.setVisibility(View.GONE);
                                        if (cardMoreReview != null) {
                                            cardMoreReview.setVisibility(View.GONE);
                                        }
                                        noReview.setText(Lang.t(
                                                "برای مشاهده گفت و گو مطالب VIP باید عضو کوین کلاب باشید.",
                                                "You need a Coin Club membership to see the discussion on VIP content."));
                                    } else {
                                        noReview.setVisibility(View.GONE);
                                        updateSentimentSummary(reviewList);
                                        FullReviewAdapter ra = new FullReviewAdapter(SingleNews.this,reviewList);
                                        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
                                        recyclerTahlil.setLayoutManager(layoutManager);
                                        recyclerTahlil.setAdapter(ra);
                                        recyclerTahlil.setNestedScrollingEnabled(false);
                                    }

                                }else {//show no review!
                                    // An empty reviews array also hides the sentiment card and its
                                    // text.
                                    noReview.setVisibility(View.VISIBLE);
                                    moreReviews.setVisibility(View.GONE);
                                    if (cardMoreReview != null) {
                                        cardMoreReview.setVisibility(View.GONE);
                                    }
                                    if (sentimentCard != null) {
                                        sentimentCard.setVisibility(View.GONE);
                                    }
                                    if (sentimentSummary != null) {
                                        sentimentSummary.setVisibility(View.GONE);
                                    }
                                }

                            }else {//show no review!
                                // With no reviews key at all, only the no-review text and the
                                // more-reviews controls change.
                                noReview.setVisibility(View.VISIBLE);
                                moreReviews.setVisibility(View.GONE);
                                if (cardMoreReview != null) {
                                    cardMoreReview.setVisibility(View.GONE);
                                }
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request shows the retry panel with a connection message; retry
                    // calls getData again with the same id.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.","Could not connect."));
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Logged-in users send their own token and others the app's general token,
                    // plus the app language in the "local" header.
                    Map<String,String> headers = new HashMap<>();
                    if(AppController.getInstance().getPrefManger().getLogin()){
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    }else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local",AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(jsonReq);

        }else {
            // Offline: the loader is hidden, the no-network panel shown and a short toast explains
            // why.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }

    public void setBookmark(String url) {
        // The toolbar bookmark stays unclickable until a response arrives. On status "200" the
        // flag and both icons switch to saved; on "400" a not-done toast appears.
        toolbarBookmark.setClickable(false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject obj;
                Log.d("see 2",response.toString());
                toolbarBookmark.setClickable(true);
                try {
                    obj = new JSONObject(response);
                    if (obj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SingleNews.this, R.string.notDone, Toast.LENGTH_LONG).show();
                    }else if(obj.getString("status").compareTo("200")==0){
                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                            Toasty.success(getApplicationContext(), R.string.addToBookmark).show();
                        }else {
                            Toasty.success(getApplicationContext(), "This news added to your bookmark list successfully.").show();
                        }
                        isBookmarked = true;
                        syncBookmarkIcon(true);
                    }
                }catch (JSONException e) {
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
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(SingleNews.this, R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local",AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the article id is posted; the user comes from the bearer token.
                params.put("articleId",id);

                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    public void deleteBookmark(String url) {
        // Same flow as setBookmark against the remove endpoint; on status "200" the flag and both
        // icons switch back to unsaved.
        toolbarBookmark.setClickable(false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("see delete",response.toString());
                JSONObject obj;
                toolbarBookmark.setClickable(true);
                try {
                    obj = new JSONObject(response);
                    if (obj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SingleNews.this, R.string.notDone, Toast.LENGTH_LONG).show();
                    }else if(obj.getString("status").compareTo("200")==0){
                        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                            Toasty.success(getApplicationContext(), R.string.removeFromBookmark).show();
                        }else {
                            Toasty.success(getApplicationContext(), "This news deleted from your bookmark list successfully.").show();
                        }

                        isBookmarked = false;
                        syncBookmarkIcon(false);
                    }
                }catch (JSONException e) {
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
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(SingleNews.this, R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local",AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("articleId",id);
                return checkParams(params);
            }

        };


        AppController.getInstance().addToRequestQueue(strReq);
    }


    //========================================================= Auto play

    private void setVideoAreaSize(final String video) {
        // Posted so the layout has its final width when read; cachedHeight is the 720:405 height
        // for that width, for example 1080px gives 607px. A bad path is only logged and focus is
        // still requested.
        try{
            mVideoLayout.post(new Runnable() {
                @Override
                public void run() {
                    int width = mVideoLayout.getWidth();
                    cachedHeight = (int) (width * 405f / 720f);
                    try {
                        mVideoView.setVideoPath(video);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mVideoView.requestFocus();

                }
            });
        }catch (Exception e){

        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d("mseek","onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        // Saves mSeekPosition, which onPause updates while the video plays, rather than the
        // current position read for the log line.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);

        // The position is restored and, if positive, sought to right away; getData also seeks
        // there when it starts the video.
        mSeekPosition = outState.getInt(SEEK_POSITION_KEY);
        Log.d("mseek","onRestoreInstanceState Position=" + mSeekPosition);
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("fullscre",isFullscreen + " - ");
        // While the video is fullscreen, back forces portrait, shows the toolbar and leaves
        // fullscreen instead of closing; onConfigurationChanged then clears isFullscreen.
        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolbar.setVisibility(View.VISIBLE);
            mVideoView.setFullscreen(false);
        } else {
            finish();
        }
    }

    private void showBetweenAd() {
        // Members allowed to skip interstitials never reach any network.
        if(MembershipAds.shouldSkipInterstitial()){
            return;
        }
        // The threshold comes from preferences; with "3", for example, an ad is shown once the
        // launch counter is 3 or more, and a shown ad resets the counter so counting starts over.
        long AdDisplayAfter = Long.parseLong(AppController.getInstance().getPrefManger().getShowFullPageCounter());
        String adSource = AdsCompatHelper.resolveAdsSource(
                AppController.getInstance().getPrefManger().getAdsSource());
        if (AppController.getInstance().getPrefManger().getShowFullPageAdsense().compareTo("1") == 0) {
            // Tapsell below the threshold only preloads; at or above it the counter resets only
            // when showInterstitial reports that it showed.
            if (adSource.compareTo("tapsell") == 0) {
                if (AppController.getInstance().getPrefManger().getLaunchCount() < AdDisplayAfter) {
                    TapsellAds.preloadInterstitial(SingleNews.this, TapsellAds.interstitialZone());
                } else {
                    if (TapsellAds.showInterstitial(SingleNews.this, TapsellAds.interstitialZone())) {
                        AppController.getInstance().getPrefManger().setLaunchCountZero();
                    }
                }
            } else if (adSource.compareTo("admob") == 0) {
                if (AppController.getInstance().getPrefManger().getLaunchCount() >= AdDisplayAfter) {
                    // With a loaded ad the counter resets before showing; the field is cleared on
                    // dismiss or failure so the same ad is never shown twice, and a dismissal
                    // loads the next ad.
                    if (mInterstitialAd != null) {
                        AppController.getInstance().getPrefManger().setLaunchCountZero();
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.i("fullpagegoogle", "onAdShowedFullScreenContent");
                            }
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.i("fullpagegoogle", "onAdDismissedFullScreenContent");
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;

                                AdRequest adRequest = new AdRequest.Builder().build();

                                InterstitialAd.load(SingleNews.this, AppController.getInstance().getPrefManger().getAdsenseUnitFullPage(), adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                        mInterstitialAd = interstitialAd;
                                    }
                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        mInterstitialAd = null;
                                    }
                                });
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.i("fullpagegoogle", "onAdFailedToShowFullScreenContent: "+adError.getMessage());
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                            }
                        });
                        mInterstitialAd.show(SingleNews.this);
                    } else {
                        // No ad is ready, so this pause only starts a load for a later one and the
                        // counter is not reset.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(this, AppController.getInstance().getPrefManger().getAdsenseUnitFullPage(), adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                mInterstitialAd = interstitialAd;
                                Log.i("fullpagegoogle","onAdLoaded");
                            }
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                Log.i("fullpagegoogle",loadAdError.getMessage());
                                mInterstitialAd = null;
                            }
                        });
                    }

                }
            } else if (AppController.getInstance().getPrefManger().getAdsSource().compareTo("vungle") == 0) {
                if (AppController.getInstance().getPrefManger().getLaunchCount() >= AdDisplayAfter) {
                    // Plays only when the SDK reports the placement ready; the callbacks only log.
                    if (Vungle.canPlayAd(AppController.getInstance().getPrefManger().getVungleFullpage())) {
                        AppController.getInstance().getPrefManger().setLaunchCountZero();
                        Vungle.playAd(AppController.getInstance().getPrefManger().getVungleFullpage(), null, new PlayAdCallback() {
                            @Override
                            public void creativeId(String id) {
                                Log.d("vungle", id + " -");
                            }

                            @Override
                            public void onAdStart(String id) {
                                Log.d("vungle", id + " -");
                            }

                            @Override
                            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                                Log.d("vungle", id + " -" + isCTAClicked);
                            }

                            @Override
                            public void onAdEnd(String id) {
                                Log.d("vungleEnd", id + " -");
                            }

                            @Override
                            public void onAdClick(String id) {
                                Log.d("vungleClick", id + " -");
                            }

                            @Override
                            public void onAdRewarded(String id) {
                                Log.d("vungleReward", id + " -");
                            }

                            @Override
                            public void onAdLeftApplication(String id) {

                            }

                            @Override
                            public void onError(final String id, final VungleException throwable) {
                                Log.d("vungleError", id + " -" + throwable.getLocalizedMessage());
                            }

                            @Override
                            public void onAdViewed(final String id) {
                                Log.d("vungleViewd", id + " -");
                            }
                        });
                    }
                }
            }
        } else if (AppController.getInstance().getPrefManger().getAdsSource().compareTo("chartboost") == 0) {
            // This branch is taken when the full-page flag is not "1"; it shows the cached
            // interstitial once the counter reaches the threshold.
            if (AppController.getInstance().getPrefManger().getLaunchCount() >= AdDisplayAfter) {
                // the interstitial is only created when full page ads are enabled
                if (chartboostInterstitial != null) {
                    AppController.getInstance().getPrefManger().setLaunchCountZero();
                    chartboostInterstitial.show();
                }
            }
        } else if (AppController.getInstance().getPrefManger().getAdsSource().compareTo("adColony") == 0) {
            try {
                if (AppController.getInstance().getPrefManger().getLaunchCount() >= AdDisplayAfter) {
                    // Shows the stored ad when a request has filled; otherwise it requests one for
                    // a later pause. Any SDK exception is swallowed.
                    if (adcolonyFullpage) {
                        AppController.getInstance().getPrefManger().setLaunchCountZero();
                        adcolonyAd.show();
                    } else {
                        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
                            // Ad passed back in request filled callback, ad can now be shown

                            @Override
                            public void onRequestFilled(AdColonyInterstitial ad) {
                                adcolonyAd = ad;
                                adcolonyFullpage = true;
                            }
                        };
                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyFullpage(), listener);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("single vid","onPause ");

        // Saves and pauses playback first, so the saved-state bundle and later seeks see the real
        // position.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }

        // The launch counter is updated on every pause before showBetweenAd compares it with the
        // threshold.
        AppController.getInstance().getPrefManger().setLaunchCount();
        // "myket" and "bazar" builds need their own preference flag to show an interstitial on
        // leaving; any other market always tries.
        if (ServerUrls.Market.compareTo("myket")==0){
            if(AppController.getInstance().getPrefManger().getShowAdsBetweenPageInMyket()){
                showBetweenAd();
            }
        }else if(ServerUrls.Market.compareTo("bazar")==0){
            if(AppController.getInstance().getPrefManger().getShowAdsBetweenPageInBazar()){
                showBetweenAd();
            }
        }else {
            showBetweenAd();
        }


        // The controller is shown and the player moved back to the saved position, so the paused
        // frame matches mSeekPosition.
        mMediaController.show();
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
    }

    @Override
    public void onStart(MediaPlayer mp) {
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    /**
     * Only logs; fullscreen state comes from onConfigurationChanged.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {
        Log.e("scaclechange",isFullscreen + " --");
    }

    @Override
    public void onPause(MediaPlayer mp) {

    }

    /**
     * Destroys the ad views, then stops and releases the player and drops the reference. Code that
     * runs after this must check mVideoView for null, as onPause does.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        if (mAdViewLarge != null) mAdViewLarge.destroy();
        if (mAdViewSmall != null) mAdViewSmall.destroy();
        // Only Unity BannerView children of the two containers are destroyed here; the loop
        // condition also skips a container that was never found.
        for (LinearLayout layout : new LinearLayout[]{addAd, addSmallAd}) {
            for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof BannerView) ((BannerView) layout.getChildAt(i)).destroy();
            }
        }
        // The player is released after super.onDestroy, and clearing mVideoView afterwards makes
        // later null checks skip it.
        super.onDestroy();

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.suspend();
            mVideoView = null;
        }
    }

    /**
     * Any of these ids may be missing from the chosen layout; findViewById then returns null, and
     * the code reading these fields checks for null. syncBookmarkIcon runs as soon as
     * headerBookmark is found.
     */
    private void bindRedesignViews() {
        readProgressBar = findViewById(R.id.readProgressBar);
        dailyRateProgressBar = findViewById(R.id.dailyRateProgressBar);
        tocCard = findViewById(R.id.tocCard);
        tocHeader = findViewById(R.id.tocHeader);
        tocList = findViewById(R.id.tocList);
        summaryCard = findViewById(R.id.summaryCard);
        summaryList = findViewById(R.id.summaryList);
        writeAnalysisBox = findViewById(R.id.writeAnalysisBox);
        rateCardButton = findViewById(R.id.rateCardButton);
        newsLikeCount = findViewById(R.id.newsLikeCount);
        sentimentCard = findViewById(R.id.sentimentCard);
        sentimentSummary = findViewById(R.id.sentimentSummary);
        sentimentProgress = findViewById(R.id.sentimentProgress);
        dailyRateProgressText = findViewById(R.id.dailyRateProgressText);
        rateCoinChip = findViewById(R.id.rateCoinChip);
        headerShare = findViewById(R.id.headerShare);
        headerBookmark = findViewById(R.id.headerBookmark);
        syncBookmarkIcon(isBookmarked);
        tocChevron = findViewById(R.id.tocChevron);
        relatedAssetsSection = findViewById(R.id.relatedAssetsSection);
        recyclerRelatedAssets = findViewById(R.id.recyclerRelatedAssets);
        newsAdBox = findViewById(R.id.newsAdBox);
        newsAdLabel = findViewById(R.id.newsAdLabel);
        writeAnalysisCard = findViewById(R.id.writeAnalysisCard);
        writeAnalysisAccent = findViewById(R.id.writeAnalysisAccent);
        writeAnalysisIconBox = findViewById(R.id.writeAnalysisIconBox);
        writeAnalysisTitle = findViewById(R.id.writeAnalysisTitle);
        writeAnalysisSub = findViewById(R.id.writeAnalysisSub);
        writeAnalysisReward = findViewById(R.id.writeAnalysisReward);
    }

    /**
     * Read on each call, so a language change is seen without re-creating the helpers that use it.
     */
    private boolean isFaLang() {
        return AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
    }

    /**
     * Null becomes an empty string; in Persian the text goes through PersianNum.fa, otherwise it
     * is returned unchanged.
     */
    private String faText(String text) {
        return isFaLang() && text != null ? PersianNum.fa(text) : (text == null ? "" : text);
    }

    /**
     * Same null rule for HTML, but uses PersianNum.faHtml for markup instead of the plain-text
     * conversion.
     */
    private String faHtml(String html) {
        return isFaLang() && html != null ? PersianNum.faHtml(html) : (html == null ? "" : html);
    }

    /**
     * Used for comma-grouped counts such as the view and like numbers; null becomes an empty
     * string.
     */
    private String faGroupedText(String grouped) {
        return isFaLang() && grouped != null ? PersianNum.fa(grouped) : (grouped == null ? "" : grouped);
    }

    /** Digit font for Persian numerals (Dana FaNum). */
    private void applyPersianNumberTypefaces() {
        // Only Persian with a loaded digit font changes anything; the body views get the body font
        // again after this.
        if (!isFaLang() || faNumTypeface == null) {
            return;
        }
        if (viewCount != null) {
            viewCount.setTypeface(faNumTypeface);
        }
        if (newsLikeCount != null) {
            newsLikeCount.setTypeface(faNumTypeface);
        }
        if (timeCount != null) {
            timeCount.setTypeface(faNumTypeface);
        }
        if (date != null) {
            date.setTypeface(faNumTypeface);
        }
        if (dailyRateProgressText != null) {
            dailyRateProgressText.setTypeface(faNumTypeface);
        }
        if (rateCoinChip != null) {
            rateCoinChip.setTypeface(faNumTypeface, Typeface.BOLD);
        }
        if (rateCardButton != null) {
            rateCardButton.setTypeface(faNumTypeface, Typeface.BOLD);
        }
        if (htmlTextView != null) {
            htmlTextView.setTypeface(fatype);
        }
        if (htmlshortcontent != null) {
            htmlshortcontent.setTypeface(fatype);
        }
    }

    /**
     * Only in Persian: text views get right-to-left direction aligned to their start, and the
     * cards get right-to-left layout so child order is mirrored.
     */
    private void setupPersianLayout() {
        if (!isFaLang()) {
            return;
        }
        if (title != null) {
            title.setTextDirection(View.TEXT_DIRECTION_RTL);
            title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        if (htmlTextView != null) {
            htmlTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
            htmlTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        if (htmlshortcontent != null) {
            htmlshortcontent.setTextDirection(View.TEXT_DIRECTION_RTL);
            htmlshortcontent.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        if (tocCard != null) {
            tocCard.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (tocList != null) {
            tocList.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (tocHeader != null) {
            tocHeader.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (summaryCard != null) {
            summaryCard.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (rateLayout != null) {
            rateLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (writeAnalysisBox != null) {
            writeAnalysisBox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (relatedAssetsSection != null) {
            relatedAssetsSection.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Paired with reverseLayout set from isFaLang in the layout managers; nothing changes for
     * other languages.
     */
    private void setupRtlHorizontalRecycler(RecyclerView recyclerView) {
        if (recyclerView == null || !isFaLang()) {
            return;
        }
        recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Adds 14px of start and end padding; with setClipToPadding(false) on the similar-news
        // list, items scroll under that padding.
        recyclerView.setPaddingRelative(14, 0, 14, 0);
    }

    /**
     * The zoom-in icon is reused, with the reader icon, as the text-size button; toolbar share and
     * bookmark stay hidden while header icons carry those actions.
     */
    private void setupNewsToolbar() {
        toolbarZoomout.setVisibility(View.GONE);
        toolbarZoomin.setVisibility(View.VISIBLE);
        toolbarZoomin.setImageResource(R.drawable.ic_chrome_reader_mode_white_24dp);
        toolbarShare.setVisibility(View.GONE);
        toolbarBookmark.setVisibility(View.GONE);
        // The toolbar title is single-line and ellipsized, and stays hidden until the
        // reading-progress listener shows it on scroll.
        if (toolbarTitle != null) {
            toolbarTitle.setVisibility(View.GONE);
            toolbarTitle.setMaxLines(1);
            toolbarTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Saved shows the filled icon tinted with the "easy" colour; unsaved shows the outline, tinted
     * white in dark mode and untinted in light mode. Both toolbar and header icons get the same
     * state.
     */
    private void syncBookmarkIcon(boolean bookmarked) {
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        int outlineRes = dark
                ? R.drawable.ic_bookmark_border_white_36dp
                : R.drawable.ic_bookmark_border_black_36dp;
        int darkTint = getResources().getColor(R.color.white);
        int savedTint = getResources().getColor(R.color.easy);
        if (toolbarBookmark != null) {
            toolbarBookmark.setImageResource(bookmarked
                    ? R.drawable.ic_bookmark_white_36dp
                    : outlineRes);
            if (bookmarked) {
                toolbarBookmark.setColorFilter(savedTint);
            } else if (dark) {
                toolbarBookmark.setColorFilter(darkTint);
            } else {
                toolbarBookmark.clearColorFilter();
            }
        }
        if (headerBookmark != null) {
            headerBookmark.setImageResource(bookmarked
                    ? R.drawable.ic_bookmark_white_36dp
                    : outlineRes);
            if (bookmarked) {
                headerBookmark.setColorFilter(savedTint);
            } else if (dark) {
                headerBookmark.setColorFilter(darkTint);
            } else {
                headerBookmark.clearColorFilter();
            }
        }
    }

    /**
     * Called once from onCreate after the theme check; every view is optional, several are looked
     * up by id here instead of fields, and the bookmark icons are re-synced for the theme.
     */
    private void applyRedesignDarkMode(boolean dark) {
        if (tocCard != null) {
            tocCard.setBackgroundResource(dark ? R.drawable.bg_news_card_dark : R.drawable.bg_news_card);
        }
        if (summaryCard != null) {
            summaryCard.setBackgroundResource(dark ? R.drawable.bg_news_card_dark : R.drawable.bg_news_card);
        }
        if (rateLayout != null) {
            rateLayout.setBackgroundResource(dark ? R.drawable.bg_news_card_dark : R.drawable.bg_news_card);
        }
        if (writeAnalysisCard != null) {
            writeAnalysisCard.setCardBackgroundColor(getResources().getColor(
                    dark ? R.color.news_surface_dark : R.color.whitee));
        }
        if (writeAnalysisAccent != null) {
            writeAnalysisAccent.setBackgroundColor(getResources().getColor(
                    dark ? R.color.colorAccent : R.color.colorPrimary));
        }
        if (writeAnalysisIconBox != null) {
            writeAnalysisIconBox.setBackgroundResource(dark ? R.drawable.bg_news_tag_pill_dark : R.drawable.bg_news_tag_pill);
        }
        ImageView writeAnalysisIcon = findViewById(R.id.writeAnalysisIcon);
        if (writeAnalysisIcon != null) {
            writeAnalysisIcon.setColorFilter(getResources().getColor(
                    dark ? R.color.colorAccent : R.color.colorPrimary));
        }
        ImageView writeAnalysisChevron = findViewById(R.id.writeAnalysisChevron);
        if (writeAnalysisChevron != null) {
            writeAnalysisChevron.setColorFilter(getResources().getColor(
                    dark ? R.color.news_text_secondary_dark : R.color.news_text_secondary_light));
        }
        if (writeAnalysisTitle != null) {
            writeAnalysisTitle.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_primary_dark : R.color.news_text_primary_light));
        }
        if (writeAnalysisSub != null) {
            writeAnalysisSub.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_secondary_dark : R.color.news_text_secondary_light));
        }
        if (rateCoinChip != null) {
            rateCoinChip.setBackgroundResource(dark ? R.drawable.bg_news_coin_chip_dark : R.drawable.bg_news_coin_chip);
        }
        if (rateCoinChip != null) {
            rateCoinChip.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_primary_dark : R.color.news_text_primary_light));
        }
        if (newsAdBox != null) {
            newsAdBox.setBackgroundResource(dark ? R.drawable.bg_news_ad_box_dark : R.drawable.bg_news_ad_box);
        }
        if (newsAdLabel != null) {
            newsAdLabel.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_secondary_dark : R.color.news_text_secondary_light));
        }
        if (sentimentCard != null) {
            sentimentCard.setBackgroundResource(dark
                    ? R.drawable.bg_news_sentiment_summary_dark
                    : R.drawable.bg_news_sentiment_summary_light);
        }
        if (sentimentSummary != null) {
            sentimentSummary.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_primary_dark : R.color.news_text_primary_light));
        }
        if (newsLikeCount != null) {
            newsLikeCount.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_secondary_dark : R.color.news_text_secondary_light));
        }
        if (headerShare != null) {
            headerShare.setColorFilter(getResources().getColor(
                    dark ? R.color.white : R.color.news_text_secondary_light));
        }
        // Re-syncs the bookmark icons because their outline and tint depend on the theme.
        syncBookmarkIcon(isBookmarked);
        TextView tocTitle = findViewById(R.id.tocTitleText);
        if (tocTitle != null) {
            tocTitle.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_primary_dark : R.color.news_text_primary_light));
        }
        ImageView tocIcon = findViewById(R.id.tocHeaderIcon);
        // The table icon and chevron share one tint: the accent colour in dark mode, the primary
        // colour in light mode.
        int iconTint = getResources().getColor(dark ? R.color.colorAccent : R.color.colorPrimary);
        if (tocIcon != null) {
            tocIcon.setColorFilter(iconTint);
        }
        if (tocChevron != null) {
            tocChevron.setColorFilter(iconTint);
        }
        TextView summaryTitle = findViewById(R.id.summaryTitleText);
        if (summaryTitle != null) {
            summaryTitle.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_primary_dark : R.color.news_text_primary_light));
        }
        TextView rateTitle = findViewById(R.id.rateTitle);
        TextView rateSub = findViewById(R.id.rateSubTitle);
        if (rateTitle != null) {
            rateTitle.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_primary_dark : R.color.news_text_primary_light));
        }
        if (rateSub != null) {
            rateSub.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_secondary_dark : R.color.news_text_secondary_light));
        }
        if (cardMoreReview != null) {
            cardMoreReview.setBackgroundResource(dark ? R.drawable.bg_news_tag_pill_dark : R.drawable.bg_news_tag_pill);
            cardMoreReview.setTextColor(getResources().getColor(
                    dark ? R.color.colorAccent : R.color.colorPrimary));
        }
        TextView relatedTitle = findViewById(R.id.relatedAssetsTitle);
        if (relatedTitle != null) {
            relatedTitle.setTextColor(getResources().getColor(
                    dark ? R.color.news_text_primary_dark : R.color.news_text_primary_light));
        }
    }

    /**
     * Needs both the scroll view and the progress bar; without either, neither progress nor the
     * toolbar-title reveal is wired.
     */
    private void setupReadingProgress() {
        if (nestedScrollview == null || readProgressBar == null) {
            return;
        }
        nestedScrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The maximum scroll is the content height minus the viewport, for example 3000 -
                // 1000 = 2000; scrolling to 500 then gives 25%.
                int maxScroll = v.getChildAt(0).getHeight() - v.getHeight();
                if (maxScroll > 0) {
                    // A content shorter than the viewport gives no update, which also avoids
                    // dividing by zero; the result is clamped to 0 to 100.
                    int progress = (int) (scrollY * 100f / maxScroll);
                    readProgressBar.setProgress(Math.max(0, Math.min(100, progress)));
                }
                // Show news title in pinned toolbar once article title scrolls out of view.
                if (toolbarTitle != null && title != null) {
                    // The toolbar title appears once the scroll passes the title's top plus a
                    // third of its height, for example 400 + 90/3 = 430.
                    int titleBottom = title.getTop() + title.getHeight() / 3;
                    toolbarTitle.setVisibility(scrollY > titleBottom ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * One shared listener lets getData re-wire the same button through setupTextSizeControls on
     * every response without creating new objects.
     */
    private final View.OnClickListener openTextSizeSheet = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showTextSizeSheet();
        }
    };

    private void setupTextSizeControls() {
        toolbarZoomin.setOnClickListener(openTextSizeSheet);
    }

    private void showTextSizeSheet() {
        final BottomSheetDialog sheet =
                DsBottomSheet.create(this);
        // Dark mode gets the dark card background and title colour; light mode keeps the sheet
        // background.
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_news_textsize, null);
        sheet.setContentView(sheetView);
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            sheetView.setBackgroundResource(R.drawable.bg_news_card_dark);
            TextView sheetTitle = sheetView.findViewById(R.id.textSizeSheetTitle);
            if (sheetTitle != null) {
                sheetTitle.setTextColor(getResources().getColor(R.color.news_text_primary_dark));
            }
        } else {
            sheetView.setBackgroundResource(R.drawable.ds_sheet_bg);
        }

        View.OnClickListener sizeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                float newSize;
                // The four choices map to 13, 14.5, 16.5 and 18.5 sp; an unknown id falls back to
                // 14.5.
                if (id == R.id.sizeSmall) {
                    newSize = 13f;
                } else if (id == R.id.sizeMedium) {
                    newSize = 14.5f;
                } else if (id == R.id.sizeLarge) {
                    newSize = 16.5f;
                } else if (id == R.id.sizeXLarge) {
                    newSize = 18.5f;
                } else {
                    newSize = 14.5f;
                }
                // The size is saved first so onCreate of the next article reads it, then both body
                // views change and the sheet closes.
                AppController.getInstance().getPrefManger().setNewsSize(newSize);
                htmlTextView.setTextSize(newSize);
                htmlshortcontent.setTextSize(newSize);
                sheet.dismiss();
            }
        };
        sheetView.findViewById(R.id.sizeSmall).setOnClickListener(sizeClick);
        sheetView.findViewById(R.id.sizeMedium).setOnClickListener(sizeClick);
        sheetView.findViewById(R.id.sizeLarge).setOnClickListener(sizeClick);
        sheetView.findViewById(R.id.sizeXLarge).setOnClickListener(sizeClick);
        sheet.show();
    }

    private void setupPageActions() {
        // Applies the initial expanded state without animation before the header can be tapped.
        applyTocExpandedState(false);
        if (tocHeader != null) {
            tocHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the flag and redraws with animation.
                    tocExpanded = !tocExpanded;
                    applyTocExpandedState(true);
                }
            });
        }
    }

    private void applyTocExpandedState(boolean animate) {
        // Expanded points the chevron at 0 degrees, collapsed turns it 180 degrees.
        float target = tocExpanded ? 0f : 180f;
        if (tocChevron != null) {
            if (animate) {
                tocChevron.animate().rotation(target).setDuration(220).start();
            } else {
                tocChevron.setRotation(target);
            }
        }
        if (tocList == null) {
            return;
        }
        // The 220ms transition on the card animates the list's appearance or removal, matching the
        // chevron rotation time.
        if (animate && tocCard != null) {
            TransitionManager.beginDelayedTransition(tocCard,
                    new AutoTransition().setDuration(220));
        }
        tocList.setVisibility(tocExpanded ? View.VISIBLE : View.GONE);
    }

    /**
     * The box starts hidden; any child added to or removed from addAd triggers a new visibility
     * check.
     */
    private void setupNewsAdSlot() {
        if (newsAdBox == null || addAd == null) {
            return;
        }
        newsAdBox.setVisibility(View.GONE);
        addAd.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                revealNewsAdSlot();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                revealNewsAdSlot();
            }
        });
    }

    /**
     * Posted so the check runs after the current round of visibility changes has been applied.
     */
    private void revealNewsAdSlot() {
        if (newsAdBox == null) {
            return;
        }
        newsAdBox.post(new Runnable() {
            @Override
            public void run() {
                // The box shows when addAd is visible with at least one child, or when the image
                // card is visible; otherwise it hides.
                boolean hasBanner = addAd != null
                        && addAd.getChildCount() > 0
                        && addAd.getVisibility() == View.VISIBLE;
                boolean hasCard = cardAd != null && cardAd.getVisibility() == View.VISIBLE;
                newsAdBox.setVisibility(hasBanner || hasCard ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void hideNewsAdSlot() {
        if (newsAdBox != null) {
            newsAdBox.setVisibility(View.GONE);
        }
        if (addAd != null) {
            // Removing children fires the hierarchy listener, which posts another check; with
            // addAd gone and cardAd hidden that check keeps the box hidden.
            addAd.removeAllViews();
            addAd.setVisibility(View.GONE);
        }
        if (cardAd != null) {
            cardAd.setVisibility(View.GONE);
        }
    }

    /**
     * The runnable given to AuthGate opens the review screen with this news id.
     */
    private void openWriteAnalysis() {
        AuthGate.requireLogin(this, getString(R.string.forwritereview), new Runnable() {
            @Override
            public void run() {
                Intent addReviewSingle = new Intent(SingleNews.this, AddReviewActivity.class);
                addReviewSingle.putExtra("id", id);
                startActivity(addReviewSingle);
            }
        });
    }

    private void triggerRateNews() {
        if (AppController.getInstance().getPrefManger().getLogin()) {
            // An already-liked article only refreshes the button and shows a notice; nothing is
            // posted.
            if (isLiked) {
                rate.setImageResource(R.drawable.thumbs_up_fill);
                updateRateButtonsUi();
                if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                    Toasty.info(this, Lang.t("شما قبلا این خبر را لایک کرده اید.", "You've already liked this article.")).show();
                }else {
                    Toasty.info(this, "You liked this news before").show();
                }
            } else {
                likeNews();
            }
        } else {
            AuthGate.requireLogin(this, getString(R.string.auth_login_like));
        }
    }

    private void updateRateButtonsUi() {
        // Coin amounts come from effectiveNewsLikeCoin and effectiveNewsReviewCoin, so they
        // already include the streak multiplier.
        long newsCoin = effectiveNewsLikeCoin();
        String coinStr = String.valueOf(newsCoin);

        // Liked shows the done text, disables the button and drops the coin chip; not liked shows
        // the reward text with the coin amount and enables the button.
        if (rateCardButton != null) {
            if (isLiked) {
                rateCardButton.setText(faText(getString(R.string.news_rate_sticky_done)));
                rateCardButton.setBackgroundResource(R.drawable.bg_news_sticky_rate_done);
                rateCardButton.setTextColor(getResources().getColor(R.color.white));
                rateCardButton.setEnabled(false);
                rateCardButton.setAlpha(1f);
            } else {
                rateCardButton.setText(faText(getString(R.string.news_rate_sticky_reward, coinStr)));
                rateCardButton.setBackgroundResource(R.drawable.bg_news_sticky_rate);
                rateCardButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                rateCardButton.setEnabled(true);
                rateCardButton.setAlpha(1f);
            }
        }
        if (rateCoinChip != null) {
            if (isLiked) {
                rateCoinChip.setVisibility(View.GONE);
            } else {
                rateCoinChip.setVisibility(View.VISIBLE);
                rateCoinChip.setText(faText(getString(R.string.news_rate_coin_chip, coinStr)));
            }
        }
        // The review reward text is always refreshed here, for example "+75" when the scaled
        // review amount is 75.
        if (writeAnalysisReward != null) {
            writeAnalysisReward.setText(faText("+" + effectiveNewsReviewCoin()));
        }
    }

    /**
     * Reads the stored like reward and scales it by the streak multiplier.
     */
    private long effectiveNewsLikeCoin() {
        return scaleCoinWithStreak(AppController.getInstance().getPrefManger().getNewsLikeCoin());
    }

    /**
     * Reads the stored review reward and scales it the same way.
     */
    private long effectiveNewsReviewCoin() {
        return scaleCoinWithStreak(AppController.getInstance().getPrefManger().getNewsReviewCoin());
    }

    private long scaleCoinWithStreak(String raw) {
        long base = parseCoinAmount(raw);
        // A missing or zero amount stays 0 whatever the multiplier.
        if (base <= 0L) {
            return 0L;
        }
        double multiplier = AppController.getInstance().getPrefManger().getEarnStreakMultiplier();
        // Multipliers up to 1.001 leave the base unchanged, for example 50 stays 50 with 1.0005.
        if (multiplier <= 1.001) {
            return base;
        }
        // Larger multipliers round, for example 50 with 1.5 gives 75 and 7 with 1.25 gives
        // round(8.75) = 9.
        return Math.max(1L, Math.round((double) base * multiplier));
    }

    private static long parseCoinAmount(String raw) {
        if (raw == null || raw.isEmpty()) {
            return 0L;
        }
        // Only digit characters are kept, for example "1,200 coins" becomes 1200; a minus sign or
        // decimal point is dropped, so "1.5" becomes 15.
        StringBuilder digits = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (c >= '\u06F0' && c <= '\u06F9') {
                // Persian digits U+06F0 to U+06F9 map to ASCII by their distance from U+06F0, for
                // example U+06F5 becomes '5'.
                digits.append((char) ('0' + (c - '\u06F0')));
            }
        }
        if (digits.length() == 0) {
            return 0L;
        }
        // More digits than a long can hold fail to parse and give 0.
        try {
            return Long.parseLong(digits.toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Loading hides the spinner only if it exists, and disables, blanks and dims the card button;
     * finishing restores full opacity and redraws through updateRateButtonsUi.
     */
    private void setRateLoading(boolean loading) {
        if (progressRate != null) {
            progressRate.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (rateCardButton != null) {
            if (loading) {
                rateCardButton.setEnabled(false);
                rateCardButton.setText("");
                rateCardButton.setAlpha(0.55f);
            } else {
                rateCardButton.setAlpha(1f);
                updateRateButtonsUi();
            }
        }
    }

    private void loadNewsRewardConfig() {
        // The version code is sent as a query parameter; the same token rule as getData applies in
        // the headers.
        String url = ServerUrls.URL + "rewards?versionCode=" + ServerUrls.versionCode;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Without a content array, stored amounts stay and only the streak
                        // multiplier is refreshed.
                        JSONArray items = response.optJSONArray("content");
                        if (items == null) {
                            refreshEarnStreakMultiplier();
                            return;
                        }
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            // Items without a type, or whose giftCoins are empty or "null", are
                            // skipped.
                            String type = item.optString("type", "");
                            String gift = item.optString("giftCoins", "");
                            if (gift.isEmpty() || "null".equalsIgnoreCase(gift)) {
                                continue;
                            }
                            // "review" sets the review reward, and any of the four like or read
                            // types sets the like reward; if several match, the last one in the
                            // array wins.
                            if ("review".equalsIgnoreCase(type)) {
                                AppController.getInstance().getPrefManger().setNewsReviewCoin(gift);
                            } else if ("readNews".equalsIgnoreCase(type)
                                    || "likeNews".equalsIgnoreCase(type)
                                    || "newsLike".equalsIgnoreCase(type)
                                    || "rateNews".equalsIgnoreCase(type)) {
                                AppController.getInstance().getPrefManger().setNewsLikeCoin(gift);
                            }
                        }
                        // Both success and error paths end by redrawing and refreshing the
                        // multiplier, so stored values are shown even when this request fails.
                        updateRateButtonsUi();
                        refreshEarnStreakMultiplier();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.w("newsRewards", "Could not refresh rewards: " + error.getMessage());
                        updateRateButtonsUi();
                        refreshEarnStreakMultiplier();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String token = AppController.getInstance().getPrefManger().getLogin()
                        ? AppController.getInstance().getPrefManger().getUserToken()
                        : AppController.getInstance().getPrefManger().getToken();
                headers.put("Authorization", "Bearer " + token);
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    private void refreshEarnStreakMultiplier() {
        // Logged-out users always get 1.0, so rewards show unscaled.
        if (!AppController.getInstance().getPrefManger().getLogin()) {
            AppController.getInstance().getPrefManger().setEarnStreakMultiplier(1.0);
            updateRateButtonsUi();
            return;
        }
        EarnApi.getState(new EarnApi.Callback<EarnState>() {
            @Override
            public void onSuccess(EarnState state) {
                // A missing state or a multiplier of 0 or less falls back to 1.0; on error the
                // previously stored multiplier stays.
                double multiplier = state != null && state.streakMultiplier > 0
                        ? state.streakMultiplier
                        : 1.0;
                AppController.getInstance().getPrefManger().setEarnStreakMultiplier(multiplier);
                updateRateButtonsUi();
            }

            @Override
            public void onError(String message) {
                Log.w("newsRewards", "Could not refresh streak multiplier: " + message);
                updateRateButtonsUi();
            }
        });
    }

    /**
     * Appends a fixed symbol after the grouped count, converted to Persian digits when needed.
     */
    private void updateNewsLikeCountUi() {
        if (newsLikeCount != null) {
            newsLikeCount.setText(faGroupedText(String.valueOf(newsLikeCountValue)) + " \uD83D\uDC4D");
        }
    }

    private void refreshDailyRateProgress() {
        int count = AppController.getInstance().getPrefManger().getDailyNewsRateCount();
        if (dailyRateProgressBar != null) {
            // The bar and text are capped at 8, for example a stored count of 11 shows 8 of 8.
            dailyRateProgressBar.setMax(8);
            dailyRateProgressBar.setProgress(Math.min(count, 8));
        }
        if (dailyRateProgressText != null) {
            dailyRateProgressText.setText(faText(getString(R.string.news_daily_rate_progress,
                    Math.min(count, 8),
                    8)));
        }
    }

    private void buildToc(ArrayList<NewsHtmlHelper.TocItem> items) {
        // A null list becomes empty, and the field is replaced before the view checks so later
        // emptiness checks see the new list.
        currentTocItems = items == null ? new ArrayList<NewsHtmlHelper.TocItem>() : items;
        if (tocCard == null || tocList == null) {
            return;
        }
        // Old rows are cleared before rebuilding; an empty list hides the whole card.
        tocList.removeAllViews();
        if (currentTocItems.isEmpty()) {
            tocCard.setVisibility(View.GONE);
            return;
        }
        tocCard.setVisibility(View.VISIBLE);
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        int accentColor = getResources().getColor(
                dark ? R.color.colorAccent : R.color.colorPrimary);
        int textColor = getResources().getColor(
                dark ? R.color.news_text_primary_dark : R.color.news_text_primary_light);

        for (int i = 0; i < currentTocItems.size(); i++) {
            final NewsHtmlHelper.TocItem item = currentTocItems.get(i);
            View row = getLayoutInflater().inflate(R.layout.item_news_toc, tocList, false);
            TextView indexView = row.findViewById(R.id.tocIndex);
            TextView titleView = row.findViewById(R.id.tocTitle);
            // Rows are numbered from 1, for example three headings give indexes 1, 2 and 3.
            indexView.setText(faText(String.valueOf(i + 1)));
            indexView.setTextColor(accentColor);
            if (isFaLang() && faNumTypeface != null) {
                indexView.setTypeface(faNumTypeface);
            }
            // Titles are forced right-to-left and right-aligned in every language, with the same
            // mirroring on the row.
            titleView.setText(faText(item.title));
            titleView.setTextDirection(View.TEXT_DIRECTION_RTL);
            titleView.setGravity(Gravity.RIGHT);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            titleView.setTextColor(textColor);
            if (row instanceof ViewGroup) {
                ((ViewGroup) row).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            // Tapping a row scrolls to its heading's anchor text in the body.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToHeading(item.anchorText);
                }
            });
            tocList.addView(row);
            // A one-pixel divider goes between rows but not after the last, for example three
            // items give three rows and two dividers.
            if (i < currentTocItems.size() - 1) {
                View divider = new View(this);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(getResources().getColor(
                        dark ? R.color.news_surface_dark : R.color.notactiveDot));
                tocList.addView(divider);
            }
        }
    }

    private void jumpToHeading(final String headingText) {
        if (htmlTextView == null || nestedScrollview == null || headingText == null) {
            return;
        }
        CharSequence full = htmlTextView.getText();
        if (full == null) {
            return;
        }
        // An anchor not found in the rendered text leaves the scroll position as it is.
        int offset = PersianNum.indexOfHeading(full, headingText);
        if (offset < 0) {
            return;
        }
        // Before the first layout the text has no Layout, so the jump is retried in a post.
        if (htmlTextView.getLayout() == null) {
            htmlTextView.post(new Runnable() {
                @Override
                public void run() {
                    jumpToHeading(headingText);
                }
            });
            return;
        }
        int line = htmlTextView.getLayout().getLineForOffset(offset);
        int lineTop = htmlTextView.getLayout().getLineTop(line);
        int[] loc = new int[2];
        htmlTextView.getLocationOnScreen(loc);
        int[] scrollLoc = new int[2];
        nestedScrollview.getLocationOnScreen(scrollLoc);
        // The target is the current scroll plus the text view's on-screen offset below the scroll
        // view, plus the line's top, minus 80px, for example 1200 + 300 + 900 - 80 = 2320;
        // negative results become 0.
        int desiredY = nestedScrollview.getScrollY()
                + (loc[1] - scrollLoc[1])
                + lineTop
                - 80;
        nestedScrollview.smoothScrollTo(0, Math.max(0, desiredY));
    }

    private void buildSummary(ArrayList<String> items) {
        if (summaryCard != null) {
            summaryCard.setVisibility(View.GONE);
        }
    }

    private void updateSentimentSummary(ArrayList<Review> reviews) {
        if (sentimentSummary == null) {
            return;
        }
        if (reviews == null || reviews.isEmpty()) {
            if (sentimentCard != null) {
                sentimentCard.setVisibility(View.GONE);
            }
            sentimentSummary.setVisibility(View.GONE);
            return;
        }
        // Ratings of 4 or more count as bullish, 2 or less as bearish, anything between or
        // unparsable as neutral.
        int bull = 0;
        int bear = 0;
        int neutral = 0;
        for (Review review : reviews) {
            try {
                float rate = Float.parseFloat(review.getUserReviewRating());
                if (rate >= 4f) {
                    bull++;
                } else if (rate <= 2f) {
                    bear++;
                } else {
                    neutral++;
                }
            } catch (Exception e) {
                neutral++;
            }
        }
        // Bearish wins only when bear is strictly greater than both others; otherwise the bullish
        // share is reported, even when neutral is larger.
        boolean bearish = bear > bull && bear > neutral;
        int majority = bearish ? bear : bull;
        // The percentage is the majority over all reviews, for example ratings 1, 2 and 5 give
        // bear 2 of 3, which is 67.
        int percent = Math.round(majority * 100f / reviews.size());
        if (sentimentCard != null) {
            sentimentCard.setVisibility(View.VISIBLE);
        }
        sentimentSummary.setVisibility(View.VISIBLE);
        sentimentSummary.setText(faText(getString(
                bearish ? R.string.news_sentiment_summary_bearish : R.string.news_sentiment_summary,
                percent)));
        // The icon is one of two fixed symbols chosen by the bearish flag, and the bar shows the
        // same percentage.
        TextView sentimentIcon = findViewById(R.id.sentimentIcon);
        if (sentimentIcon != null) {
            sentimentIcon.setText(bearish ? "\uD83D\uDC3B" : "\uD83D\uDC02");
        }
        if (sentimentProgress != null) {
            sentimentProgress.setProgress(percent);
        }
        // The text is right-aligned in both languages and coloured for the theme.
        sentimentSummary.setGravity(Gravity.RIGHT);
        sentimentSummary.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        sentimentSummary.setTextColor(getResources().getColor(
                dark ? R.color.news_text_primary_dark : R.color.news_text_primary_light));
    }

    /**
     * No symbols, or no list view, returns early and leaves the related section as the layout set
     * it.
     */
    private void loadRelatedAssets(ArrayList<String> symbols) {
        if (recyclerRelatedAssets == null || symbols == null || symbols.isEmpty()) {
            return;
        }
        final ArrayList<Crypto> assets = new ArrayList<>();
        // One flag per symbol; the callback that completes the last one binds the collected
        // assets.
        final boolean[] done = new boolean[symbols.size()];
        for (int i = 0; i < symbols.size(); i++) {
            final String symbol = symbols.get(i);
            final int idx = i;
            // One request per symbol; responses arrive on the main thread, so the shared list and
            // flags need no locking.
            String url = ServerUrls.URL + "chart-list?sort=rank-asc&coin=" + symbol;
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray content = null;
                                // Content may be an array or an object holding a "list" array;
                                // only the first entry is used.
                                if (response.has("content") && response.get("content") instanceof JSONArray) {
                                    content = response.getJSONArray("content");
                                } else if (response.has("content") && response.get("content") instanceof JSONObject) {
                                    JSONObject obj = response.getJSONObject("content");
                                    if (obj.has("list")) {
                                        content = obj.getJSONArray("list");
                                    }
                                }
                                if (content != null && content.length() > 0) {
                                    JSONObject item = content.getJSONObject(0);
                                    Crypto crypto = new Crypto();
                                    // A missing shortName falls back to the requested symbol.
                                    crypto.setShortName(item.has("shortName") ? item.getString("shortName") : symbol);
                                    if (item.has("icon")) {
                                        crypto.setIcon(item.getString("icon"));
                                    }
                                    if (item.has("priceUsd")) {
                                        crypto.setPriceUsd(item.getString("priceUsd"));
                                    }
                                    if (item.has("changePercent24HrUsd")) {
                                        crypto.setChangePercent24HrUsd(item.getString("changePercent24HrUsd"));
                                    }
                                    if (item.has("isSelectedForVote")) {
                                        crypto.setPredictable(item.getBoolean("isSelectedForVote"));
                                    }
                                    if (item.has("isPredictable")) {
                                        crypto.setTimeToPredict(item.getBoolean("isPredictable"));
                                    }
                                    if (item.has("isHourlyPredictable")) {
                                        crypto.setHourlyPredictable(item.getBoolean("isHourlyPredictable"));
                                    }
                                    // Assets are added in response order, so the final list order
                                    // can differ from the symbol order.
                                    assets.add(crypto);
                                }
                            } catch (Exception e) {
                                // skip symbol
                            }
                            // A parse failure still marks the symbol done, so one bad symbol never
                            // blocks binding the rest.
                            done[idx] = true;
                            boolean allDone = true;
                            for (boolean d : done) {
                                if (!d) {
                                    allDone = false;
                                    break;
                                }
                            }
                            if (allDone) {
                                bindRelatedAssets(assets);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request also counts as done, for example two symbols where
                            // one fails still bind the other's asset.
                            done[idx] = true;
                            boolean allDone = true;
                            for (boolean d : done) {
                                if (!d) {
                                    allDone = false;
                                    break;
                                }
                            }
                            if (allDone) {
                                bindRelatedAssets(assets);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(request);
        }
    }

    private void bindRelatedAssets(ArrayList<Crypto> assets) {
        if (recyclerRelatedAssets == null) {
            return;
        }
        // An empty result hides both the list and its section.
        if (assets == null || assets.isEmpty()) {
            recyclerRelatedAssets.setVisibility(View.GONE);
            if (relatedAssetsSection != null) {
                relatedAssetsSection.setVisibility(View.GONE);
            }
            return;
        }
        if (relatedAssetsSection != null) {
            relatedAssetsSection.setVisibility(View.VISIBLE);
        }
        recyclerRelatedAssets.setVisibility(View.VISIBLE);
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        NewsRelatedAssetAdapter adapter = new NewsRelatedAssetAdapter(this, assets, dark);
        // Tapping predict opens SingleCrypto using the asset's short name as the id.
        adapter.setPredictClickListener(new NewsRelatedAssetAdapter.OnPredictClickListener() {
            @Override
            public void onPredict(Crypto crypto) {
                Intent intent = new Intent(SingleNews.this, SingleCrypto.class);
                intent.putExtra("id", crypto.getShortName());
                startActivity(intent);
            }
        });
        // Like the other horizontal lists, it is reversed and mirrored in Persian.
        RecyclerView.LayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, isFaLang());
        recyclerRelatedAssets.setLayoutManager(layoutManager);
        setupRtlHorizontalRecycler(recyclerRelatedAssets);
        recyclerRelatedAssets.setAdapter(adapter);
        recyclerRelatedAssets.setNestedScrollingEnabled(false);
    }

    private void likeNews() {
        String url = ServerUrls.URL + "users/like-news";
        // The thumb hides and the card button shows loading while the post runs.
        rate.setVisibility(View.GONE);
        setRateLoading(true);
        Log.d("likeurl", url);
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        boolean showNewAds = false;
                        String gemsAmount = "";
                        boolean showAds = false;
                        String adSource = "";
                        try {
                            JSONObject obj = new JSONObject(response);
                            rate.setVisibility(View.VISIBLE);
                            Log.d("responseString", response + " =");
                            if (obj.toString().compareTo("[{}]") != 0) {
                                // On status 200 the reward dialog opens with the ad and gems
                                // fields from content, then the like flag, count and daily counter
                                // all advance.
                                if (obj.getInt("status") == 200) {
                                    rate.setImageResource(R.drawable.thumbs_up_fill);
                                    if (obj.has("content")) {
                                        // showAds and showNewAds are true only when the value is
                                        // 1; gemsAmount and adSource stay empty when absent.
                                        showAds = obj.getJSONObject("content").getInt("showAds") == 1;
                                        showNewAds = obj.getJSONObject("content").getInt("showNewAds") == 1;
                                        if (obj.getJSONObject("content").has("gemsAmount")) {
                                            gemsAmount = obj.getJSONObject("content").getString("gemsAmount");
                                        }
                                        if (obj.getJSONObject("content").has("adSource")) {
                                            adSource = obj.getJSONObject("content").getString("adSource");
                                        }
                                    }
                                    EarnWithRateDialog dialog = new EarnWithRateDialog(SingleNews.this,
                                            showAds, id, showNewAds, gemsAmount, adSource, true);
                                    dialog.show();
                                    isLiked = true;
                                    newsLikeCountValue++;
                                    updateNewsLikeCountUi();
                                    setRateLoading(false);
                                    AppController.getInstance().getPrefManger().incrementDailyNewsRateCount();
                                    refreshDailyRateProgress();
                                } else {
                                    // Any other status restores the button and shows a retry
                                    // toast.
                                    setRateLoading(false);
                                    Toasty.error(SingleNews.this,
                                            Lang.t(
                                                    "لایک خبر انجام نشد. لطفا دوباره امتحان کنید.",
                                                    "The like didn't go through. Please try again."))
                                            .show();
                                }
                            } else {
                                setRateLoading(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setRateLoading(false);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                rate.setVisibility(View.VISIBLE);
                setRateLoading(false);
                // Server errors with a body show the server's status_text for 400, 422 or 409; a
                // body that fails to parse shows the generic error toast.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj",obj.getString("status") + " --");
                        if(obj.getInt("status") == 400 || obj.getInt("status") == 422 || obj.getInt("status") == 409){
                            Toasty.warning(SingleNews.this,obj.getString("status_text") + " ",Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre",res.toString() + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toasty.warning(SingleNews.this,R.string.errorec,Toast.LENGTH_LONG).show();
                    }
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local",AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            // Only the article id is posted; the user comes from the bearer token.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs","SEND POST");
                params.put("articleId", id);
                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape makes the video fill the screen height and hides the toolbar; portrait
        // restores the toolbar and sets 29% of the screen height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("fullim", " ma 2");

            // The width becomes match-parent and the height the full screen height, for example
            // 1080px.
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ((AppController)getApplicationContext()).getScreenHeight();
            mVideoLayout.setLayoutParams(layoutParams);
            mVideoLayout.getLayoutParams().height = ((AppController)getApplicationContext()).getScreenHeight();
            mToolbar.setVisibility(View.GONE);
            isFullscreen=true;

        }else{

            mToolbar.setVisibility(View.VISIBLE);
            isFullscreen=false;
            // For example a 2400px-tall screen gives 696px.
            mVideoLayout.getLayoutParams().height = (int) (((AppController)getApplicationContext()).getScreenHeight() * 0.29);
        }
    }

    /**
     * Lets one listener class serve either container; only addAd also drives the inline box's
     * visibility.
     */
    private class UnityBannerListener implements BannerView.IListener{
        LinearLayout adLinear;
        public UnityBannerListener(LinearLayout adLinear) {
            this.adLinear = adLinear;
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            // Clears the container first so the banner added immediately in getData is not
            // duplicated.
            if (adLinear == null || bannerView == null) {
                return;
            }
            adLinear.removeAllViews();
            adLinear.addView(bannerView);
            adLinear.setVisibility(View.VISIBLE);
            // Only the inline container reveals the shared ad box.
            if (adLinear == addAd) {
                revealNewsAdSlot();
            }
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.d("SupportTest", "Banner Error " + errorInfo.errorMessage);
            // A failure empties and hides the container; for addAd the whole slot is hidden too.
            if (adLinear != null) {
                adLinear.removeAllViews();
                adLinear.setVisibility(View.GONE);
            }
            if (adLinear == addAd) {
                hideNewsAdSlot();
            }
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            // Called when the banner is clicked.
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            // Called when the banner links out of the application.
        }

        @Override
        public void onBannerShown(BannerView bannerView) {

        }
    }
}
