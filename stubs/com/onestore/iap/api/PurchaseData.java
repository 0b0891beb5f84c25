package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of ONE store IAP API v5's purchase: the store's purchase JSON and its signature.
 */
public class PurchaseData {

    private final String originalJson;
    private final String signature;
    private final String developerPayload;

    public PurchaseData(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.developerPayload = new JSONObject(originalJson).optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return originalJson;
    }
}
