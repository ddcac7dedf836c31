/*
 * Channel-neutral user API that U8SDK.getUser returns and that U8SDK.init fills with LeYouUser.
 * YAPlatform drives it from JS, and callFunc carries named extra operations such as "pay" with a
 * parameter map.
 */
package com.raldeto.sdk;

import java.util.Map;

/** User plug-in of one channel SDK. */
public abstract class U8UserAdapter {
    public abstract void setupWithParams(String param);

    public abstract void login();

    public abstract void switchLogin();

    public abstract void logout();

    public abstract void exit();

    public abstract void submitExtraData(UserExtraData extraData);

    public abstract void trackEvent(ReportParams params);

    public abstract void showAccountCenter();

    public abstract void callFunc(String methodName, Map params);

    public abstract boolean isSupportMethod(String methodName);

    public abstract String getGameSubKey();
}
