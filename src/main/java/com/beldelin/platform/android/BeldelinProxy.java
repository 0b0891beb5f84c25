package com.beldelin.platform.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * One per process: keeps the application context that the game hands to init() first.
 */
public class BeldelinProxy {

    private static final BeldelinProxy instance = new BeldelinProxy();

    private Context context;

    public static BeldelinProxy getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The app's meta-data, empty when the manifest gives none.
     */
    public Bundle getMetaData() {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
