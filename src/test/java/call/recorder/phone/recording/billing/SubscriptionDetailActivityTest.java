package call.recorder.phone.recording.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import com.android.billingclient.api.TestPurchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionDetailActivityTest {

    @After
    public void unpaid() {
        TestPurchases.set();
    }

    @Test
    public void serverChecksThePurchaseAndTheExpiryDateShows() throws Exception {
        SharedPreferencesUtil.putString("pref_quick_login_area", "1");
        SharedPreferencesUtil.putString("PREF_QUICK_LOGIN_DEVICEID", "device1");
        TestPurchases.set("crp_1_years");
        ApiServer server = new ApiServer(18080, "");
        server.start();
        try {
            SubscriptionDetailActivity activity =
                    Robolectric.buildActivity(SubscriptionDetailActivity.class).setup().get();
            TextView expire = activity.findViewById(R.id.tv_expire_time);
            String checking = activity.getString(R.string.text_vip_checking);
            for (int i = 0; i < 100 && checking.contentEquals(expire.getText()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }

            assertTrue(server.isSubscribed("1device1"));
            assertTrue(SharedPreferencesUtil.getBoolean("pref_server_sub_valid", false));
            assertTrue(expire.getText().toString().matches("Expires on \\d{4}-\\d{2}-\\d{2}"));
            assertEquals("crp_1_years", SharedPreferencesUtil.getString("pref_subs_content", ""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutSubscriptionItOpensThePaywall() {
        SubscriptionDetailActivity activity =
                Robolectric.buildActivity(SubscriptionDetailActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("vipCenter", next.getStringExtra("fromWhere"));
    }
}
