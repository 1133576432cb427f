package call.recorder.phone.recording.external.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import call.recorder.phone.recording.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseActivityTest {

    private static final String[] PERMS = {Manifest.permission.RECORD_AUDIO};

    /** Records which callbacks ran, in order. */
    private final StringBuilder calls = new StringBuilder();

    private final BaseActivity.PermissionCallback callback = new BaseActivity.PermissionCallback() {
        @Override
        public void hasPermission() {
            calls.append("has ");
        }

        @Override
        public void allowPermission() {
            calls.append("allow ");
        }

        @Override
        public void noPermission() {
            calls.append("no ");
        }
    };

    private BaseActivity start() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    @Test
    public void heldPermissionRunsCodeAtOnce() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        BaseActivity activity = start();
        activity.performCodeWithPermission(callback, "t", "d", "grant", true, "ev", PERMS);
        assertEquals("has ", calls.toString());
    }

    @Test
    public void grantAfterDialogRunsCode() {
        BaseActivity activity = start();
        activity.performCodeWithPermission(callback, "t", "d", "grant", true, "ev", PERMS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("allow has ", calls.toString());
    }

    @Test
    public void refusalCallsNoPermission() {
        BaseActivity activity = start();
        activity.performCodeWithPermission(callback, "t", "d", "grant", false, "ev", PERMS);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, PERMS,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("no ", calls.toString());
    }
}
