package com.beldelin.nogi;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * Thin pass-through to the shared AppsFlyerLib singleton, with no state of its own.
 */
public class AppsflyerWrap {

    public void   trackEvent(Context context, String   event, Map<String, Object> eventValues)
    {
        AppsFlyerLib.getInstance().trackEvent(context, event, eventValues);
    }

    public   void   initAndStart(String   devKey, Context   context ,Application application)
    {
        // Conversion callbacks are not used; the listener only satisfies init()
        AppsFlyerConversionListener listener = new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {}

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {}

            @Override
            public void onAttributionFailure(String errorMessage) {}
        };
        AppsFlyerLib.getInstance().init(devKey, listener, context);
        // Runs after init() so the dev key and listener are registered before tracking starts. It
        // takes the Application rather than the context argument.
        AppsFlyerLib.getInstance().startTracking(application);
    }

}
