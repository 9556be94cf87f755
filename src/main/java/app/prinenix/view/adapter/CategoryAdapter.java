/*
 * Shows BannerModel entries as square category cards, each with a bold title and an image loaded
 * by Glide. A tap on a card hands its entry to BannerNavigator.open. Card and text colours follow
 * the dark-mode preference. Card and image sizes are fractions of the screen width, with smaller
 * fractions on tablets. The list is kept by reference and read on every bind, count and click.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.BannerNavigator;
import app.prinenix.model.BannerModel;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
    boolean finishing=false;
    ImageLoader imageLoader;
    String isimage;
    int type=1;
    private Activity mContext;
    ArrayList<BannerModel> navDrawerItems;

    public class MyViewHolder extends RecyclerView.ViewHolder {


        public ImageView thumbnail;
        public CardView catLayout;

        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.image);
            catLayout = (CardView) view.findViewById(R.id.catLayout);

        }
    }

    /**
     * The list is stored as given and must not be null, because getItemCount reads its size.
     */
    public CategoryAdapter(Activity mContext, ArrayList<BannerModel> navDrawerItems) {
        this.mContext = mContext;

        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The bold font is loaded from the app's assets on each bind and applied to the title.
        Typeface type = Typeface.createFromAsset(mContext.getAssets(), "fonts/isans_bold.ttf");
        holder.title.setTypeface(type);
        holder.title.setText(navDrawerItems.get(position).getTitle());
        // thumbnail(0.7f) first shows a copy at 70% of the target size while the full image loads.
        Glide.with(mContext)
                .load(navDrawerItems.get(position).getSlideImageUrl())
                .thumbnail(0.7f)
                .into(holder.thumbnail);
        // Both branches set the background and the text colour, so a recycled card never keeps the
        // other theme's colours.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            holder.catLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
        } else{
            holder.catLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.whitee));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText));
        }
        // Sizes are recomputed from the screen width on every bind and truncated to whole pixels.
        // On a 1000 px wide tablet the card is 170 px square with a 65 px image. On a 1000 px wide
        // phone the card is 280 px square with a 130 px image.
        if(((AppController)mContext.getApplicationContext()).getIsTablet(mContext)){
            holder.catLayout.getLayoutParams().width = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth()*0.17);
            holder.catLayout.getLayoutParams().height = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth()*0.17);

            holder.thumbnail.getLayoutParams().width = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth()*0.065);
            holder.thumbnail.getLayoutParams().height = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth()*0.065);
        } else{
            holder.catLayout.getLayoutParams().width = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth()*0.28);
            holder.catLayout.getLayoutParams().height = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth()*0.28);

            holder.thumbnail.getLayoutParams().width = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth()*0.13);
            holder.thumbnail.getLayoutParams().height = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth()*0.13);
        }
        // The listener captures the position given at bind time and looks up the list entry only
        // when the card is clicked.
        holder.catLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BannerNavigator.open(mContext,navDrawerItems.get(position));

            }
        });
    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }




}
