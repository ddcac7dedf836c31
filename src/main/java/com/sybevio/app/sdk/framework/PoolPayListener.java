/*
 * Receives a failed payment with its custom value and an error message.
 */
package com.sybevio.app.sdk.framework;

public interface PoolPayListener {
    void onPayFailed(String custom, String msg);
}
