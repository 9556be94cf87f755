/*
 * Shows the success screen after an achievement claim. The screen is inflated from
 * dialog_achievement_claim, mirrored by Ltr.mirror, and filled in by bind. showSheet and
 * showDialog set the view up the same way and differ only in how they show it: inside a bottom
 * sheet built by ProfileSheets.showContent, or in a themed plain Dialog. bind sets the title,
 * fixed texts and badge art, then rebuilds the reward list with one row per positive reward
 * amount.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.model.AchievementClaimResult;
import app.prinenix.view.profile.ProfileSheets;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Shared achievement claim success UI — auto-detects emoji icon vs badge image. */
public final class AchievementClaimUi {

    private AchievementClaimUi() {
    }

    public static BottomSheetDialog showSheet(Activity a, AchievementClaimResult r, Runnable onDismissed) {
        // Nothing is shown for a finishing activity or a missing result. The caller gets null in
        // these cases, and also when the sheet itself could not be created.
        if (a == null || a.isFinishing() || r == null) return null;
        View v = LayoutInflater.from(a).inflate(R.layout.dialog_achievement_claim, null);
        Ltr.mirror(v);
        View card = v.findViewById(R.id.dac_card);
        if (card != null) card.setBackgroundResource(R.drawable.ds_sheet_bg);
        bind(v, r);

        BottomSheetDialog sheet = ProfileSheets.showContent(a, v);
        if (sheet == null) return null;

        // The close button is wired only after the sheet exists, because its handler needs the
        // sheet to dismiss.
        v.findViewById(R.id.dac_close).setOnClickListener(x -> sheet.dismiss());
        // The callback runs on every dismissal of the sheet, including the close button.
        if (onDismissed != null) sheet.setOnDismissListener(d -> onDismissed.run());
        return sheet;
    }

    public static void showDialog(Activity a, AchievementClaimResult r) {
        if (a == null || a.isFinishing() || r == null) return;
        View v = LayoutInflater.from(a).inflate(R.layout.dialog_achievement_claim, null);
        Ltr.mirror(v);
        View card = v.findViewById(R.id.dac_card);
        if (card != null) card.setBackgroundResource(R.drawable.ds_sheet_bg);
        bind(v, r);

        Dialog dlg = new Dialog(a, R.style.Theme_Prinenix_EarnDialog);
        dlg.setContentView(v);
        // A transparent window background leaves only the card's own ds_sheet_bg visible.
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        v.findViewById(R.id.dac_close).setOnClickListener(x -> dlg.dismiss());
        dlg.show();
    }

    public static void bind(View dialogView, AchievementClaimResult r) {
        if (dialogView == null || r == null) return;
        Context ctx = dialogView.getContext();

        TextView title = dialogView.findViewById(R.id.dac_title);
        if (title != null) title.setText(r.displayTitle());

        TextView kicker = dialogView.findViewById(R.id.dac_kicker);
        if (kicker != null) kicker.setText(R.string.dlg_badge_congrats);

        TextView sub = dialogView.findViewById(R.id.dac_subtitle);
        if (sub != null) sub.setText(R.string.dlg_badge_rewards_ready);

        ImageView img = dialogView.findViewById(R.id.dac_badge_img);
        TextView icon = dialogView.findViewById(R.id.dac_icon);
        bindBadgeArt(img, icon, r);

        LinearLayout rewardBox = dialogView.findViewById(R.id.dac_reward_box);
        if (rewardBox != null) {
            // The list is emptied first so that binding the same view again does not duplicate
            // rows.
            rewardBox.removeAllViews();
            if (r.reward != null) {
                // Rows are added in the order coins, gems, then XP, and only for amounts above
                // zero. A null reward leaves the box empty.
                if (r.reward.coins > 0) {
                    rewardBox.addView(rewardRow(ctx, "coin", PersianNum.faGrouped(r.reward.coins),
                            ctx.getString(R.string.dlg_badge_reward_coins)));
                }
                if (r.reward.gems > 0) {
                    rewardBox.addView(rewardRow(ctx, "gem", PersianNum.faGrouped(r.reward.gems),
                            ctx.getString(R.string.dlg_badge_reward_gems)));
                }
                if (r.reward.xp > 0) {
                    rewardBox.addView(rewardRow(ctx, "xp", PersianNum.faGrouped(r.reward.xp),
                            ctx.getString(R.string.dlg_badge_reward_xp)));
                }
            }
        }
    }

    private static void bindBadgeArt(ImageView img, TextView icon, AchievementClaimResult r) {
        // The emoji is always shown first as a fallback. When no image URL resolves, it stays the
        // only art.
        String fallback = r.icon != null && !r.icon.isEmpty() ? r.icon : "🏅";
        if (icon != null) {
            icon.setText(fallback);
            icon.setVisibility(View.VISIBLE);
        }
        if (img == null) return;
        String url = EarnIcons.resolveUrl(r.iconUrl);
        // An empty resolved URL hides the image view entirely, leaving the emoji in its place.
        if (url.isEmpty()) {
            img.setVisibility(View.GONE);
            return;
        }
        EarnIcons.bind(img, icon, url, fallback);
    }

    private static View rewardRow(Context ctx, String kind, String value, String label) {
        // Inflating with a null parent drops the layout attributes on the row's root, so addView
        // gives it default params.
        View row = LayoutInflater.from(ctx).inflate(R.layout.item_achievement_claim_reward, null);
        Ltr.mirror(row);
        FrameLayout iconWrap = row.findViewById(R.id.acr_icon_wrap);
        ImageView icon = row.findViewById(R.id.acr_icon);
        TextView valueTv = row.findViewById(R.id.acr_value);
        TextView labelTv = row.findViewById(R.id.acr_label);

        valueTv.setText(value);
        labelTv.setText(label);

        // The kind string picks the row's style. Anything other than "coin" or "gem", such as
        // "xp", gets the gold background. That row hides the image and shows a star emoji in its
        // place.
        if ("coin".equals(kind)) {
            iconWrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_coin);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.coin_logo);
        } else if ("gem".equals(kind)) {
            iconWrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_gem);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.gem);
        } else {
            iconWrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_gold);
            icon.setVisibility(View.GONE);
            // The row is inflated fresh on each call, so the added star TextView is the only one
            // inside iconWrap.
            TextView spark = new TextView(ctx);
            spark.setText("⭐");
            spark.setTextSize(16f);
            spark.setGravity(Gravity.CENTER);
            iconWrap.addView(spark, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return row;
    }
}
