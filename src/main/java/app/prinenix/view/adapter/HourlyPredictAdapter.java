/*
 * Binds a list of Crypto items to cards showing icon, name and a go or checked icon, and opens a
 * detail screen on tap. The type field picks the mode: 0 (the default) reads the hourly-vote flag
 * and opens SingleHourlyCrypto, while any other value reads the "already voted" flag and opens
 * SingleDailyCrypto. The whole Crypto item is passed as the "item" extra, so the detail screen
 * receives the object, not an id.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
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
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.SingleDailyCrypto;
import app.prinenix.view.activity.SingleHourlyCrypto;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class HourlyPredictAdapter extends RecyclerView.Adapter<HourlyPredictAdapter.MyViewHolder> {

    /**
     * 0 means hourly mode; every nonzero value is treated as daily mode by both onBindViewHolder
     * and the click handler.
     */
    public int type = 0;
    ArrayList<Crypto> navDrawerItems;
    ImageLoader imageLoader;
    String isimage;
    private TagAdapter tagAdapter;
    private Activity mContext;

    /**
     * Leaves type at 0, so this constructor always gives hourly mode.
     */
    public HourlyPredictAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public HourlyPredictAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems, int type) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.type = type;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layout is chosen per created holder from the stored language: "hourlypredict_item" for
        // "fa", "hourlypredict_item_en" for anything else.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hourlypredict_item, parent, false);

            return new MyViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hourlypredict_item_en, parent, false);

            return new MyViewHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        Glide.with(mContext).load(navDrawerItems.get(position).getIcon()).thumbnail(1.0f).into(holder.image);

        // The DIN bold font is created from assets again on every bind.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINBold.ttf");
        holder.title.setText(navDrawerItems.get(position).getName());
        holder.title.setTypeface(tf);

        // Square icon plus content height, as truncated fractions of screen width. Phone at 1080
        // px: icon 0.21*1080 = 226 square, content 0.32*1080 = 345 high. Tablet at 1600 px: icon
        // 176 square, content 320 high.
        if(((AppController)this.mContext.getApplicationContext()).getIsTablet(this.mContext)){
            holder.image.getLayoutParams().height = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.11);
            holder.image.getLayoutParams().width = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.11);
            holder.maincontent.getLayoutParams().height = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.2);
        }else{
            holder.image.getLayoutParams().height = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.21);
            holder.image.getLayoutParams().width = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.21);


            holder.maincontent.getLayoutParams().height = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.32);
        }

        // Shows checked2 when the user has voted in the current mode, go_button otherwise; both
        // branches set an image, so a recycled row never keeps a stale icon.
        if(type==0){
            if(navDrawerItems.get(position).isUserHourlyVoted()){
                holder.goImg.setImageResource(R.drawable.checked2);
            }else{
                holder.goImg.setImageResource(R.drawable.go_button);
            }
        }else{
            if(navDrawerItems.get(position).isVotedAleardy()){
                holder.goImg.setImageResource(R.drawable.checked2);
            }else{
                holder.goImg.setImageResource(R.drawable.go_button);
            }
        }


        // The content background follows the dark-mode preference read at bind time.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            holder.maincontent.setBackgroundColor(mContext.getResources().getColor(R.color.darkestGray));
        }else{
            holder.maincontent.setBackgroundColor(mContext.getResources().getColor(R.color.lightestGray));
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==0){
                    Intent intent = new Intent(mContext, SingleHourlyCrypto.class);
                    // putExtra with an object compiles only if Crypto is Serializable or
                    // Parcelable.
                    intent.putExtra("item",navDrawerItems.get(position));
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext, SingleDailyCrypto.class);
                    intent.putExtra("item",navDrawerItems.get(position));
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }

    /**
     * Holds the row views looked up once at creation; maincontent is the layout that is resized
     * and recolored on bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public Typeface type;
        public ImageView image;
        public ImageView goImg;
        CardView cardView;
        TextView title;
        public RelativeLayout maincontent;


        public MyViewHolder(View view) {
            super(view);
            maincontent = (RelativeLayout)view.findViewById(R.id.contentlayout);
            image = (ImageView) view.findViewById(R.id.image);
            goImg = (ImageView) view.findViewById(R.id.go);
            cardView = (CardView) view.findViewById(R.id.cardLayout);

            title = (TextView) view.findViewById(R.id.title);


        }
    }
}
