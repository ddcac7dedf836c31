/*
 * Bridges the WebView game and the channel SDK. init stores the MainActivity in the static
 * context, registers a U8SDK listener that turns SDK result codes into JS calls, and starts U8SDK.
 * Each @JavascriptInterface method then relays a JS call either to that activity or to U8SDK's
 * user plug-in. WebView runs these methods on a background thread, so SDK user calls are posted to
 * the UI thread, while startDownload gets its own thread.
 */
package com.raldeto.king;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.raldeto.sdk.IU8SDKListener;
import com.raldeto.sdk.U8SDK;
import com.raldeto.sdk.UserExtraData;
import com.raldeto.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JS 接口 "AndroidJS" 与 SDK 回调
 */
public class YAPlatform {

    /**
     * Shared by every instance and read by NetWorkBroadcastReceiver, DownloadUtil and UpdateUtil;
     * it stays null until init runs.
     */
    public static MainActivity context;

    public static void init(Activity activity) {
        context = (MainActivity) activity;
        // The listener is set before U8SDK.init, so results raised by the plug-in that init
        // creates are not dropped by U8SDK.onResult.
        U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
            @Override
            public void onResult(int code, String msg) {
                // Init success starts the game data request instead of a JS call; CODE_INIT_FAIL
                // and any other code match no branch and are ignored.
                if (code == U8SDK.CODE_INIT_SUCCESS) {
                    context.requestGameData();
                } else if (code == U8SDK.CODE_LOGIN_SUCCESS) {
                    context.callJS("loginSuccess", msg);
                } else if (code == U8SDK.CODE_LOGIN_FAIL) {
                    context.callJS("loginFailed", msg);
                } else if (code == U8SDK.CODE_LOGOUT_SUCCESS) {
                    context.callJS("logoutSuccess", msg);
                } else if (code == U8SDK.CODE_PAY_SUCCESS) {
                    context.callJS("paySuccess", msg);
                } else if (code == U8SDK.CODE_PAY_FAIL) {
                    context.callJS("payFailed", msg);
                }
            }
        });
        U8SDK.getInstance().init(activity);
    }

    /**
     * Valid only after init, because getUser is null until U8SDK.init creates the plug-in.
     */
    public static String getChannelKey() {
        return U8SDK.getInstance().getUser().getGameSubKey();
    }

    @JavascriptInterface
    public void startDownload(final String paths, final String showState) {
        // A separate thread lets the JS call return without waiting for context.startDownload to
        // finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                context.startDownload(paths, showState);
            }
        }).start();
    }

    @JavascriptInterface
    public void deleteRes(String paths) {
        context.deleteRes(paths);
    }

    @JavascriptInterface
    public String getDownloadContent() {
        return context.getDownloadContent();
    }

    @JavascriptInterface
    public void reloadGame() {
        context.reloadGame();
    }

    @JavascriptInterface
    public void removeLoadingView() {
        context.removeLoadingView();
    }

    @JavascriptInterface
    public void login() {
        // SDK user calls must run on the UI thread; login, switchLogin, logout and exit all post
        // their call the same way.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                U8SDK.getInstance().getUser().login();
            }
        });
    }

    @JavascriptInterface
    public void switchLogin() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                U8SDK.getInstance().getUser().switchLogin();
            }
        });
    }

    @JavascriptInterface
    public void logout() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                U8SDK.getInstance().getUser().logout();
            }
        });
    }

    @JavascriptInterface
    public void exit() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                U8SDK.getInstance().getUser().exit();
            }
        });
    }

    @JavascriptInterface
    public boolean isSupportMethod(String name) {
        return U8SDK.getInstance().getUser().isSupportMethod(name);
    }

    @JavascriptInterface
    public void submitExtraData(String json) {
        // A missing key, or a value that cannot be read as the required type, throws; then nothing
        // is submitted and only a log line remains. Unlike the login calls, this runs on the
        // bridge thread.
        try {
            JSONObject obj = new JSONObject(json);
            UserExtraData data = new UserExtraData();
            data.setDataType(obj.getInt("dataType"));
            data.setRoleID(obj.getString("roleID"));
            data.setRoleName(obj.getString("roleName"));
            data.setRoleLevel(obj.getString("roleLevel"));
            data.setServerID(obj.getInt("serverID"));
            data.setServerName(obj.getString("serverName"));
            U8SDK.getInstance().getUser().submitExtraData(data);
        } catch (JSONException e) {
            Log.e(CommonUtil.GAME_TAG, "submitExtraData: " + e);
        }
    }

    // json 的所有键值交给 SDK 支付
    @JavascriptInterface
    public void pay(String json) {
        // Values are read with getString, which turns a number such as 6 into "6". A parse error
        // returns before the SDK is called, so no partial order is sent.
        final Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
            Log.e(CommonUtil.GAME_TAG, "pay: " + e);
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                U8SDK.getInstance().getUser().callFunc("pay", map);
            }
        });
    }
}
