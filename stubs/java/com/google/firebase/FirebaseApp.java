// Stand-in for Firebase FirebaseApp: no app is initialised here.
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static List<FirebaseApp> getApps(Context context) {
        return Collections.emptyList();
    }

    /**
     * Never throws, unlike real Firebase when uninitialised.
     */
    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    public FirebaseOptions getOptions() {
        return new FirebaseOptions();
    }
}
