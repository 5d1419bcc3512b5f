// Stand-in for the in-app billing helper and the store's billing service behind it: it answers unpaid (no purchases, no prices, purchases fail) unless a test's own call to setStoreEntryForTest says otherwise.
package com.inapp.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown by the asynchronous calls while another one runs. This stand-in answers at once, so never. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    // What the stand-in store holds, by sku. Both start empty; only setStoreEntryForTest fills them.
    private static final Map<String, Purchase> paidPurchases = new ConcurrentHashMap<>();
    private static final Map<String, String> prices = new ConcurrentHashMap<>();

    private final Context context;
    private final String base64PublicKey;
    private boolean debugLogging;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * For tests only; nothing in the app calls it. Sets what the stand-in store holds for one sku:
     * paid puts a paid, unconsumed purchase of it (reported by the inventory and by a purchase flow
     * for that sku, until it is consumed), and a non-null price makes the inventory report that
     * price. paid false and price null clear the sku again.
     */
    public static void setStoreEntryForTest(String sku, boolean paid, String price) {
        if (paid) {
            paidPurchases.put(sku, new Purchase(sku));
        } else {
            paidPurchases.remove(sku);
        }
        if (price != null) {
            prices.put(sku, price);
        } else {
            prices.remove(sku);
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /** Setup always succeeds. */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // The listener hears success before startSetup returns, with no billing service bound,
        // unlike the real helper.
        listener.onIabSetupFinished(new IabResult(0, "Setup successful (stand-in billing service)"));
    }

    /**
     * Reports at once an inventory with the store's paid purchases and, when details are asked for,
     * the prices the store has for the listed skus.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
            QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        inventory.purchases.putAll(paidPurchases);
        if (querySkuDetails && moreItemSkus != null) {
            for (String sku : moreItemSkus) {
                String price = prices.get(sku);
                if (price != null) {
                    inventory.skuDetails.put(sku, new SkuDetails(price));
                }
            }
        }
        // Reported on the caller's thread before the call returns, while the real helper queries
        // on a worker thread and reports later.
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    /**
     * Nothing is paid here, so the flow ends at once in a failed result with no purchase, unless
     * the store holds a paid purchase of that sku, which is then reported.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        Purchase purchase = paidPurchases.get(sku);
        if (purchase == null) {
            // No purchase screen is started and the listener hears before the call returns, while
            // the real flow reports through handleActivityResult.
            listener.onIabPurchaseFinished(new IabResult(6, "Purchase of " + sku + " not paid (stand-in billing service)"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(0, "Purchase of " + sku + " paid"), purchase);
        }
    }

    /** Consumes the given purchase: the store no longer holds it as paid. */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        paidPurchases.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
    }

    /** No purchase activity is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        if (debugLogging) {
            Log.d("IabHelper", "Disposed.");
        }
    }
}
