// Stand-in for the LeYou SDK's settings.
package com.appsdk.sdk;

import android.content.Context;

public class Constant {
    public static String getServerUrl(Context context) {
        return "http://localhost:18080/leyou";
    }
}
