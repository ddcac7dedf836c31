/*
 * Central singleton between the game and its channel plug-in. init stores the activity, resets the
 * lifecycle callbacks, loads assets/developer_config.properties into SDKParams and creates the
 * LeYouUser plug-in. Results come back through onResult to a single listener, and each lifecycle
 * method fans out to every registered IActivityCallback.
 */
package com.raldeto.sdk;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** SDK settings, user plug-in, lifecycle forwarding and results. */
public class U8SDK {
    public static final int CODE_INIT_SUCCESS = 1;
    public static final int CODE_INIT_FAIL = 2;
    public static final int CODE_LOGIN_SUCCESS = 4;
    public static final int CODE_LOGIN_FAIL = 5;
    public static final int CODE_LOGOUT_SUCCESS = 8;
    public static final int CODE_PAY_SUCCESS = 10;
    public static final int CODE_PAY_FAIL = 11;

    private static U8SDK instance;

    private Activity context;
    private SDKParams params;
    private U8UserAdapter user;
    /**
     * Only one listener is kept; a later setSDKListener call replaces the earlier one.
     */
    private IU8SDKListener listener;
    /**
     * Each lifecycle method below calls these in registration order.
     */
    private List<IActivityCallback> callbacks = new ArrayList<IActivityCallback>();

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    /** Loads the settings, then creates the user plug-in (which initializes the SDK). */
    public void init(Activity activity) {
        context = activity;
        callbacks.clear();   // a new activity: the plug-in registers its callback again
        Properties props = new Properties();
        // The stream is closed either way. If the file is missing, the error is logged and
        // SDKParams starts empty, so every getString returns null.
        try (InputStream in = activity.getAssets().open("developer_config.properties")) {
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        params = new SDKParams(props);
        // The activity must be a FragmentActivity, or this cast throws ClassCastException.
        user = new LeYouUser((FragmentActivity) activity);
    }

    public SDKParams getSDKParams() {
        return params;
    }

    public Activity getContext() {
        return context;
    }

    public U8UserAdapter getUser() {
        return user;
    }

    /**
     * Results that arrive before setSDKListener are dropped, not queued.
     */
    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * Appends rather than replaces, so registering the same callback twice calls it twice.
     */
    public void setActivityCallback(IActivityCallback callback) {
        callbacks.add(callback);
    }

    /**
     * This and each lifecycle method below pass their arguments unchanged to every registered
     * callback; with none registered they do nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback c : callbacks) {
            c.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityCallback c : callbacks) {
            c.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public void onStart() {
        for (IActivityCallback c : callbacks) {
            c.onStart();
        }
    }

    public void onPause() {
        for (IActivityCallback c : callbacks) {
            c.onPause();
        }
    }

    public void onResume() {
        for (IActivityCallback c : callbacks) {
            c.onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        for (IActivityCallback c : callbacks) {
            c.onNewIntent(intent);
        }
    }

    public void onStop() {
        for (IActivityCallback c : callbacks) {
            c.onStop();
        }
    }

    public void onDestroy() {
        for (IActivityCallback c : callbacks) {
            c.onDestroy();
        }
    }

    public void onRestart() {
        for (IActivityCallback c : callbacks) {
            c.onRestart();
        }
    }
}
