// Stand-in for Google Sign-In GoogleSignInStatusCodes.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {
    public static final int NETWORK_ERROR = 7;
    public static final int DEVELOPER_ERROR = 10;
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    public static String getStatusCodeString(int code) {
        switch (code) {
            case SIGN_IN_CANCELLED:
                return "SIGN_IN_CANCELLED";
            case SIGN_IN_FAILED:
                return "SIGN_IN_FAILED";
            case NETWORK_ERROR:
                return "NETWORK_ERROR";
            case DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            // Other codes get the unknown text here; the library names many more.
            default:
                return "unknown status code: " + code;
        }
    }
}
