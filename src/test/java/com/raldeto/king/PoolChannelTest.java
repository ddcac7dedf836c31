/*
 * Exercises the SDK channel through the page's AndroidJS calls with the SDK on. Logins go through
 * a chooser dialog. As the helpers use it, the positive button takes the leyou account path, the
 * neutral button opens the Facebook path and the negative button starts Google sign-in. The tests
 * then check the saved login type, the calls back into the page and the tag-filtered log lines.
 * Further tests cover the two payment routes, start-up handling of owned purchases, role-event
 * tracking and logout.
 */
package com.raldeto.king;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.appsdk.google.util.IabException;
import com.appsdk.google.util.IabHelper;
import com.appsdk.google.util.Purchase;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.raldeto.util.CommonUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PoolChannelTest extends AppTestBase {

    private String type() {
        // Login type saved in the LoginType preferences; null before any login.
        return activity.getSharedPreferences("LoginType", 0).getString("LOGINTYPE", null);
    }

    private String page(String action, int n) {
        // Log counts add up over the whole test, so this waits for the n-th logged bridge call of
        // that action, then returns the current last URL.
        waitFor(() -> logCount(CommonUtil.GAME_TAG, "JSBridge." + action + "(") == n);
        return lastUrl();
    }

    private String facebook(String id, int n) {
        // Neutral on the chooser, with empty text, picks Facebook; the second dialog takes the
        // user id, and positive confirms it.
        js.login();
        answer("", BUTTON_NEUTRAL);
        answer(id, BUTTON_POSITIVE);
        return page("loginSuccess", n);
    }

    private void leyou(String account) {
        js.login();
        // Positive on the chooser logs in through leyou with the typed account.
        answer(account, BUTTON_POSITIVE);
        page("loginSuccess", 1);
    }

    private void pay(String amount, String name, String exchange) {
        // Builds a JavaScript object literal with unquoted keys; the amount stays text, such as
        // 4.35.
        js.pay("{amount:'" + amount + "',productName:'" + name + "',serverID:'1',serverName:'S1',roleName:'Hero',"
                + "exchange:'" + exchange + "'}");
    }

    /** The next activity started for a result, past the permission request. */
    private IntentForResult next() {
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        // Recurses past each entry with request code 200. Every call removes the entry it returns,
        // so skipped entries are consumed, and null means none are left.
        return r != null && r.requestCode == 200 ? next() : r;
    }

    private IntentForResult flow() {
        IntentForResult[] r = new IntentForResult[1];
        // A one-slot array lets the lambda store its result; once a result is found, the
        // short-circuit stops further next calls, which would consume more entries.
        waitFor(() -> r[0] != null || (r[0] = next()) != null);
        return r[0];
    }

    private Map<String, Purchase> owned() {
        try {
            // A new helper reads the same static owned map that the base set-up clears.
            return new IabHelper(null, null).queryInventory().mPurchaseMap;
        } catch (IabException e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void leyouLoginSavesItsType() {
        start(true);
        // No type is saved before the first login.
        assertNull(type());
        leyou("alice");
        assertEquals("leyou", type());
    }

    @Test
    public void facebookLoginIsCheckedThenReusedSilently() {
        start(true);
        js.login();
        answer("", BUTTON_NEUTRAL);
        // Negative on the Facebook id dialog cancels: the cancel is logged and the dialog closes.
        answer("bob", BUTTON_NEGATIVE);
        assertEquals(1, logCount("PoolSdk", "facebook onCancel"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String url = facebook("bob", 1);
        // The login passed to the page carries the id as open_id, along with fb followed by the
        // hex of the id's String.hashCode.
        assertTrue(url.contains("\"open_id\":\"bob\"") && url.contains("fb" + Integer.toHexString("bob".hashCode())));
        assertEquals("facebook", type());
        // A second login reuses the saved Facebook session: loginSuccess arrives again without any
        // new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        js.login();
        page("loginSuccess", 2);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void googleSignInResultIsCheckedThenReusedSilently() {
        start(true);
        js.login();
        // Negative on the chooser starts Google sign-in for a result, with request code 9001.
        answer("", BUTTON_NEGATIVE);
        IntentForResult signIn = flow();
        assertEquals(9001, signIn.requestCode);
        // A canceled result logs the sign-in failure message.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, logCount("PoolSdk", "ApiException:Sign-in failed: no account"));
        js.login();
        answer("", BUTTON_NEGATIVE);
        // The result's id and id_token become open_id and token in the login passed to the page.
        shadowOf(activity).receiveResult(flow().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "carol").putExtra("id_token", "gtok"));
        assertTrue(page("loginSuccess", 1).contains("\"open_id\":\"carol\",\"token\":\"gtok\""));
        assertEquals("google", type());
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The Google session is reused silently, just as with Facebook.
        js.login();
        assertTrue(page("loginSuccess", 2).contains("\"open_id\":\"carol\""));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void leyouUserPaysThroughZalrilinWithTruncatedAmount() {
        start(true);
        leyou("alice");
        // Amounts are truncated to cents, not rounded: 4.35 gives 435 and 4.995 gives 499. Order
        // ids count up within the test.
        pay("4.35", "300 Gems", "100");
        waitFor(() -> logCount("ZalrilinSDK", "pay amount=435 orderId=order1 ") == 1);
        pay("4.995", "300 Gems", "100");
        waitFor(() -> logCount("ZalrilinSDK", "pay amount=499 orderId=order2 ") == 1);
        // Checkout is tracked under the af_ names, with currency USD and the order id as content
        // id.
        assertEquals(1, logCount("AppsFlyer", "event af_initiate_checkout {af_currency=USD, af_content_id=order2}"));
        // No activity was started for a result, so this user's payments never open the Google Play
        // flow.
        assertNull(next());
    }

    @Test
    public void otherUsersPayThroughGooglePlay() {
        // IAB setup fails on this first pay.
        IabHelper.setupFails = true;
        start(true);
        facebook("bob", 1);
        pay("4.99", "Month Card", "1");
        // The failed setup is logged and no purchase flow starts.
        waitFor(() -> logCount("PoolSdk", "IAB set up fail") == 1);
        assertNull(next());
        IabHelper.setupFails = false;
        // A purchase of gem_60 is already owned before the next pay.
        IabHelper.addOwnedPurchase(new Purchase("gem_60", "{}", "sig"));
        pay("4.99", "Month Card", "1");
        IntentForResult buy = flow();
        // By the time the new flow started, the owned gem_60 had been consumed.
        assertTrue(owned().isEmpty());
        // Expects request code 8009, sku month_card for 4.99 Month Card, and the test's second
        // order id as payload.
        assertEquals(8009, buy.requestCode);
        assertEquals("month_card", buy.intent.getStringExtra("sku"));
        assertEquals("order2", buy.intent.getStringExtra("payload"));
        // RESULT_OK with an empty intent carries no purchase, so it is logged as not paid.
        shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, logCount("PoolSdk", "onIabPurchaseFinishedPurchase not paid"));
        pay("0.99", "Other", "1");
        // 0.99 maps to sku gem_60, whatever the product name.
        assertEquals("gem_60", flow().intent.getStringExtra("sku"));
        pay("9.99", "Other", "1");
        // 9.99 finds no sku, so no flow starts.
        waitFor(() -> logCount("PoolSdk", "get skuId error") == 1);
        // Setup failure was logged only once, so the later pays did not run into the failed setup
        // again.
        assertEquals(1, logCount("PoolSdk", "IAB set up fail"));
        assertNull(next());
    }

    @Test
    public void startUpConsumesOnlyPurchasesThePayCheckAccepts() {
        // A purchase with an empty signature fails the pay check at start-up and stays owned.
        IabHelper.addOwnedPurchase(new Purchase("gem_60", "{}", ""));
        start(true);
        waitFor(() -> logCount("PoolSdk", "onResponsefail") == 1);
        assertTrue(owned().containsKey("gem_60"));
        // Added again with a signature, it passes on the next start and is consumed.
        IabHelper.addOwnedPurchase(new Purchase("gem_60", "{}", "sig"));
        start(true);
        waitFor(() -> owned().isEmpty());
    }

    @Test
    public void roleDataIsTrackedUnderFacebookNames() {
        start(true);
        String role = ",roleID:'r1',roleName:'H',serverID:1,serverName:'S'}";
        // Role data of type 1 tracks nothing.
        js.submitExtraData("{dataType:1,roleLevel:'1'" + role);
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
        js.submitExtraData("{dataType:2,roleLevel:'1'" + role);
        js.submitExtraData("{dataType:3,roleLevel:'1'" + role);
        js.submitExtraData("{dataType:4,roleLevel:'9'" + role);
        // Across the four submissions, the role id is set as the tracking user id once.
        assertEquals(1, logCount("AppsFlyer", "customer user id r1"));
        assertEquals(1, logCount("AppEventsLogger", "event fb_mobile_complete_registration"));
        assertEquals(1, logCount("AppsFlyer", "event af_lead null"));
        assertEquals(1, logCount("AppEventsLogger", "event Lead"));
        // Level 9 is tracked as af_level_achieved with its level, but the af_level_achieve event
        // does not fire yet.
        assertEquals(1, logCount("AppsFlyer", "event af_level_achieved {af_level=9}"));
        assertEquals(0, logCount("AppsFlyer", "event af_level_achieve null"));
        // Level 10 fires af_level_achieve, which is logged to Facebook under its PoolEventType
        // name.
        js.submitExtraData("{dataType:4,roleLevel:'10'" + role);
        assertEquals(1, logCount("AppsFlyer", "event af_level_achieve null"));
        assertEquals(1, logCount("AppEventsLogger", "event fb_mobile_achievement_unlocked"));
    }

    @Test
    public void logoutSignsOutOfEveryRoute() {
        start(true);
        facebook("bob", 1);
        // Signs a Google account in directly, so logout has both sessions to clear.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("id", "g1"));
        js.logout();
        page("logoutSuccess", 1);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        // Logout resets the saved login type to leyou.
        assertEquals("leyou", type());
    }
}
