// Stand-in for Fast Android Networking's ANError: the HTTP status (0 for no answer) and the answer body.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String response;

    public ANError(int errorCode, String response, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
        this.response = response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getResponse() {
        return response;
    }
}
