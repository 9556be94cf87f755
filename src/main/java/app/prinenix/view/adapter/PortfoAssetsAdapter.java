/*
 * Shows a list of Crypto holdings as RecyclerView rows in one of two looks, chosen once per
 * adapter by isLeague: a league price table or a portfolio asset row. onCreateViewHolder picks the
 * layout and MyViewHolder finds its views. onBindViewHolder fills in name, holding, benefit and
 * price text, colours the row by benefit sign and theme, loads the icon with Glide and sizes
 * columns from the screen width. Tapping a row opens SingleCoinLeagueActivity, passing the game
 * and commission settings from the long constructor, or opens SingleCoinPortfoActivity in the
 * portfolio look. truncateNumber and calculateFraction shorten large numbers to K, M or B form.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.SingleCoinLeagueActivity;
import app.prinenix.view.activity.SingleCoinPortfoActivity;
import app.prinenix.view.fragment.LeagueHomeFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdView;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PortfoAssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private AdView mAdView;
    private AdView mAdViewSmart;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up here once
     * the adapter is notified.
     */
    ArrayList<Crypto> navDrawerItems;
    /**
     * Sent as the "usd" extra in both click branches; only the long constructor sets it, so with
     * the other two constructors the extra is null.
     */
    private String usdtAmount;
    private String deleteTitle;
    private String commission24hTitle;
    private String commission3dTitle;
    public int commission24Gem;
    public int commission3dGem;
    /**
     * Starts true, so the two-list and long constructors both give league rows; only the
     * three-argument constructor can switch to the portfolio look.
     */
    public boolean isLeague = true;
    public boolean isReduceActive;
    public boolean isLeagueFinished;
    private String gameId;
    public int deleteGem;
    public int totalDeletes;
    public double commission;

    private DecimalFormat decimalFormat;
    private Location location;

    public PortfoAssetsAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
    }

    /**
     * Used for league screens: every value after navDrawerItems is stored only to be forwarded as
     * an extra when a row is tapped.
     */
    public PortfoAssetsAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems, String usdtAmount, String gameId, String deleteTitle, int deleteGem, int totalDeletes, double commission, String commission24hTitle, String commission3dTitle, int commission24Gem, int commission3dGem, boolean isReduceActive, boolean isLeagueFinished) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.usdtAmount = usdtAmount;
        this.gameId = gameId;
        this.deleteTitle = deleteTitle;
        this.deleteGem = deleteGem;
        this.totalDeletes = totalDeletes;
        this.commission = commission;
        this.commission24hTitle = commission24hTitle;
        this.commission3dTitle = commission3dTitle;
        this.commission24Gem = commission24Gem;
        this.commission3dGem = commission3dGem;
        this.isReduceActive = isReduceActive;
        this.isLeagueFinished = isLeagueFinished;
    }

    public PortfoAssetsAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems, boolean isLeague) {
        this.mContext = mContext;
        this.navDrawerItems = navDrawerItems;
        this.isLeague = isLeague;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // One layout for the whole adapter: getItemViewType keeps the default single type, so the
        // choice rests on isLeague alone, not on the position.
        if (isLeague)
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.portfo_price_items, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_portfolio_asset_row, parent, false);

        // Binding uses every view the holder finds, and holdLayout only in the league look, so
        // both layouts must supply the ids MyViewHolder looks up.
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        MyViewHolder holder = (MyViewHolder) viewHolder;

        // Typefaces are loaded from assets again on every bind; each row gets the same three
        // fonts.
        Typeface dinBold = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/DINBold.ttf");
        Typeface dinMedium = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/DINMedium.ttf");
        Typeface isansBold = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/isans_bold.ttf");
        holder.price.setTypeface(dinBold);
        holder.name.setTypeface(dinMedium);
        holder.symbol.setTypeface(dinMedium);

        holder.benefitPercent.setTypeface(dinMedium);
        holder.benefitValue.setTypeface(dinMedium);

        holder.holdingValue.setTypeface(dinBold);
        holder.holdingCount.setTypeface(dinBold);


        holder.name.setText(navDrawerItems.get(position).getName());
        holder.holdingValue.setText("$" + navDrawerItems.get(position).getCurrentValueUsd());
        // Count and symbol share one string, e.g. amount 0.5 with symbol "btc" gives "0.5 BTC".
        holder.holdingCount.setText("" + navDrawerItems.get(position).getTotalAmountCoin() + " " + navDrawerItems.get(position).getSymbol().toUpperCase());
        // The league look shows the symbol in brackets, e.g. "(BTC)"; the portfolio look repeats
        // the amount-and-symbol text of holdingCount.
        if (isLeague)
            holder.symbol.setText("(" + navDrawerItems.get(position).getSymbol().toUpperCase() + ")");
        else {
            holder.symbol.setText("" + navDrawerItems.get(position).getTotalAmountCoin() + " " + navDrawerItems.get(position).getSymbol().toUpperCase());
        }

        // Benefit amounts and percents use at most 2 fraction digits; DecimalFormat follows the
        // default locale, so separators and grouping vary by device.
        final DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        DecimalFormat formatPrice = new DecimalFormat();
        decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(0);
        // An unparsable benefit or price ends this block with a log message, leaving the
        // placeholders set here. The styling, icon and click handling below still run for the row.
        holder.benefitValue.setText("---");
        // These resets matter because RecyclerView reuses holders: without them a reused row would
        // keep an old price or percent whenever this bind fails or meets "null".
        holder.benefitPercent.setText("");
        holder.price.setText("---");
        try {

            // The model marks a missing value with the literal text "null", not a Java null; a
            // real null would throw here and be caught below, leaving the placeholders.
            if (navDrawerItems.get(position).getBenefit().compareTo("null") == 0)
                holder.benefitValue.setText("---");
            else {
                double amount24h = Double.parseDouble(navDrawerItems.get(position).getBenefit());
                double percent24h = Double.parseDouble(navDrawerItems.get(position).getBenefitPercent());
                // A plus sign is added only for positive values, since DecimalFormat already
                // prints the minus; in an English locale 3.456 gives "+3.46%" and -1.2 gives
                // "-1.2%".
                String percent = (percent24h > 0 ? "+" : "") + format.format(percent24h) + "%";


                // A zero amount takes the red branch, so only a strictly positive benefit gets the
                // green card or pill.
                if (amount24h > 0) {
                    holder.changeLayout.setBackgroundResource(isLeague ? R.drawable.card_green : R.drawable.ds_bg_pill_up);
                    holder.benefitValue.setText("$" + format.format(amount24h));
                    holder.benefitPercent.setTextColor(mContext.getResources().getColor(isLeague ? R.color.darkgreen : R.color.ds_up));
                    holder.benefitPercent.setText(percent);
                } else {
                    holder.changeLayout.setBackgroundResource(isLeague ? R.drawable.card_red : R.drawable.ds_bg_pill_down);
                    holder.benefitValue.setText("$" + format.format(amount24h));
                    holder.benefitPercent.setTextColor(mContext.getResources().getColor(isLeague ? R.color.goodred : R.color.ds_down));
                    holder.benefitPercent.setText(percent);
                }
            }

            if (navDrawerItems.get(position).getPriceUsd().compareTo("null") == 0)
                holder.price.setText("---");
            else {
                double currentPrice = Double.parseDouble(navDrawerItems.get(position).getPriceUsd());

                // the smaller the price, the more fraction digits are shown
                if (currentPrice>300){
                    formatPrice.setMaximumFractionDigits(0);
                    holder.price.setText("$"+formatPrice.format(currentPrice));
                }
                else if (currentPrice<300 && currentPrice > 50){
                    formatPrice.setMaximumFractionDigits(2);
                    holder.price.setText("$"+formatPrice.format(currentPrice));
                }

                else if (currentPrice<50 && currentPrice > 1){
                    formatPrice.setMaximumFractionDigits(3);
                    holder.price.setText("$"+formatPrice.format(currentPrice));
                }
                else if (currentPrice<1 && currentPrice > 0.01){
                    formatPrice.setMaximumFractionDigits(4);
                    holder.price.setText("$"+formatPrice.format(currentPrice));
                }

                else if (currentPrice<0.01 && currentPrice > 0.001){
                    formatPrice.setMaximumFractionDigits(5);
                    holder.price.setText("$"+formatPrice.format(currentPrice));
                }

                else if (currentPrice<0.001 && currentPrice > 0.0001){
                    formatPrice.setMaximumFractionDigits(6);
                    holder.price.setText("$"+formatPrice.format(currentPrice));
                }

                else if (currentPrice<0.0001 && currentPrice > 0.00001){
                    formatPrice.setMaximumFractionDigits(7);
                    holder.price.setText("$"+formatPrice.format(currentPrice));
                }

                else if (currentPrice<0.00001 && currentPrice > 0.000001){
                    formatPrice.setMaximumFractionDigits(8);
                    holder.price.setText("$"+formatPrice.format(currentPrice));
                }

                else if (currentPrice<0.000001 && currentPrice > 0.0000001){
                    formatPrice.setMaximumFractionDigits(9);
                    holder.price.setText("$"+formatPrice.format(currentPrice));
                }

                else {
                    formatPrice.setMaximumFractionDigits(10);
                    holder.price.setText("$"+formatPrice.format(currentPrice));
                }

            }
        } catch (Exception e) {
            // Logging with the row position keeps the row on screen with its placeholders instead
            // of letting one bad number crash the list.
            Log.w("PortfoAssetsAdapter", "Cannot show price values for row " + position, e);
        }
        // The portfolio look uses fixed design-system colours and ignores dark mode; price and
        // holdingCount keep whatever colour the layout gives them.
        if (!isLeague) {
            holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.ds_surface));
            holder.name.setTextColor(mContext.getResources().getColor(R.color.ds_text_primary));
            holder.symbol.setTextColor(mContext.getResources().getColor(R.color.ds_text_tertiary));
            holder.holdingValue.setTextColor(mContext.getResources().getColor(R.color.ds_text_primary));
        }
        else {
            // Dark mode is read from the app preferences on every bind, so a theme change applies
            // to rows as they are rebound.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                // Only the exact text "0" counts as an empty holding and dims the row, so a value
                // such as "0.0" is shown at full opacity.
                if (navDrawerItems.get(position).getCurrentValueUsd().compareTo("0") == 0) {
                    holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary2));
                    holder.rowLayout.setAlpha((float) 0.6);
                } else {
                    holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary2));
                    // Alpha is reset to 1 on purpose: a reused holder that was dimmed for an empty
                    // holding would stay faded otherwise.
                    holder.rowLayout.setAlpha(1);
                }

                holder.name.setTextColor(mContext.getResources().getColor(R.color.white));

                holder.symbol.setTextColor(mContext.getResources().getColor(R.color.whitee));
                holder.price.setTextColor(mContext.getResources().getColor(R.color.whitee));
                holder.holdingValue.setTextColor(mContext.getResources().getColor(R.color.whitee));
                holder.holdingCount.setTextColor(mContext.getResources().getColor(R.color.whitee));
            } else {
                if (navDrawerItems.get(position).getCurrentValueUsd().compareTo("0") == 0) {
                    holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.lightestGray));
                    holder.rowLayout.setAlpha((float) 0.7);
                } else {
                    holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    holder.rowLayout.setAlpha(1);
                }

                holder.name.setTextColor(mContext.getResources().getColor(R.color.grayText));

                holder.symbol.setTextColor(mContext.getResources().getColor(R.color.grayDarkcolor));
                holder.price.setTextColor(mContext.getResources().getColor(R.color.grayText2));
                holder.holdingValue.setTextColor(mContext.getResources().getColor(R.color.grayText2));
                holder.holdingCount.setTextColor(mContext.getResources().getColor(R.color.grayText2));

            }
        }


        // The grey icon fills the slot both while loading and when the image can't be loaded, so a
        // row never shows a blank icon area.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();

        // Glide.with(activity) ties the request to the activity lifecycle; thumbnail(0.7f) first
        // shows a copy at 70% size while the full image loads.
        Glide
                .with(mContext)
                .load(navDrawerItems.get(position).getIcon())
                .thumbnail(0.7f)
                .apply(options)
                .into(holder.icon);

        // The icon is a square sized from the screen width: 5% on tablets, 7% otherwise, e.g. 1080
        // px wide gives a (int)75.6 = 75 px side on a phone.
        if (((AppController) (mContext).getApplicationContext()).getIsTablet(mContext)) {
            holder.icon.getLayoutParams().width = (int) ((((AppController) (mContext).getApplicationContext()).getScreenWidth()) * 0.05);
            holder.icon.getLayoutParams().height = (int) ((((AppController) (mContext).getApplicationContext()).getScreenWidth()) * 0.05);
        } else {
            holder.icon.getLayoutParams().width = (int) ((((AppController) (mContext).getApplicationContext()).getScreenWidth()) * 0.07);
            holder.icon.getLayoutParams().height = (int) ((((AppController) (mContext).getApplicationContext()).getScreenWidth()) * 0.07);
        }

        if (isLeague) {

            // Fixed fractions keep the league columns lined up across rows; on a 1080 px screen
            // they come to 162, 167 and 196 px after truncation to int.
            int screenWidth = ((AppController) (mContext).getApplicationContext()).getScreenWidth();

            // 15%
            holder.changeLayout.getLayoutParams().width = (int) (0.15 * screenWidth);

            // 15.5 %
            holder.price.getLayoutParams().width = (int) (0.155 * screenWidth);

            // 18.2%
            holder.holdLayout.getLayoutParams().width = (int) (0.182 * screenWidth);

        } else {

            // The portfolio pill sizes to its text, since its width isn't tied to a column.
            holder.changeLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        }

        // The listener reads the item at the position given to this bind, and it is set again on
        // every bind, so a reused holder never keeps an old row's handler.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLeague) {
                    // The exact lowercase symbol "usdt" is the cash row in the league, and tapping
                    // it does nothing.
                    if (navDrawerItems.get(position).getSymbol().compareTo("usdt") == 0)
                        return;
                    // Checks run in order, finished season first and then the fragment's trade
                    // flag, each showing a toast and stopping before any activity starts.
                    if (isLeagueFinished) {
                        Toasty.info(mContext, Lang.t("این فصل از لیگ به اتمام رسیده است.دیگر قادر به انجام معاملات نیستید", "This league season has ended. You can no longer trade")).show();
                        return;
                    }
                    // canTrade and canTradeText are static fields of LeagueHomeFragment, read when
                    // the row is tapped, not when it is bound.
                    if (!LeagueHomeFragment.canTrade) {
                        Toasty.info(mContext, LeagueHomeFragment.canTradeText + "").show();
                        return;
                    }
                    Intent intent = new Intent(mContext, SingleCoinLeagueActivity.class);
                    // The extras use the same keys as the portfolio branch for item, size and usd,
                    // plus the game, delete and commission settings from the long constructor.
                    intent.putExtra("item", navDrawerItems.get(position));
                    intent.putExtra("size", navDrawerItems.size());
                    intent.putExtra("usd", usdtAmount);
                    intent.putExtra("gameId", gameId);
                    intent.putExtra("deleteTitle", deleteTitle);
                    intent.putExtra("deleteGem", deleteGem);
                    intent.putExtra("totalDeletes", totalDeletes);
                    intent.putExtra("commission", commission);
                    intent.putExtra("commission24hTitle", commission24hTitle);
                    intent.putExtra("commission3dTitle", commission3dTitle);
                    intent.putExtra("commission24Gem", commission24Gem);
                    intent.putExtra("commission3dGem", commission3dGem);
                    intent.putExtra("isReduceActive", isReduceActive);

                    mContext.startActivity(intent);
                } else {
                    // The portfolio screen gets only the item, list size and usd amount; no game
                    // or commission data is sent.
                    Intent intent = new Intent(mContext, SingleCoinPortfoActivity.class);
                    intent.putExtra("item", navDrawerItems.get(position));
                    intent.putExtra("size", navDrawerItems.size());
                    intent.putExtra("usd", usdtAmount);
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
     * Inner (non-static) holder: it only finds and keeps views, while all text, colour and size
     * setting happens in onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, symbol,
                price,
                benefitValue,
                benefitPercent,
                holdingValue,
                holdingCount;


        public ImageView icon;
        public LinearLayout changeLayout;

        public LinearLayout holdLayout;

        public View rowLayout;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            symbol = (TextView) view.findViewById(R.id.symbol);
            price = (TextView) view.findViewById(R.id.price);
            benefitValue = (TextView) view.findViewById(R.id.benefitValue);
            benefitPercent = view.findViewById(R.id.benefitPercent);
            holdingValue = view.findViewById(R.id.holdingValue);
            holdingCount = view.findViewById(R.id.holdingCount);

            icon = (ImageView) view.findViewById(R.id.icon);
            rowLayout = view.findViewById(R.id.rowLayout);
            // The benefit background and width are applied to the view with id benefitValueLayout,
            // kept here as changeLayout.
            changeLayout = view.findViewById(R.id.benefitValueLayout);
            holdLayout = view.findViewById(R.id.holdLayout);
        }
    }

    /**
     * Rounds to a whole number first, then picks a suffix by range; values under 1000, negative
     * values and values of a trillion or more come back as the plain rounded number with no
     * suffix.
     */
    public String truncateNumber(double floatNumber) {
        long million = 1000000L;
        long billion = 1000000000L;
        long trillion = 1000000000000L;
        long rounded = Math.round(floatNumber);
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(4);
        // Example: 1,234,567 rounds to itself, falls in the million band, calculateFraction gives
        // 1.2 and the result is "1.2M".
        if ((rounded >= 1000) && rounded < million) {
            return decimalFormat.format(calculateFraction(rounded, 1000)) + "K";
        } else if ((rounded >= million) && rounded < billion) {
            return decimalFormat.format(calculateFraction(rounded, million)) + "M";
        } else if ((rounded >= billion) && rounded < trillion) {
            return decimalFormat.format(calculateFraction(rounded, billion)) + "B";
        } else {
            return Long.toString(rounded);
        }
    }

    /**
     * Rounds dividend/divisor half-up to one decimal place using only long maths: scaling by 10
     * and adding half the divisor before integer division does the rounding. Example: 1,234,567
     * and 1,000,000 give 12,345,670 + 500,000 = 12,845,670, divided is 12, times 0.1f is 1.2.
     */
    public float calculateFraction(long dividend, long divisor) {
        long tmpDiv = divisor / 2;
        // From truncateNumber the dividend is below one trillion, so multiplying by 10 stays far
        // inside the long range.
        dividend *= 10;
        dividend += tmpDiv;
        // The float result holds binary error, such as 1.2000000476837158 for 12 times 0.1f, which
        // the 4-digit format in truncateNumber rounds away.
        return (float) (dividend / divisor) * 0.1f;
    }


}
