package app.prinenix.view.fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.model.Crypto;
import com.github.mikephil.charting.data.CandleEntry;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CryptoOverviewFragment extends Fragment {

    Crypto crypto;
    String cryptoCurrency;
    View range24Card;
    View range24Track;
    View range24Thumb;
    TextView rangeLabel;
    TextView lowText;
    TextView highText;
    String chartRangeDays = "1";
    // Min/max of the currently shown chart data; null until the chart has loaded.
    Float chartRangeLow;
    Float chartRangeHigh;

    private void updateRange24() {
        if (range24Card == null || range24Track == null || range24Thumb == null) return;
        // A null or unparsable price string leaves the bar as it was.
        try {
            double low;
            double high;
            double price;

            // Prefer the selected chart period's bounds, fall back to the 24h range.
            if (chartRangeLow != null && chartRangeHigh != null) {
                low = chartRangeLow;
                high = chartRangeHigh;
                price = Double.parseDouble(crypto.getPriceUsd());
            } else {
                low = Double.parseDouble(crypto.getLow24hUsd());
                high = Double.parseDouble(crypto.getHigh24hUsd());
                price = Double.parseDouble(crypto.getPriceUsd());
            }

            // Equal or inverted bounds would divide by zero, so the bar is hidden instead.
            if (high <= low) {
                range24Card.setVisibility(View.GONE);
                return;
            }
            range24Card.setVisibility(View.VISIBLE);
            double frac = (price - low) / (high - low);
            // The live price can lie outside the chart's min/max, so the fraction is clamped to
            // 0..1.
            frac = Math.max(0.0, Math.min(1.0, frac));
            // Effectively final copy so the posted lambda can capture it.
            final double f = frac;
            if (rangeLabel != null) rangeLabel.setText(rangePeriodLabelRes(chartRangeDays));
            if (lowText != null) lowText.setText(formatChartValue(low));
            if (highText != null) highText.setText(formatChartValue(high));
            // Widths are 0 until layout has run, so the thumb is positioned in a posted task; if
            // either width is still 0 the thumb keeps its previous margin.
            range24Track.post(() -> {
                int trackW = range24Track.getWidth();
                int thumbW = range24Thumb.getWidth();
                if (trackW > 0 && thumbW > 0) {
                    // The thumb travels across trackW - thumbW so it never overhangs the end. E.g.
                    // f 0.5, track 300px, thumb 20px gives x = 140.
                    int x = (int) (f * (trackW - thumbW));
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) range24Thumb.getLayoutParams();
                    lp.gravity = 16;
                    lp.leftMargin = x;
                    range24Thumb.setLayoutParams(lp);
                }
            });
        } catch (Exception ignored) {}
    }

    private String currencyPrefixFor(String currency) {
        if (currency == null) return "$";
        switch (currency) {
            case "btc":
                return "฿";
            case "eth":
                return "Ξ";
            case "irr":
                return "";
            default:
                return "$";
        }
    }

    private String formatChartValue(double value) {
        // Dynamic precision: 2 decimals above 100, 3 above 1, more for smaller values.
        DecimalFormat df = new DecimalFormat();
        if (value > 100) {
            df.setMaximumFractionDigits(2);
        } else if (value > 1) {
            df.setMaximumFractionDigits(3);
        } else if (value > 0.01) {
            df.setMaximumFractionDigits(4);
        } else if (value > 0.0001) {
            df.setMaximumFractionDigits(6);
        } else {
            df.setMaximumFractionDigits(9);
        }
        return currencyPrefixFor(cryptoCurrency) + df.format(value);
    }

    private void updateChartBounds(ArrayList<Float> prices) {
        if (prices == null || prices.isEmpty()) return;
        float min = Float.MAX_VALUE;
        // The start is -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float,
        // not the most negative.
        float max = -Float.MAX_VALUE;
        for (Float v : prices) {
            if (v == null) continue;
            if (v < min) min = v;
            if (v > max) max = v;
        }
        // Still true only when every entry was null; the earlier bounds are then kept.
        if (min > max) return;
        chartRangeLow = min;
        chartRangeHigh = max;
        updateRange24();
    }

    private void updateChartBoundsCandle(ArrayList<CandleEntry> entries) {
        if (entries == null || entries.isEmpty()) return;
        float min = Float.MAX_VALUE;
        // Bounds come from candle lows and highs, not closes, so wicks are included.
        float max = -Float.MAX_VALUE;
        for (CandleEntry e : entries) {
            if (e == null) continue;
            if (e.getLow() < min) min = e.getLow();
            if (e.getHigh() > max) max = e.getHigh();
        }
        if (min > max) return;
        chartRangeLow = min;
        chartRangeHigh = max;
        updateRange24();
    }

    private int rangePeriodLabelRes(String days) {
        if ("7".equals(days)) return R.string.coin_range_period_7d;
        if ("30".equals(days)) return R.string.coin_range_period_30d;
        if ("365".equals(days)) return R.string.coin_range_period_1y;
        if ("max".equals(days)) return R.string.coin_range_period_max;
        // Any unrecognised period, including null, is labelled as one day.
        return R.string.coin_range_period_1d;
    }
}
