// Stand-in for OneSignal SDK: accepts tags and sends nothing.
package com.onesignal;

public class OneSignal {
    private static final User USER = new User();

    public static class User {
        public void addTag(String key, String value) {
        }
    }

    public static User getUser() {
        return USER;
    }
}
