package app.prinenix.view.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Content;
import app.prinenix.model.Crypto;
import app.prinenix.model.Friend;
import app.prinenix.view.activity.ClubActivity;
import app.prinenix.view.activity.GameListActivity;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.OverViewActivity;
import app.prinenix.view.activity.PortfoActivity;
import app.prinenix.view.activity.SarafihaActivity;
import app.prinenix.view.adapter.CategoryAdapter;
import app.prinenix.view.adapter.GainerLoserAdapterNew;
import app.prinenix.view.adapter.GridAdapter;
import app.prinenix.view.adapter.GridContentAdapter;
import app.prinenix.view.adapter.HorizontalVIPContentAdapter;
import app.prinenix.view.adapter.HorizontalWideImageWithContentAdapter;
import app.prinenix.view.adapter.RecyclerImageAdapter;
import app.prinenix.view.adapter.WideSliderAdapter;
import app.prinenix.view.component.Banner2Component;
import app.prinenix.view.component.CategoryComponent;
import app.prinenix.view.component.CountdownComponent;
import app.prinenix.view.component.GainersLosersNewComponent;
import app.prinenix.view.component.GridNewContentComponent;
import app.prinenix.view.component.GridViewComponent;
import app.prinenix.view.component.HighlightComponent;
import app.prinenix.view.component.HighlightNewComponent;
import app.prinenix.view.component.HorizontalVIPContentComponent;
import app.prinenix.view.component.HorizontalWideImageWithContentComponent;
import app.prinenix.view.component.LeagueRankingComponent;
import app.prinenix.view.component.RecyclerImageComponent;
import app.prinenix.view.component.TextContentComponent;
import app.prinenix.view.component.TopCoinNewComponent;
import app.prinenix.view.component.TopInfoComponent;
import app.prinenix.view.component.WideSliderComponent;
import app.prinenix.view.dialog.LoginDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home tab. It loads the main-page section list and turns each section into a component added to
 * content2, in the order the server sends them.
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Banner2Component banner2Component;
    RecyclerImageComponent recyclerBigImageComponent;
    LinearLayout content2;
    RelativeLayout viewlayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    ConnectionDetector cd;
    String viewurl;
    LottieAnimationView progressBar;
    RelativeLayout content;
    private CategoryComponent categoryComponent;
    private GridViewComponent gridViewComponent;
    private WideSliderComponent wideSliderComponent;
    private HighlightComponent highlightComponent;
    private LeagueRankingComponent leagueRankingComponent;
    TopInfoComponent topInfoComponent;
    private CountdownComponent countdownComponent;
    private HorizontalWideImageWithContentComponent horizontalWideImageWithContentComponent;
    private GainersLosersNewComponent gainersLosersComponent;
    private TopCoinNewComponent topCoinComponent;
    /**
     * Static, so every instance of this fragment sends the same version code in the request URL.
     */
    private static int versioncode;

    private ArrayList<BannerModel> imageList;
    ArrayList<String> infoList;
    private ArrayList<Content> viewContentList;
    private ArrayList<Crypto> topCoinsArraylist;
    private ArrayList<Crypto> gainersArrayList;
    private ArrayList<Crypto> losersArraylist;
    private ArrayList<Crypto> trendsArraylist;
    private ArrayList<BannerModel> bannerList;
    private ArrayList<BannerModel> bannerList2;
    private ArrayList<Friend> leagueList;
    private LinearLayout nonet;
    TextView noNetTxt;
    private GridAdapter gridAdapter;
    private String contentTitle, contentImage = "", contentId;
    private WideSliderAdapter wideSliderAdapter;
    private RecyclerImageAdapter recyclerImageAdapter;
    private CategoryAdapter categoryAdapter;
    private HorizontalWideImageWithContentAdapter horizontalWideImageWithContentAdapter;
    private JSONArray detail;
    private JSONObject obj;
    private GainerLoserAdapterNew gainersAdapter, losersAdapter, trendsAdapter;
    /**
     * Chooses between getRefreshToken and getToken after an auth status or repeated failures.
     */
    private boolean isLogin;
    private String contentType;
    /**
     * Counts failed loads for the token fallback in onErrorResponse.
     */
    private int errorCount = 0;

    /**
     * Requests the main page and rebuilds the section views from it. It runs the request only when
     * a connection is reported.
     */
    private void getData(Boolean isNew) {

        // isNew shows the full-screen progress view and, on success, clears the old sections.
        // Without it the update is silent and appends.
        if (isNew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        viewContentList = new ArrayList<>();
        leagueList = new ArrayList<>();
        // The app's version code is sent as a query parameter on every load.
        viewurl = ServerUrls.URL + "main-page?versionCode=" + versioncode;
        Log.d("viewurl", viewurl);
        // Without a connection, no request is queued. The no-network notice and a toast are shown
        // instead.
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                    viewurl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // The response can arrive after the fragment has been detached.
                            // Without this check, getActivity() would be null for every component
                            // constructor below, and the views touched here would belong to a
                            // fragment that is gone.
                            if (!isAdded() || getActivity() == null) {
                                return;
                            }
                            try {
                                Log.d("see response", response.toString() + " -- " + response.length());
                                // The loading indicators are cleared before the status is checked,
                                // so they stop for error statuses too.
                                progressBar.setVisibility(View.GONE);
                                content2.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                                nonet.setVisibility(View.GONE);
                                // getJSONArray throws when "content" is missing or is not an
                                // array. The exception lands in the outer catch, so the status
                                // checks below only run for responses that carry a content array.
                                if ((response.getJSONArray("content").toString()).compareTo("0") == 0) {
                                    viewlayout.setVisibility(View.GONE);
                                    Log.d("Nothing", "noth");
                                } else if (response.getString("status").compareTo("403") == 0 || response.getString("status").compareTo("401") == 0) {
                                    if (isLogin == true) {
                                        getRefreshToken();
                                    } else {
                                        getToken();
                                    }

                                } else if (response.getString("status").compareTo("200") == 0) {
                                    JSONArray obj1;
                                    if (isNew) {
                                        // Old sections are removed only once a 200 response has
                                        // arrived, so a failed or unauthorised refresh leaves the
                                        // previous page visible. With isNew false nothing is
                                        // removed, and the new sections are appended after the
                                        // existing ones.
                                        content2.removeAllViews();
                                        obj1 = response.getJSONArray("content");
                                    } else {
                                        obj1 = response.getJSONArray("content");
                                    }
                                    // Each entry of content becomes at most one view. The type
                                    // field decides which parser and component are used.
                                    for (int i = 0; i < obj1.length(); i++) {
                                        // The per-section lists are replaced for each section so
                                        // items from one section never appear in another.
                                        bannerList = new ArrayList<>();
                                        bannerList2 = new ArrayList<>();
                                        infoList = new ArrayList<>();
                                        imageList = new ArrayList<>();
                                        // icon is optional. Resetting here keeps one section's
                                        // icon from being shown on the next section that has none.
                                        contentImage = "";
                                        viewContentList = new ArrayList<>();
                                        obj = obj1.getJSONObject(i);
                                        // name and type are read with getString. A section missing
                                        // either one throws out of this loop into the outer catch,
                                        // which stops all later sections while keeping the ones
                                        // already added.
                                        contentTitle = obj.getString("name");
                                        if (obj.has("icon")) {
                                            contentImage = obj.getString("icon");
                                        }
                                        // A section without an id gets an empty id. The highlight
                                        // section treats an empty id the same as id "1".
                                        if (obj.has("id")) {
                                            contentId = obj.getString("id");
                                        } else {
                                            contentId = "";
                                        }
                                        contentType = obj.getString("type");
                                        // The league id is stored as soon as a type 14 section is
                                        // seen, even if the section has no detail and shows
                                        // nothing.
                                        if (contentType.compareTo("14") == 0) {
                                            Log.d("homeLeagueID", contentId + " --");
                                            AppController.getInstance().getPrefManger().setLeagueId(contentId);
                                        }

                                        // A section without a detail array adds no view and is
                                        // otherwise ignored, apart from the league id above.
                                        if (obj.has("detail")) {
                                            detail = obj.getJSONArray("detail");
                                            if (contentType.compareTo("0") == 0) {//ADs code
                                                for (int d = 0; d < detail.length(); d++) {
                                                    // Each entry has its own try, so one malformed entry
                                                    // is dropped and the rest are kept.
                                                    try {
                                                        JSONObject jo = detail.getJSONObject(d);
                                                        if (jo.has("adsSource"))
                                                            AppController.getInstance().getPrefManger().setAdsSource(jo.getString("adsSource"));
                                                        if (jo.has("detailAdsSource"))
                                                            AppController.getInstance().getPrefManger().setDetailAdsSource(jo.getString("detailAdsSource"));
                                                        if (jo.has("timeBetweenVideos"))
                                                            AppController.getInstance().getPrefManger().setTimeBetweenVideos(Integer.parseInt(jo.getString("timeBetweenVideos")));
                                                        if (jo.has("timeBetweenSpinerVideos"))
                                                            AppController.getInstance().getPrefManger().setTimeBetweenSpinerVideos(Integer.parseInt(jo.getString("timeBetweenSpinerVideos")));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else if (contentType.compareTo("1") == 0) {//Banners, only collected
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = detail.getJSONObject(j);
                                                        BannerModel bannerModel = new BannerModel();
                                                        bannerModel.setId(item.getString("ID"));
                                                        bannerModel.setSlideImageUrl(item.getString("slideImageUrl"));
                                                        bannerModel.setSlideTypeId(item.getString("slideTypeId"));
                                                        bannerModel.setInternalId(item.getString("internalId"));
                                                        bannerModel.setExternalUrl(item.getString("externalUrl"));
                                                        if (item.has("internalString"))
                                                            bannerModel.setInternalString(item.getString("internalString"));
                                                        else
                                                            bannerModel.setInternalString("");
                                                        Log.d("banner", item.getString("slideImageUrl"));
                                                        bannerList.add(bannerModel);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                Log.d("banner size", bannerList.size() + " - ");
                                            } else if (contentType.compareTo("2") == 0) {//Wide slider
                                                // id 100 leaves the list empty, so nothing is shown
                                                if (contentId.compareTo("100") != 0) {
                                                    for (int j = 0; j < detail.length(); j++) {
                                                        try {
                                                            JSONObject item = (JSONObject) detail.get(j);
                                                            BannerModel bannerModel = new BannerModel();
                                                            bannerModel.setId(item.getString("ID"));
                                                            bannerModel.setSlideImageUrl(item.getString("slideImageUrl"));
                                                            bannerModel.setSlideTypeId(item.getString("slideTypeId"));
                                                            bannerModel.setInternalId(item.getString("internalId"));
                                                            bannerModel.setExternalUrl(item.getString("externalUrl"));
                                                            if (item.has("internalString"))
                                                                bannerModel.setInternalString(item.getString("internalString"));
                                                            else
                                                                bannerModel.setInternalString("");
                                                            imageList.add(bannerModel);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                // An empty list, including the id 100 case, adds no
                                                // view for this section.
                                                if (imageList.size() > 0) {
                                                    try {
                                                        wideSliderAdapter = new WideSliderAdapter(getActivity(), imageList);
                                                        wideSliderComponent = new WideSliderComponent(getActivity());
                                                        wideSliderComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(wideSliderComponent);
                                                        wideSliderComponent.setRecyclerView(wideSliderAdapter);
                                                        wideSliderComponent.setTextContent(contentTitle, contentImage);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }
                                            } else if (contentType.compareTo("3") == 0) {//Horizontal Card
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        Log.d("infooo", item.toString() + " --");
                                                        Content content = new Content();
                                                        ArrayList<String> tags = new ArrayList<>();
                                                        content.setId(item.getString("id"));
                                                        content.setTitle(item.getString("title"));
                                                        if(item.has("tags")){
                                                            for (int k=0;k<item.getJSONArray("tags").length();k++){
                                                                tags.add(item.getJSONArray("tags").getString(k));
                                                            }
                                                            content.setTags(tags);
                                                        }
                                                        if(item.has("isVip")){
                                                            content.setVip(item.getBoolean("isVip"));
                                                        }
                                                        if (item.has("isClub")) {
                                                            content.setClub(item.getBoolean("isClub"));
                                                        }
                                                        if(item.has("hasVipSubscription")){
                                                            content.setHasVipSubscription(item.getBoolean("hasVipSubscription"));
                                                        }
                                                        // image is required for every content card. An entry
                                                        // without it is skipped by the catch below.
                                                        content.setFeaturedImageUrl(item.getString("image"));
                                                        if (item.has("level")){
                                                            content.setLevel(item.getString("level"));
                                                        }
                                                        viewContentList.add(content);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (viewContentList.size() > 0) {
                                                    try {
                                                        horizontalWideImageWithContentAdapter = new HorizontalWideImageWithContentAdapter(getActivity(), viewContentList);
                                                        horizontalWideImageWithContentComponent = new HorizontalWideImageWithContentComponent(getActivity(), contentId, contentTitle);
                                                        horizontalWideImageWithContentComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(horizontalWideImageWithContentComponent);
                                                        horizontalWideImageWithContentComponent.setRecyclerView(horizontalWideImageWithContentAdapter);
                                                        horizontalWideImageWithContentComponent.setTextContent(contentTitle, contentImage);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }
                                            } else if (contentType.compareTo("4") == 0) {//Grid

                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        BannerModel bannerModel = new BannerModel();
                                                        bannerModel.setId(item.getString("ID"));
                                                        bannerModel.setTitle(item.getString("title"));
                                                        bannerModel.setSlideImageUrl(item.getString("slideImageUrl"));
                                                        bannerModel.setSlideTypeId(item.getString("slideTypeId"));
                                                        bannerModel.setInternalId(item.getString("internalId"));
                                                        bannerModel.setExternalUrl(item.getString("externalUrl"));
                                                        if (item.has("internalString"))
                                                            bannerModel.setInternalString(item.getString("internalString"));
                                                        else
                                                            bannerModel.setInternalString("");
                                                        imageList.add(bannerModel);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (imageList.size() > 0) {
                                                    try {
                                                        gridAdapter = new GridAdapter(getActivity(), imageList, 2);
                                                        gridViewComponent = new GridViewComponent(getActivity(), contentImage);
                                                        gridViewComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(gridViewComponent);
                                                        gridViewComponent.setRecyclerView(gridAdapter);
                                                        gridViewComponent.setTextContent(contentTitle);
                                                        // The grid hides its title text even though
                                                        // setTextContent was just given one.
                                                        gridViewComponent.setTextVisibilty(false);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }

                                            } else if (contentType.compareTo("5") == 0) {//Large Card
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        Content content = new Content();
                                                        ArrayList<String> tags = new ArrayList<>();
                                                        content.setId(item.getString("id"));
                                                        content.setTitle(item.getString("title"));
                                                        if (item.has("isVip")) {
                                                            content.setVip(item.getBoolean("isVip"));
                                                        }
                                                        if (item.has("isClub")) {
                                                            content.setClub(item.getBoolean("isClub"));
                                                        }
                                                        if(item.has("hasVipSubscription")){
                                                            content.setVip(item.getBoolean("hasVipSubscription"));
                                                        }
                                                        if(item.has("tags")){
                                                            for (int k=0;k<item.getJSONArray("tags").length();k++){
                                                                tags.add(item.getJSONArray("tags").getString(k));
                                                            }
                                                            content.setTags(tags);
                                                        }
                                                        content.setFeaturedImageUrl(item.getString("image"));
                                                        if (item.has("level")){
                                                            content.setLevel(item.getString("level"));
                                                        }
                                                        viewContentList.add(content);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (viewContentList.size() > 0) {
                                                    try {
                                                        recyclerImageAdapter = new RecyclerImageAdapter(getActivity(), viewContentList);
                                                        recyclerBigImageComponent = new RecyclerImageComponent(getActivity(), contentId, contentTitle);
                                                        recyclerBigImageComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(recyclerBigImageComponent);
                                                        recyclerBigImageComponent.setRecyclerView(recyclerImageAdapter);
                                                        recyclerBigImageComponent.setTextContent(contentTitle, contentImage);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }

                                            } else if (contentType.compareTo("6") == 0) {//Gainers Losers
                                                // detail must hold at least one object with gainers
                                                // and losers arrays. There is no local catch, so a
                                                // missing one stops the whole page through the outer
                                                // catch.
                                                JSONObject obj2 = detail.getJSONObject(0);
                                                JSONArray gainersArray = obj2.getJSONArray("gainers");
                                                JSONArray losersArray = obj2.getJSONArray("losers");
                                                JSONArray jsonArray3 = null;
                                                // getString on a JSON null returns the text "null",
                                                // so a trending key that is present but null is
                                                // treated the same as a missing one and no trend
                                                // list is built.
                                                if (obj2.has("trending") && obj2.getString("trending").compareTo("null")!=0) {
                                                    jsonArray3 = obj2.getJSONArray("trending");
                                                }

                                                gainersArrayList = new ArrayList<>();
                                                losersArraylist = new ArrayList<>();
                                                trendsArraylist = new ArrayList<>();

                                                for (int j = 0; j < gainersArray.length(); j++) {
                                                    JSONObject json_data;
                                                    Crypto crypto;

                                                    try {
                                                        json_data = gainersArray.getJSONObject(j);
                                                        crypto = new Crypto();
                                                        // Gainer entries must also carry priceBtc and
                                                        // priceEth, which loser and trend entries are not
                                                        // asked for. A gainer missing either one is skipped.
                                                        crypto.setShortName(json_data.getString("short_name"));
                                                        crypto.setRank(json_data.getString("rank"));
                                                        crypto.setSymbol(json_data.getString("symbol"));
                                                        crypto.setIcon(json_data.getString("image"));
                                                        crypto.setName(json_data.getString("name"));
                                                        crypto.setSupply(json_data.getString("circulatingSupply"));
                                                        // The supply fields default to the text "null", the
                                                        // same text getString gives for a JSON null. Code
                                                        // that reads them sees one marker for both "absent"
                                                        // and "null".
                                                        crypto.setTotalSupply(json_data.optString("totalSupply", "null"));
                                                        crypto.setMaxSupply(json_data.optString("maxSupply","null"));
                                                        crypto.setMarketCapUsd(json_data.getString("marketCapUsd"));
                                                        crypto.setVolumeUsd24Hr(json_data.getString("volumeUsd24Hr"));
                                                        crypto.setPriceUsd(json_data.getString("priceUsd"));
                                                        crypto.setPriceBtc(json_data.getString("priceBtc"));
                                                        crypto.setPriceEth(json_data.getString("priceEth"));
                                                        crypto.setHigh24hUsd(json_data.getString("high24hUsd"));
                                                        crypto.setLow24hUsd(json_data.getString("low24hUsd"));
                                                        crypto.setChangePercent24HrUsd(json_data.getString("changePercent24HrUsd"));
                                                        crypto.setChangePercent1HrUsd(json_data.getString("changePercent1HrUsd"));
                                                        crypto.setChangePercent7dUsd(json_data.getString("changePercent7dUsd"));
                                                        crypto.setAth(json_data.getString("ath"));
                                                        crypto.setAthDate(json_data.getString("athDate"));
                                                        if (json_data.has("users__bookmarks.isBookmarked")){
                                                            if (json_data.getInt("users__bookmarks.isBookmarked")==0){
                                                                crypto.setIsFavorite(false);
                                                            }else {
                                                                crypto.setIsFavorite(true);
                                                            }
                                                        }
                                                        if (json_data.has("website")){
                                                            crypto.setWebsite(json_data.getString("website"));
                                                        }
                                                        if (json_data.has("twitter")){
                                                            crypto.setTwitter(json_data.getString("twitter"));
                                                        }
                                                        if (json_data.has("telegram")){
                                                            crypto.setTelegram(json_data.getString("telegram"));
                                                        }
                                                        if (json_data.has("whitePaper")){
                                                            crypto.setWhitepaper(json_data.getString("whitePaper"));
                                                        }
                                                        if (json_data.has("isSelectedForVote")){
                                                            crypto.setPredictable(json_data.getBoolean("isSelectedForVote"));
                                                        }
                                                        if (json_data.has("isPredictable")){
                                                            crypto.setTimeToPredict(json_data.getBoolean("isPredictable"));
                                                        }
                                                        if (json_data.has("isUserVoted")){
                                                            crypto.setVotedAleardy(json_data.getBoolean("isUserVoted"));
                                                        }
                                                        gainersArrayList.add(crypto);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                for (int j = 0; j < losersArray.length(); j++) {
                                                    JSONObject json_data;
                                                    Crypto crypto;
                                                    try {
                                                        json_data = losersArray.getJSONObject(j);
                                                        crypto = new Crypto();
                                                        crypto.setShortName(json_data.getString("short_name"));
                                                        crypto.setRank(json_data.getString("rank"));
                                                        crypto.setSymbol(json_data.getString("symbol"));
                                                        crypto.setIcon(json_data.getString("image"));
                                                        crypto.setName(json_data.getString("name"));
                                                        crypto.setSupply(json_data.getString("circulatingSupply"));
                                                        crypto.setTotalSupply(json_data.optString("totalSupply", "null"));
                                                        crypto.setMaxSupply(json_data.optString("maxSupply","null"));
                                                        crypto.setMarketCapUsd(json_data.getString("marketCapUsd"));
                                                        crypto.setVolumeUsd24Hr(json_data.getString("volumeUsd24Hr"));
                                                        crypto.setPriceUsd(json_data.getString("priceUsd"));
                                                        crypto.setHigh24hUsd(json_data.getString("high24hUsd"));
                                                        crypto.setLow24hUsd(json_data.getString("low24hUsd"));
                                                        crypto.setChangePercent24HrUsd(json_data.getString("changePercent24HrUsd"));
                                                        crypto.setChangePercent1HrUsd(json_data.getString("changePercent1HrUsd"));
                                                        crypto.setChangePercent7dUsd(json_data.getString("changePercent7dUsd"));
                                                        crypto.setAth(json_data.getString("ath"));
                                                        crypto.setAthDate(json_data.getString("athDate"));
                                                        if (json_data.has("users__bookmarks.isBookmarked")){
                                                            if (json_data.getInt("users__bookmarks.isBookmarked")==0){
                                                                crypto.setIsFavorite(false);
                                                            }else {
                                                                crypto.setIsFavorite(true);
                                                            }
                                                        }
                                                        if (json_data.has("website")){
                                                            crypto.setWebsite(json_data.getString("website"));
                                                        }
                                                        if (json_data.has("twitter")){
                                                            crypto.setTwitter(json_data.getString("twitter"));
                                                        }
                                                        if (json_data.has("telegram")){
                                                            crypto.setTelegram(json_data.getString("telegram"));
                                                        }
                                                        if (json_data.has("whitePaper")){
                                                            crypto.setWhitepaper(json_data.getString("whitePaper"));
                                                        }
                                                        if (json_data.has("isSelectedForVote")){
                                                            crypto.setPredictable(json_data.getBoolean("isSelectedForVote"));
                                                        }
                                                        if (json_data.has("isPredictable")){
                                                            crypto.setTimeToPredict(json_data.getBoolean("isPredictable"));
                                                        }
                                                        if (json_data.has("isUserVoted")){
                                                            crypto.setVotedAleardy(json_data.getBoolean("isUserVoted"));
                                                        }
                                                        losersArraylist.add(crypto);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                
                                                if (jsonArray3 != null) {
                                                    for (int j = 0; j < jsonArray3.length(); j++) {
                                                        JSONObject json_data;
                                                        Crypto crypto;
                                                        try {
                                                            json_data = jsonArray3.getJSONObject(j);
                                                            crypto = new Crypto();
                                                            crypto.setShortName(json_data.getString("short_name"));
                                                            crypto.setRank(json_data.getString("rank"));
                                                            crypto.setSymbol(json_data.getString("symbol"));
                                                            crypto.setIcon(json_data.getString("image"));
                                                            crypto.setName(json_data.getString("name"));
                                                            crypto.setSupply(json_data.getString("circulatingSupply"));
                                                            crypto.setTotalSupply(json_data.optString("totalSupply", "null"));
                                                            crypto.setMaxSupply(json_data.optString("maxSupply","null"));
                                                            crypto.setMarketCapUsd(json_data.getString("marketCapUsd"));
                                                            crypto.setVolumeUsd24Hr(json_data.getString("volumeUsd24Hr"));
                                                            crypto.setPriceUsd(json_data.getString("priceUsd"));
                                                            crypto.setHigh24hUsd(json_data.getString("high24hUsd"));
                                                            crypto.setLow24hUsd(json_data.getString("low24hUsd"));
                                                            crypto.setChangePercent24HrUsd(json_data.getString("changePercent24HrUsd"));
                                                            crypto.setChangePercent1HrUsd(json_data.getString("changePercent1HrUsd"));
                                                            crypto.setChangePercent7dUsd(json_data.getString("changePercent7dUsd"));
                                                            crypto.setAth(json_data.getString("ath"));
                                                            crypto.setAthDate(json_data.getString("athDate"));
                                                            if (json_data.has("users__bookmarks.isBookmarked")){
                                                                if (json_data.getInt("users__bookmarks.isBookmarked")==0){
                                                                    crypto.setIsFavorite(false);
                                                                }else {
                                                                    crypto.setIsFavorite(true);
                                                                }
                                                            }
                                                            if (json_data.has("website")){
                                                                crypto.setWebsite(json_data.getString("website"));
                                                            }
                                                            if (json_data.has("twitter")){
                                                                crypto.setTwitter(json_data.getString("twitter"));
                                                            }
                                                            if (json_data.has("telegram")){
                                                                crypto.setTelegram(json_data.getString("telegram"));
                                                            }
                                                            if (json_data.has("whitePaper")){
                                                                crypto.setWhitepaper(json_data.getString("whitePaper"));
                                                            }
                                                            if (json_data.has("isSelectedForVote")){
                                                                crypto.setPredictable(json_data.getBoolean("isSelectedForVote"));
                                                            }
                                                            if (json_data.has("isPredictable")){
                                                                crypto.setTimeToPredict(json_data.getBoolean("isPredictable"));
                                                            }
                                                            if (json_data.has("isUserVoted")){
                                                                crypto.setVotedAleardy(json_data.getBoolean("isUserVoted"));
                                                            }
                                                            trendsArraylist.add(crypto);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                }

                                                gainersAdapter = new GainerLoserAdapterNew(getActivity(), gainersArrayList, 1);
                                                losersAdapter = new GainerLoserAdapterNew(getActivity(), losersArraylist, 0);
                                                // The trend adapter and trend list are only set when
                                                // there is at least one trend, so the component
                                                // shows gainers and losers alone otherwise.
                                                if (trendsArraylist.size() > 0)
                                                    trendsAdapter = new GainerLoserAdapterNew(getActivity(), trendsArraylist, 3);
                                                try {
                                                    gainersLosersComponent = new GainersLosersNewComponent(getActivity());
                                                    gainersLosersComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                    content2.addView(gainersLosersComponent);
                                                    gainersLosersComponent.setHighRecyclerView(gainersAdapter);
                                                    gainersLosersComponent.setLowRecyclerView(losersAdapter);
                                                    if (trendsArraylist.size() > 0)
                                                        gainersLosersComponent.setTrendRecyclerView(trendsAdapter);
                                                    // Each of the four see-more views may be null on the
                                                    // component. Only those present get a listener.
                                                    if (gainersLosersComponent.seeMoreHigh != null) {
                                                        gainersLosersComponent.seeMoreHigh.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Log.d("card", "clicked");
                                                                MainActivity.isGainers = true;
                                                                // The non-En links move the pager to index 3 and
                                                                // read from mBottomMenuItemAdapter. The En links use
                                                                // index 1 and mBottomMenuEnItemAdapter.
                                                                // MainActivity.fragment is read after the pager has
                                                                // moved.
                                                                MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                MainActivity.bottomBar.selectTabAtPosition(3);
                                                            }
                                                        });
                                                    }
                                                    if (gainersLosersComponent.seeMoreHighEn != null) {
                                                        gainersLosersComponent.seeMoreHighEn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Log.d("card", "clicked");
                                                                MainActivity.isGainers = true;
                                                                MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                MainActivity.fragment = MainActivity.mBottomMenuEnItemAdapter.getCurrentFragment();
                                                                MainActivity.bottomBar.selectTabAtPosition(1);
                                                            }
                                                        });
                                                    }
                                                    if (gainersLosersComponent.seeMoreLow != null) {
                                                        gainersLosersComponent.seeMoreLow.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Log.d("card", "clicked");
                                                                MainActivity.isLosers = true;
                                                                MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                MainActivity.bottomBar.selectTabAtPosition(3);
                                                            }
                                                        });
                                                    }
                                                    if (gainersLosersComponent.seeMoreLowEn != null) {
                                                        gainersLosersComponent.seeMoreLowEn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Log.d("card", "clicked");
                                                                MainActivity.isLosers = true;
                                                                MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                MainActivity.fragment = MainActivity.mBottomMenuEnItemAdapter.getCurrentFragment();
                                                                // Only this link picks between bottomBar and
                                                                // bottomBar2, based on dark mode.
                                                                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                                    MainActivity.bottomBar.selectTabAtPosition(1);
                                                                } else {
                                                                    MainActivity.bottomBar2.selectTabAtPosition(1);
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("HomeFragment", "gainers/losers bind failed", e);
                                                }
                                            } else if (contentType.compareTo("7") == 0) {//Ad Box
                                                // Same as the gainers section: detail[0] and its
                                                // type, mainAdCode and adsenseUnit are required. Any
                                                // failure here ends the page build at this section.
                                                JSONObject jsonObject = detail.getJSONObject(0);
                                                AdMobileComponent adMobileComponent = new AdMobileComponent(getActivity());
                                                adMobileComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                // When the section has no adsSource of its own, the
                                                // value stored by a type 0 section is used. That is
                                                // the one parsed earlier in this same response if
                                                // such a section came before this one, otherwise
                                                // whatever was stored on an earlier load. Moving the
                                                // type 0 section below this one changes which source
                                                // applies.
                                                if (jsonObject.has("adsSource"))
                                                    adMobileComponent.setAd(jsonObject.getInt("type"), jsonObject.getString("mainAdCode"), jsonObject.getString("adsenseUnit"), jsonObject.getString("adsSource"));
                                                else
                                                    adMobileComponent.setAd(jsonObject.getInt("type"), jsonObject.getString("mainAdCode"), jsonObject.getString("adsenseUnit"), AppController.getInstance().getPrefManger().getAdsSource());
                                                content2.addView(adMobileComponent);
                                            } else if (contentType.compareTo("8") == 0) {//Top Coins
                                                topCoinsArraylist = new ArrayList<>();
                                                // At most the first 10 entries of detail are looked
                                                // at. Unavailable coins are skipped inside that
                                                // window and are not replaced from further down the
                                                // list. For example, with 25 entries of which 2 of
                                                // the first 10 are unavailable, 8 coins are shown
                                                // and entries 11 to 25 are never read.
                                                int n = 10;
                                                if (detail.length() > 10) {
                                                    n = 10;
                                                } else {
                                                    n = detail.length();
                                                }
                                                for (int j = 0; j < n; j++) {
                                                    JSONObject json_data;
                                                    Crypto crypto;
                                                    try {
                                                        json_data = detail.getJSONObject(j);
                                                        if (AppController.getInstance().getPrefManger().isUnavailableCoin(json_data.optString("short_name", "")))
                                                            continue;
                                                        crypto = new Crypto();
                                                        crypto.setChangePercent7dBtc(json_data.getString("changePercent7dBtc"));
                                                        crypto.setChangePercent7dEth(json_data.getString("changePercent7dEth"));
                                                        crypto.setShortName(json_data.getString("short_name"));
                                                        crypto.setRank(json_data.getString("rank"));
                                                        crypto.setSymbol(json_data.getString("symbol"));
                                                        crypto.setIcon(json_data.getString("image"));
                                                        crypto.setName(json_data.getString("name"));
                                                        crypto.setSupply(json_data.getString("circulatingSupply"));
                                                        crypto.setTotalSupply(json_data.optString("totalSupply", "null"));
                                                        crypto.setMaxSupply(json_data.optString("maxSupply","null"));
                                                        crypto.setMarketCapUsd(json_data.getString("marketCapUsd"));
                                                        crypto.setVolumeUsd24Hr(json_data.getString("volumeUsd24Hr"));
                                                        crypto.setPriceUsd(json_data.getString("priceUsd"));
                                                        crypto.setHigh24hUsd(json_data.getString("high24hUsd"));
                                                        crypto.setLow24hUsd(json_data.getString("low24hUsd"));
                                                        crypto.setChangePercent24HrUsd(json_data.getString("changePercent24HrUsd"));
                                                        crypto.setChangePercent1HrUsd(json_data.getString("changePercent1HrUsd"));
                                                        crypto.setChangePercent7dUsd(json_data.getString("changePercent7dUsd"));
                                                        crypto.setAth(json_data.getString("ath"));
                                                        crypto.setAthDate(json_data.getString("athDate"));
                                                        crypto.setAthChangePercentage(json_data.getString("athChangePercentage"));
                                                        if (json_data.has("users__bookmarks.isBookmarked")) {
                                                            if (json_data.getInt("users__bookmarks.isBookmarked") == 0) {
                                                                crypto.setIsFavorite(false);
                                                            } else {
                                                                crypto.setIsFavorite(true);
                                                            }
                                                        }
                                                        if (json_data.has("website")) {
                                                            crypto.setWebsite(json_data.getString("website"));
                                                        }
                                                        if (json_data.has("twitter")) {
                                                            crypto.setTwitter(json_data.getString("twitter"));
                                                        }
                                                        if (json_data.has("telegram")) {
                                                            crypto.setTelegram(json_data.getString("telegram"));
                                                        }
                                                        if (json_data.has("whitePaper")) {
                                                            crypto.setWhitepaper(json_data.getString("whitePaper"));
                                                        }
                                                        if (json_data.has("isSelectedForVote")) {
                                                            crypto.setPredictable(json_data.getBoolean("isSelectedForVote"));
                                                        }
                                                        if (json_data.has("isPredictable")) {
                                                            crypto.setTimeToPredict(json_data.getBoolean("isPredictable"));
                                                        }
                                                        if (json_data.has("isUserVoted")) {
                                                            crypto.setVotedAleardy(json_data.getBoolean("isUserVoted"));
                                                        }
                                                        if (json_data.has("isHourlyPredictable")) {
                                                            crypto.setHourlyPredictable(json_data.getBoolean("isHourlyPredictable"));
                                                        }
                                                        if (json_data.has("isSelectedForHourlyVote")) {
                                                            crypto.setSelectedForHourlyVote(json_data.getBoolean("isSelectedForHourlyVote"));
                                                        }
                                                        if (json_data.has("isUserHourlyVoted")) {
                                                            crypto.setUserHourlyVoted(json_data.getBoolean("isUserHourlyVoted"));
                                                        }
                                                        if (json_data.has("currentHourlyVote")) {
                                                            crypto.setCurrentHourlyVote(json_data.getString("currentHourlyVote"));
                                                        }
                                                        if (json_data.has("descriptionFa")) {
                                                            crypto.setDescriptionFa(json_data.getString("descriptionFa"));
                                                        }
                                                        if (json_data.has("descriptionEn")) {
                                                            crypto.setDescriptionEn(json_data.getString("descriptionEn"));
                                                        }
                                                        topCoinsArraylist.add(crypto);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // The component is built even when every coin was
                                                // skipped, so an empty list still adds a view.
                                                topCoinComponent = new TopCoinNewComponent(getActivity(), topCoinsArraylist, getActivity());
                                                topCoinComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                content2.addView(topCoinComponent);
                                            } else if (contentType.compareTo("9") == 0) {//Category
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        BannerModel bannerModel = new BannerModel();
                                                        bannerModel.setId(item.getString("ID"));
                                                        // Category entries may omit title, unlike grid
                                                        // entries, where a missing title drops the entry.
                                                        if (item.has("title"))
                                                            bannerModel.setTitle(item.getString("title"));
                                                        bannerModel.setSlideImageUrl(item.getString("slideImageUrl"));
                                                        bannerModel.setSlideTypeId(item.getString("slideTypeId"));
                                                        bannerModel.setInternalId(item.getString("internalId"));
                                                        bannerModel.setExternalUrl(item.getString("externalUrl"));
                                                        if (item.has("internalString"))
                                                            bannerModel.setInternalString(item.getString("internalString"));
                                                        else
                                                            bannerModel.setInternalString("");
                                                        imageList.add(bannerModel);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (imageList.size() > 0) {
                                                    try {
                                                        categoryAdapter = new CategoryAdapter(getActivity(), imageList);
                                                        categoryComponent = new CategoryComponent(getActivity(), contentImage);
                                                        categoryComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(categoryComponent);
                                                        categoryComponent.setRecyclerView(categoryAdapter);
                                                        categoryComponent.setTextContent(contentTitle);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }

                                            } else if (contentType.compareTo("10") == 0) {//Text Editor
                                                try {
                                                    JSONObject item = (JSONObject) detail.get(0);
                                                    new TextContentComponent(getActivity()).setTextContent((item.has("title") ? item.getString("title") : ""), (item.has("subtitle") ? item.getString("subtitle") : ""), (item.has("image") ? item.getString("image") : ""));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            } else if (contentType.compareTo("11") == 0) {//countdown
                                                try {
                                                    JSONObject item = (JSONObject) detail.get(0);
                                                    Log.d("countdowngame", item.toString() + " --");
                                                    // gameDate and serverDate default to empty strings
                                                    // when absent. The component then receives "" rather
                                                    // than failing.
                                                    String gameDate = (item.has("gameDate") ? item.getString("gameDate") : ""), serverDate = (item.has("serverDate") ? item.getString("serverDate") : "");
                                                    String gameimage = "";
                                                    // A gameIconUrl of JSON null arrives as the text
                                                    // "null" and is treated as no image.
                                                    if (item.has("gameIconUrl") && item.getString("gameIconUrl").compareTo("null") != 0) {
                                                        gameimage = item.getString("gameIconUrl");
                                                    }
                                                    countdownComponent = new CountdownComponent(getActivity(), getActivity(), 1);
                                                    countdownComponent.setTextContent(gameDate, serverDate, gameimage);
                                                    countdownComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                    content2.addView(countdownComponent);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (contentType.compareTo("12") == 0) {//highLight
                                                // An empty id or id "1" selects the older highlight
                                                // layout. Any other id selects the newer one, which
                                                // expects a different number and order of detail
                                                // entries.
                                                if (contentId.compareTo("") != 0 && contentId.compareTo("1") != 0) {
                                                    try {
                                                        HighlightNewComponent highlightNewComponent = new HighlightNewComponent(getActivity(), getActivity(), detail);
                                                        content2.addView(highlightNewComponent);
                                                        // The component is added to content2 before the
                                                        // fixed positions are read. If detail has fewer than
                                                        // six entries, get(5) throws, the catch below runs,
                                                        // and the view stays on screen without any click
                                                        // listeners.
                                                        final JSONObject convert = (JSONObject) detail.get(5);
                                                        highlightNewComponent.convert.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    // The target type is read on each click from the
                                                                    // captured object, not once when the view is built.
                                                                    if (convert.getInt("type") == 2) {
                                                                        // The login state is taken from preferences at click
                                                                        // time, so signing in after the page loaded takes
                                                                        // effect without a reload.
                                                                        if (AppController.getInstance().getPrefManger().getLogin()) {
                                                                            Intent intent = new Intent(getActivity(), GameListActivity.class);
                                                                            getActivity().startActivity(intent);
                                                                        } else {
                                                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                                                                new LoginDialog(getActivity(), Lang.t("برای شرکت در مسابقات باید وارد حساب کاربری خود بشوید.در صورتی که حساب کاربری ندارید یک حساب به رایگان بسازید.", "Sign in to take part in the contests. If you don't have an account yet, creating one is free.")).show();
                                                                            else
                                                                                new LoginDialog(getActivity(), "To participate in games, you must log in to your account. If you do not have an account, create an account for free.").show();
                                                                        }
                                                                    } else if (convert.getInt("type") == 3) {
                                                                        CustomTabs.openTab(getContext(), convert.getString("link"));
                                                                    } else if (convert.getInt("type") == 5) {
                                                                        Intent intent = new Intent(getActivity(), ClubActivity.class);
                                                                        getActivity().startActivity(intent);
                                                                    } else {
                                                                        MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                        MainActivity.bottomBar.selectTabAtPosition(3);
                                                                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                    MainActivity.bottomBar.selectTabAtPosition(3);
                                                                    MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                }
                                                            }
                                                        });
                                                        highlightNewComponent.overview.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Intent intent = new Intent(getActivity(), OverViewActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        highlightNewComponent.predict.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                // This event token and the one for the exchanges
                                                                // button are the same as in the older layout, so
                                                                // both layouts report under one event each.
                                                                AdTraceEvent predictEvent = new AdTraceEvent("p52dc3");
                                                                predictEvent.addEventParameter("market", ServerUrls.Market);
                                                                AdTrace.trackEvent(predictEvent);
                                                                Intent intent = new Intent(getActivity(), HomeNavigator.dailyPredictActivity());
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        highlightNewComponent.exchanges.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                AdTraceEvent sarafiEvent = new AdTraceEvent("y28940");
                                                                sarafiEvent.addEventParameter("market", ServerUrls.Market);
                                                                AdTrace.trackEvent(sarafiEvent);
                                                                Intent intent = new Intent(getActivity(), SarafihaActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        final JSONObject league = (JSONObject) detail.get(4);
                                                        highlightNewComponent.league.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    // Only types 1 and 3 act. Any other type makes this
                                                                    // click do nothing, while a missing type falls back
                                                                    // to page 1.
                                                                    if (league.getInt("type") == 1) {
                                                                        MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                        MainActivity.bottomBar.selectTabAtPosition(1);
                                                                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                    } else if (league.getInt("type") == 3) {
                                                                        CustomTabs.openTab(getContext(), league.getString("link"));
                                                                    }
                                                                } catch (JSONException e) {
                                                                    MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                    MainActivity.bottomBar.selectTabAtPosition(1);
                                                                    MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                }
                                                            }
                                                        });
                                                        highlightNewComponent.portfolio.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Intent intent = new Intent(getActivity(), PortfoActivity.class);
                                                                startActivity(intent);
                                                            }
                                                        });
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    try {
                                                        highlightComponent = new HighlightComponent(getActivity(), getActivity(), detail);
                                                        content2.addView(highlightComponent);

                                                        // This layout reads positions 3, 2 and 1 of detail.
                                                        // As above, the component is already added, so fewer
                                                        // than four entries leaves it visible but with no
                                                        // listeners set.
                                                        final JSONObject convert = (JSONObject) detail.get(3);
                                                        highlightComponent.cardConvert.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    if (convert.getInt("type") == 2) {
                                                                        if (AppController.getInstance().getPrefManger().getLogin()) {
                                                                            Intent intent = new Intent(getActivity(), GameListActivity.class);
                                                                            getActivity().startActivity(intent);
                                                                        } else {
                                                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                                                                new LoginDialog(getActivity(), Lang.t("برای شرکت در مسابقات باید وارد حساب کاربری خود بشوید.در صورتی که حساب کاربری ندارید یک حساب به رایگان بسازید.", "Sign in to take part in the contests. If you don't have an account yet, creating one is free.")).show();
                                                                            else
                                                                                new LoginDialog(getActivity(), "To participate in games, you must log in to your account. If you do not have an account, create an account for free.").show();
                                                                        }
                                                                    } else if (convert.getInt("type") == 3) {
                                                                        CustomTabs.openTab(getContext(), convert.getString("link"));
                                                                    } else {
                                                                        Intent intent = new Intent(getActivity(), PortfoActivity.class);
                                                                        getActivity().startActivity(intent);
                                                                        AdTraceEvent predictEvent = new AdTraceEvent("amf8of");
                                                                        predictEvent.addEventParameter("market", ServerUrls.Market);
                                                                        AdTrace.trackEvent(predictEvent);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                    MainActivity.bottomBar.selectTabAtPosition(3);
                                                                    MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                }
                                                            }
                                                        });
                                                        final JSONObject watch = (JSONObject) detail.get(2);
                                                        highlightComponent.cardWatchlist.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    // Type 2 switches to page 1 and sends an event, and
                                                                    // type 5 opens the club. Anything else sets the
                                                                    // bookmark flag and switches to page 3.
                                                                    if (watch.getInt("type") == 2) {
                                                                        AdTraceEvent predictEvent = new AdTraceEvent("syl7y2");
                                                                        predictEvent.addEventParameter("market", ServerUrls.Market);
                                                                        AdTrace.trackEvent(predictEvent);
                                                                        MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                        MainActivity.bottomBar.selectTabAtPosition(1);
                                                                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                    }else if (watch.getInt("type") == 5) {
                                                                        Intent intent = new Intent(getActivity(), ClubActivity.class);
                                                                        getActivity().startActivity(intent);
                                                                    } else {
                                                                        MainActivity.isBookmark = true;
                                                                        MainActivity.mBottomNavigationViewPager.setCurrentItem(3, true);
                                                                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                        MainActivity.bottomBar.selectTabAtPosition(3);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    Intent intent = new Intent(getActivity(), SarafihaActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                        highlightComponent.cardPredict.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                AdTraceEvent predictEvent = new AdTraceEvent("p52dc3");
                                                                predictEvent.addEventParameter("market", ServerUrls.Market);
                                                                AdTrace.trackEvent(predictEvent);
                                                                Intent intent = new Intent(getActivity(), HomeNavigator.dailyPredictActivity());
                                                                startActivity(intent);
                                                            }
                                                        });
                                                        final JSONObject info = (JSONObject) detail.get(1);
                                                        highlightComponent.cardExchange.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    // Type 1 opens the exchanges screen and type 3 opens
                                                                    // the link. Every other type switches to page 1.
                                                                    if (info.getInt("type") == 1) {
                                                                        AdTraceEvent sarafiEvent = new AdTraceEvent("y28940");
                                                                        sarafiEvent.addEventParameter("market", ServerUrls.Market);
                                                                        AdTrace.trackEvent(sarafiEvent);
                                                                        Intent intent = new Intent(getActivity(), SarafihaActivity.class);
                                                                        startActivity(intent);

                                                                    } else if (info.getInt("type") == 3) {
                                                                        CustomTabs.openTab(getContext(), info.getString("link"));
                                                                    } else {
                                                                        MainActivity.mBottomNavigationViewPager.setCurrentItem(1, true);
                                                                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                                        MainActivity.bottomBar.selectTabAtPosition(1);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    Intent intent = new Intent(getActivity(), SarafihaActivity.class);
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else if (contentType.compareTo("13") == 0) {//Top Info
                                                String appLanguage = "";
                                                try {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        // detail[0] is passed to TopInfoComponent as its
                                                        // string form, whatever JSON value it holds.
                                                        appLanguage = (detail.get(0)).toString();
                                                    } else {
                                                        appLanguage = (detail.get(0)).toString();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        JSONObject item = ((JSONObject) detail.get(1));
                                                        if (item.has("totalMarketCap"))
                                                            infoList.add("Total Market Cap: $" + item.getString("totalMarketCap") + " Trillion ");
                                                        if (item.has("usdTotalMarketCap"))
                                                            infoList.add("24h Volume: $" + item.getString("usdTotalMarketCap") + " Billion");
                                                        if (item.has("btcMarketPercentage"))
                                                            infoList.add("BTC Dominance: " + item.getString("btcMarketPercentage") + "%");
                                                        if (item.has("ethMarketPercentage"))
                                                            infoList.add("ETH Dominance: " + item.getString("ethMarketPercentage") + "%");
                                                    } else {
                                                        JSONObject item = ((JSONObject) detail.get(1));
                                                        if (item.has("totalMarketCap"))
                                                            infoList.add(Lang.t("ارزش کل بازار: ", "Total market cap: ") + item.getString("totalMarketCap") + Lang.t(" تریلیون دلار", "T USD"));
                                                        if (item.has("usdTotalMarketCap"))
                                                            infoList.add(Lang.t("حجم معاملات روزانه: ", "24h volume: ") + item.getString("usdTotalMarketCap") + Lang.t(" میلیارد دلار", "B USD"));
                                                        if (item.has("btcMarketPercentage"))
                                                            infoList.add(Lang.t("تسلط بیت کوین: ", "BTC dominance: ") + "%" + item.getString("btcMarketPercentage"));
                                                        if (item.has("ethMarketPercentage"))
                                                            infoList.add(Lang.t("تسلط اتریوم: ", "ETH dominance: ") + "%" + item.getString("ethMarketPercentage"));
                                                        // The USDT line is added only in this branch. It
                                                        // uses the dollar price stored in preferences, not a
                                                        // value from this response.
                                                        infoList.add(Lang.t("قیمت تتر: ", "USDT price: ") + AppController.getInstance().getPrefManger().getDollarPrice() + Lang.t(" تومان", " IRT"));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // With no stats keys present, no top-info view is
                                                // added.
                                                if (infoList.size() > 0) {
                                                    topInfoComponent = new TopInfoComponent(getActivity(), infoList, appLanguage, getActivity());
                                                    content2.addView(topInfoComponent);
                                                }
                                            } else if (contentType.compareTo("14") == 0) {//Leauge Ranking
                                                try {
                                                    String leagueTitle = obj.getString("name");
                                                    Log.d("leauge", detail.toString() + " --");
                                                    // At least three entries are needed, and only the
                                                    // first three are read. An entry that fails to parse
                                                    // is skipped, so the list can hold fewer than three.
                                                    if (detail.length() > 2) {
                                                        for (int d = 0; d < 3; d++) {
                                                            try {
                                                                JSONObject json_data = detail.getJSONObject(d);
                                                                Friend item = new Friend();
                                                                item.setId(json_data.getString("rank"));
                                                                item.setUserId(json_data.getString("userId"));
                                                                item.setCoin(json_data.getString("currentCurrency"));
                                                                item.setImage(json_data.getString("userImage"));
                                                                item.setName(json_data.getString("username"));
                                                                item.setGains(json_data.getString("gainPercent"));
                                                                leagueList.add(item);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        // The ranking view is added only when the app
                                                        // language is "fa". For other languages the list is
                                                        // built but nothing is shown.
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            leagueRankingComponent = new LeagueRankingComponent(getActivity(), getActivity(), leagueTitle, leagueList);
                                                            content2.addView(leagueRankingComponent);
                                                        }
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (contentType.compareTo("15") == 0) {//Banner 2
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = detail.getJSONObject(j);
                                                        BannerModel bannerModel = new BannerModel();
                                                        bannerModel.setId(item.getString("ID"));
                                                        bannerModel.setSlideImageUrl(item.getString("slideImageUrl"));
                                                        bannerModel.setSlideTypeId(item.getString("slideTypeId"));
                                                        bannerModel.setInternalId(item.getString("internalId"));
                                                        bannerModel.setExternalUrl(item.getString("externalUrl"));
                                                        if (item.has("internalString"))
                                                            bannerModel.setInternalString(item.getString("internalString"));
                                                        else
                                                            bannerModel.setInternalString("");
                                                        Log.d("banner", item.getString("slideImageUrl"));
                                                        bannerList2.add(bannerModel);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                Log.d("banner size", bannerList2.size() + " - ");
                                                // No banner view is added when every entry failed or
                                                // detail was empty.
                                                if (bannerList2.size() > 0) {
                                                    try {
                                                        banner2Component = new Banner2Component(getActivity());
                                                        banner2Component.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(banner2Component);
                                                        // Slides are cleared before the new list is set, so
                                                        // the component only ever shows this section's
                                                        // banners.
                                                        banner2Component.removeItems();
                                                        banner2Component.setSlideshow(bannerList2, getActivity());
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }

                                            } else if (contentType.compareTo("16") == 0) {//VIP content
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        Log.d("infooo", item.toString() + " --" );
                                                        Content content = new Content();
                                                        ArrayList<String> tags = new ArrayList<>();
                                                        content.setId(item.getString("id"));
                                                        content.setTitle(item.getString("title"));
                                                        if (item.has("tags")) {
                                                            for (int k = 0; k < item.getJSONArray("tags").length(); k++) {
                                                                tags.add(item.getJSONArray("tags").getString(k));
                                                            }
                                                            content.setTags(tags);
                                                        }
                                                        if (item.has("isVip")) {
                                                            content.setVip(item.getBoolean("isVip"));
                                                        }
                                                        if (item.has("isClub")) {
                                                            content.setClub(item.getBoolean("isClub"));
                                                        }
                                                        if (item.has("hasVipSubscription")) {
                                                            content.setHasVipSubscription(item.getBoolean("hasVipSubscription"));
                                                        }
                                                        content.setFeaturedImageUrl(item.getString("image"));
                                                        if (item.has("level")){
                                                            content.setLevel(item.getString("level"));
                                                        }
                                                        // Only this section type carries a publish date,
                                                        // taken from insertTime when present.
                                                        if (item.has("insertTime")){
                                                            content.setPublishDate(item.getString("insertTime"));
                                                        }
                                                        viewContentList.add(content);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (viewContentList.size() > 0) {
                                                    try {
                                                        HorizontalVIPContentAdapter adapter = new HorizontalVIPContentAdapter(getActivity(), viewContentList);
                                                        HorizontalVIPContentComponent component = new HorizontalVIPContentComponent(getActivity(), contentId, contentTitle);
                                                        component.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(component);
                                                        component.setRecyclerView(adapter);
                                                        component.setTextContent(contentTitle, contentImage);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }

                                            } else if (contentType.compareTo("17") == 0) {//Grid Content
                                                for (int j = 0; j < detail.length(); j++) {
                                                    try {
                                                        JSONObject item = (JSONObject) detail.get(j);
                                                        Log.d("infooo", item.toString() + " --" );
                                                        Content content = new Content();
                                                        ArrayList<String> tags = new ArrayList<>();
                                                        content.setId(item.getString("id"));
                                                        content.setTitle(item.getString("title"));
                                                        if (item.has("tags")) {
                                                            for (int k = 0; k < item.getJSONArray("tags").length(); k++) {
                                                                tags.add(item.getJSONArray("tags").getString(k));
                                                            }
                                                            content.setTags(tags);
                                                        }
                                                        if (item.has("isVip")) {
                                                            content.setVip(item.getBoolean("isVip"));
                                                        }
                                                        if (item.has("isClub")) {
                                                            content.setClub(item.getBoolean("isClub"));
                                                        }
                                                        if (item.has("hasVipSubscription")) {
                                                            content.setHasVipSubscription(item.getBoolean("hasVipSubscription"));
                                                        }
                                                        content.setFeaturedImageUrl(item.getString("image"));
                                                        if (item.has("level")){
                                                            content.setLevel(item.getString("level"));
                                                        }
                                                        viewContentList.add(content);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (viewContentList.size() > 0) {
                                                    try {
                                                        GridContentAdapter adapter = new GridContentAdapter(getActivity(), viewContentList);
                                                        GridNewContentComponent component = new GridNewContentComponent(getActivity(), contentId, contentTitle);
                                                        component.setOrientation(LinearLayout.HORIZONTAL);
                                                        content2.addView(component);
                                                        component.setRecyclerView(adapter);
                                                        component.setTextContent(contentTitle, contentImage);
                                                    } catch (Exception e) {
                                                        // a section that fails to build is skipped
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    Log.d("detail name", detail.length() + " -- ");
                                }
                            } catch (Exception jse) {
                                jse.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The refresh spinner and progress view are reset here, because onResponse
                    // never runs on failure.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(R.string.noconnection);
                    // errorCount is shared by every call to getData and is not reset in this
                    // method. Failures 1 to 3 only show the no-connection notice. The 4th failure
                    // and every one after it hide the notice and start a token call instead.
                    errorCount++;
                    if (errorCount > 3) {
                        nonet.setVisibility(View.GONE);
                        if (isLogin == true) {
                            getRefreshToken();
                        } else {
                            getToken();
                        }
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        // A logged-in user sends the user token. Everyone else sends the token
                        // from getToken in preferences.
                        String auth = "Bearer " + AppController.getInstance().getPrefManger().getUserToken();
                        headers.put("Authorization", auth);
                    } else {
                        String auth = "Bearer " + AppController.getInstance().getPrefManger().getToken();
                        headers.put("Authorization", auth);
                    }
                    // The app language travels to the server in the "local" header on every
                    // request.
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };
            // Volley's DefaultRetryPolicy grows the timeout by timeout times multiplier on each
            // retry. With 5000 ms, the default of one retry and a multiplier of 2.0, the first
            // attempt waits 5 s and the retry waits 5000 + 5000 × 2 = 15000 ms. onErrorResponse
            // runs only after both attempts have failed, so a dead connection takes about 20 s to
            // reach it.
            req.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 2.0f));
            AppController.getInstance().addToRequestQueue(req);
        } else {
            // Only the progress view is hidden here. The refresh spinner is not touched on this
            // path.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
        }
    }
}
