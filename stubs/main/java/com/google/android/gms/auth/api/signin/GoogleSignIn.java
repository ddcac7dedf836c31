// Stand-in for Google sign-in: the sign-in activity's result carries the account in extras "id" and "id_token".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Kept only in memory for this process. The real one gives the account it stored.
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<GoogleSignInAccount>(null, new ApiException("Sign-in failed: no account"));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("id_token"));
        return new Task<GoogleSignInAccount>(lastAccount, null);
    }
}
