package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of ONE store IAP API v5's PurchaseClient; billing is not rebuilt here. The store's login
 * and purchase screens are started as activities; their result, forwarded by the game, is the
 * store's answer. Nothing here pays: a purchase is owned only once such a result carries one.
 */
public class PurchaseClient {

    public interface IapListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends IapListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends IapListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String type);
    }

    public interface PurchaseFlowListener extends IapListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface LoginFlowListener extends IapListener {
        void onSuccess();
    }

    public interface ConsumeListener extends IapListener {
        void onSuccess(PurchaseData purchaseData);
    }

    /**
     * Owned and not yet consumed: the store's, so shared by every client.
     */
    private static final List<PurchaseData> owned = new ArrayList<PurchaseData>();

    private boolean connected;
    private LoginFlowListener loginFlowListener;
    private PurchaseFlowListener purchaseFlowListener;

    public PurchaseClient(Context context, String publicKey) {
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
        activity.startActivity(new Intent("onestore.UPDATE_OR_INSTALL"));
    }

    public void connect(ServiceConnectionListener listener) {
        connected = true;
        listener.onConnected();
    }

    public void terminate() {
        connected = false;
    }

    private boolean isConnected(IapListener listener) {
        if (!connected) {
            listener.onErrorRemoteException();
        }
        return connected;
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        if (isConnected(listener)) {
            listener.onSuccess();
        }
    }

    public void queryPurchasesAsync(int apiVersion, String type, QueryPurchaseListener listener) {
        if (isConnected(listener)) {
            listener.onSuccess(new ArrayList<PurchaseData>(owned), type);
        }
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        if (!isConnected(listener)) {
            return;
        }
        if (owned.remove(purchaseData)) {
            listener.onSuccess(purchaseData);
        } else {
            listener.onError(new IapResult(8, "item not owned"));
        }
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        if (isConnected(listener)) {
            loginFlowListener = listener;
            activity.startActivityForResult(new Intent("onestore.LOGIN"), requestCode);
        }
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String developerPayload,
                                        String gameUserId, boolean promotionApplicable, PurchaseFlowListener listener) {
        if (isConnected(listener)) {
            purchaseFlowListener = listener;
            activity.startActivityForResult(new Intent("onestore.PURCHASE").putExtra("productId", productId)
                    .putExtra("productName", productName).putExtra("productType", productType)
                    .putExtra("developerPayload", developerPayload).putExtra("gameUserId", gameUserId)
                    .putExtra("promotionApplicable", promotionApplicable), requestCode);
        }
    }

    public boolean handleLoginData(Intent data) {
        loginFlowListener.onSuccess();
        return true;
    }

    /**
     * The store screen's result carries the purchase JSON ("purchaseData") and its signature
     * ("purchaseSignature").
     */
    public boolean handlePurchaseData(Intent data) {
        PurchaseData purchaseData = null;
        if (data != null && data.hasExtra("purchaseData") && data.hasExtra("purchaseSignature")) {
            try {
                purchaseData = new PurchaseData(data.getStringExtra("purchaseData"), data.getStringExtra("purchaseSignature"));
            } catch (JSONException e) {
                // not a purchase: reported below
            }
        }
        if (purchaseData == null) {
            purchaseFlowListener.onError(new IapResult(9, "no purchase in the store's answer"));
            return false;
        }
        owned.add(purchaseData);
        purchaseFlowListener.onSuccess(purchaseData);
        return true;
    }
}
