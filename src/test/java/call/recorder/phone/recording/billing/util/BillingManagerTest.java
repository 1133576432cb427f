package call.recorder.phone.recording.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestPurchases;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BillingManagerTest {

    /** Keeps what billing reported: the SKUs of each purchase list, and the error codes. */
    private static class Recorder implements BillingManager.BillingUpdatesListener {
        final List<List<String>> updates = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            List<String> skus = new ArrayList<>();
            for (Purchase p : purchases) {
                skus.add(p.getSku());
            }
            updates.add(skus);
        }

        @Override
        public void onBillingError(int responseCode) {
            errors.add(responseCode);
        }
    }

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void unpaid() {
        TestPurchases.set();
    }

    @Test
    public void withNoPurchaseSetupReportsAnEmptyListAndAFlowIsNotMade() {
        Recorder recorder = new Recorder();
        BillingManager manager = new BillingManager(mActivity, recorder);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BillingResponse.OK, manager.getBillingClientResponseCode());
        assertEquals(1, recorder.updates.size());
        assertTrue(recorder.updates.get(0).isEmpty());

        manager.initiatePurchaseFlow("crp_1_years", BillingClient.SkuType.SUBS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.updates.size());
        assertEquals(Integer.valueOf(BillingResponse.ITEM_UNAVAILABLE), recorder.errors.get(0));
    }

    @Test
    public void aTestSetPurchaseIsReportedAndItsFlowCompletes() {
        TestPurchases.set("crp_1_years");
        Recorder recorder = new Recorder();
        BillingManager manager = new BillingManager(mActivity, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("crp_1_years", recorder.updates.get(0).get(0));

        manager.initiatePurchaseFlow("crp_1_years", new ArrayList<String>(), BillingClient.SkuType.SUBS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, recorder.updates.size());
        assertTrue(recorder.errors.isEmpty());
    }
}
