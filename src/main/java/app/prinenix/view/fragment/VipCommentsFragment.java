/*
 * Shows a paged list of discussion reviews for one VIP content id and lets the user open a dialog
 * to add one. onCreateView binds the views and applies dark or light colours. Each time the page
 * becomes visible, setUserVisibleHint checks club membership or the free flag from
 * SingleNewsVipMainFragment, then reloads page 1, attaches a paging scroll listener and wires the
 * add button. getData sends a GET request and parses the "content" array into Review objects; the
 * first page builds the adapter, and later pages append to the same list. currentPage, loadingMore
 * and lastpage are shared by the scroll listener and the request callbacks.
 */
package app.prinenix.view.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Review;
import app.prinenix.view.adapter.VipReviewAdapter;
import app.prinenix.view.dialog.JoinVipDialog;
import app.prinenix.view.dialog.VipSendCommentDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipCommentsFragment extends Fragment {

    public static Fragment fragment;
    Resources res;
    ProgressBar progressBar, loadmore;
    RecyclerView recyclerView;
    Configuration newConfig;
    GridLayoutManager mLayoutManager;
    VipReviewAdapter adapter;
    String viewurl;
    private JSONObject obj;
    FloatingActionButton fab;
    TextView nothing;
    Typeface type, fatype;
    Boolean isInternetPresent = false;
    Locale locale;
    RelativeLayout container, content, contentLayout;
    ConnectionDetector cd;
    TextView toolbarTitle, noNetTxt;
    ImageView toolbarBack;
    private LinearLayout nonet;
    private String ver;
    Button downloads, retry;
    private ArrayList<Review> viewContentList;
    private ArrayList<BannerModel> imageList;
    private ArrayList<BannerModel> bannerList;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * contentId comes from the "id" argument and is used both as the id query parameter and as the
     * target passed to VipSendCommentDialog.
     */
    private String id, contentImage = "", contentId, contentTitle, tag = "";
    private Toolbar mToolbar;
    private boolean isLogin;
    /**
     * With a threshold of 1, the next page loads once the last item is visible; for example, with
     * 20 items and last visible position 19, 20 <= 19 + 1 triggers a load.
     */
    private final int VISIBLE_THRESHOLD = 1;
    /**
     * One-based page number placed in the request URL; it is incremented before a scroll-triggered
     * load and decremented again when that load fails or the device is offline.
     */
    private int currentPage = 1;
    public static int pageNum = 4;
    /**
     * loadingMore blocks further scroll loads while a page request is pending; lastpage is set
     * once the server returns an empty array and stops paging until the next fresh load.
     */
    boolean loadingMore, lastpage;

    /**
     * Both flags start false so the first qualifying scroll can request page 2.
     */
    public VipCommentsFragment() {
        loadingMore = false;
        lastpage = false;
    }

    /**
     * Stores an empty id, so requests are sent with an empty id parameter.
     */
    public static VipCommentsFragment newInstance() {
        VipCommentsFragment fragment = new VipCommentsFragment();
        Bundle args = new Bundle();
        args.putString("id", "");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The id is kept in the arguments Bundle rather than a field so it is restored when the
     * fragment is recreated; onCreateView reads it back.
     */
    public static VipCommentsFragment newInstance(String id) {
        VipCommentsFragment fragment = new VipCommentsFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_with_fab, container, false);
        if (getArguments() != null) {
            contentId = getArguments().getString("id");
        }
        if (view != null) {
            // The detector is created here and checked in getData before every request, so getData
            // must not run before onCreateView.
            cd = new ConnectionDetector(getActivity().getApplicationContext());
            fatype = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf");
            recyclerView = view.findViewById(R.id.recycler_view);
            progressBar = view.findViewById(R.id.progressBar);
            loadmore = view.findViewById(R.id.progressBar2);
            nonet = view.findViewById(R.id.nonet);
            retry = view.findViewById(R.id.retry);
            noNetTxt = view.findViewById(R.id.nonettext);
            nothing = view.findViewById(R.id.nothing);
            contentLayout = view.findViewById(R.id.contentLayout);
            fab = view.findViewById(R.id.add_fab);
            // Retry reloads as a fresh list from page 1, which resets the progress and message views.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentPage = 1;
                    lastpage = false;
                    loadingMore = false;
                    getData(true);
                }
            });
            // The preference decides the theme colours each time the view is created; the
            // navigation bar colour is set on the hosting activity's window.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                SystemBars.setNavigationBarColor(getActivity().getWindow(), getResources().getColor(R.color.colorPrimary));
                contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                noNetTxt.setTextColor(getResources().getColor(R.color.white));
                nothing.setTextColor(getResources().getColor(R.color.white));
            } else {
                SystemBars.setNavigationBarColor(getActivity().getWindow(), getResources().getColor(R.color.white));
                contentLayout.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
                nothing.setTextColor(getResources().getColor(R.color.grayText));
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading happens on each visibility change to true, so showing the page again reloads the
        // list from page 1.
        if (isVisibleToUser) {
            // Users who are not club members see a message instead when the content is not free,
            // and no request is sent.
            if (!AppController.getInstance().getPrefManger().getClubMember() && !SingleNewsVipMainFragment.isFree) {
                progressBar.setVisibility(View.GONE);
                nothing.setVisibility(View.VISIBLE);
                nothing.setText(Lang.t("برای مشاهده گفت و گو مطالب Vip باید عضو کوین کلاب باشی.", "You need a Coin Club membership to see the discussion on VIP content."));
            } else {
                getData(true);
            }
            // Listeners are cleared first because this block runs on every visibility change;
            // without that, stacked listeners would each trigger their own page loads.
            if (AppController.getInstance().getPrefManger().getClubMember() || SingleNewsVipMainFragment.isFree) {
                recyclerView.clearOnScrollListeners();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Since && binds tighter than ||, any downward scroll hides the button,
                        // while an upward scroll hides it only when it is showing.
                        if (dy > 0 || dy < 0 && fab.isShown())
                            fab.hide();
                        // mLayoutManager is the one created when the first page arrived; its item
                        // count and last visible position drive the threshold check.
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                        if (!loadingMore && !lastpage) {
                            if ((totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD))) {
                                // Near the end of the list: load the next page
                                loadingMore = true;
                                // The page counter moves forward before the request, so a failure
                                // has to step it back for the same page to be requested again.
                                currentPage++;
                                loadmore.setVisibility(View.VISIBLE);

                                getData(false);
                                Log.d("Current select", currentPage + " - ");
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // The button reappears only when scrolling settles to idle.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE)
                            fab.show();
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
            }
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Membership is checked again at click time, so a change in membership after
                    // the page opened is respected.
                    if (!AppController.getInstance().getPrefManger().getClubMember() && !SingleNewsVipMainFragment.isFree) {
                        Toasty.info(getContext(), Lang.t("برای گفت و گو در بخش Vip باید عضو کوین کلاب بشی"
                                , "You need a Coin Club membership to join the VIP discussion")).show();
                        JoinVipDialog dialog = new JoinVipDialog(getActivity());
                        dialog.show();
                    } else {
                        VipSendCommentDialog dialog = new VipSendCommentDialog(getActivity(), contentId);
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Converts density-independent units to pixels by rounding dp times density; for example, 8 dp
     * at density 2.75 gives 22 px.
     */
    private int toPixelUnits(int dipUnits) {
        float mPixelDensity = getResources().getDisplayMetrics().density;
        return Math.round(dipUnits * mPixelDensity);
    }

    /**
     * Replaces null values with empty strings in place and returns the same map. Overwriting an
     * existing key is not a structural change for HashMap, so iteration continues without a
     * ConcurrentModificationException.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    private void getData(Boolean isNew) {
        // A fresh load resets paging state and shows the main spinner, so it always restarts at
        // page 1 even if a scroll load had advanced the counter.
        if (isNew) {
            currentPage = 1;
            lastpage = false;
            loadingMore = false;
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
            nothing.setVisibility(View.GONE);
        }
        // For example, page 2 of content 15 requests ServerUrls.URL followed by
        // "reviews?pageId=2&id=15".
        viewurl = ServerUrls.URL + "reviews?pageId=" + currentPage + "&id=" + contentId;
        Log.d("viewurl", viewurl);
        // With no connection, no request is queued, and the offline branch below updates the views
        // instead.
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, viewurl, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Log.d("see response", " -- " + response);
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.GONE);
                    nothing.setVisibility(View.GONE);
                    try {
                        JSONArray jsonArray = response.getJSONArray("content");
                        if (jsonArray.toString().compareTo("0") == 0) {
                            Log.d("Nothing", "noth");
                        } else {
                            // Only a fresh load replaces the list; later pages append to the same
                            // list instance the adapter already holds, which is why
                            // notifyDataSetChanged is enough to show them.
                            if (isNew) {
                                viewContentList = new ArrayList<>();
                            }
                            // An empty array means the server has no more reviews for this page.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each item is parsed in its own try, so one malformed review
                                    // is skipped and the rest of the page is still kept.
                                    try {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        Review review = new Review();
                                        review.setId(obj.getString("reviewId"));
                                        review.setTitle(obj.getString("title"));
                                        review.setBody(obj.getString("content"));
                                        review.setUserReviewRating(obj.getString("rate"));
                                        review.setCountLike(obj.getInt("likeCount"));
                                        // The user object is read with optJSONObject, so a missing
                                        // "user" key passes null to applyUserJson instead of
                                        // throwing.
                                        review.applyUserJson(obj.optJSONObject("user"));
                                        review.setCreateDate(obj.getString("dateCreated"));
                                        // isUserLiked and replyCount are optional keys; when
                                        // absent, the Review keeps whatever defaults it has.
                                        if (obj.has("isUserLiked"))
                                            review.setUserLiked(obj.getBoolean("isUserLiked"));

                                        if (obj.has("replyCount"))
                                            review.setReplyCount(obj.getInt("replyCount"));

                                        viewContentList.add(review);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The first page creates the adapter and a single-column grid
                                // layout manager; the scroll listener depends on mLayoutManager
                                // being set here.
                                if (isNew) {
                                    try {
                                        adapter = new VipReviewAdapter(getActivity(), viewContentList);
                                        mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1);
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setNestedScrollingEnabled(false);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // Later pages hide the footer spinner and clear loadingMore so
                                    // the next threshold crossing can load another page.
                                    loadmore.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                    recyclerView.requestLayout();
                                    lastpage = false;
                                    loadingMore = false;
                                }

                            } else {
                                // An empty page stops paging, and the empty-list message appears
                                // only when even page 1 had no reviews.
                                loadmore.setVisibility(View.GONE);
                                lastpage = true;
                                if (currentPage == 1) {
                                    nothing.setVisibility(View.VISIBLE);
                                }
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
                    if (!isNew) {
                        currentPage--;
                        loadingMore = false;
                        loadmore.setVisibility(View.GONE);
                    }
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.", "Could not connect."));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin())
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    else
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return params;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        } else {
            // This branch mirrors the error callback: the retry panel is shown, and a scroll load
            // has its page counter and loading flag rolled back.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
            if (!isNew) {
                currentPage--;
                loadingMore = false;
                loadmore.setVisibility(View.GONE);
            }
        }
    }

}
