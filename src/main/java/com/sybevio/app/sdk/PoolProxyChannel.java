/*
 * Connects a game's generic PoolProxy interface to a channel with three login routes (ZalrilinSDK
 * "leyou", Facebook and Google Sign-In) and two payment routes (ZalrilinSDK or Google Play billing
 * through IabHelper). onCreate must run first: it keeps the activity, restores the last login
 * type, sets up all three login providers and billing, and builds the login dialog. Each
 * successful provider login ends in loginCheck, which saves the login type and hands the token to
 * PoolLoginChecker, whose result goes to loginListener. A payment first creates a server order,
 * then either ZalrilinSDK pays, or leftover Play purchases are reported to the pay server and
 * consumed before a new purchase flow starts. trackEvent sends analytics to both AppsFlyer and
 * Facebook.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.appsdk.google.util.IabBroadcastReceiver;
import com.appsdk.google.util.IabException;
import com.appsdk.google.util.IabHelper;
import com.appsdk.google.util.IabResult;
import com.appsdk.google.util.Inventory;
import com.appsdk.google.util.Purchase;
import com.appsdk.sdk.Constant;
import com.appsdk.sdk.ZalrilinSDK;
import com.appsdk.sdk.ZalrilinSDKEventsListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.sybevio.app.sdk.framework.OkHttpClientManager;
import com.sybevio.app.sdk.framework.PoolEventParameterName;
import com.sybevio.app.sdk.framework.PoolEventType;
import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared singleton proxy; as an IabBroadcastListener it is registered in onCreate, once billing
 * setup succeeds, for the Play PURCHASES_UPDATED broadcast.
 */
public class PoolProxyChannel extends PoolProxy implements
        IabBroadcastReceiver.IabBroadcastListener {

    /**
     * onActivityResult sends results with this code to Google Sign-In, RC_PAY_ACTION to IabHelper,
     * and every other code to Facebook's CallbackManager.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_PAY_ACTION = 8009;

    /**
     * Reset to false at each loginCheck and set true only when saveOtherLoginData sees code 1 in
     * the server reply.
     */
    private boolean isBindSuccess = false;
    private static PoolProxyChannel instance;
    /**
     * Filled in onCreate as the configured server URL plus "/service/user/login".
     */
    private String loginUrl = "";
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * One listener shared by ZalrilinSDK init, login and pay; it dispatches on the action code it
     * receives.
     */
    private ZalrilinSDKEventsListener mLeyouFinishListener;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Preference file that saveOtherLoginData writes the bound open_id and login_key into.
     */
    private String mSpFileName = "zalrilin_msdk";
    private CallbackManager mCallbackManager;
    /**
     * Default Facebook LoginButton from the dialog layout, assigned in showLoginDialog. Both the
     * custom Facebook button and the ZalrilinSDK Facebook event click it.
     */
    private LoginButton mFBLoginButton;
    private Activity mContext;
    /**
     * True only after an IabHelper setup reports success; pay runs setup again while it is false.
     */
    private boolean mIsSetupSuccess = false;
    /**
     * Holds "leyou", "google" or "facebook" and picks the route in login(); defaults to "leyou".
     */
    private String lastLoginType = "leyou";
    /**
     * Key inside the LoginType preference file under which the last login type is stored.
     */
    private String LOGINTYPE =  "LOGINTYPE";
    private static final String LOGINTYPE_CACHE = "LoginType";
    /**
     * Both are created in onCreate, and loginCheck and logout write through editor, so they need
     * onCreate to have run.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private AppEventsLogger mAppEventLogger;

    /**
     * Built once by showLoginDialog, dismissed whenever a login result arrives, and released in
     * onDestroy.
     */
    private Dialog mLoginDialog;

    /**
     * Package-private, so other code goes through getInstance.
     */
    PoolProxyChannel() {
    }

    /**
     * Creates the single instance on the first call under a class lock; later calls return the
     * same object.
     */
    public static PoolProxyChannel getInstance() {
        if (instance == null) {
            synchronized (PoolProxyChannel.class) {
                if (instance == null) {
                    instance = new PoolProxyChannel();
                }
            }
        }
        return instance;
    }

    public void getChannelParams() {
    }

    public void onNewIntent(Activity context, Intent intent) {

    }

    public void onPause(Activity context) {

    }

    public void onStop(Activity context) {

    }

    /**
     * Releases what onCreate set up. Nulling mHelper also makes the pending billing setup and
     * inventory callbacks return early, because both check mHelper for null.
     */
    public void onDestroy(Activity context) {
        if (mLoginDialog != null && mLoginDialog.isShowing()){
            mLoginDialog.dismiss();
        }
        mLoginDialog = null;

        if (mBroadcastReceiver != null){
            context.unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = null;

        if (mHelper != null){
            mHelper.disposeWhenFinished();
        }
        mHelper = null;

    }

    public void onConfigurationChanged(Configuration newConfig) {

    }

    public void onRestart(Activity context) {

    }

    public void onResume(Activity context) {

    }

    public void onStart(Activity context) {

    }

    @SuppressWarnings("deprecation")
    public void onCreate(final Activity activity) {
        // loginCheck, consumeAsync and trackEvent use mContext later, so they rely on this
        // assignment.
        mContext = activity;
        mAppEventLogger = AppEventsLogger.newLogger(mContext);
        // Stays false until the asynchronous billing setup below reports success.
        mIsSetupSuccess = false;
        PoolSdkHelper.hasInit = true;
        /* 以下是 配置urL 区域 */
        loginUrl = Constant.getServerUrl(activity) + "/service/user/login";
        preferences = activity.getSharedPreferences(LOGINTYPE_CACHE, Activity.MODE_PRIVATE);
        editor = preferences.edit();
        // On first run nothing is stored yet, so the ZalrilinSDK route is the default.
        lastLoginType = preferences.getString(LOGINTYPE, "leyou");
        PoolSdkLog.logInfo("lastLoginType:" + lastLoginType);
        // 初始化乐游
        ZalrilinSDK.setPortraitWidth(0.9);
        // App id and key come from PoolSdkConfig and are passed straight to ZalrilinSDK.init.
        String leyou_appid = PoolSdkConfig.getConfigByKey("leyou_appid");
        String leyou_appkey = PoolSdkConfig.getConfigByKey("leyou_appkey");

        // LOGIN_ACTION_CODE passes token, open_id and timestamp extras to loginCheck.
        // INIT_SUCCESS_CODE reports callback code 11. The Facebook and Google codes start those
        // providers' flows, so their results come back through the same callbacks as the dialog
        // buttons.
        mLeyouFinishListener = new ZalrilinSDKEventsListener() {
            @Override
            public void onEventDispatch(int actionCode, Intent data) {
                PoolSdkLog.logInfo("code:" + actionCode + ",data:" + data);
                if (actionCode == ZalrilinSDK.LOGIN_ACTION_CODE) {
                    // A null data intent, or a missing timestamp extra that reaches loginCheck's
                    // equals call, throws inside this try and is only printed.
                    try {
                        PoolSdkLog.logInfo("乐游logincheck");
                        dismissDialog();
                        loginCheck(data.getStringExtra("token"),
                                data.getStringExtra("open_id"),
                                data.getStringExtra("timestamp"),
                                "leyou");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (actionCode == ZalrilinSDK.INIT_SUCCESS_CODE){
                    // Posted to the UI thread so callBackListener runs there; code 11 stands for a
                    // finished init.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBackListener.poolSdkCallBack(11, "初始化成功");
                        }
                    });
                }else if (actionCode == ZalrilinSDK.FACEBOOK_LOGIN_CODE){
                    PoolSdkLog.logInfo("js call facebook login");
                    // facebook 登录
                    mFBLoginButton.performClick();
                }else if (actionCode == ZalrilinSDK.GOOGLE_LOGIN_CODE){
                    PoolSdkLog.logInfo("js call google login");
                    // google login
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    // The result comes back through onActivityResult with RC_SIGN_IN and reaches
                    // handleSignInResult.
                    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            }
        };
        // The empty third argument and "sdk" are passed as they stand; later ZalrilinSDK events
        // arrive at mLeyouFinishListener.
        ZalrilinSDK.init(leyou_appid, leyou_appkey, "", activity, "sdk", mLeyouFinishListener);

        //Facebook 登录配置
        mCallbackManager = CallbackManager.Factory.create();
        // Results reach this callback through mCallbackManager.onActivityResult. On success the
        // empty timestamp makes loginCheck use the current time.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // 登录成功
                PoolSdkLog.logInfo("facebook login callback");
                dismissDialog();
                PoolSdkLog.logInfo(loginResult.toString());
                loginCheck(loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId(), "", "facebook");
            }
            @Override
            public void onCancel() {
                // 登录取消
                PoolSdkLog.logInfo("facebook onCancel");
                dismissDialog();
            }
            @Override
            public void onError(FacebookException error) {
                // 登录错误
                PoolSdkLog.logError("facebook error:" + error.getMessage());
                dismissDialog();
            }
        });

        //google 登录配置
        int strId = activity.getResources().getIdentifier("server_client_id", "string", activity.getPackageName());
        String clientId = activity.getResources().getString(strId);
        PoolSdkLog.logInfo("clientId:" + clientId);
        // requestIdToken is what makes account.getIdToken() non-null for loginCheck later.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId) // 此处服务器的client   ID
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        //iap 配置
        String base64EncodedPublicKey = PoolSdkConfig.getConfigByKey("publicKey");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        // Setup runs asynchronously; pay checks mIsSetupSuccess, which this callback sets.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                PoolSdkLog.logError("IabResult:" + result.getMessage());
                if (!result.isSuccess()) {
                    mIsSetupSuccess = false;
                }else {
                    // onDestroy may have nulled mHelper before setup finished; returning avoids
                    // registering a receiver for a disposed helper.
                    if (mHelper == null){
                        return;
                    }

                    mIsSetupSuccess = true;
                    // Registered only after a successful setup; onDestroy unregisters it when it
                    // is non-null.
                    mBroadcastReceiver = new IabBroadcastReceiver(PoolProxyChannel.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    activity.registerReceiver(mBroadcastReceiver, broadcastFilter);
                    // Purchases left over from earlier sessions are queried and settled through
                    // consumeAsync with no listener.
                    queryInventoryAsync();
                }
            }
        });

        /**
         * 创建弹出框
         */
        showLoginDialog(activity);
    }

    /**
     * IabHelper runs one asynchronous operation at a time; if another is running, the query is
     * logged and dropped rather than queued.
     */
    private void queryInventoryAsync(){
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            PoolSdkLog.logError("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * A failed query can pass a null inventory; consumeAsync handles that case.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            PoolSdkLog.logError("onQueryInventoryFinished" + result.getMessage());
            if (mHelper == null){
                PoolSdkLog.logError("onQueryInventoryFinished mHelper is null");
                return;
            }
            PoolSdkLog.logError("Query inventory was successful." + inv);
            consumeAsync(inv, null);
        }
    };

    /**
     * Signals that consumeAsync has finished with pending purchases; startPay continues with the
     * new purchase flow from it.
     */
    public interface ConsumeListener{
        void callback();
    }

    /**
     * Collects every purchase in the inventory and posts each one's original JSON and signature as
     * an array to the pay URL. Only a body of "success" (any case) lets them be consumed, on the
     * UI thread. The listener is called for a null inventory, no purchases, an IO or JSON
     * exception, a non-success reply, or after the multi-consume finishes.
     */
    private void consumeAsync(Inventory inv, final ConsumeListener listener){
        if (inv == null){
            PoolSdkLog.logError("consumeAsync is null");
            if (listener != null){
                listener.callback();
            }
            return;
        }

        // The purchase map field is read directly from the Inventory.
        Map<String, Purchase> mapPurchase = inv.mPurchaseMap;
        Set<String> keys = mapPurchase.keySet();
        if (keys != null && !keys.isEmpty()){
            Iterator<String> iterator = keys.iterator();
            final List<Purchase> listPurchase = new ArrayList<Purchase>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Purchase purchase = mapPurchase.get(key);
                PoolSdkLog.logError("key:" + key + "purchase:" + purchase.getSignature());
                if (purchase != null){
                    listPurchase.add(purchase);
                }
            }

            if (listPurchase.size() > 0){
                try {
                    // An IOException or JSONException from building the URL or body skips the
                    // return and falls through to the final log and listener call.
                    String payUrl = createPayUrl();

                    // With two purchases the body is [{"data":..., "signature":...}, {"data":...,
                    // "signature":...}].
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < listPurchase.size(); i++) {
                        Purchase itemPurchase = listPurchase.get(i);
                        JSONObject itemObject = new JSONObject();
                        itemObject.put("data", itemPurchase.getOriginalJson());
                        itemObject.put("signature", itemPurchase.getSignature());
                        jsonArray.put(itemObject);
                    }

                    PoolSdkLog.logError("confirm post data:" + jsonArray);

                    PoolSdkLog.logError("pay check url:" + payUrl);
                    OkHttpClientManager.getInstance().post(payUrl, jsonArray.toString(), new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            PoolSdkLog.logError("confirm pay error:" + e.getMessage());
                        }

                        @Override
                        public void onResponse(String response) {
                            PoolSdkLog.logError("onResponse" + response);
                            // Any other reply leaves the purchases unconsumed in the Play
                            // inventory.
                            if ("success".equalsIgnoreCase(response)){
                                if (mContext != null){
                                    // Consumption runs on the UI thread through mContext and is
                                    // skipped when mContext is null.
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // 消费所有的
                                                mHelper.consumeAsync(listPurchase, new IabHelper.OnConsumeMultiFinishedListener() {
                                                    @Override
                                                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                                        if (listener != null){
                                                            listener.callback();
                                                        }
                                                    }
                                                });
                                            } catch (IabHelper.IabAsyncInProgressException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }else {
                                if (listener != null){
                                    listener.callback();
                                }
                            }
                        }
                    });
                    // The request has been sent, so return here to skip the fallback listener call
                    // below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        // Reached for an empty purchase map, a map with only null entries, or an exception while
        // preparing the request.
        PoolSdkLog.logError("no purchase handler");
        if (listener != null){
            listener.callback();
        }
    }

    /**
     * Builds the dialog once; the null check under synchronized keeps repeated calls from
     * rebuilding it. Views are found by resource name at runtime, and each custom ImageButton
     * starts one provider: Google via its sign-in intent, Facebook via the default LoginButton,
     * and ZalrilinSDK via its login call.
     */
    private synchronized void showLoginDialog(final Activity activity){
        if (mLoginDialog == null){
            // Uses a full-screen translucent theme with no title bar.
            mLoginDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            int loginLayoutId = activity.getResources().getIdentifier("pool_login_select_layout", "layout", activity.getPackageName());
            LayoutInflater inflater = LayoutInflater.from(activity);
            View loginView = inflater.inflate(loginLayoutId, null);
            int defaultGoogleLoginBtId = activity.getResources().getIdentifier("sign_in_button", "id", activity.getPackageName());
            SignInButton button = loginView.findViewById(defaultGoogleLoginBtId);
            int googleLoginBtId = activity.getResources().getIdentifier("google_login_bt", "id", activity.getPackageName());
            ImageButton googleLoginBt = loginView.findViewById(googleLoginBtId);
            googleLoginBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PoolSdkLog.logError("google login");
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });

            int defaultFacebookLoginId = activity.getResources().getIdentifier("login_button", "id", activity.getPackageName());
            LoginButton defaultFacebookLoginBt = loginView.findViewById(defaultFacebookLoginId);
            int facebookLoginBtId = activity.getResources().getIdentifier("facebook_login_bt", "id", activity.getPackageName());
            ImageButton facebookLoginBt = loginView.findViewById(facebookLoginBtId);
            // Kept so the ZalrilinSDK FACEBOOK_LOGIN_CODE event can start the same Facebook flow.
            mFBLoginButton = defaultFacebookLoginBt;
            facebookLoginBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Facebook result comes back through onActivityResult to mCallbackManager
                    // and the callback registered in onCreate.
                    defaultFacebookLoginBt.performClick();
                }
            });

            int leyouLoginBtId = activity.getResources().getIdentifier("leyou_login_bt", "id", activity.getPackageName());
            ImageButton leyouLoginBt = loginView.findViewById(leyouLoginBtId);
            leyouLoginBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PoolSdkLog.logError("点击乐游登陆");
                    // The result arrives at mLeyouFinishListener as LOGIN_ACTION_CODE.
                    ZalrilinSDK.login(1111, mLeyouFinishListener, activity);
                }
            });
            mLoginDialog.setContentView(loginView);
        }
    }

    /**
     * Only hides the dialog, so it stays available for reuse until onDestroy.
     */
    private void dismissDialog(){
        if (mLoginDialog != null && mLoginDialog.isShowing()){
            mLoginDialog.dismiss();
        }
    }

    @Override
    public void login(Activity activity, String custom) {

        // loginCheck attaches this value to the login info as its custom field.
        loginCustomString = custom;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A Facebook session counts only if a token exists and has not expired.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // For Google any last signed-in account counts; no expiry is checked here.
        boolean isGoogleLoginCache = account != null;
        PoolSdkLog.logError("login lastLoginType:" + lastLoginType);
        // The saved login type chooses the route. Google or Facebook are reused silently only
        // while a cached account or an unexpired token exists; otherwise, and for any unknown
        // type, the ZalrilinSDK login is shown.
        if (lastLoginType.equals(LOGINTYPE_LEYOU)){
            ZalrilinSDK.login(1111, mLeyouFinishListener, activity);
        }else if (lastLoginType.equals(LOGINTYPE_GOOGLE)){
            if (isGoogleLoginCache){
                PoolSdkLog.logInfo("google already login");
                loginCheck(account.getIdToken(), account.getId(), "", LOGINTYPE_GOOGLE);
            } else {
                ZalrilinSDK.login(1111, mLeyouFinishListener, activity);
            }
        }else {
            if (isLoggedIn){
                PoolSdkLog.logInfo("facebook already login");
                loginCheck(accessToken.getToken(), accessToken.getUserId(), "", LOGINTYPE_FACEBOOK);
            }else {
                ZalrilinSDK.login(1111, mLeyouFinishListener, activity);
            }
        }


    }

    /**
     * These strings are the stored login types and the values passed to loginCheck; "leyou"
     * matches the default in onCreate.
     */
    private static final String LOGINTYPE_GOOGLE = "google";
    private static final String LOGINTYPE_LEYOU = "leyou";
    private static final String LOGINTYPE_FACEBOOK = "facebook";

    /**
     * Records an AppsFlyer login event, saves the login type so the next login() takes the same
     * route, and fills a PoolLoginInfo for PoolLoginChecker. On success the server's "other" data
     * goes to saveOtherLoginData before loginListener. timestamp must be non-null, because equals
     * is called on it.
     */
    private void loginCheck(String token, String openid, String timestamp, String logintype) {
        AppsFlyerLib.getInstance().trackEvent(mContext, "af_login", null);
        PoolSdkLog.logError("loginCheck:"+logintype);
        lastLoginType = logintype;
        editor.putString(LOGINTYPE, logintype);
        // commit writes synchronously, so the type is saved before the check starts.
        editor.commit();
        PoolLoginInfo info = createLoginInfo();
        info.setToken(token);
        //需要modify timestamp，如果没有传timestamp的话，用ative的timestamp，否则用传进来的
        if (timestamp.equals("")) {
            // An empty timestamp is replaced with System.currentTimeMillis() as a decimal string.
            info.setTimestamp("" + System.currentTimeMillis());
        } else {
            info.setTimestamp(timestamp);
        }

        // pay later passes sdkUserId to PoolPayCreateOrder as the user ID.
        sdkUserId = openid;
        info.setOpenId(openid);
        info.setCustom(loginCustomString);
        info.setUserName("");// account没什么用，放空
        // The request's "other" field carries the login type. On success the server's "other" is
        // parsed as JSON in saveOtherLoginData.
        info.setOther(logintype);

        // Reset so that a bind result from an earlier login does not carry over.
        isBindSuccess = false;
        PoolLoginChecker loginCheck = new PoolLoginChecker(info, new PoolLoginListener() {

            @Override
            public void onLoginSuccess(PoolLoginInfo info) {
                String otherLoginData = info.getOther();
                saveOtherLoginData(otherLoginData);
                loginListener.onLoginSuccess(info);

            }

            @Override
            public void onLoginFailed(String msg) {
                loginListener.onLoginFailed(msg);
            }
        });

        loginCheck.startCheck();
    }

    /**
     * Only a response with code 1 marks the account as bound and stores openid and login_key in
     * the zalrilin_msdk preferences. The write is skipped when the activity is missing or finishing.
     */
    private void saveOtherLoginData(String otherLoginData) {
        JSONObject jb;
        try {
            // A null or non-JSON string throws JSONException, which is logged. isBindSuccess is
            // set before openid and login_key are read, so if either is missing it stays true
            // while nothing is stored.
            jb = new JSONObject(otherLoginData);
            int code = jb.getInt("code");
            if (code == 1){
                isBindSuccess = true;

                String leyouOpenId = jb.getString("openid");
                String leyouLoginKey = jb.getString("login_key");

                if (mContext != null && !mContext.isFinishing()){
                    SharedPreferences sp = mContext.getSharedPreferences(mSpFileName ,Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();

                    edit.putString("open_id" , leyouOpenId);
                    edit.putString("login_key" , leyouLoginKey);

                    edit.commit();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PoolSdkLog.logError("saveOtherLoginData error:" + e.getMessage());
        }

    }

    /**
     * Treats the order's products string as a JSON object mapping SKU ids to {"amount", "name"}.
     * It collects keys whose amount matches the payment amount as a case-insensitive string. One
     * match is returned; with several, the first whose name equals productName wins; otherwise
     * null. Example: a→{0.99,x}, b→{0.99,y} with amount "0.99" and name "y" returns "b".
     */
    private String getProductIdByAmountAndProductName(PoolPayOrderInfo orderInfo,
                                                      PoolPayInfo payInfo) {
        //生成product 映射表
        String products = orderInfo.getProducts();
        String postAmount = payInfo.getAmount();
        String productName = payInfo.getProductName();
        try {
            JSONObject jsonObject = new JSONObject(products);
            Iterator<String> iterator = jsonObject.keys();
            List<String> list = new ArrayList<String>();
            while (iterator.hasNext()){
                String key = iterator.next();
                JSONObject item = jsonObject.getJSONObject(key);
                String amount = item.getString("amount");
                // The match is textual, so "0.99" does not match "0.990".
                if (postAmount.equalsIgnoreCase(amount)){
                    list.add(key);
                }
            }

            if (list.size() > 0) {
                if (list.size() == 1){
                    return  list.get(0);
                }

                for (int i = 0 ; i < list.size(); i++){
                    JSONObject item = jsonObject.getJSONObject(list.get(i));
                    String name = item.getString("name");
                    if (productName != null && productName.equals(name)){
                        return  list.get(i);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on no match, several matches with no matching name, or a JSON error; pay treats
        // null as a failure.
        return null;
    }

    /**
     * Starts a Play purchase with RC_PAY_ACTION and the order's query id as the extra data. When
     * it finishes, the inventory is queried again and everything found is reported and consumed,
     * whether or not the purchase succeeded.
     */
    private void startLaunchPurchaseFlow(final Activity activity, final String skuId, final PoolPayOrderInfo poolOrderInfo){
        try {
            mHelper.launchPurchaseFlow(activity, skuId, RC_PAY_ACTION,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            try {
                                consumeAsync(mHelper.queryInventory(), null);
                            } catch (IabException e) {
                                e.printStackTrace();
                            }
                            PoolSdkLog.logError("onIabPurchaseFinished" + result.getMessage());
                            PoolSdkLog.logError("onIabPurchaseFinished Info" + purchase);
                        }
                    }, poolOrderInfo.getQueryId());
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Settles leftover purchases before launching, because an owned, unconsumed item cannot be
     * bought again. If the inventory query throws IabException, the purchase is launched directly;
     * an IllegalStateException ends the payment with only a log.
     */
    private void startPay(final Activity activity, final PoolPayOrderInfo poolOrderInfo, final String skuId){
        try {
            consumeAsync(mHelper.queryInventory(), new ConsumeListener() {
                @Override
                public void callback() {
                    startLaunchPurchaseFlow(activity, skuId, poolOrderInfo);
                }
            });
        } catch (IabException e) {
            e.printStackTrace();
            PoolSdkLog.logError("pay exception error"+ e.getMessage());
            startLaunchPurchaseFlow(activity, skuId, poolOrderInfo);
        } catch (IllegalStateException e){
            e.printStackTrace();
            PoolSdkLog.logError("pay exception error"+ e.getMessage());
        }

    }
    
    /**
     * Attaches the AppsFlyer UID to the payment, then creates a server order for sdkUserId. A
     * created order logs a checkout event and picks the payment route; a failed one reports to
     * payListenter.
     */
    @Override
    public void pay(final Activity activity , final PoolPayInfo poolPayInfo) {
        poolPayInfo.setOtherInfo(AppsFlyerLib.getInstance().getAppsFlyerUID(activity.getApplicationContext()));
        PoolPayCreateOrder createOrder = new PoolPayCreateOrder(poolPayInfo,sdkUserId,createPayCreateOrderUrl());
        createOrder.createOrder(activity, new PoolPayOrderListener() {
            @Override
            public void onCreateOrderSuccess(final PoolPayOrderInfo poolPayOrderInfo) {
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_content_id", poolPayOrderInfo.getQueryId());
                eventValues.put("af_currency", PoolSdkConfig.getConfigByKey("currency"));
                trackEvent(mContext, "af_initiate_checkout", eventValues);

                PoolSdkLog.logError("otherinfo:" + poolPayOrderInfo.getOther());

                // A non-empty "other" field from the order server sends the payment through
                // ZalrilinSDK instead of Google Play. Calling equals on the value means it must not
                // be null.
                if (!poolPayOrderInfo.getOther().equals("")){
                    String serverId = poolPayInfo.getServerID();
                    String roleName = poolPayInfo.getRoleName();
                    String orderId = poolPayOrderInfo.getQueryId();
                    // The amount is converted from its decimal text and then truncated. Example:
                    // post amount "4.99" with exchange "100" gives 499.00, so 499 is passed; 4.995
                    // would give 499.5 and also 499.
                    BigDecimal amountBig = BigDecimal.valueOf(Double.valueOf(poolPayOrderInfo.getPostAmount()));
                    BigDecimal rateBig = BigDecimal.valueOf(Double.valueOf(poolPayInfo.getExchange()));
                    int amountInt = amountBig.multiply(rateBig).intValue();
                    PoolSdkLog.logInfo("amountBig:" + amountBig + "rateBig:" + rateBig + "amountInt:" + amountInt);
                    // 12 is passed as it stands, along with the converted integer amount and the
                    // order id.
                    ZalrilinSDK.pay(12, serverId, poolPayInfo.getServerName(), roleName, amountInt, orderId, mLeyouFinishListener, activity);
                }else {
                    final String skuId = getProductIdByAmountAndProductName(poolPayOrderInfo, poolPayInfo);
                    // With no matching SKU, the payment ends here after a log.
                    if (TextUtils.isEmpty(skuId)){
                        PoolSdkLog.logError("get skuId error");
                        return;
                    }

                    // Reuses a successful setup; otherwise setup is tried again once for this
                    // payment before paying.
                    if (mIsSetupSuccess){
                        startPay(activity, poolPayOrderInfo, skuId);
                    }else {
                        //连接
                        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                            public void onIabSetupFinished(IabResult result) {
                                if (result.isSuccess()){
                                    mIsSetupSuccess = true;
                                    startPay(activity, poolPayOrderInfo, skuId);
                                }else {
                                    mIsSetupSuccess = false;
                                    PoolSdkLog.logError("IAB set up fail");
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onCreateOrderFailed(String msg) {
                if (payListenter != null){
                    payListenter.onPayFailed(poolPayInfo.getCustom(), msg);
                }
            }
        });
    }

    /**
     * callType "2" (role created) sets the AppsFlyer customer user id to the role id and logs a
     * registration. "1" logs af_lead. "3" logs the reached level, plus af_level_achieve when the
     * level equals the configured toLevel. Other values log nothing.
     */
    @Override
    public void submitRoleData(Activity activity , PoolRoleInfo info) {

        String callType = info.getCallType();

        if (callType.equals("2")) { //角色创建
            AppsFlyerLib.getInstance().setCustomerUserId(info.getRoleID());
            trackEvent(activity.getApplicationContext(), "af_registration", null);

        } else if (callType.equals("1")) { //角色进入
            trackEvent(mContext, "af_lead", null);
        } else if (callType.equals("3")) { //角色升级
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_level", info.getRoleLevel());
            // Called on AppsFlyerLib directly, so this event is not mirrored to Facebook the way
            // trackEvent does.
            AppsFlyerLib.getInstance().trackEvent(mContext, "af_level_achieved", eventValues);

            String level = info.getRoleLevel();
            String toLevel = PoolSdkConfig.getConfigByKey("toLevel" );
            if (level != null && level.equals(toLevel)) {
                trackEvent(mContext.getApplicationContext(), "af_level_achieve", null);
            }
        }
    }

    /**
     * Returning true tells callers that this channel supports logout().
     */
    @Override
    public boolean hasLogout() {
        return true;
    }

    /**
     * Builds a confirm dialog that reports 1 to exitDialogListener on confirm and -1 on cancel.
     */
    private void exitDialog(Activity mActivity){
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(mActivity);
        exitDialog.setTitle("确定要退出游戏吗？");
        exitDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(1, "退出成功");
            }
        });
        exitDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(-1, "取消退出");
            }
        });
        exitDialog.show();
    }

    /**
     * Returning false tells callers this channel provides no exit dialog of its own.
     */
    @Override
    public boolean hasExitDialog() {
        return false;
    }

    @Override
    public void showExitDialog(Activity mActivity) {
        return;
    }

    @Override
    public void logout(Activity activity) {
        PoolSdkLog.logInfo("调用注销接口");
        // Facebook and Google sessions are cleared, so login()'s cached-session checks no longer
        // apply to them.
        LoginManager.getInstance().logOut();
        if (mGoogleSignInClient != null){
            mGoogleSignInClient.signOut();
        }

        // After logout, the next login() always falls back to the ZalrilinSDK login.
        editor.putString(LOGINTYPE, LOGINTYPE_LEYOU);
        editor.commit();
        lastLoginType = LOGINTYPE_LEYOU;
        // Success is reported right away; the Task returned by Google signOut is not awaited.
        logoutListener.onLogoutSuccess();
    }

    /**
     * Hides the dialog, then reads the account from the finished task. getResult throws
     * ApiException on a failed or cancelled sign-in; that case is only logged and reaches no
     * listener.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        dismissDialog();
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            PoolSdkLog.logError("ID:" + account.getId());
            // getIdToken is available because onCreate requested an ID token for the configured
            // client id.
            loginCheck(account.getIdToken(), account.getId(), "", LOGINTYPE_GOOGLE);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            e.printStackTrace();
            PoolSdkLog.logError("ApiException:" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        PoolSdkLog.logError("onActivityResult:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }else if (requestCode == RC_PAY_ACTION){
            PoolSdkLog.logError("pay call back" + data);
            // IabHelper matches the code and calls the OnIabPurchaseFinishedListener given in
            // startLaunchPurchaseFlow.
            mHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            // Facebook's CallbackManager triggers the callback registered in onCreate; it is null
            // if onCreate has not run.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void switchAccount(Activity activity) {

    }

    /**
     * Returning false tells callers there is no account switch, matching the empty switchAccount.
     */
    @Override
    public boolean hasSwitchAccount() {
        return false;
    }

    /**
     * Returning false tells callers there is no channel center, matching the empty
     * openChannelCenter.
     */
    @Override
    public boolean hasChannelCenter(Activity activity) {
        return false;
    }

    @Override
    public void openChannelCenter(Activity activity) {

    }

    /**
     * Called for Play purchase-update broadcasts; it only logs, because pending purchases are
     * handled after setup and after each purchase flow.
     */
    @Override
    public void receivedBroadcast() {
        PoolSdkLog.logError("receivedBroadcast");
    }

    //AppsFlyer 接口实现
    @Override
    public void trackEvent(Context context, String eventType, Map<String, Object> eventValue) {

        Log.e("trackEvent", "eventType:" +eventType);
        if (eventValue != null){
            Log.e("trackEvent", eventValue.toString());
        }else {
            Log.e("trackEvent", "eventValue null");
        }

        //af打点，调用正常
        AppsFlyerLib.getInstance().trackEvent(context, eventType, eventValue);

        String facebookEventType = PoolEventType.mFacebookEventTypeMap.get(eventType);

        if (eventValue == null){
            mAppEventLogger.logEvent(facebookEventType);
        }else {
            Bundle bundle = new Bundle();
            Set<String> keyIterable = eventValue.keySet();
            for (String key : keyIterable){
                Object value = eventValue.get(key);
                // Every value is turned into text by concatenation, so 5 becomes "5" and null
                // becomes "null".
                bundle.putString(PoolEventParameterName.mFacebookEventParameterNameMap.get(key),"" + value);
            }

            mAppEventLogger.logEvent(facebookEventType, bundle);
        }
    }

}
