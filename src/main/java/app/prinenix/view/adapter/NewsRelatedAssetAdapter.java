/*
 * Binds a list of Crypto objects to small asset cards under a news item. Each card gets theme
 * colours from the isDark flag, an icon loaded through Glide, a USD price whose decimals depend on
 * its size, a Toman price worked out from the stored dollar rate, and a signed, coloured 24h
 * change. The action button either calls the optional OnPredictClickListener or opens SingleCrypto
 * with the asset's short name as the "id" extra. Tapping the card always opens SingleCrypto. The
 * listener is read when a click happens, not at bind time, so setting it after rows are bound
 * still takes effect.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.content.Intent;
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
import app.prinenix.view.activity.SingleCrypto;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for the related assets shown under a news item card. Each card shows:
 * icon, symbol, 24h change, USD price, Toman price, and a contextual action
 * button (predict / chart).
 *
 * If the asset is predictable and a predict listener is set, the action button
 * notifies the listener; otherwise it opens SingleCrypto.
 */
public class NewsRelatedAssetAdapter extends RecyclerView.Adapter<NewsRelatedAssetAdapter.Holder> {

    /**
     * Callback the host supplies to handle the predict action for one asset.
     */
    public interface OnPredictClickListener {
        void onPredict(Crypto crypto);
    }

    private final Activity        activity;
    private final ArrayList<Crypto> items;
    private final boolean         isDark;
    /**
     * May stay null; in that case the action button falls back to opening SingleCrypto even for
     * predictable assets.
     */
    private OnPredictClickListener predictClickListener;

    public NewsRelatedAssetAdapter(Activity activity, ArrayList<Crypto> items, boolean isDark) {
        this.activity = activity;
        this.items    = items;
        this.isDark   = isDark;
    }

    public void setPredictClickListener(OnPredictClickListener listener) {
        this.predictClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news_related_asset, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Crypto crypto = items.get(position);

        // Symbol with theme-aware color
        holder.symbol.setText(crypto.getShortName());

        // Every bind sets the background and all three text colours, so a recycled holder never
        // keeps colours from an earlier bind.
        if (isDark) {
            holder.root.setBackgroundResource(R.drawable.bg_news_asset_card);
            holder.symbol.setTextColor(activity.getResources().getColor(R.color.news_text_primary_dark));
            holder.priceUsd.setTextColor(activity.getResources().getColor(R.color.news_text_primary_dark));
            holder.priceToman.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_dark));
        } else {
            holder.root.setBackgroundResource(R.drawable.bg_news_asset_card_light);
            holder.symbol.setTextColor(activity.getResources().getColor(R.color.news_text_primary_light));
            holder.priceUsd.setTextColor(activity.getResources().getColor(R.color.news_text_primary_light));
            holder.priceToman.setTextColor(activity.getResources().getColor(R.color.news_text_secondary_light));
        }

        // Icon
        try {
            // A failed load is swallowed and the binding continues with the price fields.
            Glide.with(activity).load(crypto.getIcon()).into(holder.icon);
        } catch (Exception ignored) {}

        // USD price (dynamic precision based on price magnitude)
        try {
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            // Commas are stripped before parsing, so "43,250.7" parses as 43250.7; Locale.US keeps
            // the output with comma grouping and a dot for decimals.
            double usdValue = Double.parseDouble(crypto.getPriceUsd().replace(",", ""));
            // Example: 43250.7 gives "$43,251", 12.3456 gives "$12.35", 0.000123456 gives
            // "$0.0001"; smaller prices keep more decimals so they do not round to zero.
            if (usdValue >= 1000) {
                df.applyPattern("#,###");
            } else if (usdValue >= 1) {
                df.applyPattern("#,##0.##");
            } else {
                df.applyPattern("#,##0.####");
            }
            holder.priceUsd.setText("$" + df.format(usdValue));
        } catch (Exception e) {
            // On a parse failure the raw string is shown unformatted behind the dollar sign.
            holder.priceUsd.setText("$" + crypto.getPriceUsd());
        }

        // Toman price
        try {
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            df.applyPattern("#,###");
            // The USD price is parsed again here, so this block fails or succeeds independently of
            // the USD block above; for example 2.5 × 60000 = 150000 is shown as "150,000" with the
            // language-dependent currency suffix.
            double usdValue  = Double.parseDouble(crypto.getPriceUsd().replace(",", ""));
            double dollarRate = AppController.getInstance().getPrefManger().getDollarPrice();
            // A rate of zero or below means no usable rate, so a dash is shown instead of a zero
            // price.
            if (dollarRate > 0) {
                double toman = usdValue * dollarRate;
                holder.priceToman.setText(df.format(toman)
                        + Lang.t(" تومان", " IRT"));
            } else {
                holder.priceToman.setText("—");
            }
        } catch (Exception e) {
            holder.priceToman.setText("—");
        }

        // 24h change
        try {
            // Strips "%" and commas, so "-3.456%" becomes -3.456 and is shown as "-3.5%". Zero
            // counts as a gain, giving "+0.0%" in the gain colour.
            float changePct = Float.parseFloat(crypto.getChangePercent24HrUsd().replace("%", "").replace(",", ""));
            String pctStr = (changePct >= 0 ? "+" : "") + String.format(Locale.US, "%.1f", changePct) + "%";
            holder.change.setText(pctStr);
            holder.change.setTextColor(changePct >= 0
                    ? activity.getResources().getColor(R.color.easy)
                    : activity.getResources().getColor(R.color.goodred));
        } catch (Exception e) {
            // Only the text is replaced on failure; the colour stays as it was.
            holder.change.setText("—");
        }

        // Action button: predict when the asset allows it, otherwise open the chart
        boolean canPredict = crypto.isPredictable() || crypto.isTimeToPredict() || crypto.isHourlyPredictable();
        if (canPredict) {
            holder.action.setText(R.string.news_predict_cta);
            holder.action.setTextColor(activity.getResources().getColor(R.color.news_predict_purple));
        } else {
            holder.action.setText(R.string.news_chart_cta);
            holder.action.setTextColor(activity.getResources().getColor(R.color.news_accent_purple));
        }

        // canPredict is captured at bind time, so the click uses the state the row was bound with.
        holder.action.setOnClickListener(v -> {
            if (canPredict && predictClickListener != null) {
                predictClickListener.onPredict(crypto);
            } else {
                Intent intent = new Intent(activity, SingleCrypto.class);
                intent.putExtra("id", crypto.getShortName());
                activity.startActivity(intent);
            }
        });

        // A tap on the card itself ignores predictability and always opens the chart screen.
        holder.root.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SingleCrypto.class);
            intent.putExtra("id", crypto.getShortName());
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the row's views once per inflated layout so each bind reuses them.
     */
    static class Holder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView    icon;
        TextView     symbol;
        TextView     change;
        TextView     priceUsd;
        TextView     priceToman;
        TextView     action;

        Holder(View v) {
            super(v);
            root       = v.findViewById(R.id.assetRoot);
            icon       = v.findViewById(R.id.assetIcon);
            symbol     = v.findViewById(R.id.assetSymbol);
            change     = v.findViewById(R.id.assetChange);
            priceUsd   = v.findViewById(R.id.assetPriceUsd);
            priceToman = v.findViewById(R.id.assetPriceToman);
            action     = v.findViewById(R.id.assetAction);
        }
    }
}
