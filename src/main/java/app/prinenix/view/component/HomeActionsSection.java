/*
 * Builds a vertical stack of tappable action cards from a list of HomeAction items and keeps their
 * badges up to date. bind clears the container and rebuilds one card per action, coloring it by
 * the action's style and wiring a tap to HomeNavigator. While building, it records each action and
 * its badge view at the same index, so tick can redraw only the countdown badges without inflating
 * again. hasCountdown tells the caller whether any card has a deadline, and so whether calling
 * tick repeatedly is worthwhile.
 */
package app.prinenix.view.component;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.helper.CoinIcon;
import app.prinenix.helper.EarnIcons;
import app.prinenix.helper.HomeFormat;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.HomeTheme;
import app.prinenix.model.HomeAction;

import java.util.ArrayList;

public class HomeActionsSection {

    private final Activity activity;
    private final LinearLayout container;
    private final HomeTheme theme;
    /**
     * The two lists run in parallel: badges.get(i) is the badge view built for items.get(i),
     * because bind adds to both in the same loop and tick depends on that pairing.
     */
    private final ArrayList<HomeAction> items = new ArrayList<>();
    private final ArrayList<TextView> badges = new ArrayList<>();

    public HomeActionsSection(Activity activity, LinearLayout container, HomeTheme theme) {
        this.activity = activity;
        this.container = container;
        this.theme = theme;
    }

    /**
     * Each call first empties the container and both lists, so calling it again replaces the
     * previous cards instead of adding to them; a null or empty list leaves the section hidden
     * with nothing to tick.
     */
    public void bind(ArrayList<HomeAction> actions) {
        items.clear();
        badges.clear();
        container.removeAllViews();
        if (actions == null || actions.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        container.setVisibility(View.VISIBLE);
        // Copies the references into this object's own list, so removing entries from the caller's
        // list afterwards cannot shift items out of step with badges.
        items.addAll(actions);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final HomeAction action : items) {
            // Inflated with attachToRoot false so the card can be fully styled first; it is added
            // to the container explicitly at the end of the iteration.
            View view = inflater.inflate(R.layout.item_home_action, container, false);
            LinearLayout card = view.findViewById(R.id.actionCard);
            TextView emoji = view.findViewById(R.id.actionEmoji);
            ImageView icon = view.findViewById(R.id.actionIcon);
            TextView title = view.findViewById(R.id.actionTitle);
            TextView subtitle = view.findViewById(R.id.actionSubtitle);
            TextView badge = view.findViewById(R.id.actionBadge);
            HomeTheme.mirrorForLanguage(card);
            int accent, bg, stroke;
            // style 0 is red, 1 is green, anything else is neutral
            switch (action.getStyle()) {
                case HomeAction.STYLE_REWARD:
                    accent = theme.green;
                    bg = theme.greenTint;
                    stroke = theme.greenBorder;
                    break;
                case HomeAction.STYLE_URGENT:
                    accent = theme.red;
                    bg = theme.redTint;
                    stroke = theme.redBorder;
                    break;
                default:
                    accent = theme.textPrimary;
                    bg = theme.surfaceAlt;
                    stroke = theme.border;
                    break;
            }
            // Neutral cards are filled with surface, not bg; a style matching none of the three
            // constants falls into the default branch and gets surfaceAlt as its fill.
            theme.applyClickable(card, HomeTheme.rounded(activity,
                    action.getStyle() == HomeAction.STYLE_NEUTRAL ? theme.surface : bg,
                    18, stroke, 1));
            ((FrameLayout) emoji.getParent()).setBackground(HomeTheme.rounded(activity,
                    action.getStyle() == HomeAction.STYLE_NEUTRAL ? theme.surfaceStrong : HomeTheme.alpha(accent, 0.16f), 14));
            EarnIcons.bind(icon, emoji, action.getIconUrl(), action.getEmoji());
            title.setTypeface(HomeTheme.bold(activity));
            title.setTextColor(theme.textPrimary);
            title.setGravity(HomeTheme.leadingGravity());
            title.setText(action.getTitle());
            subtitle.setTypeface(HomeTheme.regular(activity));
            subtitle.setTextColor(theme.textSecondary);
            subtitle.setGravity(HomeTheme.leadingGravity());
            subtitle.setText(action.getSubtitle());
            // The subtitle is hidden when it is empty; getSubtitle must not return null here
            // because length() is called on it.
            subtitle.setVisibility(action.getSubtitle().length() > 0 ? View.VISIBLE : View.GONE);
            badge.setTypeface(HomeTheme.bold(activity));
            badge.setTextColor(action.getStyle() == HomeAction.STYLE_NEUTRAL ? theme.textPrimary : accent);
            badge.setBackground(HomeTheme.rounded(activity,
                    action.getStyle() == HomeAction.STYLE_NEUTRAL ? theme.surfaceStrong : HomeTheme.alpha(accent, 0.16f), 14,
                    action.getStyle() == HomeAction.STYLE_NEUTRAL ? theme.border : stroke, 1));
            // Called after the badge's colors and background are set, so the badge's visibility,
            // text and icon depend only on the action's content.
            bindBadge(badge, action);
            badges.add(badge);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own final action from the loop, so tapping a card
                    // opens that card's target.
                    HomeNavigator.open(activity, action.getAction());
                }
            });
            container.addView(view);
        }
    }

    /** Refresh countdown badges. */
    public void tick() {
        // Bounded by both list sizes; only actions with a positive deadline are redrawn, since the
        // other badge texts do not change between ticks.
        for (int i = 0; i < items.size() && i < badges.size(); i++) {
            HomeAction action = items.get(i);
            if (action.getDeadline() > 0) bindBadge(badges.get(i), action);
        }
    }

    /**
     * The drawables are cleared on the empty and plain-text paths because tick reuses the same
     * TextView, and a coin icon set earlier would otherwise stay visible.
     */
    private void bindBadge(TextView badge, HomeAction action) {
        String text = badgeText(action);
        if (text.length() == 0) {
            badge.setVisibility(View.GONE);
            badge.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            return;
        }
        badge.setVisibility(View.VISIBLE);
        if (action.isBadgeCoinIcon()) {
            CoinIcon.amount(badge, text, 14);
        } else {
            badge.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            badge.setText(text);
        }
    }

    /**
     * Returns true as soon as any action has a positive deadline, and false for an empty list, for
     * example before bind has run.
     */
    public boolean hasCountdown() {
        for (HomeAction action : items) if (action.getDeadline() > 0) return true;
        return false;
    }

    /**
     * Checks in priority order: a countdown always wins, then a coin badge uses the bare text
     * (CoinIcon adds the icon), otherwise a non-empty badge emoji is prepended with a space, so
     * emoji "★" and badge "5" give "★ 5".
     */
    private String badgeText(HomeAction action) {
        if (action.getDeadline() > 0) return HomeFormat.countdownBadge(activity, action.remaining());
        if (action.isBadgeCoinIcon()) return action.getBadge();
        return action.getBadgeEmoji() != null && action.getBadgeEmoji().length() > 0
                ? action.getBadgeEmoji() + " " + action.getBadge() : action.getBadge();
    }
}
