/*
 * Turns prediction JSON payloads into on-screen rows and copy. bindResultsList and bindStats clear
 * their container, inflate one row layout per non-null array entry and pass it to bindResultRow or
 * bindStatAssetRow, which set text, colours and the coin icon through DpIcons.bind. Every text
 * lookup goes through loc and safeStr. These pick the Persian or English key from Lang.isFa() and
 * turn missing or JSON-null values into a fallback. When the app is not in Persian and the payload
 * has no band copy, the band helpers build English labels and sub-copy from the live market
 * object.
 */
package app.prinenix.view.dailyprediction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.helper.Lang;
import app.prinenix.helper.PersianNum;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pure UI binding + copy helpers shared across the prediction sections.
 * Single source of truth for:
 *   • bilingual window/band labels, subtexts, crowd lines
 *   • result-row and stat-asset-row binding
 *   • locale string helpers (loc / safeStr) and number formatting fallbacks
 * All methods are static — no state. */
final class DailyPredictionUi {

    /**
     * The private constructor blocks instantiation; every member is a static helper.
     */
    private DailyPredictionUi() {}

    // ── Result rows ───────────────────────────────────────────────────────────

    static void bindResultsList(Context ctx, LinearLayout wrap,
                                TextView emptyView, JSONArray results) {
        // Clearing first keeps a rebind from stacking a second set of rows on top of the old ones.
        wrap.removeAllViews();
        // A null or empty array shows the empty-state view and leaves the container empty.
        if (results == null || results.length() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        LayoutInflater inf = LayoutInflater.from(ctx);
        for (int i = 0; i < results.length(); i++) {
            JSONObject r = results.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so there can be fewer rows than
            // results.length().
            if (r == null) continue;
            // Inflating with attachToRoot false applies the container's layout params but leaves
            // adding the row until after it is bound.
            View row = inf.inflate(R.layout.item_dp_result, wrap, false);
            bindResultRow(ctx, row, r);
            wrap.addView(row);
        }
    }

    /**
     * Fills one result row in this order: name, band label, stake line, icon, then a status badge
     * and value chosen by the result field, then the optional sub line.
     */
    static void bindResultRow(Context ctx, View row, JSONObject r) {
        TextView name     = row.findViewById(R.id.dp_res_name);
        TextView band     = row.findViewById(R.id.dp_res_band);
        TextView meta     = row.findViewById(R.id.dp_res_meta);
        TextView value    = row.findViewById(R.id.dp_res_value);
        TextView sub      = row.findViewById(R.id.dp_res_sub);
        TextView status   = row.findViewById(R.id.dp_res_status);
        ImageView icon    = row.findViewById(R.id.dp_res_icon);
        TextView iconLetter = row.findViewById(R.id.dp_res_icon_letter);

        String symbol = safeStr(r, "symbol");
        name.setText(assetName(r, symbol));
        // The band label falls back to the type label when the current language has no band label.
        band.setText(loc(r, "band_label_fa", "band_label_en",
                loc(r, "type_label_fa", "type_label_en")));

        String relFa = loc(r, "relative_fa", "relative_en");
        // The relative text and its separator come before the stake only when relative text
        // exists; otherwise the line is just the stake number and the coin word.
        String stakeText = relFa.isEmpty() ? "" : relFa + " · ";
        stakeText += PersianNum.fa(r.optInt("stake", 0)) + Lang.t(" کوین", " coins");
        meta.setText(stakeText);

        DpIcons.bind(icon, iconLetter, safeStr(r, "icon_url"), symbol);

        String rawResult = safeStr(r, "result");
        // A missing result, the literal PENDING or the string null all count as pending and show a
        // dash value.
        boolean pending = rawResult.isEmpty() || "PENDING".equals(rawResult) || "null".equals(rawResult);
        String labelTxt = loc(r, "result_label_fa", "result_label_en");

        // sub_text may carry a Persian "٪ شرط" suffix; swap it for the
        // localized "coins" wording.
        String subTxt = loc(r, "sub_text", "sub_text_en", safeStr(r, "sub_text"));
        subTxt = subTxt.replace("٪ شرط", Lang.t("٪ کوین", "% coins"));

        if (pending) {
            status.setText(labelTxt.isEmpty() ? Lang.t("در انتظار", "Pending") : labelTxt);
            status.setTextColor(ctx.getResources().getColor(R.color.ds_text_secondary));
            status.setBackgroundResource(R.drawable.ds_dp_status_pending);
            value.setText("—");
            value.setTextColor(ctx.getResources().getColor(R.color.ds_text_tertiary));
        } else if ("WIN".equals(rawResult)) {
            status.setText(labelTxt.isEmpty() ? Lang.t("برد", "Win") : labelTxt);
            status.setTextColor(ctx.getResources().getColor(R.color.ds_up));
            status.setBackgroundResource(R.drawable.ds_dp_status_win);
            int v = r.optInt("value", 0);
            // Win and near values show a plus sign before the grouped number, and a missing value
            // becomes 0.
            value.setText("+" + PersianNum.faGrouped(v));
            value.setTextColor(ctx.getResources().getColor(R.color.ds_up));
        } else if ("NEAR".equals(rawResult)) {
            status.setText(labelTxt.isEmpty() ? Lang.t("نزدیک", "Close") : labelTxt);
            status.setTextColor(ctx.getResources().getColor(R.color.ds_warning));
            status.setBackgroundResource(R.drawable.ds_dp_status_near);
            int v = r.optInt("value", 0);
            value.setText("+" + PersianNum.faGrouped(v));
            value.setTextColor(ctx.getResources().getColor(R.color.ds_warning));
        } else if ("LOSS".equals(rawResult)) {
            status.setText(labelTxt.isEmpty() ? Lang.t("باخت", "Loss") : labelTxt);
            status.setTextColor(ctx.getResources().getColor(R.color.ds_down));
            status.setBackgroundResource(R.drawable.ds_dp_status_loss);
            int v = r.optInt("value", 0);
            // Losses show only the magnitude, so a value of -120 displays as 120 in the down
            // colour.
            value.setText(PersianNum.faGrouped(Math.abs(v)));
            value.setTextColor(ctx.getResources().getColor(R.color.ds_down));
        } else {
            // Any other result string is styled like pending, with a dash badge unless the payload
            // gives a label.
            status.setText(labelTxt.isEmpty() ? "—" : labelTxt);
            status.setTextColor(ctx.getResources().getColor(R.color.ds_text_secondary));
            status.setBackgroundResource(R.drawable.ds_dp_status_pending);
            value.setText("—");
            value.setTextColor(ctx.getResources().getColor(R.color.ds_text_tertiary));
        }

        // The sub line collapses when empty instead of leaving a blank gap.
        if (subTxt.isEmpty()) {
            sub.setVisibility(View.GONE);
        } else {
            sub.setVisibility(View.VISIBLE);
            sub.setText(subTxt);
        }
    }

    // ── Stats ─────────────────────────────────────────────────────────────────

    static void bindStats(Context ctx, JSONObject stats,
                          TextView accView, TextView streakView, TextView rankView,
                          TextView winsView, TextView roundsView, TextView nearView,
                          LinearLayout byAssetWrap, TextView byAssetEmpty,
                          TextView insightView) {
        // Accuracy is rounded before the colour test, so 49.6 becomes 50 and shows in the up
        // colour; a missing value shows 0.
        int acc = (int) Math.round(stats.optDouble("accuracy_30d", 0));
        accView.setText(PersianNum.fa(acc) + Lang.t("٪", "%"));
        accView.setTextColor(ctx.getResources().getColor(
                acc >= 50 ? R.color.ds_up : R.color.ds_text_primary));

        streakView.setText(PersianNum.fa(stats.optInt("current_streak", 0)));

        int rank = stats.optInt("week_rank", 0);
        // A rank of 0 or below, including a missing key, shows a dash instead of #0.
        rankView.setText(rank > 0 ? "#" + PersianNum.fa(rank) : "—");

        winsView.setText(PersianNum.fa(stats.optInt("total_wins", 0)));
        roundsView.setText(PersianNum.fa(stats.optInt("total_rounds", 0)));
        nearView.setText(PersianNum.fa(stats.optInt("total_near", 0)));

        // The container is cleared before rebuilding, as the results list is, so rows never
        // duplicate.
        byAssetWrap.removeAllViews();
        JSONArray byAsset = stats.optJSONArray("by_asset");
        if (byAsset == null || byAsset.length() == 0) {
            byAssetEmpty.setVisibility(View.VISIBLE);
        } else {
            byAssetEmpty.setVisibility(View.GONE);
            LayoutInflater inf = LayoutInflater.from(ctx);
            for (int i = 0; i < byAsset.length(); i++) {
                JSONObject a = byAsset.optJSONObject(i);
                if (a == null) continue;
                View row = inf.inflate(R.layout.item_dp_stat_asset, byAssetWrap, false);
                bindStatAssetRow(ctx, row, a);
                byAssetWrap.addView(row);
            }
        }

        // The insight line is hidden when the current language has no text for it.
        String insight = loc(stats, "insight_fa", "insight_en");
        if (!insight.isEmpty()) {
            insightView.setText(insight);
            insightView.setVisibility(View.VISIBLE);
        } else {
            insightView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one per-asset stat row: name, round count, rounded accuracy coloured up at 50 or more
     * and down below that, a proportional bar and the coin icon.
     */
    static void bindStatAssetRow(Context ctx, View row, JSONObject a) {
        TextView name  = row.findViewById(R.id.dp_stat_name);
        TextView rounds = row.findViewById(R.id.dp_stat_rounds);
        TextView acc   = row.findViewById(R.id.dp_stat_acc);
        View bar       = row.findViewById(R.id.dp_stat_bar);
        ImageView icon = row.findViewById(R.id.dp_stat_icon);
        TextView iconLetter = row.findViewById(R.id.dp_stat_icon_letter);

        String symbol = safeStr(a, "symbol");
        name.setText(assetName(a, symbol));

        rounds.setText(PersianNum.fa(a.optInt("rounds", 0))
                + Lang.t(" پیش‌بینی", " predictions"));

        int pct = (int) Math.round(a.optDouble("accuracy", 0));
        acc.setText(PersianNum.fa(pct) + Lang.t("٪", "%"));
        acc.setTextColor(ctx.getResources().getColor(
                pct >= 50 ? R.color.ds_up : R.color.ds_down));

        // Set bar fill width as a fraction of the parent box, measured on the
        // parent once it has been laid out.
        bar.setBackgroundResource(pct >= 50 ? R.drawable.ds_dp_bar_up : R.drawable.ds_dp_bar_dn);
        // The fraction is clamped to 0..1: 73 gives 0.73, 120 gives 1.0 and -5 gives 0. With a
        // parent 400 px wide, 73 percent sets the bar to 292 px.
        final float frac = Math.max(0f, Math.min(1f, pct / 100f));
        bar.post(() -> {
            View parent = (View) bar.getParent();
            int total = parent.getWidth();
            ViewGroup.LayoutParams lp = bar.getLayoutParams();
            lp.width = Math.round(total * frac);
            // requestLayout is needed because changing LayoutParams.width alone does not
            // re-measure the view.
            bar.requestLayout();
        });

        DpIcons.bind(icon, iconLetter, safeStr(a, "icon_url"), symbol);
    }

    // ── Bilingual label helpers ───────────────────────────────────────────────

    /** Pick fa or en sub-key based on app language. Returns "" when the
     *  chosen key is missing. */
    static String loc(JSONObject o, String faKey, String enKey) {
        return loc(o, faKey, enKey, "");
    }

    /**
     * Only the current language's key is read; if it is empty the fallback is returned, never the
     * other language's text.
     */
    static String loc(JSONObject o, String faKey, String enKey, String fallback) {
        if (Lang.isFa()) {
            String s = safeStr(o, faKey);
            if (!s.isEmpty()) return s;
        } else {
            String s = safeStr(o, enKey);
            if (!s.isEmpty()) return s;
        }
        return fallback;
    }

    /**
     * Persian mode uses name_fa with the symbol as fallback; otherwise name_en, then a built-in
     * English name for the symbol.
     */
    static String assetName(JSONObject a, String symbol) {
        if (Lang.isFa()) return safeStr(a, "name_fa", symbol);
        String en = safeStr(a, "name_en");
        return en.isEmpty() ? englishAssetName(symbol) : en;
    }

    static String englishAssetName(String symbol) {
        if (symbol == null) return "";
        // Upper-casing with Locale.US makes the match case-insensitive without locale-specific
        // rules; unknown symbols are returned as passed in, so "sol" stays "sol".
        switch (symbol.toUpperCase(Locale.US)) {
            case "BTC":  return "Bitcoin";
            case "ETH":  return "Ethereum";
            case "XRP":  return "XRP";
            case "BNB":  return "BNB";
            case "DOGE": return "Dogecoin";
            case "ADA":  return "Cardano";
            default:     return symbol;
        }
    }

    static String bandLabel(JSONObject band) {
        // Tries label_fa/label_en, then band_label_fa/band_label_en, and returns "" when neither
        // exists for the current language.
        return loc(band, "label_fa", "label_en", loc(band, "band_label_fa", "band_label_en"));
    }

    /** Live-market version of bandLabel: if no label is present on
     *  non-Persian rows, derive an English band label from the market's
     *  chart bounds. */
    static String bandLabel(JSONObject band, JSONObject market) {
        String label = bandLabel(band);
        // Persian mode never gets generated English text; an empty label is returned as it is.
        if (!label.isEmpty() || Lang.isFa() || market == null) return label;
        return englishBandLabel(band.optString("id"), market);
    }

    static String bandSub(JSONObject band) {
        return loc(band, "sub_fa", "sub_en", loc(band, "band_sub_fa", "band_sub_en"));
    }

    /** Live-market version of bandSub: if no sub-copy is present on
     *  non-Persian rows, generate it in English from the market's threshold. */
    static String bandSub(JSONObject band, JSONObject market) {
        String sub = bandSub(band);
        if (!sub.isEmpty() || Lang.isFa() || market == null) return sub;
        return englishBandSub(band.optString("id"), market);
    }

    static String crowdLine(JSONObject band, int pct) {
        return crowdLine(band, pct, null);
    }

    /** Builds "<band sub>  ·  62% of users" with locale-correct digits. */
    static String crowdLine(JSONObject band, int pct, JSONObject market) {
        String sub = bandSub(band, market);
        String suffix;
        if (Lang.isFa()) suffix = PersianNum.fa(pct) + "٪ کاربران";
        else             suffix = pct + "% of users";
        // With pct 62 and no sub-copy, English mode returns just "62% of users".
        if (sub.isEmpty()) return suffix;
        return sub + "  ·  " + suffix;
    }

    /** English range label for a band, derived from open_price +
     *  chart.bounds when present. */
    static String englishBandLabel(String id, JSONObject market) {
        // A null id yields ""; a null market yields the raw id.
        if (id == null || market == null) return id == null ? "" : id;
        double open = market.optDouble("open_price", 0);
        JSONObject chart = market.optJSONObject("chart");
        // Bounds stay 0 when chart or bounds is absent, so that edge prints as 0.00000.
        double upper = 0, lower = 0;
        if (chart != null) {
            JSONObject bounds = chart.optJSONObject("bounds");
            if (bounds != null) {
                upper = bounds.optDouble("up", 0);
                lower = bounds.optDouble("dn", 0);
            }
        }
        // Open 100 with bounds up 105 and dn 95 gives "Above 105.00", "100.00 to 105.00", "95.00
        // to 100.00" and "Below 95.00"; unknown ids come back unchanged.
        switch (id) {
            case "UP2": return "Above " + fmtPrice(upper);
            case "UP1": return fmtPrice(open) + " to " + fmtPrice(upper);
            case "DN1": return fmtPrice(lower) + " to " + fmtPrice(open);
            case "DN2": return "Below " + fmtPrice(lower);
            default:    return id;
        }
    }

    static String englishBandSub(String id, JSONObject market) {
        if (id == null) return "";
        double pct = 0;
        if (market != null) {
            // band_threshold is multiplied by 100 to give a percent; without a market the percent
            // stays 0.
            pct = market.optDouble("band_threshold", 0) * 100.0;
        }
        // Values within 0.05 of a whole number print with no decimals. A threshold of 0.02 prints
        // "2", while 0.015 prints "1.5", so UP1 reads "Gain up to 1.5%".
        String pctLabel = Math.abs(pct - Math.rint(pct)) < 0.05
                ? String.format(Locale.US, "%.0f", pct)
                : String.format(Locale.US, "%.1f", pct);
        switch (id) {
            case "UP2": return "Gain over " + pctLabel + "%";
            case "UP1": return "Gain up to " + pctLabel + "%";
            case "DN1": return "Drop up to " + pctLabel + "%";
            case "DN2": return "Drop over " + pctLabel + "%";
            default:    return "";
        }
    }

    static String windowLabel(JSONObject win) {
        return loc(win, "label_fa", "label_en");
    }

    // ── Number / string utils ─────────────────────────────────────────────────

    static String safeStr(JSONObject o, String key) { return safeStr(o, key, ""); }

    static String safeStr(JSONObject o, String key, String fallback) {
        // isNull is true for both an absent key and a JSON null, so either returns the fallback.
        if (o == null || o.isNull(key)) return fallback;
        String s = o.optString(key, fallback);
        // A stored literal string "null" is treated as missing too.
        return (s == null || "null".equals(s)) ? fallback : s;
    }

    /** Adaptive precision price format. Sub-1 prices keep 5 decimals; mid-price
     *  goes to 2; large prices use thousand-grouping with no decimals. */
    static String fmtPrice(double v) {
        // 64250.7 gives "64,251", 3.14159 gives "3.14" and 0.123456 gives "0.12346"; negative
        // values fall to the five-decimal branch.
        if (v >= 1000) return String.format(Locale.US, "%,.0f", v);
        if (v >= 1)    return String.format(Locale.US, "%,.2f", v);
        return                String.format(Locale.US, "%.5f", v);
    }
}
