// Stand-in for Chartboost SDK: starts at once.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.StartCallback;

public class Chartboost {
    private static boolean started;

    public static boolean isSdkStarted() {
        return started;
    }

    public static void startWithAppId(Context context, String appId, String appSignature, final StartCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                started = true;
                callback.onStartCompleted(null);
            }
        });
    }
}
