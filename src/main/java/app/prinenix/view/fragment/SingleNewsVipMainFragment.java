/*
 * Shows one members-only news item. onCreateView binds and themes the views and, when a connection
 * is present, calls getData. getData fetches the item by the id argument and fills the title,
 * date, reading time, level, tags, video or image, HTML body, short description and a row of
 * similar items. getData also wires the shared toolbar of SignalNewsActivity: the bookmark button
 * calls setBookmark or deleteBookmark according to isBookmarked, which both methods update after a
 * 200 reply, and the share button builds a text from the loaded title. The video goes through
 * setVideoAreaSize, onPause keeps the playback position in mSeekPosition, onDestroy releases the
 * player, and onConfigurationChanged resizes the video area on rotation.
 */
package app.prinenix.view.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CircularNetworkImageView;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.DeepLinkParser;
import app.prinenix.helper.Lang;
import app.prinenix.helper.OnlineImageGetter;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Content;
import app.prinenix.universalvideoview.UniversalMediaController;
import app.prinenix.universalvideoview.UniversalVideoView;
import app.prinenix.view.activity.CompleteImage;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.adapter.HorizontalWideImageWithContentAdapter;
import app.prinenix.view.adapter.TagAdapter;
import app.prinenix.view.dialog.JoinVipDialog;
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
import com.smb.glowbutton.GlowButton;

import es.dmoral.toasty.Toasty;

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

public class SingleNewsVipMainFragment extends Fragment implements UniversalVideoView.VideoViewCallback {
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    private TextView similarText;
    TextView date;
    private ProgressBar progressRate;
    RecyclerView recyclerMoreNews;
    private String url;
    /**
     * First element of the reply's content array; the similar items are read from it, while obj
     * below is its nested news object holding the item's own fields.
     */
    private JSONObject allObj;
    private JSONObject obj;
    JSONArray similarNews;
    private TextView htmlTextView,htmlshortcontent;
    private SpannableStringBuilder htmlSpannable;
    private LinearLayout nonet;
    String id;
    FrameLayout mVideoLayout;
    private UniversalMediaController mMediaController;
    private UniversalVideoView mVideoView;
    LottieAnimationView progressBar;
    Resources res;
    Locale locale;
    Button downloads;
    ConnectionDetector cd;
    Typeface fatype;
    private TextView toolbarTitle, timeCount;
    TextView title, levelText, noNetTxt, content, viewCount;
    LinearLayout timeLayout;
    private LinearLayout viewLayout;
    RelativeLayout rateLayout, joinClub, containerr, bottomLayout, moreNewsLayout;
    Button retry;
    View view1;
    ImageView mainImage, adImage, adImageSmall;
    private ImageView eyeImage, timeImage, vipNewsImage;
    private TextView reviewTxt;
    private LinearLayout levelLayout, contentLayout;
    CircularNetworkImageView rate;
    NestedScrollView nestedScrollview;
    /**
     * Set in setVideoAreaSize to the video height for the measured layout width at a 720:405
     * ratio, e.g. a width of 1080 gives 607.
     */
    private int cachedHeight;
    CardView cardAd;
    /**
     * Empty by default, so an item without image, text or shortDescription keeps the empty string;
     * getData renders the body only when contentText is not empty.
     */
    private String contentImage = "", contentText = "",shortDescriptionText="";
    /**
     * Mirrors the server's bookmark state for this item. It is set from the news reply and flipped
     * only after a 200 status from setBookmark or deleteBookmark, and the toolbar listener reads
     * it to choose which endpoint to call.
     */
    private boolean isBookmarked;
    RecyclerView tagRecycler;
    private TagAdapter tagAdapter;
    Configuration newConfig;
    /**
     * Static, so the value written by the most recently loaded item is seen by every instance.
     * getData overwrites each flag only when the reply carries that key; otherwise the previous
     * item's value stays.
     */
    public static boolean isFree = false;
    public static boolean isClub = true;
    GlowButton myGlowButton;
    private JSONArray reviews;
    private boolean isFullscreen;
    private boolean isLiked = false;
    private String contentTitle;
    /**
     * Position saved in onPause while a video plays; zero means nothing was saved. getData seeks
     * to it before starting a video.
     */
    private int mSeekPosition;


    /**
     * Creates an instance with an empty id, so getData requests the bare news/ path under
     * ServerUrls.URL.
     */
    public static SingleNewsVipMainFragment newInstance() {
        SingleNewsVipMainFragment fragment = new SingleNewsVipMainFragment();
        Bundle args = new Bundle();
        args.putString("id", "");
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Passes the item id through the arguments bundle, which the framework keeps when it recreates
     * the fragment; onCreateView reads it back into id.
     */
    public static SingleNewsVipMainFragment newInstance(String id) {
        SingleNewsVipMainFragment fragment = new SingleNewsVipMainFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the id
     * travels in the arguments bundle rather than in a constructor parameter.
     */
    public SingleNewsVipMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_singlenewsvip, container, false);

        // Without arguments id stays null, and string concatenation in getData then yields a URL
        // ending in news/null.
        if (getArguments() != null) {
            id = getArguments().getString("id");
        }

        if (root != null) {
            // The connection check made with this detector decides below whether to fetch at once
            // or show the offline panel. The font is loaded from the assets on each view creation
            // and applied only to the HTML body.
            cd = new ConnectionDetector(getActivity().getApplicationContext());
            fatype = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf");

            nonet = root.findViewById(R.id.nonet);
            noNetTxt = root.findViewById(R.id.nonettext);
            retry = root.findViewById(R.id.retry);
            title = root.findViewById(R.id.titlee);
            similarText = root.findViewById(R.id.similarText);
            levelText = root.findViewById(R.id.leveltext);
            date = root.findViewById(R.id.date);
            timeCount = root.findViewById(R.id.timeCount);
            mainImage = root.findViewById(R.id.mainImage);
            timeImage = root.findViewById(R.id.timeImage);
            view1 = root.findViewById(R.id.view1);
            contentLayout = root.findViewById(R.id.contentLayout);
            levelLayout = root.findViewById(R.id.levelLayout);
            moreNewsLayout = root.findViewById(R.id.moreNewsLayout);
            containerr = root.findViewById(R.id.container);
            joinClub = root.findViewById(R.id.joinClub);
            timeLayout = root.findViewById(R.id.timeLayout);
            viewLayout = root.findViewById(R.id.viewLayout);
            viewCount = root.findViewById(R.id.viewCount);
            myGlowButton = root.findViewById(R.id.myGlowButton);


            if (AppController.getInstance().getPrefManger().getShowViewCountNews() == 1)
                viewLayout.setVisibility(View.GONE);
            else
                viewLayout.setVisibility(View.GONE);

            progressBar = root.findViewById(R.id.progressBar);
            rateLayout = root.findViewById(R.id.rateLayout);
            rate = root.findViewById(R.id.rate);

            tagRecycler = root.findViewById(R.id.recyclerTag);
            nestedScrollview = root.findViewById(R.id.nestedScrollview);
            cardAd = root.findViewById(R.id.card_ad);
            adImage = root.findViewById(R.id.adImage);
            adImageSmall = root.findViewById(R.id.adImageSmall);
            eyeImage = root.findViewById(R.id.eyeImage);
            vipNewsImage = root.findViewById(R.id.vipNewsImage);
            progressRate = root.findViewById(R.id.progressRate);
            recyclerMoreNews = root.findViewById(R.id.recyclerMoreNews);

            // The controller is attached here, before getData can reach setVideoAreaSize, so a
            // video started later already has its on-screen controls.
            mVideoView = (UniversalVideoView) root.findViewById(R.id.videoView);
            mMediaController = (UniversalMediaController) root.findViewById(R.id.media_controller);
            mVideoView.setMediaController(mMediaController);
            mVideoLayout = root.findViewById(R.id.video_layout);

            htmlTextView = root.findViewById(R.id.content);
            htmlshortcontent = root.findViewById(R.id.shortcontent);

            htmlTextView.setTypeface(fatype);
            // Body text size comes from the stored reading preference, so a change to that
            // preference shows on the next view creation.
            htmlTextView.setTextSize(AppController.getInstance().getPrefManger().getNewsSize());

            // Dark mode sets the navigation bar to the primary colour and switches text, borders,
            // icons and backgrounds to the dark palette. The else branch themes the same views in
            // the light palette, so a view added to one branch needs its counterpart in the other.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                SystemBars.setNavigationBarColor(getActivity().getWindow(), getResources().getColor(R.color.colorPrimary));

                noNetTxt.setTextColor(getResources().getColor(R.color.white));
                htmlTextView.setTextColor(getResources().getColor(R.color.white));
                htmlshortcontent.setTextColor(getResources().getColor(R.color.white));
                viewCount.setTextColor(getResources().getColor(R.color.white));
                similarText.setTextColor(getResources().getColor(R.color.white));

                viewLayout.setBackground(getResources().getDrawable(R.drawable.border_white));
                timeLayout.setBackground(getResources().getDrawable(R.drawable.border_white));

                timeCount.setTextColor(getResources().getColor(R.color.whitee));
                date.setTextColor(getResources().getColor(R.color.whitee));

                title.setTextColor(getResources().getColor(R.color.white));
                eyeImage.setImageResource(R.drawable.ic_remove_red_eye_white_24dp);
                timeImage.setImageResource(R.drawable.ic_chrome_reader_mode_white_24dp);

                contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                containerr.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                vipNewsImage.setImageResource(R.drawable.vipnews_dark);

            } else {
                SystemBars.setNavigationBarColor(getActivity().getWindow(), getResources().getColor(R.color.white));
                contentLayout.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                containerr.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));

                noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
                similarText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                htmlTextView.setTextColor(getResources().getColor(R.color.grayText));
                htmlshortcontent.setTextColor(getResources().getColor(R.color.grayText));
                timeCount.setTextColor(getResources().getColor(R.color.grayText));
                viewCount.setTextColor(getResources().getColor(R.color.grayText));

                eyeImage.setImageResource(R.drawable.ic_remove_red_eye_grey_700_24dp);

                date.setTextColor(getResources().getColor(R.color.grayText2));
                viewLayout.setBackground(getResources().getDrawable(R.drawable.border_gray));
                timeLayout.setBackground(getResources().getDrawable(R.drawable.border_gray));

                title.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                timeImage.setImageResource(R.drawable.ic_chrome_reader_mode_grey_700_24dp);
                vipNewsImage.setImageResource(R.drawable.vipnews_light);
            }


            // Retry reruns getData, which repeats its own connection check and shows the loader
            // again; each tap while online queues a new request.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getData();
                }
            });

            // When offline at creation no request is made: the loader and body are hidden and the
            // offline panel shows its message and retry button.
            if (cd.isConnectingToInternet())
                getData();
            else {
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                nonet.setVisibility(View.VISIBLE);
                noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.",
                        "You're not connected to the internet."));
            }


        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /* converts dp units to pixels */
    private int toPixelUnits(int dipUnit) {
        // Multiplies by the display density and rounds to the nearest pixel, e.g. 16 dp at density
        // 2.625 gives 42 px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
    }

    /* replaces null parameter values with empty strings */
    private Map<String, String> checkParams(Map<String, String> map) {
        // Replacing the value of a key already present is not a structural change to the map, so
        // it is allowed during iteration of the entry set. For example {articleId=null} becomes
        // {articleId=""}, so the posted form carries an empty value instead of null.
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /*method daryaft etelaat*/
    private void getData() {
        // The loader is shown on every call, including retries, and each response path below hides
        // it again.
        progressBar.setVisibility(View.VISIBLE);
        // The id is appended as it is, e.g. id 42 gives ServerUrls.URL followed by news/42.
        url = ServerUrls.URL + "news/" + id;
        Log.d("viewurl", url);

        // The connection check repeats here because the retry button reaches this method without
        // passing through onCreateView.
        if (cd.isConnectingToInternet()) {
            // making json object request
            JsonObjectRequest newsRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Volley may deliver the reply after the user has left the screen. This guard
                    // drops the reply once the fragment is detached, because getString,
                    // getResources and getActivity below need a live host.
                    if (isAdded() && (getActivity() != null)) {
                        Log.d("see response", " -- " + response.toString());
                        progressBar.setVisibility(View.GONE);
                        nonet.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        nonet.setVisibility(View.GONE);
                        nestedScrollview.setVisibility(View.VISIBLE);
                        rateLayout.setVisibility(View.GONE);
                        view1.setVisibility(View.GONE);

                        try {
                            // The item sits at index 0 of the content array, with its fields in
                            // that element's news object. A missing key here throws and jumps to
                            // the outer catch, which leaves the body shown but unfilled.
                            JSONArray array = response.getJSONArray("content");

                            if (array.toString().compareTo("0") == 0)
                                return;
                            allObj = array.getJSONObject(0);
                            obj = allObj.getJSONObject("news");

                            SignalNewsActivity.toolbarBookmark.setVisibility(View.GONE);

                            // Without an isBookmarked key, both the flag and the toolbar icon keep
                            // whatever they held before.
                            if (obj.has("isBookmarked")) {
                                if (obj.getBoolean("isBookmarked")) {
                                    isBookmarked = true;
                                    SignalNewsActivity.toolbarBookmark.setImageResource(R.drawable.ic_bookmark_white_36dp);
                                } else {
                                    SignalNewsActivity.toolbarBookmark.setImageResource(R.drawable.ic_bookmark_border_white_36dp);
                                    isBookmarked = false;
                                }
                            }

                            // The listener reads isBookmarked when tapped, not when bound. Once
                            // setBookmark or deleteBookmark flips it, the next tap calls the other
                            // endpoint.
                            SignalNewsActivity.toolbarBookmark.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (isBookmarked) {
                                        String url = ServerUrls.URL + "users/remove-article-bookmark/";
                                        deleteBookmark(url);
                                    } else {
                                        String url = ServerUrls.URL + "users/article-bookmark/";
                                        setBookmark(url);
                                    }
                                }
                            });


                            if (obj.has("isClub"))
                                isClub = obj.getBoolean("isClub");

                            if (obj.has("isFree"))
                                isFree = obj.getBoolean("isFree");

                            // A free item never shows the join prompt. A paid item shows it only
                            // when the stored preference says the user is not a club member. The
                            // button then opens the join dialog for a logged-in user and the login
                            // dialog otherwise.
                            if (isFree) {
                                joinClub.setVisibility(View.GONE);
                            } else {
                                if (AppController.getInstance().getPrefManger().getClubMember()) {
                                    joinClub.setVisibility(View.GONE);
                                } else {
                                    joinClub.setVisibility(View.VISIBLE);
                                    myGlowButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppController.getInstance().getPrefManger().getLogin()) {
                                                new JoinVipDialog(getActivity()).show();
                                            } else {
                                                new LoginDialog(getActivity()).show();
                                            }
                                        }
                                    });
                                }
                            }

                            // title is required: getString throws when it is absent, and the outer
                            // catch then skips everything after it, including the share listener,
                            // title, image, body and similar items.
                            contentTitle = obj.getString("title");

                            if (obj.has("image"))
                                contentImage = obj.getString("image");

                            // This inner try guards the optional fields. A failure in any of them
                            // skips the rest of this block, but the share button, title, image and
                            // body below are still filled.
                            try {
                                if (obj.has("readingTime")) {
                                    // org.json's getString turns a JSON null into the text "null",
                                    // which is why the comparison is against that string. For
                                    // example, readingTime 5 shows the readingtime prefix, then 5,
                                    // a space and the minute word.
                                    if (obj.getString("readingTime").compareTo("null") != 0) {
                                        timeCount.setText(getString(R.string.readingtime) + obj.getString("readingTime") + " " + getString(R.string.minute));
                                    } else {
                                        timeLayout.setVisibility(View.GONE);
                                    }
                                }

                                if (obj.has("video")) {
                                    // A null video keeps the still image. Otherwise the image is
                                    // hidden, the URL goes to setVideoAreaSize, and playback
                                    // starts after a seek to the saved position if onPause
                                    // recorded one.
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

                                if (obj.has("text"))
                                    contentText = obj.getString("text");
                                if (obj.has("shortDescription"))
                                    shortDescriptionText = obj.getString("shortDescription");

                                // Filled from the tags array in order; the list is handed to an
                                // adapter only inside the nested try below.
                                final ArrayList<String> tagModels = new ArrayList<String>();


                                if (obj.has("tags")) {
                                    for (int i = 0; i < obj.getJSONArray("tags").length(); i++)
                                        tagModels.add(obj.getJSONArray("tags").getString(i));
                                }

                                // Any failure while reading or parsing insertTime is swallowed and
                                // leaves the date view with its layout text.
                                if (obj.has("insertTime")) {
                                    try {
                                        // For Persian, the leading yyyy-MM-dd'T'HH:mm part of
                                        // insertTime is parsed with the default locale.
                                        // DateFormat.parse ignores any text after the minutes. The
                                        // date is then shown in the Persian calendar using the
                                        // PersianDateFormat pattern l j F Y.
                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                            String currentInputFormat = "yyyy-MM-dd'T'HH:mm";

                                            SimpleDateFormat format = new SimpleDateFormat(currentInputFormat);
                                            Date date1 = format.parse(obj.getString("insertTime"));
                                            PersianDate pdate = new PersianDate(date1);
                                            PersianDateFormat pdformater = new PersianDateFormat("l j F Y");
                                            date.setText(pdformater.format(pdate));
                                        } else {
                                            String currentInputFormat = "yyyy-MM-dd'T'HH:mm";
                                            SimpleDateFormat format = new SimpleDateFormat(currentInputFormat);
                                            // Other languages show only the text before the first
                                            // T, e.g. an insertTime of the form dayT time shows
                                            // just the day part.
                                            String currentOutFormat = obj.getString("insertTime").split("T")[0];
                                            date.setText(currentOutFormat + "");
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                try {
                                    // Only the three known level strings show the coloured badge.
                                    // An empty or unrecognised level leaves levelLayout as the
                                    // layout set it. An exception in this part also skips the tag
                                    // list below.
                                    if (obj.has("level")) {
                                        if (obj.getString("level").compareTo("") != 0) {
                                            //set level difficulty news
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

                                    // The tag list is horizontal and reversed for the fa language,
                                    // so the first tag sits at the right edge for right-to-left
                                    // reading. Nested scrolling is turned off so that vertical
                                    // drags go to the outer NestedScrollView.
                                    if (tagModels.size() > 0) {
                                        tagAdapter = new TagAdapter(getActivity(), tagModels, 1);

                                        LinearLayoutManager layoutManager;
                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.HORIZONTAL, true);
                                        } else {
                                            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), RecyclerView.HORIZONTAL, false);
                                        }
                                        tagRecycler.setLayoutManager(layoutManager);
                                        tagRecycler.setAdapter(tagAdapter);
                                        tagRecycler.setNestedScrollingEnabled(false);
                                    }

                                } catch (Exception e) {
                                }

                            } catch (Exception e) {
                            }

                            // The share listener reads contentTitle when tapped, so it always
                            // shares the title of the most recently loaded item.
                            SignalNewsActivity.toolbarShare.setVisibility(View.GONE);
                            SignalNewsActivity.toolbarShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The message joins the title, a read-in-app string, the deep
                                    // link for this id, a download string and a store link.
                                    // ServerUrls.Market picks the link: "bazar" and "myket" each
                                    // get their own store page, and any other value gets the
                                    // default store page.
                                    String deepLinkUrl = DeepLinkParser.newsShareUrl(id);

                                    String contentShare;

                                    if (ServerUrls.Market.compareTo("bazar") == 0) {
                                        contentShare = contentTitle + "\n" + getString(R.string.readinconigraam)
                                                + "\n" + deepLinkUrl+ "\n" + getString(R.string.downloadcoingram) + "\n" + "https://cafebazaar.ir/app/app.prinenix/";
                                    } else if (ServerUrls.Market.compareTo("myket") == 0) {
                                        contentShare = contentTitle + "\n" + getString(R.string.readinconigraam)
                                                + "\n" + deepLinkUrl + "\n" + getString(R.string.downloadcoingram) + "\n" + "https://myket.ir/app/app.prinenix";
                                    } else {
                                        contentShare = contentTitle + "\n" + getString(R.string.readinconigraam)
                                                + "\n" + deepLinkUrl + "\n" + getString(R.string.downloadcoingram) + "\n" + "https://play.google.com/store/apps/details?id=app.prinenix";
                                    }

                                    // ACTION_SEND with text/plain, wrapped in a chooser, lets the
                                    // user pick any installed app that accepts shared text.
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharenews));
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, contentShare);

                                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.sharenews)));
                                }
                            });
                            Log.e("contentTitle", contentTitle + " --");
                            title.setText(contentTitle);
                            // Glide is handed contentImage even when it stayed empty because the
                            // item has no image.
                            Glide.with(getActivity()).load(contentImage).thumbnail(1).into(mainImage);

                            // The image box is as wide as the screen and half as tall, e.g. a 1080
                            // px wide screen gives 1080 by 540. The video box takes 28% of the
                            // screen height, e.g. 2000 px gives 560, until onConfigurationChanged
                            // changes it.
                            mainImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * (.5));
                            mainImage.getLayoutParams().width = ((AppController) getActivity().getApplicationContext()).getScreenWidth();

                            mVideoLayout.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * (.28));

                            // The body is rendered only when text was present. OnlineImageGetter
                            // builds the spannable with web images, and each image span is made
                            // clickable to open CompleteImage with the image URL under imgurl.
                            // LinkMovementMethod is what lets those spans and links react to taps.
                            if (contentText.compareTo("") != 0) {
                                Spannable spannableHtml = OnlineImageGetter.getSpannableHtmlWithImageGetter(htmlTextView, contentText, getActivity().getApplicationContext(), getActivity());
                                OnlineImageGetter.setClickListenerOnHtmlImageGetter(spannableHtml, new OnlineImageGetter.Callback() {
                                    @Override
                                    public void onImageClick(String src) {
                                        Intent i = new Intent(getActivity(), CompleteImage.class);
                                        i.putExtra("imgurl", src);
                                        startActivity(i);
                                    }
                                }, true);
                                htmlTextView.setText(spannableHtml);
                                htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());

                            }
                            // Only the literal "null", a JSON null read through getString, blanks
                            // the short description. An absent key leaves the empty default, which
                            // still goes through the same renderer and click wiring.
                            if (shortDescriptionText.compareTo("null") == 0) {
                                htmlshortcontent.setText("");
                            } else {
                                Spannable spannableHtml = OnlineImageGetter.getSpannableHtmlWithImageGetter(htmlshortcontent, shortDescriptionText, getActivity().getApplicationContext(), getActivity());
                                OnlineImageGetter.setClickListenerOnHtmlImageGetter(spannableHtml, new OnlineImageGetter.Callback() {
                                    @Override
                                    public void onImageClick(String src) {
                                        Intent i = new Intent(getActivity(), CompleteImage.class);
                                        i.putExtra("imgurl", src);
                                        startActivity(i);
                                    }
                                }, true);
                                htmlshortcontent.setText(spannableHtml);
                                htmlshortcontent.setMovementMethod(LinkMovementMethod.getInstance());

                            }

                            // This local list shadows the similarText TextView field inside this
                            // callback.
                            final ArrayList<Content> similarText = new ArrayList<Content>();

                            // The similar row stays visible only when the key exists and at least
                            // one entry parses; in every other case moreNewsLayout is hidden.
                            if (allObj.has("similarNews")) {
                                moreNewsLayout.setVisibility(View.VISIBLE);

                                similarNews = allObj.getJSONArray("similarNews");
                                for (int i = 0; i < similarNews.length(); i++) {
                                    // Each entry needs id, title and image, while isClub and tags
                                    // are optional. A JSONException on one entry skips only that
                                    // entry, and the loop goes on.
                                    try {
                                        JSONObject similarnews = (JSONObject) similarNews.get(i);
                                        Content similar = new Content();
                                        ArrayList<String> similarTags = new ArrayList<String>();
                                        similar.setId(similarnews.getString("id"));
                                        similar.setTitle(similarnews.getString("title"));
                                        if (similarnews.has("isClub"))
                                            similar.setClub(similarnews.getBoolean("isClub"));
                                        if (similarnews.has("tags")) {
                                            for (int ii = 0; ii < similarnews.getJSONArray("tags").length(); ii++)
                                                similarTags.add(similarnews.getJSONArray("tags").getString(ii));
                                            similar.setTags(similarTags);
                                        }
                                        similar.setFeaturedImageUrl(similarnews.getString("image"));

                                        similarText.add(similar);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The same reversal for fa as the tag list. An exception while
                                // building the adapter is swallowed and leaves the row visible but
                                // empty.
                                if (similarText.size() > 0) {
                                    try {
                                        HorizontalWideImageWithContentAdapter adapter = new HorizontalWideImageWithContentAdapter(getActivity(), similarText);

                                        LinearLayoutManager layoutManager;
                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, true);
                                        } else {
                                            layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                                        }
                                        recyclerMoreNews.setLayoutManager(layoutManager);

                                        recyclerMoreNews.setAdapter(adapter);
                                        recyclerMoreNews.setNestedScrollingEnabled(false);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    moreNewsLayout.setVisibility(View.GONE);
                                }
                            } else {
                                moreNewsLayout.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                // On a network or HTTP error, the loader hides and the offline panel shows a
                // could-not-connect message. contentLayout is left as it was.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.",
                            "Could not connect."));

                }
            }) {

                // A logged-in user sends the user token as a bearer header and anyone else sends
                // the stored general token. The local header carries the app language code from
                // preferences.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    params.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return params;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(newsRequest);
        } else {
            // Unlike the offline branch in onCreateView, this branch shows a toast and does not
            // hide contentLayout.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), Lang.t("به اینترنت متصل نیستید .",
                    "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Posts this item's id as articleId to the given add-bookmark URL with the user token. Status
     * 200 shows a localised success toast, swaps the toolbar icon to the filled bookmark and sets
     * isBookmarked. Status 400 shows a not-done toast, and any other status changes nothing.
     */
    public void setBookmark(String url) {
        // The shared toolbar button is made unclickable while the request is in flight. Both
        // listeners make it clickable again, the success listener before parsing, so a failed
        // request or a malformed reply still leaves it usable.
        SignalNewsActivity.toolbarBookmark.setClickable(false);

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());
                // A reply that arrives after the user has left the screen finds no activity and a
                // cleared toolbar button, so it changes nothing.
                if (!isAdded()) {
                    return;
                }
                SignalNewsActivity.toolbarBookmark.setClickable(true);

                try {
                    // Parsing json object response
                    // response will be a json object
                    JSONObject resultObj = new JSONObject(response);


                    // status is read with getString, so a numeric 200 or 400 in the JSON also
                    // compares equal to these strings. A missing status throws JSONException,
                    // which is only logged.
                    if (resultObj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(getActivity(), R.string.notDone, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (resultObj.getString("status").compareTo("200") == 0) {

                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            Toasty.success(getActivity(), R.string.addToBookmark).show();
                        } else {
                            Toasty.success(getActivity(), "This news added to your bookmark list successfully.").show();
                        }

                        SignalNewsActivity.toolbarBookmark.setImageResource(R.drawable.ic_bookmark_white_36dp);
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
                if (!isAdded()) {
                    return;
                }
                SignalNewsActivity.toolbarBookmark.setClickable(true);

                // A server error that has a body is decoded with the charset from its headers,
                // falling back to UTF-8, and is only logged; every error ends in the same generic
                // toast.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res.toString() + " -");


                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    }
                }
                Toast.makeText(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {

            /*send bearer token user to authorize*/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Always the user token, with no fallback to the general token as in getData.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to bookmark url
                Map<String, String> params = new HashMap<String, String>();
                // checkParams turns a null id into an empty string before Volley encodes the form.
                params.put("articleId", id);
                params = checkParams(params);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Mirrors setBookmark for the remove URL, with the same lock on the toolbar button while the
     * request runs. Status 200 shows the removal toast, restores the outline icon and clears
     * isBookmarked; status 400 shows the not-done toast.
     */
    public void deleteBookmark(String url) {

        // Locked here and unlocked in both listeners once the fragment is still attached, as in
        // setBookmark.
        SignalNewsActivity.toolbarBookmark.setClickable(false);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see delete", response.toString());
                // A reply that arrives after the user has left the screen finds no activity and a
                // cleared toolbar button, so it changes nothing.
                if (!isAdded()) {
                    return;
                }
                SignalNewsActivity.toolbarBookmark.setClickable(true);


                try {
                    // Parsing json object response
                    JSONObject resultObj = new JSONObject(response);
                    if (resultObj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(getActivity(), R.string.notDone, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (resultObj.getString("status").compareTo("200") == 0) {

                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            Toasty.success(getActivity().getApplicationContext(), R.string.removeFromBookmark).show();
                        } else {
                            Toasty.success(getActivity().getApplicationContext(), "This news deleted from your bookmark list successfully.").show();
                        }


                        SignalNewsActivity.toolbarBookmark.setImageResource(R.drawable.ic_bookmark_border_white_36dp);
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
                if (!isAdded()) {
                    return;
                }
                SignalNewsActivity.toolbarBookmark.setClickable(true);

                // Same handling as in setBookmark: the body of a server error is only logged, and
                // the user sees the generic error toast.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res.toString() + " -");


                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    }
                }
                Toast.makeText(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {

            /*send bearer token user to authorize*/
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to bookmark url
                Map<String, String> params = new HashMap<String, String>();
                // Same articleId form as setBookmark, so the server tells add from remove only by
                // the URL.
                params.put("articleId", id);
                params = checkParams(params);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    //playvideo
    private void setVideoAreaSize(String videoUrl) {
        // post runs the body later on the UI thread, after the pending layout pass, so getWidth
        // reflects the laid-out width rather than 0. For example, a width of 1080 gives
        // cachedHeight 1080 * 405 / 720 = 607. A failing setVideoPath is logged, and focus is
        // still requested.
        try {
            mVideoLayout.post(new Runnable() {
                @Override
                public void run() {
                    int width = mVideoLayout.getWidth();
                    cachedHeight = (int) (width * 405f / 720f);
                    try {
                        mVideoView.setVideoPath(videoUrl);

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
     * The position is recorded only while the video is playing, so pausing an already paused video
     * keeps the earlier value. The controller is then shown and the player is seeked back to the
     * saved position, so the frame and controls are in place when the user returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("single vid", "onPause ");
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
        mMediaController.show();

        if (mSeekPosition > 0) {
            mVideoView.seekTo(mSeekPosition);
        }
    }

    /**
     * Stops and releases the player, then clears the field; later code that checks mVideoView for
     * null skips it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.suspend();
            mVideoView = null;
        }
    }


    /**
     * These callbacks have empty bodies, so scale, play, pause and buffering events change nothing
     * here; fullscreen state comes from onConfigurationChanged instead.
     */
    @Override
    public void onScaleChange(boolean isFullscreen) {

    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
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
     * Called on rotation when the host handles configuration changes itself. Landscape stretches
     * the video box to the full screen height and hides the activity toolbar. Portrait brings the
     * toolbar back and sets the box to 29% of the screen height, e.g. 2000 px gives 580, slightly
     * taller than the 28% set after loading.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("fullim", " ma 2");
            // land scape
            ViewGroup.LayoutParams params = mVideoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ((AppController) getActivity().getApplicationContext()).getScreenHeight();
            mVideoLayout.setLayoutParams(params);
            mVideoLayout.getLayoutParams().height = ((AppController) getActivity().getApplicationContext()).getScreenHeight();

            try {
                // Any exception from reaching the activity's static toolbar is ignored, so the
                // video resize still takes effect.
                SignalNewsActivity.mToolbar.setVisibility(View.GONE);
            } catch (Exception e) {

            }

            // Records the current orientation as fullscreen; portrait sets it back to false below.
            isFullscreen = true;
        } else {
            // port scape
            try {
                SignalNewsActivity.mToolbar.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
            isFullscreen = false;

            mVideoLayout.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * (.29));
        }
    }
}
