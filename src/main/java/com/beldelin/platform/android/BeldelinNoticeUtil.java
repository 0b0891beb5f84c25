/*
 * Two paths for push messages. reportMsg posts a message's fields to the server's push/report call
 * from a new thread, because Beldelin.request blocks, and only logs the answer. showNotification
 * builds a system notification that can be tapped, and its target carries the message bundle as
 * extras.
 */
package com.beldelin.platform.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Push messages: receipts reported to the server, and what the user is shown.
 */
public class BeldelinNoticeUtil {

    /**
     * The three strings are a version-2 message's batch id, ext and app event, in that order.
     */
    public interface MessageCallback {
        void onMessageRecived(String batchId, String ext, String appEvent);
    }

    /**
     * Set by the game: gets version-2 messages that arrive in the foreground.
     */
    public static MessageCallback callback;

    public static void reportMsg(Context context, final Bundle bundle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bundle is read here on the new thread after reportMsg has returned, so the
                // caller should not change it afterwards.
                Beldelin.request("push/report", bundle, new Beldelin.GetOrderListener() {
                    @Override
                    public void onComplete(int code, String msg, BeldelinDataEntity data) {
                        BeldelinUtil.logd("Beldelin.push", "reportMsg " + code + ", " + msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Tapping opens href when one is given, else the app's launch activity, with the bundle as extras.
     */
    public static void showNotification(Context context, String text, String href, String title, Bundle bundle) {
        Intent intent = TextUtils.isEmpty(href)
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(href));
        // getLaunchIntentForPackage gives null for a package with no launcher activity; an empty
        // Intent keeps putExtras and PendingIntent.getActivity from failing on null.
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtras(bundle);
        // The low 32 bits of the clock serve as both the notification id and the PendingIntent
        // request code. Each notification therefore keeps its own extras instead of
        // FLAG_UPDATE_CURRENT rewriting the last one's. Two notifications posted in the same
        // millisecond share an id, and the later one replaces the earlier.
        int id = (int) System.currentTimeMillis();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // From API 26 a notification without a channel is not shown; creating the same channel id
        // again does not make a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("beldelin", "Beldelin",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("beldelin");
        }
        manager.notify(id, builder.build());
    }
}
