/*
 * Shows BannerModel slides as image cards in a RecyclerView, and on tap opens a destination chosen
 * by the slide's type id. Card backgrounds follow the dark-mode preference. Image and container
 * sizes are fractions of the screen width. When the list has more than one slide, each card is
 * smaller so neighbours stay visible; a single slide nearly fills the width. The list is kept by
 * reference and read again on each bind and click.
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
import app.prinenix.model.BannerModel;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.activity.SingleNews;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CircleCategoryAdapter extends RecyclerView.Adapter<CircleCategoryAdapter.MyViewHolder> {

    ImageLoader imageLoader;
    String isimage;

    private Activity mContext;
    ArrayList<BannerModel> navDrawerItems;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        public ImageView image;
        public LinearLayout maincontent;

        public Typeface type;

        public MyViewHolder(View view) {
            super(view);
            maincontent = (LinearLayout) view.findViewById(R.id.main_content);
            image = (ImageView) view.findViewById(R.id.image);
            cardView=view.findViewById(R.id.card_view);
        }
    }





    /**
     * The list is stored as given and must not be null, because getItemCount reads its size.
     */
    public CircleCategoryAdapter(Activity mContext, ArrayList<BannerModel> navDrawerItems) {


        this.mContext = mContext;

        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_slide, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
// Both branches set the card background, so a recycled card always matches the current theme.
if(AppController.getInstance().getPrefManger().getIsDarkMode()){
    holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
}else{
    holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.whitee));
}
        // thumbnail(0.5f) shows a half-size copy while the full slide image loads.
        Glide.with(mContext)
                .load(navDrawerItems.get(position).getSlideImageUrl())
                .thumbnail(0.5f)
                .into(holder.image);
        // The layout depends on the list size, not the position. On a 1000 px wide screen, several
        // slides give a 580x360 image in a 600x360 container. A single slide gives a 910x410 image
        // in a 930x420 container, so the container is always slightly larger than the image.
        if(navDrawerItems.size()>1){
            holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.36);
            holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.58);

            holder.maincontent.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.36);
            holder.maincontent.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.6);

        }else{
            holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.41);
            holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.91);

            holder.maincontent.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.42);
            holder.maincontent.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.93);

        }

        // The click handler reads the list entry at click time for the position captured at bind
        // time.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("slide id",navDrawerItems.get(position).getSlideTypeId()+"-- ");
               // The type id must not be null, because compareTo is called on it. "1" opens the
               // external URL through CustomTabs.openTab. "2" starts SingleNews with the internal
               // id under "id". "3" starts ListActivity with it under "contentId". "4" starts
               // LandingActivity with the id and the title. Any other value does nothing.
               if(navDrawerItems.get(position).getSlideTypeId().compareTo("1")==0){
                        CustomTabs.openTab(mContext,navDrawerItems.get(position).getExternalUrl());
               }else if(navDrawerItems.get(position).getSlideTypeId().compareTo("2")==0){
                   Intent intent = new Intent(mContext, SingleNews.class);
                   intent.putExtra("id", navDrawerItems.get(position).getInternalId());
                   mContext.startActivity(intent);
               }else if(navDrawerItems.get(position).getSlideTypeId().compareTo("3")==0){
                   Intent intent = new Intent(mContext, ListActivity.class);
                   intent.putExtra("contentId", navDrawerItems.get(position).getInternalId());
                   mContext.startActivity(intent);
               }else if(navDrawerItems.get(position).getSlideTypeId().compareTo("4")==0){
                   Intent intent = new Intent(mContext, LandingActivity.class);
                   intent.putExtra("id", navDrawerItems.get(position).getInternalId());
                   intent.putExtra("title", navDrawerItems.get(position).getTitle());
                   mContext.startActivity(intent);
               }

            }
        });

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }




}
