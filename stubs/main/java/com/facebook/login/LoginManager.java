// Stand-in for the Facebook login manager: keeps the callback that LoginButton's dialog answers.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class LoginManager {
    private static final long TOKEN_LIFE = 60L * 24 * 3600 * 1000;
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The callback manager is ignored here. The real manager registers with it, so login results
     * come through onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Ends LoginButton's dialog: null = cancelled, empty = error, else signed in as userId. */
    public void finishLogin(String userId) {
        if (userId == null) {
            callback.onCancel();
        } else if (userId.length() == 0) {
            callback.onError(new FacebookException("No user id"));
        } else {
            AccessToken token = new AccessToken("fb" + Integer.toHexString(userId.hashCode()), userId,
                    System.currentTimeMillis() + TOKEN_LIFE);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
