/*
 * Wraps the ONE store PurchaseClient for one Activity and holds the state that the package's
 * callback classes read directly: activity, purchaseClient, apiVersion and productType.
 * initOnestore must run first, because it creates purchaseClient and starts the chain
 * ConnectionListener → BillingSupportedCallback → QueryPurchaseCallback. purchase first asks the
 * Beldelin backend for an order via PurchaseOrderCallback, which then launches the store purchase
 * flow. The host activity must forward onActivityResult and onDestroy here so the login and
 * purchase flows (request codes 2000 and 1000) are completed and the client is released.
 */
package com.beldelin.platform.android.onestore;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.PurchaseClient;

import java.util.ArrayList;
import java.util.List;

public class OnestoreIAP {

    /**
     * Process-wide singleton; only the activity passed on the first getInstance call is kept.
     */
    private static OnestoreIAP instance = null;

    Activity activity;
    PurchaseClient purchaseClient;
    /**
     * Passed as the API version argument to every PurchaseClient call in this package.
     */
    int apiVersion = 5;
    String productType;
    private String publicKey = "";

    private OnestoreIAP(Activity activity) {
        this.activity = activity;

        productType = IapEnum.ProductType.IN_APP.getType();
    }

    public static OnestoreIAP getInstance(Activity activity) {
        if (null == instance) {
            instance = new OnestoreIAP(activity);
        }
        return instance;
    }

    public interface InitCallback {
        void onComplete(int code, String msg);
    }

    /**
     * Reports -5 without creating a client when the metadata key is absent or empty; until then
     * purchaseClient stays null.
     */
    public void initOnestore(final InitCallback callback) {
        publicKey = BeldelinProxy.getInstance().getMetaData().getString("onestore.publickey", "");
        if (TextUtils.isEmpty(publicKey)) {
            callback.onComplete(-5, "publickey is null");
        } else {
            ConnectionListener connectionCallback = new ConnectionListener(this, callback);
            purchaseClient = new PurchaseClient(activity, publicKey);
            // Replaces any earlier client on repeated calls; results arrive asynchronously through
            // ConnectionListener.
            purchaseClient.connect(connectionCallback);
        }
    }

    public void purchase(Activity activity, String productId, String payload) {
        List<String> payOrderExt = new ArrayList<String>();
        // Builds the text goodsId":"<productId>, for example goodsId":"gem_100 for productId
        // "gem_100", and passes it to Beldelin as the order extension list.
        payOrderExt.add("goodsId\":\"" + productId);
        Beldelin.setPayOrderExt(payOrderExt);

        BeldelinToastUtil.showProgressDialog(activity, "", "로드 중...");
        // The progress dialog shown above is hidden in PurchaseOrderCallback.onComplete once the
        // order request returns.
        Beldelin.getOrder("onestore", new PurchaseOrderCallback(this, activity, productId, payload));
    }

    /**
     * Request codes 2000 (login) and 1000 (purchase) match those passed to the store flows.
     * Other request codes are ignored, and success/errorMessage are only logged.
     */
    public void onActivityResult(Integer requestCode, Integer resultCode, Intent data) {
        // success and errorMessage are only logged, not returned.
        boolean success = false;
        String errorMessage = null;

        System.out.println("onActivityResult resultCode " + resultCode);
        switch (requestCode) {
            case 2000:
                // LoginFlow callback
                if (resultCode == Activity.RESULT_OK) {
                    success = purchaseClient.handleLoginData(data);
                    if (!success) {
                        errorMessage = "handleLoginData";
                        BeldelinUtil.logd("Beldelin.onestore", "onActivityResult " + errorMessage + " false ");
                    }
                } else {
                    BeldelinUtil.logd("Beldelin.onestore", "onActivityResult user canceled");
                }
                break;
            case 1000:
                // PurchaseFlow callback
                if (resultCode == Activity.RESULT_OK) {
                    success = purchaseClient.handlePurchaseData(data);
                    if (!success) {
                        errorMessage = "handlePurchaseData";
                        BeldelinUtil.logd("Beldelin.onestore", "onActivityResult " + errorMessage + " false ");
                    }
                } else {
                    BeldelinUtil.logd("Beldelin.onestore", "onActivityResult user canceled");
                    // A cancelled purchase closes the purchase with -7, the same code
                    // PurchaseFlowCallback uses for result code 1; a cancelled login only logs.
                    Beldelin.purchaseClose(-7, "purchase:user canceled");
                }
                break;
        }
    }

    /**
     * Safe to call before initialization; it only logs when no client was created.
     */
    public void onDestroy() {
        if (null == purchaseClient) {
            BeldelinUtil.logd("Beldelin.onestore", "PurchaseClient is not initialized");
        } else {
            purchaseClient.terminate();
        }
    }
}
