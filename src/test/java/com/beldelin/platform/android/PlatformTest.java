/*
 * Each test gets a fresh loopback server. Its URL, a product id and a public key are written into
 * the package's meta-data before BeldelinProxy.init, and then an Activity is set up; the server
 * stops after the test. Tests edit metaData later and expect later getMetaData calls to see the
 * change.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.beldelin.stub.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** A game as the host sets it up: its meta-data, the core's init, the platform's server on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTest {

    protected Application app;
    protected Activity activity;
    protected GameServer server;
    protected final Bundle metaData = new Bundle();

    @Before
    public void startGame() throws Exception {
        // Port 0 lets the system choose a free port; url() reports the port actually bound.
        server = new GameServer(0);
        app = RuntimeEnvironment.getApplication();
        metaData.putString("beldelin.server", server.url());
        metaData.putString("beldelin.productid", "g1");
        metaData.putString("onestore.publickey", "key1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // getMetaData dereferences the stored context, so init must come before any call that
        // reads meta-data.
        BeldelinProxy.getInstance().init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the UI thread's tasks until done holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Work that other threads post to the UI thread, such as toasts and dialog dismissals,
            // runs only when the main looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
