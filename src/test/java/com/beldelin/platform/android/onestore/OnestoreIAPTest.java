/*
 * Drives OnestoreIAP against PurchaseClient and the loopback GameServer. Init results go into
 * inits through InitCallback, and the end of each purchase goes into closes through Beldelin's
 * PurchaseListener. The tests cover replaying an owned purchase at init, the full path of order,
 * store screen, verify and consume, the codes each callback maps errors to, and teardown.
 */
package com.beldelin.platform.android.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.PlatformTest;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnestoreIAPTest extends PlatformTest {

    /**
     * Copy-on-write lists, because verification answers arrive on request threads while the test
     * thread reads them.
     */
    private final List<Integer> inits = new CopyOnWriteArrayList<Integer>();
    private final List<Integer> closes = new CopyOnWriteArrayList<Integer>();
    private final OnestoreIAP.InitCallback init = (code, msg) -> inits.add(code);
    private OnestoreIAP iap;

    @Before
    public void newIap() throws Exception {
        // Clearing the static singleton makes getInstance build a new OnestoreIAP bound to this
        // test's activity instead of reusing an earlier test's instance.
        Field instance = OnestoreIAP.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        iap = OnestoreIAP.getInstance(activity);
        // The listener is static in Beldelin, so each test replaces the previous test's listener.
        Beldelin.setPurchaseListener((code, msg) -> closes.add(code));
    }

    /** The store screen's answer: a purchase of productId with the given payload. */
    private static Intent storeAnswer(String productId, String payload) throws Exception {
        // purchaseSignature and purchaseData are the extras the store's result carries; the
        // payload has the form order id, "___", then the game's product id from meta-data.
        return new Intent().putExtra("purchaseSignature", "sig")
                .putExtra("purchaseData", new JSONObject().put("productId", productId).put("developerPayload", payload).toString());
    }

    private static <T> T ignoring(Class<T> listener) {
        // A proxy that accepts every listener call and does nothing, for calls whose outcome the
        // test does not check.
        return listener.cast(Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (p, m, a) -> null));
    }

    private boolean consumed() {
        return ShadowLog.getLogsForTag("Beldelin.onestore").stream().anyMatch(l -> l.msg.startsWith("consumeAsync onSuccess"));
    }

    /** Starts a purchase of productId and returns the store screen that it opens. */
    private ShadowActivity.IntentForResult purchase(String productId) throws Exception {
        iap.initOnestore(init);
        iap.purchase(activity, productId, "name");
        // The order is requested on a background thread, so the store screen appears only after
        // the server answers; getNextStartedActivityForResult then takes it off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void initNeedsThePublicKeyAndReplaysOwnedPurchases() throws Exception {
        metaData.remove("onestore.publickey");
        iap.initOnestore(init);
        // Without onestore.publickey, init reports -5 at once.
        assertEquals(Arrays.asList(-5), inits);

        // An unpaid order o9 for p1 and a purchase of p1 with payload o9___g1 are made directly in
        // the store. The store then holds an owned purchase that nobody has verified or consumed.
        server.orders.put("o9", new JSONObject().put("ext", new JSONObject().put("goodsId", "p1")).put("paid", false));
        PurchaseClient store = new PurchaseClient(activity, "key1");
        store.connect(ignoring(PurchaseClient.ServiceConnectionListener.class));
        store.launchPurchaseFlowAsync(5, activity, 1000, "p1", "", "inapp", "o9___g1", "", false,
                ignoring(PurchaseClient.PurchaseFlowListener.class));
        store.handlePurchaseData(storeAnswer("p1", "o9___g1"));

        metaData.putString("onestore.publickey", "key1");
        // With the key back, init reports 0 and is expected to find that purchase on its own.
        // Verification then closes it with 0, marks o9 paid and consumes it.
        iap.initOnestore(init);
        assertEquals(Arrays.asList(-5, 0), inits);
        waitFor(() -> closes.contains(0));
        assertTrue(server.orders.get("o9").getBoolean("paid"));
        assertTrue(consumed());
    }

    @Test
    public void purchaseIsOrderedVerifiedAndConsumed() throws Exception {
        ShadowActivity.IntentForResult started = purchase("p1");
        assertEquals(1000, started.requestCode);
        Intent screen = started.intent;
        String payload = screen.getStringExtra("developerPayload");
        // Server ids count up from 1 on each fresh server, so the payload is order1___g1 here, and
        // VerifyRequest's split on ___ recovers order1.
        String orderId = payload.split("___")[0];
        assertEquals(orderId + "___g1", payload);
        assertEquals("p1", screen.getStringExtra("productId"));
        // The order's ext is expected to hold exactly the purchased product as goodsId, which
        // /verify later matches against the purchase's productId.
        assertEquals("{\"goodsId\":\"p1\"}", server.orders.get(orderId).getJSONObject("ext").toString());

        // -1 is Activity.RESULT_OK; 1000 is the request code the purchase screen was started with.
        iap.onActivityResult(1000, -1, storeAnswer("p1", payload));
        waitFor(() -> closes.contains(0));
        assertTrue(server.orders.get(orderId).getBoolean("paid"));
        assertTrue(consumed());

        // A result of 0 (RESULT_CANCELED) with no data closes the purchase with -7.
        iap.onActivityResult(1000, 0, null);
        assertEquals(Arrays.asList(0, -7), closes);
    }

    @Test
    public void anOrderTheServerCannotMakeClosesThePurchase() throws Exception {
        // Nothing listens on port 1 of loopback, so the order request fails with -1. The purchase
        // closes with that code and the user gets a toast posted to the UI thread; the test checks
        // its fixed Korean opening.
        metaData.putString("beldelin.server", "http://127.0.0.1:1");
        iap.initOnestore(init);
        iap.purchase(activity, "p1", "name");
        waitFor(() -> closes.contains(-1));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("실패 주문을 생성"));
    }

    @Test
    public void aRefusedVerificationClosesWithMinus2() throws Exception {
        String payload = purchase("p1").intent.getStringExtra("developerPayload");
        // The answer names p2 while the order was for p1, so /verify returns code 3. VerifyRequest
        // maps that to -2, and the order stays unpaid.
        iap.onActivityResult(1000, -1, storeAnswer("p2", payload));
        waitFor(() -> closes.contains(-2));
        assertFalse(server.orders.get(payload.split("___")[0]).getBoolean("paid"));
    }

    @Test
    public void loginErrorOpensTheLoginScreen() {
        iap.initOnestore(init);
        // Error 10 is expected to show a progress dialog, open the login screen with request code
        // 2000, and still report -1 to init.
        new BillingSupportedCallback(iap, init).onError(new IapResult(10, "login needed"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(2000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(Arrays.asList(0, -1), inits);

        iap.onActivityResult(2000, -1, new Intent());
        // The dismissal reaches the dialog through the main looper, so the looper is idled before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void initAndBillingErrorsGiveTheirCodes() {
        iap.initOnestore(init);
        BillingSupportedCallback billing = new BillingSupportedCallback(iap, init);
        billing.onError(new IapResult(3, "error"));
        billing.onErrorRemoteException();
        billing.onErrorSecurityException();
        billing.onErrorNeedUpdateException();
        // 0 comes from initOnestore itself. After that, an IapResult error gives -1, a remote
        // error -2, a security error -3 and a needed update -4.
        assertEquals(Arrays.asList(0, -1, -2, -3, -4), inits);
    }

    @Test
    public void purchaseFlowErrorsGiveTheirCodes() throws Exception {
        iap.initOnestore(init);
        PurchaseFlowCallback flow = new PurchaseFlowCallback(iap);
        flow.onError(new IapResult(1, "canceled"));
        flow.onError(new IapResult(3, "error"));
        flow.onErrorRemoteException();
        flow.onErrorSecurityException();
        flow.onErrorNeedUpdateException();
        flow.onSuccess(new PurchaseData("{}", "sig"));
        // Code 1 gives -7 and any other IapResult code gives -8. Remote, security and update
        // errors give -4, -5 and -6. A success whose data is the empty JSON object closes with -1.
        assertEquals(Arrays.asList(-7, -8, -4, -5, -6, -1), closes);
    }

    @Test
    public void teardownTerminatesTheClient() {
        iap.onDestroy();
        // onDestroy before any init only logs.
        assertTrue(ShadowLog.getLogsForTag("Beldelin.onestore").stream().anyMatch(l -> l.msg.equals("PurchaseClient is not initialized")));
        iap.initOnestore(init);
        iap.onDestroy();
        // After teardown, the terminated client is expected to report a billing check as a remote
        // error, which BillingSupportedCallback turns into -2.
        iap.purchaseClient.isBillingSupportedAsync(5, new BillingSupportedCallback(iap, init));
        assertEquals(Arrays.asList(0, -2), inits);
    }
}
