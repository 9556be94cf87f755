/*
 * Shows past winners as cards with name, rank, prize, balance, profit and avatar. Like the other
 * winner list, it picks the row layout from the language preference when a holder is created and
 * the card colors from the dark-mode preference on every bind. The text is built from the Friend
 * fields, with Lang.t supplying the localized words placed around the values.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Friend;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WinnerHistoryAdapter extends RecyclerView.Adapter<WinnerHistoryAdapter.MyViewHolder> {
    String isimage;
    ImageLoader imageLoader;
    private final Activity activity;
    private final ArrayList<Friend> navDrawerItems;
    boolean gotoProfile = true;

    public WinnerHistoryAdapter(Activity context, ArrayList<Friend> navDrawerItems) {
        this.activity = context;
        this.navDrawerItems = navDrawerItems;

    }
    public WinnerHistoryAdapter(Activity context, ArrayList<Friend> navDrawerItems, boolean gotoprofile) {
        this.activity = context;
        this.navDrawerItems = navDrawerItems;
        this.gotoProfile = gotoprofile;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View view;
        // "fa" gets the history-specific layout. Every other language inflates winner_item_en, the
        // same row layout WinnerAdapter uses, and MyViewHolder looks up the same ids in either
        // one.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.winner_history_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.winner_item_en, parent, false);
        }

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Typeface.createFromAsset(activity.getAssets(), "fonts/DINMedium.ttf");
        holder.username.setText(navDrawerItems.get(position).getName());
        holder.rank.setText(navDrawerItems.get(position).getRank());
        holder.point.setText(Lang.t("برنده ","Winner ")+navDrawerItems.get(position).getPrize());
        // The balance line is the Lang.t label followed by "$" and the coin value, so a coin value
        // of 12.5 ends in "$12.5".
        holder.currency.setText(Lang.t("موجودی: ","Balance: ")+"$"+navDrawerItems.get(position).getCoin());

        // The profit line puts "$" before the benefits value and the localized word after it, so
        // 40 becomes "$40" plus that word.
        holder.totalBenefit.setText("$"+navDrawerItems.get(position).getBenefits()+Lang.t(" سود"," profit"));

        // The literal text "null" means there is no avatar. The pending Glide request is cleared
        // so an earlier row's load cannot replace the placeholder, and getImage must be non-null
        // because compareTo is called on it.
        if(navDrawerItems.get(position).getImage().compareTo("null") != 0) {
            Glide.with(activity).load(navDrawerItems.get(position).getImage()).thumbnail(1.0f).into(holder.userImg);
        } else {
            Glide.with(activity).clear(holder.userImg);
            holder.userImg.setImageResource(R.drawable.ic_user);
        }
        // Each branch sets the card color and the name, rank, prize and balance text colors, so a
        // recycled holder takes the current theme for all of them.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.cardInfo.setCardBackgroundColor(activity.getResources().getColor(R.color.darkestGray));
            holder.username.setTextColor(activity.getResources().getColor(R.color.white));
            holder.rank.setTextColor(activity.getResources().getColor(R.color.white));
            holder.point.setTextColor(activity.getResources().getColor(R.color.white));
            holder.currency.setTextColor(activity.getResources().getColor(R.color.white));
        }else {
            holder.cardInfo.setCardBackgroundColor(activity.getResources().getColor(R.color.lightestGray));
            holder.rank.setTextColor(activity.getResources().getColor(R.color.grayText2));
            holder.username.setTextColor(activity.getResources().getColor(R.color.grayText2));
            holder.point.setTextColor(activity.getResources().getColor(R.color.grayText2));
            holder.currency.setTextColor(activity.getResources().getColor(R.color.grayText2));
        }

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }


    /**
     * Looks up the five text views, the avatar, the container and the card once per inflated row,
     * so binding only assigns values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public Typeface type;
        public TextView username,point,rank,totalBenefit,currency;
        public NetworkImageView image;
        CircleImageView userImg;
        RelativeLayout item_container;
        RelativeLayout thumblayout;
        CardView cardInfo;

        public MyViewHolder(View view) {
            super(view);
            username = (TextView) view.findViewById(R.id.username);
            rank = (TextView) view.findViewById(R.id.rank);
            point = (TextView) view.findViewById(R.id.point);
            totalBenefit = (TextView) view.findViewById(R.id.totalBenefit);
            currency = (TextView) view.findViewById(R.id.currency);
            userImg = (CircleImageView) view.findViewById(R.id.userimg);
            item_container = view.findViewById(R.id.item_container);
            cardInfo = (CardView) view.findViewById(R.id.cardInfo);
        }
    }
}
