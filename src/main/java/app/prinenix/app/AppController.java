/*
 * Builds the process-wide services and serves them from one static instance that onCreate sets, so
 * getInstance() returns null until the Application has been created. The Volley queue, and through
 * it the image loader, are created on first request, while Glide is configured eagerly in
 * onCreate. Both HTTP paths pass every URL through stubUrl, so one system property redirects queue
 * requests and Glide images alike. The static started-activity counter is written only by the
 * lifecycle callbacks and read by isUiVisible.
 */
package app.prinenix.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

import java.io.InputStream;

import app.prinenix.helper.AnalyticsApi;
import app.prinenix.helper.AppOpenManager;
import app.prinenix.helper.DsTheme;

/**
 * The Application: owns the one Volley queue and image loader, the preferences, and what starts
 * with the app (theme from the stored preference, notification channel, app-open ad manager,
 * the app_open analytics event). Tracks whether any activity is started, for UiToast.
 */
public class AppController extends Application implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    /**
     * Started minus stopped callbacks, kept at zero or above; it is static so isUiVisible needs no
     * instance.
     */
    private static int startedActivities = 0;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private PrefManager pref;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the remaining steps, so any of them that reach getInstance() get this
        // object rather than null.
        mInstance = this;
        // Registered here, before any activity can start, so the counter misses no
        // onActivityStarted call.
        registerActivityLifecycleCallbacks(this);
        DsTheme.syncFromPref();
        // Same channel id and name as ReminderAlarmService; creating it again changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("coingraam", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        new AppOpenManager(this);
        AnalyticsApi.trackAppOpen();
        // Glide fetches its images itself: its URLs take the same setting as the queue's.
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
                // One stock HTTP loader is built per factory call, and every request made by the
                // loader below goes through it.
                final ModelLoader<GlideUrl, InputStream> http = new HttpGlideUrlLoader();
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
                        // The rewritten text becomes a new GlideUrl; with the property unset,
                        // stubUrl returns the same text, so the request goes to the original
                        // address.
                        return http.buildLoadData(new GlideUrl(stubUrl(model.toStringUrl())), width, height, options);
                    }

                    @Override
                    public boolean handles(GlideUrl model) {
                        // Claims every GlideUrl, so no image URL skips the rewrite.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /** True while at least one activity of the app is started. */
    public static boolean isUiVisible() {
        return startedActivities > 0;
    }

    public PrefManager getPrefManger() {
        if (pref == null) {
            pref = new PrefManager(this);
        }
        return pref;
    }

    /**
     * While the system property "prinenix.stub" is set (e.g. http://127.0.0.1:8089), a URL on
     * another host goes to stub + "/" + host + path[?query]; unset, URLs are left as they are.
     */
    public static String stubUrl(String url) {
        // Read on every call, so setting or clearing the property applies to the next URL without
        // a restart.
        String stub = System.getProperty("prinenix.stub");
        Uri u = Uri.parse(url);
        // A URL already on the stub's host comes back unchanged, so a rewritten URL passed through
        // again is not nested. A URL with no host, such as a relative one, is also unchanged.
        if (TextUtils.isEmpty(stub) || u.getHost() == null || Uri.parse(stub).getHost().equals(u.getHost())) return url;
        String path = u.getEncodedPath() == null ? "" : u.getEncodedPath();
        return stub + "/" + u.getHost() + path + (u.getEncodedQuery() == null ? "" : "?" + u.getEncodedQuery());
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // HurlStack passes each request's URL through stubUrl before opening the connection.
            // The application context keeps the queue from holding an activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(AppController::stubUrl));
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache's default sizeOf counts each entry as one, so this holds at most 20
                // bitmaps whatever their byte size. Adding a 21st evicts the least recently used
                // one.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, the same tag the one-argument overload sets, so
        // cancelPendingRequests(TAG) reaches requests from both.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does not build the queue just to cancel, since before the first request nothing is
        // pending.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Large and extra-large screens count as tablets. */
    public boolean getIsTablet(Context context) {
        // Masks out the size bits. Small and normal are below SCREENLAYOUT_SIZE_LARGE and large
        // and xlarge are at or above it. An undefined size, 0, counts as not a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onActivityStarted(Activity activity) { startedActivities++; }

    /**
     * Clamped at zero, so a stop with no matching start cannot drive the count negative.
     */
    @Override
    public void onActivityStopped(Activity activity) { startedActivities = Math.max(0, startedActivities - 1); }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
