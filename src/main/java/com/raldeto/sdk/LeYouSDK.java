/*
 * Adapts the LeYou channel to U8SDK. initSDK must run after U8SDK.init has stored the activity. It
 * copies the channel settings from SDKParams into PoolSdkConfig, registers channel listeners that
 * report back through result() as U8SDK codes with a JSON msg, registers a lifecycle forwarder
 * with U8SDK, and finally calls channel.onCreate. The other methods use the activity captured
 * there, except login, which takes its own.
 */
package com.raldeto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sybevio.app.sdk.PoolProxyChannel;
import com.sybevio.app.sdk.framework.PoolExitDialogListener;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolLogoutListener;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayListener;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSDKCallBackListener;
import com.sybevio.app.sdk.framework.PoolSdkConfig;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Glue between U8SDK and the LeYou channel (PoolProxyChannel). */
public class LeYouSDK {
    /**
     * Each key is copied from SDKParams to PoolSdkConfig under the same name; a key missing from
     * the properties is passed on as null.
     */
    private static final String[] CONFIG_KEYS = {
            "game_sub_key", "pool_server_url", "leyou_appid", "leyou_appkey", "publicKey", "currency", "toLevel"
    };

    private static LeYouSDK instance;

    private Activity activity;
    private PoolProxyChannel channel = PoolProxyChannel.getInstance();

    public static LeYouSDK getInstance() {
        if (instance == null) {
            instance = new LeYouSDK();
        }
        return instance;
    }

    /** Sends a result to U8SDK with a JSON object built from key/value pairs. */
    private static void result(int code, String... kv) {
        // Arguments alternate key and value: result(CODE_LOGIN_FAIL, "msg", "x") sends
        // {"msg":"x"}. With no pairs the msg is "{}", and a null value leaves its key out because
        // JSONObject.put removes that mapping.
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put(kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        U8SDK.getInstance().onResult(code, o.toString());
    }

    public void initSDK(SDKParams params) {
        activity = U8SDK.getInstance().getContext();
        for (String key : CONFIG_KEYS) {
            PoolSdkConfig.setConfigByKey(key, params.getString(key));
        }
        channel.setCallBackListener(new PoolSDKCallBackListener() {
            @Override
            public void poolSdkCallBack(int code, String msg) {
                // Only channel code 11 counts as success and any other code reports
                // CODE_INIT_FAIL; success leads YAPlatform to request the game data.
                result(code == 11 ? U8SDK.CODE_INIT_SUCCESS : U8SDK.CODE_INIT_FAIL, "msg", msg);
            }
        });
        channel.setLoginListener(new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo info) {
                // YAPlatform passes this JSON, with open_id, token and timestamp, unchanged to the
                // JS loginSuccess function.
                result(U8SDK.CODE_LOGIN_SUCCESS,
                        "open_id", info.getOpenId(), "token", info.getToken(), "timestamp", info.getTimestamp());
            }

            @Override
            public void onLoginFailed(String msg) {
                result(U8SDK.CODE_LOGIN_FAIL, "msg", msg);
            }
        });
        channel.setLogoutListener(new PoolLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                result(U8SDK.CODE_LOGOUT_SUCCESS);
            }
        });
        // This listener reports only failures, as CODE_PAY_FAIL carrying the order's custom value
        // and the channel message.
        channel.setPayListenter(new PoolPayListener() {
            @Override
            public void onPayFailed(String custom, String msg) {
                result(U8SDK.CODE_PAY_FAIL, "custom", custom, "msg", msg);
            }
        });
        channel.setExitDialogListener(new PoolExitDialogListener() {
            @Override
            public void onDialogResult(int code, String msg) {
                // Only dialog code 1 closes the activity; any other code leaves the game running.
                if (code == 1) {
                    activity.finish();
                }
            }
        });
        // Each initSDK call adds another forwarder, so calling initSDK twice without a U8SDK.init
        // in between forwards every lifecycle event twice.
        U8SDK.getInstance().setActivityCallback(new IActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                channel.onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
            }

            @Override
            public void onStart() {
                channel.onStart(activity);
            }

            @Override
            public void onPause() {
                channel.onPause(activity);
            }

            @Override
            public void onResume() {
                channel.onResume(activity);
            }

            @Override
            public void onNewIntent(Intent intent) {
                channel.onNewIntent(activity, intent);
            }

            @Override
            public void onStop() {
                channel.onStop(activity);
            }

            @Override
            public void onDestroy() {
                channel.onDestroy(activity);
            }

            @Override
            public void onRestart() {
                channel.onRestart(activity);
            }
        });
        channel.onCreate(activity);
    }

    public void setupWithParams(String param) {
        try {
            // Every key in the JSON overrides the PoolSdkConfig entry of the same name, including
            // entries that initSDK set; malformed JSON throws before the loop and changes nothing.
            JSONObject o = new JSONObject(param);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                PoolSdkConfig.setConfigByKey(key, o.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void login(Activity activity) {
        channel.login(activity, "");
    }

    public void logout() {
        channel.logout(activity);
    }

    public void switchLogin() {
        // Without a native account switch, it falls back to logout followed by login on the stored
        // activity.
        if (channel.hasSwitchAccount()) {
            channel.switchAccount(activity);
        } else {
            logout();
            login(activity);
        }
    }

    public void exitSDK() {
        // Without a channel exit dialog the activity closes at once; with one, closing waits for
        // the dialog's code 1 handled in initSDK.
        if (channel.hasExitDialog()) {
            channel.showExitDialog(activity);
        } else {
            activity.finish();
        }
    }

    /** Create role "2", enter game "1", level up "3"; other types are not sent. */
    public void submitExtraData(UserExtraData data) {
        // The channel's call types differ from UserExtraData's values, for example TYPE_ENTER_GAME
        // is 3 but is sent as "1", so the switch has to translate them.
        String callType;
        switch (data.getDataType()) {
            case UserExtraData.TYPE_CREATE_ROLE:
                callType = "2";
                break;
            case UserExtraData.TYPE_ENTER_GAME:
                callType = "1";
                break;
            case UserExtraData.TYPE_LEVEL_UP:
                callType = "3";
                break;
            default:
                return;
        }
        PoolRoleInfo info = new PoolRoleInfo();
        info.setCallType(callType);
        info.setRoleID(data.getRoleID());
        info.setRoleName(data.getRoleName());
        info.setRoleLevel(data.getRoleLevel());
        // The server id reaches the role info as text, so the int is converted, for example 12
        // becomes "12".
        info.setServerID(String.valueOf(data.getServerID()));
        info.setServerName(data.getServerName());
        channel.submitRoleData(activity, info);
    }

    public void trackEvent(Context context, ReportParams params) {
        channel.trackEvent(context, params.getEventName(), params.getValues());
    }

    public void showAccountCenter() {
        // Does nothing when the channel offers no account center.
        if (channel.hasChannelCenter(activity)) {
            channel.openChannelCenter(activity);
        }
    }

    @SuppressWarnings("unchecked")
    public void callFunc(String methodName, Map params) {
        // Only "pay" is handled and any other name is ignored. The raw map is cast unchecked, so
        // each value must be a String, as YAPlatform.pay builds them; a missing key leaves its
        // field null.
        if ("pay".equals(methodName)) {
            Map<String, String> m = params;
            PoolPayInfo info = new PoolPayInfo();
            info.setAmount(m.get("amount"));
            info.setProductId(m.get("productId"));
            info.setProductName(m.get("productName"));
            info.setServerID(m.get("serverID"));
            info.setServerName(m.get("serverName"));
            info.setRoleID(m.get("roleID"));
            info.setRoleName(m.get("roleName"));
            info.setRoleLevel(m.get("roleLevel"));
            info.setExchange(m.get("exchange"));
            info.setCustom(m.get("custom"));
            channel.pay(activity, info);
        }
    }

    public String getGameSubKey() {
        // Returns the game_sub_key copied in initSDK, or any later override from setupWithParams.
        return PoolSdkConfig.getConfigByKey("game_sub_key");
    }
}
