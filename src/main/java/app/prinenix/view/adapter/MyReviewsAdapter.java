/*
 * Shows a list of Review objects as cards in a RecyclerView and sends like and unlike requests for
 * a review to the server. onCreateViewHolder picks a Persian or English card layout from the app
 * language. onBindViewHolder fills each card with title, author, comment, rating, avatar, reply
 * count, moderation status and a date formatted for that language, and applies dark or light
 * colors from the preference manager. Tapping the reply row opens SingleReviewsActivity with the
 * tapped Review. The two request methods post to the server through the shared Volley queue and
 * use the progress dialog held in pDialog, which only exists after at least one bind has run.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Review;
import app.prinenix.view.activity.SingleReviewsActivity;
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
import com.bumptech.glide.Glide;
import com.hedgehog.ratingbar.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * RecyclerView adapter over a caller-supplied list of Review items, one card per item.
 */
public class MyReviewsAdapter extends RecyclerView.Adapter<MyReviewsAdapter.MyViewHolder> {

    /**
     * The caller's list, held by reference rather than copied. Item count and every bind read from
     * it, so the caller must notify the adapter after changing it.
     */
    ArrayList<Review> navDrawerItems;
    /**
     * Holds the view inflated most recently and is overwritten by each onCreateViewHolder call. No
     * other code reads it.
     */
    View itemView;
    String isimage;
    ImageLoader imageLoader;
    private final Activity activity;
    /**
     * Replaced with a new dialog on every bind. sendLike and sendRemoveLike show and dismiss
     * whichever dialog the latest bind created, not one tied to their own card.
     */
    private CustomProgressDialog pDialog;


    /**
     * Caches the child views of one card so binding does not repeat findViewById. onBindViewHolder
     * null-checks statusLayout and status before use, so a layout can omit those two views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, username, date, voteText, responseNum, status, barresi, mofid;
        public TextView moretxt, statusText, responseText;
        public CircleImageView image;
        ExpandableTextView comment;
        public Typeface type;
        RecyclerView recyclerView;
        CardView commentCard;
        LinearLayout voteLayout, statusLayout,
                main_container, responseLayout;
        RatingBar ratingBar;
        ImageView report, thumb;
        /**
         * Per-holder like flag, set only by the success branches of sendLike and sendRemoveLike.
         * It belongs to the recycled holder, not to a Review.
         */
        boolean isLiked = false;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.user);
            username = (TextView) view.findViewById(R.id.username);
            barresi = (TextView) view.findViewById(R.id.barresitext);
            mofid = (TextView) view.findViewById(R.id.mofidtext);
            status = (TextView) view.findViewById(R.id.status);
            statusLayout = (LinearLayout) view.findViewById(R.id.statusLayout);
            comment = (ExpandableTextView) view.findViewById(R.id.comment);
            moretxt = (TextView) view.findViewById(R.id.moretxt);
            voteText = (TextView) view.findViewById(R.id.voteText);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            statusText = (TextView) view.findViewById(R.id.statusText);
            voteLayout = (LinearLayout) view.findViewById(R.id.voteLayout);
            date = (TextView) view.findViewById(R.id.date);
            image = (CircleImageView) view.findViewById(R.id.userimg);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            commentCard = (CardView) view.findViewById(R.id.comment_card);
            main_container = (LinearLayout) view.findViewById(R.id.main_container);
            report = (ImageView) view.findViewById(R.id.report);
            responseText = (TextView) view.findViewById(R.id.responseText);
            responseNum = (TextView) view.findViewById(R.id.responseNum);
            responseLayout = (LinearLayout) view.findViewById(R.id.responseLayout);
        }
    }

    /**
     * Stores the host activity, which is used for resources, strings, toasts, Glide and starting
     * activities, and stores the list the cards are built from.
     */
    public MyReviewsAdapter(Activity activity, ArrayList<Review> navDrawerItems) {
        this.activity = activity;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // compareTo equal to 0 means the language is exactly "fa". Any other value falls through
        // to the English layout.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fullreview_item, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fullreview_item_en, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Creates a fresh dialog on each bind, so pDialog always refers to the dialog from the
        // last card bound.
        pDialog = new CustomProgressDialog(activity);

        holder.title.setText(navDrawerItems.get(position).getTitle());
        holder.username.setText(navDrawerItems.get(position).getUserName());
        // Concatenating with "" makes the count a String. Passing an int to setText would be read
        // as a string resource id.
        String txt = navDrawerItems.get(position).getCountLike() + "";
        holder.mofid.setText(txt);
        holder.comment.setText(navDrawerItems.get(position).getBody());
        // The report icon is hidden on every card in this list.
        holder.report.setVisibility(View.GONE);

        // Sets every text and background color in both branches, so a recycled holder never keeps
        // colors from the other mode.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.main_container.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.username.setTextColor(activity.getResources().getColor(R.color.white));
            holder.title.setTextColor(activity.getResources().getColor(R.color.white));
            holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
            holder.voteText.setTextColor(activity.getResources().getColor(R.color.white));
            holder.moretxt.setTextColor(activity.getResources().getColor(R.color.whitee));

            holder.responseText.setTextColor(activity.getResources().getColor(R.color.whitee));
            holder.responseNum.setTextColor(activity.getResources().getColor(R.color.whitee));
            holder.date.setTextColor(activity.getResources().getColor(R.color.whitee));
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.whitee));
        } else {
            holder.main_container.setBackgroundColor(activity.getResources().getColor(R.color.white));
            holder.username.setTextColor(activity.getResources().getColor(R.color.grayText));
            holder.title.setTextColor(activity.getResources().getColor(R.color.grayText));
            holder.moretxt.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
            holder.voteText.setTextColor(activity.getResources().getColor(R.color.grayText2));

            holder.responseText.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            holder.responseNum.setTextColor(activity.getResources().getColor(R.color.grayText2));
            holder.date.setTextColor(activity.getResources().getColor(R.color.grayText3));
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.grayText3));
        }

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.main_container.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.username.setTextColor(activity.getResources().getColor(R.color.white));
            holder.title.setTextColor(activity.getResources().getColor(R.color.white));
            holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
            holder.voteText.setTextColor(activity.getResources().getColor(R.color.white));
            holder.moretxt.setTextColor(activity.getResources().getColor(R.color.whitee));
            holder.date.setTextColor(activity.getResources().getColor(R.color.whitee));
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.whitee));
        } else {
            holder.main_container.setBackgroundColor(activity.getResources().getColor(R.color.white));
            holder.username.setTextColor(activity.getResources().getColor(R.color.grayText));
            holder.title.setTextColor(activity.getResources().getColor(R.color.grayText));
            holder.moretxt.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
            holder.voteText.setTextColor(activity.getResources().getColor(R.color.grayText2));
            holder.date.setTextColor(activity.getResources().getColor(R.color.grayText3));
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.grayText3));
        }

        // Every bind resets the thumb to the filled icon, whatever the holder's isLiked value is.
        holder.thumb.setImageResource(R.drawable.thumbs_up_fill);

        // A reply count of 3 is shown as "(3)".
        holder.responseNum.setText("(" + navDrawerItems.get(position).getReplyCount() + ")");

        // The listener captures the position at bind time and passes that Review as an extra.
        // Putting it in the Intent requires Review to be Serializable or Parcelable.
        holder.responseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(activity, SingleReviewsActivity.class);
                myIntent.putExtra("review", navDrawerItems.get(position));
                activity.startActivity(myIntent);
            }
        });

        // Maps server status strings to localized labels and colors: Verified becomes published
        // (accent), Submitted becomes pending (yellow), and Deleted or Reported becomes red. Any
        // other value, or a null status, leaves the label's previous text and color unchanged.
        if (holder.statusLayout != null) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            String status = navDrawerItems.get(position).getStatus();
            if (holder.status != null && status != null) {
                if (status.compareTo("Verified") == 0) {
                    holder.status.setText(activity.getString(R.string.published));
                    holder.status.setTextColor(activity.getResources().getColor(R.color.colorAccentDark));
                } else if (status.compareTo("Submitted") == 0) {
                    holder.status.setText(activity.getString(R.string.pending));
                    holder.status.setTextColor(activity.getResources().getColor(R.color.yellow));
                } else if (status.compareTo("Deleted") == 0) {
                    holder.status.setText(activity.getString(R.string.unpublished));
                    holder.status.setTextColor(activity.getResources().getColor(R.color.goodred2));
                } else if (status.compareTo("Reported") == 0) {
                    holder.status.setText(activity.getString(R.string.repeorted));
                    holder.status.setTextColor(activity.getResources().getColor(R.color.goodred2));
                }
            }
        }

        // Deferred with post so it runs after layout. Before the text is laid out, getLineCount
        // does not reflect the real wrapped text.
        holder.comment.post(new Runnable() {
            @Override
            public void run() {
                // Only text that wraps past one line gets the "more" label, click-to-toggle and
                // animated expand and collapse. Single-line text is made unclickable.
                if (holder.comment.getLineCount() > 1) {
                    holder.moretxt.setVisibility(View.VISIBLE);
                    holder.comment.setClickable(true);
                    if (AppController.getInstance().getPrefManger().getIsDarkMode())
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
                    else
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.grayColor));

                    // Expand and collapse each animate over 600 ms.
                    holder.comment.setAnimationDuration(600L);

                    // set interpolators for both expanding and collapsing animations
                    holder.comment.setInterpolator(new FastOutSlowInInterpolator());

                    // or set them separately
                    holder.comment.setExpandInterpolator(new FastOutSlowInInterpolator());
                    holder.comment.setCollapseInterpolator(new FastOutSlowInInterpolator());

                    // The comment is toggled first, then the expanded state it reports sets the
                    // color and whether the "more" label stays visible.
                    holder.comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.comment.toggle();
                            if (holder.comment.isExpanded()) {
                                holder.moretxt.setVisibility(View.VISIBLE);
                                if (AppController.getInstance().getPrefManger().getIsDarkMode())
                                    holder.comment.setTextColor(activity.getResources().getColor(R.color.whitee));
                                else
                                    holder.comment.setTextColor(activity.getResources().getColor(R.color.grayColor));
                            } else {
                                holder.moretxt.setVisibility(View.GONE);
                                if (AppController.getInstance().getPrefManger().getIsDarkMode())
                                    holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
                                else
                                    holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
                            }
                        }
                    });

                } else {
                    // A single-line comment has nothing to expand, so the label is hidden and
                    // clicks on the text are turned off.
                    holder.moretxt.setVisibility(View.GONE);
                    holder.comment.setClickable(false);
                    if (AppController.getInstance().getPrefManger().getIsDarkMode())
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
                    else
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
                }
            }
        });

        // Does the same toggle, label and color update as the comment's own click listener, so
        // tapping the label or the text behaves the same.
        holder.moretxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.comment.toggle();
                if (holder.comment.isExpanded()) {
                    holder.moretxt.setVisibility(View.VISIBLE);
                    if (AppController.getInstance().getPrefManger().getIsDarkMode())
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.whitee));
                    else
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.grayColor));
                } else {
                    holder.moretxt.setVisibility(View.GONE);
                    if (AppController.getInstance().getPrefManger().getIsDarkMode())
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
                    else
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
                }


            }
        });

        // A rating string such as "4.5" shows four and a half stars. A non-numeric or null string
        // throws here, outside any try block.
        float rating = Float.parseFloat(navDrawerItems.get(position).getUserReviewRating());
        holder.ratingBar.setStar(rating);
        // The vote label shows the like count in parentheses, for example 12 becomes "(12)".
        String rate = "(" + navDrawerItems.get(position).getCountLike() + ")";
        holder.voteText.setText(rate);
        String date;
        try {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                // The pattern reads the timestamp as UTC up to the minutes. parse(String) stops
                // after the pattern is matched, so trailing seconds or zone text are ignored.
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dt = originalFormat.parse(navDrawerItems.get(position).getCreateDate());

                // Converts the parsed instant to the Persian calendar and formats it with the
                // library pattern for display.
                PersianDate persianDate = new PersianDate(dt);
                PersianDateFormat pdformater3 = new PersianDateFormat("l j F Y");
                date = pdformater3.format(persianDate);
                holder.date.setText(date);
            } else {
                // Keeps only the part before the first 'T', the calendar date. If there is no 'T',
                // split returns the whole string unchanged.
                date = navDrawerItems.get(position).getCreateDate().split("T")[0];
                holder.date.setText(date + "");
            }
        } catch (Exception e) {
            holder.date.setText("");
        }

        // Rating is display-only, so taps on the stars are ignored.
        holder.ratingBar.setmClickable(false);

        try {

            // Loads the avatar into the circular image. thumbnail(0.7f) first shows a copy at 70%
            // of the target size while the full image loads.
            Glide.with(activity)
                    .load(navDrawerItems.get(position).getAvatarPath())
                    .thumbnail(0.7f)
                    .into(holder.image);
        } catch (Exception e) {
            Log.d("image error", e.getMessage());
        }
        // Sets the vote row's height to 5% of the screen height, truncated to whole pixels. For
        // example, a 2000 px screen gives 100 px and a 1910 px screen gives 95 px.
        holder.voteLayout.getLayoutParams().height = (int) (((AppController) activity.getApplicationContext()).getScreenHeight() * 0.05);
    }

    /**
     * Posts a like for the review with the given id. On success it fills the thumb, marks the
     * holder liked and shows likes + 1 in the vote label.
     */
    private void sendLike(final String id, final MyViewHolder holder, final int likes) {

        // Shows the dialog from the most recent bind, which the response or error listener later
        // dismisses.
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/like-review", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("see ress", response.toString());
                // A body of exactly "0" is not parsed and triggers no toast or view change.
                if (response.toString().compareTo("0") == 0) {

                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(response);

                        pDialog.dismiss();

                        // The server's status field is read as a string, so only the value "200"
                        // counts as success. The server's status_text is shown as a success or
                        // warning toast.
                        if (jsonObj.getString("status").compareTo("200") == 0) {

                            try {

                                Toasty.success(activity, jsonObj.getString("status_text")).show();
                                holder.thumb.setImageResource(R.drawable.thumbs_up_fill);
                                holder.isLiked = true;
                                // The new count is computed locally from the caller's likes value
                                // and only written to the label. For example, likes 7 shows "(8)".
                                // The Review object is not updated.
                                int like = likes + 1;
                                holder.voteText.setText("(" + like + ")");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toasty.warning(activity, jsonObj.getString("status_text")).show();
                        }

                    } catch (JSONException e) {//JSON Error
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
                // Only a ServerError that carries a response body produces a message from the
                // server. Timeouts, lost connections and other errors just dismiss the dialog.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // Decodes the error body with the charset from the response headers,
                        // falling back to UTF-8. The JSON's status_text then becomes the warning
                        // toast.
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        Log.d("eror msg", res.concat(" - "));
                        JSONObject obj = new JSONObject(res);
                        Toasty.warning(activity, obj.getString("status_text")).show();
                        Log.d("errorre", obj.toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        pDialog.dismiss();
                        // A body that cannot be decoded or parsed as JSON produces a generic error
                        // toast instead.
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
            // Every request carries the stored user token as a Bearer Authorization header and the
            // app language in a "local" header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            // Sent as a form-encoded POST body with a single reviewId field, passed through
            // checkParams first.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("reviewId", id);
                params = checkParams(params);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts an unlike for the review with the given id. It follows the same dialog, status and
     * error handling as sendLike, but on success it shows the outline thumb, clears isLiked and
     * shows likes - 1.
     */
    private void sendRemoveLike(final String id, final MyViewHolder holder, final int likes) {

        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/remove-like-review", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("see ress", response.toString());
                // Same as in sendLike: a body of exactly "0" leads to no action.
                if (response.toString().compareTo("0") == 0) {

                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        pDialog.dismiss();

                        if (jsonObj.getString("status").compareTo("200") == 0) {

                            try {

                                Toasty.success(activity, jsonObj.getString("status_text")).show();
                                // On success the icon switches to the outline thumb and the label
                                // shows one fewer like, for example likes 7 shows "(6)".
                                holder.thumb.setImageResource(R.drawable.thumbs_up);
                                holder.isLiked = false;
                                int like = likes - 1;
                                holder.voteText.setText("(" + like + ")");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toasty.warning(activity, jsonObj.getString("status_text")).show();
                        }

                    } catch (JSONException e) {//JSON Error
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
                // Same error handling as sendLike: only a server error with a JSON body produces a
                // message from the server.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        Log.d("eror msg", res.concat(" - "));
                        JSONObject obj = new JSONObject(res);
                        Toasty.warning(activity, obj.getString("status_text")).show();
                        Log.d("errorre", obj.toString());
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
                // Same authorization and language headers as sendLike.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Same single reviewId form field as sendLike.
                Map<String, String> params = new HashMap<String, String>();
                params.put("reviewId", id);
                params = checkParams(params);
                return params;
            }

        };

        // The request runs asynchronously on the app-wide Volley queue. Its listeners then update
        // the holder that was passed in.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    // replaces null parameter values with empty strings
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                // Replacing the value of a key already in the map is not a structural change, so
                // doing it while iterating entrySet does not throw
                // ConcurrentModificationException.
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    @Override
    public int getItemCount() {
        // The card count always equals the current size of the shared list.
        return navDrawerItems.size();
    }
}
