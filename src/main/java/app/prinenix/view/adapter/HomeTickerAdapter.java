/*
 * Feeds a scrolling ticker in which each row is one coloured line of label, value and optional
 * change. The reported item count is the list size times LOOP_SIZE, so the same entries repeat
 * many times, and onBindViewHolder maps each position back to an entry by modulo.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.helper.HomeTheme;
import app.prinenix.model.HomeTicker;

import java.util.ArrayList;

public class HomeTickerAdapter extends RecyclerView.Adapter<HomeTickerAdapter.TickerViewHolder> {
    /**
     * Repeat factor: with 3 tickers the adapter reports 120 rows, and row 7 shows entry 7 % 3 = 1.
     */
    private static final int LOOP_SIZE = 40;

    private final Activity activity;
    private final ArrayList<HomeTicker> items;
    private final HomeTheme theme;

    public HomeTickerAdapter(Activity activity, ArrayList<HomeTicker> items, HomeTheme theme) {
        this.activity = activity;
        this.items = items;
        this.theme = theme;
    }

    @Override
    public TickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_ticker, parent, false);
        return new TickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TickerViewHolder holder, int position) {
        // Guards the modulo below against a zero divisor; getItemCount already reports no rows for
        // an empty list.
        if (items.isEmpty()) {
            return;
        }
        HomeTicker item = items.get(position % items.size());
        SpannableStringBuilder b = new SpannableStringBuilder();
        append(b, item.getLabel(), theme.textTertiary);
        b.append(" ");
        append(b, item.getValue(), theme.textPrimary);
        if (item.getChange() != null && item.getChange().length() > 0) {
            b.append(" ");
            // trend 2 means the value went down
            int color = item.getTrend() == 2 ? theme.red : theme.green;
            append(b, item.getChange(), color);
        }
        holder.text.setText(b);
    }

    /**
     * Appends the text under its own colour span. Null or empty text adds nothing, though the
     * spaces the caller adds around it still appear.
     */
    private void append(SpannableStringBuilder b, String value, int color) {
        if (value == null || value.length() == 0) {
            return;
        }
        int start = b.length();
        b.append(value);
        // EXCLUSIVE_EXCLUSIVE keeps this colour from spreading to text appended right after it,
        // such as the following space.
        b.setSpan(new ForegroundColorSpan(color), start, b.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getItemCount() {
        if (items.isEmpty()) {
            return 0;
        }
        return items.size() * LOOP_SIZE;
    }

    public class TickerViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TickerViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tickerText);
            text.setTypeface(HomeTheme.bold(activity));
        }
    }
}
