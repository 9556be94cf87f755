/*
 * Builds and shows a bottom sheet with one badge's details and, for a badge that is earned but not
 * yet claimed, a button that hands the claim to the caller. show inflates the layout and calls
 * bind, which fills the title, icon, tier, category, description, status and reward rows through
 * the private helpers. It then opens the view through ProfileSheets.showContent and wires the
 * close and claim buttons to the dialog it gets back. Text choices depend on Lang.isFa(), and
 * every text view is looked up by id and skipped if absent. show returns null, and shows nothing,
 * when the activity is finishing, the item is null or the sheet could not be opened.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.prinenix.R;
import app.prinenix.model.AchievementItem;
import app.prinenix.view.profile.ProfileSheets;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Achievement detail bottom sheet — shows a badge's full info: icon + level
 * colors + title + description + level (tier) + category + reward. The user can
 * claim the reward here once the badge is EARNED.
 */
public final class AchievementDetailSheet {

    /**
     * Only static methods are offered, so the class is never instantiated.
     */
    private AchievementDetailSheet() {}

    /**
     * @param onClaim invoked after the sheet is dismissed when the user presses “Claim reward”
     *                (the button is shown only for earned, unclaimed badges). May be null.
     */
    public static BottomSheetDialog show(Activity act, AchievementItem item,
                                         View sourceView, AchievementBinder.OnClaimListener onClaim) {
        // Returns null before inflating anything, so callers must handle a null dialog.
        if (act == null || act.isFinishing() || item == null) return null;

        View v = LayoutInflater.from(act).inflate(R.layout.sheet_achievement_detail, null);
        // The mirroring runs on the whole inflated tree before bind sets any content.
        app.prinenix.helper.Ltr.mirror(v);
        bind(v, item);

        BottomSheetDialog dialog = ProfileSheets.showContent(act, v);
        // The buttons are wired only after the dialog exists, because their click handlers dismiss
        // it.
        if (dialog == null) return null;

        TextView claim = v.findViewById(R.id.sad_claim);
        TextView close = v.findViewById(R.id.sad_close);
        if (close != null) close.setOnClickListener(x -> dialog.dismiss());

        // The claim button appears only for a badge that is earned and still unclaimed.
        if (claim != null && item.isEarnedUnclaimed()) {
            claim.setVisibility(View.VISIBLE);
            claim.setOnClickListener(x -> {
                // The sheet is dismissed before onClaim runs, so the callback gets the item and
                // the untouched sourceView with the sheet already closing.
                dialog.dismiss();
                if (onClaim != null) onClaim.onClaim(item, sourceView);
            });
            if (close != null) {
                close.setVisibility(View.VISIBLE);
                // With a claim button shown, the close button is relabelled with the "later"
                // string. Otherwise it keeps its layout label.
                close.setText(R.string.ac_detail_later);
            }
        } else if (claim != null) {
            claim.setVisibility(View.GONE);
        }

        return dialog;
    }

    private static void bind(View v, AchievementItem item) {
        Context ctx = v.getContext();
        ImageView hex   = v.findViewById(R.id.sad_hex);
        ImageView img   = v.findViewById(R.id.sad_icon);
        TextView emoji  = v.findViewById(R.id.sad_emoji);
        TextView title  = v.findViewById(R.id.sad_title);
        TextView desc   = v.findViewById(R.id.sad_desc);
        TextView status = v.findViewById(R.id.sad_status);
        TextView tier   = v.findViewById(R.id.sad_tier);
        TextView category = v.findViewById(R.id.sad_category);
        LinearLayout rewardBox = v.findViewById(R.id.sad_reward_box);

        if (title != null) title.setText(item.displayTitle());
        AchievementBinder.bindIcon(hex, img, emoji, item, item.isLocked(), ctx);

        if (tier != null) {
            // Server tier text wins. If it is null or empty, the numeric tier picks a local name
            // through fallbackTier.
            String t = item.tierFa;
            tier.setText(t == null || t.isEmpty() ? fallbackTier(item.tier) : t);
        }
        if (category != null) {
            // A null or empty label hides the category view instead of leaving an empty chip.
            String c = categoryLabel(item);
            if (c != null && !c.isEmpty()) {
                category.setVisibility(View.VISIBLE);
                category.setText(c);
            } else {
                category.setVisibility(View.GONE);
            }
        }

        if (desc != null) {
            // The description is trimmed, and a blank one hides the view.
            String d = item.displayDesc() != null ? item.displayDesc().trim() : "";
            if (d.isEmpty()) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(d);
            }
        }

        if (status != null) bindStatus(status, item, ctx);
        if (rewardBox != null) bindRewards(rewardBox, item, ctx);
    }

    /**
     * Shows one of three states, checked in order: locked, earned but unclaimed, and otherwise
     * already claimed. Each state has its own colour.
     */
    private static void bindStatus(TextView status, AchievementItem item, Context ctx) {
        if (item.isLocked()) {
            status.setTextColor(ContextCompat.getColor(ctx, R.color.ds_text_secondary));
            // Counts only make sense for multi-step badges. Both numbers are rounded with
            // Math.round, so progress 7.6 of target 10 shows as 8 / 10. A target of 1 or less
            // shows only the lock text.
            if (item.target > 1) {
                status.setText(Lang.t("پیشرفت: ", "Progress: ") + PersianNum.fa(Math.round(item.progress))
                        + " / " + PersianNum.fa(Math.round(item.target)));
            } else {
                status.setText(Lang.t("🔒 هنوز باز نشده", "🔒 Not unlocked yet"));
            }
        } else if (item.isEarnedUnclaimed()) {
            status.setTextColor(ContextCompat.getColor(ctx, R.color.ds_gold));
            status.setText(Lang.t("آماده‌ی دریافت جایزه", "Ready to claim reward"));
        } else {
            status.setTextColor(ContextCompat.getColor(ctx, R.color.ds_text_tertiary));
            status.setText(Lang.t("✓ این نشان را گرفته‌ای", "✓ You've claimed this badge"));
        }
    }

    private static void bindRewards(LinearLayout box, AchievementItem item, Context ctx) {
        // Clears any earlier rows so that binding again does not duplicate them.
        box.removeAllViews();
        boolean any = false;
        AchievementItem.Reward r = item.reward;
        if (r != null) {
            // Rows are added in the order coins, gems, xp, and only for amounts above zero. For
            // example, coins 50, gems 0 and xp 20 give two rows.
            if (r.coins > 0) {
                box.addView(rewardRow(ctx, "coin", PersianNum.faGrouped(r.coins),
                        ctx.getString(R.string.dlg_badge_reward_coins)));
                any = true;
            }
            if (r.gems > 0) {
                box.addView(rewardRow(ctx, "gem", PersianNum.faGrouped(r.gems),
                        ctx.getString(R.string.dlg_badge_reward_gems)));
                any = true;
            }
            if (r.xp > 0) {
                box.addView(rewardRow(ctx, "xp", PersianNum.faGrouped(r.xp),
                        ctx.getString(R.string.dlg_badge_reward_xp)));
                any = true;
            }
        }
        // Also covers a null reward, which shows a centred placeholder instead of an empty box.
        if (!any) {
            TextView none = new TextView(ctx);
            none.setText(Lang.t("برای این نشان جایزه‌ی نقدی تعریف نشده",
                    "No coin/gem reward for this badge"));
            none.setTextColor(ContextCompat.getColor(ctx, R.color.ds_text_tertiary));
            none.setTextSize(12.5f);
            none.setGravity(Gravity.CENTER);
            none.setPadding(0, dp(ctx, 6), 0, dp(ctx, 6));
            box.addView(none);
        }
    }

    private static View rewardRow(Context ctx, String kind, String value, String label) {
        // The found views are used without null checks, so the row layout must contain all four
        // ids.
        View row = LayoutInflater.from(ctx).inflate(R.layout.item_achievement_claim_reward, null);
        app.prinenix.helper.Ltr.mirror(row);
        FrameLayout wrap = row.findViewById(R.id.acr_icon_wrap);
        ImageView icon = row.findViewById(R.id.acr_icon);
        TextView tv = row.findViewById(R.id.acr_value);
        TextView tl = row.findViewById(R.id.acr_label);
        tv.setText(value);
        tl.setText(label);
        if ("coin".equals(kind)) {
            wrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_coin);
            icon.setVisibility(View.VISIBLE); icon.setImageResource(R.drawable.coin_logo);
        } else if ("gem".equals(kind)) {
            wrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_gem);
            icon.setVisibility(View.VISIBLE); icon.setImageResource(R.drawable.gem);
        } else {
            wrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_gold);
            icon.setVisibility(View.GONE);
            TextView star = new TextView(ctx);
            star.setText("⭐");  star.setTextSize(16);  star.setGravity(Gravity.CENTER);
            wrap.addView(star, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return row;
    }

    /**
     * Persian mode uses only categoryFa. Other modes prefer categoryEn and then categoryFa, and
     * each Persian label passes through stripEmoji. Last comes the raw category key, which may be
     * null, in which case bind hides the view.
     */
    private static String categoryLabel(AchievementItem item) {
        if (Lang.isFa()) {
            if (item.categoryFa != null && !item.categoryFa.isEmpty()) return stripEmoji(item.categoryFa);
        } else {
            if (item.categoryEn != null && !item.categoryEn.isEmpty()) return item.categoryEn;
            if (item.categoryFa != null && !item.categoryFa.isEmpty()) return stripEmoji(item.categoryFa);
        }
        return item.category; // last-resort raw category key (better than blank)
    }

    /**
     * Trims, then skips leading code points above 0x7F that are not letters or digits, and stops
     * at the first ASCII character or letter. For example, "🏆 Pulse" skips the two-char emoji,
     * stops at the ASCII space, and the final trim gives "Pulse". Persian letters count as
     * letters, so they are kept.
     */
    private static String stripEmoji(String s) {
        if (s == null) return "";
        s = s.trim();
        int i = 0;
        while (i < s.length()) {
            int cp = s.codePointAt(i);
            if (cp > 0x7F && !Character.isLetterOrDigit(cp)) {
                i += Character.charCount(cp);
            } else {
                break;
            }
        }
        return s.substring(i).trim();
    }

    /**
     * Tiers 2 to 5 have their own names. Tier 1, and any value outside 1 to 5, such as 0, falls to
     * Seeker.
     */
    private static String fallbackTier(int tier) {
        switch (tier) {
            case 2:  return Lang.t("پیشرو", "Pioneer");
            case 3:  return Lang.t("نخبه", "Elite");
            case 4:  return Lang.t("قهرمان", "Champion");
            case 5:  return Lang.t("افسانه‌ای", "Legendary");
            case 1:
            default: return Lang.t("جویا", "Seeker");
        }
    }

    /**
     * Rounds to the nearest pixel: 6dp at density 2.75 is 16.5, which becomes 17px.
     */
    private static int dp(Context c, float dp) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }
}
