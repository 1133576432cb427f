package call.recorder.phone.recording.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.SplashActivity;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import com.android.billingclient.api.TestPurchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionACRActivityTest {

    @Before
    public void setUp() {
        // the yearly plan shakes forever: frames run only as the clock moves, and tests idle for a set time
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void unpaid() {
        TestPurchases.set();
    }

    private SubscriptionACRActivity open() {
        SubscriptionACRActivity activity = Robolectric.buildActivity(SubscriptionACRActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void plansShowAndAnUnpaidPurchaseIsNotMade() {
        SubscriptionACRActivity activity = open();
        View year = activity.findViewById(R.id.relative_subs_one_year);
        View week = activity.findViewById(R.id.subs_one_week_layout);
        assertTrue(year.isShown() && year.hasOnClickListeners());
        assertTrue(week.isShown() && week.hasOnClickListeners());

        week.performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals("", SharedPreferencesUtil.getString("pref_acr_subs_content", null));
    }

    @Test
    public void yearlyButtonBuysTheYearlyPlanAndSplashThenOpensTheAcrScreens() {
        SubscriptionACRActivity activity = open();
        TestPurchases.set("acr_1_year");

        activity.findViewById(R.id.relative_subs_one_year).performClick();
        idle();

        assertEquals("acr_1_year", SharedPreferencesUtil.getString("pref_acr_subs_content", ""));
        assertTrue(activity.isFinishing());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CRMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
