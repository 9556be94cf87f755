// Stand-in for Google Sign-In GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Locally built string, not a signed token.
     */
    public String getIdToken() {
        return idToken;
    }
}
