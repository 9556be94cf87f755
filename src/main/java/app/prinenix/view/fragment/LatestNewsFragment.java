/*
 * Shows a paged list of news items fetched as JSON from the server's news endpoint, optionally
 * filtered by a symbol and name passed in as arguments. onCreateView inflates the layout once,
 * wires a retry button and a scroll listener, and calls getData(true) for page 1. The scroll
 * listener raises currentPage and calls getData(false) when the last visible row nears the end of
 * the list. getData builds the URL and sends a Volley GET with auth and language headers, then
 * appends parsed Content items, either attaching a new adapter (first page) or refreshing the
 * existing one. currentPage, loadingMore and lastpage are shared by the listener and the callbacks
 * to stop overlapping loads and to roll back a page that failed.
 */
package app.prinenix.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Content;
import app.prinenix.view.adapter.RecyclerImageAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestNewsFragment extends Fragment {
    private ArrayList<Content> viewContentList;

    private RecyclerImageAdapter recyclerImageAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar,progressBarMore;
    View view;
    private String url;
    ConnectionDetector cd;
    private JSONObject obj;
    private LinearLayout nonet;
    LinearLayoutManager mLayoutManager;
    private String viewurl;
    private TextView noNetTxt;
    private Button retry;
    LinearLayout contentLayout;
    /**
     * One-based page number sent as pageId. It is raised before a load-more request and lowered
     * again if that request fails or there is no connection, so the next scroll asks for the same
     * page.
     */
    private int currentPage = 1;
    private int pastVisiblesItems, totalItemCount;
    private int countError;
    private ProgressBar loadmore;
    /**
     * With 20 items loaded, the next page is requested once the last visible position reaches 19,
     * because 20 <= 19 + 1.
     */
    private final int VISIBLE_THRESHOLD = 1;
    /**
     * loadingMore blocks further scroll-triggered loads while one is in flight. lastpage is set
     * once a page comes back empty and stops paging until retry clears it.
     */
    boolean loadingMore = false;
    boolean lastpage = false;
    public String contentImage;

    /**
     * Both default to empty so getData can compare them directly; when both are empty the request
     * carries no tags filter.
     */
    private String symbol = "";
    private String name = "";


    public LatestNewsFragment() {

    }

    /**
     * Stores symbol and name in the argument bundle, which onCreateView copies into the fields
     * every time it runs.
     */
    public static LatestNewsFragment newInstance(String symbol, String name) {
        LatestNewsFragment fragment = new LatestNewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("symbol",symbol);
        bundle.putString("name",name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            symbol = getArguments().getString("symbol");
            name = getArguments().getString("name");
        }
        // The inflated view is kept in a field, so the layout, listeners and first load are set up
        // only on the first call; later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, container, false);
            progressBarMore = (ProgressBar)view.findViewById(R.id.progressBar2);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            retry = (Button) view.findViewById(R.id.retry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry restarts from page 1 and clears lastpage so that scrolling can page
                    // again after a reload.
                    currentPage = 1;
                    lastpage = false;
                    getData(true);
                }
            });
            noNetTxt = (TextView) view.findViewById(R.id.nonettext);
            nonet = (LinearLayout) view.findViewById(R.id.nonet);
            contentLayout=(LinearLayout)view.findViewById(R.id.contentLayout);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            loadmore=(ProgressBar)view.findViewById(R.id.progressBar2);
            // cd must exist before getData(true) below, which checks connectivity through it.
            cd=new ConnectionDetector(getActivity());

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.ds_cream));
            }



            getData(true);




            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // mLayoutManager is assigned by getData only when a first page with at least
                    // one item arrives; this listener reads it on every scroll.
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();

                    if (!loadingMore && !lastpage) {
                        if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
                            // The flag is set before the request so that further onScrolled calls
                            // during the load don't fire another request for the same page.
                            loadingMore = true;
                            currentPage++;
                            loadmore.setVisibility(View.VISIBLE);
                            getData(false);
                            Log.d("Current select", currentPage + " - ");
                        }
                    }
                }

            });

        }
        return view;
    }

    /**
     * isNew true reloads page 1 with the full-screen spinner and replaces the list; false appends
     * the page in currentPage and is driven by the footer spinner.
     */
    private void getData(Boolean isNew){
        if(isNew){
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        if (viewContentList == null) {
            viewContentList = new ArrayList<Content>();
        }

        // Example: symbol "BTC", name "Bitcoin Cash", page 2 gives
        // "news?pageId=2&tags=BTC,Bitcoin+Cash". Only the name is URL-encoded, and URLEncoder
        // turns the space into '+'.
        if(name.compareTo("") == 0 && symbol.compareTo("") == 0){
            viewurl = ServerUrls.URL + "news?pageId="+currentPage;
        }else{
            try {
                String encodeN = URLEncoder.encode(name, "UTF-8");
                viewurl = ServerUrls.URL + "news?pageId="+currentPage+"&tags="+symbol+","+encodeN;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                viewurl = ServerUrls.URL + "news?pageId="+currentPage+"&tags="+symbol+","+name;
            }
        }

        Log.d("viewurl", viewurl);

        if (cd.isConnectingToInternet()) {



            JsonObjectRequest jsObject =new JsonObjectRequest(Request.Method.GET, viewurl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see response", " -- " + response);

                            progressBar.setVisibility(View.GONE);
                            nonet.setVisibility(View.GONE);

                            try {
                                JSONArray jsonArray = response.getJSONArray("content");
                                // A content array whose JSON text equals "0" leaves the list,
                                // adapter and paging flags as they are.
                                if(jsonArray.toString().compareTo("0") == 0){
                                    Log.d("Nothing", "noth");
                                }else{

                                    // A first-page load starts a fresh list, so a retry does not
                                    // append duplicates to the old rows.
                                    if(isNew) {
                                        viewContentList = new ArrayList<>();
                                    }

                                    if(jsonArray.length()>0){
                                        for(int i = 0; i < jsonArray.length(); ++i) {
                                            // id, title and image are required: if any is missing,
                                            // getString throws, the catch skips that record, and
                                            // it is never added. isVip, hasVipSubscription and
                                            // tags are read only when present.
                                            try {
                                                JSONObject rec = jsonArray.getJSONObject(i);
                                                Content content = new Content();
                                                ArrayList<String> tags = new ArrayList<>();

                                                content.setId(rec.getString("id"));
                                                content.setTitle(rec.getString("title"));
                                                if (rec.has("isVip")) {
                                                    content.setVip(rec.getBoolean("isVip"));
                                                }
                                                if (rec.has("hasVipSubscription")) {
                                                    content.setHasVipSubscription(rec.getBoolean("hasVipSubscription"));
                                                }
                                                if(rec.has("tags")){
                                                    for(int j = 0 ; j < rec.getJSONArray("tags").length(); j++){
                                                        tags.add(rec.getJSONArray("tags").getString(j));
                                                    }
                                                    content.setTags(tags);
                                                }
                                                content.setFeaturedImageUrl(rec.getString("image"));
                                                viewContentList.add(content);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The first page creates the adapter and a one-column
                                        // GridLayoutManager. Any exception while attaching them is
                                        // swallowed, which leaves the recycler without an adapter.
                                        if(isNew) {
                                            try {
                                                recyclerImageAdapter = new RecyclerImageAdapter(getActivity(), viewContentList);
                                                mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                                recyclerView.setLayoutManager(mLayoutManager);
                                                recyclerView.setAdapter(recyclerImageAdapter);
                                            } catch (Exception ss) {
                                            }


                                        }else {
                                            // A later page hides the footer spinner, refreshes the
                                            // adapter and clears loadingMore so the next scroll
                                            // can fetch the following page.
                                            loadmore.setVisibility(View.GONE);
                                            recyclerImageAdapter.notifyDataSetChanged();
                                            recyclerView.requestLayout();
                                            lastpage = false;
                                            loadingMore = false;
                                        }



                                    }else{
                                        // An empty page shows the nonet panel as a "no news"
                                        // message, with retry hidden, only on a first-page load.
                                        // Either way lastpage stops further scroll loads.
                                        if(isNew) {
                                            nonet.setVisibility(View.VISIBLE);
                                            retry.setVisibility(View.GONE);
                                            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                contentLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                                noNetTxt.setTextColor(getResources().getColor(R.color.white));
                                            }
                                            // The message is picked by the app language
                                            // preference, with "fa" taking the Lang.t text.
                                            if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
                                                noNetTxt.setText(Lang.t("خبری برای این ارز موجود نیست. :(","No news for this coin. :("));
                                            }else{
                                                noNetTxt.setText("There is no news for this coin");
                                            }
                                        }
                                        loadmore.setVisibility(View.GONE);
                                        lastpage = true;
                                        // no new array
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // For a load-more request, the page number is rolled back and loadingMore
                    // cleared so the same page is requested on the next scroll. Both kinds of
                    // request then show the nonet panel with a connection message.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    if (!isNew) {
                        currentPage--;
                        loadingMore = false;
                        loadmore.setVisibility(View.GONE);
                    }
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.","Could not connect."));

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    if(AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    }else{
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(jsObject);


        }else {
            // Without a connection no request is sent. For a load-more call, the same rollback as
            // the error path keeps currentPage pointing at the page that was not loaded.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();
            if (!isNew) {
                currentPage--;
                loadingMore = false;
                loadmore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces null values with "" in the given map and returns that same map. Using put on an
     * existing key while iterating changes only values, not the key set, so the iteration is not
     * disturbed.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }






}
