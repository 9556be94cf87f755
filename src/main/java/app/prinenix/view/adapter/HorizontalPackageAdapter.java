/*
 * Binds a list of Content items to fixed-width horizontal cards, each showing a title, image, VIP
 * badge, difficulty level and a nested row of tags. Which item layout is inflated, and which way
 * the tag row runs, depend on the app language read from AppController's preference manager; card
 * colours follow its dark-mode flag. Card and image sizes are worked out from the screen width on
 * every bind. Tapping a card either opens SingleNews or, for VIP items, goes through a login and
 * subscription check first.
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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Content;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.dialog.BuyVipDialog;
import app.prinenix.view.dialog.LoginDialog;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class HorizontalPackageAdapter extends RecyclerView.Adapter<HorizontalPackageAdapter.MyViewHolder> {
    String isimage;
    ImageLoader imageLoader;
    private Activity mContext;
    private TagAdapter tagAdapter;
    /**
     * Held by reference as passed to the constructor; getItemCount and every bind and click read
     * this same list.
     */
    ArrayList<Content> navDrawerItems;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        public ImageView image;
        public CardView cardLayout;
        LinearLayout vipLayout;
        TextView levelText;
        LinearLayout levelLayout;
        public Typeface type;
        RecyclerView tagRecycler;

        public MyViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.cardLayout);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            tagRecycler = view.findViewById(R.id.tagRecycler);
            levelLayout = view.findViewById(R.id.levelLayout);
            vipLayout = view.findViewById(R.id.vipLayout);
            levelText = view.findViewById(R.id.leveltext);
        }
    }


    /**
     * The Activity is used for Glide, colour and string lookups, and for starting activities and
     * dialogs from click handlers.
     */
    public HorizontalPackageAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    /**
     * An exact, case-sensitive match of the language setting against "fa" picks
     * widepackagecontent_item; any other value gets the _en variant of the layout.
     */
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widepackagecontent_item, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widepackagecontent_item_en, parent, false);

        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.title.setText(navDrawerItems.get(position).getTitle());
        Glide.with(mContext)
                .load(navDrawerItems.get(position).getFeaturedImageUrl())
                .thumbnail(1.0f)
                .into(holder.image);
        // Colours are set on every bind, in both branches, so a recycled holder always matches the
        // current dark-mode preference.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.whitee));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText));
        }
        // Sizes are fractions of the screen width, truncated to int: for a width of 1080, the
        // image is 345 high (345.6) and 691 wide (691.2), and the card matches the image width.
        holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.32);
        holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.64);
        holder.cardLayout.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.64);

        // Debug log of the two VIP flags that decide the click path below.
        Log.d("isvip",navDrawerItems.get(position).isVip() + " -- " +navDrawerItems.get(position).isHasVipSubscription());
        // Both branches set visibility, because a recycled holder may still show the badge from an
        // earlier item.
        if (navDrawerItems.get(position).isVip())
            holder.vipLayout.setVisibility(View.VISIBLE);
        else
            holder.vipLayout.setVisibility(View.GONE);
        // A new TagAdapter is built for each bind from this item's tags; the field only keeps the
        // one built most recently.
        tagAdapter   = new TagAdapter(mContext, navDrawerItems.get(position).getTags());

        LinearLayoutManager horizontalLayoutManagaer;
        // For "fa" the layout manager uses reverseLayout, so tags start at the right edge; other
        // languages lay them out left to right.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            horizontalLayoutManagaer = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, true);
        else
            horizontalLayoutManagaer = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);

        holder.tagRecycler.setLayoutManager(horizontalLayoutManagaer);
        holder.tagRecycler.setAdapter(tagAdapter);
        // Nested scrolling is turned off so the inner tag row does not take part in nested
        // scrolling with its parent.
        holder.tagRecycler.setNestedScrollingEnabled(false);

        // Hidden first, so that a recycled holder does not keep the previous item's level when
        // this item has none.
        holder.levelLayout.setVisibility(View.GONE);
        // Null or empty levels keep the badge hidden; so does any value other than the exact
        // strings Elementary, Intermediate or Advanced.
        if (navDrawerItems.get(position).getLevel() != null && navDrawerItems.get(position).getLevel().compareTo("") != 0) {
            if (navDrawerItems.get(position).getLevel().compareTo("Elementary") == 0) {
                holder.levelLayout.setVisibility(View.VISIBLE);
                holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.easy));
                holder.levelText.setText(mContext.getString(R.string.easy));
            } else if (navDrawerItems.get(position).getLevel().compareTo("Intermediate") == 0) {
                holder.levelLayout.setVisibility(View.VISIBLE);
                holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.medium));
                holder.levelText.setText(mContext.getString(R.string.medium));
            } else if (navDrawerItems.get(position).getLevel().compareTo("Advanced") == 0) {
                holder.levelLayout.setVisibility(View.VISIBLE);
                holder.levelLayout.setBackgroundColor(mContext.getResources().getColor(R.color.hard));
                holder.levelText.setText(mContext.getString(R.string.hard));
            }

        }

        // The listener captures the bound position and reads the item again from the list when
        // tapped.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // VIP items need three checks in order: logged in, then subscribed, before the
                // article opens.
                if (navDrawerItems.get(position).isVip()) {
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        if (navDrawerItems.get(position).isHasVipSubscription()) {
                            Intent intent = new Intent(mContext, SingleNews.class);
                            intent.putExtra("id", navDrawerItems.get(position).getId());
                            mContext.startActivity(intent);
                        } else {
                            // A logged-in user without a subscription gets the purchase dialog,
                            // given this item's id.
                            new BuyVipDialog(mContext , true,navDrawerItems.get(position).getId()).show();
                        }
                    } else {
                        // A logged-out user sees a localized toast, and then the login dialog
                        // opens.
                        Toasty.info(mContext, Lang.t("برای دسترسی به مطالب VIP باید وارد حساب کاربری خود بشوید.", "Sign in to access VIP content.")).show();
                        new LoginDialog(mContext).show();

                    }
                } else {
                    // Items that are not VIP open directly, with the id passed under the "id"
                    // extra as in the subscribed case.
                    Intent intent = new Intent(mContext, SingleNews.class);
                    intent.putExtra("id", navDrawerItems.get(position).getId());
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
