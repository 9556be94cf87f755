/*
 * Binds a list of Crypto items into rows of the gainer_loser_item layout for a RecyclerView, one
 * item per row. Each bind reads the item at the row's position and fills in its upper-cased symbol
 * and its change with two fraction digits on a red or green badge, chosen by the type passed to
 * the constructor. It also shows a dollar price whose precision grows as the price shrinks, and an
 * icon loaded through Glide. Tapping a row starts SingleCrypto with the item's short name. Colours
 * follow the dark-mode preference, which is read on every bind, so a change to it shows once rows
 * are bound again.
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

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.SingleCrypto;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GainerLoserAdapter extends RecyclerView.Adapter<GainerLoserAdapter.MyViewHolder> {
    String isimage;
    ImageLoader imageLoader;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, price, percent;
        public ImageView change, icon;
        LinearLayout changeLayout;
        RelativeLayout contentlayout;

        public MyViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.name);
            price = (TextView) view.findViewById(R.id.price);
            percent = (TextView) view.findViewById(R.id.percent);
            icon = (ImageView) view.findViewById(R.id.icon);
            changeLayout = (LinearLayout) view.findViewById(R.id.changeLayout);
            contentlayout = (RelativeLayout) view.findViewById(R.id.contentlayout);
        }
    }

    boolean finishing = false;
    /**
     * The caller's list reference is kept, not copied, so the item count and each bind follow
     * whatever that list holds when the RecyclerView asks.
     */
    ArrayList<Crypto> navDrawerItems;
    private Activity mContext;
    /**
     * Picks the badge for every row. 0 shows the change as formatted on a red badge. Any other
     * value prefixes "+" and uses a green badge, whatever the sign of the number.
     */
    int type;

    public GainerLoserAdapter(Activity context, ArrayList<Crypto> navDrawerItems, int type) {
        mContext = context;
        this.navDrawerItems = navDrawerItems;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gainer_loser_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Rebuilds every view of a recycled row. Each branch below either sets its view or clears it
     * (empty text, no badge background), so nothing from the row's previous item is left behind.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        Typeface tf2 = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINBold.ttf");
        Typeface tf3 = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINMedium.ttf");
        holder.price.setTypeface(tf3);
        holder.percent.setTypeface(tf3);

        holder.name.setTypeface(tf3);


        holder.name.setText(navDrawerItems.get(position).getSymbol().toUpperCase());

        java.text.DecimalFormat df = new java.text.DecimalFormat();


        // Price and name take the lighter gray in dark mode and darker grays otherwise.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.price.setTextColor(mContext.getResources().getColor(R.color.lightestGray));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.lightestGray));
        } else {
            holder.price.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.grayText3));
        }


        // A missing change arrives as the string "null". Such rows get an empty percent text and
        // no badge.
        if (navDrawerItems.get(position).getChangePercent24HrUsd().compareTo("null") != 0) {
            // The change is parsed to a double and shown with at most two fraction digits. With
            // type 0, "-3.456" becomes "-3.46%" on red. With any other type, "5.1" becomes "+5.1%"
            // on green.
            double tmp = Double.parseDouble(navDrawerItems.get(position).getChangePercent24HrUsd());
            if (type == 0) {
                df.setMaximumFractionDigits(2);
                holder.percent.setText(df.format(tmp) + "%");
                holder.changeLayout.setBackgroundResource(R.drawable.card_red);
            } else {

                df.setMaximumFractionDigits(2);
                holder.percent.setText("+" + df.format(tmp) + "%");

                holder.changeLayout.setBackgroundResource(R.drawable.card_green);


            }

        } else {
            holder.percent.setText("");
            holder.changeLayout.setBackgroundResource(0);
        }


        // A missing price is also the string "null". In that case the price text is cleared.
        if (navDrawerItems.get(position).getPriceUsd().compareTo("null") != 0) {

            DecimalFormat formatter = new DecimalFormat();

            Double price = Double.parseDouble(navDrawerItems.get(position).getPriceUsd());


            // smaller prices get more fraction digits
            if (price > 1) {
                formatter.setMaximumFractionDigits(2);
                holder.price.setText("$" + formatter.format(price));
            } else if (price < 1 && price > 0.01) {
                formatter.setMaximumFractionDigits(3);
                holder.price.setText("$" + formatter.format(price));
            } else if (price < 0.01 && price > 0.001) {
                formatter.setMaximumFractionDigits(4);
                holder.price.setText("$" + formatter.format(price));
            } else if (price < 0.001 && price > 0.0001) {
                formatter.setMaximumFractionDigits(5);
                holder.price.setText("$" + formatter.format(price));
            } else if (price < 0.0001 && price > 0.00001) {
                formatter.setMaximumFractionDigits(6);
                holder.price.setText("$" + formatter.format(price));
            } else {
                formatter.setMaximumFractionDigits(7);
                holder.price.setText("$" + formatter.format(price));
            }

        } else {
            holder.price.setText("");
        }


        // The gray icon shows while the image loads and stays if loading fails. Loaded images are
        // cached on disk.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();


        Glide.with(mContext)
                .load(navDrawerItems.get(position).getIcon())

                .thumbnail(1.0f)
                .apply(options)
                .into(holder.icon);


        // The icon is a square 8% of the screen width, and the percent badge is 17.1% wide. On a
        // 1080 px screen that is 86 px and 184 px, because the int cast drops the fraction.
        holder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.08);
        holder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.08);

        holder.percent.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.171);

        holder.contentlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itemIntent = new Intent(mContext, SingleCrypto.class);
                // The listener reads the list at the position captured when the row was bound. It
                // passes that item's short name as the "id" extra.
                itemIntent.putExtra("id", navDrawerItems.get(position).getShortName());
                mContext.startActivity(itemIntent);

            }
        });


    }


    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }
}
