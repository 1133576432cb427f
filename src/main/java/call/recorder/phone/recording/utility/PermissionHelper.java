package call.recorder.phone.recording.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import call.recorder.phone.recording.R;

/**
 * Permission helper of the acr screens, lists and database: the permission groups they ask for,
 * and a dialog that sends the user to the app settings after a permanent denial.
 */
public class PermissionHelper extends RequestPermissionHelper {

    public static String[] storage_permission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    // What recording a call needs: the microphone, the phone state and storage for the file.
    public static String[] record_permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static String[] contact_permissions = new String[]{Manifest.permission.READ_CONTACTS};

    public static boolean hasRecordNecessaryPermissions(Context context) {
        return hasPermissions(context, record_permissions);
    }

    public static boolean hasContactPermissions(Context context) {
        return hasPermissions(context, contact_permissions);
    }

    /**
     * Explains a permanently denied permission; the positive button opens the app settings.
     */
    public static void createPermissionSettingDialog(final Activity activity, String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_setting_dialog_title)
                .setMessage(msg)
                .setPositiveButton(R.string.permission_setting_dialog_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
