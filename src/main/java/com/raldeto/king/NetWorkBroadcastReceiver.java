/*
 * Reloads the game through YAPlatform.context when a connectivity change leaves an active,
 * connected network, so YAPlatform.init must have set that context first.
 */
package com.raldeto.king;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络恢复连接时重新加载游戏数据
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skipping the initial sticky broadcast stops a reload that would come merely from
        // registering the receiver.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                YAPlatform.context.reloadGame();
            }
        }
    }
}
