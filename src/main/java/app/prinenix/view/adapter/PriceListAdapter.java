/*
 * Binds a list of Crypto records into a RecyclerView of price rows, placing an ad row at every
 * 13th adapter position and mapping the other positions back to list indexes. A full bind reads
 * app preferences on every row: quote currency, language, dark mode, buy button settings and
 * dollar price. It then formats price, market cap, rank and change percent, and loads the icon and
 * sparkline. updatePrices is the live path: it writes new USD prices into the shared list and
 * sends up/down payloads, which the payload overload of onBindViewHolder turns into a text refresh
 * and a color flash instead of a full rebind. The window set through setChangeTimeframe and the
 * cryptoCurrency field together choose which percent resolveChangePercent returns, for both the
 * percent text and the sparkline trend. withHeader puts a one-row header in front through a
 * ConcatAdapter, which passes this adapter its own local positions, so the ad arithmetic is
 * unaffected.
 */
package app.prinenix.view.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.Lang;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.SparklineHelper;
import app.prinenix.helper.TapsellAds;
import app.prinenix.helper.TemplateView;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.custom.SparklineView;
import app.prinenix.view.dialog.MessageShow;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter positions and list indexes differ. getItemViewType, getRealPosition and getItemCount all
 * derive from LIST_AD_DELTA and have to agree, or ad rows and data rows shift against each other.
 */
public class PriceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list shared with the caller. Every bind reads it through getRealPosition, never by
     * raw adapter position, and updatePrices writes new USD prices into its items in place.
     */
    ArrayList<Crypto> navDrawerItems;

    /**
     * Keeps references to both arguments. The Activity supplies assets, resources, Glide requests
     * and ad views, and is used to start the detail screen.
     */
    public PriceListAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    private Activity mContext;
    private AdView mAdViewSmart;
    private Location location;
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder treats anything other than
     * CONTENT as an ad row.
     */
    private static final int CONTENT = 0;
    private static final int AD = 1;
    /**
     * Quote currency of the row being bound. Each content bind reloads it from preferences and
     * defaults it to irr. resolveChangePercent reads this field, so it has to be set before
     * percent or sparkline binding.
     */
    private String cryptoCurrency;

    private static final int AD_VIEW = 1;
    private AdView mAdView;

    // Selected % change window (1h|24h|7d|30d). Default 24h.
    private String changeTimeframe = "24h";

    // Payloads for partial per-row updates
    private static final String PAYLOAD_PRICE_UP = "price_up";
    /**
     * Payload values sent by updatePrices. The payload bind checks only for PAYLOAD_PRICE_UP, so
     * any other payload flashes as a drop.
     */
    private static final String PAYLOAD_PRICE_DOWN = "price_down";

    /**
     * Null or empty resets to 24h. An unchanged value returns early, so no row is rebound for
     * nothing. Otherwise notifyDataSetChanged rebinds every row so percent text and sparklines use
     * the new window. Values other than 1h, 7d and 30d are stored as given, but
     * resolveChangePercent maps them to the 24h fields.
     */
    public void setChangeTimeframe(String changeTimeframe) {
        if (changeTimeframe == null || changeTimeframe.length() == 0) {
            changeTimeframe = "24h";
        }
        if (changeTimeframe.equals(this.changeTimeframe)) {
            return;
        }
        this.changeTimeframe = changeTimeframe;
        notifyDataSetChanged();
    }

    public String getChangeTimeframe() {
        return changeTimeframe;
    }


    /**
     * CONTENT rows inflate pricelist_item into MyViewHolder. Every other type, which here is AD,
     * inflates tapsell_native into AdViewHolder. attachToRoot is false because RecyclerView
     * attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CONTENT) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pricelist_item, parent, false);

            return new MyViewHolder(itemView);
        } else {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tapsell_native, parent, false);
            return new AdViewHolder(itemView);

        }
    }


    /**
     * Spacing constant for ad rows: positions 13, 26, 39 and so on are ads. Changing it changes
     * getItemViewType, getRealPosition and getItemCount together.
     */
    private static final int LIST_AD_DELTA = 13;

    /**
     * Returns the adapter unchanged when there is no header. Otherwise the header is detached from
     * any current parent, since a View can have only one parent and adding it again would throw.
     * It then gets RecyclerView layout params that fill the width and wrap the height. Only the
     * returned ConcatAdapter shows the header, placed as its first row.
     */
    public static RecyclerView.Adapter<?> withHeader(View headerView, PriceListAdapter adapter) {
        if (headerView == null) return adapter;
        if (headerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }
        headerView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ConcatAdapter(new HeaderAdapter(headerView), adapter);
    }

    /**
     * Always exposes exactly one row, which wraps the same header View instance.
     */
    private static class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final View header;

        HeaderAdapter(View header) {
            this.header = header;
            // Stable ids let RecyclerView match the single header row across updates; getItemId
            // always returns 1.
            setHasStableIds(true);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Detaching again covers a header that gained a parent after withHeader ran, since
            // RecyclerView cannot attach a View that still has one.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            // Anonymous subclass because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(header) {
            };
        }

        /**
         * The header View is shown as passed in; no per-position data applies to one fixed row.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemViewType(int position) {
            // 99 keeps the header type distinct from CONTENT (0) and AD (1).
            return 99;
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return 1L;
        }
    }

    /**
     * Examples: positions 13 and 26 are ads, 0 is content even though 0 % 13 is 0, and 14 is
     * content again.
     */
    @Override
    public int getItemViewType(int position) {
        // Inject ad every 13 items
        if (position > 0 && position % LIST_AD_DELTA == 0) return AD;
        return CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Any exception or error inside this block stops binding this row where it occurred. Views
        // set before that point keep their new values, and later ones keep what the recycled
        // holder showed.
        if (getItemViewType(position) == CONTENT) {
            MyViewHolder myHolder = (MyViewHolder) holder;
            try {
                Typeface DinBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINBold.ttf");
                Typeface DinMedium = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINMedium.ttf");
                Typeface.createFromAsset(mContext.getAssets(), "fonts/isans_bold.ttf");
                Typeface DanaFanumBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/DanaFaNumBold.ttf");

                // Base fonts. For the fa language, rank and symbol are switched again further
                // down, so this order matters.
                myHolder.price.setTypeface(DinBold);
                myHolder.percent.setTypeface(DinBold);
                myHolder.name.setTypeface(DinBold);
                myHolder.symbol.setTypeface(DinMedium);
                myHolder.rank.setTypeface(DinMedium);
                myHolder.vol.setTypeface(DinBold);


                // getRealPosition converts the adapter position to a list index by skipping the ad
                // rows before it; e.g. position 15 reads item 14.
                Crypto c = navDrawerItems.get(getRealPosition(position));
                String name = (c.getName() != null) ? c.getName() : "";
                String symbol = (c.getSymbol() != null) ? c.getSymbol() : "";

                // A non-empty symbol replaces the name, in uppercase. For example, name Bitcoin
                // with symbol btc shows BTC. The full name appears only when there is no symbol.
                if (!symbol.isEmpty()) {
                    name = symbol.toUpperCase();
                }
                myHolder.name.setText(name);
                // Despite its name, the symbol TextView shows the formatted market cap, written by
                // bindMarketCap.
                bindMarketCap(myHolder, c);
                // Loaded here, before bindSparkline and bindChangePercent, because
                // resolveChangePercent uses this field to choose between the BTC, ETH and USD
                // percent values.
                cryptoCurrency = AppController.getInstance().getPrefManger().getMainCryptoCurrency();
                if (cryptoCurrency == null || cryptoCurrency.isEmpty()) {
                    cryptoCurrency = "irr";
                }
                bindRank(myHolder, c);


                // The Persian language swaps rank and symbol to a font with Persian digits,
                // overriding the DinMedium set above.
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    myHolder.rank.setTypeface(DanaFanumBold);
                    myHolder.symbol.setTypeface(DanaFanumBold);
                }


                // Bound only when findViewById found a sparkline view in this row.
                if (myHolder.sparkline != null) {
                    bindSparkline(myHolder, navDrawerItems.get(getRealPosition(position)));
                }


                // Visibility is set in both branches because holders are recycled and would
                // otherwise keep the previous coin's star.
                if (navDrawerItems.get(getRealPosition(position)).getIsFavorite()) {
                    myHolder.favourite.setVisibility(View.VISIBLE);
                } else {
                    myHolder.favourite.setVisibility(View.GONE);
                }

                // Prediction marker: hidden when the coin is not predictable. For predictable
                // coins the image shows complete after a vote, and not-complete when
                // isTimeToPredict is false.
                if (navDrawerItems.get(getRealPosition(position)).isPredictable()) {
                    myHolder.predict.setVisibility(View.VISIBLE);
                    if (navDrawerItems.get(getRealPosition(position)).isVotedAleardy()) {
                        myHolder.predict.setImageResource(R.drawable.favorite_triangle_complete);
                    } else {
                        if (navDrawerItems.get(getRealPosition(position)).isTimeToPredict()) {

                        } else {
                            myHolder.predict.setImageResource(R.drawable.favorite_triangle_notcomplete);
                        }

                    }

                } else {
                    myHolder.predict.setVisibility(View.GONE);
                }

                // Buy button in the feed row; opens the buy dialog configured in prefs.
                try {
                    // The layout and the image are shown or hidden together, following the
                    // getHaveBuyButtonMain preference.
                    if (AppController.getInstance().getPrefManger().getHaveBuyButtonMain()) {
                        myHolder.buyLayout.setVisibility(View.VISIBLE);
                        myHolder.buyImg.setVisibility(View.VISIBLE);

                        // Coins ranked beyond the configured maximum get a gray
                        // button and no popup.
                        int rank = Integer.parseInt(navDrawerItems.get(getRealPosition(position)).getRank());
                        // A rank equal to the maximum still gets the active button.
                        // Integer.parseInt rejects values like "1.0" or "null". The catch below
                        // then grays the button and lets the rest of the row bind.
                        if (rank > AppController.getInstance().getPrefManger().getMaxRankBuyButtonShow()) {
                            myHolder.buyLayout.setBackgroundResource(R.drawable.border_gray2);
                            myHolder.buyImg.setImageResource(R.drawable.shoppingbaggray);
                            myHolder.buyLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // intentionally empty — no popup for these coins
                                }
                            });
                        } else {
                            myHolder.buyLayout.setBackgroundResource(R.drawable.border_accent);
                            myHolder.buyImg.setImageResource(R.drawable.shoppingbaggreen);
                            myHolder.buyLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping opens MessageShow with the description, link, label
                                    // and image from preferences. These are read at click time,
                                    // not bind time, so preference changes take effect without a
                                    // rebind.
                                    new MessageShow(mContext, "", "1",
                                                            AppController.getInstance().getPrefManger().getBuyButtonDesc(),
                                                            AppController.getInstance().getPrefManger().getBuyButtonLink(),
                                                            AppController.getInstance().getPrefManger().getBuyButtonText(),
                                                            AppController.getInstance().getPrefManger().getBuyButtonImage())
                                            .show();
                                }
                            });
                        }

                    } else {
                        myHolder.buyLayout.setVisibility(View.GONE);
                        myHolder.buyImg.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Fallback when the rank parse or a preference read throws: gray style and no
                    // click listener. Clearing the listener also drops one left over from a
                    // recycled row.
                    myHolder.buyLayout.setBackgroundResource(R.drawable.border_gray2);
                    myHolder.buyImg.setImageResource(R.drawable.shoppingbaggray);
                    myHolder.buyLayout.setOnClickListener(null);
                }

                // One formatter is reused by every branch below, and each branch resets the
                // maximum fraction digits before formatting. DecimalFormat follows the default
                // locale, so grouping and decimal symbols depend on the device.
                DecimalFormat f = new DecimalFormat();
                f.setMaximumFractionDigits(2);
                // irr mode shows the USD price converted to toman with the dollar price
                // preference. Example: priceUsd 2.5 and dollar price 60000 give 150000, which is
                // above 100000, so there are no fraction digits and the English text is 150,000
                // IRT.
                if (cryptoCurrency.compareTo("irr") == 0) {
                    bindChangePercent(myHolder, resolveChangePercent(navDrawerItems.get(getRealPosition(position))));
                    myHolder.price.setTextColor(mContext.getResources().getColor(AppController.getInstance().getPrefManger().getIsDarkMode() ? R.color.white : R.color.darkestGray));


                    // A missing price arrives as the literal string null and is shown as ---.
                    if (navDrawerItems.get(getRealPosition(position)).getPriceUsd().compareTo("null") != 0) {
                        double x = Double.parseDouble(navDrawerItems.get(getRealPosition(position)).getPriceUsd());
                        myHolder.price.setTextSize(15);
                        x = (x * AppController.getInstance().getPrefManger().getDollarPrice());
                        // Fraction digits grow by one per decade below 1, so small prices keep
                        // their significant digits. For example, 0.0042 falls in the 0.001 to 0.01
                        // band, keeps 4 digits and prints 0.0042.
                        if (x > 100000) {
                            f.setMaximumFractionDigits(0);
                            myHolder.price.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                        } else if (x > 1000 && x < 100000) {
                            f.setMaximumFractionDigits(1);
                            myHolder.price.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                        } else if (x < 1000 && x > 1) {
                            f.setMaximumFractionDigits(2);
                            myHolder.price.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                        } else if (x < 1 && x > 0.01) {
                            f.setMaximumFractionDigits(3);
                            myHolder.price.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                        } else if (x < 0.01 && x > 0.001) {
                            f.setMaximumFractionDigits(4);
                            myHolder.price.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                        } else if (x < 0.001 && x > 0.0001) {
                            f.setMaximumFractionDigits(5);
                            myHolder.price.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                        } else if (x < 0.0001 && x > 0.00001) {
                            f.setMaximumFractionDigits(6);
                            myHolder.price.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                        } else if (x < 0.00001 && x > 0.000001) {
                            f.setMaximumFractionDigits(7);
                            myHolder.price.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                        } else if (x < 0.000001 && x > 0.0000001) {
                            f.setMaximumFractionDigits(8);
                            myHolder.price.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                        } else {
                            f.setMaximumFractionDigits(9);
                            myHolder.price.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                        }
                    } else {
                        myHolder.price.setText("---");
                    }
                    // The secondary line stays empty in irr mode.
                    myHolder.vol.setText("");

                } else if (cryptoCurrency.compareTo("usd") == 0) {
                    myHolder.price.setTypeface(DinBold);
                    bindChangePercent(myHolder, resolveChangePercent(navDrawerItems.get(getRealPosition(position))));
                    myHolder.price.setTextColor(mContext.getResources().getColor(AppController.getInstance().getPrefManger().getIsDarkMode() ? R.color.white : R.color.darkestGray));


                    if (navDrawerItems.get(getRealPosition(position)).getPriceUsd().compareTo("null") != 0) {
                        double x = Double.parseDouble(navDrawerItems.get(getRealPosition(position)).getPriceUsd());
                        if (x > 200) {
                            f.setMaximumFractionDigits(0);
                            myHolder.price.setText("$" + f.format(x));
                        } else if (x < 200 && x > 50) {
                            f.setMaximumFractionDigits(1);
                            myHolder.price.setText("$" + f.format(x));
                        } else if (x < 50 && x > 1) {
                            f.setMaximumFractionDigits(2);
                            myHolder.price.setText("$" + f.format(x));
                        } else if (x < 1 && x > 0.01) {
                            f.setMaximumFractionDigits(3);
                            myHolder.price.setText("$" + f.format(x));
                        } else if (x < 0.01 && x > 0.001) {
                            f.setMaximumFractionDigits(4);
                            myHolder.price.setText("$" + f.format(x));
                        } else if (x < 0.001 && x > 0.0001) {
                            f.setMaximumFractionDigits(5);
                            myHolder.price.setText("$" + f.format(x));
                        } else if (x < 0.0001 && x > 0.00001) {
                            f.setMaximumFractionDigits(6);
                            myHolder.price.setText("$" + f.format(x));
                        } else if (x < 0.00001 && x > 0.000001) {
                            f.setMaximumFractionDigits(7);
                            myHolder.price.setText("$" + f.format(x));
                        } else if (x < 0.000001 && x > 0.0000001) {
                            f.setMaximumFractionDigits(8);
                            myHolder.price.setText("$" + f.format(x));
                        } else {
                            f.setMaximumFractionDigits(9);
                            myHolder.price.setText("$" + f.format(x));
                        }

                    } else {
                        myHolder.price.setText("---");
                    }

                    try {
                        // Persian users get the toman equivalent under the dollar price, using the
                        // same bands as irr mode. Any parse failure, including a price string of
                        // null, ends in the catch, which clears the line.
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            myHolder.vol.setTypeface(DanaFanumBold);
                            double x = Double.parseDouble(navDrawerItems.get(getRealPosition(position)).getPriceUsd());
                            Log.d("xxx", AppController.getInstance().getPrefManger().getDollarPrice() + " -");
                            x = (x * AppController.getInstance().getPrefManger().getDollarPrice());
                            if (x > 100000) {
                                f.setMaximumFractionDigits(0);
                                myHolder.vol.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                            } else if (x > 1000 && x < 100000) {
                                f.setMaximumFractionDigits(1);
                                myHolder.vol.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                            } else if (x < 1000 && x > 1) {
                                f.setMaximumFractionDigits(2);
                                myHolder.vol.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                            } else if (x < 1 && x > 0.01) {
                                f.setMaximumFractionDigits(3);
                                myHolder.vol.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                            } else if (x < 0.01 && x > 0.001) {
                                f.setMaximumFractionDigits(4);
                                myHolder.vol.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                            } else if (x < 0.001 && x > 0.0001) {
                                f.setMaximumFractionDigits(5);
                                myHolder.vol.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                            } else if (x < 0.0001 && x > 0.00001) {
                                f.setMaximumFractionDigits(6);
                                myHolder.vol.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                            } else if (x < 0.00001 && x > 0.000001) {
                                f.setMaximumFractionDigits(7);
                                myHolder.vol.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                            } else if (x < 0.000001 && x > 0.0000001) {
                                f.setMaximumFractionDigits(8);
                                myHolder.vol.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                            } else {
                                f.setMaximumFractionDigits(9);
                                myHolder.vol.setText(f.format(x) + Lang.t(" تومان", " IRT"));
                            }

                        } else {
                            if (navDrawerItems.get(getRealPosition(position)).getVolumeUsd24Hr().compareTo("null") != 0) {
                                myHolder.vol.setText("");

                            } else {

                                myHolder.vol.setText("");
                            }
                        }
                    } catch (Exception e) {
                        myHolder.vol.setText("");
                    }


                } else if (cryptoCurrency.compareTo("btc") == 0) {
                    // btc mode formats priceBtc with the ฿ prefix. Values above 1 keep 2 digits,
                    // so 1.23456 prints ฿1.23, and smaller values add digits per decade.
                    myHolder.price.setTypeface(DinBold);
                    try {
                        bindChangePercent(myHolder, resolveChangePercent(navDrawerItems.get(getRealPosition(position))));
                        myHolder.price.setTextColor(mContext.getResources().getColor(AppController.getInstance().getPrefManger().getIsDarkMode() ? R.color.white : R.color.darkestGray));

                        if (navDrawerItems.get(getRealPosition(position)).getPriceBtc().compareTo("null") != 0) {
                            double x = Double.parseDouble(navDrawerItems.get(getRealPosition(position)).getPriceBtc());

                            if (x > 1) {
                                f.setMaximumFractionDigits(2);
                                myHolder.price.setText("฿" + f.format(x));
                            } else if (x < 1 && x > 0.01) {
                                f.setMaximumFractionDigits(3);
                                myHolder.price.setText("฿" + f.format(x));
                            } else if (x < 0.01 && x > 0.001) {
                                f.setMaximumFractionDigits(4);
                                myHolder.price.setText("฿" + f.format(x));
                            } else if (x < 0.001 && x > 0.0001) {
                                f.setMaximumFractionDigits(5);
                                myHolder.price.setText("฿" + f.format(x));
                            } else if (x < 0.0001 && x > 0.00001) {
                                f.setMaximumFractionDigits(6);
                                myHolder.price.setText("฿" + f.format(x));
                            } else if (x < 0.00001 && x > 0.000001) {
                                f.setMaximumFractionDigits(7);
                                myHolder.price.setText("฿" + f.format(x));
                            } else if (x < 0.000001 && x > 0.0000001) {
                                f.setMaximumFractionDigits(8);
                                myHolder.price.setText("฿" + f.format(x));
                            } else {
                                f.setMaximumFractionDigits(9);
                                myHolder.price.setText("฿" + f.format(x));
                            }

                        } else {
                            myHolder.price.setText("---");
                        }
                        try {
                            if (navDrawerItems.get(getRealPosition(position)).getVolumeBtc24Hr().compareTo("null") != 0) {
                                myHolder.vol.setText("");

                            } else {

                                myHolder.vol.setText("");
                            }
                        } catch (Exception e) {
                            myHolder.vol.setText("");
                        }
                        // Whether binding succeeds or throws, usd is written back as the main
                        // currency. Rows bound after this one therefore read usd when
                        // cryptoCurrency is next loaded from preferences.
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("usd");
                    } catch (Exception e) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("usd");

                    }
                } else if (cryptoCurrency.compareTo("eth") == 0) {
                    try {
                        // eth mode stores usd as the main currency before binding, so later rows
                        // switch to usd. This row still formats priceEth with the Ξ prefix, using
                        // the same bands as btc.
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("usd");
                        myHolder.price.setTypeface(DinBold);
                        bindChangePercent(myHolder, resolveChangePercent(navDrawerItems.get(getRealPosition(position))));
                        myHolder.price.setTextColor(mContext.getResources().getColor(AppController.getInstance().getPrefManger().getIsDarkMode() ? R.color.white : R.color.darkestGray));

                        if (navDrawerItems.get(getRealPosition(position)).getPriceEth().compareTo("null") != 0) {
                            double x = Double.parseDouble(navDrawerItems.get(getRealPosition(position)).getPriceEth());

                            if (x > 1) {
                                f.setMaximumFractionDigits(2);
                                myHolder.price.setText("Ξ" + f.format(x));
                            } else if (x < 1 && x > 0.01) {
                                f.setMaximumFractionDigits(3);
                                myHolder.price.setText("Ξ" + f.format(x));
                            } else if (x < 0.01 && x > 0.001) {
                                f.setMaximumFractionDigits(4);
                                myHolder.price.setText("Ξ" + f.format(x));
                            } else if (x < 0.001 && x > 0.0001) {
                                f.setMaximumFractionDigits(5);
                                myHolder.price.setText("Ξ" + f.format(x));
                            } else if (x < 0.0001 && x > 0.00001) {
                                f.setMaximumFractionDigits(6);
                                myHolder.price.setText("Ξ" + f.format(x));
                            } else if (x < 0.00001 && x > 0.000001) {
                                f.setMaximumFractionDigits(7);
                                myHolder.price.setText("Ξ" + f.format(x));
                            } else if (x < 0.000001 && x > 0.0000001) {
                                f.setMaximumFractionDigits(8);
                                myHolder.price.setText("Ξ" + f.format(x));
                            } else {
                                f.setMaximumFractionDigits(9);
                                myHolder.price.setText("Ξ" + f.format(x));
                            }

                        } else {
                            myHolder.price.setText("---");
                        }

                        if (navDrawerItems.get(getRealPosition(position)).getVolumeEth24Hr().compareTo("null") != 0) {
                            myHolder.vol.setText("");

                        } else {

                            myHolder.vol.setText("");
                        }
                    } catch (Exception e) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("usd");

                    }
                }

                // Row background and text colors are set in both branches on every bind, so a
                // recycled row never keeps the other theme's colors.
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    myHolder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary2));
                    myHolder.rank.setTextColor(mContext.getResources().getColor(R.color.ds_text_tertiary));
                    myHolder.name.setTextColor(mContext.getResources().getColor(R.color.white));
                    myHolder.vol.setTextColor(mContext.getResources().getColor(R.color.ds_text_tertiary));
                    myHolder.symbol.setTextColor(mContext.getResources().getColor(R.color.ds_text_tertiary));
                } else {
                    myHolder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.ds_surface));
                    myHolder.rank.setTextColor(mContext.getResources().getColor(R.color.ds_text_tertiary));
                    myHolder.name.setTextColor(mContext.getResources().getColor(R.color.ds_text_primary));
                    myHolder.vol.setTextColor(mContext.getResources().getColor(R.color.ds_text_tertiary));
                    myHolder.symbol.setTextColor(mContext.getResources().getColor(R.color.ds_text_tertiary));
                }
                // Icon request: circular crop, and the gray icon shown while loading and again on
                // failure. It caches all variants on disk, runs at high priority and loads a
                // 70%-size thumbnail first. Glide.with on the Activity ties the request to that
                // Activity's lifecycle.
                RequestOptions options = new RequestOptions();

                options = options.circleCrop()
                        .placeholder(R.drawable.grayicon)
                        .error(R.drawable.grayicon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH);

                Glide.with(mContext)
                        .load(navDrawerItems.get(getRealPosition(position)).getIcon())
                        .thumbnail(0.7f)
                        .apply(options)
                        .into(myHolder.icon);
                // Fixed icon size: 32dp.
                int iconPx = Math.round(32f * mContext.getResources().getDisplayMetrics().density);
                // Example: at density 2.625 the icon is 84 px square. The existing LayoutParams
                // object is edited in place.
                myHolder.icon.getLayoutParams().width = iconPx;
                myHolder.icon.getLayoutParams().height = iconPx;
                // Opens SingleCrypto with the coin's short name as the id extra. The position used
                // is the one captured at bind time, and it is mapped to a list index when the
                // click happens.
                myHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, SingleCrypto.class);
                        intent.putExtra("id", navDrawerItems.get(getRealPosition(position)).getShortName());
                        mContext.startActivity(intent);
                    }
                });


            } catch (Throwable e) {
                // One bad row must never crash the whole list.
                android.util.Log.e("PriceListAdapter", "bind CONTENT failed pos=" + position, e);
            }

        } else if (holder instanceof AdViewHolder) {
            // Cast Holder to AdView Holder
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // The ad network is chosen on every bind from the detail ads source preference, after
            // AdsCompatHelper.resolveAdsSource. A value matching none of tapsell, admob or
            // adColony binds nothing.
            String currentAdSource = AdsCompatHelper.resolveAdsSource(AppController.getInstance().getPrefManger().getDetailAdsSource());
            if (currentAdSource.compareTo("tapsell") == 0) {
                TapsellAds.showBanner(mContext, TapsellAds.bannerZone(), adViewHolder.addAd, 1, null);


            } else if (currentAdSource.compareTo("admob") == 0) {
                // A new AdView is created on each bind, sized to the holder's addAd container by
                // getAdaptiveBannerAdSize, and stored in the shared mAdView field.
                mAdView = new AdView(mContext);
                mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
                mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(mContext, adViewHolder.addAd));


                AdRequest adRequest =
                        new AdRequest.Builder().build();

                // The listener is attached only while this holder has no ad yet. isAdLoaded lives
                // on the holder and stays true across recycling.
                if (!adViewHolder.isAdLoaded) {

                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            try {
                                // Clearing the container first keeps at most one banner in it. The
                                // empty catch swallows failures such as addView rejecting a view
                                // that already has a parent.
                                adViewHolder.addAd.removeAllViews();
                                adViewHolder.addAd.addView(mAdView);
                                adViewHolder.isAdLoaded = true;
                                Log.d("ad", "added");
                            } catch (Exception e) {

                            }

                        }

                        @Override
                        public void onAdOpened() {
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            Log.d("ad", "opend");
                        }


                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.

                        }
                    });
                }
            } else if (currentAdSource.compareTo("adColony") == 0) {

                // AdColony is asked for one standard banner per holder, for the zone id stored in
                // preferences.
                if (!adViewHolder.isAdLoaded) {

                    // Select an appropriate ad size from the AdColonyAdSize class:
                    AdColonyAdSize adSize = AdColonyAdSize.BANNER;

                    // Set up listener for banner ad events:
                    AdColonyAdViewListener listener = new AdColonyAdViewListener() {

                        // Ad successfully loaded
                        @Override
                        public void onRequestFilled(AdColonyAdView ad) {
                            // When the request fills, the returned view is appended to addAd and
                            // made visible, and the holder is marked loaded so later binds of it
                            // skip the request.
                            adViewHolder.addAd.addView(ad);
                            adViewHolder.addAd.setVisibility(View.VISIBLE);
                            adViewHolder.isAdLoaded = true;
                        }


                    };

                    // Request an ad for the banner zone:
                    AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), listener, adSize);
                }


            }

        }
    }

    private void smartAddShow(AdViewHolder adViewHolder) {

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdViewSmart.loadAd(adRequest);
        mAdViewSmart.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("ad", "added");
                try {


                    adViewHolder.addAd.removeView(mAdViewSmart);
                    adViewHolder.addAd.addView(mAdViewSmart);
                    adViewHolder.isAdLoaded = true;
                } catch (Exception e) {

                }

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("ad", "opend");
            }


            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.

            }
        });
    }

    /**
     * Change percent: ▲ (green) / ▼ (red) / — (grey) when missing.
     */
    private void bindChangePercent(MyViewHolder myHolder, Double change) {
        myHolder.changeLayout.setBackgroundColor(0); // transparent, no box
        int upColor = mContext.getResources().getColor(R.color.ds_up);
        int downColor = mContext.getResources().getColor(R.color.ds_down);
        int neutral = mContext.getResources().getColor(R.color.ds_text_tertiary);

        // null means resolveChangePercent found no usable value for the window, so an em dash is
        // shown in the neutral color.
        if (change == null) {
            myHolder.percent.setText("—");
            myHolder.percent.setTextColor(neutral);
            return;
        }
        // Exactly two fraction digits. 3.14159 gives ▲ 3.14% in green, and -0.5 gives ▼ 0.50% in
        // red using the absolute value. 0 gives 0.00% in grey. A tiny positive value such as 0.001
        // still gets the up arrow but prints 0.00.
        DecimalFormat fd = new DecimalFormat();
        fd.setMaximumFractionDigits(2);
        fd.setMinimumFractionDigits(2);
        if (change > 0) {
            myHolder.percent.setText("▲ " + fd.format(change) + "%");
            myHolder.percent.setTextColor(upColor);
        } else if (change < 0) {
            myHolder.percent.setText("▼ " + fd.format(Math.abs(change)) + "%");
            myHolder.percent.setTextColor(downColor);
        } else {
            myHolder.percent.setText(fd.format(0) + "%");
            myHolder.percent.setTextColor(neutral);
        }
    }

    /**
     * Partial per-row update: writes the new USD price into the backing model
     * and notifies only the rows whose price changed, with an up/down payload.
     */
    public void updatePrices(Map<String, Double> prices) {
        // Returns at once for a null or empty map.
        if (prices == null || prices.isEmpty()) return;
        int itemCount = getItemCount();
        // Walks adapter positions rather than list indexes, so notifyItemChanged receives the row
        // position. Ad rows are skipped, and the mapped index is bounds-checked before use.
        for (int i = 0; i < itemCount; i++) {
            if (getItemViewType(i) == AD) continue;
            int dataPos = getRealPosition(i);
            if (dataPos < 0 || dataPos >= navDrawerItems.size()) continue;
            Crypto item = navDrawerItems.get(dataPos);
            if (item == null || item.getShortName() == null) continue;
            // Prices are keyed by short name; coins absent from the map keep their current price.
            Double newPrice = prices.get(item.getShortName());
            if (newPrice == null) continue;
            double oldUsd;
            // Rows whose stored price does not parse, such as the literal null, are skipped, so
            // they get a price only through a full bind.
            try {
                oldUsd = Double.parseDouble(item.getPriceUsd());
            } catch (Exception e) {
                continue;
            }
            // Exact equality skips unchanged prices. A change is written back as a string (65000.0
            // becomes "65000.0"), and the row is notified with a direction payload. For example,
            // old 64900 and new 65000 sends price_up.
            if (newPrice == oldUsd) continue;
            item.setPriceUsd(String.valueOf(newPrice));
            notifyItemChanged(i, newPrice > oldUsd ? PAYLOAD_PRICE_UP : PAYLOAD_PRICE_DOWN);
        }
    }

    /**
     * RecyclerView passes an empty list when a full bind is needed. That case, and ad holders,
     * fall through to the full bind. Several payloads can be merged into one list before a layout
     * pass, and only the first decides the flash direction.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty() || !(holder instanceof MyViewHolder)) {
            onBindViewHolder(holder, position);
            return;
        }
        MyViewHolder myHolder = (MyViewHolder) holder;
        int dataPos = getRealPosition(position);
        // Bounds check for a position that no longer maps to an item in the list.
        if (dataPos < 0 || dataPos >= navDrawerItems.size()) return;
        Crypto c = navDrawerItems.get(dataPos);
        boolean up = PAYLOAD_PRICE_UP.equals(payloads.get(0));
        try {
            // If the stored price does not parse, the catch skips both the text update and the
            // flash.
            double usd = Double.parseDouble(c.getPriceUsd());
            // Reads the main currency from preferences rather than the cryptoCurrency field. Only
            // usd mode rewrites text here, adding the toman line for fa; other modes keep their
            // text and only flash.
            if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("usd") == 0) {
                myHolder.price.setText(formatUsdPrice(usd));
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    myHolder.vol.setText(formatTomanPrice(usd));
                }
            }
            flashPrice(myHolder.price, up);
        } catch (Exception ignored) {
        }
    }

    /**
     * Animates setTextColor from the up or down color back to the same base color the full bind
     * uses, over 900 ms easing out, so the row ends in its normal state. ArgbEvaluator blends each
     * ARGB channel; plain int interpolation would pass through unrelated colors.
     */
    private void flashPrice(TextView tv, boolean up) {
        if (tv == null) return;
        int base = mContext.getResources().getColor(AppController.getInstance().getPrefManger().getIsDarkMode() ? R.color.white : R.color.darkestGray);
        int flash = mContext.getResources().getColor(up ? R.color.ds_up : R.color.ds_down);
        ObjectAnimator anim = ObjectAnimator.ofObject(tv, "textColor", new ArgbEvaluator(), flash, base);
        anim.setDuration(900);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    // USD price with bucketed fraction digits, for the live-update path.
    private String formatUsdPrice(double x) {
        // Plain else-if chain over descending thresholds, so a value equal to a threshold falls
        // into the next lower band: exactly 200 gets 1 digit and exactly 50 gets 2. Example:
        // 0.0523 is above 0.01, gets 3 digits and prints $0.052.
        DecimalFormat f = new DecimalFormat();
        if (x > 200) f.setMaximumFractionDigits(0);
        else if (x > 50) f.setMaximumFractionDigits(1);
        else if (x > 1) f.setMaximumFractionDigits(2);
        else if (x > 0.01) f.setMaximumFractionDigits(3);
        else if (x > 0.001) f.setMaximumFractionDigits(4);
        else if (x > 0.0001) f.setMaximumFractionDigits(5);
        else if (x > 0.00001) f.setMaximumFractionDigits(6);
        else if (x > 0.000001) f.setMaximumFractionDigits(7);
        else if (x > 0.0000001) f.setMaximumFractionDigits(8);
        else f.setMaximumFractionDigits(9);
        return "$" + f.format(x);
    }

    // Toman price with million/billion suffixes, for the live-update path.
    private String formatTomanPrice(double usd) {
        // Converts with the dollar price preference, then picks a scale. 1,234,567,890 toman
        // prints 1.23 with the billion word, and 81,070,000 prints 81.07 with the million word.
        // 2,500,000 formats as 2.50 and prints 2.5 after trimZeros.
        double x = usd * AppController.getInstance().getPrefManger().getDollarPrice();
        if (x >= 1_000_000_000) {
            return trimZeros(new DecimalFormat("#,##0.00").format(x / 1_000_000_000)) + " میلیارد ت";
        }
        if (x >= 1_000_000) {
            return trimZeros(new DecimalFormat("#,##0.00").format(x / 1_000_000)) + " میلیون ت";
        }
        // Below a million the digits follow the magnitude. 45678.9 prints 45,679, and 0.5 allows 3
        // digits and prints 0.5.
        DecimalFormat f = new DecimalFormat();
        if (x >= 1000) f.setMaximumFractionDigits(0);
        else if (x > 1) f.setMaximumFractionDigits(2);
        else if (x > 0.01) f.setMaximumFractionDigits(3);
        else if (x > 0.001) f.setMaximumFractionDigits(4);
        else if (x > 0.0001) f.setMaximumFractionDigits(5);
        else if (x > 0.00001) f.setMaximumFractionDigits(6);
        else f.setMaximumFractionDigits(7);
        return f.format(x) + " ت";
    }

    // Strip trailing fraction zeros ("81.07000" -> "81.07").
    private String trimZeros(String s) {
        // The '.' guard keeps whole numbers intact: without it "100" would lose its zeros and
        // become "1". With a fraction, trailing zeros and then a bare dot are removed, so "3.00"
        // becomes "3".
        if (s.indexOf('.') < 0) return s;
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Holds the ad row's views. isAdLoaded lives on the holder, so a recycled ad holder that
     * already shows an ad is not asked to load another.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout addAd;
        public Boolean isAdLoaded = false;
        TextView headline;
        TextView body;
        Button cta;
        boolean isShowNative;
        /**
         * Field initializers run after super(itemView), so itemView is already set when this
         * lookup runs.
         */
        FrameLayout adContainer = (FrameLayout) itemView.findViewById(R.id.adContainer);
        private TemplateView template;

        public AdViewHolder(View itemView) {
            super(itemView);
            template = (TemplateView) itemView.findViewById(R.id.my_template);
            // addAd is the container that the ad branches of onBindViewHolder fill.
            addAd = (LinearLayout) itemView.findViewById(R.id.addAd);

            headline = (TextView) itemView.findViewById(R.id.ad_headline);
            body = (TextView) itemView.findViewById(R.id.ad_body);
            cta = (Button) itemView.findViewById(R.id.cta);

        }

    }

    /**
     * Example: position 27 minus 27 / 13 = 2 gives index 25. For an ad position the result is the
     * index of the item just before it, which is why callers check the view type first.
     */
    private int getRealPosition(int position) {
        // Ad rows occur every LIST_AD_DELTA rows; skip them to get the data index.
        return position - position / LIST_AD_DELTA;
    }

    /**
     * numberOfAdd is (size - 1) / 12, because the first ad needs 13 items and each later one 12
     * more. For example, 25 items give 24 / 12 = 2 ads and 27 rows, and the last row is the second
     * ad.
     */
    @Override
    public int getItemCount() {
        // One ad row follows the first 13 items and each further 12. 26 items give 28 rows, with ads at rows 13 and
        // 26. 13 items give 14 rows, the last being an ad. 12 items give no ad, and an empty list
        // gives 0 rows.
        int numberOfAdd = 0;
        if (navDrawerItems.size() > 0) {
            numberOfAdd = ((navDrawerItems.size() - 1) / (LIST_AD_DELTA - 1));
        }

        return navDrawerItems.size() + numberOfAdd;
    }

    /**
     * Change % for the selected timeframe and quote currency. Returns null
     * when the value is missing or cannot be parsed.
     */
    private Double resolveChangePercent(Crypto c) {
        // irr and usd both read the USD fields, while btc and eth read their own. 30d ignores the
        // currency, and any other window uses 24h. Example: btc with 7d reads
        // getChangePercent7dBtc. A value of "-3.2" returns -3.2, while "NULL", an empty string or
        // "abc" return null.
        if (c == null) return null;
        String s;
        boolean wantBtc = "btc".equals(cryptoCurrency);
        boolean wantEth = "eth".equals(cryptoCurrency);

        if ("1h".equals(changeTimeframe)) {
            s = wantBtc ? c.getChangePercent1HrBtc() : (wantEth ? c.getChangePercent1HrEth() : c.getChangePercent1HrUsd());
        } else if ("7d".equals(changeTimeframe)) {
            s = wantBtc ? c.getChangePercent7dBtc() : (wantEth ? c.getChangePercent7dEth() : c.getChangePercent7dUsd());
        } else if ("30d".equals(changeTimeframe)) {
            // 30-day % is used in USD only.
            s = c.getChangePercent30dUsd();
        } else {
            s = wantBtc ? c.getChangePercent24HrBtc() : (wantEth ? c.getChangePercent24HrEth() : c.getChangePercent24HrUsd());
        }
        if (s == null || s.length() == 0 || "null".equalsIgnoreCase(s)) return null;
        try {
            return Double.parseDouble(s);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Bind the sparkline for a row. The trend follows the selected change %;
     * the 7d series is only used when the 7d timeframe is selected.
     */
    private void bindSparkline(MyViewHolder holder, Crypto c) {
        // Placeholder color follows dark mode. The trend is set from the same percent the row
        // shows, so line color and percent text agree.
        if (holder.sparkline == null || c == null) return;
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        holder.sparkline.setPlaceholderColor(dark ? Color.parseColor("#6B778A") : Color.parseColor("#C8C8C8"));

        // Trend follows the selected % window, so the line color matches the percent shown.
        Double changePct = resolveChangePercent(c);
        holder.sparkline.setTrendFromChange(changePct);

        // A missing or unparseable USD price leaves this at 0 when it is passed to
        // resolveForChange.
        double basePriceUsd = 0;
        try {
            if (c.getPriceUsd() != null && !"null".equalsIgnoreCase(c.getPriceUsd())) {
                basePriceUsd = Double.parseDouble(c.getPriceUsd());
            }
        } catch (Exception ignored) {
        }
        // Label prefers the short name and falls back to the symbol when the short name is null or
        // empty.
        String symbolLabel = (c.getShortName() != null && c.getShortName().length() > 0) ? c.getShortName() : c.getSymbol();

        float[] resolved = null;
        // With a percent available, SparklineHelper builds the points. The raw series is passed
        // only in 7d mode; other windows pass null in its place.
        if (changePct != null) {
            boolean useSeries = "7d".equals(changeTimeframe);
            resolved = SparklineHelper.resolveForChange(basePriceUsd, changePct, symbolLabel,
                    useSeries ? c.getSparkline() : null);
        } else {
            // No % for the window: in 7d mode fall back to the series if it holds prices.
            if ("7d".equals(changeTimeframe)) {
                // Without a percent, in 7d mode only, the raw series is parsed and, if
                // SparklineHelper judges it to hold prices, converted to percent changes.
                float[] rawSeries = SparklineHelper.parseCsvOrJson(c.getSparkline());
                if (rawSeries != null && SparklineHelper.looksLikePriceSeries(rawSeries)) {
                    resolved = SparklineHelper.pricesToChangePct(rawSeries);
                }
            }
        }
        // When no points were resolved, the raw sparkline string goes to setData as is.
        if (resolved != null) {
            holder.sparkline.setData(resolved);
        } else {
            holder.sparkline.setData(c.getSparkline());
        }
        // Visibility and opacity are forced on every bind, whatever state the holder had before.
        holder.sparkline.setVisibility(View.VISIBLE);
        holder.sparkline.setAlpha(1f);
    }

    /**
     * Rank as a whole number (Persian digits for fa); — when missing.
     */
    private void bindRank(MyViewHolder myHolder, Crypto c) {
        // Missing values show an em dash: null, empty, the string null in any case, or an em dash
        // itself. Parsing through double accepts "1" and "1.0" and truncates, so "12.7" shows 12.
        // Text that does not parse is shown unchanged, and the Persian language converts its
        // digits with PersianNum.fa.
        String rawRank = c.getRank();
        if (rawRank == null || rawRank.isEmpty() || "null".equalsIgnoreCase(rawRank) || "—".equals(rawRank)) {
            myHolder.rank.setText("—");
            return;
        }
        try {
            // ranks may come in as e.g. "1" or "1.0" — strip decimal
            int v = (int) Double.parseDouble(rawRank);
            rawRank = String.valueOf(v);
        } catch (Exception ignored) {
            // keep raw string if it can't be parsed
        }
        boolean isFa = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
        myHolder.rank.setText(isFa ? PersianNum.fa(rawRank) : rawRank);
    }

    /**
     * Writes into the symbol TextView. Example: "1234567890" becomes "1.2 B" through
     * truncateNumber, then "1.2B" once the space is removed. English shows $1.2B, and Persian
     * shows the converted digits followed by $. Missing or unparseable values show an em dash.
     */
    private void bindMarketCap(MyViewHolder myHolder, Crypto c) {
        String mcap = c.getMarketCapUsd();
        if (mcap == null || mcap.isEmpty() || "null".equalsIgnoreCase(mcap)) {
            myHolder.symbol.setText("—");
            return;
        }
        try {
            double usd = Double.parseDouble(mcap);
            String pretty = truncateNumber(usd).replace(" ", "");
            boolean isFa = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
            myHolder.symbol.setText(isFa ? (PersianNum.fa(pretty) + "$") : ("$" + pretty));
        } catch (Exception e) {
            myHolder.symbol.setText("—");
        }
    }

    /**
     * Looks up each row view once, at creation. sparkline is null-checked before use because its
     * lookup can return null.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView rank, name, symbol, price, percent, vol;
        public ImageView icon, favourite, predict, buyImg;
        public LinearLayout changeLayout, buyLayout;
        public View rowLayout;
        public SparklineView sparkline;

        public MyViewHolder(View view) {
            super(view);
            rank = (TextView) view.findViewById(R.id.rank);
            name = (TextView) view.findViewById(R.id.name);
            symbol = (TextView) view.findViewById(R.id.symbol);
            price = (TextView) view.findViewById(R.id.price);
            vol = (TextView) view.findViewById(R.id.vol);
            percent = (TextView) view.findViewById(R.id.percent);
            icon = (ImageView) view.findViewById(R.id.icon);
            favourite = (ImageView) view.findViewById(R.id.favourite);
            predict = (ImageView) view.findViewById(R.id.predict);
            buyImg = (ImageView) view.findViewById(R.id.buyImg);
            rowLayout = view.findViewById(R.id.rowLayout);
            changeLayout = (LinearLayout) view.findViewById(R.id.changeLayout);
            buyLayout = (LinearLayout) view.findViewById(R.id.buyLayout);
            sparkline = (SparklineView) view.findViewById(R.id.sparkline);
        }
    }

    /**
     * Rounds to a whole number first, then scales by thousand, million, billion or trillion and
     * rounds to one decimal with calculateFraction. Examples: 1500 gives 1.5 K, 2,345,678 gives
     * 2.3 M and 999 gives 999. Zero and negative values fall to the last branch and print as plain
     * integers.
     */
    public String truncateNumber(double floatNumber) {
        long result;

        result = Math.round(floatNumber);

        String lastValue = null;

        DecimalFormat upTo4Decimals = new DecimalFormat();
        // Four digits is more than the single decimal from calculateFraction needs; it hides the
        // float error of the 0.1f product.
        upTo4Decimals.setMaximumFractionDigits(4);


        if (result >= 1000 && result < 1000000) {
            lastValue = upTo4Decimals.format(calculateFraction(result, 1000));
            lastValue = lastValue + " K";
            return lastValue;
        } else if (result >= 1000000
                && result < 1000000000) {
            lastValue = upTo4Decimals.format(calculateFraction(result, 1000000));
            lastValue = lastValue + " M";
            return lastValue;
        } else if (result >= 1000000000
                && result < 1000000000000L) {
            lastValue = upTo4Decimals.format(calculateFraction(result, 1000000000));
            lastValue = lastValue + " B";
            return lastValue;
        } else if (result >= 1000000000000L) {
            lastValue = upTo4Decimals.format(calculateFraction(result, 1000L * 1000000000));
            lastValue = lastValue + " T";
            return lastValue;
        } else {
            lastValue = Long.toString(result);
            return lastValue;
        }
    }

    /**
     * Integer half-up rounding to one decimal: add half the divider to result × 10, divide by the
     * divider, then scale by 0.1. Example: 1,550 with divider 1000 gives (15,500 + 500) / 1000 =
     * 16, which becomes 1.6. Valid while result × 10 fits in a long.
     */
    public float calculateFraction(long result, long divider) {
        long temp = result * 10;
        temp = (temp + (divider / 2)) / divider;
        return (float) temp * 0.1f;
    }
}
