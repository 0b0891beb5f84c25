package center.helps.sdk.android;

/**
 * Stand-in of the help-center SDK's listener: told when the help dialog closes.
 */
public interface DialogListener {
    void onComplete(int retcode, String retmsg);
}
