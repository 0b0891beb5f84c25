/*
 * Each of the five ConsumeListener outcomes writes one debug line under the tag Beldelin.onestore;
 * nothing is passed on to the game or to Beldelin's purchase listener.
 */
package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

/**
 * Outcome of consumeAsync: only logged.
 */
final class ConsumeCallback implements PurchaseClient.ConsumeListener {

    final OnestoreIAP iap;

    ConsumeCallback(final OnestoreIAP iap) {
        this.iap = iap;
    }

    @Override
    public final void onSuccess(final PurchaseData purchaseData) {
        // OnestoreIAPTest decides a consume has finished by the "consumeAsync onSuccess" prefix of
        // this line, so that wording must stay.
        BeldelinUtil.logd("Beldelin.onestore", "consumeAsync onSuccess, " + purchaseData.getOriginalJson());
    }

    @Override
    public final void onError(final IapResult result) {
        BeldelinUtil.logd("Beldelin.onestore", "consumeAsync onError, " + result.toString());
    }

    @Override
    public final void onErrorRemoteException() {
        // The three outcomes that come without an IapResult log a fixed reason instead, under the
        // same onError prefix.
        BeldelinUtil.logd("Beldelin.onestore", "consumeAsync onError, connect ONE store service failed");
    }

    @Override
    public final void onErrorSecurityException() {
        BeldelinUtil.logd("Beldelin.onestore", "consumeAsync onError, security exception");
    }

    @Override
    public final void onErrorNeedUpdateException() {
        BeldelinUtil.logd("Beldelin.onestore", "consumeAsync onError, need update ONE store client");
    }
}
