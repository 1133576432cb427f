package call.recorder.phone.recording.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * PermissionsUtil under the name the screens use, plus the plural check and the app settings
 * round trip. The settings screen is opened with request code {@link #SETTINGS_REQUEST_CODE}.
 */
public class RequestPermissionHelper extends PermissionsUtil {

    public static final int SETTINGS_REQUEST_CODE = 16061;

    /**
     * True only if every permission is granted (runtime grant and app-op).
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        return hasPermission(context, perms);
    }

    /**
     * Opens this app's details screen; the result comes back to the activity with
     * {@link #SETTINGS_REQUEST_CODE}.
     */
    public static void openAppSettings(@NonNull Activity activity) {
        activity.startActivityForResult(getAppSettingsIntent(activity), SETTINGS_REQUEST_CODE);
    }

    /**
     * Same as {@link #openAppSettings(Activity)}, with the result delivered to the fragment.
     */
    public static void openAppSettings(@NonNull Fragment fragment) {
        fragment.startActivityForResult(getAppSettingsIntent(fragment.getActivity()), SETTINGS_REQUEST_CODE);
    }

    private static Intent getAppSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }
}
