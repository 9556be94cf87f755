/*
 * Renders MarketInstrument rows in the shared market item layout, with labels and typefaces chosen
 * by RowStyle. DOMESTIC shows title and subtitle, while FOREIGN shows a display name over the
 * symbol or id. Price, unit and change text come ready-made from the instrument. This adapter
 * picks only colours, visibility, a sparkline series and the icon or emoji. Rows are display-only,
 * and rank is the list position plus one rather than a value from the data.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.helper.HomeTheme;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.SparklineHelper;
import app.prinenix.model.MarketInstrument;
import app.prinenix.view.custom.SparklineView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class HomeMarketInstrumentAdapter extends RecyclerView.Adapter<HomeMarketInstrumentAdapter.InstrumentViewHolder> {

    /**
     * Fixed for the adapter's lifetime; it selects the label source and the price and subtitle
     * typefaces.
     */
    public enum RowStyle {
        DOMESTIC,
        FOREIGN
    }

    private final Activity activity;
    private final ArrayList<MarketInstrument> items;
    private final HomeTheme theme;
    private final RowStyle rowStyle;

    public HomeMarketInstrumentAdapter(
            Activity activity,
            ArrayList<MarketInstrument> items,
            HomeTheme theme,
            RowStyle rowStyle) {
        this.activity = activity;
        this.items = items;
        this.theme = theme;
        this.rowStyle = rowStyle;
    }

    @Override
    public InstrumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_market, parent, false);
        return new InstrumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final InstrumentViewHolder holder, int position) {
        final MarketInstrument item = items.get(position);

        // Clickability and any listener are switched off on every bind, so a reused card never
        // keeps click handling.
        holder.card.setBackground(HomeTheme.rounded(activity, theme.surface, 18, theme.border, 1));
        holder.card.setClickable(false);
        holder.card.setFocusable(false);
        holder.card.setOnClickListener(null);
        // Rank is position+1, so the first row shows 1, in Persian digits in Persian mode.
        holder.rank.setText(HomeTheme.isFa() ? PersianNum.fa(String.valueOf(position + 1)) : String.valueOf(position + 1));
        holder.rank.setTextColor(theme.textTertiary);

        bindLabels(holder, item);
        applyLabelAlignment(holder);
        // Typefaces are set on each bind because DOMESTIC prices use the bold font and FOREIGN
        // prices the Latin bold font.
        holder.price.setTypeface(rowStyle == RowStyle.DOMESTIC
                ? HomeTheme.bold(activity)
                : HomeTheme.latinBold(activity));
        holder.toman.setTypeface(HomeTheme.regular(activity));

        holder.price.setText(item.priceLabel());
        holder.price.setTextColor(theme.textPrimary);

        // unitLabel() is expected to be non-null. An empty label hides the unit line and frees its
        // space.
        String unitLabel = item.unitLabel();
        if (unitLabel.length() > 0) {
            holder.toman.setVisibility(View.VISIBLE);
            holder.toman.setText(unitLabel);
            holder.toman.setTextColor(theme.textTertiary);
        } else {
            holder.toman.setVisibility(View.GONE);
        }

        bindChangePercent(holder, item);

        // Uses the 24-hour change and the id as key. A resolved series comes first, then the raw
        // sparkline string; with neither, the chart is hidden but keeps its space.
        if (holder.spark != null) {
            holder.spark.setPlaceholderColor(theme.textTertiary);
            holder.spark.setTrendFromChange(item.change24h);
            float[] series = SparklineHelper.resolveForChange(
                    item.price, item.change24h, item.id, item.sparkline);
            if (series != null) {
                holder.spark.setData(series);
                holder.spark.setVisibility(View.VISIBLE);
            } else if (item.sparkline != null && item.sparkline.length() > 0
                    && !"null".equals(item.sparkline)) {
                holder.spark.setData(item.sparkline);
                holder.spark.setVisibility(View.VISIBLE);
            } else {
                holder.spark.setVisibility(View.INVISIBLE);
            }
        }

        bindIcon(holder, item);
    }

    /**
     * For FOREIGN rows the subtitle is the symbol, or the id when the symbol is null or empty. The
     * colour and typeface follow the text for both row styles.
     */
    private void bindLabels(InstrumentViewHolder holder, MarketInstrument item) {
        if (rowStyle == RowStyle.DOMESTIC) {
            holder.symbol.setText(item.title());
            holder.name.setText(item.subtitle());
        } else {
            String title = item.displayName();
            String subtitle = item.symbol != null && item.symbol.length() > 0 ? item.symbol : item.id;
            holder.symbol.setText(title);
            holder.name.setText(subtitle);
        }
        holder.symbol.setTextColor(theme.textPrimary);
        holder.name.setTextColor(theme.textTertiary);
        holder.symbol.setTypeface(HomeTheme.bold(activity));
        holder.name.setTypeface(rowStyle == RowStyle.FOREIGN
                ? HomeTheme.latinMedium(activity)
                : HomeTheme.regular(activity));
    }

    /**
     * Forces left alignment for both labels in every language. The symbol's direction follows its
     * first strong character, so a right-to-left title still reads correctly inside a left-aligned
     * view. The subtitle is always laid out left to right.
     */
    private void applyLabelAlignment(InstrumentViewHolder holder) {
        holder.symbol.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        holder.name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        holder.symbol.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        holder.name.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

        holder.symbol.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
        holder.name.setTextDirection(View.TEXT_DIRECTION_LTR);

        // Also pins the labels column to the left inside its parent. Reassigning the params makes
        // the change take effect.
        if (holder.labelsColumn != null && holder.labelsColumn.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.labelsColumn.getLayoutParams();
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            holder.labelsColumn.setLayoutParams(lp);
        }
    }

    /**
     * Handles three cases. A non-empty icon URL loads into the ringed icon with a gray placeholder
     * and error image. Otherwise a non-empty emoji replaces the icon, and failing that the gray
     * icon shows. The ring background and 2dp padding apply only to loaded icons.
     */
    private void bindIcon(InstrumentViewHolder holder, MarketInstrument item) {
        int ring = theme.dark ? R.drawable.ds_pair_ring_bg_dark : R.drawable.ds_market_icon_bg;
        int pad = HomeTheme.dpInt(activity, 2);

        if (item.icon != null && item.icon.length() > 0) {
            holder.emoji.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setPadding(pad, pad, pad, pad);
            holder.icon.setBackgroundResource(ring);
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.grayicon)
                    .error(R.drawable.grayicon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            try {
                Glide.with(activity).load(item.icon)
                        .thumbnail(0.7f)
                        .apply(requestOptions)
                        .into(holder.icon);
            } catch (Exception e) {
                holder.icon.setImageResource(R.drawable.grayicon);
            }
        } else {
            // Clearing first cancels any Glide load still pending for this recycled view, so it
            // cannot later overwrite the emoji or the default icon.
            Glide.with(activity).clear(holder.icon);
            holder.icon.setBackgroundResource(0);
            holder.icon.setPadding(0, 0, 0, 0);
            if (item.emoji != null && item.emoji.length() > 0) {
                holder.icon.setVisibility(View.GONE);
                holder.emoji.setVisibility(View.VISIBLE);
                holder.emoji.setText(item.emoji);
            } else {
                holder.emoji.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.grayicon);
            }
        }
    }

    /**
     * Colour comes from isUp and isDown, and a row that is neither gets the neutral tertiary
     * colour.
     */
    private void bindChangePercent(InstrumentViewHolder holder, MarketInstrument item) {
        holder.percent.setText(item.changeLabel());
        int color;
        if (item.isUp()) {
            color = theme.green;
        } else if (item.isDown()) {
            color = theme.red;
        } else {
            color = theme.textTertiary;
        }
        holder.percent.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Besides the shared views, it looks up the emoji view and takes the symbol's parent as the
     * labels column, cast to ViewGroup.
     */
    public class InstrumentViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout card;
        final TextView rank;
        final ImageView icon;
        final TextView emoji;
        final TextView symbol;
        final TextView name;
        final TextView price;
        final TextView toman;
        final TextView percent;
        final SparklineView spark;
        final ViewGroup labelsColumn;

        InstrumentViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.marketCard);
            rank = itemView.findViewById(R.id.marketRank);
            icon = itemView.findViewById(R.id.marketIcon);
            emoji = itemView.findViewById(R.id.marketEmoji);
            symbol = itemView.findViewById(R.id.marketSymbol);
            name = itemView.findViewById(R.id.marketName);
            price = itemView.findViewById(R.id.marketPrice);
            toman = itemView.findViewById(R.id.marketToman);
            percent = itemView.findViewById(R.id.marketPercent);
            spark = itemView.findViewById(R.id.marketSpark);
            labelsColumn = (ViewGroup) symbol.getParent();

            rank.setTypeface(HomeTheme.latinMedium(activity));
            percent.setTypeface(HomeTheme.latinBold(activity));
            alignPriceColumn(this);
        }
    }

    /**
     * In both languages the price and unit lines sit at the start edge, set once per holder.
     */
    private void alignPriceColumn(InstrumentViewHolder holder) {
        View column = holder.itemView.findViewById(R.id.marketPriceColumn);
        if (column instanceof LinearLayout) {
            ((LinearLayout) column).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        holder.price.setGravity(Gravity.START);
        holder.price.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        holder.toman.setGravity(Gravity.START);
        holder.toman.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    }
}
