/*
 * Sends a login's fields to the server's check URL and reports the outcome. startCheck builds a
 * JSON body from the PoolLoginInfo and posts it through the shared OkHttpClientManager. On a
 * successful reply it stores the reply's other value back into that same info object, then hands
 * it to the PoolLoginListener. A failed post, or an exception while building or starting the
 * request, reaches onLoginFailed.
 */
package com.sybevio.app.sdk.framework;

import org.json.JSONObject;

public class PoolLoginChecker {
    private PoolLoginInfo info;
    private PoolLoginListener listener;

    public PoolLoginChecker(PoolLoginInfo info, PoolLoginListener listener) {
        this.info = info;
        this.listener = listener;
    }

    public void startCheck() {
        try {
            // A null field is left out of the body, because JSONObject.put removes the key when
            // the value is null.
            JSONObject body = new JSONObject()
                    .put("token", info.getToken())
                    .put("open_id", info.getOpenId())
                    .put("timestamp", info.getTimestamp())
                    .put("custom", info.getCustom())
                    .put("user_name", info.getUserName())
                    .put("other", info.getOther());
            OkHttpClientManager.getInstance().post(info.getCheckUrl(), body.toString(), new OkHttpClientManager.PoolCallback() {
                @Override
                void onSuccess(JSONObject reply) {
                    // optString gives an empty string when the reply has no other key, so the
                    // value that was sent is then replaced by an empty one.
                    info.setOther(reply.optString("other"));
                    listener.onLoginSuccess(info);
                }

                @Override
                void onFailed(String msg) {
                    listener.onLoginFailed(msg);
                }
            });
        } catch (Exception e) {
            listener.onLoginFailed(e.getMessage());
        }
    }
}
