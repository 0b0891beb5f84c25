package com.beldelin.platform.android;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The platform's calls: orders and verification on its server (meta-data beldelin.server), and
 * the end of each purchase, handed to the game's PurchaseListener.
 */
public class Beldelin {

    private static List<String> payOrderExt = new ArrayList<String>();
    private static PurchaseListener purchaseListener;

    public interface GetOrderListener {
        void onComplete(int code, String msg, BeldelinDataEntity data);
    }

    public interface PurchaseListener {
        void onComplete(int code, String msg);
    }

    /**
     * The game's product id on the platform, from meta-data beldelin.productid.
     */
    public static String getProductId() {
        Object productId = BeldelinProxy.getInstance().getMetaData().get("beldelin.productid");
        return productId == null ? "" : productId.toString();
    }

    /**
     * Entries are JSON fragments such as goodsId":"p1, joined into the next order's ext object.
     */
    public static void setPayOrderExt(List<String> ext) {
        payOrderExt = ext;
    }

    public static void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public static void getOrder(String channel, final GetOrderListener listener) {
        final Bundle params = new Bundle();
        params.putString("channel", channel);
        params.putString("pid", getProductId());
        params.putString("ext", "{\"" + TextUtils.join("\",\"", payOrderExt) + "\"}");
        new Thread(new Runnable() {
            @Override
            public void run() {
                request("order", params, listener);
            }
        }).start();
    }

    /**
     * Posts the params to the server's call and hands on its {"code","msg","data"} answer; a
     * server that cannot be reached gives -1 and the error's message. Blocks: not for the UI thread.
     */
    public static void request(String call, Bundle params, GetOrderListener listener) {
        int code;
        String msg;
        BeldelinDataEntity data = null;
        try {
            StringBuilder body = new StringBuilder();
            for (String key : params.keySet()) {
                body.append(body.length() == 0 ? "" : "&").append(key).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
            String server = BeldelinProxy.getInstance().getMetaData().getString("beldelin.server");
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + call).openConnection();
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            JSONObject answer = BeldelinUtil.parseJson(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            code = answer.getInt("code");
            msg = answer.optString("msg");
            data = new BeldelinDataEntity(answer.optString("data"));
        } catch (Exception e) {
            BeldelinUtil.logd("Beldelin.request", call + " failed: " + e);
            code = -1;
            msg = String.valueOf(e.getMessage());
        }
        listener.onComplete(code, msg, data);
    }

    public static void purchaseClose(int code, String msg) {
        BeldelinUtil.logd("Beldelin.purchase", "purchaseClose " + code + ", " + msg);
        if (purchaseListener != null) {
            purchaseListener.onComplete(code, msg);
        }
    }

    public static void purchaseClose(String msg) {
        purchaseClose(-1, msg);
    }
}
