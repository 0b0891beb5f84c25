/*
 * Keeps at most one progress dialog open, in a static field shared by all callers, and shows
 * toasts on the UI thread.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

public class BeldelinToastUtil {

    private static ProgressDialog progressDialog;

    /**
     * Closes any earlier dialog first, so none is left open without a reference. This method does
     * not switch threads, so call it on the UI thread.
     */
    public static void showProgressDialog(Activity activity, String title, String msg) {
        hideProgressDialog();
        progressDialog = ProgressDialog.show(activity, title, msg);
    }

    /**
     * Safe from any thread: Dialog.dismiss posts to the dialog's own thread.
     */
    public static void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showMessage(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
