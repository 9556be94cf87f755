// Stand-in for Firebase FirebaseOptions (no project here: all values null).
package com.google.firebase;

public class FirebaseOptions {
    public String getApiKey() {
        return null;
    }

    public String getApplicationId() {
        return null;
    }

    public String getProjectId() {
        return null;
    }

    public String getGcmSenderId() {
        return null;
    }
}
