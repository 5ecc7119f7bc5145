// Stand-in for Google Play in-app billing through the classic IabHelper helper (not served here).
// Setup succeeds; an inventory query lists details for every SKU asked for, priced from this
// stand-in's own table, and owns nothing. A purchase flow ends unpaid (user cancelled) unless a
// test has called approveNextPurchase() first; then that one purchase goes through. No signature
// check is made. All listeners are called synchronously on the calling thread.
package com.solnefen.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.UUID;

public class IabHelper {
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** The stand-in store's prices in yen, given to the SKUs of a query by their position. */
    private static final int[] PRICES = {120, 250, 490, 980, 1960, 4900, 9800};
    private static boolean approveNext;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: lets the next purchase flow go through as paid. */
    public static synchronized void approveNextPurchase() {
        approveNext = true;
    }

    private static synchronized boolean takeApproval() {
        boolean approved = approveNext;
        approveNext = false;
        return approved;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** Details come only when querySkuDetails is true. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        if (querySkuDetails) {
            addDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
            addDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
    }

    private static void addDetails(Inventory inv, String itemType, List<String> skus) {
        if (skus == null) {
            return;
        }
        for (int i = 0; i < skus.size(); i++) {
            String sku = skus.get(i);
            inv.skuMap.put(sku, new SkuDetails(itemType, sku, "\u00a5" + PRICES[i % PRICES.length], "JPY", sku));
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        purchase(ITEM_TYPE_INAPP, sku, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        purchase(ITEM_TYPE_SUBS, sku, listener, extraData);
    }

    private void purchase(String itemType, String sku, OnIabPurchaseFinishedListener listener, String extraData) {
        if (!takeApproval()) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return;
        }
        Purchase purchase = new Purchase(itemType, "order." + UUID.randomUUID(), sku, System.currentTimeMillis(), 0,
                UUID.randomUUID().toString(), extraData);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    public void flagEndAsync() {
    }

    public void dispose() {
    }
}
