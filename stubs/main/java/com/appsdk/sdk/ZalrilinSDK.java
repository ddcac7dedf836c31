// Stand-in for the LeYou sign-in and pay service (ZalrilinSDK).
package com.appsdk.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;

public class ZalrilinSDK {
    public static final int INIT_SUCCESS_CODE = 100;
    public static final int LOGIN_ACTION_CODE = 101;
    public static final int FACEBOOK_LOGIN_CODE = 102;
    public static final int GOOGLE_LOGIN_CODE = 103;
    public static final int PAY_FAIL_CODE = 104;

    /** The plain dialog keeps its default width. */
    public static void setPortraitWidth(double width) {
    }

    /** Answers INIT_SUCCESS_CODE later on the main looper. */
    public static void init(String appid, String appkey, String channel, Activity activity, String type,
                            final ZalrilinSDKEventsListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEventDispatch(INIT_SUCCESS_CODE, null);
            }
        });
    }

    /** Account field; buttons LeYou (positive), Facebook (neutral), Google (negative). */
    public static void login(int requestCode, final ZalrilinSDKEventsListener listener, Activity activity) {
        final EditText account = new EditText(activity);
        account.setHint("account");
        new AlertDialog.Builder(activity)
                .setTitle("LeYou")
                .setView(account)
                .setPositiveButton("LeYou", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id = account.getText().toString();
                        Intent data = new Intent();
                        data.putExtra("token", id.length() == 0 ? "" : "ly" + Integer.toHexString(id.hashCode()));
                        data.putExtra("open_id", id);
                        data.putExtra("timestamp", "" + System.currentTimeMillis() / 1000);
                        listener.onEventDispatch(LOGIN_ACTION_CODE, data);
                    }
                })
                .setNeutralButton("Facebook", dispatch(listener, FACEBOOK_LOGIN_CODE))
                .setNegativeButton("Google", dispatch(listener, GOOGLE_LOGIN_CODE))
                .show();
    }

    private static DialogInterface.OnClickListener dispatch(final ZalrilinSDKEventsListener listener, final int code) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onEventDispatch(code, null);
            }
        };
    }

    /** Nothing is charged: the order ends unpaid. */
    public static void pay(int requestCode, String serverId, String serverName, String roleName, int amount,
                           String orderId, ZalrilinSDKEventsListener listener, Activity activity) {
        Log.i("ZalrilinSDK", "pay amount=" + amount + " orderId=" + orderId + " server=" + serverId
                + "/" + serverName + " role=" + roleName);
        listener.onEventDispatch(PAY_FAIL_CODE, null);
    }
}
