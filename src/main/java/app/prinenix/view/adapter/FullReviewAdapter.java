/*
 * Binds a list of Review objects into RecyclerView cards. Each card shows the author, star rating,
 * a sentiment chip derived from that rating, an expandable comment body, like and reply counts, a
 * date, and optionally a link to the article and a moderation status. The constructor flags
 * gotoNews and showStatus decide whether the article row and the status row appear. Tapping the
 * vote area calls sendLike or sendRemoveLike, and the report icon opens ReportDialog, which calls
 * sendReport. All three post through Volley, share one progress dialog that is created on the
 * first bind, and pass their form values through checkParams. The "fa" language preference picks
 * the layout, the numeric font, the Persian calendar date and whether the report icon is shown.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import app.prinenix.view.activity.SingleNews;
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
 * Adapter over navDrawerItems, where each adapter position indexes that list directly. The
 * constructors store the caller's list reference, so changes the caller makes to it must be
 * followed by the usual notify calls.
 */
public class FullReviewAdapter extends RecyclerView.Adapter<FullReviewAdapter.MyViewHolder> {


    /**
     * Used to inflate resources, start activities, show toasts and build dialogs for every row, so
     * it must outlive the adapter's use.
     */
    private final Activity activity;
    /**
     * Created on the first onBindViewHolder and then shared by sendLike, sendRemoveLike and
     * sendReport. Those requests are only reachable from a bound row, so the dialog already exists
     * when they call show().
     */
    private CustomProgressDialog pDialog;
    String isimage;
    ImageLoader imageLoader;

    /**
     * Overwritten by every onCreateViewHolder call, so it refers only to the most recently
     * inflated row.
     */
    View itemView;

    /**
     * When true, the status row is shown and the report icon is hidden. Only the four-argument
     * constructor sets it.
     */
    boolean showStatus = false;
    /**
     * Caches view lookups for one row. Both fullreview_item and fullreview_item_en are read
     * through these ids. Bind code checks username, statusLayout, status and sentimentLabel for
     * null, which lets a layout omit those views; the other views are used without a check.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, username, barresi, mofid;
        ExpandableTextView comment;
        public TextView moretxt, voteText;

        ImageView thumb;
        TextView  status,statusText;
        LinearLayout statusLayout, voteLayout,main_container;
        public TextView date;
        public CircleImageView image;
        public ImageView avatarFrame;
        public View avatarWrap;

        RatingBar ratingBar;
        RecyclerView recyclerView;
        public Typeface type;

        RelativeLayout  newslayout,userlayout;

        CardView commentCard;
        TextView newsTitle;
        LinearLayout goNews;
        View newsView;
        public TextView responseText,responseNum;
        LinearLayout responseLayout;
        ImageView report;
        public TextView sentimentLabel;

        /**
         * Per-row copy of the bound review's liked flag. It is set on each bind and after a
         * successful like or unlike, and the vote tap reads it to choose which request to send.
         */
        boolean isLiked = false;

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

            status = (TextView) view.findViewById(R.id.status);
            statusText = (TextView) view.findViewById(R.id.statusText);
            statusLayout = (LinearLayout) view.findViewById(R.id.statusLayout);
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
            newsView = view.findViewById(R.id.newsView);

            responseText = (TextView) view.findViewById(R.id.responseText);
            responseNum = (TextView) view.findViewById(R.id.responseNum);
            responseLayout = (LinearLayout) view.findViewById(R.id.responseLayout);
            report = (ImageView) view.findViewById(R.id.report);
            sentimentLabel = (TextView) view.findViewById(R.id.sentimentLabel);

        }
    }

    /**
     * Backing data for the list; getItemCount returns its size, and every listener reads the
     * review at its captured position from it.
     */
    ArrayList<Review> navDrawerItems;

    /**
     * When true, rows whose review has a non-empty article id show an article row that opens
     * SingleNews.
     */
    boolean gotoNews = false;

    /**
     * Both gotoNews and showStatus stay false, so no article row and no status row are shown.
     */
    public FullReviewAdapter(Activity activity, ArrayList<Review> navDrawerItems) {
        this.activity = activity;
        this.navDrawerItems = navDrawerItems;
    }

    /**
     * Leaves showStatus false, so in the "fa" language the report icon remains visible.
     */
    public FullReviewAdapter(Activity activity, ArrayList<Review> navDrawerItems, boolean gotoNews) {
        this.activity = activity;
        this.navDrawerItems = navDrawerItems;
        this.gotoNews = gotoNews;

    }

    /**
     * Sets both display flags; passing showStatus true also hides the report icon on every row.
     */
    public FullReviewAdapter(Activity activity, ArrayList<Review> navDrawerItems, boolean gotoNews, boolean showStatus) {
        this.activity = activity;
        this.navDrawerItems = navDrawerItems;
        this.gotoNews = gotoNews;
        this.showStatus = showStatus;

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored. The choice rests only on whether the saved app language equals
        // "fa", so switching language affects only rows inflated afterwards.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fullreview_item, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fullreview_item_en, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Lazy creation here is what lets the network methods call pDialog.show() without a null
        // check.
        if (pDialog == null) pDialog = new CustomProgressDialog(activity);
        // The title row is shown only for titles longer than one character, so an empty or
        // single-character title collapses the view.
        if (navDrawerItems.get(position).getTitle().length() > 1) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(navDrawerItems.get(position).getTitle());
        } else {
            holder.title.setVisibility(View.GONE);
        }

        holder.username.setText(navDrawerItems.get(position).getUserName());
        // mofid and voteText both receive the like count. Only voteText is updated after a like or
        // unlike succeeds.
        holder.mofid.setText(navDrawerItems.get(position).getCountLike()+"");
        holder.comment.setText(navDrawerItems.get(position).getBody());
        // The reply count is wrapped in brackets, so a count of 5 shows as "(5)".
        holder.responseNum.setText("("+navDrawerItems.get(position).getReplyCount()+")");

        // The font is read from assets on every bind, but it is applied only when the language is
        // "fa".
        Typeface type = Typeface.createFromAsset(activity.getAssets(),"fonts/DanaFaNum.ttf");
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            holder.voteText.setTypeface(type);
            holder.responseNum.setTypeface(type);

        }

        // Opens the reply thread. The whole Review is passed as the "review" extra, so Review must
        // be a type Intent.putExtra accepts.
        holder.responseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SingleReviewsActivity.class);
                intent.putExtra("review", navDrawerItems.get(position));
                activity.startActivity(intent);
            }
        });

        // The article row needs all three: gotoNews set, a non-null article id, and an id with at
        // least one character. Otherwise both the row and its divider view are hidden.
        if(gotoNews && navDrawerItems.get(position).getArticleId() != null && navDrawerItems.get(position).getArticleId().length() > 0){
             holder.newslayout.setVisibility(View.VISIBLE);
             holder.newsView.setVisibility(View.VISIBLE);
            holder.newsTitle.setText(navDrawerItems.get(position).getArticleTitle());

            holder.goNews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SingleNews.class);
                    intent.putExtra("id", navDrawerItems.get(position).getArticleId());

                    activity.startActivity(intent);

                }
            });
        }else{
            holder.newslayout.setVisibility(View.GONE);
            holder.newsView.setVisibility(View.GONE);

        }

        // Both the user block and the username open the public profile by the review's user id;
        // the username listener is attached only when that view exists.
        holder.userlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicProfileNav.open(activity, navDrawerItems.get(position).getUserId());
            }
        });
        if (holder.username != null) {
            holder.username.setOnClickListener(view -> PublicProfileNav.open(activity, navDrawerItems.get(position).getUserId()));
        }
        // The report icon is hidden in status mode. Outside status mode it shows only in the "fa"
        // language. The click listener is attached in every case, but it can only fire while the
        // icon is visible.
        try {
            if (showStatus)
                holder.report.setVisibility(View.GONE);
            else {
                if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
                    holder.report.setVisibility(View.VISIBLE);
                }else{
                    holder.report.setVisibility(View.GONE);
                }
            }
            holder.report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives the review id, which sendReport sends as reportObjId.
                    FullReviewAdapter.ReportDialog cdd = new FullReviewAdapter.ReportDialog(activity,navDrawerItems.get(position).getId());
                    cdd.show();
                }
            });
        }catch (Exception e ){}

        // Maps the server status to a label and colour: "Verified" is published in green,
        // "Submitted" is pending in yellow, "Deleted" is unpublished in red, and "Reported" is
        // reported in red. Other values and a null status set no text or colour here.
        if(holder.statusLayout != null){
            if (showStatus) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                String status = navDrawerItems.get(position).getStatus();
                if (holder.status != null && status != null) {
                    if (status.compareTo("Verified") == 0) {
                        holder.status.setText(activity.getString(R.string.published));
                        holder.status.setTextColor(activity.getResources().getColor(R.color.easy));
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
            }else{
                holder.statusLayout.setVisibility(View.GONE);

            }
        }

        // Theme colours are reapplied on every bind because recycled rows may have been styled
        // under the other mode. The comment card is made transparent in both modes.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.main_container.setBackgroundResource(R.drawable.bg_news_card_dark);
            holder.commentCard.setCardBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            holder.username.setTextColor(activity.getResources().getColor(R.color.news_text_primary_dark));
            holder.title.setTextColor(activity.getResources().getColor(R.color.news_text_primary_dark));
            holder.comment.setTextColor(activity.getResources().getColor(R.color.news_text_primary_dark));
            holder.voteText.setTextColor(activity.getResources().getColor(R.color.easy));
            holder.moretxt.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            holder.moretxt.setText(R.string.news_more);
            holder.responseText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            holder.responseNum.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_dark));
            holder.responseLayout.setBackgroundResource(R.drawable.bg_news_reply_btn_dark);

            // The comment icon is looked up on each bind and tinted only if the layout contains
            // it.
            android.widget.ImageView iconCommentDark = (android.widget.ImageView) holder.itemView.findViewById(R.id.commnet);
            if (iconCommentDark != null) {
                iconCommentDark.setColorFilter(activity.getResources().getColor(R.color.colorAccent));
            }
            holder.report.setColorFilter(activity.getResources().getColor(R.color.news_text_secondary_dark));
            holder.report.setAlpha(0.9f);
            holder.date.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_dark));
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_dark));
            holder.newsTitle.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_dark));

        } else {
            holder.main_container.setBackgroundResource(R.drawable.bg_news_card);
            holder.commentCard.setCardBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            holder.username.setTextColor(activity.getResources().getColor(R.color.news_text_primary_light));
            holder.title.setTextColor(activity.getResources().getColor(R.color.news_text_primary_light));
            holder.moretxt.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.moretxt.setText(R.string.news_more);
            holder.comment.setTextColor(activity.getResources().getColor(R.color.news_text_primary_light));
            holder.voteText.setTextColor(activity.getResources().getColor(R.color.easy));
            holder.responseText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.responseNum.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_light));
            holder.responseLayout.setBackgroundResource(R.drawable.bg_news_reply_btn_light);

            android.widget.ImageView iconCommentLight = (android.widget.ImageView) holder.itemView.findViewById(R.id.commnet);
            if (iconCommentLight != null) {
                iconCommentLight.setColorFilter(activity.getResources().getColor(R.color.colorPrimary));
            }
            holder.report.clearColorFilter();
            holder.report.setAlpha(0.55f);
            holder.date.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_light));
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_light));
            holder.newsTitle.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_light));

        }

        // Restores the thumb image and isLiked from the model, so a recycled row does not keep the
        // previous review's like state.
        if (navDrawerItems.get(position).getUserLiked()) {
            holder.thumb.setImageResource(R.drawable.thumbs_up_fill);
            holder.isLiked = true;
        } else {
            holder.thumb.setImageResource(R.drawable.thumbs_up);
            holder.isLiked = false;
        }

        // Posting defers the check until the text has been laid out, because getLineCount is only
        // meaningful after layout. With more than one line, the comment becomes tappable, the more
        // link appears and the expand animation is configured for 600 ms. With one line or fewer,
        // the more link is hidden and taps do nothing.
        holder.comment.post(new Runnable() {
            @Override
            public void run() {
                if (holder.comment.getLineCount() > 1) {
                    holder.moretxt.setVisibility(View.VISIBLE);
                    holder.comment.setClickable(true);
                    // Sets the initial colour before any toggle: white in dark mode, grayColor in
                    // light mode.
                    if (AppController.getInstance().getPrefManger().getIsDarkMode())
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
                    else
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.grayColor));

                    holder.comment.setAnimationDuration(600L);
                    holder.comment.setInterpolator(new FastOutSlowInInterpolator());
                    holder.comment.setExpandInterpolator(new FastOutSlowInInterpolator());
                    holder.comment.setCollapseInterpolator(new FastOutSlowInInterpolator());
                    // A tap toggles the expansion and then reads isExpanded. When expanded, the
                    // more link stays visible and the text takes the expanded colour. Otherwise
                    // the link is hidden and the collapsed colours white or grayText2 are used.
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
                    // A short comment gets the same colours as a collapsed long one, so both look
                    // alike in the list.
                    holder.moretxt.setVisibility(View.GONE);
                    holder.comment.setClickable(false);
                    if (AppController.getInstance().getPrefManger().getIsDarkMode())
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
                    else
                        holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
                }
            }
        });

        // Repeats the comment's own toggle logic so that tapping the more link behaves exactly
        // like tapping the text. Any change to one handler must be made in the other too.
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

//date
        try {
            // In "fa" the server timestamp is read as UTC with the pattern yyyy-MM-dd'T'HH:mm.
            // parse(String) stops after the minutes, so any seconds or zone suffix that follows is
            // ignored. The result is converted to the Persian calendar and formatted with the
            // pattern "l j F Y".
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date createDate = simpleDateFormat.parse(navDrawerItems.get(position).getCreateDate());
                PersianDate persianCalendar = new PersianDate(createDate);
                PersianDateFormat pdformatter = new PersianDateFormat("l j F Y");
                String persianDate = pdformatter.format(persianCalendar);
                holder.date.setText(persianDate);
            } else {
                // In other languages only the part before the first "T" is shown, exactly as the
                // server sent it. If either branch throws, the date view is cleared.
                String dateParts[] = navDrawerItems.get(position).getCreateDate().split("T");
                holder.date.setText(dateParts[0]+"");
            }
        }catch(Exception e){
            holder.date.setText("");
        }


        try {
            // The rating string is parsed as a float for the star bar. A null or non-numeric
            // rating throws, is caught, and leaves the bar as it was.
            holder.ratingBar.setStar(Float.parseFloat(navDrawerItems.get(position).getUserReviewRating()));

        } catch (Exception e) {

        }

        // This is the count the like and unlike callbacks overwrite with num plus or minus one.
        holder.voteText.setText(String.valueOf(navDrawerItems.get(position).getCountLike()));
        // Uses the same rating string as the star bar, so the chip and the stars agree.
        applySentimentLabel(holder, navDrawerItems.get(position).getUserReviewRating());

        // Makes the star bar display-only, so users cannot change a review's rating from the list.
        holder.ratingBar.setmClickable(false);
        // A logged-in user sends a like or an unlike depending on isLiked, passing the count
        // currently stored in the model. For example, a count of 7 with isLiked false calls
        // sendLike with 7, and on success both the view and the model show 8.
        holder.voteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    if (!holder.isLiked)
                        sendLike(navDrawerItems.get(position).getId(), holder, navDrawerItems.get(position).getCountLike(), navDrawerItems.get(position));
                    else
                        sendRemoveLike(navDrawerItems.get(position).getId(), holder, navDrawerItems.get(position).getCountLike(), navDrawerItems.get(position));
                } else {
                    // A logged-out user gets the login prompt instead, and no request is made.
                    AuthGate.requireLogin(activity, activity.getString(R.string.auth_login_like));
                }
            }
        });





        // Hands avatar path, name, level and frame to AvatarFrameBinder together with the wrapper,
        // image and frame views. Any exception is logged, so a bad avatar does not break the rest
        // of the bind.
        try {
            Review r = navDrawerItems.get(position);
            AvatarFrameBinder.bind(
                    activity,
                    holder.avatarWrap,
                    holder.image,
                    null,
                    holder.avatarFrame,
                    r.getAvatarPath(),
                    r.getUserName(),
                    r.getLevel(),
                    r.getAvatarFrame()
            );


        } catch (Exception e) {
            Log.d("image error", e.getMessage());
        }

        // Resets the vote area's height to wrap its content on every bind.
        holder.voteLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;


    }



    /**
     * Picks the sentiment chip from the rating. A rating of 4 or more is bullish in green, 2 or
     * less is bearish in red, and anything between is neutral in yellow. A null or unparsable
     * string falls back to 3, which is neutral. For example, "4.5" is bullish, "2.5" is neutral
     * and "2" is bearish. Dark mode chooses the dark variant of each background, and rows without
     * the chip view return early.
     */
    private void applySentimentLabel(MyViewHolder holder, String ratingStr) {
        if (holder.sentimentLabel == null) {
            return;
        }
        float rating = 3f;
        try {
            rating = Float.parseFloat(ratingStr);
        } catch (Exception ignored) {
        }
        boolean isDarkMode = AppController.getInstance().getPrefManger().getIsDarkMode();
        if (rating >= 4f) {
            holder.sentimentLabel.setText(R.string.news_sentiment_bullish);
            holder.sentimentLabel.setTextColor(activity.getResources().getColor(R.color.easy));
            holder.sentimentLabel.setBackgroundResource(isDarkMode
                    ? R.drawable.bg_news_sentiment_bullish
                    : R.drawable.bg_news_sentiment_bullish_light);
        } else if (rating <= 2f) {
            holder.sentimentLabel.setText(R.string.news_sentiment_bearish);
            holder.sentimentLabel.setTextColor(activity.getResources().getColor(R.color.goodred));
            holder.sentimentLabel.setBackgroundResource(isDarkMode
                    ? R.drawable.bg_news_sentiment_bearish
                    : R.drawable.bg_news_sentiment_bearish_light);
        } else {
            holder.sentimentLabel.setText(R.string.news_sentiment_neutral);
            holder.sentimentLabel.setTextColor(activity.getResources().getColor(R.color.yellow));
            holder.sentimentLabel.setBackgroundResource(isDarkMode
                    ? R.drawable.bg_news_sentiment_neutral
                    : R.drawable.bg_news_sentiment_neutral_light);
        }
    }

    /**
     * Posts a like to users/like-review with the review id. On a reply whose status is "200", the
     * thumb is filled and the count shown becomes num + 1, and the review is marked liked with that
     * count, so a rebind and the next tap start from it. Any other status shows status_text as a
     * warning.
     */
    private void sendLike(final String id, final MyViewHolder holder, final int num, final Review review) {
        // The progress dialog is shown before the request is queued, and each response or error
        // path dismisses it.
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/like-review", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("see ress", response.toString());
                pDialog.dismiss();
                // A body of exactly "0" is ignored, so no toast appears and the row stays
                // unchanged, although the dialog has already been dismissed above.
                if (response.toString().compareTo("0") != 0) {
                    JSONObject react = null;

                    try {
                        react = new JSONObject(response);
                        pDialog.dismiss();

                        if (react.getString("status").compareTo("200") == 0) {
                            Toasty.success(activity, react.getString("status_text")).show();
                            holder.thumb.setImageResource(R.drawable.thumbs_up_fill);
                            holder.isLiked = true;
                            holder.voteText.setText(String.valueOf(num+1));
                            review.setUserLiked(true);
                            review.setCountLike(num + 1);

                        } else {
                            Toasty.warning(activity, react.getString("status_text")).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                pDialog.dismiss();
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        // The body is decoded with the charset from the response headers, falling
                        // back to utf-8 when none is declared.
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("eror msg", res + " - ");
                        JSONObject obj = new JSONObject(res);
                        Toasty.warning(activity, obj.getString("status_text")).show();
                        Log.d("errorre", obj.toString());

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        pDialog.dismiss();
                        Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();

                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        pDialog.dismiss();
                        Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request sends the stored user token as a Bearer Authorization header and
                // the app language as the "local" header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // checkParams turns a null review id into an empty string before the form is
                // encoded.
                params.put("reviewId", id);

                params = checkParams(params);

                return params;

            }

        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Mirror of sendLike against users/remove-like-review. On success the thumb is emptied, the
     * count shown becomes num - 1, and the review is marked not liked with that count.
     */
    private void sendRemoveLike(final String id, final MyViewHolder holder, final int num, final Review review) {
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/remove-like-review", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("see ress", response.toString());
                pDialog.dismiss();
                // The handling is the same as in sendLike. Only the endpoint and the direction of
                // the count change differ.
                if (response.toString().compareTo("0") != 0) {
                    JSONObject react = null;

                    try {
                        react = new JSONObject(response);
                        pDialog.dismiss();

                        if (react.getString("status").compareTo("200") == 0) {
                            Toasty.success(activity, react.getString("status_text")).show();
                            holder.thumb.setImageResource(R.drawable.thumbs_up);
                            holder.isLiked = false;
                            holder.voteText.setText(String.valueOf(num-1));
                            review.setUserLiked(false);
                            review.setCountLike(num - 1);

                        } else {
                            Toasty.warning(activity, react.getString("status_text")).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                pDialog.dismiss();
                NetworkResponse response = error.networkResponse;
                // As in sendLike, only server errors with a body produce a message; other failures
                // only dismiss the dialog.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("eror msg", res + " - ");
                        JSONObject obj = new JSONObject(res);
                        Toasty.warning(activity, obj.getString("status_text")).show();
                        Log.d("errorre", obj.toString());

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        pDialog.dismiss();
                        Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();

                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        pDialog.dismiss();
                        Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("reviewId", id);

                params = checkParams(params);

                return params;

            }

        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * An inner dialog that reaches the outer adapter's activity, pDialog and checkParams directly.
     * reportFor starts empty, and the send button refuses to submit until one of the four options
     * has set it.
     */
    public class ReportDialog extends Dialog {

        public ReportDialog(Activity a,String idd) {
            super(a);
            this.c = a;
            this.id = idd;

        }

        /**
         * Four option rows with one radio button each. A tap checks its own radio, clears the
         * other three and sets reportFor: copynews to "copied-text", copytahil to
         * "copied-other-users", namarboot to "unrelated" and spamtahil to "spam".
         */
        RelativeLayout copynews, copytahil, namarboot, spamtahil;
        String id;

        RadioButton radionews, radionamarboot, radiocopytahil, radiospam;
        String reportFor = "";

        public Button send;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window feature must be requested before setContentView, because Android rejects
            // feature requests once content has been added.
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

            // Runs after the views are inflated so the theme can find them by id.
            applyReportDialogTheme();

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

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty reportFor means no option was tapped, so an info toast is shown and
                    // nothing is sent.
                    if (reportFor.compareTo("") == 0) {
                        Toasty.info(activity, Lang.t("یکی از گزینه ها را انتخاب کنید.", "Please pick one of the options.")).show();

                    } else
                        sendReport(id);
                }
            });

        }

        /**
         * Changes colours only in dark mode. It sets the surface colour, the card colour, primary
         * text for five labels and secondary text for the "kind" label. Light mode keeps the
         * layout's own colours, and ids missing from the layout are skipped.
         */
        private void applyReportDialogTheme() {
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                View r = findViewById(R.id.list_slider);
                CardView c = (CardView) findViewById(R.id.card_view);
                int surface = activity.getResources().getColor(R.color.news_surface_dark);
                int primary = activity.getResources().getColor(R.color.news_text_primary_dark);
                int secondary = activity.getResources().getColor(R.color.news_text_secondary_dark);
                if (r != null) {
                    r.setBackgroundColor(surface);
                }
                if (c != null) {
                    c.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark2));
                }
                int[] textIds = new int[]{R.id.prob, R.id.textview8, R.id.textview2, R.id.textview3, R.id.textview4};
                for (int id : textIds) {
                    TextView t = (TextView) findViewById(id);
                    if (t != null) {
                        t.setTextColor(primary);
                    }
                }
                TextView kind = (TextView) findViewById(R.id.kind);
                if (kind != null) {
                    kind.setTextColor(secondary);
                }
            }
        }

        /**
         * Posts the report. When the response parses as JSON, it dismisses both the progress
         * dialog and this dialog, then toasts status_text as success when status is "200" and as a
         * warning otherwise.
         */
        private void sendReport(final String id) {
            pDialog.show();
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    ServerUrls.URL + "users/reporting/", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("see ress", response.toString());
                    if (response.toString().compareTo("0") != 0) {
                        JSONObject react = null;

                        try {
                            react = new JSONObject(response);
                            pDialog.dismiss();
                            dismiss();

                            if (react.getString("status").compareTo("200") == 0) {

                                Toasty.success(activity, react.getString("status_text")).show();
                            } else {
                                Toasty.warning(activity, react.getString("status_text")).show();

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
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            Log.d("eror msg", res + " - ");
                            JSONObject obj = new JSONObject(res);
                            Toasty.warning(activity, obj.getString("status_text")).show();
                            Log.d("errorre", obj.toString());

                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            pDialog.dismiss();
                            Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            pDialog.dismiss();
                            Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The body identifies the object by id, fixes its type to "review" and sends
                    // the reason code chosen in the dialog.
                    params.put("reportObjId", id);
                    params.put("reportObj", "review");
                    params.put("reportFor", reportFor);


                    params = checkParams(params);

                    return params;

                }

            };

// Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }

        public Activity c;
        public Dialog d;
        public Button no;
    }

    /**
     * Replaces every null value with an empty string in place and returns the same map, so
     * {"reviewId": null} becomes {"reviewId": ""} and the form body never carries a null. Writing
     * to a key that already exists does not change the map's structure, so the loop can keep
     * iterating over it.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator pairs = map.entrySet().iterator();
        while (pairs.hasNext()) {
            Map.Entry pair = (Map.Entry) pairs.next();
            if (pair.getValue() == null) {
                map.put((String) pair.getKey(), "");
            }
        }
        return map;
    }

    /**
     * One row per review in the backing list; an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }
}
