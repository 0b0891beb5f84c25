/*
 * Processes in-app purchases already owned when initialization succeeds, as queried from
 * BillingSupportedCallback. Each returned in-app purchase is handed to a VerifyRequest on its own
 * thread and consumed in parallel, the same handling PurchaseFlowCallback gives a new purchase.
 * Auto-renewing results are accepted but nothing is done with them, and every error callback only
 * logs.
 */
package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.List;

final class QueryPurchaseCallback implements PurchaseClient.QueryPurchaseListener  {

    final OnestoreIAP iap;

    QueryPurchaseCallback(final OnestoreIAP iap) {
        this.iap = iap;
    }

    @Override
    public final void onSuccess(final List<PurchaseData> purchaseDataList, final String type) {
        // purchaseDataList.toString() is called before the null check below, so a null list throws
        // here.
        System.out.println("queryPurchasesAsync onSuccess, " + purchaseDataList.toString());

        if( IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(type) ) {
            if(purchaseDataList != null && purchaseDataList.size() > 0) {
                // One new thread and one consume call are started per purchase; with three pending
                // purchases, three verifications and three consumes run at once.
                for( PurchaseData purchaseData: purchaseDataList ) {
                    VerifyRequest verifyRequest = new VerifyRequest(iap, purchaseData);
                    Thread thread = new Thread(verifyRequest);
                    thread.start();

                    ConsumeCallback consumeCallback = new ConsumeCallback(iap);
                    iap.purchaseClient.consumeAsync(iap.apiVersion, purchaseData, consumeCallback);
                }
            }
        } else if( IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(type) ) {
        }
    }

    /**
     * Errors are only logged and are not reported to the init callback, which already received 0
     * before this query ran.
     */
    @Override
    public final void onErrorRemoteException() {
        BeldelinUtil.logd("Beldelin.onestore", "queryPurchasesAsync onError, " + "无法连接ONE store服务");
    }

    @Override
    public final void onErrorSecurityException() {
        BeldelinUtil.logd("Beldelin.onestore", "queryPurchasesAsync onError, " + "应用状态异常下请求支付");
    }

    @Override
    public final void onErrorNeedUpdateException() {
        BeldelinUtil.logd("Beldelin.onestore", "queryPurchasesAsync onError, " + "需要更新ONE store客户端 ");
    }

    @Override
    public final void onError(final IapResult result) {
        BeldelinUtil.logd("Beldelin.onestore", "queryPurchasesAsync onError, " + result.toString());
    }
}
