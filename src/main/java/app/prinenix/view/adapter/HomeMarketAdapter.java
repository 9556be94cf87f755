/*
 * Renders each Crypto in a list as a market row with rank, symbol, a compact USD market cap, a USD
 * price, an optional toman price, a seven-day change, a sparkline and a round icon.
 * onBindViewHolder hands off to private bind helpers. They share the adapter's HomeTheme colours
 * and HomeTheme.isFa(), which turns on the toman line, Persian digits and the price-column
 * alignment. Tapping a row opens the coin screen through HomeNavigator. The constructor stores the
 * caller's list as given, so callers must notify the adapter after changing it.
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
import app.prinenix.app.AppController;
import app.prinenix.helper.HomeFormat;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.HomeTheme;
import app.prinenix.helper.Lang;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.SparklineHelper;
import app.prinenix.model.Crypto;
import app.prinenix.view.custom.SparklineView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HomeMarketAdapter extends RecyclerView.Adapter<HomeMarketAdapter.MarketViewHolder> {

    private final Activity activity;
    private final ArrayList<Crypto> items;
    private final HomeTheme theme;

    public HomeMarketAdapter(Activity activity, ArrayList<Crypto> items, HomeTheme theme) {
        this.activity = activity;
        this.items = items;
        this.theme = theme;
    }

    @Override
    public MarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_market, parent, false);
        return new MarketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MarketViewHolder holder, int position) {
        final Crypto coin = items.get(position);

        // Background and click styling are reapplied on every bind, so a recycled card always
        // takes the current theme.
        theme.applyClickable(holder.card, HomeTheme.rounded(activity, theme.surface, 18, theme.border, 1));
        bindRank(holder, coin);

        // Falls back to the coin name when the symbol is null or empty.
        String symbol = coin.getSymbol() != null && coin.getSymbol().length() != 0
                ? coin.getSymbol().toUpperCase() : coin.getName();
        holder.symbol.setText(symbol);
        holder.symbol.setTextColor(theme.textPrimary);

        // The view called name shows the compact market cap, not the coin name.
        bindMarketCap(holder, coin);

        // A missing or unparseable price becomes 0, which formatPrice turns into its placeholder.
        double usd = HomeFormat.toDouble(coin.getPriceUsd(), 0);
        holder.price.setText(formatPrice(usd));
        holder.price.setTextColor(theme.textPrimary);

        // The toman line exists only in Persian mode, and GONE frees its space in the price
        // column.
        if (HomeTheme.isFa()) {
            holder.toman.setVisibility(View.VISIBLE);
            holder.toman.setText(formatTomanPrice(usd));
            holder.toman.setTextColor(theme.textTertiary);
        } else {
            holder.toman.setVisibility(View.GONE);
        }

        // One parsed seven-day value drives both the percent label and the sparkline trend; null
        // means the value is unknown.
        Double change7d = resolveChangePercent(coin);
        bindChangePercent(holder, change7d);
        bindSparkline(holder, coin, change7d);

        RequestOptions requestOptions = new RequestOptions()
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // If the load call throws, for example when Glide is handed an already destroyed activity,
        // the icon is cleared rather than keeping a recycled row's image.
        try {
            Glide.with(activity).load(coin.getIcon())
                    .thumbnail(0.7f)
                    .apply(requestOptions)
                    .into(holder.icon);
        } catch (Exception e) {
            holder.icon.setImageDrawable(null);
        }

        // A new listener is attached on each bind and captures this row's coin. The navigation key
        // prefers shortName and falls back to id.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String coinKey = (coin.getShortName() != null && coin.getShortName().length() != 0)
                        ? coin.getShortName() : coin.getId();
                HomeNavigator.open(activity, "coin", coinKey, coin.getName());
            }
        });
    }

    private void bindRank(MarketViewHolder holder, Crypto coin) {
        String rank = coin.getRank();
        holder.rank.setTextColor(theme.textTertiary);
        if (rank == null || rank.length() == 0 || "null".equalsIgnoreCase(rank)) {
            holder.rank.setText("\u2014");
            return;
        }
        try {
            double value = HomeFormat.toDouble(rank, 0);
            rank = String.valueOf((int) value);
        } catch (Exception e) {
            // keep raw string
        }
        holder.rank.setText(HomeTheme.isFa() ? PersianNum.fa(rank) : rank);
    }

    /**
     * Writes the compact market cap with a trailing dollar sign, so 1234567890 becomes "1.2B$".
     * Missing or literal-null values show the placeholder, and so does any exception while
     * formatting.
     */
    private void bindMarketCap(MarketViewHolder holder, Crypto coin) {
        String marketCap = coin.getMarketCapUsd();
        holder.name.setTextColor(theme.textTertiary);
        if (marketCap == null || marketCap.length() == 0 || "null".equalsIgnoreCase(marketCap)) {
            holder.name.setText("\u2014");
            return;
        }
        try {
            double value = HomeFormat.toDouble(marketCap, 0);
            String text = truncateNumber(value).replace(" ", "");
            holder.name.setText(text + "$");
        } catch (Exception e) {
            holder.name.setText("\u2014");
        }
    }

    /**
     * Always prints two decimals. Negatives are printed as their absolute value, so the
     * sign-specific prefix character carries the direction. For example, -1.2 gives the down
     * prefix and "1.20%" in red.
     */
    private void bindChangePercent(MarketViewHolder holder, Double changePercent) {
        if (changePercent == null) {
            holder.percent.setText("\u2014");
            holder.percent.setTextColor(theme.textTertiary);
            return;
        }

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        // Zero counts as a gain for colour, but the text branch gives it no prefix, so 0 shows
        // "0.00%" in green.
        int color = changePercent >= 0 ? theme.green : theme.red;
        String text;
        if (changePercent > 0) {
            text = "\u25B2 " + df.format(changePercent) + "%";
        } else if (changePercent < 0) {
            text = "\u25BC " + df.format(Math.abs(changePercent)) + "%";
        } else {
            text = df.format(0L) + "%";
        }

        // Digit conversion runs over the whole text, including the prefix and percent sign.
        holder.percent.setText(HomeTheme.isFa() ? PersianNum.fa(text) : text);
        holder.percent.setTextColor(color);
    }

    /**
     * Picks sparkline data in order. With a known change, SparklineHelper.resolveForChange builds
     * a series from price, change, key and raw sparkline. Without one, the raw text is parsed and,
     * if it looks like prices, converted to percent changes. If neither gives a series, the raw
     * string goes straight to the view.
     */
    private void bindSparkline(MarketViewHolder holder, Crypto coin, Double changePercent) {
        // The spark view is optional in the layout, so rows without it skip this whole step.
        if (holder.spark == null) {
            return;
        }
        holder.spark.setPlaceholderColor(theme.textTertiary);
        holder.spark.setTrendFromChange(changePercent);

        double price = HomeFormat.toDouble(coin.getPriceUsd(), 0);
        // The series key prefers shortName and falls back to symbol, while the click key falls
        // back to id.
        String symbol = coin.getShortName() != null && coin.getShortName().length() > 0
                ? coin.getShortName() : coin.getSymbol();

        float[] series;
        if (changePercent != null) {
            series = SparklineHelper.resolveForChange(price, changePercent, symbol, coin.getSparkline());
        } else {
            series = SparklineHelper.parseCsvOrJson(coin.getSparkline());
            if (series != null && SparklineHelper.looksLikePriceSeries(series)) {
                series = SparklineHelper.pricesToChangePct(series);
            }
        }

        if (series != null) {
            holder.spark.setData(series);
            holder.spark.setVisibility(View.VISIBLE);
            return;
        }

        String raw = coin.getSparkline();
        if (raw != null && raw.length() > 0 && !"null".equals(raw)) {
            holder.spark.setData(raw);
            holder.spark.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the chart's space, so the row layout stays the same
            // with or without data.
            holder.spark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns null for missing, empty or literal-null text and for anything Double.parseDouble
     * rejects, so the row shows a placeholder instead of 0.
     */
    private Double resolveChangePercent(Crypto coin) {
        String changePercent7d = coin.getChangePercent7dUsd();
        if (changePercent7d == null || changePercent7d.length() == 0 || "null".equalsIgnoreCase(changePercent7d)) {
            return null;
        }
        try {
            return Double.parseDouble(changePercent7d);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Chooses fraction digits by magnitude, so 250.7 gives "$251", 75.26 gives "$75.3", 1.5 gives
     * "$1.5" and 0.012345 gives "$0.0123". Zero or negative prices give "---", and so do
     * unparseable ones, which arrive as 0. DecimalFormat groups thousands by the default locale.
     */
    private String formatPrice(double price) {
        if (price <= 0) {
            return "---";
        }
        DecimalFormat df = new DecimalFormat();
        if (price > 200) {
            df.setMaximumFractionDigits(0);
        } else if (price > 50) {
            df.setMaximumFractionDigits(1);
        } else if (price > 1) {
            df.setMaximumFractionDigits(2);
        } else {
            df.setMaximumFractionDigits(4);
        }
        return "$" + df.format(price);
    }

    /**
     * Converts USD to toman with the stored dollar rate. From one billion up, the value is divided
     * down to two decimals, trailing zeros are trimmed and a billions suffix from Lang.t is added.
     * For example, 30000 USD at a rate of 60000 is 1.8e9, printed as "1.8" plus that suffix.
     * Millions work the same way. Smaller amounts keep 0, 2 or 4 fraction digits plus the short
     * toman string, and a rate of 0 yields 0.
     */
    private String formatTomanPrice(double usd) {
        double rate = AppController.getInstance().getPrefManger().getDollarPrice();
        double toman = usd * rate;
        if (toman >= 1000000000d) {
            String value = new DecimalFormat("#,##0.00").format(toman / 1000000000d);
            return trimZeros(value) + Lang.t(" \u0645\u06CC\u0644\u06CC\u0627\u0631\u062F \u062A", "B IRT");
        }
        if (toman >= 1000000d) {
            String value = new DecimalFormat("#,##0.00").format(toman / 1000000d);
            return trimZeros(value) + Lang.t(" \u0645\u06CC\u0644\u06CC\u0648\u0646 \u062A", "M IRT");
        }
        DecimalFormat df = new DecimalFormat();
        if (toman >= 1000) {
            df.setMaximumFractionDigits(0);
        } else if (toman > 1) {
            df.setMaximumFractionDigits(2);
        } else {
            df.setMaximumFractionDigits(4);
        }
        return df.format(toman) + " " + activity.getString(R.string.home_toman_short);
    }

    /**
     * Strips trailing zeros after a '.' and then a dangling '.', so "1.50" becomes "1.5" and
     * "2.00" becomes "2". Text without '.', such as "100", is returned unchanged so whole-number
     * zeros survive.
     */
    private String trimZeros(String value) {
        if (value.indexOf('.') < 0) {
            return value;
        }
        String trimmed = value.replaceAll("0+$", "");
        if (trimmed.endsWith(".")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    /**
     * Rounds to a whole number, then scales into K, M, B or T with one decimal from
     * calculateFraction. Values below 1000, negatives included, print as the plain rounded
     * integer. For example, 15300 falls in the K band, calculateFraction gives 15.3 and the result
     * is "15.3K".
     */
    private String truncateNumber(double value) {
        long num = Math.round(value);
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        if (num >= 1000 && num < 1000000) {
            return df.format(calculateFraction(num, 1000L)) + "K";
        } else if (num >= 1000000 && num < 1000000000) {
            return df.format(calculateFraction(num, 1000000L)) + "M";
        } else if (num >= 1000000000 && num < 1000000000000L) {
            return df.format(calculateFraction(num, 1000000000L)) + "B";
        } else if (num >= 1000000000000L) {
            return df.format(calculateFraction(num, 1000000000000L)) + "T";
        }
        return Long.toString(num);
    }

    /**
     * Rounds to one decimal in integer arithmetic: (a*10 + b/2)/b counts tenths rounded half up,
     * then 0.1 scales them back. For a=1234567890 and b=1e9 this is (12345678900+500000000)/1e9 =
     * 12, so the result is 1.2. a*10 stays within long range only while a is below about 9.2e17.
     */
    private float calculateFraction(long a, long b) {
        return ((a * 10 + (b / 2)) / b) * 0.1f;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static so it can reach the adapter's activity for typefaces. Fonts and price alignment
     * are set once when the holder is created, not on each bind.
     */
    public class MarketViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout card;
        final TextView rank;
        final ImageView icon;
        final TextView symbol;
        final TextView name;
        final TextView price;
        final TextView toman;
        final TextView percent;
        final SparklineView spark;

        MarketViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.marketCard);
            rank = itemView.findViewById(R.id.marketRank);
            icon = itemView.findViewById(R.id.marketIcon);
            symbol = itemView.findViewById(R.id.marketSymbol);
            name = itemView.findViewById(R.id.marketName);
            price = itemView.findViewById(R.id.marketPrice);
            toman = itemView.findViewById(R.id.marketToman);
            percent = itemView.findViewById(R.id.marketPercent);
            spark = itemView.findViewById(R.id.marketSpark);

            rank.setTypeface(HomeTheme.latinMedium(activity));
            symbol.setTypeface(HomeTheme.latinBold(activity));
            name.setTypeface(HomeTheme.latinMedium(activity));
            price.setTypeface(HomeTheme.latinBold(activity));
            toman.setTypeface(HomeTheme.regular(activity));
            percent.setTypeface(HomeTheme.latinBold(activity));
            alignPriceColumn(this);
        }
    }

    /**
     * Places the price and toman lines at the start edge in Persian mode and at the end edge
     * otherwise. Because it runs from the holder constructor, each holder keeps the isFa value
     * current when it was created.
     */
    private void alignPriceColumn(MarketViewHolder holder) {
        int end = HomeTheme.isFa() ? Gravity.START : Gravity.END;
        View column = holder.itemView.findViewById(R.id.marketPriceColumn);
        // The type check leaves the column alone when the layout has no LinearLayout under that
        // id.
        if (column instanceof LinearLayout) {
            ((LinearLayout) column).setGravity(end | Gravity.CENTER_VERTICAL);
        }
        int align = HomeTheme.isFa() ? View.TEXT_ALIGNMENT_VIEW_START : View.TEXT_ALIGNMENT_VIEW_END;
        holder.price.setGravity(end);
        holder.price.setTextAlignment(align);
        holder.toman.setGravity(end);
        holder.toman.setTextAlignment(align);
    }
}
