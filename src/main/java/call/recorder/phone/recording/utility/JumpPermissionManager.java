package call.recorder.phone.recording.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import call.recorder.phone.recording.external.util.PermissionUtil;

public class JumpPermissionManager {

    /**
     * Opens this app's details screen, where its permissions are switched on.
     */
    public static void openAppSettings(Context context) {
        if (context instanceof Activity) {
            PermissionUtil.openAppSettings((Activity) context);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
