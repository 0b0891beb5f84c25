/*
 * Handles the Beldelin backend reply to the order request made in OnestoreIAP.purchase. On code 0
 * it reads order_id from the JSON data and posts a PurchaseFlowRunnable to the UI thread. A bad
 * reply or a non-zero code shows a toast and closes the purchase.
 */
package com.beldelin.platform.android.onestore;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import org.json.JSONException;

final class PurchaseOrderCallback implements Beldelin.GetOrderListener {

    final OnestoreIAP iap;
    final Activity activity;
    final String productId;
    final String payload;

    PurchaseOrderCallback(final OnestoreIAP iap, Activity activity, String productId, String payload) {
        this.iap = iap;
        this.activity = activity;
        this.productId = productId;
        this.payload = payload;
    }

    @Override
    public final void onComplete(final int code, String msg, BeldelinDataEntity data) {
        // Hides the progress dialog opened in OnestoreIAP.purchase in every branch.
        BeldelinToastUtil.hideProgressDialog();
        if (code == 0) {
            String dataStr = data.getData();
            try {
                // The data must be JSON with an "order_id" string; a missing key or unparsable
                // text lands in the catch below.
                String orderId = BeldelinUtil.parseJson(dataStr).getString("order_id");
                // Posted to the UI thread because the store purchase flow is launched against the
                // activity.
                activity.runOnUiThread(new PurchaseFlowRunnable(this, orderId));
            } catch (JSONException ex) {
                BeldelinToastUtil.showMessage(activity , "실패 주문을 생성, 나중에 다시 시도해주세요");
                Beldelin.purchaseClose("onestore create order error");
            }

        } else {
            BeldelinToastUtil.showMessage(activity , "실패 주문을 생성:" + msg + "，나중에 다시 시도해주세요");
            Beldelin.purchaseClose("onestore create order error");
        }
    }
}
