/*
 * Styles a toolbar layout by finding its views by id; any view missing from the layout is skipped.
 * applyChrome paints a cream background, sets theme text colors and tints the listed icons, while
 * applyOnDarkChrome turns the titles and those icons white. apply builds on applyChrome and
 * StatusBarHelper. It then sets the title text and bold font, makes back finish the activity,
 * picks the leading icon, and shows the help button only when a listener is given.
 */
package app.prinenix.helper;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import app.prinenix.R;

public final class CoinStyleToolbar {
    /**
     * Icons tinted by both chrome methods; ids not found, or found but not ImageViews, are
     * ignored. toolbar_fav and toolbar_icon are not in this list, so neither chrome method tints
     * them.
     */
    private static final int[] TINTED_ICON_IDS = {
            R.id.toolbar_back,
            R.id.toolbar_help,
            R.id.toolbar_search,
            R.id.toolbar_share,
            R.id.toolbar_bookmark,
            R.id.toolbar_zoomin,
            R.id.toolbar_zoomout,
            R.id.toolbar_add_trans,
            R.id.toolbar_delete_trans,
            R.id.closeSearch,
    };

    private CoinStyleToolbar() {
    }

    /**
     * Cream chrome with primary-colored titles and icons.
     */
    public static void applyChrome(View toolbar) {
        if (toolbar == null) {
            return;
        }
        int ds_cream = toolbar.getContext().getResources().getColor(R.color.ds_cream);
        int ds_text_primary = toolbar.getContext().getResources().getColor(R.color.ds_text_primary);
        int ds_text_secondary = toolbar.getContext().getResources().getColor(R.color.ds_text_secondary);
        toolbar.setBackgroundColor(ds_cream);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        if (title != null) {
            title.setTextColor(ds_text_primary);
        }
        TextView titleFa = toolbar.findViewById(R.id.toolbar_title_fa);
        if (titleFa != null) {
            titleFa.setTextColor(ds_text_secondary);
        }
        TextView price = toolbar.findViewById(R.id.toolbar_price);
        if (price != null) {
            price.setTextColor(ds_text_primary);
        }

        // Clear icon backgrounds and tint chrome glyphs with the primary text color.
        ColorStateList ink = ColorStateList.valueOf(ds_text_primary);
        for (int id : TINTED_ICON_IDS) {
            View v = toolbar.findViewById(id);
            if (v instanceof ImageView) {
                ImageView iv = (ImageView) v;
                iv.setBackgroundResource(android.R.color.transparent);
                ImageViewCompat.setImageTintList(iv, ink);
            }
        }
        // The favourite icon only loses its background and keeps the colors of its own image.
        ImageView fav = toolbar.findViewById(R.id.toolbar_fav);
        if (fav != null) {
            fav.setBackgroundResource(android.R.color.transparent);
        }
    }

    public static void tintIcon(ImageView icon) {
        if (icon == null) {
            return;
        }
        // Does for one icon what the applyChrome loop does for each listed id.
        int ink = icon.getResources().getColor(R.color.ds_text_primary);
        icon.setBackgroundResource(android.R.color.transparent);
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ink));
    }

    public static void clearIconTint(ImageView icon) {
        if (icon == null) {
            return;
        }
        // Clears both the tint list and any color filter, so the image is drawn in its own colors.
        ImageViewCompat.setImageTintList(icon, null);
        icon.clearColorFilter();
    }

    /**
     * Changes only text and icon colors; the background, the price text and the icon backgrounds
     * stay as they were.
     */
    public static void applyOnDarkChrome(View toolbar) {
        if (toolbar == null) {
            return;
        }
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        if (title != null) {
            title.setTextColor(Color.WHITE);
        }
        TextView titleFa = toolbar.findViewById(R.id.toolbar_title_fa);
        if (titleFa != null) {
            titleFa.setTextColor(Color.WHITE);
        }
        ColorStateList ink = ColorStateList.valueOf(Color.WHITE);
        for (int id : TINTED_ICON_IDS) {
            View v = toolbar.findViewById(id);
            if (v instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) v, ink);
            }
        }
    }

    public static void apply(AppCompatActivity activity, Toolbar toolbar, String title) {
        // With iconRes 0 and no listener, the leading icon is hidden and the help button is gone.
        apply(activity, toolbar, title, 0, null);
    }

    public static void apply(
            AppCompatActivity activity,
            Toolbar toolbar,
            String title,
            int iconRes,
            View.OnClickListener helpClick) {
        if (activity == null || toolbar == null) {
            return;
        }
        // Chrome is applied first, so the steps below that change the title, icon and help button
        // act on views that are already themed.
        applyChrome(toolbar);
        StatusBarHelper.apply(activity);

        TextView titleView = toolbar.findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
            try {
                // The font is loaded from assets on each call; if loading fails, the default
                // typeface stays.
                Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/isans_bold.ttf");
                titleView.setTypeface(bold);
            } catch (Exception ignored) {
            }
        }

        View back = toolbar.findViewById(R.id.toolbar_back);
        if (back != null) {
            // Back only finishes the activity and does no other navigation.
            back.setOnClickListener(v -> activity.finish());
        }

        ImageView icon = toolbar.findViewById(R.id.toolbar_icon);
        if (icon != null) {
            // Tint is cleared before any image is set, so the leading icon never keeps a tint from
            // an earlier styling.
            clearIconTint(icon);
            // The gem resource is not set directly but passed to GemIcon.bind at 22 dp; any other
            // nonzero resource is set as is.
            if (iconRes == R.drawable.gem) {
                icon.setVisibility(View.VISIBLE);
                GemIcon.bind(icon, 22);
            } else if (iconRes != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(iconRes);
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        View help = toolbar.findViewById(R.id.toolbar_help);
        if (help != null) {
            if (helpClick != null) {
                help.setVisibility(View.VISIBLE);
                if (help instanceof ImageView) {
                    tintIcon((ImageView) help);
                }
                ViewGroup.LayoutParams lp = help.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp =
                            (ViewGroup.MarginLayoutParams) lp;
                    // 12 dp in pixels; for example, 36 px at density 3.
                    int dp12 = Math.round(12 * activity.getResources().getDisplayMetrics().density);
                    // Both the relative end margin and the absolute right margin are set to the
                    // same value.
                    mlp.setMarginEnd(dp12);
                    mlp.rightMargin = dp12;
                    help.setLayoutParams(mlp);
                }
                help.setOnClickListener(helpClick);
            } else {
                // Without a listener the help button is removed from layout rather than left
                // visible and inert.
                help.setVisibility(View.GONE);
            }
        }
    }
}
