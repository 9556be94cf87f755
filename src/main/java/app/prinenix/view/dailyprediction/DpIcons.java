package app.prinenix.view.dailyprediction;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.prinenix.helper.ImageUrlHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.Locale;

/**
 * Coin-icon helper for the prediction screen. Loads the coin icon URL via
 * Glide, and keeps the symbol-letter fallback visible for any asset whose
 * URL fails (or is unset).
 */
public final class DpIcons {
    private DpIcons() {}

    /**
     * @param imageView ImageView to fill (circle-cropped) on success
     * @param letterView TextView with the symbol's first letter (always shown
     *                   first as fallback, hidden once the image lands)
     * @param rawUrl icon_url from the backend row (may be null/empty)
     * @param symbol e.g. "BTC" — used as the letter
     */
    public static void bind(ImageView imageView, TextView letterView,
                            String rawUrl, String symbol) {
        // A null or empty symbol shows "?".
        String letter = (symbol == null || symbol.isEmpty())
                ? "?"
                : symbol.substring(0, 1).toUpperCase(Locale.US);
        // The letter is shown first so the slot is never blank while the image loads.
        if (letterView != null) {
            letterView.setText(letter);
            letterView.setVisibility(View.VISIBLE);
        }

        // The icon URL may be a relative path ("images/..." under the CDN
        // host) rather than an absolute URL, so resolve it first.
        String url = resolveCoinImageUrl(rawUrl);
        // Hiding the image leaves only the letter for assets with no icon URL.
        if (url.isEmpty()) {
            // Leave the letter visible.
            imageView.setVisibility(View.GONE);
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e,
                            Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its normal failure handling on
                        // the target; only visibility changes here.
                        imageView.setVisibility(View.GONE);
                        if (letterView != null) letterView.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                            Target<Drawable> target, DataSource dataSource,
                            boolean isFirstResource) {
                        // The letter is hidden only once an image has actually loaded, not when
                        // the request starts.
                        if (letterView != null) letterView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Resolve a coin icon URL: trim, prepend https to scheme-relative URLs,
     * prepend the CDN host to bare "images/…" paths, otherwise run
     * {@link ImageUrlHelper#normalize}.
     *
     * Returns "" for null / empty / "null" inputs so callers can branch on
     * a single truthy check instead of repeating the JSON-null guard.
     */
    public static String resolveCoinImageUrl(String raw) {
        if (raw == null) return "";
        String url = raw.trim();
        if (url.isEmpty() || "null".equalsIgnoreCase(url)) return "";
        // Absolute URLs are returned unchanged; http is not upgraded.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("//")) {
            return "https:" + url;
        }
        // The leading slash is stripped so "/images/x.png" also takes the CDN branch below.
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        if (url.startsWith("images/")) {
            return "https://cdn.app-assets.example/" + url;
        }
        // Every other relative path is left to ImageUrlHelper.
        return ImageUrlHelper.normalize(url);
    }
}
