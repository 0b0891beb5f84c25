package com.beldelin.platform.android.google;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinNoticeUtil;
import com.beldelin.platform.android.BeldelinUtil;

/**
 * Handles two FCM data formats. Version "2" messages are reported and stored, then either handed
 * to the callback (foreground) or shown as a notification. All other messages use the legacy
 * text/href/title fields.
 */
public class MessagingService extends FirebaseMessagingService {
    public void onMessageReceived(RemoteMessage remoteMessage) {
        BeldelinUtil.logd("beldelinMessagingService", "type:" + remoteMessage.getMessageType() + "  From: " + remoteMessage.getFrom() + ":Date:" + String.valueOf(remoteMessage.getData()));
        System.out.println("dfp_push:From: " + remoteMessage.getFrom() + ":Date:" + String.valueOf(remoteMessage.getData()));
        String version = "";
        // Without a "version" key this stays "" and the legacy path runs. A key mapped to null
        // makes it "null", which also falls to the legacy path.
        if (remoteMessage.getData().containsKey("version")) {
            version = version + remoteMessage.getData().get("version");
        }
        String text;
        String href;
        String title;
        if (!TextUtils.isEmpty(version) && "2".equals(version)) {
            String batchId = "";
            // Concatenating onto "" turns a missing batch_id into the text "null" rather than
            // null.
            batchId += remoteMessage.getData().get("batch_id");
            Bundle bundle = new Bundle();
            bundle.putString("status", "1");

            String t = "";
            t += remoteMessage.getData().get("t");
            bundle.putString("t", t);

            String msgId = "";
            msgId += remoteMessage.getData().get("batch_id");
            bundle.putString("batchId", msgId);

            String sign = (String) remoteMessage.getData().get("sign");
            bundle.putString("sign", sign);
            if (remoteMessage.getData().containsKey("app_event")) {
                String app_event = (String) remoteMessage.getData().get("app_event");
                bundle.putString("appEvent", app_event);
            }
            if (remoteMessage.getData().containsKey("ext")) {
                String ext = (String) remoteMessage.getData().get("ext");
                bundle.putString("ext", ext);
            }
            String is_test = (String) remoteMessage.getData().get("is_test");
            bundle.putString("isTest", is_test);


            String deviceId = BeldelinUtil.getLocalAndroidId(this);
            bundle.putString("deviceId", deviceId);

            String package_value = this.getPackageName();
            bundle.putString("package", package_value);

            String versionValue = "2";
            bundle.putString("version", versionValue);
            String pid = Beldelin.getProductId();
            bundle.putString("pid", pid);

            if (remoteMessage.getData().containsKey("attach_path")) {
                String attach_path = (String) remoteMessage.getData().get("attach_path");
                bundle.putString("attachPath", attach_path);
            }
            // The raw data map is stored under the batch id in the "push_data" prefs.
            BeldelinUtil.savePrefs(this, "push_data", batchId, remoteMessage.getData().toString());

            BeldelinNoticeUtil.reportMsg(this, bundle);
            text = (String) remoteMessage.getData().get("body");
            title = (String) remoteMessage.getData().get("title");

            // In the foreground no notification is shown. If no callback is registered, the
            // message is reported but the user sees nothing.
            if (BeldelinUtil.isRunForeground(this)) {
                if (BeldelinNoticeUtil.callback != null) {
                    BeldelinNoticeUtil.callback.onMessageRecived(batchId, bundle.getString("ext"), bundle.getString("appEvent"));
                }
            } else {
                BeldelinNoticeUtil.showNotification(this, text, "", title, bundle);
            }
            // Version-2 messages end here, so isReceiverMsg never suppresses them.
            return;
        }

        text = (String) remoteMessage.getData().get("text");
        href = (String) remoteMessage.getData().get("href");
        title = (String) remoteMessage.getData().get("title");
        // Only the legacy format is gated by this flag.
        if (isReceiverMsg)
            BeldelinNoticeUtil.showNotification(this, text, href, title, new Bundle());
    }
    /**
     * Static, so the setting applies to every service instance in the process. Defaults to true.
     */
    private static boolean isReceiverMsg = true;
    public static void setIsReceiverMsg(boolean bo) {
        isReceiverMsg = bo;
    }
}
