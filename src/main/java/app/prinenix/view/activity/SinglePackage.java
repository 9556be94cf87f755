/*
 * Shows one training package fetched from the server by id. onCreate reads the id from the intent
 * extras or a deep-link URI, binds the views, applies dark or light colors and prepares ad views,
 * then calls getData. getData requests the package JSON and fills in the title, prerequisite,
 * counts, HTML description and a list of videos grouped by category. If the package has a video
 * address, the embedded player is sized and started through setVideoAreaSize; otherwise its image
 * is shown. The lifecycle callbacks share mSeekPosition to resume playback, onConfigurationChanged
 * sets isFullscreen for onBackPressed to read, and sendComment posts a comment under the same id.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.CircularNetworkImageView;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.OnlineImageGetter;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Packagee;
import app.prinenix.model.Question;
import app.prinenix.model.Video;
import app.prinenix.universalvideoview.UniversalMediaController;
import app.prinenix.universalvideoview.UniversalVideoView;
import app.prinenix.view.adapter.CommentAdapter;
import app.prinenix.view.adapter.PackageAdapter;
import app.prinenix.view.adapter.RecyclerVideoAdapter;
import app.prinenix.view.adapter.TagAdapter;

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
import com.google.android.gms.ads.AdView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The id field must be set before getData or sendComment run, because both put it into their
 * requests.
 */
public class SinglePackage extends AppCompatActivity {
    /**
     * Bundle key under which onSaveInstanceState stores mSeekPosition and onRestoreInstanceState
     * reads it back.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    Resources res;

    TextView title, content,pishniaz,videoCount,hourCount;
    private TextView reviewTxt;
    private TextView similarText;
    private TextView toolbarTitle,noReview,noComment;
    TextView levelText,date,viewCount;
    /**
     * Height for a 720 by 405 frame at the current width of the video layout, computed inside the
     * runnable posted by setVideoAreaSize.
     */
    private int cachedHeight;
    private  LinearLayout nonet,levelLayout,viewLayout,addAd,addSmallAd;
    LinearLayout timeLayout;
    private Toolbar mToolbar;
    /**
     * Static, so every instance of this activity shares the list; each onCreate replaces it with a
     * new empty list.
     */
    public static ArrayList<Question> wordItems ;
    private TextView htmlTextView;
    private SpannableStringBuilder htmlSpannable;
    private ImageView toolbarBack, timeImage,eyeImage;
    ImageView adImage;
    TextView noNetTxt;
    Button retry,downloads;
    /**
     * packageObj keeps the "package" object of the latest response; the runnable posted by
     * setVideoAreaSize reads its "video" key later, so it must be assigned before that runnable
     * runs.
     */
    private JSONObject obj,packageObj;
    private boolean isBookmarked;
    Typeface fatype;
    private String url;
    String id;
    RecyclerView recyclerMoreNews,recyclerTahlil,recyclerVideos,tagRecycler;
    JSONArray similarNews;
    private JSONArray reviews;
    private PackageAdapter packageAdapter;
    private TagAdapter tagAdapter;
    private RecyclerVideoAdapter recyclerVideoAdapter;

    private CommentAdapter commentAdapter;

    ConnectionDetector cd;
    LottieAnimationView progressBar;
    RelativeLayout rateLayout,  commentLayout, tahlilLayout, moreNewsLayout,bottomLayout,container;
    CircularNetworkImageView rate;
    ImageView send,imageView;
    NestedScrollView nestedScrollview;
    EditText cmText;
    Configuration newConfig;
    LinearLayout moreComments, moreReviews;
    Locale locale;
    Location location;
    CardView cardAd;
    private CardView cardImage;

    View view1,view2;
    FrameLayout mVideoLayout;
    private UniversalMediaController mMediaController;

    /**
     * Playback position carried across pause, resume and recreation; zero means start from the
     * beginning, since every seek is guarded by a greater-than-zero check.
     */
    private int mSeekPosition;
    private UniversalVideoView mVideoView;
    private String contentText;
    private String contentTitle;
    private String contentImage="";
    /**
     * Only onConfigurationChanged writes this flag: true in landscape, false otherwise.
     */
    private boolean isFullscreen;
    private boolean isLiked=false;
    private boolean isFullpageVideo;

    private CardView cardExam;
    private boolean tapsellFullpageReady=false;
    private LinearLayout contentLayout;
    private AdView mAdViewLarge;
    AdView mAdView,mAdViewSmall;


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen by app language: "fa" gets activity_singlepackage and any other
        // language gets activity_singlevideo_en, so both layouts must contain every view id looked
        // up below.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_singlepackage);
        }else{
            setContentView(R.layout.activity_singlevideo_en);
        }


        Bundle extras = getIntent().getExtras();
        // The id comes from the "id" extra when it is present; otherwise it is taken from the
        // intent's data URI.
        if (extras != null || getIntent().getData() != null) {

                if(extras != null && extras.get("id")!=null) {
                    id = extras.getString("id");
                }else{
                    Uri data = getIntent().getData();
                    Log.d("data",data.toString());
                    String[] parts = data.toString().split("//");
                    id = parts[1];
                }
        }

        // The connection detector is checked both here, before the first load, and again inside
        // getData before each request.
        cd = new ConnectionDetector(getApplicationContext());

        fatype = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");

        wordItems=new ArrayList<>();

        nonet =  findViewById(R.id.nonet);
        noNetTxt =  findViewById(R.id.nonettext);
        retry= findViewById(R.id.retry);

        title= findViewById(R.id.titletext);
        videoCount = findViewById(R.id.videoCount);
        hourCount=findViewById(R.id.hourCount);
        pishniaz=findViewById(R.id.pishniaz);
        contentLayout=findViewById(R.id.contentLayout);
        container=findViewById(R.id.container);
        mToolbar =  findViewById(R.id.toolbar);
        // Title and back views are looked up inside the toolbar rather than the whole layout.
        toolbarTitle =mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);


        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar= findViewById(R.id.progressBar);

        nestedScrollview = findViewById(R.id.nestedScrollview);

        cardAd = findViewById(R.id.card_ad);

        cardImage=findViewById(R.id.cardImage);

        recyclerVideos=findViewById(R.id.recyclerVideos);




        imageView=findViewById(R.id.imageView);

        mVideoView = findViewById(R.id.videoView);


        mMediaController = findViewById(R.id.media_controller);
        mVideoView.setMediaController(mMediaController);

        mVideoLayout = findViewById(R.id.video_layout);


        // Both heights scale with the screen height: on a 2000 pixel tall screen the video layout
        // gets 600 and the image 560 pixels.
        ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
        params.height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.3);

        imageView.getLayoutParams().height= (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.28);

        htmlTextView = findViewById(R.id.content);

        htmlTextView.setTypeface(fatype);
        // Dark mode uses white text on darkestGray backgrounds and a primary-colored navigation
        // bar; light mode uses gray and dark primary text on colorAccentLight.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.colorPrimary));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));
            htmlTextView.setTextColor(getResources().getColor(R.color.white));
            title.setTextColor(getResources().getColor(R.color.white));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
        }else{
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.white));
            contentLayout.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            container.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            htmlTextView.setTextColor(getResources().getColor(R.color.grayText));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
            title.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }



        // Retry simply calls getData again, which checks connectivity itself and shows the
        // no-network panel again if still offline.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        addAd =  findViewById(R.id.addAd);
        addSmallAd=findViewById(R.id.addSmallAd);

        // All three banners use the same ad unit id; the first two are sized to the width of
        // addAd, while the small one uses the helper's single-argument size.
        mAdView = new AdView(SinglePackage.this);
        mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(SinglePackage.this,addAd));

        mAdViewLarge = new AdView(SinglePackage.this);
        mAdViewLarge.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdViewLarge.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(SinglePackage.this,addAd));

        mAdViewSmall = new AdView(SinglePackage.this);
        mAdViewSmall.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdViewSmall.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(SinglePackage.this));


        // Without a connection, no request is made: the spinner and content are hidden and the
        // no-network panel shows a message in the current language.
        if(cd.isConnectingToInternet())
            getData();
        else{
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.","You're not connected to the internet."));
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle receives mSeekPosition as last recorded by onPause, not the live position
        // that is logged.
        Log.d("video", "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key yields 0, and the greater-than-zero check then leaves the player at its
        // start.
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        Log.d("video", "onRestoreInstanceState Position=" + mSeekPosition);
        if (mSeekPosition > 0) {
        mVideoView.seekTo(mSeekPosition);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes this activity's resources follow the language chosen in
        // LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    /**
     * Posts a form to users/comment/ with the text, type "Comment" and the current id as
     * articleId. A status of "400" shows an error toast, "200" clears the input and shows a
     * success toast, and any other status does nothing. Because getString converts numbers to
     * text, a numeric 200 also matches.
     */
    public void sendComment(final String comment) {
        StringRequest commentRequest = new StringRequest(Request.Method.POST, ServerUrls.URL + "users/comment/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SinglePackage.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    } else if (obj.getString("status").compareTo("200") == 0) {
                        cmText.setText("");
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            Toasty.success(getApplicationContext(), Lang.t("پیام شما با موفقیت ارسال شد و پس از تایید به نمایش گذاشته می شود. با تشکر","Your message was sent and will appear once approved. Thank you.")).show();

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
                // Only a server error that carries a response body is decoded, using the charset
                // from its headers or utf-8 by default, and that body is only logged; the error
                // toast appears for every failure.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                Toast.makeText(SinglePackage.this, R.string.errorec, Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Unlike getData, the comment request always sends the user token, with no check
                // for whether the user is logged in.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("comments", comment);
                params.put("type", "Comment");
                params.put("articleId", id);
                // checkParams turns a null value into an empty string, so a null id is sent as an
                // empty articleId.
                params = checkParams(params);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(commentRequest);
    }

    // Replaces null parameter values with empty strings
    private Map<String, String> checkParams(Map<String, String> map) {
        // Replacing the value of a key that is already present is not a structural change to a
        // HashMap, so the iteration continues without a concurrent modification error.
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }


        return map;
    }

    private void getData() {

        progressBar.setVisibility(View.VISIBLE);

        // The id is appended to the query string as is, with no URL encoding.
        url = ServerUrls.URL + "training/package?id=" + id;
        Log.d("viewurl", url);
        if (cd.isConnectingToInternet()) {

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject obj) {

                            Log.d("see response", " -- " + obj.toString());
                            // The loading views are switched off and the content is shown before
                            // parsing starts, so a JSON error below leaves a partly filled page
                            // rather than the no-network panel.
                            progressBar.setVisibility(View.GONE);
                            nonet.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            nonet.setVisibility(View.GONE);
                            nestedScrollview.setVisibility(View.VISIBLE);
                            try {
                                JSONObject article= obj.getJSONObject("content");
                                    if(article.toString().compareTo("0")!=0){
                                        // getJSONObject and getString throw JSONException when a
                                        // key is missing; the catch at the end then stops all
                                        // remaining filling, including the video list and the
                                        // description.
                                        packageObj=article.getJSONObject("package");

                                            // With "video" the player is shown and plays that
                                            // address, and without it the "image" URL is loaded
                                            // into the card.
                                            if(packageObj.has("video")){

                                                mVideoLayout.setVisibility(View.VISIBLE);
                                                cardImage.setVisibility(View.GONE);
                                                setVideoAreaSize();

                                                // Seeking before start lets a restored or paused
                                                // position take effect on the first play.
                                                if (mSeekPosition > 0) {
                                                    mVideoView.seekTo(mSeekPosition);
                                                }
                                                // Any exception from start is swallowed so the
                                                // title, counts and description below still get
                                                // filled.
                                                try{
                                                    mVideoView.start();
                                                }catch (Exception e){

                                                }
                                            }else{
                                                mVideoLayout.setVisibility(View.GONE);
                                                cardImage.setVisibility(View.VISIBLE);
                                                // The image URL is loaded into the card with Glide,
                                                // with a full-size thumbnail request alongside.
                                                Glide.with(SinglePackage.this)
                                                        .load(packageObj.getString("image"))
                                                        .thumbnail(1.0f)
                                                        .into(imageView);
                                            }



                                        // The description is kept as HTML text and rendered
                                        // further down through OnlineImageGetter.
                                        contentText = packageObj.getString("description");
                                        contentTitle = packageObj.getString("title");
                                        Log.d("contentTile",contentTitle+" -");

                                        title.setText(packageObj.getString("title"));

                                        toolbarTitle.setText(packageObj.getString("title"));

                                        pishniaz.setText(packageObj.getString("prerequisite"));

                                        videoCount.setText(packageObj.getString("totalVideos"));
                                        hourCount.setText(packageObj.getString("totalHours"));



                                        // "videos" holds one object per category, each with a
                                        // categoryTitle and its own "videos" array. For example,
                                        // two categories with 3 and 1 entries produce two Packagee
                                        // items holding 3 and 1 Video objects. An empty array
                                        // leaves the list unset.
                                        if(article.has("videos")){

                                            JSONArray videos=article.getJSONArray("videos");
                                            if(videos.length()>0) {
                                                Log.d("commm", videos.toString() + " -");

                                                ArrayList<Packagee> packageItems = new ArrayList<>();

                                                for (int i = 0; i < videos.length(); i++) {

                                                    ArrayList<Video> videoItems = new ArrayList<>();
                                                    JSONObject videoObj = videos.getJSONObject(i);

                                                    String packageTitle = videoObj.getString("categoryTitle");

                                                    JSONArray videoArr = videoObj.getJSONArray("videos");
                                                    for (int j = 0; j < videoArr.length(); j++) {

                                                        JSONObject singleVideoObj = videoArr.getJSONObject(j);

                                                        Video singleVideo = new Video();
                                                        singleVideo.setId(singleVideoObj.getString("id"));
                                                        singleVideo.setTitle(singleVideoObj.getString("title"));
                                                        singleVideo.setFeaturedImageUrl(singleVideoObj.getString("image"));
                                                        // isBlocked must be a JSON boolean, or a
                                                        // boolean-like string, and becomes the video's lock
                                                        // flag.
                                                        singleVideo.setLock(singleVideoObj.getBoolean("isBlocked"));
                                                        videoItems.add(singleVideo);
                                                    }

                                                    // Each category becomes one Packagee built from its
                                                    // title, its collected videos and an empty third
                                                    // argument.
                                                    Packagee pack = new Packagee(packageTitle,videoItems, "");

                                                    packageItems.add(pack);
                                                }
                                                // Exceptions while setting up the list are ignored,
                                                // so a failure here does not stop the description
                                                // from rendering.
                                                try {

                                                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                                    recyclerVideos.setLayoutManager(mLayoutManager);
                                                    packageAdapter = new PackageAdapter(packageItems);
                                                    recyclerVideos.setAdapter(packageAdapter);

                                                    DividerItemDecoration dvd = new DividerItemDecoration(SinglePackage.this, LinearLayout.VERTICAL);
                                                    // The divider drawable follows the dark-mode
                                                    // preference, like the colors set in onCreate.
                                                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                        dvd.setDrawable(getResources().getDrawable(R.drawable.dark_devider));
                                                    } else {
                                                        dvd.setDrawable(getResources().getDrawable(R.drawable.light_devider));
                                                    }
                                                    recyclerVideos.addItemDecoration(dvd);
                                                } catch (Exception E) {
                                                }
                                            }
                                        }



                                        // The HTML is turned into a Spannable whose images are
                                        // fetched online; the next call makes each image tappable,
                                        // opening CompleteImage with the image address under
                                        // "imgurl".
                                        Spannable htmlSpan= OnlineImageGetter.getSpannableHtmlWithImageGetter(htmlTextView,contentText,getApplicationContext(),SinglePackage.this);



                                        OnlineImageGetter.setClickListenerOnHtmlImageGetter(htmlSpan, new OnlineImageGetter.Callback() {
                                            @Override
                                            public void onImageClick(String imageUrl) {
                                                Intent i=new Intent(SinglePackage.this,CompleteImage.class);
                                                i.putExtra("imgurl",imageUrl);
                                                startActivity(i);
                                            }
                                        },true);


                                        htmlTextView.setText(htmlSpan);

                                        // LinkMovementMethod is what lets taps reach the clickable
                                        // spans; without it neither links nor the image clicks
                                        // would respond.
                                        htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                    }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // hide the progress bar
                            VolleyLog.d("see response", "Error: " + error.getMessage());

                            // On failure the spinner is hidden and the no-network panel is shown
                            // with a message in the current language; content already displayed
                            // stays visible.
                            progressBar.setVisibility(View.GONE);
                            nonet.setVisibility(View.VISIBLE);
                            noNetTxt.setText(Lang.t("ارتباط برقرار نشد.","Could not connect."));
                        }
                    }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();

                    // Logged-in users authenticate with their user token and everyone else with
                    // the general token; both requests also send the app language in the "local"
                    // header.
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };


            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        } else {
            // Offline at request time, only a short toast is shown; the panel text set earlier
            // stays as it was.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(SinglePackage.this, Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * The work is posted to mVideoLayout so it runs after layout, when getWidth returns the
     * measured width instead of 0. For a width of 1080, cachedHeight becomes 1080 × 405 / 720 =
     * 607.5, truncated to 607. The player then gets the package's "video" address and requests
     * focus.
     */
    private void setVideoAreaSize() {
        try {
            mVideoLayout.post(new Runnable() {
                @Override
                public void run() {
                    int width = mVideoLayout.getWidth();
                    cachedHeight = (int) (width * 405f / 720f);

                    try {
                        mVideoView.setVideoPath(packageObj.getString("video"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mVideoView.requestFocus();
                }
            });
        } catch (Exception e) {

        }
    }


    @Override
    public void onBackPressed() {
        Log.d("fullscre", isFullscreen + " - ");
        if (isFullscreen) {
            // Back first returns to portrait and restores the toolbar, and a second back finishes
            // the activity.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolbar.setVisibility(View.VISIBLE);
            // isFullscreen is not cleared here; onConfigurationChanged resets it once the portrait
            // configuration arrives.
            mVideoView.setFullscreen(false);
        } else {
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("single vid", "onPause ");
        // Pause the video
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();

            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller is shown on every resume, and playback is moved to the recorded position
        // when there is one.
        mMediaController.show();
        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
    }

    @Override
    public void onDestroy() {
        // Ad views are destroyed before super.onDestroy, and the player afterwards; the player is
        // stopped, suspended and its field set to null so that later null checks skip it.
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
        // This runs when the activity handles configuration changes itself. Landscape makes the
        // video layout fill the screen width and full screen height and hides the toolbar and
        // bottom bar. Portrait restores them and sets the height to 32% of the screen height, for
        // example 640 pixels on a 2000 pixel tall screen, slightly above the 30% set in onCreate.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("fullim", " ma 2");
            ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ((AppController) getApplicationContext()).getScreenHeight();
            mVideoLayout.setLayoutParams(params);
            // The height is assigned again on the same params object after setLayoutParams, to the
            // same value.
            mVideoLayout.getLayoutParams().height = ((AppController) getApplicationContext()).getScreenHeight();
            mToolbar.setVisibility(View.GONE);
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
            isFullscreen = true;


        } else {
            mToolbar.setVisibility(View.VISIBLE);
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            isFullscreen = false;

            mVideoLayout.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.32);

        }
    }
}
