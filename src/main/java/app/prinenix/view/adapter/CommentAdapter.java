/*
 * Binds a list of Comment items to cards inflated from one layout, showing the author name, the
 * comment text, a date and an avatar. Each bind reads the dark-mode flag and the app language from
 * AppController's preference manager, so colors and the date format follow the settings current at
 * bind time, not at construction. In Persian ("fa") mode the date is parsed as UTC with a fixed
 * pattern and shown as a Persian calendar date in a bundled font; otherwise the text before the
 * first 'T' is shown. The answer area and both borders are hidden on every bind. The constructor
 * keeps the caller's list reference, so the caller must notify the adapter after changing that
 * list.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Comment;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.MyViewHolder> {

    private final Activity activity;
    ArrayList<Comment> navDrawerItems;
    String isimage;
    ImageLoader imageLoader;

    public CommentAdapter(Activity activity, ArrayList<Comment> navDrawerItems) {
        this.activity = activity;
        this.navDrawerItems = navDrawerItems;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, realprice, newprice, lesson, totalbuy, user, date, comment;
        public NetworkImageView image;
        RelativeLayout thumblayout, answerlayout;
        public Typeface type;
        CircleImageView imguser;
        private CardView cardView;
        public TextView ans_user, ans_answercount, ans_date, ans_comment;
        public ImageView ans_userimg;
        View oneBorder, twoBorder;

        public MyViewHolder(View view) {
            super(view);
            user = view.findViewById(R.id.user);
            date = view.findViewById(R.id.date);
            comment = view.findViewById(R.id.comment);
            cardView = view.findViewById(R.id.cardView);

            imguser = view.findViewById(R.id.userimg);

            answerlayout = view.findViewById(R.id.answerlayout);
            ans_user = view.findViewById(R.id.ans_user);
            ans_answercount = view.findViewById(R.id.answercount);
            ans_date = view.findViewById(R.id.ans_date);
            ans_comment = view.findViewById(R.id.ans_comment);
            ans_userimg = view.findViewById(R.id.ans_userimg);
            oneBorder = view.findViewById(R.id.oneborder);
            twoBorder = view.findViewById(R.id.twoborder);

        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_list_rate_item, parent, false);


        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();


        // A new Typeface is built from the asset on every bind, but it is applied only in the
        // Persian branch below.
        Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/isans-fanum.ttf");


        holder.user.setText(navDrawerItems.get(position).getUserRealName());

        // Both branches set the card color and all three text colors, so a recycled holder never
        // keeps colors from the other theme.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));

            holder.comment.setTextColor(activity.getResources().getColor(R.color.white));
            holder.user.setTextColor(activity.getResources().getColor(R.color.white));
            holder.date.setTextColor(activity.getResources().getColor(R.color.white));

        } else {


            holder.cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.colorAccentLightop));

            holder.comment.setTextColor(activity.getResources().getColor(R.color.grayText2));
            holder.user.setTextColor(activity.getResources().getColor(R.color.grayText));
            holder.date.setTextColor(activity.getResources().getColor(R.color.grayText3));

        }

        // Any failure here leaves the date view empty, because the catch below clears its
        // text. Failures include a null date, a null language, or text that
        // doesn't match the pattern.
        try {
            // Only the exact string "fa" selects the Persian calendar; "FA" or "fa-IR" take the
            // plain branch.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                holder.date.setTypeface(type);

                // parse(String) stops once the pattern is matched and ignores any trailing text,
                // so values that carry seconds or a zone after the minutes still parse.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");

                // The text is read as UTC, so mDate is the instant that this UTC wall time
                // denotes, not the device's local time.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date mDate = simpleDateFormat.parse(navDrawerItems.get(position).getDate());


                PersianDate pdate = new PersianDate(mDate);

                PersianDateFormat pdformater = new PersianDateFormat("l j F Y");
                holder.date.setText(pdformater.format(pdate));

            } else {

                String dateTime = navDrawerItems.get(position).getDate();

                // Keeps only the text before the first 'T'. If there is no 'T', split returns the
                // whole string and it is shown unchanged.
                String date = dateTime.split("T")[0];
                // The "" + concatenation turns a null element into the text "null", though a null
                // dateTime has already thrown at split.
                holder.date.setText("" + date);
            }
        } catch (Exception ignored) {
            holder.date.setText("");
        }

        holder.comment.setText(navDrawerItems.get(position).getComment());

        // Glide targets the holder's own view, so when a row is recycled the avatar request for
        // the new position replaces the old one.
        Glide.with(activity)
                .load(navDrawerItems.get(position).getUserPictureUrl()).thumbnail(1.0f)
                .into(holder.imguser);


        holder.ans_answercount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // These three views are hidden on every bind and nothing else in this class shows them, so
        // no row displays answers.
        holder.answerlayout.setVisibility(View.GONE);
        holder.twoBorder.setVisibility(View.GONE);
        holder.oneBorder.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }


}
