/*
 * Feeds RemoteMessages straight to MessagingService.onMessageReceived. A message whose data has
 * version 2 goes to the callback, to preferences and to the server when the app is in the
 * foreground, and becomes a notification from title and body in the background. A message without
 * a version becomes a notification from title and text unless that is switched off.
 */
package com.beldelin.platform.android.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.beldelin.platform.android.BeldelinNoticeUtil;
import com.beldelin.platform.android.PlatformTest;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MessagingServiceTest extends PlatformTest {

    private static final RemoteMessage VERSION_2 = new RemoteMessage.Builder("x@gcm.googleapis.com")
            .addData("version", "2").addData("batch_id", "b1").addData("ext", "e1").addData("app_event", "open")
            .addData("title", "Sale").addData("body", "Today only").build();

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void version2InTheForegroundIsReportedKeptAndHandedToTheCallback() throws Exception {
        List<String> received = new ArrayList<String>();
        // callback is a static field, so it is cleared right after the call to keep later tests
        // from adding to this list.
        BeldelinNoticeUtil.callback = (batchId, ext, appEvent) -> received.addAll(Arrays.asList(batchId, ext, appEvent));
        Robolectric.setupService(MessagingService.class).onMessageReceived(VERSION_2);
        BeldelinNoticeUtil.callback = null;

        assertEquals(Arrays.asList("b1", "e1", "open"), received);
        // The whole data map's toString is expected under the batch id in the preferences
        // push_data; 0 is MODE_PRIVATE.
        assertEquals(VERSION_2.getData().toString(), app.getSharedPreferences("push_data", 0).getString("b1", null));
        // The test relies on Robolectric's default process list showing the app in the foreground,
        // so no notification is posted.
        assertEquals(0, notifications().size());
        // The report goes out on its own thread, so the test polls until the server has recorded
        // it.
        waitFor(() -> !server.reports.isEmpty());
        assertEquals("b1", server.reports.get(0).get("batchId"));
    }

    @Test
    public void version2InTheBackgroundIsANotification() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // IMPORTANCE_CACHED is not IMPORTANCE_FOREGROUND, so BeldelinUtil.isRunForeground answers
        // false and a notification is expected instead of the callback.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        Robolectric.setupService(MessagingService.class).onMessageReceived(VERSION_2);

        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void legacyIsANotificationUnlessSwitchedOff() {
        RemoteMessage legacy = new RemoteMessage.Builder("x@gcm.googleapis.com")
                .addData("title", "News").addData("text", "Update").addData("href", "https://example.com").build();
        Robolectric.setupService(MessagingService.class).onMessageReceived(legacy);
        assertEquals("News", notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // setIsReceiverMsg is static, so it is restored at once. The count staying at 1 shows that
        // the second message posted nothing.
        MessagingService.setIsReceiverMsg(false);
        Robolectric.setupService(MessagingService.class).onMessageReceived(legacy);
        MessagingService.setIsReceiverMsg(true);
        assertEquals(1, notifications().size());
    }
}
