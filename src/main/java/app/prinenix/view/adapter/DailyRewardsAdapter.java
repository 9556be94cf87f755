/*
 * Shows a strip of daily rewards, one cell per DailyReward, and lets the user claim only the
 * active day. Each cell is drawn in one of three states, tested in order: collected (filled, no
 * border, check mark), active (its position equals activeDay; highlighted border and a playing
 * glow animation), or inactive (thin border, dimmed amount). A tap reaches the
 * OnRewardClickListener only when the tapped cell is the active day and is not yet collected.
 * After a claim the caller calls markCollected, which flags the reward, redraws that cell and
 * moves activeDay to the next cell. activeDay starts at 0, so the first cell is active until
 * setActiveDay or markCollected moves it.
 */
package app.prinenix.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.helper.Lang;
import app.prinenix.model.DailyReward;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class DailyRewardsAdapter extends RecyclerView.Adapter<DailyRewardsAdapter.RewardViewHolder> {

    private final List<DailyReward> rewardsList;
    private final Context context;
    /**
     * Zero-based index into rewardsList. A value outside the list means no cell is drawn or
     * handled as active.
     */
    private int activeDay = 0;
    /**
     * Called without a null check whenever a tap qualifies, so a null listener throws on the first
     * valid tap.
     */
    private final OnRewardClickListener clickListener;

    public interface OnRewardClickListener {
        void onRewardClick(int position, DailyReward reward);
    }

    public DailyRewardsAdapter(Context context, List<DailyReward> rewardsList, OnRewardClickListener listener) {
        this.context = context;
        this.rewardsList = rewardsList;
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public RewardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.daily_reward_item, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RewardViewHolder holder, int position) {
        DailyReward reward = rewardsList.get(position);
        // Builds the label by string concatenation: an amount of 50 shows "+50".
        holder.rewardAmount.setText("+" + reward.getAmount());
        // The day number is one-based: position 0 gets the suffix 1 and position 6 gets 7.
        holder.dayNumber.setText(Lang.t("روز ", "Day ") + (position + 1));

        // The collected state is tested first, so a collected reward at activeDay is drawn as
        // collected and its glow is hidden.
        if (reward.isCollected()) {
            // Collected Status
            holder.rewardCircle.setStrokeWidth(0);
            holder.rewardCircle.setCardBackgroundColor(context.getResources().getColor(R.color.circle_fill_green));
            holder.rewardAmount.setVisibility(View.GONE);
            holder.rewardCheck.setVisibility(View.VISIBLE);
            holder.animationGlow.setVisibility(View.GONE);
        } else if (position == activeDay) {
            // Current / Active Status
            holder.rewardCircle.setStrokeColor(context.getResources().getColor(R.color.circle_border_active));
            holder.rewardCircle.setStrokeWidth(2);
            holder.rewardCircle.setCardBackgroundColor(context.getResources().getColor(R.color.card_dark_blue));
            holder.rewardAmount.setVisibility(View.VISIBLE);
            holder.rewardAmount.setTextColor(context.getResources().getColor(R.color.reward_text_active));
            holder.rewardCheck.setVisibility(View.GONE);
            holder.animationGlow.setVisibility(View.VISIBLE);
            // Every other branch hides animationGlow, so only the active cell keeps a visible,
            // playing glow after it is rebound.
            holder.animationGlow.playAnimation();
        } else {
            // Inactive Status
            holder.rewardCircle.setStrokeColor(context.getResources().getColor(R.color.circle_border_inactive));
            holder.rewardCircle.setStrokeWidth(1);
            holder.rewardCircle.setCardBackgroundColor(context.getResources().getColor(R.color.card_dark_blue));
            holder.rewardAmount.setVisibility(View.VISIBLE);
            holder.rewardAmount.setTextColor(context.getResources().getColor(R.color.white_50));
            holder.rewardCheck.setVisibility(View.GONE);
            holder.animationGlow.setVisibility(View.GONE);
        }

        // position and reward are captured at bind time, but activeDay is read when the tap
        // happens. Since setActiveDay rebinds every row, the captured values stay current. The
        // bounce starts before the listener is called.
        holder.itemView.setOnClickListener(v -> {
            if(position == activeDay && !reward.isCollected()) {
                Animation animBounce = AnimationUtils.loadAnimation(context, R.anim.scale_bounce);
                holder.rewardCircle.startAnimation(animBounce);
                clickListener.onRewardClick(position, reward);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rewardsList.size();
    }

    public void setActiveDay(int activeDay) {
        this.activeDay = activeDay;
        // A full rebind is used because changing the active day changes at least two cells, the
        // old one and the new one.
        notifyDataSetChanged();
    }

    /**
     * Positions outside the list are ignored. For 7 rewards, markCollected(2) marks item 2 and
     * makes 3 active. markCollected(6) marks the last item and leaves activeDay at 6, which now
     * draws as collected and refuses taps.
     */
    public void markCollected(int position) {
        if (position >= 0 && position < rewardsList.size()) {
            rewardsList.get(position).setCollected(true);
            notifyItemChanged(position);
            if (position + 1 < rewardsList.size()) {
                setActiveDay(position + 1);
            }
        }
    }

    static class RewardViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView rewardCircle;
        TextView rewardAmount;
        TextView dayNumber;
        ImageView rewardCheck;
        LottieAnimationView animationGlow;

        RewardViewHolder(@NonNull View itemView) {
            super(itemView);
            rewardCircle = itemView.findViewById(R.id.reward_circle_card);
            rewardAmount = itemView.findViewById(R.id.reward_amount);
            dayNumber = itemView.findViewById(R.id.day_number);
            rewardCheck = itemView.findViewById(R.id.reward_check);
            animationGlow = itemView.findViewById(R.id.animation_glow);
        }
    }
}
