/*
 * Shows banner slides as image cards sized by how many slides there are and by device type, and
 * turns a tap on a card into navigation chosen by the slide's type id. onCreateViewHolder inflates
 * one card per holder, and MyViewHolder caches its views. onBindViewHolder then loads the image
 * with Glide, sizes the card from the screen width kept by AppController, and installs the click
 * handler. The slide list is shared with the caller by reference, so getItemCount reports whatever
 * the list holds at that moment.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.model.BannerModel;
import app.prinenix.view.activity.GemsActivity;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.activity.SingleNews;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class WideSliderAdapter extends RecyclerView.Adapter<WideSliderAdapter.MyViewHolder> {
    String isimage;
    ImageLoader imageLoader;
    /**
     * Slides in display order. The constructor stores the caller's list itself, not a copy.
     */
    ArrayList<BannerModel> navDrawerItems;
    /**
     * The Activity is used for Glide, to reach AppController through getApplicationContext, and as
     * the context for every screen a click opens.
     */
    private Activity mContext;
    public WideSliderAdapter(Activity mContext, ArrayList<BannerModel> articles) {
        this.mContext = mContext;
        navDrawerItems = articles;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slide, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // thumbnail(0.5f) shows a half-resolution version of the same image while the full one
        // loads.
        Glide.with(mContext).load(navDrawerItems.get(position).getSlideImageUrl()).thumbnail(0.5f).into(holder.image);
        // With more than one slide, each card takes three quarters of the screen width, so part of
        // the next card stays in view. For example, a screen width of 1080 gives 810 by 442,
        // because 1080 × 0.41 = 442.8 is truncated by the int cast.
        if(navDrawerItems.size() > 1) {
            holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.41);
            holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.75);


            holder.maincontent.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.41);
            holder.maincontent.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.75);
        } else {
            // A single slide is sized to almost the full width, with a flatter ratio on tablets.
            // The outer layout is set slightly wider than the image, which leaves a margin around
            // it.
            if(((AppController) mContext.getApplicationContext()).getIsTablet(mContext)) {
                holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.38);
                holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.88);


                holder.maincontent.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.38);
                holder.maincontent.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.9);
            } else {
                // On a phone with a screen width of 1080, the image becomes 1015 by 529 and the
                // container 1026 by 529 (1080 × 0.95 = 1026).
                holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.49);
                holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.94);


                holder.maincontent.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.49);
                holder.maincontent.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.95);
            }

        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("slide id",navDrawerItems.get(position).getSlideTypeId()+"-- ");

                // Type ids are compared as strings, so the id must be non-null. "1" opens the
                // external URL in a custom tab, "2" a single news item, "3" a list and "4" a
                // landing page. "5" opens the league section through HomeNavigator, "6" opens the
                // gems screen, and any other id leaves only the log line.
                if(navDrawerItems.get(position).getSlideTypeId().compareTo("1") == 0) {
                    CustomTabs.openTab(mContext,navDrawerItems.get(position).getExternalUrl());
                }
                else if(navDrawerItems.get(position).getSlideTypeId().compareTo("2") == 0) {

                    Intent i = new Intent(mContext, SingleNews.class);
                    i.putExtra("id", navDrawerItems.get(position).getInternalId());
                    mContext.startActivity(i);
                }
                else if(navDrawerItems.get(position).getSlideTypeId().compareTo("3") == 0) {
                    Intent i = new Intent(mContext, ListActivity.class);
                    i.putExtra("contentId", navDrawerItems.get(position).getInternalId());
                    i.putExtra("contentTitle", navDrawerItems.get(position).getTitle());
                    // The "tag" extra is added only when the internal string is non-empty, so the
                    // list screen gets no tag extra at all when it is empty.
                    if(navDrawerItems.get(position).getInternalString().compareTo("") != 0)
                        i.putExtra("tag", navDrawerItems.get(position).getInternalString());

                    mContext.startActivity(i);
                }
                else if(navDrawerItems.get(position).getSlideTypeId().compareTo("4") == 0) {
                    Intent i = new Intent(mContext, LandingActivity.class);
                    i.putExtra("id", navDrawerItems.get(position).getInternalId());
                    i.putExtra("title", navDrawerItems.get(position).getTitle());
                    // Unlike type 3, this passes the internal string even when it is empty.
                    i.putExtra("string", navDrawerItems.get(position).getInternalString());

                    mContext.startActivity(i);
                }
                else if(navDrawerItems.get(position).getSlideTypeId().compareTo("5") == 0) {
                    HomeNavigator.open(mContext,"league");
                }
                else if(navDrawerItems.get(position).getSlideTypeId().compareTo("6") == 0) {
                    Intent i = new Intent(mContext, GemsActivity.class);

                    mContext.startActivity(i);
                }


            }
        });


    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }


    /**
     * Finds the card's views once per inflated layout, so each bind only sets data and sizes.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public Typeface type;
        public ImageView image;
        public LinearLayout maincontent;
        CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            maincontent = (LinearLayout) view.findViewById(R.id.main_content);
            image = (ImageView) view.findViewById(R.id.image);
            cardView = (CardView) view.findViewById(R.id.card_view);
        }
    }
}
