/*
 * Lists the comments of one content item, named by the id intent extra, and loads further pages as
 * the user scrolls to the bottom. onCreate requests page 1 through getComments, whose response
 * builds the adapter and the layout manager; the scroll listener reads that layout manager and
 * calls newgetComments for each later page, which appends to the same commentItems list and
 * refreshes the existing adapter. The fields loadingMore, lastpage and currentPage are shared by
 * the listener and the response callbacks so that one page request runs at a time and paging stops
 * after an empty page. SendComment posts to a given URL in the background and reports the outcome
 * with a toast.
 */
package app.prinenix.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Comment;
import app.prinenix.view.adapter.CommentAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends AppCompatActivity {
    View view;
    private CommentAdapter adapter;
    private ArrayList<Comment> commentItems;
    RecyclerView listView;
    ConnectionDetector cd;
    TextView nocm;
    Boolean isInternetPresent = false;
    private ProgressDialog pDialog;
    Resources res;
    Configuration newConfig;
    Locale locale;
    LinearLayoutManager mLayoutManager;
    /**
     * Counts taken from the layout manager on each downward scroll; only the listener in onCreate
     * uses them.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    ProgressBar progressBar;
    EditText cmText;
    /**
     * Set before a next-page request and cleared by newgetComments' error handler, or by its
     * response handler when any comments are held; blocks overlapping page requests.
     */
    boolean loadingMore = false;
    private View footerView;
    /**
     * Body of the last successful SendComment post; null means it was not sent or failed.
     */
    private String response;
    /**
     * Number of the last page requested; page 1 comes from onCreate.
     */
    private int currentPage = 1;
    /**
     * Once set by newgetComments, the scroll listener requests no further pages.
     */
    boolean lastpage = false;
    String contentId;
    String rate, rateNum;
    public static Typeface myTypeface;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // contentId stays null when the intent carries no extras and is passed on to getComments
        // as it is.
        if (getIntent().getExtras() != null) {
            contentId = getIntent().getStringExtra("id");
        }
        listView = (RecyclerView) findViewById(R.id.recycler_view);
        nocm = (TextView) findViewById(R.id.nobook);
        pDialog = new ProgressDialog(this);
        commentItems = new ArrayList<Comment>();
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        // Requests page 1; its response creates the adapter and mLayoutManager that the scroll
        // listener below reads.
        getComments(contentId, 1);
        ImageView send = (ImageView) findViewById(R.id.send);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        cmText = (EditText) findViewById(R.id.cmText);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    // True when the last item is on screen: e.g. first visible position 5 with 5
                    // children shown and 10 items gives 5 + 5 == 10. totalItemCount != 0 keeps an
                    // empty list from triggering a load.
                    if ((pastVisiblesItems + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                        if (!cd.isConnectingToInternet())
                            return;
                        if (loadingMore)
                            return;
                        if (lastpage)
                            return;
                        // The page number advances before the request; on error newgetComments
                        // steps it back so the same page is asked for on the next trigger.
                        loadingMore = true;
                        currentPage = currentPage + 1;
                        newgetComments(contentId, currentPage);
                        Log.d("Current select", currentPage + " - ");
                    }
                }
            }
        });
    }

    /**
     * Loads the first page and, unlike newgetComments, builds the list UI: it attaches a
     * CommentAdapter over commentItems and a one-column GridLayoutManager, which extends
     * LinearLayoutManager and so fits mLayoutManager and its findFirstVisibleItemPosition.
     */
    private void getComments(String bookId, int page) {
        String url = "http://service.example/App/webservice/webService.php?tag=getShopContentComments&shopContentId=" + bookId + "&commentPage=" + page;
        Log.d(" content  url", url + " - ");
        if (cd.isConnectingToInternet()) {
            JsonArrayRequest jsonReq = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.d("see 2", response.toString());
                            progressBar.setVisibility(View.GONE);
                            // Only a reply whose text is exactly [{}] counts as the empty marker
                            // and shows nocm; a plain [] runs the loop zero times and leaves nocm
                            // hidden.
                            if (response.toString().compareTo("[{}]") != 0) {
                                for (int i = 0; i < response.length(); i++) {
                                    Comment cm = null;
                                    try {
                                        JSONObject json = response.getJSONObject(i);
                                        // Every field is read with getString, which throws
                                        // JSONException for a missing key; the catch then drops
                                        // only this comment, since it is added to commentItems
                                        // only after all fields are set.
                                        cm = new Comment();
                                        cm.setCmid(json.getString("ID"));
                                        cm.setComment(json.getString("comment"));
                                        cm.setPositivesCount(json.getString("positivesCount"));
                                        cm.setNegativesCount(json.getString("negativesCount"));
                                        cm.setDate(json.getString("date"));
                                        cm.setUserId(json.getString("userId"));
                                        cm.setUserRealName(json.getString("userRealName"));
                                        cm.setUserDescription(json.getString("userDescription"));
                                        cm.setUserPictureUrl(json.getString("userPictureUrl"));
                                        cm.setUserScore(json.getString("userScore"));
                                        cm.setIsAnswer(json.getString("isAnswer"));
                                        cm.setAnswerCount(json.getString("answerCount"));
                                        cm.setAnswerId(json.getString("answerId"));
                                        cm.setAnswerComment(json.getString("answerComment"));
                                        cm.setAnswerDate(json.getString("answerDate"));
                                        cm.setAnswerUserId(json.getString("answerUserId"));
                                        cm.setAnswerUserRealName(json.getString("answerUserRealName"));
                                        cm.setAnswerUserDescription(json.getString("answerUserDescription"));
                                        cm.setAnswerUserPictureUrl(json.getString("answerUserPictureUrl"));
                                        cm.setAnswerUserScore(json.getString("answerUserScore"));
                                        cm.setCommentRate(json.getString("commentRate"));
                                        commentItems.add(cm);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                nocm.setVisibility(View.VISIBLE);
                            }
                            Log.d("cm size", +commentItems.size() + " -- ");
                            // newgetComments later notifies this same adapter instance instead of
                            // building its own.
                            adapter = new CommentAdapter(CommentsActivity.this, commentItems);
                            mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                            listView.setLayoutManager(mLayoutManager);
                            listView.setAdapter(adapter);
                            listView.setNestedScrollingEnabled(true);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    // The no-comments view also appears when this request fails.
                    nocm.setVisibility(View.VISIBLE);
                }
            });
            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches one further page, appends its comments to commentItems and refreshes the adapter
     * made by getComments. Here the [{}] marker means the listing is used up, so it sets lastpage
     * rather than showing nocm.
     */
    private void newgetComments(String bookId, int page) {
        String url = ServerUrls.URL +
                "getShopContentComments&shopContentId=" + bookId + "&commentPage=" + page;
        Log.d(" content  url", url + " - ");
        if (cd.isConnectingToInternet()) {
            JsonArrayRequest jsonReq = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.d("see 2", response.toString());
                            progressBar.setVisibility(View.GONE);
                            if (response.toString().compareTo("[{}]") != 0) {
                                for (int i = 0; i < response.length(); i++) {
                                    Comment cm = null;
                                    try {
                                        JSONObject json = response.getJSONObject(i);
                                        cm = new Comment();
                                        cm.setCmid(json.getString("ID"));
                                        cm.setComment(json.getString("comment"));
                                        cm.setPositivesCount(json.getString("positivesCount"));
                                        cm.setNegativesCount(json.getString("negativesCount"));
                                        cm.setDate(json.getString("date"));
                                        cm.setUserId(json.getString("userId"));
                                        cm.setUserRealName(json.getString("userRealName"));
                                        cm.setUserDescription(json.getString("userDescription"));
                                        cm.setUserPictureUrl(json.getString("userPictureUrl"));
                                        cm.setUserScore(json.getString("userScore"));
                                        cm.setIsAnswer(json.getString("isAnswer"));
                                        cm.setAnswerCount(json.getString("answerCount"));
                                        cm.setAnswerId(json.getString("answerId"));
                                        cm.setAnswerComment(json.getString("answerComment"));
                                        cm.setAnswerDate(json.getString("answerDate"));
                                        cm.setAnswerUserId(json.getString("answerUserId"));
                                        cm.setAnswerUserRealName(json.getString("answerUserRealName"));
                                        cm.setAnswerUserDescription(json.getString("answerUserDescription"));
                                        cm.setAnswerUserPictureUrl(json.getString("answerUserPictureUrl"));
                                        cm.setAnswerUserScore(json.getString("answerUserScore"));
                                        cm.setCommentRate(json.getString("commentRate"));
                                        commentItems.add(cm);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                lastpage = true;
                            }
                            // commentItems still holds the earlier pages, so this branch runs
                            // whenever any comment has been loaded. loadingMore is cleared here
                            // and on error, which lets the next scroll trigger another page.
                            if (commentItems.size() > 0) {
                                adapter.notifyDataSetChanged();
                                listView.requestLayout();
                                loadingMore = false;
                            } else {
                                lastpage = true;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    // Undoes the increment made in the scroll listener and releases the lock, so
                    // the next bottom-of-list scroll retries the same page. Example: page 3 fails,
                    // currentPage goes from 3 back to 2, and the next trigger asks for page 3
                    // again.
                    currentPage = currentPage - 1;
                    loadingMore = false;
                }
            });
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts to the URL in params[0] with an empty form body. The result reaches onPostExecute
     * through the response field, not through doInBackground's return value, which is null on
     * every path.
     */
    public class SendComment extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared first so a body left from an earlier post cannot make this one look
            // successful.
            response = null;
        }

        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            try {
                url = new URL(params[0]);
            } catch (MalformedURLException e) {
                // A malformed URL is rethrown unchecked on the background thread instead of
                // returning null.
                throw new IllegalArgumentException("invalid url: " + params[0]);
            }
            Log.v("post", "Posting '" + "" + "' to " + url);
            byte[] body = "".getBytes();
            HttpURLConnection conn = null;
            try {
                Log.d("URL", "> " + url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                // The body is zero bytes, so the declared length is 0 and any data must be in the
                // URL itself.
                conn.setFixedLengthStreamingMode(body.length);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
                // The status is read before the stream; for statuses of 400 and above
                // HttpURLConnection.getInputStream throws IOException, which the catch below turns
                // into a null return with response still null.
                int status = conn.getResponseCode();
                InputStream inputStream = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                int r;
                while ((r = inputStream.read()) != -1) {
                    buffer.append((char) r);
                }
                Log.d("response 11 ", buffer.toString() + " - " + status);
                if (status != 200) {
                    throw new IOException("Post failed with error code " + status);
                }
                // Assigned only after the status check, so a non-200 body never reaches response.
                response = buffer.toString();
            } catch (ProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The connection is released whether the post succeeded, failed the status check
                // or threw.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            // A null response, from a failed or non-200 post, or a body of exactly 0 counts as
            // failure; any other body is success and clears the input field.
            if (response == null || response.compareTo("0") == 0) {
                Toast.makeText(CommentsActivity.this, Lang.t("نظر شما  ارسال نشد , لطفا دوباره تلاش کنید.", "Your comment was not sent. Please try again."), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CommentsActivity.this, Lang.t("نظر شما با موفقیت ارسال شد , پس از بررسی منتشر خواهد شد.", "Your comment was sent and will be published after review."), Toast.LENGTH_SHORT).show();
                cmText.setText("");
            }
        }
    }
}
