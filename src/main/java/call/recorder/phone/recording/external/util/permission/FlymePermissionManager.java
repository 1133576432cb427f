package call.recorder.phone.recording.external.util.permission;

import android.content.Context;
import android.content.Intent;

public class FlymePermissionManager {

    public static boolean checkFloatWindowPermission(Context context, String packageName) {
        return RomPermissionHelper.checkFloatWindowOp(context);
    }

    public static void applyPermission(Context context, String packageName) {
        String pkg = RomPermissionHelper.packageOf(context, packageName);
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", pkg);
        RomPermissionHelper.startPermissionScreen(context, intent, pkg);
    }
}
