// Stand-in for Facebook's event logger: logs what it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Only logs; Facebook's logger uploads the event instead.
     */
    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", "event " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", "event " + eventName + " " + parameters);
    }
}
