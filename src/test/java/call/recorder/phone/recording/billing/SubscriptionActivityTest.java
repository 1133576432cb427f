package call.recorder.phone.recording.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import call.recorder.phone.recording.MainActivity;
import call.recorder.phone.recording.R;
import call.recorder.phone.recording.SplashActivity;
import call.recorder.phone.recording.external.service.CallManagerService;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.PurchaseUpdateSucceedEvent;

import com.android.billingclient.api.TestPurchases;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    public static class Events {
        public final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(PurchaseUpdateSucceedEvent event) {
            posted.add(event);
        }
    }

    private final Events mEvents = new Events();

    @Before
    public void setUp() {
        // the yearly plan shakes forever: frames run only as the clock moves, and tests idle for a set time
        ShadowChoreographer.setPaused(true);
        // a device that has done its quick login, so the purchase may start the calling service
        SharedPreferencesUtil.putString("PREF_QUICK_LOGIN_DEVICEID", "device1");
        EventBus.getDefault().register(mEvents);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(mEvents);
        TestPurchases.set();
    }

    private SubscriptionActivity open() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        idle();
        return activity;
    }

    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void plansShow() {
        SubscriptionActivity activity = open();

        View year = activity.findViewById(R.id.subs_one_year_layout);
        View week = activity.findViewById(R.id.subs_one_week_layout);
        assertTrue(year.isShown() && year.hasOnClickListeners());
        assertTrue(week.isShown() && week.hasOnClickListeners());
        assertEquals(activity.getString(R.string.text_subs_one_year),
                ((TextView) activity.findViewById(R.id.tv_subs_one_year)).getText().toString());
        assertEquals(activity.getString(R.string.text_subs_one_week),
                ((TextView) activity.findViewById(R.id.tv_subs_one_week)).getText().toString());
    }

    @Test
    public void purchaseWhileUnpaidIsNotMadeAndLeavesEverythingLocked() {
        SubscriptionActivity activity = open();

        activity.findViewById(R.id.subs_one_year_layout).performClick();
        idle();

        // the flow answers "item unavailable": the screen stays, silently, and nothing is stored
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", SharedPreferencesUtil.getString("pref_subs_content", null));
        assertTrue(mEvents.posted.isEmpty());
        assertFalse(Utils.isLoginAndSub());
        assertFalse(startedServices().contains(CallManagerService.class.getName()));
    }

    @Test
    public void testSetPaidPurchaseIsStoredPostsTheEventAndUnlocks() {
        SubscriptionActivity activity = open();
        TestPurchases.set("crp_1_week");

        activity.findViewById(R.id.subs_one_week_layout).performClick();
        idle();

        assertEquals("crp_1_week", SharedPreferencesUtil.getString("pref_subs_content", ""));
        assertEquals("crp_1_week", SharedPreferencesUtil.getString("pref_subs_product_id", ""));
        assertFalse(SharedPreferencesUtil.getString("pref_subs_purchase_token", "").isEmpty());
        assertTrue(SharedPreferencesUtil.getBoolean("pref_is_need_upload_subs", false));
        assertEquals(1, mEvents.posted.size());
        assertEquals(activity.getString(R.string.text_subs_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // calling opens: the service starts and the login-and-subscribed gate passes
        assertTrue(Utils.isLoginAndSub());
        assertTrue(startedServices().contains(CallManagerService.class.getName()));

        // next start: the splash finds the subscription and routes to the main screen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("crp_1_week", SharedPreferencesUtil.getString("pref_subs_content", ""));
    }
}
