/*
 * Shows a list of Crypto items as tiles inflated from topcoin_item, each with the coin name and a
 * Glide-loaded icon, sized as fractions of the screen width reported by AppController. Any tap on
 * the tile, its inner layout or its icon goes through openCoin, which resolves the coin's key and
 * starts SingleCrypto with it. truncateNumber and calculateFraction form a separate helper that
 * shortens large numbers with K, M or B suffixes.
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

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.SingleCrypto;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TopCoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    ArrayList<Crypto> navDrawerItems;


    public TopCoinAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView symbol;
        public LinearLayout changeLayout, layout;

        public MyViewHolder(View view) {
            super(view);
            symbol = (TextView) view.findViewById(R.id.name);
            layout = (LinearLayout) view.findViewById(R.id.layout);

            icon = (ImageView) view.findViewById(R.id.icon);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.topcoin_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final MyViewHolder itemHolder = (MyViewHolder) holder;


        // Typefaces are created from assets on each bind; the medium one is applied to the name.
        Typeface dinBold = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/DINBold.ttf");
        Typeface dinMedium = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/DINMedium.ttf");
        itemHolder.symbol.setTypeface(dinMedium);
        itemHolder.symbol.setText(navDrawerItems.get(position).getName());
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            itemHolder.symbol.setTextColor(mContext.getResources().getColor(R.color.lightestGray));
        } else {
            itemHolder.symbol.setTextColor(mContext.getResources().getColor(R.color.grayText3));
        }
        // mContext's application must be an AppController; the tile is 21.5% of screen width, so
        // 232 px on a 1080 px screen.
        itemHolder.layout.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.215);

        // A gray icon shows while loading and on failure, and all cached versions are kept on disk
        // so re-scrolled tiles reload quickly.
        RequestOptions requestOptions = new RequestOptions().
                centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();

        Glide.with(mContext).load(navDrawerItems.get(position).getIcon())
                .thumbnail(1f)
                .apply(requestOptions)
                .into(itemHolder.icon);

        // The icon is a square 15% of screen width, 162 px on a 1080 px screen.
        itemHolder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.15);
        itemHolder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.15);

        itemHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCoin(position);
            }
        });

        itemHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCoin(position);
            }
        });

        // All three listeners call openCoin with the bound position, so a tap anywhere on the tile
        // opens the same coin.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCoin(position);
            }
        });




    }

    @Override
    public int getItemCount() {
        return navDrawerItems.size();
    }

    /**
     * Rounds to a whole number, then picks a suffix by range: 1,234,567 falls in the million range
     * and becomes "1.2M". Values below 1000, negatives and values of a trillion or more come back
     * as the plain rounded integer.
     */
    public String truncateNumber(double floatNumber) {
        long longNumber = Math.round(floatNumber);
        DecimalFormat df2 = new DecimalFormat();
        df2.setMaximumFractionDigits(4);
        if (longNumber >= 1000 && longNumber < 1000000) {
            return df2.format(calculateFraction(longNumber, 1000)) + "K";
        } else if (longNumber >= 1000000 && longNumber < 1000000000) {
            return df2.format(calculateFraction(longNumber, 1000000)) + "M";
        } else if (longNumber >= 1000000000 && longNumber < 1000000000000L) {
            return df2.format(calculateFraction(longNumber, 1000000000)) + "B";
        } else {
            return Long.toString(longNumber);
        }
    }

    /**
     * Works in integer arithmetic: for 1,234,567 and 1,000,000, (12,345,670 + 500,000) / 1,000,000
     * = 12, times 0.1 gives 1.2; adding half the divisor before dividing rounds halves up for
     * non-negative input.
     */
    public float calculateFraction(long number, long divisor) {
        long truncDivisor = divisor;
        long calculatedValue = number;

        // Rounds number / divisor to one decimal place
        calculatedValue = (calculatedValue * 10 + truncDivisor / 2);
        calculatedValue = calculatedValue / truncDivisor;
        return calculatedValue * 0.1F;
    }

    private void openCoin(int position) {
        // The position was captured when the row was bound, so it is checked against the current
        // list size before use.
        if (position < 0 || position >= navDrawerItems.size()) {
            return;
        }

        Crypto crypto = navDrawerItems.get(position);
        // Prefers the short name as the key and falls back to the symbol; if both are null or
        // empty, the tap does nothing.
        String cryptoKey = crypto.getShortName();
        if (cryptoKey == null || cryptoKey.length() == 0) {
            cryptoKey = crypto.getSymbol();
        }
        if (cryptoKey == null || cryptoKey.length() == 0) {
            return;
        }

        Intent intent = new Intent(mContext, SingleCrypto.class);
        // SingleCrypto receives the key under the "id" extra.
        intent.putExtra("id", cryptoKey);
        mContext.startActivity(intent);
    }

}
