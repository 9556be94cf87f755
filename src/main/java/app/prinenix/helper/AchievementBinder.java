/*
 * Fills an achievement card's views from an AchievementItem and attaches its tap handlers. The
 * full bind picks one of three states. A locked item gets a dimmed badge background and a progress
 * footer. An item that is not claimable, or any item in view-only mode, gets claimed styling. An
 * earned but unclaimed item shows a dot and a claim button. Before that branch, bind always runs
 * the shared icon, description and height steps. The tier color helpers are public, so other
 * screens can tint a hex frame the same way without binding a whole card.
 */
package app.prinenix.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.prinenix.R;
import app.prinenix.model.AchievementItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Binds achievement cards: icon, progress, tier and claim state.
 */
public final class AchievementBinder {

    /** Grayscale filter for locked icons. */
    private static final ColorMatrixColorFilter GRAYSCALE;
    private static final Paint GRAYSCALE_LAYER;

    static {
        // A saturation of 0 removes all color. Both filters built from it are static and shared by
        // every card this class binds.
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(0f);
        GRAYSCALE = new ColorMatrixColorFilter(m);
        // Text in the emoji view is drawn rather than held as a bitmap, so it cannot take an image
        // color filter. The same filter is applied instead as the paint of a hardware layer.
        GRAYSCALE_LAYER = new Paint();
        GRAYSCALE_LAYER.setColorFilter(GRAYSCALE);
    }

    /** Padding fractions for non-badge icons inside the badge frame. */
    private static final float GLYPH_INSET_X = 0.18f;
    private static final float GLYPH_INSET_Y = 0.20f;

    public interface OnClaimListener {
        void onClaim(AchievementItem item, View card);
    }

    /** Tap handler that opens an achievement without claiming. */
    public interface OnOpenListener {
        void onOpen(AchievementItem item, View card);
    }

    private AchievementBinder() {
    }

    /**
     * Delegates with viewOnly false and no open handler. A card bound this way can only be tapped
     * in the claimable state, where the tap claims.
     */
    public static void bind(View card, AchievementItem a, boolean locked, OnClaimListener onClaim) {
        bind(card, a, locked, onClaim, false, null);
    }

    /**
     * @param viewOnly detail popup — earned items show as claimed;
     *                 locked items still lock, but claimable uses the claimed styling.
     */
    public static void bind(View card, AchievementItem a, boolean locked, OnClaimListener onClaim,
                            boolean viewOnly) {
        bind(card, a, locked, onClaim, viewOnly, null);
    }

    /**
     * Bind with an optional tap handler. When {@code onOpen} is non-null,
     * locked cards still get a click listener.
     */
    public static void bind(View card, AchievementItem a, boolean locked,
                            OnClaimListener onClaim, OnOpenListener onOpen) {
        bind(card, a, locked, onClaim, false, onOpen);
    }

    /**
     * The caller's locked flag only changes the alpha and whether the description shows. Which of
     * the three states is drawn comes from the item's own isLocked and isEarnedUnclaimed.
     */
    public static void bind(View card, AchievementItem a, boolean locked,
                            OnClaimListener onClaim, boolean viewOnly, OnOpenListener onOpen) {
        if (card == null || a == null) return;
        Context ctx = card.getContext();

        View root = card.findViewById(R.id.ach_root);
        ImageView hex = card.findViewById(R.id.ach_hex);
        ImageView icon = card.findViewById(R.id.ach_icon);
        TextView emoji = card.findViewById(R.id.ach_emoji);
        TextView title = card.findViewById(R.id.ach_title);
        TextView desc = card.findViewById(R.id.ach_desc);
        TextView footer = card.findViewById(R.id.ach_footer);
        TextView claim = card.findViewById(R.id.ach_claim);
        View dot = card.findViewById(R.id.ach_dot);
        // Only root and title are required. Every other child is checked for null before use, so
        // layouts that lack some of them still bind.
        if (root == null || title == null) return;

        // Title falls back to "—" when the name is missing.
        title.setText(a.displayTitle().isEmpty() ? "—" : a.displayTitle());
        boolean itemLocked = a.isLocked();

        // The icon is grayed from the item's own lock state, not from the caller's flag.
        bindIcon(hex, icon, emoji, a, itemLocked, ctx);
        bindDesc(desc, a, locked, viewOnly);
        applyViewOnlyLayout(root, card, viewOnly);

        if (itemLocked) {
            root.setBackgroundResource(R.drawable.ds_profile_badge_locked);
            // Alpha is 0.7 when the caller also marks the card locked, and 0.85 otherwise.
            root.setAlpha(locked ? 0.7f : 0.85f);
            title.setTextColor(ContextCompat.getColor(ctx, R.color.ds_text_secondary));
            if (dot != null) dot.setVisibility(View.GONE);
            hideClaim(claim);
            // Show progress on locked cards when there is a target.
            if (footer != null) {
                footer.setVisibility(View.VISIBLE);
                footer.setTextColor(ContextCompat.getColor(ctx, R.color.ds_text_secondary));
                // Rounded counts appear only when the target is above 1. For example, progress 3.4
                // with target 10 shows "3 / 10", each number formatted by PersianNum.fa. A target
                // of 0 or 1 shows the "Not unlocked yet" text instead.
                if (a.target > 1) {
                    footer.setText(PersianNum.fa(Math.round(a.progress)) + " / " + PersianNum.fa(Math.round(a.target)));
                } else {
                    footer.setText(Lang.t("🔒 هنوز باز نشده", "🔒 Not unlocked yet"));
                }
            }
            wireOpen(root, a, card, onOpen);
            return;
        }

        title.setTextColor(ContextCompat.getColor(ctx, R.color.ds_text_primary));
        root.setAlpha(1f);

        // Any unlocked item that is not earned-unclaimed counts as already claimed. View-only mode
        // forces this branch even for claimable items, so the popup never offers a claim.
        if (viewOnly || !a.isEarnedUnclaimed()) {
            root.setBackgroundResource(R.drawable.ds_ach_card_claimed);
            if (dot != null) dot.setVisibility(View.GONE);
            hideClaim(claim);
            if (footer != null) {
                if (viewOnly) {
                    footer.setVisibility(View.GONE);
                } else {
                    footer.setVisibility(View.VISIBLE);
                    footer.setText(Lang.t("✓ گرفته شد", "✓ Claimed"));
                    footer.setTextColor(ContextCompat.getColor(ctx, R.color.ds_text_tertiary));
                }
            }
            wireOpen(root, a, card, onOpen);
            return;
        }

        // Claimable in the main view — tap to claim.
        root.setBackgroundResource(R.drawable.ds_ach_card_claimable);
        if (dot != null) dot.setVisibility(View.VISIBLE);
        if (footer != null) footer.setVisibility(View.GONE);
        if (claim != null) {
            claim.setVisibility(View.VISIBLE);
            claim.setText(Lang.t("دریافت جایزه", "Claim reward"));
            claim.setClickable(true);
            claim.setOnClickListener(v -> {
                if (onClaim != null) onClaim.onClaim(a, card);
            });
        }
        // Without an open handler, tapping anywhere on the card claims, the same as the button.
        // With one, the button claims and the card body opens.
        if (onOpen != null) {
            wireOpen(root, a, card, onOpen);
        } else {
            root.setOnClickListener(v -> {
                if (onClaim != null) onClaim.onClaim(a, card);
            });
        }
    }

    private static void wireOpen(View root, AchievementItem a, View card, OnOpenListener onOpen) {
        // Passing null clears a listener left by an earlier bind, so a reused card never keeps a
        // stale handler.
        if (onOpen != null) {
            root.setOnClickListener(v -> onOpen.onOpen(a, card));
        } else {
            root.setOnClickListener(null);
        }
    }

    /** Detail popup uses natural height; grid cards keep fixed-height tiles. */
    private static void applyViewOnlyLayout(View root, View card, boolean viewOnly) {
        // Views a card does not have are skipped. A null root skips everything except the footer
        // slot and spacer toggles.
        View footerSlot = card.findViewById(R.id.ach_footer_slot);
        View spacer = card.findViewById(R.id.ach_spacer);
        ViewGroup.LayoutParams lp = root != null ? root.getLayoutParams() : null;
        float density = root != null ? root.getResources().getDisplayMetrics().density : 1f;
        if (viewOnly) {
            if (footerSlot != null) footerSlot.setVisibility(View.GONE);
            if (spacer != null) spacer.setVisibility(View.GONE);
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                root.setLayoutParams(lp);
            }
            // In view-only mode the height wraps its content, with a floor of 188dp. At density 2
            // that floor is 376px.
            if (root != null) root.setMinimumHeight(Math.round(188f * density));
        } else {
            if (footerSlot != null) footerSlot.setVisibility(View.VISIBLE);
            if (spacer != null) spacer.setVisibility(View.VISIBLE);
            // Grid cards get an explicit height, smaller when the card is narrow.
            if (root != null) root.setMinimumHeight(0);
            if (lp != null) {
                // Only an explicit pixel width below 130dp counts as narrow. At density 2, a width
                // of 200px gives a height of 340px. A width of 300px, or a MATCH_PARENT or
                // WRAP_CONTENT width (both negative), gives 472px.
                lp.height = (lp.width > 0 && lp.width < Math.round(130f * density))
                        ? Math.round(170f * density)
                        : Math.round(236f * density);
                root.setLayoutParams(lp);
            }
        }
    }

    /**
     * Render the icon for an achievement card.
     * Badge items show their image on its own; other items use an emoji on a tier-tinted hex.
     */
    public static void bindIcon(ImageView hex, ImageView icon, TextView emoji,
                                AchievementItem a, boolean locked, Context ctx) {
        if (a == null) return;
        // Any missing or empty icon text falls back to the medal emoji.
        String glyph = (a.icon != null && !a.icon.isEmpty()) ? a.icon : "🏅";

        if (icon != null) {
            applyIconInset(icon, a.iconIsBadge);
            // The filter is cleared in the unlocked case so a recycled view does not stay gray.
            if (locked) icon.setColorFilter(GRAYSCALE); else icon.clearColorFilter();
        }
        if (emoji != null) {
            emoji.setLayerType(locked ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE,
                    locked ? GRAYSCALE_LAYER : null);
        }
        if (hex != null) {
            // Badge images carry their own frame, so the hex is hidden for them and tinted only
            // for glyph icons.
            hex.setVisibility(a.iconIsBadge ? View.GONE : View.VISIBLE);
            if (!a.iconIsBadge) tintHex(hex, ctx, a.tier, locked);
        }
        // load the icon URL, falling back to the emoji glyph
        EarnIcons.bind(icon, emoji, a.iconUrl, glyph);
    }

    private static void applyIconInset(ImageView icon, boolean isBadge) {
        // Layout params are only written when they are not already MATCH_PARENT. This avoids
        // asking for a new layout on every bind.
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        if (lp == null) return;
        // Fill the available socket.
        if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT
                || lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            icon.setLayoutParams(lp);
        }
        if (isBadge) {
            icon.setPadding(0, 0, 0, 0);
            return;
        }
        View parent = icon.getParent() instanceof View ? (View) icon.getParent() : null;
        ViewGroup.LayoutParams parentLp = parent != null ? parent.getLayoutParams() : null;
        // The parent's explicit size is used first, then the icon's measured size. If neither is
        // known yet, for example before the first layout pass, the padding from any earlier bind
        // is left as it was.
        int w = parentLp != null && parentLp.width > 0 ? parentLp.width : icon.getWidth();
        int h = parentLp != null && parentLp.height > 0 ? parentLp.height : icon.getHeight();
        if (w > 0 && h > 0) {
            // The padding is a fraction of the frame. A 100 by 100 frame gives 18px left and right
            // and 20px top and bottom.
            int padH = Math.round(w * GLYPH_INSET_X);
            int padV = Math.round(h * GLYPH_INSET_Y);
            icon.setPadding(padH, padV, padH, padV);
        }
    }

    private static void bindDesc(TextView desc, AchievementItem a, boolean locked, boolean viewOnly) {
        if (desc == null) return;
        // Locked app cards stay compact; view-only popup always shows the full blurb.
        if (locked && !viewOnly) {
            desc.setVisibility(View.GONE);
            return;
        }
        // A null or whitespace-only description hides the view instead of leaving an empty gap.
        String text = a.displayDesc() != null ? a.displayDesc().trim() : "";
        if (text.isEmpty()) {
            desc.setVisibility(View.GONE);
            return;
        }
        desc.setVisibility(View.VISIBLE);
        desc.setText(text);
        if (viewOnly) {
            // The popup allows five lines with no ellipsis. Grid cards cut off at three lines with
            // a trailing ellipsis.
            desc.setMaxLines(5);
            desc.setEllipsize(null);
        } else {
            desc.setMaxLines(3);
            desc.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private static void hideClaim(TextView claim) {
        if (claim == null) return;
        claim.setVisibility(View.GONE);
        // The listener is removed and clicks are disabled, so the hidden button cannot fire a
        // claim left over from an earlier bind.
        claim.setOnClickListener(null);
        claim.setClickable(false);
    }

    /**
     * Load the emblem URL into the hex view. Falls back to the tinted hex.
     */
    public static void bindTierIcon(ImageView hex, Context ctx, int tier, String url) {
        bindTierIcon(hex, ctx, tier, url, false);
    }

    public static void bindTierIcon(ImageView hex, Context ctx, int tier, String url, boolean keepHex) {
        if (hex == null) return;
        String resolved = EarnIcons.resolveUrl(url);
        if (resolved.isEmpty()) {
            // Clearing any pending Glide request stops a late load from replacing the fallback hex
            // drawn here.
            Glide.with(ctx).clear(hex);
            hex.setImageResource(R.drawable.ds_ach_hex);
            tintHex(hex, ctx, tier, false);
            return;
        }
        // A tint from an earlier fallback is removed so the loaded emblem shows in its own colors.
        hex.clearColorFilter();
        Glide.with(ctx)
                .load(resolved)
                .placeholder(R.drawable.ds_ach_hex)
                .error(R.drawable.ds_ach_hex)
                .listener(new RequestListener<Drawable>() {
                    // The callback tints the view so the error hex drawable Glide sets appears in
                    // the tier color. Returning false leaves setting the drawable to Glide.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target, boolean first) {
                        // keep tiered fallback visible whenever image is unavailable
                        tintHex(hex, ctx, tier, false);
                        return false;
                    }

                    // Returning false lets Glide place the loaded image into the view as usual.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource ds,
                                                   boolean first) {
                        hex.clearColorFilter();
                        return false;
                    }
                })
                .into(hex);
    }

    public static void tintHex(ImageView hex, Context ctx, int tier, boolean locked) {
        if (hex == null) return;
        // SRC_IN keeps the drawable's shape but paints it in one flat color.
        hex.setColorFilter(hexColor(ctx, tier, locked), PorterDuff.Mode.SRC_IN);
    }

    public static int hexColor(Context ctx, int tier, boolean locked) {
        // Locked overrides tier. Tier 5 and above share one color, and any tier of 1 or below,
        // including 0 or negative, gets the last color.
        if (locked) return ContextCompat.getColor(ctx, R.color.ds_text_tertiary);
        if (tier >= 5) return Color.parseColor("#9B6CFF");
        if (tier == 4) return Color.parseColor("#6C7BFF");
        if (tier == 3) return ContextCompat.getColor(ctx, R.color.ds_gold);
        if (tier == 2) return Color.parseColor("#5B8DEF");
        return Color.parseColor("#2EC4B6");
    }
}
