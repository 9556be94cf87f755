/*
 * Builds a row of tappable text chips for filtering market lists and keeps the tapped chip styled
 * as selected. add creates each chip, tags it with its id, and wires its click first to restyle,
 * which recolours every TextView in the row, then to the listener; style applies theme colours and
 * pill backgrounds from HomeTheme.
 */
package app.prinenix.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shared filter chips for market lists.
 */
public final class MarketChips {

    public interface Listener {
        void onChip(String id);
    }

    private MarketChips() {
    }

    public static TextView add(LinearLayout row, final String id, String label,
                               boolean selected, final Listener listener) {
        final TextView chip = new TextView(row.getContext());
        // Sizes are in dp scaled by screen density: at density 2.0 a chip gets 32 px side padding,
        // 18 px vertical padding and a 16 px start margin.
        final float d = row.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * d);
        int vPad = (int) (9 * d);
        chip.setText(label);
        chip.setPadding(pad, vPad, pad, vPad);
        chip.setTextSize(13);
        chip.setMaxLines(1);
        chip.setTag(id);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        lp.setMarginStart((int) (8 * d));
        chip.setLayoutParams(lp);

        // The selected flag styles only this chip and leaves the others in the row as they are.
        style(chip, selected);
        chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restyling runs before the listener, so by the time the listener runs the row
                // already shows the tapped chip as the only selected one.
                restyle(row, chip);
                if (listener != null) listener.onChip(id);
            }
        });
        row.addView(chip);
        return chip;
    }

    public static void restyle(LinearLayout row, View selected) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View c = row.getChildAt(i);
            if (c instanceof TextView) {
                style((TextView) c, c == selected);
            }
        }
    }

    public static void style(TextView chip, boolean selected) {
        HomeTheme t = HomeTheme.of(chip.getContext());
        chip.setTypeface(HomeTheme.bold(chip.getContext()), selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        if (selected) {
            chip.setTextColor(t.chipActiveText);
            chip.setBackground(HomeTheme.pill(chip.getContext(),
                    t.chipActiveBg, t.chipActiveBg, 1f));
        } else {
            chip.setTextColor(t.textSecondary);
            t.applyClickable(chip, HomeTheme.pill(chip.getContext(),
                    t.chipBg, t.border, 1f));
        }
    }
}
