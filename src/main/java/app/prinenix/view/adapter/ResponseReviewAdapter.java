/*
 * Shows a list of replies to a review (name, body, like count, date and avatar) and wires each row
 * to open the author's profile, toggle a like, or open a report dialog. onCreateViewHolder picks
 * the row layout by app language, and onBindViewHolder fills the row, applies dark or light
 * colours and attaches listeners. Likes and reports are form POSTs put on the AppController
 * request queue, each carrying the bearer token and language headers and passing its params
 * through checkParams. Every request shows and dismisses the one pDialog field. A successful like
 * change updates both the holder's isLiked and voteCount and the Review model, so a later bind
 * shows the same state.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.AvatarFrameBinder;
import app.prinenix.helper.Lang;
import app.prinenix.helper.PublicProfileNav;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Review;
import app.prinenix.view.dialog.CustomProgressDialog;

import at.blogc.android.views.ExpandableTextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.hedgehog.ratingbar.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Adapter over a list of Review objects. The constructor stores the caller's list reference, and
 * each bind reads the item at the bound position.
 */
public class ResponseReviewAdapter extends
		RecyclerView.Adapter<ResponseReviewAdapter.MyViewHolder> {

	/**
	 * Backing list. Listeners read the item at the position captured when the row was bound.
	 */
	ArrayList<Review> navDrawerItems;
	private final Activity activity;
	ImageLoader imageLoader;
	String isimage;
    /**
     * Progress dialog shared by every request in this adapter, including those sent from
     * ReportDialog.
     */
    private CustomProgressDialog pDialog;
	boolean gotoNews = false;

	/**
	 * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
	 */
	View itemView;

	public ResponseReviewAdapter(Activity activity, ArrayList<Review> navDrawerItems) {
		this.activity = activity;
		this.navDrawerItems = navDrawerItems;

	}

	/**
	 * Same as the two-argument constructor, but also stores the gotoNews flag.
	 */
	public ResponseReviewAdapter(Activity activity, ArrayList<Review> navDrawerItems, boolean gotoNews) {
		this.activity = activity;
		this.navDrawerItems = navDrawerItems;

		this.gotoNews = gotoNews;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// The language string must equal "fa" exactly to use the fullreview_item layout; any other
		// value, including other Persian spellings, gets fullreview_item_en.
		if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fullreview_item, parent, false);
		} else {
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fullreview_item_en, parent, false);
		}
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // The progress dialog is created on the first bind and kept in one field. sendLike,
        // sendRemoveLike and sendReport show and dismiss that same instance.
        if (pDialog == null)
            pDialog = new CustomProgressDialog(activity);


		// Title, rating bar and response section are hidden on every bind, so a reply row shows
		// only name, body, date, votes and avatar.
		holder.title.setVisibility(View.GONE);

		holder.ratingBar.setVisibility(View.GONE);

		holder.responseLayout.setVisibility(View.GONE);

		holder.username.setText(navDrawerItems.get(position).getUserName());
		// The "" prefix turns the int into a String. Passing a bare int to setText would be read
		// as a string resource id.
		holder.mofid.setText("" + navDrawerItems.get(position).getCountLike());
		holder.comment.setText(navDrawerItems.get(position).getBody());

		// The badge match is exact and case-sensitive, so "admin" or "Prinenix " does not show it.
		// The else branch matters because a recycled holder may still show the badge from an
		// earlier row.
		if (navDrawerItems.get(position).getUserName().compareTo("Prinenix") == 0 || navDrawerItems.get(position).getUserName().compareTo("Admin") == 0) {
			holder.verify.setVisibility(View.VISIBLE);
		} else {
			holder.verify.setVisibility(View.GONE);
		}

		// Tapping the user block or the name opens the same public profile, keyed by the reply's
		// user id.
		holder.userlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PublicProfileNav.open(activity, navDrawerItems.get(position).getUserId());
			}
		});



		if (holder.username != null) {
			holder.username.setOnClickListener(v -> PublicProfileNav.open(activity, navDrawerItems.get(position).getUserId()));
		}

		// Both branches set the same group of views, so a recycled holder never keeps colours from
		// the other theme. The report icon gets a dark tint at 0.9 alpha, or no tint at 0.55
		// alpha.
		if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
			holder.main_container.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryold));
			holder.username.setTextColor(activity.getResources().getColor(R.color.white));
			holder.title.setTextColor(activity.getResources().getColor(R.color.white));
			holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
			holder.voteText.setTextColor(activity.getResources().getColor(R.color.white));
			holder.moretxt.setTextColor(activity.getResources().getColor(R.color.whitee));
			holder.responseText.setTextColor(activity.getResources().getColor(R.color.whitee));
			holder.responseNum.setTextColor(activity.getResources().getColor(R.color.whitee));
			holder.date.setTextColor(activity.getResources().getColor(R.color.whitee));
			holder.statusText.setTextColor(activity.getResources().getColor(R.color.whitee));
			holder.newsTitle.setTextColor(activity.getResources().getColor(R.color.whitee));
			holder.report.setColorFilter(activity.getResources().getColor(R.color.news_text_secondary_dark));
			holder.report.setAlpha(0.9f);
		}
		else{
			holder.main_container.setBackgroundColor(activity.getResources().getColor(R.color.whitee));
			holder.username.setTextColor(activity.getResources().getColor(R.color.grayText));
			holder.title.setTextColor(activity.getResources().getColor(R.color.grayText));
			holder.moretxt.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
			holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
			holder.voteText.setTextColor(activity.getResources().getColor(R.color.grayText2));
			holder.responseText.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
			holder.responseNum.setTextColor(activity.getResources().getColor(R.color.grayText2));
			holder.date.setTextColor(activity.getResources().getColor(R.color.grayText3));
			holder.statusText.setTextColor(activity.getResources().getColor(R.color.grayText3));
			holder.newsTitle.setTextColor(activity.getResources().getColor(R.color.grayText));
			holder.report.clearColorFilter();
			holder.report.setAlpha(0.55f);
		}

		// isLiked is reset from the model on every bind. The vote click reads the holder flag to
		// choose between like and remove. A successful request changes both the holder and the
		// model.
		if (navDrawerItems.get(position).getUserLiked()){
			holder.thumb.setImageResource(R.drawable.thumbs_up_fill);
			holder.isLiked = true;
		}
		else {
			holder.thumb.setImageResource(R.drawable.thumbs_up);
			holder.isLiked = false;
		}

		// getLineCount returns 0 until the text has been laid out, so the check is posted to run
		// after layout. Only a body longer than one line gets the expand toggle.
		holder.comment.post(new Runnable() {
			@Override
			public void run() {
				// A body of 3 lines takes this branch: "more" is shown and the comment becomes
				// clickable. A 1-line body takes the else branch: "more" is hidden and the comment
				// is not clickable.
				if (holder.comment.getLineCount() > 1) {
					holder.moretxt.setVisibility(View.VISIBLE);

					holder.comment.setClickable(true);
					if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
						holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
					} else
						holder.comment.setTextColor(activity.getResources().getColor(R.color.grayColor));
					// Expand and collapse animations last 600 ms and use the same easing.
					holder.comment.setAnimationDuration(600L);

					// set interpolators for both expanding and collapsing animations
					holder.comment.setInterpolator(new FastOutSlowInInterpolator());

					// or set them separately
					holder.comment.setExpandInterpolator(new FastOutSlowInInterpolator());
					holder.comment.setCollapseInterpolator(new FastOutSlowInInterpolator());

					// Tapping the body toggles it. When expanded, "more" stays visible with the
					// expanded colour (whitee or grayColor). When collapsed, "more" is hidden and
					// the collapsed colour (white or grayText2) is used. After that the body
					// itself remains the toggle until the row is bound again.
					holder.comment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.comment.toggle();
							if (holder.comment.isExpanded()) {
								holder.moretxt.setVisibility(View.VISIBLE);

								if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
									holder.comment.setTextColor(activity.getResources().getColor(R.color.whitee));
								} else
									holder.comment.setTextColor(activity.getResources().getColor(R.color.grayColor));
							} else {
								holder.moretxt.setVisibility(View.GONE);
								if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
									holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
								} else
									holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
							}
						}
					});
				} else {
					holder.moretxt.setVisibility(View.GONE);
					holder.comment.setClickable(false);
					if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
						holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
					} else
						holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
				}

			}
		});

		// Same toggle as tapping the body. It is attached on every bind, but it can only be tapped
		// while the posted line check has made "more" visible.
		holder.moretxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.comment.toggle();
				if (holder.comment.isExpanded()) {
					holder.moretxt.setVisibility(View.VISIBLE);

					if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
						holder.comment.setTextColor(activity.getResources().getColor(R.color.whitee));
					} else
						holder.comment.setTextColor(activity.getResources().getColor(R.color.grayColor));
				} else {
					holder.moretxt.setVisibility(View.GONE);
					if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
						holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
					} else
						holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
				}
			}
		});

// For "fa" the stored timestamp is read as UTC and shown as a Persian calendar date: weekday name,
// day, month name and year. DateFormat.parse reads only the leading "yyyy-MM-dd'T'HH:mm" part, so
// trailing seconds or a zone suffix are accepted and ignored. Other languages show only the text
// before the first "T". Any failure, including a null date, is swallowed and the date view is
// cleared.
try {
	if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d = formatter.parse(navDrawerItems.get(position).getCreateDate());

		PersianDate pdate = new PersianDate(d);

		PersianDateFormat pdformater = new PersianDateFormat("l j F Y");

		holder.date.setText(pdformater.format(pdate));
	} else {

		// Text with no "T" is shown whole, because split then returns the entire string as element
		// 0.
		String date = navDrawerItems.get(position).getCreateDate().split("T")[0];

		holder.date.setText("" + date);
	}
} catch (Exception e) {
	holder.date.setText("");
}

		// Each tap builds a new ReportDialog for this reply's id, so the reason selection always
		// starts empty.
		holder.report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ReportDialog report = new ReportDialog(activity, navDrawerItems.get(position).getId());
				report.show();

			}
		});

		// A count of 5 shows as "(5)". The same number is copied to holder.voteCount, which the
		// like requests start from and their success handlers update.
		holder.voteText.setText("(" + navDrawerItems.get(position).getCountLike() + ")");
		holder.voteCount = navDrawerItems.get(position).getCountLike();



		// Only logged-in users send a request. holder.isLiked picks like or remove, the holder's
		// current count is passed as the base, and the model object is passed so its state can be
		// updated on success. Logged-out users get the login prompt instead.
		holder.voteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (AppController.getInstance().getPrefManger().getLogin()) {
					if (!holder.isLiked)
						sendLike(navDrawerItems.get(position).getId(), holder, holder.voteCount, navDrawerItems.get(position));
					else
						sendRemoveLike(navDrawerItems.get(position).getId(), holder, holder.voteCount, navDrawerItems.get(position));
				} else {
					AuthGate.requireLogin(activity, activity.getString(R.string.auth_login_like));
				}

			}
		});

		// Avatar and frame binding failures are caught and logged, so a bad avatar never stops the
		// rest of the row from binding.
		try {
			Review slideItem = navDrawerItems.get(position);

			AvatarFrameBinder.bind(
					activity,
					holder.avatarWrap,
					holder.image,
					null,
					holder.avatarFrame,
					slideItem.getAvatarPath(),
					slideItem.getUserName(),
					slideItem.getLevel(),
					slideItem.getAvatarFrame()
			);
		}catch (Exception e){ Log.d("image error" ,e.getMessage());}


		// The vote area height is 5% of the screen height, truncated to whole pixels; for example
		// 1920 px gives 96 px.
		holder.voteLayout.getLayoutParams().height = (int) (((AppController) activity.getApplicationContext()).getScreenHeight()  * 0.05);
	}


	/**
	 * POSTs a like for the reply with the bearer token, and sends the app language in the "local"
	 * header. On success the count shown is the passed count plus one, e.g. 5 becomes "(6)", and
	 * the reply is marked liked with that count.
	 */
	private void sendLike(final String id, final MyViewHolder holder, final int vote, final Review review) {
		// Shown before the request is queued. The success path and the error listener both dismiss
		// it.
		pDialog.show();

		StringRequest strReq = new StringRequest(Request.Method.POST,
				ServerUrls.URL + "review/like-reply",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d("see ress", response.toString());
						pDialog.dismiss();
						// A body of exactly "0" gets no toast and no change to the like state.
						if (response.toString().compareTo("0") != 0) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);



								// The progress dialog is dismissed again here, before the
								// status is read, so a missing status field does not
								// leave it showing.
								pDialog.dismiss();

								try {
									// Success needs the status field to be the string "200". Any
									// other status shows the server's status_text as a warning and
									// leaves the like state unchanged.
									if (obj.getString("status").compareTo("200") == 0) {

										Toasty.success(activity, obj.getString("status_text")).show();


										holder.thumb.setImageResource(R.drawable.thumbs_up_fill);
										holder.isLiked = true;
										// The new count comes from the passed base count, not from
										// the server reply.
										int newVoteCount = vote + 1;
										holder.voteCount = newVoteCount;
										holder.voteText.setText("(" + newVoteCount + ")");
										// Updating the model keeps the liked thumb and the new
										// count when the row is bound again, because the bind
										// reads getUserLiked and getCountLike.
										review.setUserLiked(true);
										review.setCountLike(newVoteCount);

									} else {
										Toasty.warning(activity, obj.getString("status_text")).show();

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed on every error. Only a ServerError that carries a
				// response shows a message, taken from the body's status_text. Other failures,
				// such as timeouts or no connection, only close the dialog.
				VolleyLog.d("see lesson", "Error: " + error.getMessage());
				pDialog.dismiss();
				NetworkResponse networkResponse = error.networkResponse;

				if (error instanceof ServerError && networkResponse != null) {
					try {
						// The body is decoded with the charset from the response headers, or UTF-8
						// when none is given.
						String res = new String(networkResponse.data,
								HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
						Log.d("eror msg" , res + " - ");
						JSONObject obj = new JSONObject(res);
						Toasty.warning(activity, obj.getString("status_text")).show();

						Log.d("errorre" , obj.toString());
					} catch (UnsupportedEncodingException e1) {
						// Couldn't properly decode data to string
						e1.printStackTrace();
						pDialog.dismiss();

						// Reached when the error body cannot be decoded or is not JSON with a
						// status_text; a generic error toast is shown.
						Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
					} catch (JSONException e2) {
						// returned data is not JSONObject?
						e2.printStackTrace();
						pDialog.dismiss();

						Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
					}
				}


			}
		}) {

			// The token and language are read when Volley asks for headers, so they reflect the
			// preferences at send time.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
				headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

				return headers;
			}

			// replyId plus liked "1". checkParams turns a null id into an empty string so the form
			// body has no null value.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("replyId", id);
				params.put("liked" , "1");

				return checkParams(params);
			}

		};


		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);


	}

	/**
	 * Mirror of sendLike against the remove endpoint. On success the thumb is cleared and the
	 * shown count is the passed count minus one, e.g. 5 becomes "(4)", and the reply is marked not
	 * liked with that count.
	 */
	private void sendRemoveLike(final String id, final MyViewHolder holder, final int vote, final Review review) {
		// Uses the same dialog show and dismiss pattern as sendLike.
		pDialog.show();

		// Same response and error handling as sendLike, but against the remove endpoint.
		StringRequest strReq = new StringRequest(Request.Method.POST,
				ServerUrls.URL + "review/remove-like-reply",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d("see ress", response.toString());
						pDialog.dismiss();
						// A body of exactly "0" leaves the like state as it was.
						if (response.toString().compareTo("0") != 0) {
							JSONObject obj;
							try {
								obj = new JSONObject(response);



								pDialog.dismiss();

								try {
									if (obj.getString("status").compareTo("200") == 0) {

										Toasty.success(activity, obj.getString("status_text")).show();


										holder.thumb.setImageResource(R.drawable.thumbs_up);
										holder.isLiked = false;
										// For example, a base of 3 becomes 2, which is stored in
										// the holder, shown as "(2)" and written to the model.
										int newVoteCount = vote - 1;
										holder.voteCount = newVoteCount;
										holder.voteText.setText("(" + newVoteCount + ")");
										review.setUserLiked(false);
										review.setCountLike(newVoteCount);

									} else {
										Toasty.warning(activity, obj.getString("status_text")).show();

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("see lesson", "Error: " + error.getMessage());
				pDialog.dismiss();
				NetworkResponse networkResponse = error.networkResponse;

				// Error handling is the same as in sendLike: only a ServerError with a body shows
				// the server's status_text.
				if (error instanceof ServerError && networkResponse != null) {
					try {
						String res = new String(networkResponse.data,
								HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
						Log.d("eror msg" , res + " - ");
						JSONObject obj = new JSONObject(res);
						Toasty.warning(activity, obj.getString("status_text")).show();

						Log.d("errorre" , obj.toString());
					} catch (UnsupportedEncodingException e1) {
						// Couldn't properly decode data to string
						e1.printStackTrace();
						pDialog.dismiss();

						Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
					} catch (JSONException e2) {
						// returned data is not JSONObject?
						e2.printStackTrace();
						pDialog.dismiss();

						Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
					}
				}


			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
				headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

				return headers;
			}

			// Only replyId is sent; unlike sendLike there is no "liked" field.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				params.put("replyId", id);

				return checkParams(params);
			}

		};


		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);


	}


/**
 * Replaces every null value with "" and returns the same map. Putting to a key that already exists
 * is not a structural change to a HashMap, so doing it during entrySet iteration does not throw
 * ConcurrentModificationException. For example, {replyId=null} becomes {replyId=""}.
 */
private Map<String, String> checkParams(Map<String, String> map) {
	Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
	while (it.hasNext()) {
		Map.Entry<String, String> pairs = (Map.Entry<String, String>) it.next();
		if (pairs.getValue() == null) {
			map.put(pairs.getKey(), "");
		}
	}
	return map;
}

	@Override
	public int getItemCount() {
		// The row count is always the current size of the shared list.
		return navDrawerItems.size();
	}

	/**
	 * Caches the row's views once per inflated layout. isLiked and voteCount carry the row's like
	 * state between bind and the request callbacks.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView title, username, barresi, mofid;
		ExpandableTextView comment;
		public TextView moretxt;
		public TextView voteText;
		LinearLayout voteLayout;
		public Typeface type;
		public CircleImageView image;
		public ImageView avatarFrame;
		public View avatarWrap;
		public TextView date;
		RatingBar ratingBar;
		CardView commentCard;
		RelativeLayout newslayout , userlayout;
		TextView newsTitle;
		RecyclerView recyclerView;
		public TextView responseText;
		public TextView responseNum;
		LinearLayout responseLayout , goNews;
		View newsView;
		LinearLayout main_container;
		ImageView report , thumb , verify;
		/**
		 * Reset from the model on each bind and flipped by a successful like or remove request.
		 */
		boolean isLiked = false;
		/**
		 * Base count for the next like or remove. Success handlers set it to the new value so the
		 * following click starts from it.
		 */
		int voteCount;
		TextView statusText;

		/**
		 * Resolves every view id in the inflated layout. Both language layouts are used with this
		 * holder.
		 */
		public MyViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.user);
			username = (TextView) view.findViewById(R.id.username);
			barresi = (TextView) view.findViewById(R.id.barresitext);
			mofid = (TextView) view.findViewById(R.id.mofidtext);
			comment = (ExpandableTextView) view.findViewById(R.id.comment);
			moretxt = (TextView) view.findViewById(R.id.moretxt);
			voteText = (TextView) view.findViewById(R.id.voteText);
			thumb = (ImageView) view.findViewById(R.id.thumb);
			statusText = (TextView) view.findViewById(R.id.statusText);

			voteLayout = (LinearLayout) view.findViewById(R.id.voteLayout);
			main_container = (LinearLayout) view.findViewById(R.id.main_container);

			date = (TextView) view.findViewById(R.id.date);
			image = (CircleImageView) view.findViewById(R.id.userimg);
			avatarFrame = (ImageView) view.findViewById(R.id.userimg_frame);
			avatarWrap = view.findViewById(R.id.userimg_wrap);
			ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
			commentCard = (CardView) view.findViewById(R.id.comment_card);
			newslayout = (RelativeLayout) view.findViewById(R.id.newslayout);
			userlayout = (RelativeLayout) view.findViewById(R.id.userlayout);
			newsTitle = (TextView) view.findViewById(R.id.newsTitle);
			goNews = (LinearLayout) view.findViewById(R.id.gotoNews);
			newsView = (View) view.findViewById(R.id.newsView);
			responseText = (TextView) view.findViewById(R.id.responseText);
			responseNum = (TextView) view.findViewById(R.id.responseNum);
			responseLayout = (LinearLayout) view.findViewById(R.id.responseLayout);
			report = (ImageView) view.findViewById(R.id.report);
			verify = (ImageView) view.findViewById(R.id.verify);


		}
	}

	/**
	 * Report form for one reply. Four rows act as a single-choice group, and reportFor holds the
	 * reason key that is sent to the server.
	 */
	public class ReportDialog extends Dialog {

		public Activity c;
		public Dialog d;
		public Button no;
		public Button send;
		String id;
		RelativeLayout copynews, namarboot, copytahil, spamtahil;
		RadioButton radionews, radionamarboot, radiocopytahil, radiospam;
		/**
		 * An empty string means no reason has been picked yet; the send button checks for it.
		 */
		String reportFor = "";

		public ReportDialog(Activity a, String id) {
			super(a);
			this.c = a;
			this.id = id;
		}

		/**
		 * requestWindowFeature must come before setContentView, because Android rejects window
		 * features once content has been set.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.report);
			copynews = (RelativeLayout) findViewById(R.id.copynews);
			namarboot = (RelativeLayout) findViewById(R.id.namarboot);
			copytahil = (RelativeLayout) findViewById(R.id.copytahil);
			spamtahil = (RelativeLayout) findViewById(R.id.spamtahil);
			radionews = (RadioButton) findViewById(R.id.radionews);
			radionamarboot = (RadioButton) findViewById(R.id.radionamarboot);
			radiocopytahil = (RadioButton) findViewById(R.id.radiocopytahil);
			radiospam = (RadioButton) findViewById(R.id.radiospam);
			send = (Button) findViewById(R.id.send);

			// Theming runs after setContentView, so its findViewById calls can find the dialog's
			// views.
			applyReportDialogTheme();

			// Each row checks its own radio button, clears the other three, and sets the matching
			// reason key; here the key is "copied-text".
			copynews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radionews.setChecked(true);
					radionamarboot.setChecked(false);
					radiocopytahil.setChecked(false);
					radiospam.setChecked(false);
					reportFor = "copied-text";

				}
			});

			copytahil.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radionews.setChecked(false);
					radionamarboot.setChecked(false);
					radiospam.setChecked(false);
					radiocopytahil.setChecked(true);
					reportFor = "copied-other-users";

				}
			});

			namarboot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radionews.setChecked(false);
					radionamarboot.setChecked(true);
					radiocopytahil.setChecked(false);
					radiospam.setChecked(false);
					reportFor = "unrelated";

				}
			});

			spamtahil.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					radionews.setChecked(false);
					radionamarboot.setChecked(false);
					radiocopytahil.setChecked(false);
					radiospam.setChecked(true);
					reportFor = "spam";

				}
			});

			// With no reason picked, a localized prompt is shown and nothing is sent. Otherwise
			// the report goes out for the reply id given to the constructor.
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (reportFor.compareTo("") == 0)
						Toasty.info(activity, Lang.t("یکی از گزینه ها را انتخاب کنید.", "Please pick one of the options.")).show();
					else
						sendReport(id);
				}
			});
		}

		// ===== Dark theme support =====
private void applyReportDialogTheme() {
	// Only dark mode changes colours; light mode keeps the layout's own colours. Each view is
	// null-checked, so an id missing from the layout is skipped.
	if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
		View root = findViewById(R.id.list_slider);
		CardView card = findViewById(R.id.card_view);
		int textPrimary = activity.getResources().getColor(R.color.news_text_primary_dark);
		if (root != null) root.setBackgroundColor(activity.getResources().getColor(R.color.news_surface_dark));
		if (card != null) card.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark2));
		// These five labels get the primary dark text colour; the "kind" label below gets the
		// secondary one.
		int[] ids = {R.id.prob, R.id.textview8, R.id.textview2, R.id.textview3, R.id.textview4};
		for (int ri : ids) {
			android.widget.TextView txt = findViewById(ri);
			if (txt != null) txt.setTextColor(textPrimary);
		}
		android.widget.TextView kindTxt = findViewById(R.id.kind);
		if (kindTxt != null) kindTxt.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_dark));
	}
}

		/**
		 * Sends the report with object type "review" and the chosen reason. It uses the adapter's
		 * progress dialog, i.e. the one created by the first bind.
		 */
		private void sendReport(final String id) {
			// pDialog belongs to the enclosing adapter and is created on the first bind.
			pDialog.show();

			StringRequest strReq = new StringRequest(Request.Method.POST,
					ServerUrls.URL + "users/reporting/",
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							Log.d("see ress", response.toString());
							pDialog.dismiss();
							// A body of "0" closes only the progress dialog; the report form stays
							// open.
							if (response.toString().compareTo("0") != 0) {
								JSONObject obj;
								try {
									obj = new JSONObject(response);



									pDialog.dismiss();
									// The report form closes once the body parses as JSON,
									// whatever the status. On a network or server error it stays
									// open so the user can send again.
									dismiss();

									try {
										if (obj.getString("status").compareTo("200") == 0) {

											Toasty.success(activity, obj.getString("status_text")).show();



										} else {
											Toasty.warning(activity, obj.getString("status_text")).show();

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					VolleyLog.d("see lesson", "Error: " + error.getMessage());
					pDialog.dismiss();
					NetworkResponse networkResponse = error.networkResponse;

					if (error instanceof ServerError && networkResponse != null) {
						try {
							String res = new String(networkResponse.data,
									HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
							Log.d("eror msg" , res + " - ");
							JSONObject obj = new JSONObject(res);
							Toasty.warning(activity, obj.getString("status_text")).show();

							Log.d("errorre" , obj.toString());
						} catch (UnsupportedEncodingException e1) {
							// Couldn't properly decode data to string
							e1.printStackTrace();
							pDialog.dismiss();

							Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
						} catch (JSONException e2) {
							// returned data is not JSONObject?
							e2.printStackTrace();
							pDialog.dismiss();

							Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
						}
					}


				}
			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
					headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					// reportFor is read when the request builds its params, so the reason picked
					// before tapping send is the one submitted. The object type is always
					// "review".
					Map<String, String> params = new HashMap<String, String>();

					params.put("reportObjId", id);
					params.put("reportObj", "review");
					params.put("reportFor", reportFor);

					return checkParams(params);
				}

			};


			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(strReq);


		}
	}
}
