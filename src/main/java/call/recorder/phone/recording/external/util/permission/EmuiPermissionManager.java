package call.recorder.phone.recording.external.util.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class EmuiPermissionManager {

    public static boolean checkFloatWindowPermission(Context context, String packageName) {
        return RomPermissionHelper.checkFloatWindowOp(context);
    }

    public static void applyPermission(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        RomPermissionHelper.startPermissionScreen(context, intent, RomPermissionHelper.packageOf(context, packageName));
    }
}
