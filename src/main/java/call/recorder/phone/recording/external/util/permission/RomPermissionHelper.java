package call.recorder.phone.recording.external.util.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import call.recorder.phone.recording.external.util.PermissionUtil;

import java.lang.reflect.Method;

/**
 * Which vendor ROM the device runs, for the overlay permission screens that differ by ROM.
 */
public class RomPermissionHelper {

    public static boolean checkIsMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean checkIsMeizuRom() {
        String display = getSystemProperty("ro.build.display.id");
        return (display != null && display.toLowerCase().contains("flyme"))
                || Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean checkIsHuaweiRom() {
        return Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    public static boolean checkIs360Rom() {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("qiku") || manufacturer.contains("360");
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The overlay check the ROM managers share: the platform's from API 23, the app-op before.
     */
    static boolean checkFloatWindowOp(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return PermissionUtil.isAppOps(context);
    }

    /**
     * Starts the ROM's permission screen, or the app details screen if the ROM lacks it.
     */
    static void startPermissionScreen(Context context, Intent intent, String packageName) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }

    /**
     * The package the callers name, or this app's when they pass an empty one.
     */
    static String packageOf(Context context, String packageName) {
        return TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
    }
}
