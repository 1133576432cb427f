package call.recorder.phone.recording.dialpad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import call.recorder.phone.recording.utility.RequestPermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SIM dial pad's contacts button after a trip to the app settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadActivityTest {

    @Test
    public void backFromSettingsWithContactsAllowedOpensThePicker() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        DialpadActivity activity = Robolectric.buildActivity(DialpadActivity.class).setup().get();

        // the settings screen answers RESULT_CANCELED whatever the user did there
        activity.onActivityResult(RequestPermissionHelper.SETTINGS_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
