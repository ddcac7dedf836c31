// Stand-in for the AppsFlyer tracking SDK: logs what it is given.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private final String uid = UUID.randomUUID().toString();

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    public void setCustomerUserId(String id) {
        Log.i("AppsFlyer", "customer user id " + id);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        // Only logs. The real library sends the event to its servers.
        Log.i("AppsFlyer", "event " + eventName + " " + values);
    }
}
