// Stand-in for Google Sign-In (play-services-auth, com.google.android.gms.auth.api.signin.GoogleSignIn).
// The sign-in screen is the Intent GoogleSignInClient.getSignInIntent() gives, started for a result:
//   action "com.google.android.gms.auth.GOOGLE_SIGN_IN", extras "server_client_id" (String, the id
//   given to requestIdToken) and "request_email" (boolean).
// The account is the result Intent handed back (in a test, the test's own result Intent), with
// extras "id_token", "display_name", "email" (Strings). A null result Intent (what a screen closed
// with RESULT_CANCELED hands back) or one with neither "id_token" nor "email" is a cancelled
// sign-in: the task fails with ApiException 12501. A signed-in account is the last signed-in
// account until signOut. There are no accounts of its own.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Kept only in memory and lost with the process, unlike Google Sign-In, which stores it across
     * restarts.
     */
    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || (data.getStringExtra("id_token") == null && data.getStringExtra("email") == null)) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id_token"),
                data.getStringExtra("display_name"), data.getStringExtra("email"));
        synchronized (GoogleSignIn.class) {
            lastSignedInAccount = account;
        }
        return Tasks.forResult(account);
    }

    static synchronized void signOut() {
        lastSignedInAccount = null;
    }
}
