package call.recorder.phone.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import call.recorder.phone.recording.acr.recorder.RecorderManager;
import call.recorder.phone.recording.billing.SubscriptionActivity;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import com.android.billingclient.api.TestPurchases;
import com.milelia.call.app.AppHub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The start as Android runs it: the manifest's Application, its launcher (SplashActivity) and the
 * main screen that the splash routes to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void unpaid() {
        TestPurchases.set();
    }

    /** Starts the manifest's launcher, lets billing answer and opens the screen the splash routes to. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void startWithoutPurchaseOpensSubscriptionOverMain() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CallRecorderApplication);
        // the first run resets the recording strategy
        assertEquals(-1, SharedPreferencesUtil.getInt("pref_current_record_strategy", 0));

        MainActivity main = launch();

        assertEquals("", SharedPreferencesUtil.getString("pref_subs_content", null));
        Intent top = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), top.getComponent().getClassName());
    }

    @Test
    public void paidCrpPurchaseSkipsSubscriptionAndTurnsRecordingOff() {
        Application app = RuntimeEnvironment.getApplication();
        TestPurchases.set("crp_1_month");
        RecorderManager.getInstance(app).setEnableCallRecording(true);

        MainActivity main = launch();

        assertEquals("crp_1_month", SharedPreferencesUtil.getString("pref_subs_content", ""));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse((Boolean) ReflectionHelpers.getField(AppHub.getInstance(app), "callRecordingEnabled"));
    }

    @Test
    public void eachTabOpens() {
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.indicator_tab);
        int[] titles = {R.string.text_tab1_title, R.string.text_tab2, R.string.text_tab3, R.string.text_tab4};
        for (int i : new int[]{1, 2, 3, 0}) {
            // a tap on the tab's view, as the user selects it
            ((android.view.View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            assertEquals(i, main.getCurrentPage());
            assertEquals(main.getString(titles[i]), main.mToolbar.getTitle().toString());
            Fragment page = main.getSupportFragmentManager().getFragments().get(i);
            assertTrue(page.isResumed());
            assertNotNull(page.getView());
        }
    }
}
