/*
 * Each row is built in code by onCreateViewHolder as a horizontal LinearLayout with an icon, a
 * column of title and detail text, and a change label at the end. onBindViewHolder fills these
 * from the Crypto at each position. Every row is measured against the one current price string
 * held for the whole list. For sells the change percent is sign-flipped so that a falling price
 * shows as a gain. The two DecimalFormat instances are shared by all binds of one adapter.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.model.Crypto;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Trade rows of a portfolio or a league coin: buy/sell, amount × price, date and, when the coin's
 * current price is known, the change since the trade. Rows are built in code.
 */
public class PortfoTransactionAdapter extends RecyclerView.Adapter<PortfoTransactionAdapter.Holder> {

    private final Activity activity;
    private final ArrayList<Crypto> items;
    /**
     * Current coin price as text, parsed again on every bind; when it is not a positive number no
     * row shows a change.
     */
    private final String priceUsd;
    private final boolean showCoin;
    /**
     * Grouped integer part with up to eight decimals and no trailing zeros, e.g. 1234.5 gives
     * "1,234.5".
     */
    private final DecimalFormat df = new DecimalFormat("#,###.########");
    /**
     * Always signed with two decimals, e.g. 3.456 gives "+3.46" and -1.2 gives "-1.20".
     */
    private final DecimalFormat pct = new DecimalFormat("+0.00;-0.00");

    /** Portfolio history: rows of many coins, so each row names its coin. */
    public PortfoTransactionAdapter(Activity activity, ArrayList<Crypto> items, String priceUsd,
                                    boolean isLeague, boolean showCoin) {
        this.activity = activity;
        this.items = items;
        this.priceUsd = priceUsd;
        this.showCoin = showCoin;
    }

    /**
     * League coin page: one coin's trades against its current price. The delete settings are
     * taken as given; the backend has no per-trade delete route, so rows offer no delete.
     */
    public PortfoTransactionAdapter(Activity activity, ArrayList<Crypto> items, String priceUsd,
                                    boolean isLeague, String deleteTitle, int deleteGem, String gameId,
                                    int totalDeletes, String totalAmountCoin, String usdAmount) {
        // Delegates with showCoin false, so league rows carry neither coin name nor icon.
        this(activity, items, priceUsd, isLeague, false);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title, detail, change;

        Holder(LinearLayout row, ImageView icon, TextView title, TextView detail, TextView change) {
            super(row);
            this.icon = icon;
            this.title = title;
            this.detail = detail;
            this.change = change;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are in dp scaled by density: 12dp side padding and 6dp top and bottom padding per
        // row.
        float d = activity.getResources().getDisplayMetrics().density;
        // Dark mode is read only when a holder is created, so the detail text colour of a recycled
        // holder keeps the mode it was built in.
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        int text = activity.getResources().getColor(dark ? R.color.white : R.color.colorPrimary);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * d);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(activity);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams((int) (28 * d), (int) (28 * d));
        iconLp.setMargins(pad / 2, 0, pad / 2, 0);
        row.addView(icon, iconLp);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setTextColor(text);
        title.setTextSize(14);
        TextView detail = new TextView(activity);
        detail.setTextColor(text);
        detail.setTextSize(12);
        texts.addView(title);
        texts.addView(detail);
        // Zero width with weight 1 gives the text column all leftover width and pushes the change
        // label to the row's end.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView change = new TextView(activity);
        change.setTextSize(13);
        row.addView(change);
        return new Holder(row, icon, title, detail, change);
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        Crypto c = items.get(position);
        // Any type other than "sell", ignoring case and including null, counts as a buy.
        boolean buy = !"sell".equalsIgnoreCase(c.getTransType());
        String side = buy ? Lang.t("خرید", "Buy") : Lang.t("فروش", "Sell");
        h.title.setText(showCoin && c.getName() != null ? side + " " + c.getName() : side);
        // The colour is set on every bind because recycled holders still carry the previous row's
        // colour.
        h.title.setTextColor(activity.getResources().getColor(buy ? R.color.ds_up : R.color.ds_down));

        String amount = num(c.getTotalAmountCoin());
        String price = num(c.getPriceUsd());
        String date = c.getTransDate() == null ? "" : c.getTransDate();
        // An amount of 2 at 30000 reads "2 × $30,000", then three spaces and the raw date.
        h.detail.setText(amount + " × $" + price + "   " + date);

        if (showCoin && c.getIcon() != null && !c.getIcon().isEmpty()) {
            h.icon.setVisibility(ImageView.VISIBLE);
            Glide.with(activity).load(c.getIcon()).into(h.icon);
        } else {
            h.icon.setVisibility(ImageView.GONE);
        }

        // Cleared first so a recycled row never keeps the previous row's percent; the old colour
        // stays but has no text to tint.
        h.change.setText("");
        try {
            // A null or non-numeric price on either side throws here and is swallowed, which
            // leaves the label empty.
            double now = Double.parseDouble(priceUsd);
            double then = Double.parseDouble(c.getPriceUsd());
            if (now > 0 && then > 0) {
                // Bought at 100 with now 110 gives +10.00%; a sell at 100 with now 110 gives
                // -10.00%, since a sell gains when the price falls.
                double p = (now - then) / then * 100 * (buy ? 1 : -1);
                h.change.setText(pct.format(p) + "%");
                h.change.setTextColor(activity.getResources().getColor(p >= 0 ? R.color.ds_up : R.color.ds_down));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Formats a numeric string with df; unparsable text is returned unchanged and null becomes "".
     */
    private String num(String s) {
        try {
            return df.format(Double.parseDouble(s));
        } catch (Exception e) {
            return s == null ? "" : s;
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return items == null ? 0 : items.size();
    }
}
