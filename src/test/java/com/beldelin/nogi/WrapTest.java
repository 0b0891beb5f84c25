/*
 * Robolectric checks of two wrappers on PlatformTest's game. AppsflyerWrap should leave a tracked
 * event in the AFRequestCache folder of the files directory. HelpsCenterWrap should pass the app
 * id, language and args to the help dialog and log its close.
 */
package com.beldelin.nogi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.beldelin.platform.android.PlatformTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

public class WrapTest extends PlatformTest {

    private String cachedRequests() throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = new File(app.getFilesDir(), "AFRequestCache").listFiles();
        // listFiles gives null while the cache directory does not exist yet, which counts as an
        // empty cache.
        for (File file : files == null ? new File[0] : files) {
            text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return text.toString();
    }

    @Test
    public void appsflyerHoldsTheTrackedEvent() throws Exception {
        AppsflyerWrap appsflyer = new AppsflyerWrap();
        appsflyer.initAndStart("devKey7", app, app);
        appsflyer.trackEvent(app, "level_up", Collections.<String, Object>singletonMap("level", 12));
        waitFor(() -> {
            try {
                return cachedRequests().contains("level_up");
            } catch (Exception e) {
                return false;
            }
        });
        String cached = cachedRequests();
        // The Java literal is the text \"level\":12 with escaped quotes, so the event values are
        // expected as JSON nested inside the cached request's JSON.
        assertTrue(cached, cached.contains("devKey7") && cached.contains("\\\"level\\\":12"));
    }

    @Test
    public void helpShowsWhatWasSetAndLogsItsResult() {
        HelpsCenterWrap help = new HelpsCenterWrap();
        help.setAppId("app7");
        help.setLang("ko");
        Bundle args = new Bundle();
        args.putString("topic", "payment");
        help.showHelp(activity, args);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
        assertTrue(shown, shown.contains("app7") && shown.contains("ko") && shown.contains("payment"));
        // Dismissing calls the stub's listener with retcode 0. Idling the main looper runs it, and
        // after that the wrapper's log line under the tag nogi is expected.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("nogi").stream().anyMatch(l -> l.msg.startsWith("retcode=0")));
    }
}
