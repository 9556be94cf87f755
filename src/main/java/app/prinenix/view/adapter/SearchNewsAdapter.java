/*
 * Lists Content items as news rows with a featured image, a title, a VIP marker and a difficulty
 * level, picking a Persian or other row layout from the app language. Image and container sizes
 * come from the screen width on each bind, and each state-dependent view is set both ways so
 * recycled rows start clean. Tapping a row opens SignalNewsActivity for club items or SingleNews
 * otherwise, passing the item's id.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class SearchNewsAdapter extends RecyclerView.Adapter<SearchNewsAdapter.MyViewHolder> {
    ImageLoader imageLoader;
    String isimage;
    ArrayList<Content> navDrawerItems;
    private Activity mContext;
    private TagAdapter tagAdapter;


    public SearchNewsAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }


    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = null;
        // Only the exact language value "fa" picks recyclerimg_item; any other value gets
        // recyclerimg_item_en.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerimg_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerimg_item_en, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();

        // thumbnail(1.0f) requests a full-size thumbnail alongside the main load; grayicon stands
        // in while loading and on error.
        Glide.with(mContext)
                .load(navDrawerItems.get(position).getFeaturedImageUrl())
                .apply(requestOptions)
                .thumbnail(1.0f)
                .into(holder.image);


        holder.title.setText(navDrawerItems.get(position).getTitle());
        // Sizes scale with screen width: at 1080 px the image is 270 px tall and 345 px wide
        // (345.6 truncated), and the clickable container is 291 px tall. The cast assumes the
        // application object is an AppController.
        holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.25);
        holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.32);
        holder.maincontent.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.27);


        // The preference is read on every bind, so rows bound after a theme switch get the
        // matching title color.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText));
        }

        if (navDrawerItems.get(position).isVip()) {
            holder.vipLayout.setVisibility(View.VISIBLE);
        } else {
            holder.vipLayout.setVisibility(View.GONE);
        }

        // Recycled views may still show the previous item's level
        holder.levelLayout.setVisibility(View.GONE);
        // Only the exact, case-sensitive values Elementary, Intermediate and Advanced show a
        // level; null, empty or any other value leaves the level hidden, as set just above.
        if (navDrawerItems.get(position).getLevel() != null && navDrawerItems.get(position).getLevel().compareTo("") != 0) {
            if (navDrawerItems.get(position).getLevel().compareTo("Elementary") == 0) {
                holder.levelLayout.setVisibility(View.VISIBLE);
                holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.easy));
                holder.levelText.setText(mContext.getString(R.string.easy));

            } else if (navDrawerItems.get(position).getLevel().compareTo("Intermediate") == 0) {
                holder.levelLayout.setVisibility(View.VISIBLE);
                holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.medium));
                holder.levelText.setText(mContext.getString(R.string.medium));

            } else if (navDrawerItems.get(position).getLevel().compareTo("Advanced") == 0) {
                holder.levelLayout.setVisibility(View.VISIBLE);
                holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.hard));
                holder.levelText.setText(mContext.getString(R.string.hard));
            }
        }


        holder.maincontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = null;
                // The click reads whatever item sits, at click time, at the position captured when
                // the row was bound.
                if (navDrawerItems.get(position).isClub()) {
                    i = new Intent(mContext, SignalNewsActivity.class);

                } else {
                    i = new Intent(mContext, SingleNews.class);

                }

                // Both target activities receive the item's id under the extra key "id".
                i.putExtra("id", navDrawerItems.get(position).getId());
                mContext.startActivity(i);

            }


        });


    }


    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public Typeface type;
        public RelativeLayout maincontent;
        public ImageView image;
        CardView cardView;
        TextView title, levelText;
        RecyclerView tagRecycler;
        LinearLayout levelLayout, vipLayout;


        /**
         * Views are found with the generic findViewById, so each lookup takes the type of the
         * field it is assigned to; onBindViewHolder expects the views it uses to exist in both row
         * layouts.
         */
        public MyViewHolder(View view) {
            super(view);
            maincontent = view.findViewById(R.id.contentlayout);
            image = view.findViewById(R.id.image);
            cardView = view.findViewById(R.id.card_view);
            title = view.findViewById(R.id.title);
            tagRecycler = (RecyclerView) view.findViewById(R.id.tagRecycler);
            levelLayout = view.findViewById(R.id.levelLayout);
            vipLayout = view.findViewById(R.id.vipLayout);
            levelText = view.findViewById(R.id.leveltext);


        }
    }


}
