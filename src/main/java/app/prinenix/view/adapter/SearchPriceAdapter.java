/*
 * Binds a list of Crypto items to search-result rows in a RecyclerView, showing name, symbol,
 * rank, 24-hour change, price and volume. On every bind, onBindViewHolder reads the theme and the
 * main quote currency from AppController's preference manager, formats the numbers with
 * DecimalFormat, loads the icon with Glide and sizes views from the screen width. The list given
 * to the constructor is stored as is and read by position, so its size is the item count. Tapping
 * a row hides the soft keyboard and opens SingleCrypto with the item's short name.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class SearchPriceAdapter extends RecyclerView.Adapter<SearchPriceAdapter.MyViewHolder> {
    /**
     * Read by adapter position on every bind and in each row's click listener.
     */
    ArrayList<Crypto> navDrawerItems;
    /**
     * Refreshed from preferences on each bind. "usd", "btc" or "eth" choose the price field and
     * currency sign; any other value leaves the price blank.
     */
    private String cryptoCurrency;

    /**
     * An Activity rather than a plain Context, because binding needs assets and resources, clicks
     * start SingleCrypto, and hideKeyboard takes an Activity.
     */
    private Activity mContext;

    public SearchPriceAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params from the XML apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.searchpricelist_item, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Looks up each row view once per inflated layout, so rebinding a recycled row reuses these
     * references instead of searching again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView rank;
        public TextView name;
        public TextView symbol;
        public TextView percent;
        public TextView price;
        public TextView vol;
        public ImageView icon;
        public ImageView favourite;
        public RelativeLayout rowLayout;
        public LinearLayout changeLayout;
        public MyViewHolder(View view) {
            super(view);
            rank = (TextView) view.findViewById(R.id.rank);
            name = (TextView) view.findViewById(R.id.name);
            symbol = (TextView) view.findViewById(R.id.symbol);
            price = (TextView) view.findViewById(R.id.price);
            percent = (TextView) view.findViewById(R.id.percent);
            icon = (ImageView) view.findViewById(R.id.icon);
            rowLayout = (RelativeLayout) view.findViewById(R.id.rowLayout);
            changeLayout = (LinearLayout) view.findViewById(R.id.changeLayout);
            vol = (TextView) view.findViewById(R.id.vol);
            favourite = (ImageView) view.findViewById(R.id.favourite);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Both fonts are loaded from assets on every bind. Price and percent use the bold face;
        // name, symbol, rank and volume use the medium one.
        Typeface boldTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINBold.ttf");
        Typeface lightTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINMedium.ttf");

        holder.price.setTypeface(boldTypeface);
        holder.percent.setTypeface(boldTypeface);
        holder.name.setTypeface(lightTypeface);
        holder.symbol.setTypeface(lightTypeface);
        holder.rank.setTypeface(lightTypeface);
        holder.vol.setTypeface(lightTypeface);

        holder.name.setText(navDrawerItems.get(position).getName());
        // The symbol is upper-cased inside parentheses, so "btc" shows as "(BTC)".
        holder.symbol.setText("(" + navDrawerItems.get(position).getSymbol().toUpperCase() + ")");
        cryptoCurrency = AppController.getInstance().getPrefManger().getMainCryptoCurrency();

        final String rank = navDrawerItems.get(position).getRank();

        // Rank is blank when it is null, empty or the text "null" in any case, such as "NULL".
        if (rank != null && !rank.isEmpty() && !"null".equalsIgnoreCase(rank))
            holder.rank.setText(rank);
        else
            holder.rank.setText("");


        // Theme colors are set first. The price color set here is then replaced by green or red in
        // the percent block, so it keeps the theme color only when the percent fails to parse.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.darkestGray));
            holder.price.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.symbol.setTextColor(mContext.getResources().getColor(R.color.whitee));
            holder.rank.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.vol.setTextColor(mContext.getResources().getColor(R.color.white));


        } else {
            holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.price.setTextColor(mContext.getResources().getColor(R.color.grayText2));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.symbol.setTextColor(mContext.getResources().getColor(R.color.grayDarkcolor));
            holder.rank.setTextColor(mContext.getResources().getColor(R.color.grayText));
            holder.vol.setTextColor(mContext.getResources().getColor(R.color.grayText));

        }

        // Both visibility states are set so that a recycled row does not keep the star of its
        // previous item.
        if (navDrawerItems.get(position).getIsFavorite()) {
            holder.favourite.setVisibility(View.VISIBLE);
        } else
            holder.favourite.setVisibility(View.GONE);


        DecimalFormat formatter = new DecimalFormat();
        DecimalFormat formatter2;

        // The percent and the price are bound in separate tries. If the percent is not a number,
        // the row shows "---" for it alone; a price that fails to parse leaves the percent shown.
        try {
            // Two fraction digits at most: "3.14159" shows "+3.14%" and "-0.5" shows "-0.5%". The
            // plus is added by hand because DecimalFormat prints only the minus. Zero takes the
            // red branch and shows "0%".
            formatter.setMaximumFractionDigits(2);
            double p = Double.parseDouble(navDrawerItems.get(position).getChangePercent24HrUsd());
            if (p > 0) {
                holder.changeLayout.setBackgroundResource(R.drawable.card_green);
                holder.percent.setText("+" + formatter.format(p) + "%");
                holder.price.setTextColor(mContext.getResources().getColor(R.color.darkgreen));
            } else {
                holder.changeLayout.setBackgroundResource(R.drawable.card_red);
                holder.percent.setText(formatter.format(p) + "%");
                holder.price.setTextColor(mContext.getResources().getColor(R.color.goodred));
            }
        } catch (Exception e) {
            holder.percent.setText("---");
        }

        // Cleared first, so a recycled row never shows the price of the coin it held before.
        holder.price.setText("");
        // A null currency preference, a null price field or non-numeric text all land in the empty
        // catch, leaving the price blank from the clear above.
        try {
            formatter2 = new DecimalFormat();

            // Fraction digits grow as the price shrinks: above 1 gets two, 0.01 to 1 three, and so
            // on down to seven. So 1234.5678 shows "$1,234.57" in a US-style locale, and 0.05
            // shows "$0.05" because trailing zeros are dropped. Each bound is strict, so exactly
            // 1, exactly 0.01, zero and negatives all reach the final branch.
            if (cryptoCurrency.compareTo("usd") == 0) {

                // A price sent as the text "null" is skipped, so the price view stays blank.
                if (navDrawerItems.get(position).getPriceUsd().compareTo("null") != 0) {
                    double price = Double.parseDouble(navDrawerItems.get(position).getPriceUsd());

                    if (price > 1) {
                        formatter2.setMaximumFractionDigits(2);
                        holder.price.setText("$" + formatter2.format(price));

                    } else if (price < 1 && price > 0.01) {
                        formatter2.setMaximumFractionDigits(3);
                        holder.price.setText("$" + formatter2.format(price));

                    } else if (price < 0.01 && price > 0.001) {
                        formatter2.setMaximumFractionDigits(4);
                        holder.price.setText("$" + formatter2.format(price));

                    } else if (price < 0.001 && price > 0.0001) {
                        formatter2.setMaximumFractionDigits(5);
                        holder.price.setText("$" + formatter2.format(price));

                    } else if (price < 0.0001 && price > 0.00001) {
                        formatter2.setMaximumFractionDigits(6);
                        holder.price.setText("$" + formatter2.format(price));
                    } else {
                        formatter2.setMaximumFractionDigits(7);
                        holder.price.setText("$" + formatter2.format(price));

                    }
                }

            } else if (cryptoCurrency.compareTo("btc") == 0) {

                // Same digit ladder as USD with the ฿ sign, except that the final branch keeps up
                // to eight fraction digits.
                if (navDrawerItems.get(position).getPriceBtc().compareTo("null") != 0) {
                    double price = Double.parseDouble(navDrawerItems.get(position).getPriceBtc());

                    if (price > 1) {
                        formatter2.setMaximumFractionDigits(2);
                        holder.price.setText("฿" + formatter2.format(price));

                    } else if (price < 1 && price > 0.01) {
                        formatter2.setMaximumFractionDigits(3);
                        holder.price.setText("฿" + formatter2.format(price));

                    } else if (price < 0.01 && price > 0.001) {
                        formatter2.setMaximumFractionDigits(4);
                        holder.price.setText("฿" + formatter2.format(price));

                    } else if (price < 0.001 && price > 0.0001) {
                        formatter2.setMaximumFractionDigits(5);
                        holder.price.setText("฿" + formatter2.format(price));

                    } else if (price < 0.0001 && price > 0.00001) {
                        formatter2.setMaximumFractionDigits(6);
                        holder.price.setText("฿" + formatter2.format(price));
                    } else {
                        formatter2.setMaximumFractionDigits(8);
                        holder.price.setText("฿" + formatter2.format(price));

                    }
                }

            } else if (cryptoCurrency.compareTo("eth") == 0) {

                // Same digit ladder as USD with the Ξ sign and seven digits in the final branch.
                if (navDrawerItems.get(position).getPriceEth().compareTo("null") != 0) {
                    double price = Double.parseDouble(navDrawerItems.get(position).getPriceEth());

                    if (price > 1) {
                        formatter2.setMaximumFractionDigits(2);
                        holder.price.setText("Ξ" + formatter2.format(price));

                    } else if (price < 1 && price > 0.01) {
                        formatter2.setMaximumFractionDigits(3);
                        holder.price.setText("Ξ" + formatter2.format(price));

                    } else if (price < 0.01 && price > 0.001) {
                        formatter2.setMaximumFractionDigits(4);
                        holder.price.setText("Ξ" + formatter2.format(price));

                    } else if (price < 0.001 && price > 0.0001) {
                        formatter2.setMaximumFractionDigits(5);
                        holder.price.setText("Ξ" + formatter2.format(price));

                    } else if (price < 0.0001 && price > 0.00001) {
                        formatter2.setMaximumFractionDigits(6);
                        holder.price.setText("Ξ" + formatter2.format(price));
                    } else {
                        formatter2.setMaximumFractionDigits(7);
                        holder.price.setText("Ξ" + formatter2.format(price));

                    }

                }
            }


        } catch (Exception e) {

        }

        formatter.setMaximumFractionDigits(3);


        try {
            // Volume is in USD and shortened by truncateNumber, so 1234567 shows "Vol:1.2M".
            // Non-numeric or null text clears the field.
            double price = Double.parseDouble(navDrawerItems.get(position).getVolumeUsd24Hr());
            holder.vol.setText("Vol:" + truncateNumber(price));
        } catch (Exception e) {
            holder.vol.setText("");
        }


        // The placeholder and the error image are the same gray icon, so a slow load and a failed
        // load look alike. DiskCacheStrategy.ALL keeps icons on disk for later binds.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();
        // thumbnail(0.7f) requests a 70%-size version alongside the full image, so a smaller
        // picture can show first.
        Glide.with(mContext).load(navDrawerItems.get(position).getIcon()).thumbnail(0.7f)
                .apply(requestOptions)
                .into(holder.icon);

        // The icon is a square of 8% of the screen width and the percent box is 20% wide; on a
        // 1080 px screen that gives 86 px and 216 px after the int cast.
        holder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.08);
        holder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.08);
        holder.percent.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.2);


        // A new listener replaces the old one on each bind and uses the position captured when the
        // row was bound.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Wrapped in a try so that any failure while hiding the keyboard does not stop
                // SingleCrypto from opening.
                try {

                    hideKeyboard(mContext);
                } catch (Exception e) {

                }
                Intent myIntent = new Intent(mContext, SingleCrypto.class);
                // The "id" extra carries the item's short name, not its list index.
                myIntent.putExtra("id", navDrawerItems.get(position).getShortName());
                mContext.startActivity(myIntent);
            }
        });


    }

    /**
     * Shortens a number to K, M or B with one decimal place. For 1234567 the M range applies,
     * calculateFraction gives 1.2 and the result is "1.2M". It rounds first, so 999.6 becomes 1000
     * and gives "1K".
     */
    public String truncateNumber(double floatNumber) {

        long longNumber = Math.round(floatNumber);

        String returnValue = null;
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(4);

        if (longNumber >= 1000 && longNumber < 1000000) {

            returnValue = (formatter.format(calculateFraction(longNumber, 1000)) + "K");

        } else if (longNumber >= 1000000 && longNumber < 1000000000) {

            returnValue = (formatter.format(calculateFraction(longNumber, 1000000)) + "M");

        } else if (longNumber >= 1000000000 && longNumber < 1000000000000L) {

            returnValue = (formatter.format(calculateFraction(longNumber, 1000000000)) + "B");

        } else {

            // Anything below 1000, any negative and anything from one trillion up is printed as
            // plain digits without grouping, e.g. 999 gives "999".
            returnValue = (Long.toString(longNumber));
        }

        return returnValue;
    }


    /**
     * Rounds half up to tenths using integer arithmetic. For 1250 and 1000: (12500 + 500) / 1000 =
     * 13, times 0.1 gives about 1.3. For 1240: (12400 + 500) / 1000 = 12, giving 1.2.
     */
    public float calculateFraction(long devidendo, long divisore) {

        // rounds to one decimal place: integer division of the scaled value, then back by a tenth
        return (devidendo * 10L + divisore / 2L) / divisore * 0.1f;

    }

    /**
     * Static so it needs only the Activity, not an adapter instance; the caller wraps it in a try.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Flag 0 asks the input method to hide without conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public int getItemCount() {
        // Follows the stored list directly, so changes to that list take effect only once the
        // adapter is notified.
        return navDrawerItems.size();
    }
}
