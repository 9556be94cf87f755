/*
 * Shows a paged list of news items from the server, filtered by a tag or by a content type id
 * taken from the launching intent. onCreate reads the extras, styles the screen and calls
 * getData(true) for page one; a scroll listener then calls getData(false) for each later page.
 * getData builds the URL from currentPage and sends a Volley GET with auth headers. On the first
 * load it parses the "content" array into Content items and creates the adapter; on later pages it
 * adds to the list and notifies the adapter. currentPage, loadingMore and lastpage are shared
 * between the scroll listener, the retry button and the response callbacks, and failed next-page
 * requests roll currentPage back.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Content;
import app.prinenix.view.adapter.RecyclerImageAdapter;

import com.airbnb.lottie.LottieAnimationView;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity {

	private String contentId, ver;
	private JSONObject obj;
	Configuration newConfig;
	public static Fragment fragment;
	Typeface type, fatype;
	Resources res;
	Locale locale;
	Button retry, downloads;
	TextView noNetTxt;
	RecyclerView recyclerView;
	String viewurl;
	/**
	 * Being static, this value is shared by all instances and kept between launches; it is
	 * overwritten only when the intent carries a "pageNum" extra.
	 */
	public static int pageNum = 4;
	ImageView toolbarBack;
	private ArrayList<Content> viewContentList;
	private ArrayList<BannerModel> imageList, bannerList;
	private RecyclerImageAdapter recyclerImageAdapter;
	GridLayoutManager mLayoutManager;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Empty defaults let the compareTo("") checks below run even when an extra is absent.
	 */
	private String contentImage = "", tag = "", contentTitle = "";
	ProgressBar loadmore;
	private Toolbar mToolbar;
	RelativeLayout content, container;
	TextView toolbarTitle;
	LottieAnimationView progressBar;
	private int visibleItemCount, pastVisiblesItems, totalItemCount;
	private LinearLayout nonet;
	private boolean isLogin;
	/**
	 * With a threshold of 1, the next page is requested once the last item is visible, e.g. 10
	 * items and last visible position 9 gives 10 <= 10.
	 */
	private final int VISIBLE_THRESHOLD = 1;
	/**
	 * Starts at page 1, is raised before each next-page request, and is lowered again when that
	 * request fails or there is no connection.
	 */
	private int currentPage = 1;
	/**
	 * loadingMore blocks repeat requests while a page is in flight; lastpage stops paging after a
	 * page comes back with no items.
	 */
	boolean loadingMore = false, lastpage = false;

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);


		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// Each extra is read only when present, so missing keys keep the field defaults.
		Bundle b = getIntent().getExtras();
		if (b != null) {

			if (b.get("pageNum") != null) {
				pageNum = b.getInt("pageNum");
			}
			if (b.get("tag") != null) {
				tag = b.getString("tag");
			}
			if (b.get("contentId") != null) {
				contentId = b.getString("contentId");
			}
			if (b.get("contentTitle") != null) {
				contentTitle = b.getString("contentTitle");
			}
			// The data URI's path is only logged and does not affect what is loaded.
			Uri uri = getIntent().getData();
			if (uri != null) {
				String path = uri.getPath();
				Log.d("data come", path + "-");
			}
		}

		isLogin = AppController.getInstance().getPrefManger().getLogin();
		type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
		fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
		toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);

		// Title precedence: contentTitle first, then tag, otherwise blank.
		try {
			if (contentTitle.compareTo("") != 0) {
				toolbarTitle.setText(contentTitle);
			} else if (tag.compareTo("") != 0) {
				toolbarTitle.setText(tag);
			} else {
				toolbarTitle.setText("");
			}
		} catch (Exception e) {

		}


		toolbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		progressBar = (LottieAnimationView) findViewById(R.id.progressBar);
		loadmore = (ProgressBar) findViewById(R.id.loadmore);
		nonet = (LinearLayout) findViewById(R.id.nonet);
		retry = (Button) findViewById(R.id.retry);
		noNetTxt = (TextView) findViewById(R.id.nonettext);
		container = findViewById(R.id.container);

		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads as a fresh load, or asks for the next page once a list is shown.
				if (viewContentList != null) {
					nonet.setVisibility(View.GONE);
					loadingMore = true;
					// A failed next-page request has already lowered currentPage, so raising it
					// here asks again for the page that failed, e.g. page 3 fails, currentPage
					// drops to 2, and retry requests 3.
					currentPage++;
					loadmore.setVisibility(View.VISIBLE);
					getData(false);
				} else {
					getData(true);
				}
			}
		});

		// Navigation bar, background and no-network text colours follow the stored dark-mode
		// preference.
		if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
			SystemBars.setNavigationBarColor(this.getWindow(), getResources().getColor(R.color.colorPrimary));
			container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
			noNetTxt.setTextColor(getResources().getColor(R.color.white));
		} else {
			SystemBars.setNavigationBarColor(this.getWindow(), getResources().getColor(R.color.white));
			container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
			noNetTxt.setTextColor(getResources().getColor(R.color.grayText));

		}

		// mLayoutManager, which the scroll listener reads, is assigned only when this first page
		// arrives with items.
		getData(true);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// findLastVisibleItemPosition is zero-based, hence VISIBLE_THRESHOLD is added
				// before comparing with the item count.
				totalItemCount = mLayoutManager.getItemCount();

				pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();

				if (!loadingMore && !lastpage) {
					if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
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

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context so the activity's resources use the locale chosen by
		// LocaleHelper.
		super.attachBaseContext(LocaleHelper.wrapForActivity(base));
	}


	/**
	 * isNew true means a fresh load with the full-screen progress view and a new list; false means
	 * appending the next page behind the small loadmore spinner.
	 */
	private void getData(final Boolean isNew) {
		if (isNew) {
			progressBar.setVisibility(View.VISIBLE);
			nonet.setVisibility(View.GONE);
		}

		// A non-empty tag takes precedence over contentId; it is URL-encoded, so "a b" is sent as
		// "a+b".
		if (tag.compareTo("") != 0) {
			try {
				String encodedTag = URLEncoder.encode(tag, "UTF-8");
				viewurl = ServerUrls.URL + "news?pageId=" + currentPage + "&tags=" + encodedTag;
				Log.d("TEST", viewurl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			viewurl = ServerUrls.URL + "news?pageId=" + currentPage + "&typeId=" + contentId;
		}

		Log.d("viewurl", viewurl);

		// Connectivity is checked again on every call rather than relying on the value taken in
		// onCreate.
		if (cd.isConnectingToInternet()) {

			JsonObjectRequest jsonreq = new JsonObjectRequest(Request.Method.GET, viewurl, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d("see response", " -- " + response);
					progressBar.setVisibility(View.GONE);
					nonet.setVisibility(View.GONE);
					JSONArray contentArray;

					try {
						contentArray = response.getJSONArray("content");

						if (contentArray.toString().compareTo("0") == 0) {
							Log.d("Nothing", "noth");
						} else {

							// A fresh load replaces any previous list; later pages add to the
							// existing one.
							if (isNew) {
								viewContentList = new ArrayList<Content>();
							}

							if (contentArray.length() > 0) {

								for (int i = 0; i < contentArray.length(); i++) {
									// Each item is parsed in its own try, so a malformed entry is
									// skipped without losing the rest of the page; id, title and
									// image are required, the other fields only set when present.
									try {
										JSONObject obj = contentArray.getJSONObject(i);

										Content item = new Content();
										ArrayList<String> tagList = new ArrayList<>();

										item.setId(obj.getString("id"));
										item.setTitle(obj.getString("title"));
										if (obj.has("isVip"))
											item.setVip(obj.getBoolean("isVip"));
										if (obj.has("isClub"))
											item.setClub(obj.getBoolean("isClub"));
										if (obj.has("hasVipSubscription"))
											item.setHasVipSubscription(obj.getBoolean("hasVipSubscription"));
										if (obj.has("level"))
											item.setLevel(obj.getString("level"));
										if (obj.has("tags")) {
											for (int j = 0; j < obj.getJSONArray("tags").length(); j++) {
												tagList.add(obj.getJSONArray("tags").getString(j));
											}
											item.setTags(tagList);
										}
										item.setFeaturedImageUrl(obj.getString("image"));

										viewContentList.add(item);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								// The first page creates the adapter and a one-column grid; later
								// pages only notify the adapter and clear the paging flags.
								if (isNew) {

									try {
										recyclerImageAdapter = new RecyclerImageAdapter(ListActivity.this, viewContentList);

										mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
										recyclerView.setLayoutManager(mLayoutManager);
										recyclerView.setAdapter(recyclerImageAdapter);
									} catch (Exception e) {
									}
								} else {
									loadmore.setVisibility(View.GONE);

									recyclerImageAdapter.notifyDataSetChanged();
									recyclerView.requestLayout();
									lastpage = false;
									// Paging is enabled again once a page with items has arrived,
									// or when the request fails.
									loadingMore = false;
								}
							} else {
								// An empty page marks the end of the list so the scroll listener
								// stops requesting; loadingMore is left as it was.
								loadmore.setVisibility(View.GONE);
								lastpage = true;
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
					// For a next-page failure the page counter is rolled back and paging
					// re-enabled, so scrolling or retry requests the same page again.
					if (!isNew) {
						loadmore.setVisibility(View.GONE);
						currentPage--;
						loadingMore = false;
					}
					// The no-network panel with its retry button is shown for both fresh and
					// next-page failures.
					nonet.setVisibility(View.VISIBLE);
					noNetTxt.setText(Lang.t(
							"ارتباط برقرار نشد.",
							"Could not connect."
					));
				}
			}) {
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
			// The request runs on the shared queue; the callbacks above update the views when it
			// completes.
			AppController.getInstance().addToRequestQueue(jsonreq);
		} else {
			// Offline handling mirrors the error callback, but reports the problem in a toast
			// instead of the panel text.
			progressBar.setVisibility(View.GONE);
			if (!isNew) {
				loadmore.setVisibility(View.GONE);
				currentPage--;
				loadingMore = false;
			}
			nonet.setVisibility(View.VISIBLE);
			Toast.makeText(ListActivity.this, Lang.t(
					"به اینترنت متصل نیستید .",
					"You're not connected to the internet."
			), Toast.LENGTH_SHORT).show();
		}
	}

}
