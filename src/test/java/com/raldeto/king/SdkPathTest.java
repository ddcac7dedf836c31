/*
 * Drives the activity through its channel SDK paths under Robolectric. It checks each result in
 * one of three places: the log, the newest dialog, or the JavaScript call the page receives. Each
 * test begins with the inherited start, then works through the inherited js, answer, waitForJS and
 * logCount helpers. The private helpers here read the log order, the newest dialog and the billing
 * receivers registered on the application. Static state, such as IabHelper.setupFails, is set here
 * and is read by the next activity that starts.
 */
package com.raldeto.king;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.appsdk.google.util.IabBroadcastReceiver;
import com.appsdk.google.util.IabHelper;
import com.raldeto.sdk.ReportParams;
import com.raldeto.sdk.U8SDK;
import com.raldeto.sdk.U8UserAdapter;
import com.raldeto.util.CommonUtil;
import com.sybevio.app.sdk.framework.PoolSdkConfig;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class SdkPathTest extends AppTestBase {

    /**
     * A full pay request. The custom value c1 is the one the pay test expects payFailed to carry
     * back to the page.
     */
    private static final String PAY = "{\"amount\":\"4.99\",\"productId\":\"p1\",\"productName\":\"Gem\",\"serverID\":\"7\","
            + "\"serverName\":\"S7\",\"roleID\":\"r1\",\"roleName\":\"Bob\",\"roleLevel\":\"5\",\"exchange\":\"100\",\"custom\":\"c1\"}";

    /**
     * Gives the index of the first log entry whose message contains part, or -1 if none does. A -1
     * makes the ordering check in the first test fail, because created must be 0 or more and must
     * come before the others.
     */
    private int at(String part) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).msg.contains(part)) return i;
        }
        return -1;
    }

    /**
     * Returns null when no dialog has been shown yet. A newest dialog that is not an AlertDialog
     * throws ClassCastException.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * ZalrilinSDK.login titles its account dialog LeYou, so the tests read a title of LeYou as
     * that login dialog being open.
     */
    private String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /**
     * Counts only IabBroadcastReceiver registrations, so other receivers the app registers do not
     * change the number. The lifecycle test expects 1 after start and 0 after destroy.
     */
    private int iabReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof IabBroadcastReceiver) n++;
        }
        return n;
    }

    @Test
    public void channelIsFetchedOnlyAfterTheLeYouInitSucceeds() {
        start(true);
        // Each index is the first match in the log. So created < inited < fetched shows that the
        // channel fetch waited for init code 100.
        int created = at("lastLoginType:leyou"), inited = at("code:100"), fetched = at("channelUrl:");
        assertTrue(created >= 0 && created < inited && inited < fetched);
        // Exactly one fetch is made, and it goes to the local server on port 18080.
        assertEquals(1, logCount(CommonUtil.GAME_TAG, "channelUrl:http://localhost:18080/server/leyou_gp/channel.json?"));
        assertEquals("leyou_gp", YAPlatform.getChannelKey());
    }

    @Test
    public void leYouLoginIsCheckedAndBoundAndAnEmptyAccountRefused() {
        start(true);
        js.login();
        answer("alice", BUTTON_POSITIVE);
        assertTrue(waitForJS("loginSuccess").contains("\"open_id\":\"alice\""));
        SharedPreferences sp = activity.getSharedPreferences("zalrilin_msdk", 0);
        assertEquals("alice", sp.getString("open_id", null));
        // The expected key follows the shown code. ZalrilinSDK turns account alice into the token
        // "ly" + hex of its hashCode. GameServer answers with "lk" + hex of that token's hashCode,
        // and the app stores that value as login_key.
        assertEquals("lk" + Integer.toHexString(("ly" + Integer.toHexString("alice".hashCode())).hashCode()),
                sp.getString("login_key", null));
        js.login();
        assertEquals("LeYou", title());
        // An empty account makes ZalrilinSDK send an empty token. GameServer's login check refuses
        // it with the message token is empty.
        answer("", BUTTON_POSITIVE);
        assertTrue(waitForJS("loginFailed").contains("token is empty"));
    }

    @Test
    public void logoutSwitchLoginAndExit() {
        start(true);
        js.login();
        // Neutral is the Facebook button of the LeYou dialog. The next answer fills the user id
        // dialog that LoginButton opens.
        answer("", BUTTON_NEUTRAL);
        answer("bob", BUTTON_POSITIVE);   // Facebook's user id dialog
        assertTrue(waitForJS("loginSuccess").contains("\"open_id\":\"bob\""));
        js.logout();
        waitForJS("logoutSuccess");
        js.login();
        assertEquals("LeYou", title());
        AlertDialog first = dialog();
        // Dismissed first, so the checks below can tell that switchLogin opens a new dialog rather
        // than leaving the old one.
        first.dismiss();
        js.switchLogin();
        // Two logoutSuccess calls in total: one from the logout above and one from switchLogin.
        assertEquals(2, logCount(CommonUtil.GAME_TAG, "JSBridge.logoutSuccess("));
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
        // The activity stays alive through login, logout and switchLogin, and only exit finishes
        // it.
        assertFalse(activity.isFinishing());
        js.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheFourLoginMethodsAreSupported() {
        start(true);
        for (String m : new String[]{"login", "switchLogin", "logout", "exit"}) assertTrue(js.isSupportMethod(m));
        // An empty method name is refused too.
        for (String m : new String[]{"pay", "submitExtraData", "showAccountCenter", "trackEvent", ""}) assertFalse(js.isSupportMethod(m));
    }

    @Test
    public void payGoesToTheChannelAndAFailedOrderReachesThePage() {
        start(true);
        js.pay(PAY);
        // No login has happened, and the message matches what GameServer's order gives for a
        // user_id it never saw at login check. The page gets that message with custom c1 from PAY.
        assertEquals("javascript:game.JSBridge.payFailed({\"custom\":\"c1\",\"msg\":\"user not logged in\"})", waitForJS("payFailed"));
    }

    @Test
    public void lifecycleReachesTheChannelOnlyWithTheSdk() {
        start(false);
        // With start(false), neither an activity result nor a full lifecycle may produce a single
        // PoolSdk log line.
        activity.onActivityResult(7, -1, null);
        controller.newIntent(new Intent()).pause().stop().restart().resume().pause().stop().destroy();
        assertTrue(ShadowLog.getLogsForTag("PoolSdk").isEmpty());
        start(true);
        // One billing receiver is registered after start(true).
        assertEquals(1, iabReceivers());
        activity.onActivityResult(7, -1, null);
        assertEquals(1, logCount("PoolSdk", "onActivityResult:7,resultCode:-1"));
        controller.pause().stop().destroy();
        // Destroy unregisters the billing receiver, bringing the count back to 0.
        assertEquals(0, iabReceivers());
        IabHelper.setupFails = true;   // the next activity registers no billing receiver
        start(true);
        // The test passes only if this teardown does not throw when no billing receiver was
        // registered.
        controller.pause().stop().destroy();
    }

    @Test
    public void userForwardsTrackEventSetupAndAccountCenter() {
        start(true);
        U8UserAdapter user = U8SDK.getInstance().getUser();
        user.trackEvent(new ReportParams("af_login", Collections.<String, Object>singletonMap("af_level", "3")));
        // AppsFlyerLib logs the event name followed by the map's toString, so a one-entry map
        // reads {af_level=3}.
        assertEquals(1, logCount("AppsFlyer", "event af_login {af_level=3}"));
        user.setupWithParams("{\"k1\":\"v1\"}");
        // Keys from the JSON given to setupWithParams become readable through
        // PoolSdkConfig.getConfigByKey.
        assertEquals("v1", PoolSdkConfig.getConfigByKey("k1"));
        // Cleared so the null check below sees only what showAccountCenter starts.
        shadowOf(activity).clearNextStartedActivities();
        user.showAccountCenter();
        // showAccountCenter must open neither a dialog nor an activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
