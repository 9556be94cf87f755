package app.prinenix.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import app.prinenix.R;
import app.prinenix.model.MarketInstrument;
import app.prinenix.view.activity.Splash;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Shared widget-side helpers: pending-intent plumbing (header "open app" + "refresh" buttons),
 * a synchronous Glide bitmap loader for RemoteViews images, color/label formatting, and dp
 * sizing for RemoteViews.
 */
public final class WidgetUi {

    private WidgetUi() {
    }

    // ---- colors ----

    public static int color(Context ctx, int colorRes) {
        return ctx.getResources().getColor(colorRes);
    }

    /** Up/down/flat trend color for a signed change percentage. */
    public static int changeColor(Context ctx, double changePct) {
        // NaN fails both checks, so it gets the neutral secondary color.
        if (changePct > 0) return color(ctx, R.color.ds_up);
        if (changePct < 0) return color(ctx, R.color.ds_down);
        return color(ctx, R.color.ds_text_secondary);
    }

    // ---- pending intents ----

    public static PendingIntent activity(Context ctx, Intent intent, int requestCode) {
        return PendingIntent.getActivity(ctx, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Broadcast PendingIntent; on API 31+ it is mutable only when requested. */
    public static PendingIntent broadcast(Context ctx, Intent intent, int requestCode, boolean mutable) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code and an equal intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(ctx, requestCode, intent, flags);
    }

    /** Opens the app (Splash) from a widget tap. */
    public static PendingIntent openApp(Context ctx, int requestCode) {
        Intent intent = new Intent(ctx, Splash.class);
        intent.putExtra("id", "");
        return activity(ctx, intent, requestCode);
    }

    public static PendingIntent openAppExtra(Context ctx, String extraKey, String extraValue, int requestCode) {
        Intent intent = new Intent(ctx, Splash.class);
        if (extraKey != null) intent.putExtra(extraKey, extraValue);
        return activity(ctx, intent, requestCode);
    }

    /** Opens the app (Splash) with click_type / click_id extras when they are non-empty. */
    public static PendingIntent openType(Context ctx, String type, String value, int requestCode) {
        Intent intent = new Intent(ctx, Splash.class);
        // Null or empty values add no extra, so Splash sees the key as absent.
        if (type != null && type.length() > 0) intent.putExtra("click_type", type);
        if (value != null && value.length() > 0) intent.putExtra("click_id", value);
        return activity(ctx, intent, requestCode);
    }

    /**
     * Wires the shared header buttons of a widget: {@code R.id.start_app} opens the app and
     * {@code R.id.refresh} broadcasts {@code action} to {@code receiver}.
     */
    public static void bindHeader(RemoteViews views, Context ctx,
                                  Class<?> receiver, String action, int requestCode) {
        bindHeader(views, ctx, receiver, action, requestCode, null, null);
    }

    /**
     * Header wiring with an optional brand-tap target: a non-null {@code startAppClickType} routes
     * the tap through {@link #openType}; null uses the plain open-app action.
     */
    public static void bindHeader(RemoteViews views, Context ctx,
                                  Class<?> receiver, String action, int requestCode,
                                  String startAppClickType, String startAppClickId) {
        views.setOnClickPendingIntent(R.id.start_app,
                startAppClickType != null
                        ? openType(ctx, startAppClickType, startAppClickId, requestCode)
                        : openApp(ctx, requestCode));
        Intent refresh = new Intent(ctx, receiver);
        refresh.setAction(action);
        // The refresh button uses requestCode + 1. Callers that bind several widgets should space
        // their request codes at least 2 apart so they don't overwrite each other's intents.
        views.setOnClickPendingIntent(R.id.refresh,
                broadcast(ctx, refresh, requestCode + 1, true));
    }

    // ---- images ----

    /**
     * Loads an image into a widget {@code ImageView}, falling back to the skeleton drawable when
     * no bitmap could be loaded.
     */
    public static void setImageUrl(Context ctx, RemoteViews views, int viewId, String url, int px) {
        // Blocks for up to 2 seconds, so call this from a background thread, not the main thread.
        Bitmap bitmap = loadBitmap(ctx, url, px, 2L);
        if (bitmap != null) {
            views.setImageViewBitmap(viewId, bitmap);
        } else {
            views.setImageViewResource(viewId, R.drawable.ds_bg_widget_skeleton_icon);
        }
    }

    /**
     * Synchronously loads a bitmap for RemoteViews use, scaled to a square clamped to 24..64 px.
     * Returns null if no URL is given or the load fails or times out.
     */
    public static Bitmap loadBitmap(Context ctx, String url, int px, long timeoutSec) {
        if (url == null || url.length() == 0) return null;
        // Clamped to the range 24..64, so a px of 100 loads at 64 and a px of 10 loads at 24.
        int target = Math.max(24, Math.min(px, 64));
        FutureTarget<Bitmap> future = Glide.with(ctx.getApplicationContext())
                .asBitmap()
                .load(url)
                .submit(target, target);
        try {
            // Blocks the calling thread for up to timeoutSec seconds.
            Bitmap source = future.get(timeoutSec, TimeUnit.SECONDS);
            return toWidgetBitmap(source, target);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so code further up the same thread still sees it.
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException | TimeoutException ignored) {
            return null;
        } catch (Throwable ignored) {
            return null;
        } finally {
            try {
                // Frees the Glide request on every path, including a timeout, so a late result is
                // not held.
                Glide.with(ctx.getApplicationContext()).clear(future);
            } catch (Exception ignored) {
            }
        }
    }

    @SuppressWarnings("BitmapAllocation")
    public static Bitmap toWidgetBitmap(Bitmap source, int px) {
        if (source == null || source.isRecycled()) return null;
        try {
            Bitmap scaled = source.getWidth() == px && source.getHeight() == px
                    ? source
                    : Bitmap.createScaledBitmap(source, px, px, true);
            // Always returns a fresh ARGB_8888 copy and leaves source untouched.
            Bitmap argb = scaled.copy(Bitmap.Config.ARGB_8888, false);
            if (argb == null) return null;
            // The cap is 96 * 1024 = 98304 bytes. At 4 bytes per pixel a clamped 64x64 image is
            // 16384 bytes, but a 160x160 one (102400 bytes) is rejected.
            if (argb.getByteCount() > 96 * 1024) {
                argb.recycle();
                return null;
            }
            return argb;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // ---- formatting ----

    /**
     * Previous price (current price minus the absolute change), falling back to the current price
     * when that result is not positive.
     */
    public static String previousPriceLabel(double currentPrice, double absoluteChange, String currency) {
        // With a price of 100 and a change of 5 this gives 95. With a change of 120 it gives -20,
        // so the label falls back to 100.
        double previous = currentPrice - absoluteChange;
        // Written as !(x <= 0) so that NaN is used as the basis rather than replaced.
        double basis = !(previous <= 0d) ? previous : currentPrice;
        return MarketInstrument.formatDomesticPriceNumber(basis, currency);
    }

    // ---- sizing ----

    public static void setTextSizeSp(RemoteViews views, int viewId, float sizeSp) {
        views.setTextViewTextSize(viewId, android.util.TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public static void setSizeDp(RemoteViews views, int viewId, int dp) {
        // RemoteViews.setViewLayoutWidth/Height are API 31 (Android 12).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        // Below API 31 the method returns above and the view keeps its layout size.
        views.setViewLayoutWidth(viewId, dp, android.util.TypedValue.COMPLEX_UNIT_DIP);
        views.setViewLayoutHeight(viewId, dp, android.util.TypedValue.COMPLEX_UNIT_DIP);
    }

    public static void setPaddingDp(RemoteViews views, int viewId, int dp, float density) {
        // 8 dp at a density of 2.75 rounds to 22 px, and all four sides get the same padding.
        int px = Math.round(dp * density);
        views.setViewPadding(viewId, px, px, px, px);
    }
}
