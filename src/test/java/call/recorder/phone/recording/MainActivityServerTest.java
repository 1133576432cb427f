package call.recorder.phone.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import call.recorder.phone.recording.billing.SubscriptionActivity;
import call.recorder.phone.recording.guide.SyncTipsActivity;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.PurchaseUpdateSucceedEvent;

import com.android.billingclient.api.TestPurchases;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

/**
 * MainActivity's work with the app's server (its loopback replacement): quick login, the order
 * check after a purchase, and the report of a call left unfinished.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityServerTest {
    // app and server signed with one key, as -Dcallrecorder.server.key gives both
    private static final String KEY = "test-key";
    private ApiServer server;

    @BeforeClass
    public static void setKey() {
        System.setProperty("callrecorder.server.key", KEY);
    }

    @AfterClass
    public static void clearKey() {
        System.clearProperty("callrecorder.server.key");
    }

    @Before
    public void setUp() throws Exception {
        RecordListTestSupport.resetSingletons();
        server = new ApiServer(18080, KEY);
        server.start();
        // a subscriber, so no subscription screen opens
        SharedPreferencesUtil.putString("pref_subs_content", "crp_1_year");
    }

    @After
    public void tearDown() {
        server.stop();
        TestPurchases.set();
    }

    private MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // quick login at start
        RecordListTestSupport.waitUntil(() -> !SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", "").isEmpty());
        return main;
    }

    private String uid() {
        return Utils.getDeviceAreaCode(RuntimeEnvironment.getApplication())
                + Utils.getDeviceId(RuntimeEnvironment.getApplication());
    }

    private void purchase(String orderId) {
        SharedPreferencesUtil.putString("pref_subs_order_id", orderId);
        SharedPreferencesUtil.putString("pref_subs_product_id", "crp_1_year");
        SharedPreferencesUtil.putString("pref_subs_purchase_token", "token-" + orderId);
        SharedPreferencesUtil.putLong("pref_subs_purchase_time", System.currentTimeMillis());
        EventBus.getDefault().post(new PurchaseUpdateSucceedEvent());
    }

    @Test
    public void orderIsCheckedWithServerAfterPurchase() throws Exception {
        start();
        purchase("GPA.1111");
        RecordListTestSupport.waitUntil(() -> SharedPreferencesUtil.getBoolean("pref_server_sub_valid", false));
        assertTrue(server.isSubscribed(uid()));
    }

    @Test
    public void purchaseIsTrackedWithItsOrder() throws Exception {
        start();
        ShadowChoreographer.setPaused(true);
        SubscriptionActivity subs = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        TestPurchases.set("crp_1_week");
        subs.findViewById(R.id.subs_one_week_layout).performClick();
        // the billing answer comes as the clock moves
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecordListTestSupport.waitUntil(() -> !server.tracks().isEmpty());
        Map<String, String> track = server.tracks().get(0);
        assertEquals(SharedPreferencesUtil.getString("pref_subs_order_id", ""), track.get("orderId"));
        assertEquals("crp_1_week", track.get("productId"));
    }

    @Test
    public void orderOfAnotherDeviceShowsDialog() throws Exception {
        start();
        server.recordOrder("1other-device", "GPA.2222", "crp_1_year", "token-GPA.2222", System.currentTimeMillis());
        purchase("GPA.2222");
        RecordListTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_alert_msg) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dialog.getContext().getString(R.string.different_device_tips),
                ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
    }

    @Test
    public void failedOrderChecksEndInSyncTips() throws Exception {
        MainActivity main = start();
        server.stop();
        purchase("GPA.3333");
        RecordListTestSupport.waitUntil(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && SyncTipsActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void unfinishedCallIsReported() throws Exception {
        SharedPreferencesUtil.putString("pref_bind_num", "2025550123");
        SharedPreferencesUtil.putString("pref_key_calling_sid", "CA0001");
        start();
        RecordListTestSupport.waitUntil(() -> server.hangups().contains("CA0001"));
        assertEquals("", SharedPreferencesUtil.getString("pref_key_calling_sid", null));
    }

    @Test
    public void quickLoginRetriedWhenNetworkReturns() throws Exception {
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(500);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("", SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", ""));
        server = new ApiServer(18080, KEY);
        server.start();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecordListTestSupport.waitUntil(() -> !SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", "").isEmpty());
    }
}
