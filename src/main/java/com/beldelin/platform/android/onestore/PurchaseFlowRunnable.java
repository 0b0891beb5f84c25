/*
 * Launches the ONE store purchase flow for an order already created on the Beldelin backend.
 * PurchaseOrderCallback posts it to the UI thread, and it reads the activity, product and payload
 * captured there.
 */
package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.Beldelin;

final class PurchaseFlowRunnable implements Runnable {

    final PurchaseOrderCallback parent;
    final String orderId;

    PurchaseFlowRunnable(final PurchaseOrderCallback callback, final String orderId) {
        this.parent = callback;
        this.orderId = orderId;
    }

    @Override
    public final void run() {
        PurchaseFlowCallback purchaseFlowCallback = new PurchaseFlowCallback(parent.iap);
        // For orderId "A1" and product id "P9" the developer payload is "A1___P9";
        // PurchaseFlowCallback treats an empty payload as an invalid order.
        String developerPayload = orderId + "___" + Beldelin.getProductId();
        // Request code 1000 must match the purchase branch in OnestoreIAP.onActivityResult.
        parent.iap.purchaseClient.launchPurchaseFlowAsync(parent.iap.apiVersion, parent.activity,
                1000, parent.productId, parent.payload, parent.iap.productType,
                developerPayload, "", false, purchaseFlowCallback);
    }
}
