/*
 * Binds HomeContest entries to promotion cards whose colours come from the item's style, each with
 * an icon or emoji and an optional badge, subtitle, footer and action button. The card and the
 * button both pass the item's action to HomeNavigator.open. For items with a positive deadline,
 * the footer is a format pattern filled with a countdown. The RecyclerView captured in
 * onAttachedToRecyclerView lets tick rewrite those footers on bound holders without rebinding, and
 * hasCountdown reports whether any item needs that. tick does nothing until the adapter has been
 * attached.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.helper.HomeFormat;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.HomeTheme;
import app.prinenix.model.HomeContest;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Contest and promotion cards. Each card routes through {@link HomeNavigator}.
 * Cards with a deadline show a countdown footer that {@link #tick()} refreshes.
 */
public class HomeContestAdapter extends RecyclerView.Adapter<HomeContestAdapter.ContestViewHolder> {

    private final Activity activity;
    private final ArrayList<HomeContest> items;
    private final HomeTheme theme;

    /**
     * Set on attach and null before that, which tick treats as nothing to refresh.
     */
    private RecyclerView recyclerView;

    public HomeContestAdapter(Activity activity, ArrayList<HomeContest> items, HomeTheme theme) {
        this.activity = activity;
        this.items = items;
        this.theme = theme;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public ContestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_contest, parent, false);
        return new ContestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContestViewHolder holder, int position) {
        final HomeContest item = items.get(position);
        // Style 1 maps to green, 2 to amber, and every other value, including 0 and negatives, to
        // purple. The same mapping holds for tint, border and accent.
        int tint = tintOf(item.getStyle());
        int stroke = strokeOf(item.getStyle());

        // Accent colour is chosen by the card's style.
        int accent;
        switch (item.getStyle()) {
            case 1:
                accent = theme.green;
                break;
            case 2:
                accent = theme.amber;
                break;
            default:
                accent = theme.purple;
                break;
        }

        // The card background is a gradient from the style tint to the theme surface, edged with
        // the style border, and is handed to applyClickable along with the card.
        theme.applyClickable(holder.card,
                HomeTheme.gradient(activity, new int[]{tint, theme.surface}, 20, stroke, 1));

        // Show the icon when a URL is set, otherwise fall back to the emoji.
        if (item.getIconUrl() != null && item.getIconUrl().length() > 0 && !"null".equals(item.getIconUrl())) {
            holder.emoji.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackground(HomeTheme.rounded(activity, HomeTheme.alpha(accent, 0.16f), 13));
            try {
                Glide.with(activity).load(item.getIconUrl()).thumbnail(1.0f).into(holder.icon);
            } catch (Exception e) {
                holder.icon.setVisibility(View.GONE);
                holder.emoji.setVisibility(View.VISIBLE);
            }
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.emoji.setVisibility(View.VISIBLE);
            holder.emoji.setText(item.getEmoji());
            holder.emoji.setBackground(HomeTheme.rounded(activity, HomeTheme.alpha(accent, 0.16f), 13));
        }

        // Each optional view sets its visibility in both branches, so a recycled holder does not
        // keep a previous card's state. The badge uses the accent for its text and a 16% alpha
        // accent for its pill.
        if (item.getBadge() != null && item.getBadge().length() > 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(item.getBadge());
            holder.badge.setTextColor(accent);
            holder.badge.setBackground(HomeTheme.pill(activity, HomeTheme.alpha(accent, 0.16f), stroke, 1));
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        holder.title.setText(item.getTitle());
        holder.title.setTextColor(theme.textPrimary);

        holder.subtitle.setText(item.getSubtitle());
        holder.subtitle.setTextColor(theme.textSecondary);
        holder.subtitle.setVisibility(item.getSubtitle().length() > 0 ? View.VISIBLE : View.GONE);

        // The footer is amber only on deadline cards, which tick keeps updating. Visibility
        // follows the formatted text, so a card whose footer formats to an empty string stays
        // hidden.
        holder.footer.setText(footerText(item));
        holder.footer.setTextColor(item.getDeadline() > 0 ? theme.amber : theme.textSecondary);
        holder.footer.setVisibility(footerText(item).length() > 0 ? View.VISIBLE : View.GONE);

        if (item.getButtonText() != null && item.getButtonText().length() > 0) {
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setText(item.getButtonText());
            holder.button.setTextColor(theme.textPrimary);
            // In dark mode the button pill uses surfaceStrong, otherwise surfaceAlt.
            theme.applyClickable(holder.button,
                    HomeTheme.pill(activity, theme.dark ? theme.surfaceStrong : theme.surfaceAlt, stroke, 1));
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeNavigator.open(activity, item.getAction());
                }
            });
        } else {
            holder.button.setVisibility(View.GONE);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeNavigator.open(activity, item.getAction());
            }
        });
    }

    /**
     * Refresh the countdown footers of the bound cards that have a deadline.
     */
    public void tick() {
        // Not attached yet, so there are no holders to look up.
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            HomeContest item = items.get(i);
            if (item.getDeadline() <= 0) {
                continue;
            }
            // Only a holder currently bound at this position is found. Otherwise the result is
            // null, fails the instanceof check, and the item gets fresh text when next bound. Only
            // the text is refreshed, not the footer's colour or visibility.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof ContestViewHolder) {
                ((ContestViewHolder) holder).footer.setText(footerText(item));
            }
        }
    }

    /** True when at least one card has a deadline. */
    public boolean hasCountdown() {
        // Returns at the first positive deadline; an empty list gives false.
        for (HomeContest item : items) {
            if (item.getDeadline() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a deadline, the footer acts as a format pattern whose one argument is the countdown.
     * For example, "Ends in %s" becomes "Ends in " followed by the countdown badge. If formatting
     * throws, the raw footer is returned. With or without a deadline, a null footer becomes "".
     */
    private String footerText(HomeContest item) {
        // remaining is recomputed on every call, so each tick shows a current value. A deadline of
        // 0 or below skips formatting, so a literal % in such a footer is shown as written.
        if (item.getDeadline() > 0) {
            long remaining = item.remaining();
            String countdown = HomeFormat.countdownBadge(activity, remaining);
            try {
                return String.format(item.getFooter(), countdown);
            } catch (Exception e) {
                return item.getFooter() == null ? "" : item.getFooter();
            }
        }
        return item.getFooter() == null ? "" : item.getFooter();
    }

    /**
     * tintOf and strokeOf repeat the style mapping of the accent switch in onBindViewHolder, so a
     * change to one mapping has to be made in all three.
     */
    private int tintOf(int style) {
        switch (style) {
            case 1:
                return theme.greenTint;
            case 2:
                return theme.amberTint;
            default:
                return theme.purpleTint;
        }
    }

    private int strokeOf(int style) {
        switch (style) {
            case 1:
                return theme.greenBorder;
            case 2:
                return theme.amberBorder;
            default:
                return theme.purpleBorder;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ContestViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout card;
        final LinearLayout topRow;
        final LinearLayout bottomRow;
        final TextView emoji;
        final ImageView icon;
        final TextView badge;
        final TextView title;
        final TextView subtitle;
        final TextView footer;
        final TextView button;

        /**
         * Row mirroring, typefaces and leading gravity are set once here, because they do not
         * depend on the item bound later.
         */
        ContestViewHolder(View view) {
            super(view);
            card = (LinearLayout) view.findViewById(R.id.contestCard);
            topRow = (LinearLayout) view.findViewById(R.id.contestTopRow);
            bottomRow = (LinearLayout) view.findViewById(R.id.contestBottomRow);
            emoji = (TextView) view.findViewById(R.id.contestEmoji);
            icon = (ImageView) view.findViewById(R.id.contestIcon);
            badge = (TextView) view.findViewById(R.id.contestBadge);
            title = (TextView) view.findViewById(R.id.contestTitle);
            subtitle = (TextView) view.findViewById(R.id.contestSubtitle);
            footer = (TextView) view.findViewById(R.id.contestFooter);
            button = (TextView) view.findViewById(R.id.contestButton);

            // Mirror the rows for the app language.
            HomeTheme.mirrorForLanguage(topRow);
            HomeTheme.mirrorForLanguage(bottomRow);

            title.setTypeface(HomeTheme.bold(activity));
            subtitle.setTypeface(HomeTheme.regular(activity));
            footer.setTypeface(HomeTheme.bold(activity));
            button.setTypeface(HomeTheme.bold(activity));
            badge.setTypeface(HomeTheme.bold(activity));

            title.setGravity(HomeTheme.leadingGravity());
            subtitle.setGravity(HomeTheme.leadingGravity());
        }
    }
}
