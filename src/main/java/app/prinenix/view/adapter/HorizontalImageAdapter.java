/*
 * Shows banners as square cards in a horizontal list, each with a title and a Glide-loaded slide
 * image sized to 48% of the screen width. Tapping a card whose slide type id equals "1" opens its
 * external URL with an ACTION_VIEW intent; cards of other types do nothing when tapped.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import app.prinenix.model.BannerModel;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class HorizontalImageAdapter extends RecyclerView.Adapter<HorizontalImageAdapter.MyViewHolder> {

    ImageLoader imageLoader;

    private Activity mContext;
    ArrayList<BannerModel> navDrawerItems;
    boolean finishing = false;
    int type;
    String isimage;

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


    public HorizontalImageAdapter(Activity mContext, ArrayList<BannerModel> navDrawerItems, int type) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontalimage_item, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.title.setText(navDrawerItems.get(position).getTitle());

        // Fetched from AppController on the first bind only, then kept in the field for later
        // binds.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        Glide.with(mContext).load(navDrawerItems.get(position)
                .getSlideImageUrl())
                .thumbnail(0.7f)
                .into(holder.thumbnail);

        // Card and image get the same side, 48% of AppController's screen width truncated to int;
        // a 1080 px screen gives 518 px squares. The application context must be an AppController,
        // or the cast throws.
        holder.cardView.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.48);
        holder.cardView.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.48);

        holder.thumbnail.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.48);
        holder.thumbnail.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.48);


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(" typeId", navDrawerItems.get(0).getSlideTypeId() + " -");

                // compareTo returning 0 means the slide type id is exactly "1".
                if (navDrawerItems.get(position).getSlideTypeId().compareTo("1") == 0) {
                    // The URL is handed to the system, which picks an app able to view it.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(navDrawerItems.get(position).getExternalUrl()));
                    mContext.startActivity(i);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }


}
