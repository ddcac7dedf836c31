/*
 * Callback for the result of an exit dialog, given as a code and a message.
 */
package com.sybevio.app.sdk.framework;

public interface PoolExitDialogListener {
    void onDialogResult(int code, String msg);
}
