/*
 * Shows a list of Exchange items, each row giving the exchange's icon, name, sell and buy prices,
 * badges and a sign-up button. onBindViewHolder reads the dark-mode preference and the item's
 * flags, paints the row through applyRowBackground, then formats the prices, running
 * configureFractionDigits on one DecimalFormat so each price gets a digit count suited to its
 * size. Tapping the row opens an ExchangeDialog for the item, and tapping sign-up opens the item's
 * exchange URL. Optional views are null-checked, so the same binding works with row layouts that
 * leave them out.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.Lang;
import app.prinenix.model.Exchange;
import app.prinenix.view.dialog.ExchangeDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SarafihaAdapter extends RecyclerView.Adapter<SarafihaAdapter.MyViewHolder> {
    /**
     * Set only through the three-argument constructor; the two-argument one leaves it false.
     */
    public boolean showAd = false;
    ArrayList<Exchange> navDrawerItems;
    private Activity mContext;

    /**
     * Holds the caller's list itself rather than a copy, so getItemCount and binding see later
     * changes once the adapter is notified.
     */
    public SarafihaAdapter(Activity mContext, ArrayList<Exchange> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    public SarafihaAdapter(Activity mContext, ArrayList<Exchange> navDrawerItems, boolean showAd) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.showAd = showAd;
    }

    @Override
    public SarafihaAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = null;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sarafi_item, parent, false);

        return new SarafihaAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SarafihaAdapter.MyViewHolder holder, final int position) {
        // The item is captured as final so the click listeners below act on this row's Exchange
        // whenever they fire.
        final Exchange item = navDrawerItems.get(position);
        boolean isDarkMode = AppController.getInstance().getPrefManger().getIsDarkMode();
        // Glide shows grayicon while loading and when loading fails, and caches both source and
        // transformed data on disk; dontTransform, applied last, clears the centerCrop set before
        // it.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();
        Glide.with(mContext).load(item.getIcon())
                .apply(requestOptions).into(holder.sarafiImg);

        // Colors are resolved on every bind, so rows bound after a theme switch pick up the new
        // colors; unit labels use the tertiary text color.
        int highlightColor = mContext.getResources().getColor(R.color.ds_up);
        int currentTextColor = mContext.getResources().getColor(
                isDarkMode ? R.color.home_dark_text : R.color.ds_text_primary);
        int priceTextColor = mContext.getResources().getColor(
                isDarkMode ? R.color.home_dark_text : R.color.ds_text_primary);
        int unitTextColor = mContext.getResources().getColor(
                isDarkMode ? R.color.home_dark_text_tertiary : R.color.ds_text_tertiary);
        // Promoted rows get the brand-tinted background with a thicker brand border.
        applyRowBackground(holder.sarafiLayout, isDarkMode, item.isPromoted());
        holder.title.setTextColor(currentTextColor);
        // A price is drawn in the ds_up highlight color when the item carries the best flag for
        // that side; otherwise it uses the normal price color.
        holder.sellprice.setTextColor(item.isBestSell() ? highlightColor : priceTextColor);
        holder.buyprice.setTextColor(item.isBestBuy() ? highlightColor : priceTextColor);
        if (holder.sellUnit != null) {
            holder.sellUnit.setTextColor(unitTextColor);
        }
        if (holder.buyUnit != null) {
            holder.buyUnit.setTextColor(unitTextColor);
        }
        if (holder.promoBadge != null) {
            // A promoted label that is null or only whitespace falls back to the Lang.t label;
            // otherwise its trimmed text is shown, so "  Top " becomes "Top".
            if (item.isPromoted()) {
                holder.promoBadge.setVisibility(View.VISIBLE);
                String promoText = item.getPromotedLabel();
                holder.promoBadge.setText(promoText != null && promoText.trim().length() > 0
                        ? promoText.trim()
                        : Lang.t("ویژه", "Featured"));
            } else {
                holder.promoBadge.setVisibility(View.GONE);
            }
        }
        // Each badge is set both ways on every bind, so a recycled row never keeps a badge from
        // its previous item.
        if (holder.bestBuyBadge != null) {
            holder.bestBuyBadge.setVisibility(item.isBestSell() ? View.VISIBLE : View.GONE);
        }
        if (holder.bestSellBadge != null) {
            holder.bestSellBadge.setVisibility(item.isBestBuy() ? View.VISIBLE : View.GONE);
        }
        // The badge row is hidden only when none of the three flags is set, so plain rows give it
        // no space.
        if (holder.badgeRow != null) {
            boolean hasBadge = item.isPromoted() || item.isBestSell() || item.isBestBuy();
            holder.badgeRow.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
        }
        // The same bold numeric typeface is loaded from assets on every bind and applied to the
        // title and both prices.
        Typeface type = Typeface.createFromAsset(mContext.getAssets(), "fonts/DanaFaNumBold.ttf");
        holder.title.setTypeface(type);
        holder.buyprice.setTypeface(type);
        holder.sellprice.setTypeface(type);


        holder.title.setText(item.getName());
        // A null or empty call-to-action falls back to the Lang.t sign-up label; unlike the
        // promoted label, whitespace-only text is shown as is.
        if (holder.signupText != null) {
            holder.signupText.setText(item.getCta() != null && item.getCta().length() > 0
                    ? item.getCta()
                    : Lang.t("ثبت\u200cنام", "Sign up"));
        }


        // One DecimalFormat serves both prices, so configureFractionDigits must run right before
        // each format call, or the sell price's digit setting would carry over to the buy price.
        // Grouping and separators follow the default locale's pattern.
        DecimalFormat mFormat = new DecimalFormat();


        // Only "IRT" prices are parsed. An empty or non-numeric price shows both prices as the raw
        // strings. Other currencies show the raw string after "$" and hide the unit labels.
        if (item.getCurrency() != null && item.getCurrency().compareTo("IRT") == 0) {
            try {
                // Both prices are parsed before either is formatted, so if either one fails, the
                // catch shows both as raw strings.
                double sellPrice = Double.parseDouble(item.getSellPrice());
                double buyPrice = Double.parseDouble(item.getBuyPrice());

                // A sell price of 2500.75 is above 1000 but not above 100000, so one fraction
                // digit is allowed and, with DecimalFormat's default half-even rounding, it shows
                // as 2,500.8 under a grouping locale.
                configureFractionDigits(mFormat, sellPrice);
                holder.sellprice.setText(mFormat.format(sellPrice));

                configureFractionDigits(mFormat, buyPrice);
                holder.buyprice.setText(mFormat.format(buyPrice));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                holder.sellprice.setText(item.getSellPrice());
                holder.buyprice.setText(item.getBuyPrice());
            }
            // The unit labels are made visible here because the else branch hides them, and a
            // recycled row may come from that branch.
            if (holder.sellUnit != null) {
                holder.sellUnit.setVisibility(View.VISIBLE);
                holder.sellUnit.setText(Lang.t("تومان", "IRT"));
            }
            if (holder.buyUnit != null) {
                holder.buyUnit.setVisibility(View.VISIBLE);
                holder.buyUnit.setText(Lang.t("تومان", "IRT"));
            }
        } else {
            // Non-IRT prices are shown unparsed with a "$" prefix; a null price becomes "$null"
            // through string concatenation.
            holder.sellprice.setText("$" + item.getSellPrice());
            holder.buyprice.setText("$" + item.getBuyPrice());
            if (holder.sellUnit != null) {
                holder.sellUnit.setVisibility(View.GONE);
            }
            if (holder.buyUnit != null) {
                holder.buyUnit.setVisibility(View.GONE);
            }
        }
        holder.sarafiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap from the activity and this row's item.
                ExchangeDialog exchangeDialog = new ExchangeDialog(mContext, item);
                exchangeDialog.show();

            }


        });
        if (holder.signup != null) {
            holder.signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An ACTION_VIEW intent lets the system choose an app for the URL; if
                        // building or starting it throws, for instance when no app handles the
                        // link, the URL is handed to CustomTabs.openTab instead.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getExchangeUrl()));
                        mContext.startActivity(browserIntent);
                    } catch (Exception ex) {
                        CustomTabs.openTab(mContext, item.getExchangeUrl());
                    }
                }
            });
        }


    }

    /**
     * Builds a new GradientDrawable on each call, so rows never share one mutable background; a
     * null row view is left untouched.
     */
    private void applyRowBackground(android.view.View rowView, boolean isDarkMode, boolean promoted) {
        if (rowView == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(mContext.getResources().getDimension(R.dimen.ds_radius_md));
        if (promoted) {
            background.setColor(mContext.getResources().getColor(
                    isDarkMode ? R.color.home_dark_surface_strong : R.color.ds_brand_tint));
            // The promoted border is 1.5 dp truncated to whole pixels with a floor of 1: density
            // 2.0 gives 3 px, and density 0.75 gives 1.125, so 1 px.
            background.setStroke(
                    Math.max(1, (int) (1.5f * mContext.getResources().getDisplayMetrics().density)),
                    mContext.getResources().getColor(R.color.ds_brand));
        } else {
            background.setColor(mContext.getResources().getColor(
                    isDarkMode ? R.color.home_dark_surface : R.color.home_light_surface));
            // The plain border is 1 dp truncated, with the same 1 px floor, so density 0.75 still
            // draws 1 px rather than 0.
            background.setStroke(
                    Math.max(1, (int) mContext.getResources().getDisplayMetrics().density),
                    mContext.getResources().getColor(
                            isDarkMode ? R.color.home_dark_border : R.color.home_light_border));
        }
        rowView.setBackground(background);
    }

    // Smaller prices get more fraction digits
    private void configureFractionDigits(DecimalFormat mFormat, double price) {
        if (price > 100000.0) {
            mFormat.setMaximumFractionDigits(0);
        } else if (price > 1000.0) {
            mFormat.setMaximumFractionDigits(1);
        } else if (price > 1.0) {
            mFormat.setMaximumFractionDigits(2);
        } else if (price > 0.01) {
            mFormat.setMaximumFractionDigits(3);
        } else if (price > 0.001) {
            mFormat.setMaximumFractionDigits(4);
        } else if (price > 0.0001) {
            mFormat.setMaximumFractionDigits(5);
        } else if (price > 0.00001) {
            mFormat.setMaximumFractionDigits(6);
        } else if (price > 0.000001) {
            mFormat.setMaximumFractionDigits(7);
        } else if (price > 0.0000001) {
            mFormat.setMaximumFractionDigits(8);
        } else {
            mFormat.setMaximumFractionDigits(9);
        }
    }

    @Override
    public int getItemCount() {
        // Each Exchange in the list gets one row.
        return navDrawerItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View sarafiLayout;
        LinearLayout signup;
        ImageView sarafiImg;
        TextView title, buyprice, sellprice, buyUnit, sellUnit, signupText;
        TextView bestBuyBadge, bestSellBadge, promoBadge;
        LinearLayout badgeRow;


        /**
         * A lookup returns null when the inflated layout lacks that id; onBindViewHolder
         * null-checks the optional views but expects sarafiLayout, sarafiImg, title and both price
         * views to be present.
         */
        public MyViewHolder(View view) {
            super(view);
            sarafiLayout = view.findViewById(R.id.sarafiLayout);
            signup = (LinearLayout) view.findViewById(R.id.signup);
            sarafiImg = (ImageView) view.findViewById(R.id.sarafiImg);
            title = (TextView) view.findViewById(R.id.title);
            buyprice = (TextView) view.findViewById(R.id.buyprice);
            sellprice = (TextView) view.findViewById(R.id.sellprice);
            buyUnit = (TextView) view.findViewById(R.id.buyUnit);
            sellUnit = (TextView) view.findViewById(R.id.sellUnit);
            signupText = (TextView) view.findViewById(R.id.signupText);
            bestBuyBadge = (TextView) view.findViewById(R.id.bestBuyBadge);
            bestSellBadge = (TextView) view.findViewById(R.id.bestSellBadge);
            promoBadge = (TextView) view.findViewById(R.id.promoBadge);
            badgeRow = (LinearLayout) view.findViewById(R.id.badgeRow);
        }
    }


}
