/*
 * Shows a paged list of trading signals for one trade type, fetched from the server's club/signals
 * endpoint, above a risk header. The screen's colours follow the dark-mode preference, and a panel
 * is shown to users who are not logged-in VIP members. onCreateView wires the views and listeners
 * and starts the first load. getData builds the URL from the VIP flag, the saved filter and
 * pageId, then sends a Volley request whose response either builds a new adapter (first load) or
 * appends to the shared signalDetailsList (later page). Scrolling the NestedScrollView to its
 * bottom asks for the next page, while swipe refresh, the retry button and FilterDialog each
 * restart from page 1. pageId, loadingMore and lastpage are paging state shared by the scroll
 * listener and both response callbacks, and hoursLeft supplies the age that decides which signals
 * appear.
 */
package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.model.Review;
import app.prinenix.model.Signal;
import app.prinenix.model.SignalDetail;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.adapter.PriceListAdapter;
import app.prinenix.view.adapter.SignalNewAdapter;
import app.prinenix.view.dialog.JoinVipDialog;
import app.prinenix.view.dialog.LoginDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.smb.glowbutton.GlowButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so onRefresh below runs on the pull gesture;
 * onCreateView registers the fragment as that listener.
 */
public class SpotSignalsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    public SpotSignalsFragment() {
        // Required empty public constructor
    }
    RecyclerView recyclerPrice;
    /**
     * Backing list handed to signalAdapter. It is replaced only when a first-load response
     * arrives, and later pages append to this same instance, so the adapter keeps seeing every
     * loaded page.
     */
    ArrayList<SignalDetail> signalDetailsList;
    ArrayList<Review> messagesArrayList;
    GridLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    ArrayList<Crypto> cryptoArrayList ;
    ArrayList<Signal> signalsList;
    private TextView noNetTxt;
    String descTxt;
    TextView description;
    private TextView titletext,subtitle,step1_percent,step2_percent,step3_percent,sortText1,sortText2;
    ImageView signalBlurImg,sortImg,imageTitle,imageNoclub;
    GlowButton joinClubGlow;
    RelativeLayout signalBlur,noClub;
    LottieAnimationView progressBar ;
    CardView progressBarMore,cardHelp, sortcard,card_step1, card_step2, card_step3;
    ConnectionDetector cd;
    private PriceListAdapter priceListAdapter;
    private SignalNewAdapter signalAdapter;
    private Button retry;
    private TextView footer,noSignal,moreInfo,noclubtitletext,noclubsubtitle,noclubmoreInfo;
    RelativeLayout main_container,sortLayout;
    private LinearLayout nonet;
    LinearLayout sort,linear_container;
    NestedScrollView nest_scrollview;
    /**
     * Starts as "Future", but onCreateView overwrites it with the "tradeType" argument. The value
     * goes into every request URL, and only "Spot" picks the spot risk texts in onResume.
     */
    private String tradeType="Future";
    /**
     * Stores an empty trade type, so requests carry "tradeType=" with no value and onResume shows
     * the non-spot risk texts.
     */
    public static SpotSignalsFragment newInstance() {
        SpotSignalsFragment fragment = new SpotSignalsFragment();
        Bundle args = new Bundle();
        args.putString("tradeType", "");
        fragment.setArguments(args);
        return fragment;
    }
    boolean onceLoad=false;
    /**
     * One-based page number for the next request. The scroll listener raises it before asking for
     * a later page, the error listener lowers it again when that page fails, and a first load
     * resets it to 1.
     */
    int pageId=1;
    /**
     * The trade type string is stored as given and later passed unchanged into the request URL.
     */
    public static SpotSignalsFragment newInstance(String tradeType) {
        SpotSignalsFragment fragment = new SpotSignalsFragment();
        Bundle args = new Bundle();
        args.putString("tradeType", tradeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    boolean loadingMore = false;
    /**
     * Set once a page comes back with an empty content array. While it is set the scroll listener
     * stops asking for pages, until a first load clears it.
     */
    boolean  lastpage = false;
    private final int VISIBLE_THRESHOLD = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reads the bundle placed by newInstance, so the fragment must be created through one of
        // the factories, which both put this key.
        tradeType= getArguments().getString("tradeType");
        View rootView = inflater.inflate(
                R.layout.fragment_recyclersignal, container, false);

        // Every view lookup and listener below runs only when inflation returned a view; otherwise
        // the view fields stay null.
        if(rootView != null) {
            recyclerPrice = rootView.findViewById(R.id.recycler_price);
            linear_container = rootView.findViewById(R.id.linear_container);
            progressBar = rootView.findViewById(R.id.progressBar);
            progressBarMore = rootView.findViewById(R.id.progressBar2);
            main_container = rootView.findViewById(R.id.main_container);
            nest_scrollview = rootView.findViewById(R.id.nest_scrollview);
            cardHelp= rootView.findViewById(R.id.card_help);
            card_step1= rootView.findViewById(R.id.card_step1);
            card_step2= rootView.findViewById(R.id.card_step2);
            card_step3= rootView.findViewById(R.id.card_step3);
            step1_percent= rootView.findViewById(R.id.step1_percent);
            step2_percent= rootView.findViewById(R.id.step2_percent);
            step3_percent= rootView.findViewById(R.id.step3_percent);
            titletext=rootView.findViewById(R.id.titletext);
            imageTitle=rootView.findViewById(R.id.imageTitle);
            subtitle=rootView.findViewById(R.id.subtitle);
            signalBlur=rootView.findViewById(R.id.signalBlur);
            signalBlurImg=rootView.findViewById(R.id.signalBlurImg);
            joinClubGlow=rootView.findViewById(R.id.joinClubGlow);
            imageNoclub=rootView.findViewById(R.id.imageNoclub);
            noSignal=rootView.findViewById(R.id.noSignal);
            sortLayout=rootView.findViewById(R.id.sortLayout);
            sortcard=rootView.findViewById(R.id.sortcard);
            sort=rootView.findViewById(R.id.sort);
            sortText2=rootView.findViewById(R.id.sortText2);
            sortText1=rootView.findViewById(R.id.sortText1);
            sortImg=rootView.findViewById(R.id.sortImg);
            footer =rootView.findViewById(R.id.footer);
            nonet=rootView.findViewById(R.id.nonet);
            noClub=rootView.findViewById(R.id.noClub);
            noclubtitletext=rootView.findViewById(R.id.noclubtitletext);
            noclubsubtitle=rootView.findViewById(R.id.noclubsubtitle);
            noclubmoreInfo=rootView.findViewById(R.id.noclubmoreInfo);
            moreInfo=rootView.findViewById(R.id.moreInfo);
            noNetTxt=rootView.findViewById(R.id.nonettext);
            retry=rootView.findViewById(R.id.retry);
            cd = new ConnectionDetector(getContext());
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);

            Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINMedium.ttf");

            Typeface typeK = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");

            titletext.setTypeface(typeK);

            // Colours are chosen from the saved dark-mode flag once, each time the view is
            // created; nothing else in this class recolours these views.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                cardHelp.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                sortcard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                card_step1.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary2));
                card_step2.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary2));
                card_step3.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary2));
                main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                linear_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                noclubtitletext.setTextColor(getResources().getColor(R.color.white));
                noclubsubtitle.setTextColor(getResources().getColor(R.color.white));
                titletext.setTextColor(getResources().getColor(R.color.white));
                subtitle.setTextColor(getResources().getColor(R.color.white));
                sortText1.setTextColor(getResources().getColor(R.color.white));
                sortText2.setTextColor(getResources().getColor(R.color.white));
                step1_percent.setTextColor(getResources().getColor(R.color.white));
                step2_percent.setTextColor(getResources().getColor(R.color.white));
                step3_percent.setTextColor(getResources().getColor(R.color.white));
                signalBlurImg.setImageResource(R.drawable.signalblurr_dark);
            } else {
                cardHelp.setCardBackgroundColor(getResources().getColor(R.color.whitee));
                sortcard.setCardBackgroundColor(getResources().getColor(R.color.whitee));
                card_step1.setCardBackgroundColor(getResources().getColor(R.color.whiteeee));
                card_step2.setCardBackgroundColor(getResources().getColor(R.color.whiteeee));
                card_step3.setCardBackgroundColor(getResources().getColor(R.color.whiteeee));
                main_container.setBackgroundColor(getResources().getColor(R.color.white));
                linear_container.setBackgroundColor(getResources().getColor(R.color.white));
                titletext.setTextColor(getResources().getColor(R.color.grayText2));
                noclubtitletext.setTextColor(getResources().getColor(R.color.grayText2));
                noclubsubtitle.setTextColor(getResources().getColor(R.color.grayText2));
                subtitle.setTextColor(getResources().getColor(R.color.grayText2));
                step1_percent.setTextColor(getResources().getColor(R.color.grayText2));
                step2_percent.setTextColor(getResources().getColor(R.color.grayText2));
                step3_percent.setTextColor(getResources().getColor(R.color.grayText2));
                sortText1.setTextColor(getResources().getColor(R.color.grayText2));
                sortText2.setTextColor(getResources().getColor(R.color.grayText2));
                signalBlurImg.setImageResource(R.drawable.signalblur_light);
            }

            // An empty saved footer text hides the footer. Otherwise the text is rendered as HTML,
            // and LinkMovementMethod makes its links respond to taps.
            if (AppController.getInstance().getPrefManger().getSignalFooterText().compareTo("") == 0) {
                footer.setVisibility(View.GONE);
            } else {
                footer.setVisibility(View.VISIBLE);
                footer.setText(Html.fromHtml(AppController.getInstance().getPrefManger().getSignalFooterText()));
                footer.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // The lock panel and blur are made visible when the user is either not a VIP member or
            // not logged in, so only a logged-in VIP skips this block. The panel's icon, title,
            // HTML subtitle and news link all come from saved preferences.
            if(!AppController.getInstance().getPrefManger().getVipMember() || !AppController.getInstance().getPrefManger().getLogin())
            {
                signalBlur.setVisibility(View.VISIBLE);
                noClub.setVisibility(View.VISIBLE);


                Glide.with(getActivity()).load(AppController.getInstance().getPrefManger().getSignalDescriptionIcon()).into(imageNoclub);
                noclubtitletext.setText(AppController.getInstance().getPrefManger().getSignalDescriptionTitle());
                noclubsubtitle.setText(Html.fromHtml(AppController.getInstance().getPrefManger().getSignalDescriptionSubTitle()));
                noclubsubtitle.setMovementMethod(LinkMovementMethod.getInstance());
                noclubmoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent iHome = new Intent(getActivity(), SignalNewsActivity.class);
                        // Opens SignalNewsActivity with the saved description news id passed as
                        // the "id" extra.
                        iHome.putExtra("id",AppController.getInstance().getPrefManger().getSignalDescriptionNewsId());
                        getActivity().startActivity(iHome);
                    }
                });


            }
            // The tutorial link is set up for every user, VIP or not, and opens the saved tutorial
            // news id.
            moreInfo.setText(AppController.getInstance().getPrefManger().getSignalTutorialText());

            moreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent iHome = new Intent(getActivity(), SignalNewsActivity.class);
                    iHome.putExtra("id",AppController.getInstance().getPrefManger().getSignalTutorialId());
                    getActivity().startActivity(iHome);
                }
            });

            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // FilterDialog is an inner class, so its choices can call this fragment's
                    // getData and update sortText2 directly.
                    FilterDialog alert = new FilterDialog(getActivity());
                    alert.show();

                }
            });

            joinClubGlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The login state picks the dialog: logged-in users get JoinVipDialog,
                    // everyone else gets LoginDialog. Any exception while building or showing
                    // either dialog is caught and ignored, so the tap then does nothing.
                    try {
                        if (AppController.getInstance().getPrefManger().getLogin()) {
                            JoinVipDialog alert = new JoinVipDialog(getActivity());
                            alert.show();
                        }else
                        {
                            LoginDialog alert = new LoginDialog(getActivity());
                            alert.show();
                        }

                    }catch (Exception e)
                    {

                    }


                }
            });

// The label mirrors the saved filter: "" means all recent signals, "active" means triggered ones
// and "waiter" means those awaiting entry. Any other saved value leaves the label text from the
// layout.
if(AppController.getInstance().getPrefManger().getSignalFilter().compareTo("")==0)
{
    sortText2.setText(Lang.t("بر اساس همه سیگنال های اخیر","Based on all recent signals"));
}else if(AppController.getInstance().getPrefManger().getSignalFilter().compareTo("active")==0)
{
    sortText2.setText(Lang.t("بر اساس سیگنال های فعال شده","Based on triggered signals"));

}else if(AppController.getInstance().getPrefManger().getSignalFilter().compareTo("waiter")==0)
{
    sortText2.setText(Lang.t("بر اساس سیگنال در انتظار ورود","Based on signals awaiting entry"));

}

            // When online, retry restarts from page 1. When offline, it keeps the no-network panel
            // up with its message and hides the main spinner.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (cd.isConnectingToInternet()) {
                        getData(true);
                    }else
                    {
                        nonet.setVisibility(View.VISIBLE);
                        noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.","You're not connected to the internet."));
                        progressBar.setVisibility(View.GONE);
                    }

                }
            });

            // The first page is requested as soon as the view is built; onResume only refreshes
            // the header texts and never reloads the list.
            if (cd.isConnectingToInternet()) {
                getData(true);
            }else
            {
                nonet.setVisibility(View.VISIBLE);
                noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.","You're not connected to the internet."));
                progressBar.setVisibility(View.GONE);
            }

            nest_scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // The bottom counts as reached when scrollY equals the content child's height
                    // minus the scroll view's own height. For example, 3000 px of content in a
                    // 1200 px view triggers at scrollY 1800. Only an exact match counts.
                    if (scrollY == ( v.getChildAt( 0 ).getMeasuredHeight() - v.getMeasuredHeight() ) ) {
                        // loadingMore blocks overlapping page requests. It is cleared after a later
                        // page returns items, after a failed page request, and on a first load. An
                        // empty page sets lastpage instead and leaves loadingMore set, so no further
                        // page is requested until the next first load.
                        if (!loadingMore && !lastpage) {
                            loadingMore = true;
                            pageId++;
                            getData(false);
                            Log.d("Current select", pageId + " - ");
                        }
                    }


                }
            });


        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header texts are re-read from preferences on every resume, so values saved elsewhere
        // show up when the fragment returns. Only the exact string "Spot" selects the spot set;
        // every other trade type, including "", uses the general set.
        if(tradeType.compareTo("Spot")==0)
        {
            titletext.setText(AppController.getInstance().getPrefManger().getSpotSignalRiskTitle());
            subtitle.setText(Html.fromHtml(AppController.getInstance().getPrefManger().getSpotSignalRiskSubTitle()));
            step1_percent.setText(AppController.getInstance().getPrefManger().getSpotSignalRiskStep1());
            step2_percent.setText(AppController.getInstance().getPrefManger().getSpotSignalRiskStep2());
            step3_percent.setText(AppController.getInstance().getPrefManger().getSpotSignalRiskStep3());
            Glide.with(getActivity()).load(AppController.getInstance().getPrefManger().getSpotSignalRiskIcon()).into(imageTitle);
        }else {
            titletext.setText(AppController.getInstance().getPrefManger().getSignalRiskTitle());
            subtitle.setText(Html.fromHtml(AppController.getInstance().getPrefManger().getSignalRiskSubTitle()));
            step1_percent.setText(AppController.getInstance().getPrefManger().getSignalRiskStep1());
            step2_percent.setText(AppController.getInstance().getPrefManger().getSignalRiskStep2());
            step3_percent.setText(AppController.getInstance().getPrefManger().getSignalRiskStep3());
            Glide.with(getActivity()).load(AppController.getInstance().getPrefManger().getSignalRiskIcon()).into(imageTitle);
        }
    }

    /**
     * Loads a page of signals and fills the signal list adapter
     * */
    private void getData(boolean firstVisit) {

// firstVisit true means page 1 from scratch: the paging state is reset, the main spinner shows and
// the list is hidden until the response arrives. Otherwise only the small bottom spinner shows,
// and pageId has already been raised by the scroll listener.
if(firstVisit)
{
    progressBar.setVisibility(View.VISIBLE);
    progressBarMore.setVisibility(View.GONE);
    pageId=1;
    lastpage=false;
    loadingMore=false;
    cryptoArrayList = new ArrayList<>();
    signalsList= new ArrayList<>();
    recyclerPrice.setVisibility(View.GONE);
}else {
    progressBarMore.setVisibility(View.VISIBLE);

}
        // VIP members get the saved filter as query parameters: step1Status HOLD for "active" and
        // ACTIVE for "waiter", both with status=Active. Everyone else gets isFree=1 and no filter.
        // For example, a VIP with filter "waiter" asking for page 2 of Spot builds
        // club/signals?pageId=2&tradeType=Spot&step1Status=ACTIVE&status=Active.
        String getUrl = "";

if(AppController.getInstance().getPrefManger().getVipMember()) {

    if(AppController.getInstance().getPrefManger().getSignalFilter().compareTo("")==0)
    {
        getUrl = ServerUrls.URL+"club/signals?pageId="+pageId+"&tradeType="+tradeType;
    }else if(AppController.getInstance().getPrefManger().getSignalFilter().compareTo("active")==0)
    {
        getUrl = ServerUrls.URL + "club/signals?pageId=" + pageId+ "&tradeType="+tradeType+"&step1Status=" + "HOLD&status=Active";
    }else if(AppController.getInstance().getPrefManger().getSignalFilter().compareTo("waiter")==0)
    {
        getUrl = ServerUrls.URL + "club/signals?pageId=" + pageId+ "&tradeType="+tradeType+"&step1Status=" + "ACTIVE&status=Active";
    }




}else
{
    getUrl = ServerUrls.URL+"club/signals?pageId="+pageId+"&isFree=1&tradeType="+tradeType;
}
        Log.d("limiturl",getUrl);

        // Creating volley request obj
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET,
                getUrl, null,
                new Response.Listener<JSONObject>() {

                    // Volley runs this on the main thread once the body parses as a JSON object.
                    // It first clears the main spinner, the no-network panel and any
                    // pull-to-refresh indicator, and shows the list and help card, whether or not
                    // any signal survives the filtering.
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data",response.length()+" -- "+response.toString());

                        progressBar.setVisibility(View.GONE);
                        nonet.setVisibility(View.GONE);
                        recyclerPrice.setVisibility(View.VISIBLE);
                        cardHelp.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);

                        // The sort bar is shown only to VIP members, the same users whose request
                        // URLs carry the saved filter.
                        if(AppController.getInstance().getPrefManger().getVipMember()) {
                            sortLayout.setVisibility(View.VISIBLE);
                        }

                        if(response.toString().compareTo("[{}]")!=0) {


                            // A first load starts a fresh signalDetailsList here. The old list
                            // stays with the old adapter until the new adapter is built further
                            // down.
                            if(firstVisit)
                            {
                                cryptoArrayList = new ArrayList<>();
                                signalsList= new ArrayList<>();

                                 signalDetailsList = new ArrayList<>();
                            }
                            try {





                                    // getJSONArray throws when "content" is missing or is not an
                                    // array. The outer catch then skips everything after it,
                                    // including the first-load adapter setup.
                                    JSONArray jsonArray = response.getJSONArray("content");
                                    // An empty "content" array marks the end of paging. On a later
                                    // page the return skips the first-visit block below; a first
                                    // load still runs it, so the list is rebuilt empty.
                                    if(jsonArray.length()<=0)
                                    {
                                        progressBarMore.setVisibility(View.GONE);
                                        lastpage=true;
                                        if(!firstVisit) return;
                                    }else {

                                        // startSize marks where this page's items begin, for the
                                        // insert notification below. For example, 10 items already
                                        // loaded plus 7 newly kept gives
                                        // notifyItemRangeInserted(10, 7).
                                        int startSize = signalDetailsList.size();
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            try {

                                                JSONObject tmObj = jsonArray.getJSONObject(i);

                                                SignalDetail cx = new SignalDetail();


                                                // A signal is kept according to its status and its
                                                // age in hours from hoursLeft. Active and Failed are
                                                // always kept; Inactive only under 5 hours; Stoploss
                                                // only under 8; Archived only under 9; any other
                                                // status is dropped. For example, an Archived signal
                                                // dated 6 hours ago passes 6 < 9 and is kept, while
                                                // an Inactive one of the same age fails 6 < 5.
                                                boolean needShow=false;
                                                if(tmObj.getString("status").compareTo("Inactive")==0)
                                                {
                                                    // hoursLeft returns 0 when the date cannot be
                                                    // parsed, so such a signal counts as brand new and
                                                    // passes every age check.
                                                    if(hoursLeft(tmObj.getString("date"))<5)
                                                    {
                                                        needShow=true;
                                                    }
                                                }

                                                if(tmObj.getString("status").compareTo("Archived")==0)
                                                {
                                                    if(hoursLeft(tmObj.getString("date"))<9)
                                                    {
                                                        needShow=true;
                                                    }
                                                }

                                                if(tmObj.getString("status").compareTo("Failed")==0 || (tmObj.getString("status").compareTo("Stoploss")==0 && hoursLeft(tmObj.getString("date"))<8))
                                                {
                                                    needShow=true;
                                                }

                                                if(tmObj.getString("status").compareTo("Active")==0 )
                                                {
                                                    needShow=true;

                                                }
                                                if(needShow) {


                                                    // Each getString here throws JSONException if its
                                                    // key is missing. The inner catch then drops just
                                                    // this signal and the loop moves on to the next one.
                                                    cx.setId(tmObj.getString("code"));
                                                    cx.setShortName(tmObj.getString("short_name"));
                                                    cx.setSymbol(tmObj.getString("market"));
                                                    cx.setIcon(tmObj.getString("icon"));
                                                    cx.setCurrentPrice(tmObj.getString("current_price"));
                                                    cx.setSide(tmObj.getString("side"));
                                                    cx.setTradeType(tmObj.getString("trade_type"));

                                                    cx.setStep1(tmObj.getString("step1"));
                                                    cx.setStep2(tmObj.getString("step2"));
                                                    cx.setStep3(tmObj.getString("step3"));

                                                    cx.setStep1Status(tmObj.getString("step1_status"));
                                                    cx.setStep2Status(tmObj.getString("step2_status"));
                                                    cx.setStep3Status(tmObj.getString("step3_status"));


                                                    cx.setExitPrice1(tmObj.getString("exit_price1"));
                                                    cx.setExitPrice2(tmObj.getString("exit_price2"));
                                                    cx.setExitPrice3(tmObj.getString("exit_price3"));
                                                    cx.setExitPercent1(tmObj.getString("exit_percent1"));
                                                    cx.setExitPercent2(tmObj.getString("exit_percent2"));
                                                    cx.setExitPercent3(tmObj.getString("exit_percent3"));


                                                    cx.setExit1Status(tmObj.getString("exit1_status"));
                                                    cx.setExit2Status(tmObj.getString("exit2_status"));
                                                    cx.setExit3Status(tmObj.getString("exit3_status"));

                                                    // A missing leverage key leaves the field unset, and
                                                    // a JSON null, whose getString text is "null",
                                                    // becomes an empty string. Anything else is read as
                                                    // an int, so 12.5 becomes 12, and a non-numeric
                                                    // value throws and drops the signal.
                                                    if (tmObj.has("leverage")) {
                                                        if (tmObj.getString("leverage").compareTo("null") == 0) {

                                                            cx.setLeverage("");
                                                        } else {
                                                            cx.setLeverage("" + tmObj.getInt("leverage"));


                                                        }
                                                    }
                                                    cx.setStopLoss(tmObj.getString("stop_loss"));
                                                    cx.setStatus(tmObj.getString("status"));
                                                    cx.setLevel(tmObj.getString("level"));
                                                    cx.setProfit(tmObj.getString("profit"));
                                                    cx.setDate(tmObj.getString("date"));

                                                    // is_free is stored as the text "true" or "false",
                                                    // and a missing key counts as "false".
                                                    if (tmObj.has("is_free")) {
                                                        if (tmObj.getBoolean("is_free") == true) {
                                                            cx.setIsFree("true");

                                                        } else {
                                                            cx.setIsFree("false");
                                                        }
                                                    } else {
                                                        cx.setIsFree("false");
                                                    }


                                                    // Each kept signal gets a new comment list built
                                                    // from "descriptions". An entry without a "date"
                                                    // still adds a Review that has only its title.
                                                    messagesArrayList = new ArrayList<>();
                                                    if (tmObj.has("descriptions")) {
                                                        for (int k = 0; k < tmObj.getJSONArray("descriptions").length(); k++) {
                                                            Review itemCategory = new Review();

                                                            itemCategory.setTitle(tmObj.getJSONArray("descriptions").getJSONObject(k).getString("message"));

                                                            if (tmObj.getJSONArray("descriptions").getJSONObject(k).has("date")) {
                                                                itemCategory.setCreateDate(tmObj.getJSONArray("descriptions").getJSONObject(k).getString("date"));

                                                            }


                                                            messagesArrayList.add(itemCategory);

                                                        }
                                                    }


                                                    cx.setComments(messagesArrayList);

                                                    signalDetailsList.add(cx);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                            }

                                        }


                                        // For a later page the adapter already holds
                                        // signalDetailsList, so only the new range is announced;
                                        // if no item passed the rules, the count is 0. Clearing
                                        // loadingMore here lets the next scroll to the bottom ask
                                        // for another page.
                                        if(!firstVisit) {
                                            signalAdapter.notifyItemRangeInserted(startSize, signalDetailsList.size() - startSize);
                                            progressBarMore.setVisibility(View.GONE);
                                            recyclerPrice.requestLayout();
                                            lastpage=false;
                                            loadingMore = false;
                                        }
                                    }


                                // The adapter and layout manager are created only on a first load,
                                // even when no signal passed the age and status rules.
                                if (firstVisit) {

                                    try {
                                        // A first load creates a new adapter and a one-column grid
                                        // layout manager over the fresh list.
                                        // setNestedScrollingEnabled(false) leaves scrolling to the
                                        // outer NestedScrollView, whose listener drives paging.
                                        signalAdapter = new SignalNewAdapter(getActivity(), signalDetailsList);
                                        mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                        recyclerPrice.setLayoutManager(mLayoutManager);
                                        recyclerPrice.setAdapter(signalAdapter);
                                        recyclerPrice.setNestedScrollingEnabled(false);
                                        // The empty-list notice is shown only to users who are not
                                        // VIP members; for a VIP, an empty result leaves noSignal
                                        // as it was. Any exception in this block is caught and
                                        // ignored.
                                        if (signalDetailsList.size() > 0) {
                                            noSignal.setVisibility(View.GONE);
                                        } else {

                                            if (!AppController.getInstance().getPrefManger().getVipMember()) {
                                                noSignal.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    }

                }, new Response.ErrorListener() {

            // Any failure, whether an HTTP error or a body that does not parse, stops every
            // spinner and the refresh indicator. A failed later page undoes the scroll listener's
            // increment and clears loadingMore, so the next scroll to the bottom asks for the same
            // page again; for example, if page 3 fails, pageId returns to 2. The blur overlay is
            // shown on every failure, and after a failed first load the list stays hidden.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage()+" - "+error.networkResponse);
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                progressBarMore.setVisibility(View.GONE);
                if(!firstVisit) {
                    pageId--;
                    loadingMore = false;
                }
                signalBlur.setVisibility(View.VISIBLE);


            }
        }){
            // Headers are sent with every page request. The Bearer token is the user token when
            // logged in, otherwise the general saved token, and the "local" header carries the app
            // language.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                if(AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                }else
                {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local",AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Starts from an empty map, so checkParams has nothing to replace and the result
                // is empty; the query is already carried in the URL.
                Map<String, String> params = new HashMap<>();
                params = checkParams(params);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(objRequest);
    }



    /**
     * Replaces each null value with an empty string in the same map and returns that map. Putting
     * a key that already exists only replaces its value, so the map's structure does not change
     * while its entries are being iterated.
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
     * Returns the whole hours elapsed from the given UTC time to now, truncated toward zero; for
     * example, a date 7 h 59 min ago gives 7. A time in the future gives zero or a negative count,
     * and text that does not match the pattern gives 0 after logging. Parsing stops after the
     * seconds field, so trailing text such as fractions or a zone suffix is ignored and the time
     * is still read as UTC.
     */
    public long hoursLeft(String time){

        String timePre = Lang.t( "پیش ","ago ");
        long profitprice=0;
        try {

            // The pattern has no zone field, so the zone set on the next line decides how the text
            // is read; without it, the device's offset would shift every result.
            SimpleDateFormat sdf2 =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date now = new Date();

            Date date = sdf2.parse(time);

            long dis = now.getTime() - date.getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(dis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(dis);
            long hours = TimeUnit.MILLISECONDS.toHours(dis);
            long days = TimeUnit.MILLISECONDS.toDays(dis);

            // The label uses the largest unit that fits: seconds under 60 s, minutes under 60 min,
            // hours under 24 h, days for 1 to 6 days, and from 7 days on weeks, 30-day months or
            // 360-day years. For example, 45 days is more than 30, so it gives 45 / 30 = 1 month,
            // while 20 days gives 20 / 7 = 2 weeks.
            if(seconds<60)
            {
                timePre=seconds+Lang.t( " ثانیه ", "s ");
            }
            else if(minutes< 60)
            {
                timePre=minutes+Lang.t( " دقیقه ", "min ");

            }
            else if(hours< 24)
            {
                timePre=hours+Lang.t(" ساعت ","h ");
            }
             else if(days>= 7)
            {


                if(days>360)
                {
                    long year= days/360;
                    timePre= year+Lang.t(" سال ","y ");
                 }
                else
                {
                   if(days>30)
                   {
                       long month= days/30;
                       timePre= month+Lang.t(" ماه ","mo ");
                   }
                  else {
                       long week = days / 7;
                       timePre = week + Lang.t(" هفته ", "w ");
                   }
                }
            }
            else if(days< 7)
            {
                timePre = days+Lang.t(" روز ","d ");

            }
            profitprice= hours;

        } catch (ParseException e) {
            e.printStackTrace();

            Log.e("ConvTimeE", e.getMessage());
        }
        return profitprice;
    }

    @Override
    public void onRefresh() {
        // When online, pull-to-refresh reloads page 1 with the current filter. When offline, it
        // shows the no-network toast and stops the spinner here, since no response callback will
        // run to stop it.
        if (cd.isConnectingToInternet()) {
            getData(true);
        }else
        {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.nonet),
                    Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Inner, non-static dialog: it reads and writes the saved signal filter and calls the
     * enclosing fragment's getData and sortText2, so it depends on that fragment's view having
     * been built.
     */
    public class FilterDialog extends Dialog
            implements
            View.OnClickListener {

        public Activity c;
        public Dialog d;
        LinearLayout all,actives,waiter;
        RadioButton radioall,radioactives,radiowaiter;
        private TextView alltext,activestext,waitertext,title,maxprice;
        private Typeface fatype;
        CardView card_contain;
        Button cancel;
        private ProgressDialog pDialog;
        RelativeLayout top_layout;
        int isEth=0;


        public FilterDialog(Activity a) {
            super(a);
            // Keeps the activity in c, which supplies resources and assets and is the activity
            // that showDialog2's button finishes.
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to run before setContentView, because Android only accepts
            // window features before content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_filtertrades);
            pDialog = new ProgressDialog(c);
            fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
            card_contain=findViewById(R.id.card_contain);

            title= (TextView) findViewById(R.id.title);

            alltext= (TextView) findViewById(R.id.alltext);
            activestext= (TextView) findViewById(R.id.activestext);
            waitertext= (TextView) findViewById(R.id.waitertext);


            top_layout=findViewById(R.id.top_layout);

            all=findViewById(R.id.all);
            actives=findViewById(R.id.actives);
            waiter=findViewById(R.id.waiter);

            radioall=findViewById(R.id.radioall);
            radioactives=findViewById(R.id.radioactives);
            radiowaiter=findViewById(R.id.radiowaiter);

            // The radio buttons show the saved filter. Clicks are handled on the row layouts all,
            // actives and waiter, which get the listener below.
            if(AppController.getInstance().getPrefManger().getSignalFilter().compareTo("")==0)
            {
                radioall.setChecked(true);
                radioactives.setChecked(false);
                radiowaiter.setChecked(false);


            }else if(AppController.getInstance().getPrefManger().getSignalFilter().compareTo("active")==0)
            {
                radioall.setChecked(false);
                radioactives.setChecked(true);
                radiowaiter.setChecked(false);
            }else if(AppController.getInstance().getPrefManger().getSignalFilter().compareTo("waiter")==0)
            {
                radioall.setChecked(false);
                radioactives.setChecked(false);
                radiowaiter.setChecked(true);
            }

            // The dialog width is a share of the screen width: 60% on a tablet and 85% otherwise.
            // For example, a phone 1080 px wide gives 918 px.
            if(((AppController) c.getApplicationContext()).getIsTablet(c))
            {

                top_layout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.60);

            }else
            {
                top_layout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);

            }

            all.setOnClickListener(this);
            actives.setOnClickListener(this);
            waiter.setOnClickListener(this);


            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

                card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));


                title.setTextColor(c.getResources().getColor(R.color.white));
                alltext.setTextColor(c.getResources().getColor(R.color.white));
                activestext.setTextColor(c.getResources().getColor(R.color.white));
                waitertext.setTextColor(c.getResources().getColor(R.color.white));
            } else {

                card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));

                title.setTextColor(c.getResources().getColor(R.color.grayText));
                alltext.setTextColor(c.getResources().getColor(R.color.grayText));
                activestext.setTextColor(c.getResources().getColor(R.color.grayText));
                waitertext.setTextColor(c.getResources().getColor(R.color.grayText));
            }
        }



        /**
         * Shows a message rendered from HTML with a single submit button, which sets
         * AirDropFragmentNew.resumeData and closes the host activity. The message view and button
         * are looked up only after show(), because the AlertDialog creates its views at that
         * point.
         */
        public void showDialog2(String msg) {
            AlertDialog dlg = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(msg)).setPositiveButton(R.string.submit,
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AirDropFragmentNew.resumeData=true;
                                    c.finish();
                                }
                            }).show();
            TextView tv = (TextView) dlg.findViewById(android.R.id.message);
            Button btn = (Button) dlg.findViewById(android.R.id.button1);
            btn.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
            btn.setTextSize(19);

            Typeface font = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
            tv.setTypeface(font);
        }

        /**
         * Asks the view for focus and, only if it takes focus, makes the soft keyboard show for
         * this dialog's window.
         */
        private void requestFocus(View view) {
            if (view.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }



        @Override
        public void onClick(View v) {
            // Each row saves its filter key first and then reloads page 1, so getData builds the
            // URL from the new choice; the label update and dismissal follow. Picking the current
            // choice again still reloads. For users who are not VIP members the saved value
            // changes only the label, because their URL does not use it.
            switch (v.getId()) {
                case R.id.all:

                    AppController.getInstance().getPrefManger().setSignalFilter("");
                    getData(true);
                    sortText2.setText(Lang.t("بر اساس همه سیگنال های اخیر","Based on all recent signals"));
                    dismiss();
                    break;

                case R.id.actives:

                    AppController.getInstance().getPrefManger().setSignalFilter("active");
                    getData(true);
                    sortText2.setText(Lang.t("بر اساس سیگنال های فعال شده","Based on triggered signals"));

                    dismiss();

                    break;

                case R.id.waiter:

                    AppController.getInstance().getPrefManger().setSignalFilter("waiter");
                    getData(true);
                    sortText2.setText(Lang.t("بر اساس سیگنال در انتظار ورود","Based on signals awaiting entry"));

                    dismiss();
                    break;


                default:
                    break;
            }
        }






    }
}
