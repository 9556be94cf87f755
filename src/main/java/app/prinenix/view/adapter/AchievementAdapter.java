/*
 * Binds a list of Achievement objects to item_achievement cards in a RecyclerView. Each card shows
 * a title, a description, a locked or unlocked status, a clamped progress bar, a coin reward and
 * an icon. onCreateViewHolder inflates one layout per holder, and the holder caches its child
 * views. onBindViewHolder fills those views for each position and then colours the description by
 * rarity through applyRarityColor. The adapter keeps the list it is given, or a fresh one when
 * given null. updateAchievements refills that same list in place before redrawing, and taps go to
 * an optional listener.
 */
package app.prinenix.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.model.Achievement;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.AchievementViewHolder> {

    /**
     * Called when a row is tapped, with the Achievement that row was last bound to.
     */
    public interface OnAchievementClickListener {
        void onAchievementClick(Achievement achievement);
    }

    private final Context context;
    /**
     * Never null after construction. The caller's list is kept by reference, so changes made to it
     * elsewhere change what is shown, and updateAchievements clears and refills this same list.
     */
    private final ArrayList<Achievement> achievements;
    /**
     * May be null, in which case taps are ignored.
     */
    private final OnAchievementClickListener clickListener;

    public AchievementAdapter(Context context, ArrayList<Achievement> achievements, OnAchievementClickListener listener) {
        this.context = context;
        this.achievements = achievements == null ? new ArrayList<>() : achievements;
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public AchievementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_achievement, parent, false);
        return new AchievementViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AchievementViewHolder holder, int position) {
        Achievement achievement = achievements.get(position);
        holder.title.setText(achievement.getTitle());
        holder.description.setText(achievement.getDescription());

        // Both branches set the text, the colour and the card alpha, so a recycled holder never
        // keeps the look of its previous row.
        if (achievement.isUnlocked()) {
            holder.status.setText(context.getString(R.string.unlocked));
            holder.status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent));
            holder.card.setAlpha(1f);
        } else {
            holder.status.setText(context.getString(R.string.locked));
            holder.status.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.grayText5));
            holder.card.setAlpha(0.75f);
        }

        // Target is floored at 1 so the percentage division below never divides by zero, and
        // progress is clamped into 0..target. Example: progress 7 with target 5 shows 5/5; target
        // 0 with progress 3 becomes target 1 and progress 1.
        int target = Math.max(achievement.getTarget(), 1);
        int progress = Math.max(0, Math.min(achievement.getProgress(), target));
        // The bar runs from 0 to 100 and shows a percentage. Example: progress 3 of target 8 gives
        // 300/8 = 37.5, which is truncated to 37.
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress((int) ((progress * 100f) / target));
        holder.progressText.setText(context.getString(R.string.achievement_progress) + ": " + progress + "/" + target);

        // A null or empty reward string is shown as "+0".
        String coins = achievement.getRewardCoins();
        if (TextUtils.isEmpty(coins)) {
            coins = "0";
        }
        holder.reward.setText(context.getString(R.string.achievement_reward) + ": +" + coins);

        // A non-empty icon value is loaded asynchronously by Glide, and otherwise the bundled
        // trophy drawable is shown. Setting one or the other on every bind stops a recycled row
        // from keeping an old icon.
        if (!TextUtils.isEmpty(achievement.getIcon())) {
            Glide.with(context)
                    .load(achievement.getIcon())
                    .thumbnail(1f)
                    .into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.ds_ic_trophy);
        }

        // Rarity changes only the description's text colour.
        applyRarityColor(holder, achievement.getRarity());

        // The listener is replaced on every bind, so the lambda always refers to the achievement
        // for this row's current position.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onAchievementClick(achievement);
            }
        });
    }

    /**
     * Rarity is matched case-insensitively, so "Epic" becomes "epic" and maps to insta1. Null is
     * handled before toLowerCase, which would otherwise throw, and null, "common" and any unknown
     * value all get grayText4.
     */
    private void applyRarityColor(AchievementViewHolder holder, String rarity) {
        int color = R.color.grayText4;
        if (rarity == null) {
            holder.description.setTextColor(androidx.core.content.ContextCompat.getColor(context, color));
            return;
        }
        switch (rarity.toLowerCase()) {
            case "common":
                color = R.color.grayText4;
                break;
            case "rare":
                color = R.color.goodblue;
                break;
            case "epic":
                color = R.color.insta1;
                break;
            case "legendary":
                color = R.color.spineer;
                break;
            default:
                color = R.color.grayText4;
                break;
        }
        holder.description.setTextColor(androidx.core.content.ContextCompat.getColor(context, color));
    }

    @Override
    public int getItemCount() {
        return achievements.size();
    }

    /**
     * Clears the list and then copies the new items, so passing null empties the list.
     * notifyDataSetChanged rebinds every visible row because no per-item changes are computed.
     */
    public void updateAchievements(List<Achievement> updated) {
        achievements.clear();
        if (updated != null) {
            achievements.addAll(updated);
        }
        notifyDataSetChanged();
    }

    /**
     * Each child view is looked up once per inflated item, so binding never repeats findViewById.
     */
    static class AchievementViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView icon;
        TextView title;
        TextView description;
        TextView status;
        TextView progressText;
        TextView reward;
        ProgressBar progressBar;

        AchievementViewHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.achievement_card);
            icon = itemView.findViewById(R.id.achievement_icon);
            title = itemView.findViewById(R.id.achievement_title);
            description = itemView.findViewById(R.id.achievement_description);
            status = itemView.findViewById(R.id.achievement_status);
            progressText = itemView.findViewById(R.id.achievement_progress_text);
            reward = itemView.findViewById(R.id.achievement_reward);
            progressBar = itemView.findViewById(R.id.achievement_progress);
        }
    }
}
