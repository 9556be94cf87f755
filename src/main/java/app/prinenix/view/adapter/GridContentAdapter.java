/*
 * Binds a list of Content items to grid cards showing a title and a Glide-loaded featured image,
 * coloured from the dark-mode preference and sized as fractions of the screen width. A tap routes
 * the item by its flags: VIP items need a signed-in user with a VIP subscription before
 * SignalNewsActivity opens, club items open SignalNewsActivity directly, and all others open
 * SingleNews. Each route passes the item's id under the "id" extra. The list is held by reference,
 * so getItemCount reflects its current size.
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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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

public class GridContentAdapter extends RecyclerView.Adapter<GridContentAdapter.MyViewHolder> {

    /**
     * Looks up the card, thumbnail and title views that onBindViewHolder fills; the other fields
     * are not assigned here.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardLayout;
        public ImageView image;
        public Typeface type;
        TextView title;
        RecyclerView tagRecycler;
        LinearLayout vipLayout;
        LinearLayout levelLayout;
        TextView levelText;


        public MyViewHolder(View view) {
            super(view);
            cardLayout = (CardView) view
                    .findViewById(R.id.cardView);
            image = (ImageView) view.findViewById(R.id.thumbnailimg);
            title = (TextView) view.findViewById(R.id.title);



        }
    }


    ImageLoader imageLoader;
    ArrayList<Content> navDrawerItems;
    String isimage;
    private Activity mContext;
    private TagAdapter tagAdapter;


    /**
     * Keeps the activity for Glide, resources, intents and dialogs, and stores the list reference
     * without copying it.
     */
    public GridContentAdapter(Activity mContext, ArrayList<Content> navDrawerItems) {
        this.mContext = mContext;

        this.navDrawerItems = navDrawerItems;

    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView;
        // A compareTo result of 0 means the app language equals "fa"; both branches inflate
        // gridcontent_item without attaching it, leaving that to the RecyclerView.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gridcontent_item, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gridcontent_item, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        holder.title.setText(navDrawerItems.get(position).getTitle());
        // Glide's thumbnail(1) asks for a thumbnail at full size, loaded into the thumbnail view.
        Glide.with(mContext).load(navDrawerItems.get(position).getFeaturedImageUrl()).thumbnail(1).into(holder.image);


        // Colours are set in both branches so a recycled holder never keeps the other mode's
        // colours.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.white));

        } else {
            holder.cardLayout.setCardBackgroundColor(mContext.getResources().getColor(R.color.whitee));
            holder.title.setTextColor(mContext.getResources().getColor(R.color.grayText));
        }


        // Sizes are screen-width fractions truncated to int: with a 1080 px width a tablet gets a
        // 216 px high, 410 px wide image (410.4 truncated) and a 410 px card, while other devices
        // get 270, 529 and 529.
        if (((AppController) mContext.getApplicationContext()).getIsTablet(mContext)) {

            holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.2);
            holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.38);
            holder.cardLayout.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.38);

        } else {

            holder.image.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.25);
            holder.image.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.49);
            holder.cardLayout.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.49);
        }


        // The listener reads the list at the position captured when this holder was bound.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // VIP is tested before club, so an item flagged as both follows the VIP path.
                if (navDrawerItems.get(position).isVip()) {

                    // Signed in: a VIP subscription on the item opens SignalNewsActivity,
                    // otherwise BuyVipDialog is shown for the item's id.
                    if (AppController.getInstance().getPrefManger().getLogin()) {

                        if (navDrawerItems.get(position).isHasVipSubscription()) {

                            Intent in = new Intent(mContext, SignalNewsActivity.class);

                            in.putExtra("id", navDrawerItems.get(position).getId());
                            mContext.startActivity(in);

                        } else {

                            BuyVipDialog dialog = new BuyVipDialog(mContext, true, navDrawerItems.get(position).getId());
                            dialog.show();

                        }


                    } else {
                        // Signed out: Lang.t picks between a Persian and an English message, then
                        // the login dialog is shown and nothing is opened.
                        Toasty.info(mContext, Lang.t("برای دسترسی به مطالب VIP باید وارد حساب کاربری خود بشوید.", "Sign in to access VIP content.")).show();

                        LoginDialog loginDialog = new LoginDialog(mContext);
                        loginDialog.show();
                    }


                } else if (navDrawerItems.get(position).isClub()) {
                    Intent in = new Intent(mContext, SignalNewsActivity.class);

                    in.putExtra("id", navDrawerItems.get(position).getId());
                    mContext.startActivity(in);
                } else {

                    // Neither VIP nor club, so the regular news screen opens.
                    Intent in = new Intent(mContext, SingleNews.class);
                    in.putExtra("id", navDrawerItems.get(position).getId());
                    mContext.startActivity(in);

                }


            }
        });

    }


    @Override
    public int getItemCount() {
        return navDrawerItems.size();

    }


}
