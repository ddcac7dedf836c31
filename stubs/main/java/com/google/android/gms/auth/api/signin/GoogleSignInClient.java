// Stand-in for the Google sign-in client.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Returns no Task, unlike the real signOut.
     */
    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
