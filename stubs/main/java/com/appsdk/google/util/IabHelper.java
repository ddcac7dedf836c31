// Stand-in for the Google Play billing helper: set-up succeeds, a purchase ends unpaid.
package com.appsdk.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    /** Tests set this to make startSetup fail. */
    public static boolean setupFails;
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the only way to own a purchase. */
    public static void addOwnedPurchase(Purchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Answers at once, on the calling thread. The real helper answers only after the billing
        // service connects.
        listener.onIabSetupFinished(new IabResult(!setupFails, setupFails ? "Setup failed" : "Setup successful"));
    }

    public Inventory queryInventory() throws IabException {
        return inventory();
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful"), inventory());
    }

    private static Inventory inventory() {
        Inventory inv = new Inventory();
        inv.mPurchaseMap.putAll(owned);
        return inv;
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener)
            throws IabAsyncInProgressException {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            owned.remove(purchase.getSku());
            results.add(new IabResult(true, "Consumed " + purchase.getSku()));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload)
            throws IabAsyncInProgressException {
        purchaseListener = listener;
        Intent intent = new Intent("com.android.vending.billing.PURCHASE");
        intent.putExtra("sku", sku);
        intent.putExtra("payload", payload);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Any result of the purchase screen ends unpaid. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores all three arguments and always reports an unpaid purchase. The real helper
        // returns a boolean and checks the request code first.
        purchaseListener.onIabPurchaseFinished(new IabResult(false, "Purchase not paid"), null);
    }

    public void disposeWhenFinished() {
        purchaseListener = null;
    }
}
