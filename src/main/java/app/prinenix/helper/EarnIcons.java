/*
 * Loads remote icon images into an ImageView with Glide while a TextView shows an emoji fallback.
 * Callers build or resolve a URL with earnKey, homeEducation or resolveUrl and pass it to bind.
 * bind shows the fallback first and hides the image view when the URL resolves empty. Otherwise
 * the Glide listener swaps visibility once the load succeeds or fails. The Fragment overload binds
 * only while the fragment is added.
 */
package app.prinenix.helper;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prinenix.view.dailyprediction.DpIcons;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Remote PNG icons for the Earn hub (icons/earn/<key>.png).
 * The fallback emoji is shown until the image loads and again on error.
 */
public final class EarnIcons {

    private static final String EARN_CDN_BASE = "https://cdn.app.example/images/icons/earn/";
    private static final String HOME_EDUCATION_ICON = "https://cdn.app.example/images/icons/home/education.png";

    private EarnIcons() {
    }

    /** icons/earn/<key>.png */
    public static String earnKey(String key) {
        // An empty result means no icon, which bind turns into a hidden image view. For example,
        // key "daily" gives the earn base followed by "daily.png".
        if (key == null || key.isEmpty()) return "";
        return EARN_CDN_BASE + key.trim() + ".png";
    }

    /** icons/home/education.png */
    public static String homeEducation() {
        return HOME_EDUCATION_ICON;
    }

    public static void bind(Fragment fragment, ImageView icon, TextView fallback, String imageUrl, String emoji) {
        // Skips binding when the fragment is not attached, leaving the views unchanged.
        if (fragment != null && fragment.isAdded()) {
            bind(icon, fallback, imageUrl, emoji);
        }
    }

    public static void bind(ImageView icon, TextView fallback, String imageUrl, String emoji) {
        if (icon == null) return;
        String url = resolveUrl(imageUrl);
        if (fallback != null) {
            // The fallback is made visible on every bind, so a reused view shows the emoji until
            // the new image arrives. A null or empty emoji becomes the default gift emoji.
            fallback.setText(emoji == null || emoji.isEmpty() ? "🎁" : emoji);
            fallback.setVisibility(View.VISIBLE);
        }
        // With no usable URL, only the fallback stays visible.
        if (url.isEmpty()) {
            icon.setVisibility(View.GONE);
            return;
        }
        icon.setVisibility(View.VISIBLE);
        Glide.with(icon.getContext())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        icon.setVisibility(View.GONE);
                        if (fallback != null) fallback.setVisibility(View.VISIBLE);
                        // Returning false from either method lets Glide still update the target as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (fallback != null) fallback.setVisibility(View.GONE);
                        icon.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(icon);
    }

    /**
     * Null, blank and the literal text "null" map to empty. Absolute http or https URLs pass
     * through unchanged, and any other value goes to DpIcons.resolveCoinImageUrl.
     */
    public static String resolveUrl(String iconImg) {
        if (iconImg == null) return "";
        String u = iconImg.trim();
        if (u.isEmpty() || "null".equalsIgnoreCase(u)) return "";
        if (u.startsWith("http://") || u.startsWith("https://")) return u;
        return DpIcons.resolveCoinImageUrl(u);
    }
}
