/*
 * Adapts the U8 user interface to LeYouSDK. The constructor initializes the LeYouSDK singleton
 * with the U8SDK parameters. Each other override except isSupportMethod forwards to that same
 * singleton, passing the stored activity to login and trackEvent.
 */
package com.raldeto.sdk;

import android.support.v4.app.FragmentActivity;

import com.raldeto.sdk.utils.Arrays;

import java.util.Map;

public class LeYouUser extends U8UserAdapter {
    /**
     * Names that isSupportMethod checks against. Only these four are listed, though more calls are
     * overridden below.
     */
    private String[] supportedMethods = {
            "login", "switchLogin", "logout", "exit"
    };


    private FragmentActivity context;

    public LeYouUser(FragmentActivity context) {
        this.context = context;
        // Runs in the constructor, so initialization happens before any other method can be called
        // on this instance.
        LeYouSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public void setupWithParams(String param) {
        LeYouSDK.getInstance().setupWithParams(param);
    }

    @Override
    public void login() {
        LeYouSDK.getInstance().login(context);
    }

    @Override
    public void switchLogin() {
        LeYouSDK.getInstance().switchLogin();
    }

    @Override
    public void logout() {
        LeYouSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        LeYouSDK.getInstance().exitSDK();
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        LeYouSDK.getInstance().submitExtraData(extraData);
    }

    @Override
    public void trackEvent(ReportParams params) {
        LeYouSDK.getInstance().trackEvent(context, params);
    }

    @Override
    public void showAccountCenter(){
        LeYouSDK.getInstance().showAccountCenter();
    }

    @Override
    public void callFunc(String methodName, Map params){
        LeYouSDK.getInstance().callFunc(methodName, params);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // "showAccountCenter" is not in supportedMethods, so its result depends on Arrays.contain,
        // even though this class overrides it.
        return Arrays.contain(supportedMethods, methodName);
    }

    @Override
    public String getGameSubKey(){
        return LeYouSDK.getInstance().getGameSubKey();
    }

}
