/*
 * Receives either the created order or the message of a failed order request.
 */
package com.sybevio.app.sdk.framework;

public interface PoolPayOrderListener {
    void onCreateOrderSuccess(PoolPayOrderInfo info);

    void onCreateOrderFailed(String msg);
}
