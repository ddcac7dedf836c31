/*
 * Asks the pool server to create an order for one payment. The constructor fixes the pay info, the
 * user id and the order URL. createOrder posts them as one JSON body through OkHttpClientManager
 * and turns the reply into a PoolPayOrderInfo for the listener. A failed request, or an exception
 * while building or starting it, reaches onCreateOrderFailed with its message.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;

import org.json.JSONObject;

public class PoolPayCreateOrder {
    private PoolPayInfo payInfo;
    private String userId;
    private String url;

    public PoolPayCreateOrder(PoolPayInfo payInfo, String userId, String url) {
        this.payInfo = payInfo;
        this.userId = userId;
        this.url = url;
    }

    public void createOrder(Activity activity, final PoolPayOrderListener listener) {
        try {
            // Field names are renamed for the server; for example serverID is sent as server_id
            // and otherInfo as other_info. A null field is dropped, because JSONObject.put removes
            // the key for null.
            JSONObject body = new JSONObject()
                    .put("user_id", userId)
                    .put("amount", payInfo.getAmount())
                    .put("product_id", payInfo.getProductId())
                    .put("product_name", payInfo.getProductName())
                    .put("server_id", payInfo.getServerID())
                    .put("server_name", payInfo.getServerName())
                    .put("role_id", payInfo.getRoleID())
                    .put("role_name", payInfo.getRoleName())
                    .put("custom", payInfo.getCustom())
                    .put("other_info", payInfo.getOtherInfo());
            OkHttpClientManager.getInstance().post(url, body.toString(), new OkHttpClientManager.PoolCallback() {
                @Override
                void onSuccess(JSONObject reply) {
                    // optString turns missing reply keys into empty strings, so a successful reply
                    // always yields an order object, even one lacking query_id.
                    listener.onCreateOrderSuccess(new PoolPayOrderInfo(reply.optString("query_id"),
                            reply.optString("post_amount"), reply.optString("other"), reply.optString("products")));
                }

                @Override
                void onFailed(String msg) {
                    listener.onCreateOrderFailed(msg);
                }
            });
        } catch (Exception e) {
            // Exceptions from building the body or starting the post end here, so the listener
            // hears of them through the same method as request failures.
            listener.onCreateOrderFailed(e.getMessage());
        }
    }
}
