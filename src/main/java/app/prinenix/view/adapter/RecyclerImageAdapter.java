/*
 * Shows Content items as cards with an image, a title, a strip of tags, a VIP badge and a
 * difficulty label. Image and row sizes are scaled from the screen width. Tapping a card goes to
 * SingleNews, SignalNewsActivity, BuyVipDialog or LoginDialog depending on the item's VIP and club
 * flags, the login state and the VIP subscription. The adapter-level isClub flag sends every
 * non-VIP item to the signal screen.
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class RecyclerImageAdapter extends RecyclerView.Adapter<RecyclerImageAdapter.MyViewHolder> {

    private Activity mContext;
    ArrayList<Content> navDrawerItems;
    String isimage;
    /**
     * When true, every non-VIP item opens SignalNewsActivity, the same as an item whose own club
     * flag is set. Only the three-argument constructor sets it.
     */
    public boolean isClub= false;

    ImageLoader imageLoader;

    /**
     * Overwritten on every bind, so it holds the tag adapter of the row bound most recently. Each
     * row's own tag RecyclerView keeps the adapter it was given.
     */
    private TagAdapter tagAdapter;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public Typeface type;

        public ImageView image;
        TextView title;
        CardView cardView;
        TextView levelText;
        RecyclerView tagRecycler;
        LinearLayout levelLayout;
        LinearLayout vipLayout;
        public RelativeLayout maincontent;

        public MyViewHolder(View view) {
            super(view);
            maincontent=(RelativeLayout) view.findViewById(R.id.contentlayout);
            image = (ImageView) view.findViewById(R.id.image);
            cardView=(CardView) view.findViewById(R.id.card_view);
            title=(TextView) view.findViewById(R.id.title);
            tagRecycler=view.findViewById(R.id.tagRecycler);
            levelLayout=view.findViewById(R.id.levelLayout);
            vipLayout=view.findViewById(R.id.vipLayout);
            levelText=view.findViewById(R.id.leveltext);
        }
    }

    public RecyclerImageAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public RecyclerImageAdapter(Activity mContext, ArrayList<Content> navDrawerItems, boolean isClub) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.isClub = isClub;
    }




    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View itemView;
        // An exact "fa" picks the Persian card layout. Any other language value gets the English
        // one.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerimg_item, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerimg_item_en, parent, false);
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The grey icon is shown while loading and also when the load fails. DiskCacheStrategy.ALL
        // caches both the source data and the decoded result on disk.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH).dontTransform();

        // A thumbnail multiplier of 1 asks for a thumbnail at the full target size alongside the
        // main load. Loading into a recycled ImageView replaces any earlier request for that view.
        Glide.with(mContext)
                .load(navDrawerItems.get(position).getFeaturedImageUrl())
                .apply(requestOptions)
                .thumbnail(1)
                .into(holder.image);

        holder.title.setText(navDrawerItems.get(position).getTitle());


        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.whitee));
        } else {


            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText2));

        }
        // Sizes are fractions of the screen width, truncated by the int cast. On a phone with a
        // width of 1080 the image is 367 high (1080 × 0.34 = 367.2) and 442 wide (442.8), and the
        // row is 399 high (399.6). On a tablet the fractions are 0.21, 0.34 and 0.25. The layout
        // params are changed in place on every bind, so recycled rows always get the current size.
        if (((AppController)mContext.getApplicationContext()).getIsTablet(mContext)){
            holder.image.getLayoutParams().height = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth() * 0.21);
            holder.image.getLayoutParams().width = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth() * 0.34);
            holder.maincontent.getLayoutParams().height = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth() * 0.25);
        }else {
            holder.image.getLayoutParams().height = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth() * 0.34);
            holder.image.getLayoutParams().width = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth() * 0.41);
            holder.maincontent.getLayoutParams().height = (int)(((AppController)mContext.getApplicationContext()).getScreenWidth() * 0.37);
        }
        // A new TagAdapter is built per bind from this item's tags.
        tagAdapter = new TagAdapter(mContext, navDrawerItems.get(position).getTags());
        LinearLayoutManager linearLayoutManager;
        // Under "fa" the tag list is reversed, so tags start from the right edge for right-to-left
        // reading.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {

            linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true);
        }else {
            linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        }
        holder.tagRecycler.setLayoutManager(linearLayoutManager);
        holder.tagRecycler.setAdapter(tagAdapter);
        // Keeps the inner horizontal list out of the parent's nested scrolling.
        holder.tagRecycler.setNestedScrollingEnabled(false);

        // Both branches set the visibility, so a recycled holder never shows a badge left over
        // from another item.
        if (navDrawerItems.get(position).isVip()){
            holder.vipLayout.setVisibility(View.VISIBLE);
        }else {
            holder.vipLayout.setVisibility(View.GONE);

        }

        // This unbraced if guards the whole else-if chain below, so a null or empty level skips
        // it. The matches are exact and case-sensitive: Elementary maps to easy, Intermediate to
        // medium and Advanced to hard. Any other value leaves levelLayout hidden.
        holder.levelLayout.setVisibility(View.GONE);
        if (navDrawerItems.get(position).getLevel()!=null && navDrawerItems.get(position).getLevel().compareTo("") !=0)
        if (navDrawerItems.get(position).getLevel().compareTo("Elementary")==0 ){
            holder.levelLayout.setVisibility(View.VISIBLE);
            holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.easy));
            holder.levelText.setText(mContext.getString(R.string.easy));
        }else if (navDrawerItems.get(position).getLevel().compareTo("Intermediate")==0 ){
            holder.levelLayout.setVisibility(View.VISIBLE);
            holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.medium));
            holder.levelText.setText(mContext.getString(R.string.medium));
        }
        else if (navDrawerItems.get(position).getLevel().compareTo("Advanced")==0 ){
            holder.levelLayout.setVisibility(View.VISIBLE);
            holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.hard));
            holder.levelText.setText(mContext.getString(R.string.hard));
        }

        // The checks run in a fixed order: the item's VIP flag first, then the item's club flag,
        // then the adapter's isClub, and finally plain news. For example, a VIP item that is also
        // a club item, opened by a signed-in user without a subscription, gets BuyVipDialog, never
        // SignalNewsActivity.
        holder.maincontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (navDrawerItems.get(position).isVip()){
                    // Login is checked before the subscription, so a signed-out user is asked to
                    // sign in whatever the subscription flag says.
                    if (AppController.getInstance().getPrefManger().getLogin()){
                        if (navDrawerItems.get(position).isHasVipSubscription()){

                            Intent intent = new Intent(mContext, SingleNews.class);
                            // Only the item id is passed, under the key "id".
                            intent.putExtra("id", navDrawerItems.get(position).getId());
                            mContext.startActivity(intent);

                        }else {
                            // The dialog gets the flag true and the id of the item that was
                            // tapped.
                            BuyVipDialog buyVipDialog = new BuyVipDialog(mContext,true, navDrawerItems.get(position).getId());
                            buyVipDialog.show();

                        }
                    }
                    else {
                        // Lang.t picks the Persian or the English message. The toast is followed
                        // by the login dialog.
                        Toasty.info(mContext , Lang.t("برای دسترسی به مطالب VIP باید وارد حساب کاربری خود بشوید.","Sign in to access VIP content.")).show();
                        LoginDialog loginDialog = new LoginDialog(mContext);
                        loginDialog.show();
                    }
                }
                else if (navDrawerItems.get(position).isClub()){
                    Intent intent = new Intent(mContext, SignalNewsActivity.class);
                    intent.putExtra("id", navDrawerItems.get(position).getId());
                    mContext.startActivity(intent);
                }
                else if (isClub){
                    Intent intent = new Intent(mContext, SignalNewsActivity.class);
                    intent.putExtra("id", navDrawerItems.get(position).getId());
                    mContext.startActivity(intent);
                }else {

                    Intent intent = new Intent(mContext, SingleNews.class);
                    intent.putExtra("id", navDrawerItems.get(position).getId());
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The item count is the current size of the shared list.
        return navDrawerItems.size();
    }


}
