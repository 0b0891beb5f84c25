/*
 * Receives the result of the billing-support check that ConnectionListener starts after the store
 * service connects. On success it reports code 0 to the init callback and then queries existing
 * in-app purchases through QueryPurchaseCallback. Each failure reports its own negative code to
 * the same callback: -1 for an IapResult error, -2 remote, -3 security, -4 needs update.
 */
package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;

final class BillingSupportedCallback implements PurchaseClient.BillingSupportedListener {

    final OnestoreIAP iap;
    final OnestoreIAP.InitCallback callback;

    BillingSupportedCallback(final OnestoreIAP iap, final OnestoreIAP.InitCallback callback) {
        this.iap = iap;
        this.callback = callback;
    }

    @Override
    public final void onSuccess() {
        BeldelinUtil.logd("Beldelin.onestore", "isBillingSupportedAsync onSuccess");
        // Success is reported before the purchase query is issued, so the caller's init completion
        // does not wait for pending purchases to be processed.
        callback.onComplete(0, "Init onSuccess.");
        QueryPurchaseCallback queryPurchaseCallback = new QueryPurchaseCallback(iap);
        iap.purchaseClient.queryPurchasesAsync(iap.apiVersion, iap.productType, queryPurchaseCallback);
    }

    @Override
    public final void onError(final IapResult result) {
        BeldelinUtil.logd("Beldelin.onestore", "isBillingSupportedAsync onError, " + result.toString());

        // For result code 10, the login flow is started with request code 2000, which
        // OnestoreIAP.onActivityResult routes to handleLoginData.
        if (result.equalCode(10)) {
            // Error code 10: start the ONE store login flow

            BeldelinToastUtil.showProgressDialog(iap.activity, "", "로드 중...");
            LoginFlowCallback loginCallback = new LoginFlowCallback(iap);
            iap.purchaseClient.launchLoginFlowAsync(
                    iap.apiVersion, iap.activity, 2000, loginCallback);
        }
        // Reached for every IapResult error, including code 10, so the caller sees -1 even while
        // the login flow is in progress.
        callback.onComplete(-1, "isBillingSupportedAsync onError, " + result.toString());
    }

    @Override
    public final void onErrorRemoteException() {
        BeldelinUtil.logd("Beldelin.onestore", "isBillingSupportedAsync onError, " + "无法连接ONE store服务");
        callback.onComplete(-2, "isBillingSupportedAsync onError：connect one store failed.");
    }

    @Override
    public final void onErrorSecurityException() {
        BeldelinUtil.logd("Beldelin.onestore", "isBillingSupportedAsync onError, " + "应用状态异常下请求支付");
        callback.onComplete(-3, "isBillingSupportedAsync onError：need install onestore client and service.");
    }

    @Override
    public final void onErrorNeedUpdateException() {
        BeldelinUtil.logd("Beldelin.onestore", "isBillingSupportedAsync onError, " + "需要更新ONE store客户端");
        callback.onComplete(-4, "isBillingSupportedAsync onError：need update oneStore cliend to new veriosn.");
    }
}
