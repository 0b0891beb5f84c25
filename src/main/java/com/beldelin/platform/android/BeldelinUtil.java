/*
 * Small helpers over Android services: debug logging, the device's ANDROID_ID, a private string
 * preference, a foreground check and JSON parsing.
 */
package com.beldelin.platform.android;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class BeldelinUtil {

    public static void logd(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String getLocalAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void savePrefs(Context context, String prefsName, String key, String value) {
        // apply() writes to disk in the background and reports no failure to the caller.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean isRunForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named exactly as the package counts, so secondary processes
                // named package:suffix are skipped; when that process is absent or the list is
                // null, the answer is false.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Text that is not a JSON object throws JSONException, which Beldelin.request turns into code
     * -1.
     */
    public static JSONObject parseJson(String text) throws JSONException {
        return new JSONObject(text);
    }
}
