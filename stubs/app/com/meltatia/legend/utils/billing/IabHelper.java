/*
 * Stand-in for in-app billing (the store can't be had here). It answers as a store would for a
 * user who has bought nothing: setup succeeds, the inventory holds no purchase, and the purchase
 * flow, started as the store's purchase screen, ends unpaid whatever that screen returns. The
 * store's answers come a moment later on the main thread, as a service's would.
 */
package com.meltatia.legend.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final String ACTION_PURCHASE = "com.meltatia.legend.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";
    private static final long STORE_DELAY_MS = 200;

    /**
     * The store's record of what was bought. Only tests write to it.
     */
    static final Set<String> ownedSkus = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private int purchaseRequestCode = -1;
    private String purchaseSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        new Inventory(new HashSet<>(ownedSkus)));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku), requestCode);
    }

    /**
     * Takes the purchase screen's result. The store records no purchase, so the flow ends unpaid.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (ownedSkus.contains(purchaseSku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseSku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        }
        return true;
    }

    public void dispose() {
        disposed = true;
    }

    private void answer(final Runnable answer) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                        if (!disposed) {
                    answer.run();
                }
            }
        }, STORE_DELAY_MS);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
