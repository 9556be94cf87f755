/*
 * Binds a profile avatar into a wrapper view as a photo loaded with Glide, a one-letter fallback
 * or a placeholder drawable, with a frame image drawn on top. bind chooses the branch and sizes
 * the photo and letter views as a fraction of the wrapper width, taken from photoRatio, through
 * applyInnerAvatarSize. Glide callbacks later resize them again to the photo or placeholder ratio,
 * depending on how the load ends. AvatarFrames supplies the frame level and image URL, and
 * bindFrameFromServer loads that image and raises the frame above its siblings. Every method is
 * static and no state is kept between calls.
 */
package app.prinenix.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prinenix.R;
import app.prinenix.model.ProfileState;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Locale;

public final class AvatarFrameBinder {

    /**
     * Inner ratio used when the frame is null or its own ratio is not strictly between 0.25 and
     * 0.75.
     */
    private static final float DEFAULT_INNER_RATIO = 0.5f;
    /**
     * Shrinks the ratio in placeholder mode; with the default 0.5 it gives 0.43, so a placeholder
     * sits smaller than a photo.
     */
    private static final float PLACEHOLDER_INSET = 0.86f;
    /** Enlarges the photo slightly beyond the frame's inner ratio. */
    private static final float FILL_BOOST = 1.07f;

    private AvatarFrameBinder() {}

    public static float photoRatio(ProfileState.AvatarFrame frame) {
        return photoRatio(frame, false);
    }

    /**
     * Gives the share of the wrapper width used for the inner avatar. Photos get the ratio times
     * 1.07, capped at 0.72, and placeholders get the ratio times 0.86 with no cap. Example: a
     * frame ratio of 0.7 gives 0.749, capped to 0.72, for a photo and 0.602 for a placeholder. A
     * frame ratio of 0.8 is rejected, so a photo gets 0.5 × 1.07 = 0.535.
     */
    public static float photoRatio(ProfileState.AvatarFrame frame, boolean placeholder) {
        float ratio = DEFAULT_INNER_RATIO;
        if (frame != null && frame.innerRatio > 0.25f && frame.innerRatio < 0.75f) {
            ratio = frame.innerRatio;
        }
        if (placeholder) {
            return ratio * PLACEHOLDER_INSET;
        }
        return Math.min(0.72f, ratio * FILL_BOOST);
    }

    /**
     * A null context returns before any view changes, and each null view argument is simply
     * skipped. level and frame are combined by AvatarFrames.resolveLevel to choose the fallback
     * frame image.
     */
    public static void bind(
            @Nullable Context context,
            @Nullable View avatarWrap,
            @Nullable ImageView avatarImg,
            @Nullable TextView letterView,
            @Nullable ImageView frameView,
            @Nullable String photoUrl,
            @Nullable String letterSource,
            int level,
            @Nullable ProfileState.AvatarFrame frame) {

        if (context == null) {
            return;
        }

        // A frame whose key or minimum level yields a level above 1 takes precedence over the
        // passed level.
        int resolvedLevel = AvatarFrames.resolveLevel(level, frame);
        String tier = frame != null ? frame.tier : null;

        if (letterView != null) {
            String source = letterSource;
            // An empty source or a lone em dash becomes "?", so the letter view never shows a
            // dash.
            if (source == null || source.isEmpty() || "—".equals(source)) {
                source = "?";
            }
            // Only the first char is kept, upper-cased with the root locale so the result does not
            // depend on the device language.
            letterView.setText(source.substring(0, 1).toUpperCase(java.util.Locale.ROOT));
        }

        // Null, empty, and the literal strings null and undefined in any letter case all count as
        // no photo.
        boolean hasPhoto = photoUrl != null
                && !photoUrl.isEmpty()
                && !"null".equalsIgnoreCase(photoUrl)
                && !"undefined".equalsIgnoreCase(photoUrl);

        final float photoFillRatio = photoRatio(frame, false);
        final float placeholderRatio = photoRatio(frame, true);
        // Size used before any load result. It is the photo ratio when there is a photo or a
        // letter view, otherwise the smaller placeholder ratio.
        float logoInsetRatio = hasPhoto || letterView != null ? photoFillRatio : placeholderRatio;

        if (avatarImg != null) {
            // Drops any background and CircleImageView border left by an earlier bind of the same
            // view.
            avatarImg.setBackground(null);
            if (avatarImg instanceof CircleImageView) {
                ((CircleImageView) avatarImg).setBorderWidth(0);
            }

            // Cancels any Glide request still pending for this view, so an earlier slow load
            // cannot land after this bind.
            Glide.with(context).clear(avatarImg);
            if (hasPhoto) {
                applyPhotoScaleType(avatarImg);
                avatarImg.setScaleX(1f);
                avatarImg.setScaleY(1f);
                avatarImg.setVisibility(View.VISIBLE);
                if (letterView != null) {
                    letterView.setVisibility(View.GONE);
                }
                Object glideModel = glideModelFor(photoUrl);
                RequestOptions avatarOpts = new RequestOptions()
                        .placeholder(R.drawable.user_gr)
                        .error(R.drawable.user_gr)
                        .dontAnimate();
                // Local files are keyed by their modification time and skip both memory and disk
                // cache. A file replaced at the same path therefore loads fresh instead of coming
                // from cache.
                if (glideModel instanceof File) {
                    avatarOpts = avatarOpts
                            .signature(new ObjectKey(((File) glideModel).lastModified()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true);
                }
                // Both callbacks return false, so Glide still sets the loaded image or the error
                // drawable itself; the listener only adjusts scale and size.
                Glide.with(context)
                        .load(glideModel)
                        .apply(avatarOpts)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(
                                    @Nullable GlideException e,
                                    Object model,
                                    Target<Drawable> target,
                                    boolean isFirstResource) {
                                // After a failure the error drawable is shown, so the view
                                // switches to placeholder scaling and shrinks to the placeholder
                                // ratio.
                                applyPlaceholderAppearance(avatarImg);
                                if (avatarWrap != null) {
                                    applyInnerAvatarSize(avatarWrap, avatarImg, letterView,
                                            placeholderRatio);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(
                                    Drawable resource,
                                    Object model,
                                    Target<Drawable> target,
                                    DataSource dataSource,
                                    boolean isFirstResource) {
                                applyPhotoScaleType(avatarImg);
                                avatarImg.setScaleX(1f);
                                avatarImg.setScaleY(1f);
                                if (avatarWrap != null) {
                                    applyInnerAvatarSize(avatarWrap, avatarImg, letterView,
                                            photoFillRatio);
                                }
                                return false;
                            }
                        })
                        .into(avatarImg);
            } else if (letterView != null) {
                // No photo but a letter view exists: the image is hidden and the letter takes its
                // place.
                avatarImg.setScaleX(1f);
                avatarImg.setScaleY(1f);
                avatarImg.setVisibility(View.GONE);
                letterView.setVisibility(View.VISIBLE);
            } else {
                // No photo and no letter view: the placeholder drawable is set directly, without
                // going through Glide.
                applyPlaceholderAppearance(avatarImg);
                avatarImg.setVisibility(View.VISIBLE);
                avatarImg.setImageResource(R.drawable.user_gr);
            }
        }

        if (avatarWrap != null) {
            if (avatarWrap instanceof android.view.ViewGroup) {
                android.view.ViewGroup wrapGroup = (android.view.ViewGroup) avatarWrap;
                // Clipping keeps an inner view from drawing past the wrapper bounds.
                wrapGroup.setClipChildren(true);
                wrapGroup.setClipToPadding(true);
            }
            // Runs right after the photo request starts; the Glide callbacks may size the views
            // again later.
            applyInnerAvatarSize(avatarWrap, avatarImg, letterView, logoInsetRatio);
        }

        if (frameView != null) {
            bindFrameFromServer(context, frameView, frame, resolvedLevel, tier);
        }
    }

    /**
     * Loads the frame image for the given level into frameView, using the frame's own image URL
     * when set, else the level-based default. The view is made visible and raised to the front at
     * the end of this method, and again when the image arrives.
     */
    private static void bindFrameFromServer(
            @NonNull Context context,
            @NonNull ImageView frameView,
            @Nullable ProfileState.AvatarFrame frame,
            int level,
            @Nullable String tier) {

        String url = AvatarFrames.resolveImageUrl(frame, level);

        try {
            // The cache signature is the URL with a fixed prefix, so entries stored under a
            // different prefix are not reused; disk caching follows Glide's automatic strategy.
            Glide.with(context)
                    .load(url)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .dontAnimate()
                            .signature(new ObjectKey("frame-v4-" + url)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                Target<Drawable> target, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so Glide sets no error
                            // drawable; the frame is cleared but stays visible.
                            frameView.setImageDrawable(null);
                            frameView.setVisibility(View.VISIBLE);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            frameView.setVisibility(View.VISIBLE);
                            // Raises the frame above its siblings in the parent so it draws over
                            // the photo area.
                            frameView.bringToFront();
                            return false;
                        }
                    })
                    .into(frameView);
        } catch (Exception e) {
            // If starting the load throws, the frame is left empty instead of the exception
            // escaping bind.
            frameView.setImageDrawable(null);
        }
        // Visible and on top even while the load is still pending.
        frameView.setVisibility(View.VISIBLE);
        frameView.bringToFront();
    }

    private static void applyPhotoScaleType(@NonNull ImageView view) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    private static void applyPlaceholderAppearance(@NonNull ImageView view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        if (view instanceof CircleImageView) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @Nullable
    private static Object glideModelFor(@Nullable String photoUrl) {
        if (photoUrl == null) {
            return null;
        }
        String raw = photoUrl.trim();
        if (raw.isEmpty()) {
            return raw;
        }
        if (raw.startsWith("file:") || raw.startsWith("content:")) {
            return raw;
        }
        String pathOnly = raw;
        int qmark = raw.indexOf('?');
        // Requiring qmark > 0 keeps a string that begins with "?" whole.
        if (qmark > 0) {
            pathOnly = raw.substring(0, qmark);
        }
        // Protocol-relative paths starting with // and paths under /images are sent to the URL
        // normalizer rather than treated as local files.
        if (pathOnly.startsWith("/") && !pathOnly.startsWith("//")
                && !pathOnly.startsWith("/images")) {
            return new File(pathOnly);
        }
        String resolved = ImageUrlHelper.normalize(raw);
        if (resolved == null || resolved.isEmpty()) {
            return raw;
        }
        return resolved;
    }

    /**
     * Makes the photo and letter views a centred square of wrapper width times ratio. The measured
     * width is used first, then the layout-param width. Zero or negative values such as
     * MATCH_PARENT and WRAP_CONTENT leave sizes unchanged. Example: width 200 with ratio 0.535
     * gives 107 px; the result is always kept between 1 and the wrapper width.
     */
    private static void applyInnerAvatarSize(
            @NonNull View avatarWrap,
            @Nullable ImageView avatarImg,
            @Nullable TextView letterView,
            float ratio) {
        Runnable apply = () -> {
            int wrapW = avatarWrap.getWidth();
            if (wrapW <= 0 && avatarWrap.getLayoutParams() != null) {
                wrapW = avatarWrap.getLayoutParams().width;
            }
            if (wrapW <= 0 || wrapW == ViewGroup.LayoutParams.MATCH_PARENT) {
                return;
            }
            int inner = Math.max(1, Math.round(wrapW * ratio));
            inner = Math.min(inner, wrapW);
            sizeView(avatarImg, inner);
            sizeView(letterView, inner);
        };
        // Before layout the measured width is 0, so the work is posted to the wrapper's queue.
        // When it runs, it uses the measured width if layout has happened by then, otherwise the
        // fixed layout width, or it does nothing.
        if (avatarWrap.getWidth() > 0) {
            apply.run();
        } else {
            avatarWrap.post(apply);
        }
    }

    /**
     * Views without layout params are skipped. Centring is set only for FrameLayout and
     * RelativeLayout params; other parents get the size alone.
     */
    private static void sizeView(@Nullable View view, int innerPx) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = innerPx;
        lp.height = innerPx;
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        // Setting the params back is what makes the changed size trigger a new layout.
        view.setLayoutParams(lp);
    }
}
