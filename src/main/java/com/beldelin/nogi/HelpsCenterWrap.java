package com.beldelin.nogi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import center.helps.sdk.android.DialogListener;
import center.helps.sdk.android.HelpsCenter;

public class HelpsCenterWrap {

    public void  setAppId(String appid)
    {
        HelpsCenter.getInstance().setAppId(appid);
    }

    public  void    setLang(String  lang)
    {

        HelpsCenter.getInstance().setLang(lang);
    }

    public  void    showHelp(Activity activity, Bundle args)
    {
        // The dialog result is only written to the log under tag nogi, and callers receive no
        // return code.
        HelpsCenter.getInstance().showHelp(activity, args, new DialogListener() {
            @Override
            public void onComplete(int retcode, String retmsg) {
                Log.i("nogi", "retcode=" + retcode + ",retmsg=" + retmsg);
            }
        });
    }

}
