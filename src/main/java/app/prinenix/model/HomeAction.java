package app.prinenix.model;

import java.io.Serializable;

/**
 * One row of the Home action center.
 */
public class HomeAction implements Serializable {

    /** Urgency styling. */
    public static final int STYLE_URGENT = 0;
    public static final int STYLE_REWARD = 1;
    public static final int STYLE_NEUTRAL = 2;

    /**
     * The no-arg constructor initializes every string to "", but the setters other than setIconUrl
     * store null as given.
     */
    private String emoji;
    private String iconUrl;
    private String title;
    private String subtitle;
    private String badge;
    /** Decorative emoji shown next to the badge, kept separate from {@link #badge}. */
    private String badgeEmoji;
    /** Whether the badge shows a coin icon. */
    private boolean badgeCoinIcon;
    /**
     * One of the STYLE_ constants; it defaults to STYLE_NEUTRAL.
     */
    private int style;
    /** Routing key for the tap action; empty by default. */
    private String action;
    /** Absolute millisecond countdown target; 0 = not countdown-based. */
    private long deadline;

    public HomeAction() {
        this.emoji = "";
        this.iconUrl = "";
        this.title = "";
        this.subtitle = "";
        this.badge = "";
        this.badgeEmoji = "";
        this.badgeCoinIcon = false;
        this.style = STYLE_NEUTRAL;
        this.action = "";
        this.deadline = 0;
    }

    public HomeAction(String emoji, String title, String subtitle, int style, String action) {
        // Fields not passed in get the same defaults as the no-arg constructor. The passed strings
        // are stored as given, including null.
        this.iconUrl = "";
        this.badge = "";
        this.badgeEmoji = "";
        this.badgeCoinIcon = false;
        this.deadline = 0;
        this.emoji = emoji;
        this.title = title;
        this.subtitle = subtitle;
        this.style = style;
        this.action = action;
    }

    public String getEmoji() { return emoji; }
    public void setEmoji(String emoji) { this.emoji = emoji; }

    /** Optional icon URL; empty when unset. */
    public String getIconUrl() { return iconUrl; }
    /**
     * Null becomes "", so getIconUrl never returns null.
     */
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl == null ? "" : iconUrl; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getBadge() { return badge; }
    public void setBadge(String badge) { this.badge = badge; }

    public String getBadgeEmoji() { return badgeEmoji; }
    public void setBadgeEmoji(String badgeEmoji) { this.badgeEmoji = badgeEmoji; }

    public boolean isBadgeCoinIcon() { return badgeCoinIcon; }
    public void setBadgeCoinIcon(boolean badgeCoinIcon) { this.badgeCoinIcon = badgeCoinIcon; }

    public int getStyle() { return style; }
    public void setStyle(int style) { this.style = style; }

    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }

    public long getDeadline() { return deadline; }
    public void setDeadline(long deadline) { this.deadline = deadline; }

    /** Remaining countdown milliseconds, or 0 if there is no deadline or it has passed. */
    public long remaining() {
        // A deadline of 0 or below means no countdown and returns 0 without reading the clock. For
        // example, a deadline 5000 ms ahead of now gives 5000, and a past deadline gives 0.
        if (deadline <= 0) return 0;
        long r = deadline - System.currentTimeMillis();
        return r > 0 ? r : 0;
    }
}
