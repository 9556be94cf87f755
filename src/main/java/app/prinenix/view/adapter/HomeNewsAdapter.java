/*
 * Binds a list of Content items to news cards in a RecyclerView. Each card shows a title, a
 * relative publish time, up to three tag chips and a featured image loaded by Glide, and a tap
 * opens the item through HomeNavigator as "news". Colours come from the HomeTheme passed in, while
 * fonts, gravity and mirroring are set once per holder when it is created. onBindViewHolder
 * restyles every part of a reused card, and bindTags rebuilds the tag row from scratch on each
 * bind. The list is held by reference, so its owner must notify the adapter after changing it.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.helper.HomeFormat;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.HomeTheme;
import app.prinenix.model.Content;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

public class HomeNewsAdapter extends RecyclerView.Adapter<HomeNewsAdapter.NewsViewHolder> {
    /**
     * Upper bound on chips per card; longer tag lists are cut after their first three entries.
     */
    private static final int MAX_TAGS = 3;

    private final Activity activity;
    private final ArrayList<Content> items;
    private final HomeTheme theme;
    private String likeReward = "";

    public HomeNewsAdapter(Activity activity, ArrayList<Content> items, HomeTheme theme) {
        this.activity = activity;
        this.items = items;
        this.theme = theme;
    }

    /**
     * A null reward is stored as an empty string, so together with the initial value the field is
     * never null.
     */
    public void setLikeReward(String likeReward) {
        this.likeReward = likeReward == null ? "" : likeReward;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        final Content item = items.get(position);

        theme.applyClickable(holder.card, HomeTheme.rounded(activity, theme.surface, 18, theme.border, 1));
        holder.title.setText(item.getTitle());
        holder.title.setTextColor(theme.textPrimary);

        String date = HomeFormat.timeAgo(activity, item.getPublishDate());
        holder.date.setText(date);
        holder.date.setTextColor(theme.textTertiary);
        // When HomeFormat.timeAgo returns an empty string the date view is removed from the layout
        // instead of leaving a blank gap.
        holder.date.setVisibility(date.length() > 0 ? View.VISIBLE : View.GONE);

        // Hidden on every bind, so a reused card never keeps a visible like view from earlier.
        holder.like.setVisibility(View.GONE);

        bindTags(holder, item);

        // 14 dp is converted to pixels and captured by the outline provider below, which clips the
        // image to a rounded rectangle of its current size, matching the box background.
        final float imageRadius = HomeTheme.dp(activity, 14);
        holder.imageBox.setBackground(HomeTheme.rounded(activity, theme.surfaceStrong, 14));
        holder.image.setClipToOutline(true);
        holder.image.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), imageRadius);
            }
        });
        // If the load call throws, the image is emptied so the card does not keep the picture of
        // the row it showed before.
        try {
            Glide.with(activity).load(item.getFeaturedImageUrl()).thumbnail(1.0f).into(holder.image);
        } catch (Exception ignored) {
            holder.image.setImageDrawable(null);
        }

        // A new listener per bind captures this row's item, so a reused card opens the item it
        // currently shows.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeNavigator.open(activity, "news", item.getId(), item.getTitle());
            }
        });
    }

    private void bindTags(NewsViewHolder holder, Content item) {
        // Holders are reused, so chips from the previous item are removed first or they would pile
        // up.
        holder.tags.removeAllViews();
        ArrayList<String> tags = item.getTags();
        if (tags == null || tags.isEmpty()) {
            holder.tags.setVisibility(View.GONE);
            return;
        }
        // subList is a view over the item's own list; copying it means the reverse below changes
        // only the displayed order. Example: tags [a, b, c, d] give [a, b, c], added as [c, b, a]
        // when isFa() is true.
        ArrayList<String> shown = new ArrayList<>(tags.subList(0, Math.min(MAX_TAGS, tags.size())));
        if (HomeTheme.isFa()) {
            Collections.reverse(shown);
        }
        holder.tags.setVisibility(View.VISIBLE);
        int horizontal = HomeTheme.dpInt(activity, 9);
        int vertical = HomeTheme.dpInt(activity, 4);
        int spacing = HomeTheme.dpInt(activity, 5);
        for (String tag : shown) {
            TextView chip = new TextView(activity);
            chip.setText(tag);
            chip.setTextSize(10);
            chip.setMaxLines(1);
            chip.setTypeface(HomeTheme.regular(activity));
            chip.setTextColor(theme.textSecondary);
            chip.setIncludeFontPadding(false);
            chip.setPadding(horizontal, vertical, horizontal, vertical);
            chip.setBackground(HomeTheme.pill(activity, theme.surfaceAlt, theme.border, 1));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every chip, the first included, gets a left margin of 5 dp.
            p.leftMargin = spacing;
            chip.setLayoutParams(p);
            holder.tags.addView(chip);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner class so its constructor can use the adapter's activity to load fonts.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout card;
        final LinearLayout tags;
        final LinearLayout footer;
        final TextView title;
        final TextView date;
        final TextView like;
        final FrameLayout imageBox;
        final ImageView image;

        NewsViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.newsCard);
            tags = itemView.findViewById(R.id.newsTags);
            footer = itemView.findViewById(R.id.newsFooter);
            title = itemView.findViewById(R.id.newsTitle);
            date = itemView.findViewById(R.id.newsDate);
            like = itemView.findViewById(R.id.newsLike);
            imageBox = itemView.findViewById(R.id.newsImageBox);
            image = itemView.findViewById(R.id.newsImage);

            HomeTheme.mirrorForLanguage(card);
            HomeTheme.mirrorForLanguage(footer);

            title.setTypeface(HomeTheme.bold(activity));
            date.setTypeface(HomeTheme.regular(activity));
            like.setTypeface(HomeTheme.bold(activity));
            title.setGravity(HomeTheme.leadingGravity());
            tags.setGravity(HomeTheme.leadingGravityCentered());
            footer.setGravity(HomeTheme.leadingGravityCentered());
        }
    }
}
