/*
 * Each concrete channel extends this class and implements the abstract login, pay, role, exit,
 * account and event calls. Callers register listeners through the setters before making those
 * calls, and the listeners are held in protected fields for the subclass to report through. The
 * pool server address is read from PoolSdkConfig each time a URL is built, so pool_server_url must
 * be set before any login, pay or order URL is created.
 */
package com.sybevio.app.sdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

/** Base of a channel: its listeners, the pool server urls and the channel calls. */
public abstract class PoolProxy {
    protected PoolSDKCallBackListener callBackListener;
    protected PoolLoginListener loginListener;
    protected PoolLogoutListener logoutListener;
    protected PoolPayListener payListenter;
    protected PoolExitDialogListener exitDialogListener;
    protected String sdkUserId;
    protected String loginCustomString;

    public void setCallBackListener(PoolSDKCallBackListener listener) { callBackListener = listener; }
    public void setLoginListener(PoolLoginListener listener) { loginListener = listener; }
    public void setLogoutListener(PoolLogoutListener listener) { logoutListener = listener; }
    public void setPayListenter(PoolPayListener listener) { payListenter = listener; }
    public void setExitDialogListener(PoolExitDialogListener listener) { exitDialogListener = listener; }

    private static String poolUrl(String path) {
        // Plain string concatenation: with pool_server_url set to B, poolUrl("/pay/order") yields
        // B/pay/order. If the key is unset, the lookup gives null and the result begins with the
        // text null.
        return PoolSdkConfig.getConfigByKey("pool_server_url") + path;
    }

    protected PoolLoginInfo createLoginInfo() {
        // Returns a new PoolLoginInfo on each call, so fields set during one login do not carry
        // over into the next.
        return new PoolLoginInfo(poolUrl("/login/check"));
    }

    protected String createPayUrl() {
        return poolUrl("/pay/check");
    }

    protected String createPayCreateOrderUrl() {
        return poolUrl("/pay/order");
    }

    public abstract void login(Activity activity, String custom);
    public abstract void logout(Activity activity);
    public abstract void pay(Activity activity, PoolPayInfo info);
    public abstract void submitRoleData(Activity activity, PoolRoleInfo info);
    public abstract boolean hasLogout();
    public abstract boolean hasExitDialog();
    public abstract void showExitDialog(Activity activity);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void switchAccount(Activity activity);
    public abstract boolean hasSwitchAccount();
    public abstract boolean hasChannelCenter(Activity activity);
    public abstract void openChannelCenter(Activity activity);
    /**
     * The event type and value keys arrive in their af_ form; PoolEventType and
     * PoolEventParameterName hold the fb_ names for the same keys.
     */
    public abstract void trackEvent(Context context, String eventType, Map<String, Object> eventValue);
}
