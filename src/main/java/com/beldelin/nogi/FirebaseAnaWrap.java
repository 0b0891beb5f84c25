package com.beldelin.nogi;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnaWrap {

    FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnaWrap(Context   context)
    {
        // Fetched once here and reused by every logEvent call on this wrapper.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }


    public void  logEvent(String event, Bundle  paramsBundle)
    {
        mFirebaseAnalytics.logEvent(event, paramsBundle);
    }

}
