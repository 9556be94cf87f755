/*
 * Lays out home shortcut tools as equal-width cells across the parent's width. Each cell is a
 * rounded, tinted box holding a remote icon, a bundled drawable or an emoji, with a title below.
 * sizeCell computes cell, box, icon and emoji sizes on every bind from the current parent width,
 * and a layout listener added on first view creation rebinds every row when that width changes. A
 * tap opens the tool through HomeNavigator with its action, link and title, and Glide requests on
 * the icon are cleared when a row is recycled or switches to a non-remote icon.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.HomeTheme;
import app.prinenix.model.HomeTool;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Locale;

public class HomeToolAdapter extends RecyclerView.Adapter<HomeToolAdapter.ToolViewHolder> {
    private final Activity activity;
    private final ArrayList<HomeTool> items;
    private final HomeTheme theme;
    /**
     * Set on the first onCreateViewHolder and never reset, so only one layout listener is added
     * per adapter.
     */
    private boolean watchingParent;

    public HomeToolAdapter(Activity activity, ArrayList<HomeTool> items, HomeTheme theme) {
        this.activity = activity;
        this.items = items;
        this.theme = theme;
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are sized from the parent's width, so re-bind them whenever
        // that width changes. Registered once.
        if (!watchingParent) {
            watchingParent = true;
            parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only width changes count; the layout pass caused by the rebind itself keeps
                    // the same width, so it does not start another rebind.
                    if (right - left != oldRight - oldLeft) {
                        notifyDataSetChanged();
                    }
                }
            });
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_tool, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        HomeTool item = items.get(position);
        sizeCell(holder);
        int background = theme.surface;
        int border = theme.border;
        int foreground = theme.textPrimary;

        String action = item.getAction();
        // The action picks the tint and border. Unknown actions keep the plain surface, and the
        // text colour stays textPrimary in every case.
        if ("exchanges".equals(action)) {
            background = theme.greenTint;
            border = theme.greenBorder;
        } else if ("portfolio".equals(action)) {
            background = theme.purpleTint;
            border = theme.purpleBorder;
        } else if ("lessons".equals(action)) {
            background = theme.greenTint;
            border = theme.greenBorder;
        } else if ("link".equals(action)) {
            background = theme.amberTint;
            border = theme.amberBorder;
        }

        // The corner radius is a quarter of the box's pixel width set in sizeCell and is never
        // below 14; a 198 px box gives 49.
        int radius = Math.max(14, holder.box.getLayoutParams().width / 4);
        theme.applyClickable(holder.box, HomeTheme.rounded(activity, background, radius, border, 1.5f));

        String iconUrl = item.getIconUrl();
        // The literal string "null" is treated the same as a missing URL.
        if (iconUrl != null && iconUrl.length() > 0 && !"null".equals(iconUrl)) {
            holder.emoji.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            bindIcon(holder.icon, iconUrl);
        } else if (item.getIconRes() != 0) {
            holder.emoji.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            // Clearing cancels any pending Glide load from the holder's previous item, which could
            // otherwise overwrite the resource set here.
            Glide.with(activity).clear(holder.icon);
            holder.icon.setImageResource(item.getIconRes());
        } else {
            Glide.with(activity).clear(holder.icon);
            holder.icon.setVisibility(View.GONE);
            holder.emoji.setVisibility(View.VISIBLE);
            holder.emoji.setText(item.getEmoji());
        }
        holder.title.setText(item.getTitle());
        holder.title.setTextColor(foreground);

        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeNavigator.open(activity, item.getAction(), item.getLink(), item.getTitle());
            }
        };
        holder.box.setOnClickListener(open);
        // The box and the whole cell share one listener, so taps on the title or padding also open
        // the tool.
        holder.itemView.setOnClickListener(open);
    }

    private void sizeCell(ToolViewHolder holder) {
        // Before the first layout the parent can be missing or zero wide, so the width then falls
        // back to the screen width minus 24 dp.
        int gridWidth = 0;
        if (holder.itemView.getParent() instanceof View) {
            View parent = (View) holder.itemView.getParent();
            gridWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }
        if (gridWidth <= 0) {
            gridWidth = activity.getResources().getDisplayMetrics().widthPixels - HomeTheme.dpInt(activity, 24);
        }
        // Example: a 1000 px grid with 4 tools gives 250 px cells.
        int cell = gridWidth / Math.max(1, items.size());
        ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();
        if (itemParams != null) {
            itemParams.width = cell;
            holder.itemView.setLayoutParams(itemParams);
        }

        int contentWidth = cell - holder.itemView.getPaddingLeft() - holder.itemView.getPaddingRight();
        int maxBox = HomeTheme.dpInt(activity, 72);
        // The box side is the content width clamped to 52–72 dp. At density 2.75 that is 143–198
        // px, so 230 px of content gives 198.
        int box = Math.max(HomeTheme.dpInt(activity, 52), Math.min(maxBox, contentWidth));
        ViewGroup.LayoutParams boxParams = holder.box.getLayoutParams();
        boxParams.width = box;
        boxParams.height = box;
        holder.box.setLayoutParams(boxParams);

        // The icon is 72% of the box and at least 36 dp: a 198 px box gives 143 px.
        int icon = Math.max(HomeTheme.dpInt(activity, 36), Math.round(box * 0.72f));
        ViewGroup.LayoutParams iconParams = holder.icon.getLayoutParams();
        iconParams.width = icon;
        iconParams.height = icon;
        holder.icon.setLayoutParams(iconParams);

        // scaledDensity includes the user's font scale, so the emoji keeps its proportion to the
        // box: 198 px at 2.75 is 72, and 72 × 0.38 gives 27.36 sp.
        float boxDp = box / activity.getResources().getDisplayMetrics().scaledDensity;
        // Emoji size follows the box size, in sp.
        holder.emoji.setTextSize(Math.max(18f, boxDp * 0.38f));
    }

    private void bindIcon(ImageView view, String iconUrl) {
        try {
            // GIFs are cached as the fetched bytes and left untransformed so their frames stay as
            // downloaded; other images are fitted inside the view.
            if (isGifUrl(iconUrl)) {
                Glide.with(activity)
                        .asGif()
                        .load(iconUrl)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
                                .dontTransform())
                        .into(view);
            } else {
                Glide.with(activity)
                        .load(iconUrl)
                        .apply(new RequestOptions().fitCenter())
                        .into(view);
            }
        } catch (Exception e) {
            // If starting the load throws, the icon is hidden and the box shows only its
            // background.
            view.setVisibility(View.GONE);
        }
    }

    private static boolean isGifUrl(String url) {
        // Example: ".../a.GIF?v=2" is lowercased and cut at the query, so it ends in ".gif". A '?'
        // at index 0 is not stripped.
        String clean = url.toLowerCase(Locale.US);
        int q = clean.indexOf('?');
        if (q > 0) clean = clean.substring(0, q);
        return clean.endsWith(".gif");
    }

    @Override
    public void onViewRecycled(ToolViewHolder holder) {
        try {
            // Cancels the icon load so a recycled holder does not receive a late image meant for
            // its old row.
            Glide.with(activity).clear(holder.icon);
        } catch (Exception ignored) {}
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ToolViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout box;
        final TextView emoji;
        final ImageView icon;
        final TextView title;

        ToolViewHolder(View itemView) {
            super(itemView);
            box = itemView.findViewById(R.id.toolBox);
            emoji = itemView.findViewById(R.id.toolEmoji);
            icon = itemView.findViewById(R.id.toolIcon);
            title = itemView.findViewById(R.id.toolTitle);
            title.setTypeface(HomeTheme.bold(activity));
        }
    }
}
