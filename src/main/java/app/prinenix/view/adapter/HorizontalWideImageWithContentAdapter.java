/*
 * Shows a horizontal row of news cards, each with a featured image, title, tag strip, optional
 * level badge and club badge, plus a click that routes by the item's VIP and club flags. Layout
 * choice, colors and tag-strip direction are re-read from AppController's preferences on every
 * create or bind. Card and image sizes are fractions of the screen width from AppController, with
 * one set of fractions for tablets and one for phones. The adapter holds the caller's list by
 * reference and reads it by position, so the caller must notify the adapter when it changes the
 * list.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Content;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.dialog.BuyVipDialog;
import app.prinenix.view.dialog.LoginDialog;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class HorizontalWideImageWithContentAdapter extends RecyclerView.Adapter<HorizontalWideImageWithContentAdapter.MyViewHolder> {

    /**
     * List supplied by the caller; every bind and click indexes it by adapter position, and
     * getItemCount returns its size.
     */
    ArrayList<Content> navDrawerItems;
    ImageLoader imageLoader;
    String isimage;
    private Activity mContext;
    /**
     * Replaced on each bind, so after a scroll it refers to the tag adapter of whichever row was
     * bound last; each row's RecyclerView keeps its own instance through setAdapter.
     */
    private TagAdapter tagAdapter;

    public HorizontalWideImageWithContentAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is picked once per created holder: "wideimagecontent_item" when the
        // stored language equals "fa", "wideimagecontent_item_en" for any other value. A holder
        // built before a language change keeps its old layout until it is recreated.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wideimagecontent_item, parent, false);

            return new MyViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wideimagecontent_item_en, parent, false);

            return new MyViewHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.title.setText(navDrawerItems.get(position).getTitle());

        // Glide loads the featured image URL straight into the row's ImageView; thumbnail(1.0f)
        // asks for a first pass at full size while the main request loads.
        Glide.with(mContext).load(navDrawerItems.get(position).getFeaturedImageUrl()).thumbnail(1.0f).into(holder.image);


        // Both branches set the card and title colors on every bind, so a recycled row never keeps
        // colors from the other theme.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.news_surface_dark));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.news_text_primary_dark));
        }else{
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.whitee));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.news_text_primary_light));
        }

        // Sizes are fractions of the screen width, cast to int by truncation. Example on a phone
        // 1080 px wide: image height 0.23*1080 = 248, image width 0.6*1080 = 648, card width 648.
        // On a tablet 1600 px wide: 320 high, 608 wide, card 608.
        if(((AppController)this.mContext.getApplicationContext()).getIsTablet(this.mContext)){
            holder.image.getLayoutParams().height = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.2);
            holder.image.getLayoutParams().width = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.38);

            holder.cardLayout.getLayoutParams().width = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.38);
        }else{

            holder.image.getLayoutParams().height = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.23);
            holder.image.getLayoutParams().width = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.6);

            holder.cardLayout.getLayoutParams().width = (int) (((AppController)this.mContext.getApplicationContext()).getScreenWidth() * 0.6);
        }

        // Debug log of the two VIP-related flags for the bound item.
        Log.d("isvip",navDrawerItems.get(position).isVip()+" -- "+navDrawerItems.get(position).isHasVipSubscription());
        // The club badge follows isClub only; a VIP item without the club flag shows no badge.
        if(navDrawerItems.get(position).isClub()){
            holder.vipLayout.setVisibility(View.VISIBLE);
        }else{
            holder.vipLayout.setVisibility(View.GONE);
        }

        tagAdapter = new TagAdapter(mContext,navDrawerItems.get(position).getTags(),2);
        LinearLayoutManager layoutManager;
        // When the language is "fa" the tag strip uses reverseLayout, so the first tag is drawn at
        // the end of the row; any other language lays tags out in normal order.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true);
        }else{
            layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        }
        holder.tagRecycler.setLayoutManager(layoutManager);
        holder.tagRecycler.setAdapter(tagAdapter);
        // Keeps the inner tag strip from joining nested scrolling with the parent list.
        holder.tagRecycler.setNestedScrollingEnabled(false);

        // Only the exact strings "Elementary", "Intermediate" and "Advanced" set the badge. A
        // null, empty or other level hides the badge.
        holder.levelLayout.setVisibility(View.GONE);
        if(navDrawerItems.get(position).getLevel() !=null && navDrawerItems.get(position).getLevel().compareTo("")!=0){

            if(navDrawerItems.get(position).getLevel().compareTo("Elementary")==0){
                holder.levelLayout.setVisibility(View.VISIBLE);
                applyLevelBadge(holder.levelLayout, R.color.easy);
                holder.levelText.setText(mContext.getString(R.string.easy));
            }else if(navDrawerItems.get(position).getLevel().compareTo("Intermediate")==0){
                holder.levelLayout.setVisibility(View.VISIBLE);
                applyLevelBadge(holder.levelLayout, R.color.medium);
                holder.levelText.setText(mContext.getString(R.string.medium));
            }else if(navDrawerItems.get(position).getLevel().compareTo("Advanced")==0){
                holder.levelLayout.setVisibility(View.VISIBLE);
                applyLevelBadge(holder.levelLayout, R.color.hard);
                holder.levelText.setText(mContext.getString(R.string.hard));
            }

        }

        // Routing order: a VIP item is checked first and needs both a login and a VIP subscription
        // to open SignalNewsActivity; otherwise a club item opens SignalNewsActivity directly; any
        // other item opens SingleNews. Every path passes the item id as the "id" extra.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(navDrawerItems.get(position).isVip()){
                    if(AppController.getInstance().getPrefManger().getLogin()){
                        // Logged in but without a subscription, the buy dialog is shown instead,
                        // given the item id.
                        if(navDrawerItems.get(position).isHasVipSubscription()){
                            Intent intent = new Intent(mContext,SignalNewsActivity.class);
                            intent.putExtra("id",navDrawerItems.get(position).getId());
                            mContext.startActivity(intent);
                        }else{
                            new BuyVipDialog(mContext,true,navDrawerItems.get(position).getId()).show();
                        }
                    }else{
                        // Not logged in: a toast in the current language, then the login dialog.
                        Toasty.info(mContext, Lang.t("برای دسترسی به مطالب VIP باید وارد حساب کاربری خود بشوید.","Sign in to access VIP content.")).show();
                        new LoginDialog(mContext).show();
                    }
                }else if(navDrawerItems.get(position).isClub()){
                    Intent intent = new Intent(mContext,SignalNewsActivity.class);
                    intent.putExtra("id",navDrawerItems.get(position).getId());
                    mContext.startActivity(intent);
                }else{
                    Intent intent = new Intent(mContext,SingleNews.class);
                    intent.putExtra("id",navDrawerItems.get(position).getId());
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
     * Caches the row's child views once so binds do not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public Typeface type;


        public CardView cardLayout;
        public ImageView image;
        TextView title;
        RecyclerView tagRecycler;
        LinearLayout levelLayout;
        LinearLayout vipLayout;
        TextView levelText;


        public MyViewHolder(View view) {
            super(view);

            cardLayout = (CardView)view.findViewById(R.id.cardLayout);

            image = (ImageView) view.findViewById(R.id.image);
            title = (TextView) view.findViewById(R.id.title);
            tagRecycler =(RecyclerView)view.findViewById(R.id.tagRecycler);
            levelLayout=(LinearLayout)view.findViewById(R.id.levelLayout);
            vipLayout=(LinearLayout)view.findViewById(R.id.vipLayout);
            levelText=(TextView)view.findViewById(R.id.leveltext);


        }
    }

    /**
     * Tints the level badge background with the given color resource. SRC_IN keeps the drawable's
     * shape and alpha but replaces its color. If the layout ends up with no background, the badge
     * is left untinted.
     */
    private void applyLevelBadge(LinearLayout levelLayout, int color) {
        levelLayout.setBackgroundResource(R.drawable.bg_news_level_overlay);
        android.graphics.drawable.Drawable backgroundDrawable = levelLayout.getBackground();
        if (backgroundDrawable == null) {
            return;
        }
        // mutate gives this view its own drawable state, so the color filter does not spread to
        // other views using the same background resource.
        android.graphics.drawable.Drawable drawable = backgroundDrawable.mutate();
        drawable.setColorFilter(mContext.getResources().getColor(color), PorterDuff.Mode.SRC_IN);
        levelLayout.setBackground(drawable);
    }
}
