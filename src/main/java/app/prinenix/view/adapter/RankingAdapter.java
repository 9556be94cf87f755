/*
 * Binds a list of Friend entries into leaderboard rows, picking the row layout when a holder is
 * created and the text, colors and tap action when it is bound. The showPredict mode steers
 * binding. Mode 2 shows formatted coins plus a total-won line and opens a public profile. Mode 3
 * shows a trading result as a dollar amount and a profit or loss percentage, and opens a per-user
 * league screen for logged-in users. Any other mode shows coins alone and opens the profile. Theme
 * colors follow the dark-mode preference on each bind, and the avatar is loaded last for every
 * row.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Friend;
import app.prinenix.view.activity.SingleUserLeagueActivity;
import app.prinenix.view.dialog.LoginDialog;
import app.prinenix.view.profile.PublicProfileActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.MyViewHolder> {
    /**
     * Used for resources, assets and the font, and to start activities from row taps.
     */
    private final Activity activity;
    ImageLoader imageLoader;
    String isimage;
    /**
     * Display mode read on each bind. Only 2 and 3 are special; every other value, including the
     * default 1, takes the plain coin branch.
     */
    int showPredict = 1;
    /**
     * Selects the compact row layout in onCreateViewHolder; only the four-argument constructor
     * changes it.
     */
    Boolean isSmall = false;
    /**
     * Sent as the "id" extra when a mode-3 row is tapped.
     */
    String tradingGameId;
    /**
     * In mode 3, "currency" puts the dollar amount on the card and the percentage below it, and
     * any other value swaps them. Only the five-argument constructor sets it, so mode 3 needs that
     * constructor.
     */
    String rankingBase;
    private final ArrayList<Friend> navDrawerItems;

    public RankingAdapter(Activity ctx, ArrayList<Friend> navDrawerItems) {
        this.activity = ctx;
        this.navDrawerItems = navDrawerItems;
    }

    public RankingAdapter(Activity ctx, ArrayList<Friend> navDrawerItems, int showPredict) {
        this.activity = ctx;
        this.navDrawerItems = navDrawerItems;
        this.showPredict = showPredict;
    }
    public RankingAdapter(Activity ctx, ArrayList<Friend> navDrawerItems, int showPredict, Boolean isSmall) {
        this.activity = ctx;
        this.navDrawerItems = navDrawerItems;
        this.showPredict = showPredict;
        this.isSmall = isSmall;
    }
    public RankingAdapter(Activity ctx, ArrayList<Friend> navDrawerItems, int showPredict, String tradingGameId, String rankingBase) {
        this.activity = ctx;
        this.navDrawerItems = navDrawerItems;
        this.showPredict = showPredict;
        this.tradingGameId = tradingGameId;
        this.rankingBase = rankingBase;
    }

    @NonNull
    @Override
    public RankingAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView;
        // The layout is fixed per adapter, so every holder it creates shares the same one.
        if (isSmall){
            itemView =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ranking_item_small, parent, false);
        }else {
            itemView =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ranking_item, parent, false);
        }

        return new RankingAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),"fonts/DINMedium.ttf");
        // Colors are set in both branches on every bind because recycled holders keep whatever the
        // previous row applied. Mode 3 leaves the row and card backgrounds alone here, since its
        // own branch colors the card by ranking base and gain sign.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            if (showPredict!=3){
                holder.item_container.setBackgroundColor(activity.getResources().getColor(R.color.darkestGray));
                holder.cardCredit.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            }
            holder.rank.setTextColor(activity.getResources().getColor(R.color.whitee));
            holder.name.setTextColor(activity.getResources().getColor(R.color.white));
            holder.credit.setTextColor(activity.getResources().getColor(R.color.white));
            holder.predict.setTextColor(activity.getResources().getColor(R.color.white));
            holder.currency.setTextColor(activity.getResources().getColor(R.color.white));
        }else {
            if (showPredict==3){
                // In light mode the mode-3 card has a colored background, so the credit text is
                // white instead of gray.
                holder.credit.setTextColor(activity.getResources().getColor(R.color.white));
            }else {
                holder.item_container.setBackgroundColor(activity.getResources().getColor(R.color.white));
                holder.cardCredit.setCardBackgroundColor(activity.getResources().getColor(R.color.white));
                holder.credit.setTextColor(activity.getResources().getColor(R.color.grayText));
            }
            holder.rank.setTextColor(activity.getResources().getColor(R.color.grayText));
            holder.name.setTextColor(activity.getResources().getColor(R.color.grayText));
            holder.currency.setTextColor(activity.getResources().getColor(R.color.grayText));
            holder.predict.setTextColor(activity.getResources().getColor(R.color.grayText));
        }
        holder.name.setText(navDrawerItems.get(position).getName());
        holder.name.setTypeface(typeface);
        // The Friend id is shown as the rank and, in mode 3, is also sent as the "rank" extra.
        holder.rank.setText(navDrawerItems.get(position).getId());
        if (showPredict==2){
            // getCoin must hold an integer string here or parseInt throws. Example: "1234567" is
            // formatted with US grouping to "1,234,567", followed by the coin label.
            int credit = Integer.parseInt(navDrawerItems.get(position).getCoin());
            holder.credit.setText(NumberFormat.getNumberInstance(Locale.US).format(credit) + " "  + activity.getString(R.string.coin));
            holder.predict.setVisibility(View.VISIBLE);
            holder.predict.setText(navDrawerItems.get(position).getTotalWon() + " " + activity.getString(R.string.totalwon));
            // The listener keeps the position from bind time and reads the list at that position
            // when tapped.
            holder.item_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity , PublicProfileActivity.class);
                    intent.putExtra("userId" , navDrawerItems.get(position).getUserId());
                    activity.startActivity(intent);
                }
            });
        }
        else if (showPredict==3){
            holder.currency.setVisibility(View.VISIBLE);
            holder.predict.setVisibility(View.GONE);
            // rankingBase must be non-null here, which holds only when the five-argument
            // constructor was used.
            if (rankingBase.compareTo("currency") == 0){
                holder.credit.setText("$" + navDrawerItems.get(position).getCoin());
                holder.cardCredit.setCardBackgroundColor(activity.getResources().getColor(R.color.colorAccent));

                // Only a gain above zero counts as profit; zero or a negative value goes to the
                // loss branch, which prints the absolute value. Example: "-3.5" prints as 3.5 with
                // the loss suffix, and "0" prints as 0.0 with the loss suffix.
                if (Double.parseDouble(navDrawerItems.get(position).getGains()) > 0){
                    holder.currency.setText(navDrawerItems.get(position).getGains() + Lang.t("% سود" , "% profit"));
                    holder.currency.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                }else {
                    holder.currency.setTextColor(activity.getResources().getColor(R.color.goodred));
                    holder.currency.setText(Math.abs(Double.parseDouble(navDrawerItems.get(position).getGains())) + Lang.t("% ضرر" , "% loss"));
                }


            }else {
                // Here the roles swap: the dollar amount goes on the lower line and the card shows
                // the percentage, with an accent color for profit and red otherwise.
                holder.currency.setText("$" + navDrawerItems.get(position).getCoin());
                if (Double.parseDouble(navDrawerItems.get(position).getGains()) > 0){
                    holder.credit.setText(navDrawerItems.get(position).getGains() + Lang.t("% سود" , "% profit"));
                    holder.cardCredit.setCardBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                }else {
                    holder.cardCredit.setCardBackgroundColor(activity.getResources().getColor(R.color.goodred));
                    holder.credit.setText(Math.abs(Double.parseDouble(navDrawerItems.get(position).getGains())) + Lang.t("% ضرر" , "% loss"));
                }
            }
            holder.item_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-out users get the login dialog instead of the league screen.
                    if (AppController.getInstance().getPrefManger().getLogin()){
                        Intent intent = new Intent(activity , SingleUserLeagueActivity.class);
                        // Passes the row's name, user id, image, gains, coin and rank so the
                        // league screen can show this user.
                        intent.putExtra("id" , tradingGameId);
                        intent.putExtra("username" , navDrawerItems.get(position).getName());
                        intent.putExtra("userId" , navDrawerItems.get(position).getUserId());
                        intent.putExtra("userImage" , navDrawerItems.get(position).getImage());
                        intent.putExtra("gains" , navDrawerItems.get(position).getGains());
                        intent.putExtra("currency" , navDrawerItems.get(position).getCoin());
                        intent.putExtra("rank" , navDrawerItems.get(position).getId());
                        activity.startActivity(intent);
                    }else {
                        new LoginDialog(activity).show();
                    }

                }
            });
        }
        else {
            int credit = Integer.parseInt(navDrawerItems.get(position).getCoin());
            holder.credit.setText(NumberFormat.getNumberInstance(Locale.US).format(credit) + " "  + activity.getString(R.string.coin));
            holder.item_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity , PublicProfileActivity.class);
                    intent.putExtra("userId" , navDrawerItems.get(position).getUserId());
                    activity.startActivity(intent);
                }
            });
        }

        // A literal "null" image string from the data falls back to the default user icon.
        if (navDrawerItems.get(position).getImage().compareTo("null")!=0){
            Glide.with(activity).load(navDrawerItems.get(position).getImage()).thumbnail(1.0f).into(holder.userImg);
        }else {
            holder.userImg.setImageResource(R.drawable.ic_user);
        }
    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }

    /**
     * Looks up the row views once per inflated item, so both the normal and the compact layout
     * must supply these ids. cardCredit is the card behind the credit text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public NetworkImageView image ;
        public TextView name , rank , credit , predict , currency ;
        public Typeface type ;
        RelativeLayout item_container,thumblayout;
        CircleImageView userImg;
        private CardView cardCredit;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            rank = itemView.findViewById(R.id.rank);
            credit = itemView.findViewById(R.id.credit);
            predict = itemView.findViewById(R.id.predict);
            currency = itemView.findViewById(R.id.currency);
            userImg = itemView.findViewById(R.id.userimg);

            item_container = itemView.findViewById(R.id.item_container);
            cardCredit = itemView.findViewById(R.id.card_morehealth);
        }
    }
}
