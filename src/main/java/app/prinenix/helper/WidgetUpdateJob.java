/*
 * Base for widget background tasks. A subclass implements onHandleWork; enqueueWork attaches the
 * application context as the job's base context and then runs that method on a shared pool.
 * Because the base is attached before submission, Context methods work inside onHandleWork.
 */
package app.prinenix.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Minimal JobIntentService stand-in for widget work: runs {@code onHandleWork} on a small pool
 * of low-priority daemon threads while the process is alive.
 */
public abstract class WidgetUpdateJob extends ContextWrapper {

    /**
     * One pool for every job: at most two run at once and the rest wait in the executor's queue.
     * Daemon threads do not keep the JVM running.
     */
    private static final ExecutorService EXEC = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "widget-update");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final String TAG = "WidgetUpdateJob";

    /**
     * Starts with no base context; Context calls made before enqueueWork attaches one fail.
     */
    protected WidgetUpdateJob() {
        super(null);
    }

    private void bind(Context base) {
        attachBaseContext(base);
    }

    protected abstract void onHandleWork(Intent intent);

    /** Runs {@code job.onHandleWork(work)} off the calling thread, logging any failure. */
    protected static void enqueueWork(Context ctx, WidgetUpdateJob job, Intent work) {
        if (ctx == null || job == null) return;
        // attachBaseContext throws once a base is set, so each job instance can be enqueued only
        // once, and that throw is not caught here.
        job.bind(ctx.getApplicationContext());
        // A null intent is swapped for an empty one, so onHandleWork never receives null.
        final Intent intent = work == null ? new Intent() : work;
        try {
            EXEC.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        job.onHandleWork(intent);
                    } catch (Throwable t) {
                        // Any failure is logged and the pool thread carries on with the next job.
                        Log.e(TAG, job.getClass().getName() + " failed", t);
                    }
                }
            });
        } catch (Throwable t) {
            // A rejected submission is logged and the work is dropped.
            Log.e(TAG, "could not enqueue " + job.getClass().getName(), t);
        }
    }
}
