package call.recorder.phone.recording.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import call.recorder.phone.recording.GuideActivity;
import call.recorder.phone.recording.MainActivity;
import call.recorder.phone.recording.R;
import call.recorder.phone.recording.utility.RequestPermissionHelper;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The first-run walkthrough: how to use, phone and storage permissions, the floating button
 * permission, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunGuideTest {

    private GuideActivity guide;
    private ViewPager pager;

    private View page(int index) {
        pager.setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        // FragmentPagerAdapter's tag for the page
        return guide.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index).getView();
    }

    private void start() {
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        pager = guide.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(SharedPreferencesUtil.getBoolean("pref_has_shown_guide", false));
    }

    @Test
    public void walkthroughGrantsThenOpensMain() {
        start();
        page(0);
        page(1).findViewById(R.id.tv_grant).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        assertEquals(Setting.PERM_STORAGE_CALL.length, request.requestedPermissions.length);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Setting.PERM_STORAGE_CALL);
        int[] granted = new int[request.requestedPermissions.length];
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
        // both groups held: the guide moves to the floating button page
        assertEquals(2, pager.getCurrentItem());

        // the floating button permission: settings, then the main screen either way
        page(2).findViewById(R.id.tv_grant).performClick();
        ShadowActivity.IntentForResult overlay = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        shadowOf(guide).receiveResult(overlay.intent, 0, null);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void permanentlyDeniedGoesThroughAppSettings() {
        SharedPreferencesUtil.putBoolean("boolean_call_denied", true);
        start();
        page(1).findViewById(R.id.tv_grant).performClick();
        // the settings screen is opened from the fragment, so its result comes back to it
        ShadowActivity.IntentForResult settings = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(RequestPermissionHelper.SETTINGS_REQUEST_CODE, settings.requestCode & 0xffff);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Setting.PERM_STORAGE_CALL);
        shadowOf(guide).receiveResult(settings.intent, 0, null);
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());

        page(2).findViewById(R.id.tv_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
