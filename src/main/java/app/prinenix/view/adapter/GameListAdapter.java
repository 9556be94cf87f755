/*
 * Binds current Game records into cards with a photo, prize, date, subtitle and registration
 * count, and opens SingleGame for a tapped card. onCreateViewHolder picks the fa or English item
 * layout, MyViewHolder caches its views, and onBindViewHolder fills them from the Game at the
 * given position, loading the photo with Glide. Language and dark mode come from the AppController
 * preferences on each bind. The list given to the constructor is held by reference and read
 * directly.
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
import app.prinenix.helper.Lang;
import app.prinenix.model.Game;
import app.prinenix.view.activity.SingleGame;
import app.prinenix.view.fragment.CurrentGameListFragment;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.MyViewHolder> {
    String isimage;
    ImageLoader imageLoader;
    public boolean showAd = false;
    ArrayList<Game> navDrawerItems;
    private TagAdapter tagAdapter;
    private Activity mContext;

    /**
     * Both layouts must contain each id looked up below, since a missing one leaves a null field
     * that throws on the first bind using it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout prizeLayout;
        public ImageView image;
        public Typeface type;
        public RelativeLayout maincontent;
        public ImageView usersImg;
        TextView prize, dateTitle, attends, subtitle;
        CardView cardView;
        LinearLayout linear_container;
        View colorStatus;

        public MyViewHolder(View view) {
            super(view);
            maincontent = (RelativeLayout)view.findViewById(R.id.contentlayout);
            prizeLayout = (LinearLayout)view.findViewById(R.id.prizeLayout);
            linear_container = (LinearLayout) view.findViewById(R.id.linear_container);
            cardView = (CardView)view.findViewById(R.id.cardView);
            prize = (TextView) view.findViewById(R.id.prize);
            dateTitle = (TextView) view.findViewById(R.id.dateTitle);
            attends = (TextView) view.findViewById(R.id.attends);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            colorStatus = (View) view.findViewById(R.id.colorStatus);
            usersImg= (ImageView) view.findViewById(R.id.usersImg);
            image = (ImageView) view.findViewById(R.id.image);
        }
    }


    /**
     * Leaves showAd at its default of false.
     */
    public GameListAdapter(Activity mContext, ArrayList<Game> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public GameListAdapter(Activity mContext, ArrayList<Game> navDrawerItems, boolean showAd) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.showAd = showAd;
    }

    /**
     * Any language value other than exactly "fa" gets the English layout; holders keep the layout
     * they were created with.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gamelistnew_item, parent, false);

        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gamelistnew_item_en, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Glide loads this position's photo into the reused ImageView, replacing the previous
        // item's request; thumbnail(1.0f) requests a thumbnail at the full target size.
        Glide.with(mContext).load(navDrawerItems.get(position).getGamePhotoUrl()).thumbnail(1.0f).into(holder.image);
        holder.prize.setText(navDrawerItems.get(position).getGamePrizeTitle());
        holder.dateTitle.setText(navDrawerItems.get(position).getGameDateTitle());
        // A subtitle counts as absent when it is empty or the literal text "null". Only fa sets a
        // fallback. English clears the view.
        if (navDrawerItems.get(position).getSubtitle().compareTo("")!=0 && navDrawerItems.get(position).getSubtitle().compareTo("null")!=0){
            holder.subtitle.setText(navDrawerItems.get(position).getSubtitle());
        }else{
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                holder.subtitle.setText(Lang.t("مسابقه ", "Contest ")+ navDrawerItems.get(position).getGamePrizeTitle());
            } else {
                holder.subtitle.setText("");
            }
        }
        // English appends a space so the argument is a String, whatever type the registered count
        // has.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            holder.attends.setText(navDrawerItems.get(position).getGameTotalRegistered() +(Lang.t(" نفر", " people")));
        } else {
            holder.attends.setText(navDrawerItems.get(position).getGameTotalRegistered() +" ");
        }

        // Only Coins games get green; every other prize type gets gold, the reverse of the rule in
        // GameHistoryListAdapter, where only Shiba is gold.
        if (navDrawerItems.get(position).getGamePrizeType().compareTo("Coins")==0){
            holder.prizeLayout.setBackgroundResource(R.drawable.radiusgreenlow);
        }else {
            holder.prizeLayout.setBackgroundResource(R.drawable.radiusgoldlow);
        }
        // colorStatus marks registration: green when the user registered, and light grey
        // otherwise. Both cases are set, since holders are recycled.
        if (navDrawerItems.get(position).getUserRegistered() == true) {
            holder.colorStatus.setBackgroundColor(mContext.getResources().getColor(R.color.green));
        } else {
            holder.colorStatus.setBackgroundColor(mContext.getResources().getColor(R.color.verylightgray));
        }

        // Both branches set every recoloured view, so a holder reused after a mode change still
        // matches. The prize text is whitee in both modes.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.dateTitle.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.prize.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.attends.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.subtitle.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.usersImg.setImageResource(R.drawable.users_white);
        } else {
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.dateTitle.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.prize.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.attends.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.subtitle.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.usersImg.setImageResource(R.drawable.users_gray);
        }
        // The photo is forced to a square 13% of the screen width: for a width of 1080, both sides
        // become (int) 140.4 = 140.
        holder.image.getLayoutParams().width =(int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.13);
        holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.13);
        // Unlike the history list, the whole card takes the tap here, and the item is read through
        // the captured position.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, SingleGame.class);
                // sending data to new activity
                i.putExtra("id", navDrawerItems.get(position).getId());
                // Raised before SingleGame starts, like in GameHistoryListAdapter, so
                // CurrentGameListFragment finds it set when it next reads it.
                CurrentGameListFragment.resumeData = true;
                mContext.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the size live from the shared list.
        return navDrawerItems.size();
    }
}
