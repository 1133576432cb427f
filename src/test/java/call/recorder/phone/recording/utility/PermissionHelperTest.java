package call.recorder.phone.recording.utility;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import call.recorder.phone.recording.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;

    public static class HostActivity extends AppCompatActivity implements PermissionHelper.PermissionCallbacks {
        List<String> granted;
        List<String> denied;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
            granted = perms;
        }

        @Override
        public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
            denied = perms;
        }
    }

    private HostActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private void answer(int result) {
        PermissionHelper.onRequestPermissionsResult(101, new String[]{CONTACTS}, new int[]{result}, mActivity);
    }

    @Test
    public void grantedPermissionIsHeldAndReported() {
        shadowOf(mActivity.getApplication()).grantPermissions(CONTACTS);
        answer(PackageManager.PERMISSION_GRANTED);

        assertTrue(PermissionHelper.hasContactPermissions(mActivity));
        assertEquals(Collections.singletonList(CONTACTS), mActivity.granted);
        assertNull(mActivity.denied);
    }

    @Test
    public void deniedPermissionCanBeAskedAgain() {
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(CONTACTS, true);
        answer(PackageManager.PERMISSION_DENIED);

        assertFalse(RequestPermissionHelper.hasPermissions(mActivity, PermissionHelper.contact_permissions));
        assertEquals(Collections.singletonList(CONTACTS), mActivity.denied);
        assertFalse(PermissionHelper.somePermissionPermanentlyDenied(mActivity, mActivity.denied));
    }

    @Test
    public void permanentlyDeniedPermissionLeadsToAppSettings() {
        shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(CONTACTS, false);
        answer(PackageManager.PERMISSION_DENIED);
        assertTrue(PermissionHelper.somePermissionPermanentlyDenied(mActivity, mActivity.denied));

        PermissionHelper.createPermissionSettingDialog(mActivity, "contacts needed");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals(mActivity.getPackageName(), started.intent.getData().getSchemeSpecificPart());
        assertEquals(RequestPermissionHelper.SETTINGS_REQUEST_CODE, started.requestCode);
    }
}
