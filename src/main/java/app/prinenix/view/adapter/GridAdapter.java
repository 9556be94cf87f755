/*
 * Shows banner items as square image tiles with a title and turns a tap into one of four actions,
 * chosen by the item's slide type. onBindViewHolder loads each image with Glide, sizes the card
 * and image from the screen width, and attaches the tap handler. The handler reads the tapped
 * BannerModel and either opens its external URL or starts SingleNews, ListActivity or
 * LandingActivity with extras taken from that banner.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.model.BannerModel;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.activity.SingleNews;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.MyViewHolder> {
    String isimage;
    ImageLoader imageLoader;
    boolean finishing = false;
    ArrayList<BannerModel> navDrawerItems;
    int type;
    private Activity mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView thumbnail;
        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnailimg);
            cardView = (CardView) view.findViewById(R.id.cardView);

        }
    }


    /**
     * Keeps the list by reference and stores type as given; mContext must be an Activity whose
     * application object is an AppController, for the width casts below.
     */
    public GridAdapter(Activity mContext, ArrayList<BannerModel> navDrawerItems, int type) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.title.setText(navDrawerItems.get(position).getTitle());

        // The Volley image loader is fetched from AppController on the first bind and kept for
        // later binds; the images themselves go through Glide below.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        // thumbnail(0.7f) asks Glide for a 70%-size version of the same image while the full one
        // loads.
        Glide.with(mContext).load(navDrawerItems.get(position).getSlideImageUrl()).thumbnail(0.7f).into(holder.thumbnail);
        // Card and image are both forced to a square of 48% of the screen width: for a width of
        // 1080, each side is (int) 518.4 = 518, so two tiles take 96% of the width.
        holder.cardView.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.48);
        holder.cardView.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.48);
        holder.thumbnail.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.48);
        holder.thumbnail.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.48);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(" typeId", navDrawerItems.get(0).getSlideTypeId()+" -");
                // Slide type "1" hands the external URL to CustomTabs.openTab. A type other than
                // "1" to "4" matches no branch, so the tap does nothing.
                if (navDrawerItems.get(position).getSlideTypeId().compareTo("1") == 0) {
                    CustomTabs.openTab(mContext, navDrawerItems.get(position).getExternalUrl());
                } else if (navDrawerItems.get(position).getSlideTypeId().compareTo("2") == 0) {
                    // Type "2" starts SingleNews with no extras.
                    Intent i = new Intent(mContext, SingleNews.class);
                    mContext.startActivity(i);
                } else if (navDrawerItems.get(position).getSlideTypeId().compareTo("3") == 0) {
                    // Type "3" passes the internal id and the title as contentId and contentTitle.
                    Intent i = new Intent(mContext, ListActivity.class);
                    i.putExtra("contentId", navDrawerItems.get(position).getInternalId());
                    i.putExtra("contentTitle", navDrawerItems.get(position).getTitle());

                    // The tag extra is added only for a non-empty internal string, so ListActivity
                    // gets no "tag" key at all otherwise.
                    if (navDrawerItems.get(position).getInternalString().compareTo("") != 0) {
                        i.putExtra("tag", navDrawerItems.get(position).getInternalString());
                    }
                    mContext.startActivity(i);
                } else if (navDrawerItems.get(position).getSlideTypeId().compareTo("4") == 0) {
                    // Type "4" passes the same internal id and title, but under the keys id and
                    // title.
                    Intent i = new Intent(mContext, LandingActivity.class);
                    i.putExtra("id", navDrawerItems.get(position).getInternalId());
                    i.putExtra("title", navDrawerItems.get(position).getTitle());
                    mContext.startActivity(i);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the size live from the shared list; an empty list shows no tiles.
        return navDrawerItems.size();
    }
}
