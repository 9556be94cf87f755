/*
 * Shows a row of chip tabs and tracks one selected index, starting at 0. A tap goes through
 * select, which redraws only the old and new chips and then reports the new position to the
 * optional listener. Tapping the chip that is already selected does nothing. resetSelection
 * returns to the first tab and redraws everything without calling the listener.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.helper.HomeTheme;

import java.util.ArrayList;

public class HomeMarketTabAdapter extends RecyclerView.Adapter<HomeMarketTabAdapter.TabViewHolder> {

    public interface OnTabSelected {
        void onTabSelected(int position);
    }

    private final Activity activity;
    private final ArrayList<String> titles;
    private final HomeTheme theme;
    private final OnTabSelected listener;
    /**
     * Index of the highlighted chip, read by onBindViewHolder and changed only by select and
     * resetSelection.
     */
    private int selected = 0;

    public HomeMarketTabAdapter(Activity activity, ArrayList<String> titles, HomeTheme theme, OnTabSelected listener) {
        this.activity = activity;
        this.titles = titles;
        this.theme = theme;
        this.listener = listener;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_market_chip, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        holder.text.setText(titles.get(position));
        // The selected chip gets a filled pill with no clickable styling, and every other chip
        // gets the clickable pill.
        if (position == selected) {
            holder.text.setTextColor(theme.chipActiveText);
            holder.text.setBackground(HomeTheme.pill(activity, theme.chipActiveBg, theme.chipActiveBg, 1));
        } else {
            holder.text.setTextColor(theme.textSecondary);
            theme.applyClickable(holder.text, HomeTheme.pill(activity, theme.chipBg, theme.border, 1));
        }

        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because the bound position may be stale
                // after items move. select ignores NO_POSITION.
                select(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Public, so the owner can switch tabs in code, and that call also fires the listener.
     */
    public void select(int position) {
        if (position == RecyclerView.NO_POSITION || position == selected) {
            return;
        }
        int old = selected;
        selected = position;
        notifyItemChanged(old);
        notifyItemChanged(selected);
        if (listener != null) {
            listener.onTabSelected(position);
        }
    }

    public int getSelected() {
        return selected;
    }

    public void resetSelection() {
        selected = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TabViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.chipText);
            text.setTypeface(HomeTheme.bold(activity));
        }
    }
}
