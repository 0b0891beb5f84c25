/*
 * Handles each incoming Firebase push message and branches on its "version" data field. Version
 * "2" messages are copied into a Bundle of report fields, stored in preferences under their batch
 * id, and reported through BeldelinNoticeUtil. They are then either passed to the registered
 * in-app callback when the app is in the foreground, or shown as a notification otherwise. All
 * other messages use the text/href/title fields and are shown as a notification only while the
 * static isReceiverMsg flag is true.
 */
package com.beldelin.platform.android.google;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinNoticeUtil;
import com.beldelin.platform.android.BeldelinUtil;

public class MessagingService extends FirebaseMessagingService {
    public void onMessageReceived(RemoteMessage remoteMessage) {
        BeldelinUtil.logd("beldelinMessagingService", "type:" + remoteMessage.getMessageType() + "  From: " + remoteMessage.getFrom() + ":Date:" + remoteMessage.getData());
        System.out.println("dfp_push:From: " + remoteMessage.getFrom() + ":Date:" + remoteMessage.getData());
        String version = "";
        // A missing "version" key leaves version empty, so the message falls through to the
        // non-version-2 path below.
        if (remoteMessage.getData().containsKey("version")) {
            version = version + remoteMessage.getData().get("version");
        }
        String text;
        String href;
        String title;
        // Only the exact string "2" selects this path; the isEmpty check is implied by the equals
        // test.
        if (!TextUtils.isEmpty(version) && "2".equals(version)) {
            String batchId = "";
            // Concatenating onto an empty string turns a missing key into the literal text "null"
            // rather than a null reference; the same applies to "t" below.
            batchId += remoteMessage.getData().get("batch_id");
            Bundle bundle = new Bundle();
            bundle.putString("status", "1");

            String t = "";
            t += remoteMessage.getData().get("t");
            bundle.putString("t", t);

            bundle.putString("batchId", batchId);

            bundle.putString("sign", remoteMessage.getData().get("sign"));
            if (remoteMessage.getData().containsKey("app_event")) {
                bundle.putString("appEvent", remoteMessage.getData().get("app_event"));
            }
            if (remoteMessage.getData().containsKey("ext")) {
                bundle.putString("ext", remoteMessage.getData().get("ext"));
            }
            bundle.putString("isTest", remoteMessage.getData().get("is_test"));


            bundle.putString("deviceId", BeldelinUtil.getLocalAndroidId(this));

            bundle.putString("package", this.getPackageName());

            bundle.putString("version", "2");
            bundle.putString("pid", Beldelin.getProductId());

            if (remoteMessage.getData().containsKey("attach_path")) {
                bundle.putString("attachPath", remoteMessage.getData().get("attach_path"));
            }
            // The whole data map's toString() is saved keyed by batchId, so a later message with
            // the same batch id overwrites the earlier entry.
            BeldelinUtil.savePrefs(this, "push_data", batchId, remoteMessage.getData().toString());

            BeldelinNoticeUtil.reportMsg(this, bundle);
            text = remoteMessage.getData().get("body");
            title = remoteMessage.getData().get("title");

            // In the foreground no notification is shown; if no callback is registered either, the
            // message is reported and saved but nothing is displayed.
            if (BeldelinUtil.isRunForeground(this)) {
                if (BeldelinNoticeUtil.callback != null) {
                    BeldelinNoticeUtil.callback.onMessageRecived(batchId, bundle.getString("ext"), bundle.getString("appEvent"));
                }
            } else {
                BeldelinNoticeUtil.showNotification(this, text, "", title, bundle);
            }
            return;
        }

        text = remoteMessage.getData().get("text");
        href = remoteMessage.getData().get("href");
        title = remoteMessage.getData().get("title");
        // This flag gates only the non-version-2 path; version-2 messages are handled above
        // regardless of it.
        if (isReceiverMsg)
            BeldelinNoticeUtil.showNotification(this, text, href, title, new Bundle());
    }
    /**
     * Static, so setIsReceiverMsg affects every instance of the service for the life of the
     * process.
     */
    private static boolean isReceiverMsg = true;
    public static void setIsReceiverMsg(boolean receive) {
        isReceiverMsg = receive;
    }
}
