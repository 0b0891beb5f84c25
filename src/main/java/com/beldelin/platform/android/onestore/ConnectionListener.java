/*
 * Listens for the ONE store service connection opened in OnestoreIAP.initOnestore and hands the
 * same init callback on to the next step. On connect it starts the billing-support check; on
 * disconnect or a needed update it reports -1 or -4 to the callback.
 */
package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.PurchaseClient;

final class ConnectionListener implements PurchaseClient.ServiceConnectionListener {

    final OnestoreIAP iap;
    final OnestoreIAP.InitCallback callback;

    ConnectionListener(final OnestoreIAP iap, final OnestoreIAP.InitCallback callback) {
        this.iap = iap;
        this.callback = callback;
    }

    @Override
    public final void onConnected() {
        BeldelinUtil.logd("Beldelin.onestore", "Service connected");

        BillingSupportedCallback billingSupportedCallback = new BillingSupportedCallback(iap, callback);
        // Init completion is reported from BillingSupportedCallback, not here, so a successful
        // connection alone yields no callback.
        iap.purchaseClient.isBillingSupportedAsync(iap.apiVersion, billingSupportedCallback);
    }

    @Override
    public final void onDisconnected() {
        BeldelinUtil.logd("Beldelin.onestore", "Service disconnected");
        callback.onComplete(-1, "Service disconnected.");
    }

    @Override
    public final void onErrorNeedUpdateException() {
        BeldelinUtil.logd("Beldelin.onestore", "connect onError " + "需要更新one store客户端");
        // Needs to update ONE store Client
        PurchaseClient.launchUpdateOrInstallFlow(iap.activity);
        callback.onComplete(-4, "connect onError：need update oneStore cliend to new veriosn");
    }
}
