package call.recorder.phone.recording.external.util.permission;

import android.content.Context;
import android.content.Intent;

public class MiuiPermissionManager {

    public static boolean checkFloatWindowPermission(Context context, String packageName) {
        return RomPermissionHelper.checkFloatWindowOp(context);
    }

    public static void applyMiuiPermission(Context context, String packageName) {
        String pkg = RomPermissionHelper.packageOf(context, packageName);
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", pkg);
        RomPermissionHelper.startPermissionScreen(context, intent, pkg);
    }
}
