/*
 * All five LoginFlowListener outcomes go through done(), so success and every error end the same
 * way, and the InitCallback gets no further code from here.
 */
package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;

/**
 * Outcome of the login flow that BillingSupportedCallback starts on error code 10. It hides that
 * flow's progress dialog and logs; init is not rerun.
 */
final class LoginFlowCallback implements PurchaseClient.LoginFlowListener {

    final OnestoreIAP iap;

    LoginFlowCallback(final OnestoreIAP iap) {
        this.iap = iap;
    }

    private void done(String msg) {
        // hideProgressDialog closes whichever dialog BeldelinToastUtil showed last, since it keeps
        // only one. OnestoreIAPTest expects the login flow's dialog to be gone once the result for
        // request code 2000 arrives.
        BeldelinToastUtil.hideProgressDialog();
        BeldelinUtil.logd("Beldelin.onestore", "launchLoginFlowAsync " + msg);
    }

    @Override
    public final void onSuccess() {
        done("onSuccess");
    }

    @Override
    public final void onError(final IapResult result) {
        done("onError, " + result.toString());
    }

    @Override
    public final void onErrorRemoteException() {
        done("onError, connect ONE store service failed");
    }

    @Override
    public final void onErrorSecurityException() {
        done("onError, security exception");
    }

    @Override
    public final void onErrorNeedUpdateException() {
        done("onError, need update ONE store client");
    }
}
