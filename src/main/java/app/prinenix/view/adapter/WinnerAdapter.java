/*
 * Lists prize winners as cards showing name, avatar and a prize label whose wording depends on the
 * prize type and the app language, and can open a winner's public profile on tap. The language
 * preference picks the row layout when a holder is created and the label wording when it is bound.
 * On every bind, the dark-mode preference picks the card and text colors. AppController supplies
 * both preferences and the screen width used to size each card. gotoProfile, fixed at
 * construction, decides whether taps are wired up.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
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
import app.prinenix.view.profile.PublicProfileActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WinnerAdapter extends RecyclerView.Adapter<WinnerAdapter.MyViewHolder> {
    String isimage;
    ImageLoader imageLoader;
    private final Activity activity;
    private final ArrayList<Friend> navDrawerItems;
    /**
     * Defaults to true for the two-argument constructor; only the three-argument constructor can
     * switch profile opening off.
     */
    boolean gotoProfile = true;

    public WinnerAdapter(Activity context, ArrayList<Friend> navDrawerItems) {
        this.activity = context;
        this.navDrawerItems = navDrawerItems;

    }
    public WinnerAdapter(Activity context, ArrayList<Friend> navDrawerItems, boolean gotoprofile) {
        this.activity = context;
        this.navDrawerItems = navDrawerItems;
        this.gotoProfile = gotoprofile;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view;
        // The language is read for each new holder, so holders that already exist keep the layout
        // they were inflated with.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.winner_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.winner_item_en, parent, false);
        }
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Typeface.createFromAsset(activity.getAssets(), "fonts/DINMedium.ttf");
        // Under "fa" the suffixes come from Lang.t with a pair of texts, while the other branch
        // uses fixed English words. Prize types are matched exactly and case-sensitively, so the
        // type must be non-null. "Withdraw" shows a fixed message with no value, and an unknown
        // type shows the bare value.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            if(navDrawerItems.get(position).getPrizeType().compareTo("Coins") == 0){

                holder.point.setText(navDrawerItems.get(position).getPrizeValue() + Lang.t(" کوین"," coins"));
            }
            else if(navDrawerItems.get(position).getPrizeType().compareTo("Gems") == 0) {
                holder.point.setText(navDrawerItems.get(position).getPrizeValue() +Lang.t(" جم"," gems"));
            }
            else if(navDrawerItems.get(position).getPrizeType().compareTo("Withdraw") == 0) {
                holder.point.setText(Lang.t("فعال شدن شرط برداشت","Withdrawal condition unlocked"));
            }
            else if(navDrawerItems.get(position).getPrizeType().compareTo("ETH") == 0) {
                holder.point.setText(navDrawerItems.get(position).getPrizeValue() + Lang.t(" اتریوم"," ETH"));
            }
            else if(navDrawerItems.get(position).getPrizeType().compareTo("TRX") == 0) {
                holder.point.setText(navDrawerItems.get(position).getPrizeValue() + Lang.t(" ترون"," TRX"));
            }
            else if(navDrawerItems.get(position).getPrizeType().compareTo("Shiba") == 0) {
                holder.point.setText(navDrawerItems.get(position).getPrizeValue() + Lang.t(" شیبا"," SHIB"));
            }
            else {
                // Adding the value to "" turns it into text, so setText receives a string.
                holder.point.setText(""+navDrawerItems.get(position).getPrizeValue());
            }
        }else {
            if(navDrawerItems.get(position).getPrizeType().compareTo("Coins") == 0){

                holder.point.setText(navDrawerItems.get(position).getPrizeValue() +" Coins");
            }
            else if(navDrawerItems.get(position).getPrizeType().compareTo("Gems") == 0) {
                holder.point.setText(navDrawerItems.get(position).getPrizeValue() +" Gems");
            }
            else if(navDrawerItems.get(position).getPrizeType().compareTo("Withdraw") == 0) {
                holder.point.setText("Activation of withdrawal");
            }
            else if(navDrawerItems.get(position).getPrizeType().compareTo("ETH") == 0) {
                holder.point.setText(navDrawerItems.get(position).getPrizeValue() + " ETH");
            }
            else if(navDrawerItems.get(position).getPrizeType().compareTo("Shiba") == 0) {
                holder.point.setText(navDrawerItems.get(position).getPrizeValue() + " Shiba");
            }
            else if(navDrawerItems.get(position).getPrizeType().compareTo("TRX") == 0) {
                holder.point.setText(navDrawerItems.get(position).getPrizeValue() + " TRX");
            }else {
                holder.point.setText(""+navDrawerItems.get(position).getPrizeValue());
            }
        }



        // When gotoProfile is false, this method attaches no click listener to the card.
        if(gotoProfile) {
            holder.cardInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PublicProfileActivity.class);
                    // The winner's id is passed to PublicProfileActivity under the "userId" key.
                    intent.putExtra("userId", navDrawerItems.get(position).getId());
                    activity.startActivity(intent);
                }
            });
        }
        holder.username.setText(navDrawerItems.get(position).getName());

        // The image field holds the literal text "null" when there is no avatar, and that case
        // gets the placeholder. getImage must not return a Java null, since compareTo is called on
        // its result.
        if(navDrawerItems.get(position).getImage().compareTo("null") != 0) {
            Glide.with(activity).load(navDrawerItems.get(position).getImage()).thumbnail(1.0f).into(holder.userImg);
        } else {
            // Clearing the holder's Glide request first stops a load started for a previously
            // bound row from replacing the placeholder.
            Glide.with(activity).clear(holder.userImg);
            holder.userImg.setImageResource(R.drawable.ic_user);
        }

        // Each card is 46% of the screen width, so two cards take just under the full width. For
        // example, 1080 gives 496 after truncating 496.8.
        holder.item_container.getLayoutParams().width=(int) (((AppController)activity.getApplicationContext()).getScreenWidth()*0.46);

        // Both branches set the same three views, so a recycled holder never keeps the other
        // theme's colors.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.cardInfo.setCardBackgroundColor(activity.getResources().getColor(R.color.darkestGray));
            holder.username.setTextColor(activity.getResources().getColor(R.color.white));
            holder.point.setTextColor(activity.getResources().getColor(R.color.white));
        }else {
            holder.cardInfo.setCardBackgroundColor(activity.getResources().getColor(R.color.lightestGray));
            holder.username.setTextColor(activity.getResources().getColor(R.color.grayText2));
            holder.point.setTextColor(activity.getResources().getColor(R.color.grayText2));
        }

    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }


    /**
     * Caches the name, prize, avatar, container and card views that the bind step fills and sizes.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public Typeface type;
        public TextView username,point;
        public NetworkImageView image;
        CircleImageView userImg;
        RelativeLayout item_container;
        RelativeLayout thumblayout;
        CardView cardInfo;

        public MyViewHolder(View view) {
            super(view);
            username = (TextView) view.findViewById(R.id.username);
            point = (TextView) view.findViewById(R.id.point);
            userImg = (CircleImageView) view.findViewById(R.id.userimg);
            item_container = view.findViewById(R.id.item_container);
            cardInfo = (CardView) view.findViewById(R.id.cardInfo);
        }
    }
}
