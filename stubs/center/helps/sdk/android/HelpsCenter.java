package center.helps.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in of the help-center SDK, which no registry serves: a plain dialog in place of its help
 * screens, built from the app id, the language and the caller's args.
 */
public class HelpsCenter {

    private static final HelpsCenter instance = new HelpsCenter();

    private String appId;
    private String lang;

    public static HelpsCenter getInstance() {
        return instance;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void showHelp(Activity activity, Bundle args, final DialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Help: " + appId)
                .setMessage("lang=" + lang + "\n" + args)
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onComplete(0, "closed");
                    }
                })
                .show();
    }
}
