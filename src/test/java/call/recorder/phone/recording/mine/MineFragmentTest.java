package call.recorder.phone.recording.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import call.recorder.phone.recording.MainActivity;
import call.recorder.phone.recording.R;
import call.recorder.phone.recording.SplashActivity;
import call.recorder.phone.recording.billing.SubscriptionActivity;
import call.recorder.phone.recording.login.LoginActivity;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import com.android.billingclient.api.TestPurchases;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The Mine tab as the app shows it: launcher, main screen, tab 2; each row opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private MainActivity main;
    private View mine;

    @After
    public void unpaid() {
        TestPurchases.set();
    }

    /** Starts the app with the given test subscriptions and shows the Mine tab. */
    private void open(String... skus) {
        TestPurchases.set(skus);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        main.showMinePage();
        ShadowLooper.idleMainLooper();
        mine = main.getSupportFragmentManager().getFragments().get(2).getView();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the main screen opened on its own (the subscription offer)
        }
    }

    private String clickOpens(int rowId) {
        mine.findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsWithoutSubscription() {
        open();
        assertEquals(SubscriptionActivity.class.getName(), clickOpens(R.id.login_layout));
        assertEquals(SubscriptionActivity.class.getName(), clickOpens(R.id.item_bind_num));
        assertEquals(SubscriptionActivity.class.getName(), clickOpens(R.id.float_window_layout));
        assertFalse(mine.findViewById(R.id.float_window_switch).isClickable());
        assertEquals(HelpSettingRecordingActivity.class.getName(), clickOpens(R.id.item_feedback));
        assertEquals(FAQActivity.class.getName(), clickOpens(R.id.item_faq));
        assertEquals(AboutActivity.class.getName(), clickOpens(R.id.item_about));
        assertEquals(SettingsActivity.class.getName(), clickOpens(R.id.item_setting));

        mine.findViewById(R.id.item_rateus).performClick();
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getData().toString());

        mine.findViewById(R.id.item_service_num).performClick();
        assertEquals(main.getString(R.string.text_login_tips), ShadowToast.getTextOfLatestToast());

        mine.findViewById(R.id.item_use_instruction).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, main.getCurrentPage());
    }

    @Test
    public void rowsWithSubscription() {
        open("crp_1_month");
        assertEquals(LoginActivity.class.getName(), clickOpens(R.id.login_layout));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.red_point).getVisibility());
        assertEquals(LoginActivity.class.getName(), clickOpens(R.id.item_bind_num));
        assertEquals(View.GONE, mine.findViewById(R.id.red_point).getVisibility());

        // once a number is bound, the service number row opens its list
        SharedPreferencesUtil.putString("pref_bind_num", "+12025550123");
        assertEquals(ServiceNumActivity.class.getName(), clickOpens(R.id.item_service_num));
    }

    @Test
    public void floatWindowSwitchRefusedThenGranted() {
        open("crp_1_month");
        SwitchCompat floatSwitch = mine.findViewById(R.id.float_window_switch);
        assertTrue(floatSwitch.isClickable());
        assertFalse(floatSwitch.isChecked());

        // the user taps the switch: overlay settings open from the fragment
        floatSwitch.setPressed(true);
        floatSwitch.performClick();
        floatSwitch.setPressed(false);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());

        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(main).receiveResult(settings.intent, 0, null);
        assertFalse(floatSwitch.isChecked());

        floatSwitch.setPressed(true);
        floatSwitch.performClick();
        floatSwitch.setPressed(false);
        settings = shadowOf(main).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(settings.intent, 0, null);
        assertTrue(floatSwitch.isChecked());
    }
}
