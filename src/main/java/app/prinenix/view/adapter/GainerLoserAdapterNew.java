/*
 * Binds Crypto items into rows of the gainer_loser_item_new layout for a RecyclerView. Beside the
 * plain gainer/loser row it has a price card that holds a dollar price and, when the app language
 * is "fa", a toman price worked out from the stored dollar rate. Each bind reads its item once,
 * then sets fonts, colours, a change badge chosen by the constructor's type, the two prices, a
 * Glide icon, sizes scaled from the screen width, and a card tap that opens SingleCrypto. The
 * whole bind runs inside one try block, so a parse or view error leaves a placeholder row instead
 * of crashing the list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.SingleCrypto;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GainerLoserAdapterNew extends RecyclerView.Adapter<GainerLoserAdapterNew.MyViewHolder> {
    String isimage;
    ImageLoader imageLoader;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, price, percent, priceToman;
        public ImageView change, icon;
        LinearLayout changeLayout;
        RelativeLayout contentlayout;
        CardView cardPrice;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            price = (TextView) view.findViewById(R.id.price);
            priceToman = (TextView) view.findViewById(R.id.priceToman);
            percent = (TextView) view.findViewById(R.id.percent);
            icon = (ImageView) view.findViewById(R.id.icon);
            changeLayout = (LinearLayout) view.findViewById(R.id.changeLayout);
              cardPrice = (CardView) view.findViewById(R.id.card_price);
        }
    }

    boolean finishing = false;
    ArrayList<Crypto> navDrawerItems;
    private Activity mContext;
    /**
     * 0 forces a red badge and 1 a green one with "+". Any other value picks the colour from the
     * sign of each item's change.
     */
    int type;

    public GainerLoserAdapterNew(Activity context, ArrayList<Crypto> navDrawerItems, int type) {
        mContext = context;
        this.navDrawerItems = navDrawerItems;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gainer_loser_item_new, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Any failure while binding, such as a malformed number making Double.parseDouble throw,
        // is logged instead of thrown, so one bad item does not crash the list. The row then shows
        // dashes for its change and prices, a gray icon, and ignores taps.
        try {
            // A null list, an out-of-range position or a null item returns without touching the
            // holder. A recycled row then keeps showing whatever its previous bind set.
            if (navDrawerItems == null || position < 0 || position >= navDrawerItems.size()) return;
            final Crypto item = navDrawerItems.get(position);
            if (item == null) return;

        Typeface tf2 = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINBold.ttf");

        Typeface  tf3 = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINMedium.ttf");
        Typeface tf4 = Typeface.createFromAsset(mContext.getAssets(), "fonts/isans_bold.ttf");



        // The price views first get isans_bold. priceToman is switched to DanaFaNumBold later, but
        // only when a price is present, so a row without a price keeps isans_bold for its "---".
        holder.price.setTypeface(tf4);
        holder.percent.setTypeface(tf2);

        holder.name.setTypeface(tf3);
        holder.priceToman.setTypeface(tf4);


        String sym = item.getSymbol();
        holder.name.setText(sym != null ? sym.toUpperCase() : "—");

        java.text.DecimalFormat df = new java.text.DecimalFormat();


        // The toman line shows only for the "fa" language. The same check later widens the price
        // card on phones.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            holder.priceToman.setVisibility(View.VISIBLE);
        }else{
            holder.priceToman.setVisibility(View.GONE);

        }

        // In dark mode the price card uses colorPrimary with light text. Otherwise the card is
        // whitee with gray text.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.cardPrice.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));


            holder.price.setTextColor(mContext.getResources().getColor(R.color.lightestGray));
            holder.priceToman.setTextColor(mContext.getResources().getColor(R.color.lightestGray));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.lightestGray));

        } else {
            holder.cardPrice.setCardBackgroundColor(mContext.getResources().getColor(R.color.whitee));

            holder.price.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.priceToman.setTextColor(mContext.getResources().getColor(R.color.grayText3));

            holder.name.setTextColor(mContext.getResources().getColor(R.color.grayText3));
        }


        String changePct = item.getChangePercent24HrUsd();
        // The length test matters because Double.parseDouble throws on an empty string. A null
        // value, an empty one or the literal "null" all count as no data and give a dash with no
        // badge.
        if (changePct != null && changePct.length() > 0 && changePct.compareTo("null") != 0) {
            double tmp = Double.parseDouble(changePct);
            if (type == 0) {

                df.setMaximumFractionDigits(2);
                holder.percent.setText(df.format(tmp) + "%");

                holder.changeLayout.setBackgroundResource(R.drawable.card_red);
            } else if (type == 1) {

                df.setMaximumFractionDigits(2);
                holder.percent.setText("+" + df.format(tmp) + "%");

                holder.changeLayout.setBackgroundResource(R.drawable.card_green);
            } else {
                // any other type: colour by the sign of the change
                if (tmp > 0) {
                    df.setMaximumFractionDigits(2);
                    holder.percent.setText("+" + df.format(tmp) + "%");

                    holder.changeLayout.setBackgroundResource(R.drawable.card_green);
                } else {
                    df.setMaximumFractionDigits(2);
                    holder.percent.setText(df.format(tmp) + "%");

                    holder.changeLayout.setBackgroundResource(R.drawable.card_red);
                }

            }

        } else {
            holder.percent.setText("—");
            holder.changeLayout.setBackgroundResource(0);
        }


        String priceUsd = item.getPriceUsd();

        if (priceUsd != null && priceUsd.length() > 0 && priceUsd.compareTo("null") != 0) {
            DecimalFormat formatter = new DecimalFormat();
            final double price = Double.parseDouble(priceUsd);


            // Precision grows by one digit per range as the price falls, from none above 1000 to
            // ten below 0.00000001. For example, "1234.56" shows with no fraction digits and "0.5"
            // shows as "$0.5". A price exactly on a bound (such as 1000 or 10), zero and negatives
            // match no range and take the ten-digit branch.
            if (price > 1000) {
                formatter.setMaximumFractionDigits(0);
                holder.price.setText("$" + formatter.format(price));
            } else if (price < 1000 && price > 10) {
                formatter.setMaximumFractionDigits(1);
                holder.price.setText("$" + formatter.format(price));
            } else if (price < 10 && price > 1) {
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
            } else if (price < 0.00001 && price > 0.000001) {
                formatter.setMaximumFractionDigits(7);
                holder.price.setText("$" + formatter.format(price));
            } else if (price < 0.000001 && price > 0.0000001) {
                formatter.setMaximumFractionDigits(8);
                holder.price.setText("$" + formatter.format(price));
            } else if (price < 0.0000001 && price > 0.00000001) {
                formatter.setMaximumFractionDigits(9);
                holder.price.setText("$" + formatter.format(price));
            } else {
                formatter.setMaximumFractionDigits(10);
                holder.price.setText("$" + formatter.format(price));
            }

            // This typeface is loaded from assets on every bind that has a price. setTextSize(13)
            // is in scaled pixels.
            Typeface tf4num = Typeface.createFromAsset(mContext.getAssets(), "fonts/DanaFaNumBold.ttf");

            holder.priceToman.setTypeface(tf4num);
            holder.priceToman.setTextSize(13);

            // Example: a price of 0.5 with a stored dollar price of 60000 gives 30000. That is
            // above 10000, so it shows with no fraction digits. The formatter is reused from the
            // dollar price, which works because every branch sets its own maximum fraction digits
            // before formatting. A result exactly on a bound such as 10000, 1000 or 1 falls to the
            // last branch with eleven digits.
            final double tomanPrice = price * AppController.getInstance().getPrefManger().getDollarPrice();
            if (tomanPrice > 10000) {
                formatter.setMaximumFractionDigits(0);
                // The unit suffix appended here is whatever Lang.t returns for the two strings it
                // is given.
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            } else if (tomanPrice > 1000 && tomanPrice < 10000) {
                formatter.setMaximumFractionDigits(1);
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            } else if (tomanPrice < 1000 && tomanPrice > 1) {
                formatter.setMaximumFractionDigits(2);
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            } else if (tomanPrice < 1 && tomanPrice > 0.01) {
                formatter.setMaximumFractionDigits(3);
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            } else if (tomanPrice < 0.01 && tomanPrice > 0.001) {
                formatter.setMaximumFractionDigits(4);
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            } else if (tomanPrice < 0.001 && tomanPrice > 0.0001) {
                formatter.setMaximumFractionDigits(5);
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            } else if (tomanPrice < 0.0001 && tomanPrice > 0.00001) {
                formatter.setMaximumFractionDigits(6);
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            } else if (tomanPrice < 0.00001 && tomanPrice > 0.000001) {
                formatter.setMaximumFractionDigits(7);
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            } else if (tomanPrice < 0.000001 && tomanPrice > 0.0000001) {
                formatter.setMaximumFractionDigits(8);
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            } else if (tomanPrice < 0.0000001 && tomanPrice > 0.00000001) {
                formatter.setMaximumFractionDigits(9);
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            } else {
                formatter.setMaximumFractionDigits(11);
                holder.priceToman.setText(formatter.format(tomanPrice) + Lang.t(" تومان", " IRT"));
            }
        } else {
            holder.price.setText("—");
            holder.priceToman.setText("---");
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
                .load(item.getIcon())
                .thumbnail(1.0f)
                .apply(options)
                .into(holder.icon);


        // Sizes are fractions of the screen width, smaller on tablets, where the card does not
        // widen for "fa". On a 1080 px phone the icon is 66 px square and the badge 183 px wide.
        // The card is 410 px for "fa" and 313 px otherwise, since the int cast drops the fraction.
        if (((AppController) mContext.getApplicationContext()).getIsTablet(mContext)) {

            holder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.04);
            holder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.04);

            holder.percent.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.11);
            holder.cardPrice.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.28);


        } else {
            holder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.062);
            holder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.062);

            holder.percent.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.17);

            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                holder.cardPrice.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.38);
            else
                holder.cardPrice.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.29);

        }

        // The listener holds the item read at bind time rather than the position, so it opens the
        // item this row showed even if the list changes afterwards.
        holder.cardPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itemIntent = new Intent(mContext, SingleCrypto.class);
                itemIntent.putExtra("id", item.getShortName());
                mContext.startActivity(itemIntent);

            }
        });


        } catch (Throwable t) {
            // Throwable is caught, so errors as well as exceptions end here. Only the change, the
            // prices, the icon and the tap are reset. The name, fonts and colours keep whatever
            // the try block set before it failed.
            Log.e("GainerLoserAdapterNew", "bind failed pos=" + position, t);
            holder.percent.setText("—");
            holder.changeLayout.setBackgroundResource(0);
            holder.price.setText("—");
            holder.priceToman.setText("---");
            holder.icon.setImageResource(R.drawable.grayicon);
            // Removing the listener stops a tap from opening an item left over from an earlier
            // bind of this row.
            holder.cardPrice.setOnClickListener(null);
        }
    }


    @Override
    public int getItemCount() {
        // Counts the caller's list as it stands at each call. Null entries are counted too and
        // bind as untouched rows.
        return navDrawerItems.size();
    }
}
