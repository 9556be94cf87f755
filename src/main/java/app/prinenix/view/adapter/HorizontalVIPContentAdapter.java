/*
 * Binds Content items to horizontal cards that show a title, a relative publish time and an image,
 * sized as fractions of the screen width with separate ratios for tablets and phones. The publish
 * time string is turned into text such as "3 hours ago" by covertTimeToText, using localized unit
 * strings. Colours follow the dark-mode preference held by AppController. Tapping a card opens
 * SignalNewsActivity for club items and SingleNews for all others, passing the item id.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Content;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.activity.SingleNews;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HorizontalVIPContentAdapter extends RecyclerView.Adapter<HorizontalVIPContentAdapter.MyViewHolder> {
    ImageLoader imageLoader;
    String isimage;
    private Activity mContext;
    private TagAdapter tagAdapter;
    ArrayList<Content> navDrawerItems;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout contentLayout;
        TextView title;
        TextView date;
        public ImageView image;
        public CardView cardLayout;
        LinearLayout vipLayout;
        TextView levelText;
        LinearLayout levelLayout;
        public Typeface type;
        RecyclerView tagRecycler;

        public MyViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.cardLayout);
            contentLayout = view.findViewById(R.id.content_layout);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            tagRecycler = view.findViewById(R.id.tagRecycler);
            levelLayout = view.findViewById(R.id.levelLayout);
            vipLayout = view.findViewById(R.id.vipLayout);
            levelText = view.findViewById(R.id.leveltext);
        }
    }


    /**
     * Keeps the caller's list by reference; item count, binding and clicks all read it directly.
     */
    public HorizontalVIPContentAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;

    }

    /**
     * Both language branches inflate widevipcontent2_item, so the same layout is used for every
     * language.
     */
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widevipcontent2_item, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widevipcontent2_item, parent, false);

        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.title.setText(navDrawerItems.get(position).getTitle());
        // The date text comes from covertTimeToText and is null if the publish date cannot be
        // parsed.
        holder.date.setText(covertTimeToText(navDrawerItems.get(position).getPublishDate()));
        Glide.with(mContext)
                .load(navDrawerItems.get(position).getFeaturedImageUrl())
                .thumbnail(1.0f)
                .into(holder.image);

        // In dark mode the title and date share white; in light mode they use two different grey
        // shades.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.whitee));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.date.setTextColor(mContext.getResources().getColor(R.color.grayText3));
        }

        // For a screen width of 1080, a tablet gets a 237-high, 388-wide image (0.22 and 0.36 of
        // the width), while a phone gets 324 by 583 (0.30 and 0.54). The card width always equals
        // the image width.
        if (((AppController) mContext.getApplicationContext()).getIsTablet(mContext)) {

            holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.22);
            holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.36);
            holder.cardLayout.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.36);
        } else {
            holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.30);
            holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.54);
            holder.cardLayout.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.54);
        }

        // The font is loaded from assets on each bind and applied to both the date and the title.
        Typeface danaFaNum = Typeface.createFromAsset(mContext.getAssets(), "fonts/DanaFaNum.ttf");
        holder.date.setTypeface(danaFaNum);
        holder.title.setTypeface(danaFaNum);
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Intent intent;
                // isClub alone picks the target screen; both screens receive the same "id" extra.
                if (navDrawerItems.get(position).isClub()) {
                    intent = new Intent(mContext, SignalNewsActivity.class);

                } else {
                    intent = new Intent(mContext, SingleNews.class);
                }
                intent.putExtra("id", navDrawerItems.get(position).getId());
                mContext.startActivity(intent);


            }
        });


    }


    /**
     * Parses an ISO-like "yyyy-MM-dd'T'HH:mm:ss" string in the default time zone and subtracts it
     * from the current time. It reports the largest unit that fits: seconds under 60, minutes
     * under 60, hours under 24, then days, weeks, months or years. Each count is truncated and
     * followed by a localized unit and the "ago" string. Returns null when parsing fails.
     */
    public String covertTimeToText(String dataDate) {
        String convTime = null;
        String suffix = mContext.getString(R.string.ago);

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date pasTime = dateFormat.parse(dataDate);

            Date nowTime = new Date();

            long dateDiff = nowTime.getTime() - pasTime.getTime();

            long second = TimeUnit.MILLISECONDS.toSeconds(dateDiff);
            long minute = TimeUnit.MILLISECONDS.toMinutes(dateDiff);
            long hour = TimeUnit.MILLISECONDS.toHours(dateDiff);
            long day = TimeUnit.MILLISECONDS.toDays(dateDiff);

            // Worked values: a 90-second gap gives 1 minute; a 5-hour gap gives 5 hours.
            if (second < 60) {
                convTime = second + " " + mContext.getString(R.string.second) + " " + suffix;
            } else if (minute < 60) {
                convTime = minute + " " + mContext.getString(R.string.minute) + " " + suffix;
            } else if (hour < 24) {
                convTime = hour + " " + mContext.getString(R.string.hour) + " " + suffix;
            } else if (day >= 7) {
                if (day > 360) {
                    // A year is counted as 360 days and a month as 30 in this conversion.
                    convTime = (day / 360) + " " + mContext.getString(R.string.year) + " " + suffix;
                } else if (day > 30) {
                    convTime = (day / 30) + " " + mContext.getString(R.string.month) + " " + suffix;
                } else {
                    convTime = (day / 7) + " " + mContext.getString(R.string.week) + " " + suffix;
                }

            } else if (day < 7) {
                convTime = day + " " + mContext.getString(R.string.daus) + " " + suffix;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("ConvTimeE", e.getMessage());
        }

        return convTime;
    }


    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }
}
