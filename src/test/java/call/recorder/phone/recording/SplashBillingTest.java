package call.recorder.phone.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import com.android.billingclient.api.BillingClient.BillingResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashBillingTest {

    @Test
    public void billingErrorStillLeavesTheSplashAsNotSubscribed() {
        SharedPreferencesUtil.putString("pref_subs_content", "crp_1_years");
        SharedPreferencesUtil.putString("pref_acr_subs_content", "acr_1_year");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        // what BillingManager reports when Play Billing can't be reached
        splash.onBillingError(BillingResponse.BILLING_UNAVAILABLE);

        assertEquals("", SharedPreferencesUtil.getString("pref_subs_content", null));
        assertEquals("", SharedPreferencesUtil.getString("pref_acr_subs_content", null));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        controller.destroy();
    }
}
