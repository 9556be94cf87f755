/*
 * Binds BannerModel entries to category tiles styled from a HomeTheme. Each tile's icon box gets a
 * rounded background whose tint and border cycle by position, its title takes the theme's primary
 * text colour, and its icon is loaded with Glide when the item has a slide image URL. Tapping the
 * tile hands the item to BannerNavigator.open together with the activity. The list is kept by
 * reference and read on every bind.
 */
package app.prinenix.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.helper.BannerNavigator;
import app.prinenix.helper.HomeTheme;
import app.prinenix.model.BannerModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Grid of home categories. Tapping an item navigates through {@link BannerNavigator}.
 */
public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.CategoryViewHolder> {

    private final Activity activity;
    private final ArrayList<BannerModel> items;
    private final HomeTheme theme;

    public HomeCategoryAdapter(Activity activity, ArrayList<BannerModel> items, HomeTheme theme) {
        this.activity = activity;
        this.items = items;
        this.theme = theme;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final BannerModel item = items.get(position);

        // Tint and border rotate through three styles by position.
        int tint, stroke;
        // Example: positions 0 and 3 take green, 1 and 4 amber, and 2 and 5 the neutral surfaceAlt
        // with the plain border.
        switch (position % 3) {
            case 1:
                tint = theme.amberTint;
                stroke = theme.amberBorder;
                break;
            case 2:
                tint = theme.surfaceAlt;
                stroke = theme.border;
                break;
            default:
                tint = theme.greenTint;
                stroke = theme.greenBorder;
                break;
        }
        holder.iconBox.setBackground(HomeTheme.rounded(activity, tint, 14, stroke, 1));

        // The tile itself is the tap target, not the icon box.
        holder.iconBox.setClickable(false);
        holder.iconBox.setFocusable(false);

        holder.title.setText(item.getTitle());
        holder.title.setTextColor(theme.textPrimary);

        String image = item.getSlideImageUrl();
        // A null or empty URL clears the drawable and hides the icon, so a recycled tile does not
        // show the previous item's image. DiskCacheStrategy.ALL keeps both the source and the
        // resized image on disk.
        if (image != null && image.length() > 0) {
            holder.icon.setVisibility(View.VISIBLE);
            Glide.with(activity).load(image)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
                    .into(holder.icon);
        } else {
            holder.icon.setImageDrawable(null);
            holder.icon.setVisibility(View.GONE);
        }

        // Both the card and the item view open the item.
        View.OnClickListener openListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BannerNavigator.open(activity, item);
            }
        };
        // The listener also goes on the item view, so a tap outside the card area still opens the
        // item. The card is made clickable and focusable explicitly.
        holder.card.setOnClickListener(openListener);
        holder.itemView.setOnClickListener(openListener);
        holder.card.setClickable(true);
        holder.card.setFocusable(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner class rather than a static one, so the constructor can read the adapter's activity
     * and set the bold title typeface once per holder instead of on every bind.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout card;
        final FrameLayout iconBox;
        final ImageView icon;
        final TextView title;

        CategoryViewHolder(View view) {
            super(view);
            card = (LinearLayout) view.findViewById(R.id.categoryCard);
            iconBox = (FrameLayout) view.findViewById(R.id.categoryIconBox);
            icon = (ImageView) view.findViewById(R.id.categoryIcon);
            title = (TextView) view.findViewById(R.id.categoryTitle);
            title.setTypeface(HomeTheme.bold(activity));
        }
    }
}
