/*
 * Turns HTML into a Spannable for a TextView, loading each image asynchronously with Picasso and
 * styling links. getSpannableHtmlWithImageGetter normalizes image sources and parses the HTML with
 * this class as the image getter. It then swaps URLSpans for accent-coloured clickable spans and
 * wraps each ImageSpan in a UrlImageSpan that records the source URL and centers the image across
 * the content width. Each image starts as a BitmapDrawablePlaceHolder with a fixed provisional
 * size; when Picasso delivers a placeholder, error or bitmap drawable, the placeholder resizes
 * itself and posts a pass that rebuilds the TextView's image spans and resets its text.
 * setClickListenerOnHtmlImageGetter can then add click handling that reports an image's URL.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import app.prinenix.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Custom ImageGetter that loads images from URLs using Picasso
 */
public class OnlineImageGetter implements Html.ImageGetter {

    /**
     * The view whose text is rebuilt each time an image resolves; it is also the width reference
     * for scaling.
     */
    private final TextView textView;
    private final Context context;
    /**
     * Upper bound in pixels for image width, fixed at construction from the screen width; for
     * example, a 1080px-wide screen gives (int)(1080*0.96) = 1036.
     */
    private final int maxImageWidth;
    /**
     * When false, loaded images keep their intrinsic size instead of being fit to the content
     * width.
     */
    private final boolean scaleImagesToFitScreen;

    /**
     * Defaults to scaling images to fit the screen.
     */
    public OnlineImageGetter(TextView textView, Context context) {
        this(textView, context, true);
    }

    public OnlineImageGetter(TextView textView, Context context, boolean scaleImagesToFitScreen) {
        this.textView = textView;
        this.context = context;
        this.scaleImagesToFitScreen = scaleImagesToFitScreen;
        // Calculate max image width based on screen width (96% of screen width)
        this.maxImageWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.96);
    }

    @Override
    public Drawable getDrawable(String source) {
        try {
            String imageUrl = normalizeUrl(source);
            
            // The placeholder is returned to Html at once and filled in later, since the load is
            // asynchronous; it keeps the normalized URL so later span passes can recover it.
            BitmapDrawablePlaceHolder drawable = new BitmapDrawablePlaceHolder(imageUrl, textView, context, maxImageWidth, scaleImagesToFitScreen);
            // The provisional height is 56% of the width, roughly 16:9; with maxImageWidth 1036
            // the initial box is 1036 x 580 until a real drawable arrives.
            int ph = (int) (maxImageWidth * 0.56f);
            drawable.setBounds(0, 0, maxImageWidth, ph);
            
            // The placeholder itself is the Picasso Target, so onPrepareLoad, onBitmapLoaded and
            // onBitmapFailed all feed its setDrawable.
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.grayicon)
                    .error(R.drawable.grayicon)
                    .into(drawable);
            
            return drawable;
        } catch (Exception e) {
            // If normalizing or starting the load throws, an unloaded placeholder of the same size
            // keeps the raw source; with no inner drawable it draws nothing.
            BitmapDrawablePlaceHolder drawable = new BitmapDrawablePlaceHolder(source, textView, context, maxImageWidth, scaleImagesToFitScreen);
            int ph = (int) (maxImageWidth * 0.56f);
            drawable.setBounds(0, 0, maxImageWidth, ph);
            return drawable;
        }
    }

    private static String normalizeUrl(String source) {
        return ImageUrlHelper.normalize(source);
    }

    /**
     * Convert HTML string to Spannable with images loaded using Picasso
     *
     * @param textView TextView that will display the spannable
     * @param html     HTML string to convert
     * @param context  Context for image loading
     * @param activity Activity for link handling
     * @return Spannable with images
     */
    public static Spannable getSpannableHtmlWithImageGetter(TextView textView, String html, Context context, Activity activity) {
        // A null input is treated as empty, so parsing still yields a blank Spannable.
        if (html == null) {
            html = "";
        }

        // Normalize image sources in the HTML
        html = ImageUrlHelper.normalizeHtmlImages(html);

        // Create image getter
        OnlineImageGetter imageGetter = new OnlineImageGetter(textView, context);

        // Parse HTML
        Spannable spanned;
        // Android N and later need an explicit mode flag; legacy mode is used there to match the
        // older overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = (Spannable) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            spanned = (Spannable) Html.fromHtml(html, imageGetter, null);
        }

        // Create SpannableStringBuilder to work with spans
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        
        // Make links clickable
        URLSpan[] urls = ssb.getSpans(0, spanned.length(), URLSpan.class);
        // Each URLSpan is replaced in place by clickable, coloured and underlined spans over the
        // same range.
        for (URLSpan span : urls) {
            makeLinkClickable(ssb, span, activity);
        }
        // Wraps the ImageSpans that Html created so each one remembers its source URL and is
        // centered in the current content width.
        replaceWithUrlImageSpans(ssb, textView);

        return ssb;
    }

    /**
     * Rewrites all current ImageSpans into UrlImageSpans with the same source key.
     */
    private static void replaceWithUrlImageSpans(SpannableStringBuilder ssb, TextView textView) {
        ImageSpan[] imageSpans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
        int contentWidth = getContentWidth(textView);
        for (ImageSpan span : imageSpans) {
            // Spans that were already converted are skipped, so a second run leaves them alone;
            // the source falls back to an empty string when the drawable cannot report one.
            if (span instanceof UrlImageSpan) continue;

            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            int flags = ssb.getSpanFlags(span);

            Drawable drawable = span.getDrawable();
            String src = "";
            if (drawable instanceof SourceAwareDrawable) {
                src = ((SourceAwareDrawable) drawable).getSourceUrl();
            }

            // Removing and re-adding with the same start, end and flags keeps the image anchored
            // to the same replacement character.
            ssb.removeSpan(span);
            ssb.setSpan(new UrlImageSpan(drawable, src, contentWidth), start, end, flags);
        }
    }

    /**
     * Unlike replaceWithUrlImageSpans, this also rebuilds spans that are already UrlImageSpans, so
     * each call refreshes their container width; each placeholder runs it after its drawable
     * changes.
     */
    public static void centerImageSpans(SpannableStringBuilder ssb, TextView textView) {
        // Replace every image span with a UrlImageSpan that centers itself in the content width
        ImageSpan[] imageSpans = ssb.getSpans(0, ssb.length(), ImageSpan.class);
        if (imageSpans == null || imageSpans.length == 0) return;

        int contentWidth = getContentWidth(textView);

        for (ImageSpan span : imageSpans) {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            int flags = ssb.getSpanFlags(span);

            Drawable drawable = span.getDrawable();
            // Spans without a drawable are left as they are.
            if (drawable == null) continue;

            // resolveImageUrl keeps the source from an earlier UrlImageSpan or from the
            // placeholder drawable.
            String src = resolveImageUrl(span);
            ssb.removeSpan(span);
            ssb.setSpan(new UrlImageSpan(drawable, src, contentWidth), start, end, flags);
        }
    }

    /**
     * Uses the laid-out width minus horizontal padding. Before layout getWidth() is 0, so the
     * width is estimated from the screen width less 28dp and the padding, and is never below 1;
     * for example, a 1080px screen at density 3 with no padding gives 1080 - 84 = 996.
     */
    private static int getContentWidth(TextView textView) {
        int paddingH = textView.getPaddingLeft() + textView.getPaddingRight();
        int width = textView.getWidth() - paddingH;
        if (width > 0) return width;
        DisplayMetrics dm = textView.getResources().getDisplayMetrics();
        int padPx = (int) (dm.density * 28f);
        return Math.max(1, dm.widthPixels - padPx - paddingH);
    }

    /**
     * Returns an empty string when the span carries no known source; callers treat an empty string
     * as no URL.
     */
    private static String resolveImageUrl(ImageSpan span) {
        if (span instanceof UrlImageSpan) {
            return ((UrlImageSpan) span).getSource();
        }
        Drawable drawable = span.getDrawable();
        if (drawable instanceof SourceAwareDrawable) {
            return ((SourceAwareDrawable) drawable).getSourceUrl();
        }
        return "";
    }

    /**
     * ImageSpan that keeps its source URL and, when given a container width, claims that whole
     * width on the line and draws the image centered inside it.
     */
    public static class UrlImageSpan extends ImageSpan {
        private final String source;
        private final int containerWidth;

        public UrlImageSpan(Drawable drawable, String source) {
            this(drawable, source, 0);
        }

        public UrlImageSpan(Drawable drawable, String source, int containerWidth) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
            this.source = source;
            // Negative widths are clamped to 0, which means no centering, and the drawable's own
            // right edge is used as the width.
            this.containerWidth = Math.max(0, containerWidth);
        }

        @Override
        public String getSource() {
            return source;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            Rect bounds = drawable.getBounds();
            // Reporting the full container width gives draw the room to center the image.
            int contentWidth = containerWidth > 0 ? containerWidth : bounds.right;
            if (fm != null) {
                // Ascent is set to minus the drawable's bottom and descent to 0, so the line is
                // exactly as tall as the drawable's bottom edge, including any top offset in its
                // bounds.
                fm.ascent = -bounds.bottom;
                fm.descent = 0;
                fm.top = fm.ascent;
                fm.bottom = 0;
            }
            return contentWidth;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            Rect bounds = drawable.getBounds();
            int imageWidth = bounds.width();
            float drawX = x;
            // Centers horizontally only when the container is wider; for example, a container of
            // 996 and an image of 936 shift x by 30.
            if (containerWidth > imageWidth) {
                drawX += (containerWidth - imageWidth) / 2f;
            }

            canvas.save();
            // Aligns the drawable's bottom edge with the line bottom. For a placeholder whose
            // bounds start at paddingV, the inner image is drawn from 0, which leaves a gap of
            // paddingV under the image.
            canvas.translate(drawX, bottom - bounds.bottom);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Make links clickable and open in a Custom Tab
     *
     * @param ssb     SpannableStringBuilder
     * @param span    URLSpan to process
     * @param context Activity
     */
    public static void makeLinkClickable(SpannableStringBuilder ssb, final URLSpan span, final Activity context) {
        // Start, end and flags are read first because they cannot be read once the URLSpan is
        // removed.
        int start = ssb.getSpanStart(span);
        int end = ssb.getSpanEnd(span);
        int flags = ssb.getSpanFlags(span);
        int linkColor = resolveLinkColor(context);

        // Create new ClickableSpan
        ClickableSpan clickable = new ClickableSpan() {
            // The original URLSpan is captured, so its URL can still be read on click after the
            // span is removed from the text.
            @Override
            public void onClick(View widget) {
                CustomTabs.openTab(context, span.getURL());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Setting bgColor to 0 removes any background colour from the link text.
                ds.setColor(linkColor);
                ds.setUnderlineText(true);
                ds.bgColor = 0;
            }
        };

        // Remove old span and add new one
        ssb.removeSpan(span);
        // The colour and underline are also added as separate spans with the same range and flags,
        // so the styling does not depend on updateDrawState alone.
        ssb.setSpan(clickable, start, end, flags);
        ssb.setSpan(new ForegroundColorSpan(linkColor), start, end, flags);
        ssb.setSpan(new UnderlineSpan(), start, end, flags);
    }

    private static int resolveLinkColor(Activity context) {
        return context.getResources().getColor(R.color.colorAccent);
    }

    /**
     * Drawable returned to Html that also serves as the Picasso Target; it draws whichever inner
     * drawable it was last given and reports its source URL to later span passes.
     */
    private static class BitmapDrawablePlaceHolder extends BitmapDrawable implements Target, SourceAwareDrawable {

        private Drawable drawable;
        private final String sourceUrl;
        private final TextView textView;
        private final Context context;
        private final int maxImageWidth;
        private final boolean scaleImagesToFitScreen;

        BitmapDrawablePlaceHolder(String sourceUrl, TextView textView, Context context, int maxImageWidth, boolean scaleImagesToFitScreen) {
            this.sourceUrl = sourceUrl;
            this.textView = textView;
            this.context = context;
            this.maxImageWidth = maxImageWidth;
            this.scaleImagesToFitScreen = scaleImagesToFitScreen;
        }

        @Override
        public String getSourceUrl() {
            return sourceUrl;
        }

        @Override
        public void draw(Canvas canvas) {
            // Nothing is drawn until a drawable arrives; the gray image only appears once Picasso
            // passes it to onPrepareLoad or onBitmapFailed.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        /**
         * Called when a placeholder, error or loaded image drawable is available
         *
         * @param drawable Drawable to show
         */
        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;

            // Get intrinsic dimensions of the image (with fallback for invalid sizes)
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();

            // If intrinsic dimensions are invalid, set reasonable defaults
            if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
                intrinsicWidth = maxImageWidth;
                intrinsicHeight = (int) (maxImageWidth * 0.56f); // 16:9 aspect ratio
            }

            // Target display width
            int targetWidth;
            int targetHeight;

            if (scaleImagesToFitScreen) {
                // Scale image to fit screen/container width.
                int fitWidth = textView != null ? Math.min(maxImageWidth, getContentWidth(textView)) : maxImageWidth;
                // Example with fitWidth 996: a 2000x1000 image scales by 0.498 to 996x498.
                if (intrinsicWidth > fitWidth) {
                    // Image is larger than max width, scale down proportionally
                    float scale = fitWidth / (float) intrinsicWidth;
                    targetWidth = fitWidth;
                    targetHeight = (int) (intrinsicHeight * scale);
                } else if (intrinsicWidth < fitWidth * 0.65f) {
                    // Image is significantly smaller, scale up to 94% max width
                    float scale = (fitWidth * 0.94f) / intrinsicWidth;
                    // Images under 65% of the fit width are enlarged to 94% of it. With fitWidth
                    // 996, a 400x300 image (below 647.4) becomes 936 wide and (int)(300*2.3406) =
                    // 702 tall. Widths between 65% and 100% are kept as they are.
                    targetWidth = (int) (fitWidth * 0.94f);
                    targetHeight = (int) (intrinsicHeight * scale);
                } else {
                    // Image fits well, use intrinsic dimensions
                    targetWidth = intrinsicWidth;
                    targetHeight = intrinsicHeight;
                }
            } else {
                // Keep intrinsic image dimensions
                targetWidth = intrinsicWidth;
                targetHeight = intrinsicHeight;
            }

            // Set drawable bounds - this controls the actual rendered size
            drawable.setBounds(0, 0, targetWidth, targetHeight);

            // Offset the placeholder vertically
            int paddingV = (int) (10 * context.getResources().getDisplayMetrics().density); // 10dp padding
            // The outer bounds are shifted down by 10dp while the inner drawable stays at 0,0;
            // UrlImageSpan sizes the line to the outer bottom, so the line gains an extra 10dp
            // below the image.
            setBounds(0, paddingV, targetWidth, targetHeight + paddingV);

            // Refresh the TextView's image spans
            if (textView != null) {
                // setDrawable can run inside getDrawable while Html.fromHtml is still parsing, so
                // the rebuild is posted to the UI thread. It runs after the new bounds are set,
                // replaces every image span with a freshly sized UrlImageSpan and resets the text.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Center the replacement ImageSpan manually.
                        CharSequence text = textView.getText();

                        if (text == null) return;

                        SpannableStringBuilder ssb;
                        if (text instanceof SpannableStringBuilder) {
                            ssb = (SpannableStringBuilder) text;
                        } else {
                            // Text that is not already a SpannableStringBuilder is copied, so its
                            // spans can be replaced.
                            ssb = new SpannableStringBuilder(text);
                        }

                        centerImageSpans(ssb, textView);

                        // Setting the text again makes the TextView remeasure its lines using the
                        // new drawable bounds.
                        textView.setText(ssb);
                    }
                });
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Creating the BitmapDrawable with the app resources applies the screen density to it.
            Drawable d = new BitmapDrawable(context.getResources(), bitmap);
            setDrawable(d);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // A null drawable is ignored, which leaves whatever was shown before.
            if (errorDrawable != null) {
                setDrawable(errorDrawable);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            if (placeHolderDrawable != null) {
                setDrawable(placeHolderDrawable);
            }
        }
    }

    /**
     * Set click listener on image spans in the spannable
     *
     * @param spannable         HTML spannable
     * @param callback          Callback to handle image click
     * @param allowZoomAndSave  Whether zoom and save is allowed
     */
    public static void setClickListenerOnHtmlImageGetter(final Spannable spannable, final Callback callback, final boolean allowZoomAndSave) {
        int length = spannable.length();
        ImageSpan[] imageSpans = spannable.getSpans(0, length, ImageSpan.class);

        // Each image span with a non-empty URL gets a ClickableSpan over the same range, and the
        // image span stays in place.
        for (final ImageSpan span : imageSpans) {
            int flags = spannable.getSpanFlags(span);
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);

            final String imageUrl = resolveImageUrl(span);
            
            if (imageUrl != null && !imageUrl.isEmpty()) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // When allowZoomAndSave is false or no callback is set, clicks do nothing,
                        // but the span is still added.
                        if (allowZoomAndSave && callback != null) {
                            callback.onImageClick(imageUrl);
                        }
                    }
                };
                spannable.setSpan(clickableSpan, start, end, flags);
            }
        }
    }

    /**
     * Callback interface for image click events
     */
    public interface Callback {
        /**
         * Receives the URL recovered from the clicked image's span.
         */
        void onImageClick(String imageUrl);
    }

    /**
     * Lets a drawable report the URL it was loaded from, so image spans can be rebuilt without
     * losing their source.
     */
    public interface SourceAwareDrawable {
        String getSourceUrl();
    }
}
