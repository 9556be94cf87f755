// Stand-in for Google Sign-In: signs in the one local account named by -Dprinenix.google.account, else cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    /**
     * Ignores the intent and reads the system property; unset or empty gives a cancelled failure.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = System.getProperty("prinenix.google.account");
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        return Tasks.forResult(new GoogleSignInAccount(email, "local-" + UUID.nameUUIDFromBytes(email.getBytes())));
    }
}
