package com.beldelin.platform.android.onestore;

import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.onestore.iap.api.PurchaseData;

/**
 * Has the server verify a purchase against its order, the developer payload's part before "___",
 * and closes the purchase with 0 when accepted, -2 when refused or unreachable.
 */
final class VerifyRequest implements Runnable {

    final OnestoreIAP iap;
    final PurchaseData purchaseData;

    VerifyRequest(final OnestoreIAP iap, final PurchaseData purchaseData) {
        this.iap = iap;
        this.purchaseData = purchaseData;
    }

    @Override
    public final void run() {
        Bundle params = new Bundle();
        params.putString("order_id", purchaseData.getDeveloperPayload().split("___")[0]);
        params.putString("purchase", purchaseData.getOriginalJson());
        params.putString("signature", purchaseData.getSignature());
        Beldelin.request("verify", params, new Beldelin.GetOrderListener() {
            @Override
            public void onComplete(int code, String msg, BeldelinDataEntity data) {
                Beldelin.purchaseClose(code == 0 ? 0 : -2, msg);
            }
        });
    }
}
