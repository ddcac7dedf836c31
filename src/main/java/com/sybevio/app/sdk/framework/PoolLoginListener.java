/*
 * Receives the outcome of a login check: either the updated info or a failure message.
 */
package com.sybevio.app.sdk.framework;

public interface PoolLoginListener {
    void onLoginSuccess(PoolLoginInfo info);

    void onLoginFailed(String msg);
}
