/*
 * Receives the outcome of the purchase flow launched by PurchaseFlowRunnable. A successful
 * purchase with a non-empty developer payload is verified on a new thread and consumed at the same
 * time. Every failure closes the purchase through Beldelin.purchaseClose with a distinct code: -1
 * empty payload, -7 user cancel, -8 other IapResult error, -4 remote, -5 security, -6 needs
 * update.
 */
package com.beldelin.platform.android.onestore;

import android.text.TextUtils;

import com.beldelin.platform.android.Beldelin;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

final class PurchaseFlowCallback implements PurchaseClient.PurchaseFlowListener {

    final OnestoreIAP iap;

    PurchaseFlowCallback(final OnestoreIAP iap) {
        this.iap = iap;
    }

    @Override
    public final void onSuccess(final PurchaseData purchaseData) {
        System.out.println("launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());

        String payload = purchaseData.getDeveloperPayload();
        // The payload is the orderId___productId string set in PurchaseFlowRunnable; an empty one
        // closes the purchase with -1 instead of verifying.
        if(!TextUtils.isEmpty(payload)) {
            // Verification and consumption run concurrently with no ordering between them;
            // consumeAsync does not wait for the thread.
            VerifyRequest verifyRequest = new VerifyRequest(iap, purchaseData);
            Thread thread = new Thread(verifyRequest);
            thread.start();

            ConsumeCallback consumeCallback = new ConsumeCallback(iap);
            iap.purchaseClient.consumeAsync(iap.apiVersion, purchaseData, consumeCallback);
        } else {
            Beldelin.purchaseClose(-1, "order is wrong.");
        }
    }

    @Override
    public final void onError(final IapResult result) {
        System.out.println("launchPurchaseFlowAsync onError, " + result.toString());
        // Result code 1 is reported as a user cancel (-7), matching the cancelled branch in
        // OnestoreIAP.onActivityResult.
        if(result.equalCode(1)){
            Beldelin.purchaseClose(-7, "purchase:user canceled");
        }else{
            Beldelin.purchaseClose(-8, "launchPurchaseFlowAsync onError, " + result.toString());
        }
    }

    @Override
    public final void onErrorRemoteException() {
        System.out.println("launchPurchaseFlowAsync onError, " + "无法连接ONE store服务 ");
        Beldelin.purchaseClose(-4, "launchPurchaseFlowAsync onError: connect ONE store service failed.");
    }

    @Override
    public final void onErrorSecurityException() {
        System.out.println("launchPurchaseFlowAsync onError, " + "应用状态异常下请求支付 ");
        Beldelin.purchaseClose(-5, "launchPurchaseFlowAsync onError: please install onestore service and client.");
    }

    @Override
    public final void onErrorNeedUpdateException() {
        System.out.println("launchPurchaseFlowAsync onError, " + "需要更新ONE store客户端 ");
        Beldelin.purchaseClose(-6, "launchPurchaseFlowAsync onError: need update ONE store client.");
    }
}
