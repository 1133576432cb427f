/*
 * Checks and requests Android permissions for the call recorder: runtime grants, app-op modes, the
 * permission to draw over other apps, and a few status bar actions. Runtime checks go through
 * ContextCompat. App-op checks map each permission to an op string with convertPermissionToOP, and
 * hasPermission requires both checks to pass. Overlay checks and requests branch on
 * RomPermissionHelper's ROM detection below API 23, and otherwise use Settings.canDrawOverlays or
 * the overlay settings screen. Request paths either show a confirm dialog and act in its callback,
 * or, in the WithoutConfirm variants, call the helper at once.
 */
package call.recorder.phone.recording.external.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.external.util.permission.EmuiPermissionManager;
import call.recorder.phone.recording.external.util.permission.FlymePermissionManager;
import call.recorder.phone.recording.external.util.permission.MiuiPermissionManager;
import call.recorder.phone.recording.external.util.permission.QikuPermissionManager;
import call.recorder.phone.recording.external.util.permission.RomPermissionHelper;
import call.recorder.phone.recording.utility.PermissionsUtil;

import com.adsdk.common.EventLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class PermissionUtil {
    /**
     * Request code passed to startActivityForResult by openOpsSettings; a caller's
     * onActivityResult matches on it to detect the return from the overlay settings screen.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE=1000;
    /**
     * Request code used by openAppSettings for the app details screen, kept distinct from
     * OVERLAY_PERMISSION_REQ_CODE so the two results can be told apart.
     */
    public static final int SETTINGS_REQUEST_CODE=1001;

    /**
     * Computed once when the class loads, from PermissionsUtil.getApiVersion(); it is true on API
     * 23 and above.
     */
    public static boolean sIsAtLeastM = PermissionsUtil.getApiVersion() >= 23;

    // 是否有读联系人的权限
    public static boolean hasReadContactsPermissions(Context context) {
        // Goes through hasPermission, so a READ_CONTACTS app-op that is not allowed makes this
        // false even when the runtime grant exists.
        return hasPermission(context,
                Manifest.permission.READ_CONTACTS);
    }

    /**
     * 判断是否有该权限，如果有，返回true
     *
     * @param context
     * @param permissions 权限string
     * @return
     */
    public static boolean hasRuntimePermissions(Context context, String... permissions) {
        // 系统不做任何处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install time, so every request counts as
            // granted.
            return true;
        }

        for (String permission : permissions) {
            // Stops at the first permission that is not granted; an empty varargs array skips the
            // loop and returns true.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断传过来的权限集合是否允许
     *
     * @param permissions
     * @param context
     * @return
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String... permissions) {
        // Both checks must pass: the runtime grant through hasRuntimePermissions, then the app-op mode
        // through isAllowedByAppOps, which can report a denial that the runtime grant alone does not
        // show.
        return PermissionUtil.hasRuntimePermissions(context, permissions) && PermissionUtil.isAllowedByAppOps(context, permissions);
    }

    /**
     * @param permissions 需要检查的权限组
     * @return 是否全部允许
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull List<String> permissions) {
        // 系统不做任何处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the list is not examined at all.
            return true;
        }

        for (String perm : permissions) {
            // Permissions without an app-op map to an empty op and are skipped entirely, including
            // the runtime grant check in the else branch.
            String op = AppOpsManagerCompat.permissionToOp(perm);
            if (!TextUtils.isEmpty(op)) {
                // noteProxyOp records the op for the fixed package name and returns its mode; only
                // MODE_IGNORED is treated as a denial here, and other modes fall through to the
                // runtime check.
                if (AppOpsManagerCompat.noteProxyOp(context, op, "call.recorder.phone.recording") == AppOpsManagerCompat.MODE_IGNORED) {
                    return false;
                } else if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        // An empty list, or a list with no mapped ops, returns true.
        return true;
    }

    /**
     * 判断传过来的权限集合是否拒绝了
     *
     * @param permissions 需要检查的权限集合
     * @return 是否有不会再提醒的权限
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Activity activity, @NonNull List<String> permissions) {
        // 如果版本小于6.0 代表都已经允许了，所以不可能有拒绝的
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // 没有拒绝记录
        if (permissions.size() == 0) {
            return false;
        }
        for (String permission : permissions) {
            // 如果shouldShowRequestPermissionRationale false：
            // 第一种：用户选择了禁止后不再询问
            // 第二种：手机不允许授权
            // 第三种：初次申请权限
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                // A single permission without a rationale is enough to return true, so a
                // permission that has never been requested also yields true.
                return true;
            }
        }
        return false;
    }

    /**
     * 判断传过来的权限集合是否拒绝了
     *
     * @param permissions 需要检查的权限集合
     * @return 是否有不会再提醒的权限
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Fragment fragment, @NonNull List<String> permissions) {
        // Same logic as the Activity overload, using the support Fragment's
        // shouldShowRequestPermissionRationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permissions.size() == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (!fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断传过来的权限集合是否拒绝了
     *
     * @param permissions 需要检查的权限集合
     * @return 是否有不会再提醒的权限
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull android.app.Fragment fragment, @NonNull List<String> permissions) {
        // Same logic again, for the framework android.app.Fragment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permissions.size() == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (!fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断传过来的权限集合是否拒绝了
     *
     * @param permissions 需要检查的权限集合
     * @return 是否有不会再提醒的权限
     */
    public static boolean hasAlwaysDeniedPermission(@NonNull Context context, @NonNull List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (permissions.size() == 0) {
            return false;
        }
        // shouldShowRequestPermissionRationale exists only on Activity, so any other Context kind
        // reports no permanently denied permission.
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        for (String permission : permissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Expands the notification panel through the hidden StatusBarManager by reflection; any
     * reflection failure is logged and swallowed.
     */
    public static void openNotify(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        Method method;
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
            if (statusBarManager != null) {
                // API 16 and below expose the method as expand; later versions name it
                // expandNotificationsPanel.
                if (sdk <= 16) //4.1及以下
                    method = statusBarManagerClass.getMethod("expand");
                else
                    method = statusBarManagerClass.getMethod("expandNotificationsPanel");


                // setAccessible lets invoke run even if the method is not public.
                method.setAccessible(true);
                method.invoke(statusBarManager);
            }
        } catch (Exception e) {
            Log.d("sss","openNotify e = "+e.toString());
        }

    }

    /**
     * Queries AppOpsManager.checkOp(int, int, String) by reflection with a raw integer op code,
     * the calling uid and the fixed package name; it returns true only for MODE_ALLOWED and false
     * on any exception.
     */
    public static boolean isAppOps(Context context) {
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class localClass = object.getClass();
            Class[] arrayOfClass = new Class[3];
            arrayOfClass[0] = Integer.TYPE;
            arrayOfClass[1] = Integer.TYPE;
            arrayOfClass[2] = String.class;
            Method method = localClass.getMethod("checkOp", arrayOfClass);
            if (method == null) {
                return false;
            }
            Object[] arrayOfObject = new Object[3];
            arrayOfObject[0] = Integer.valueOf(24);
            // Outside an incoming binder call, Binder.getCallingUid() returns this process's own
            // uid.
            arrayOfObject[1] = Binder.getCallingUid();
            arrayOfObject[2] = "call.recorder.phone.recording";
            int iOp = (Integer) method.invoke(object, arrayOfObject);
            return iOp == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Opens the system app details page for the fixed package; it returns false when the launch
     * throws, for example when no activity handles the intent.
     */
    public static boolean openAppSettings(Activity activity) {
        try{
            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package","call.recorder.phone.recording", null));
            activity.startActivityForResult(localIntent, SETTINGS_REQUEST_CODE);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the overlay permission screen for the fixed package; if that launch throws, it falls
     * back to the app details page.
     */
    public static void openOpsSettings(Activity activity) {
        try{
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:call.recorder.phone.recording"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
        }catch(Exception e){
            e.printStackTrace();
            openAppSettings(activity);
        }
    }

    /**
     * Collapses the status bar panels by reflection; API 16 and below use collapse, later versions
     * collapsePanels. A null service throws inside the try and is only printed.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method method;
            if(Build.VERSION.SDK_INT <= 16){
                method = statusBarService.getClass().getMethod("collapse");
            }else{
                method = statusBarService.getClass().getMethod("collapsePanels");
            }
            method.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  需要校验的权限（只验证调用的权限）
     *
     * @param context
     * @param permissions
     * @return 是否允许
     */
    public static boolean isAllowedByAppOps(Context context, String... permissions) {
        try {
            // 系统不做任何处理
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            AppOpsManager manager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            for (String permission : permissions) {
                // convertPermissionToOP returns an empty string for unmapped permissions, so those
                // are not checked here.
                String op = convertPermissionToOP(permission);
                if (!TextUtils.isEmpty(op)) {
                    // Any mode other than MODE_ALLOWED (ignored, errored or default) counts as a
                    // denial for that permission.
                    if (manager.checkOp(op, Binder.getCallingUid(), "call.recorder.phone.recording") != AppOpsManager.MODE_ALLOWED) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("sss","exception = "+e.toString());
        }
        // If the app-op lookup throws, the result falls back to true, so a failure here never
        // blocks a caller by itself; the runtime check in hasRuntimePermissions still applies.
        return true;
    }

    /**
     * 转换权限对应op
     * @param permission
     * @return
     */
    public static String convertPermissionToOP(String permission) {
        // Maps a manifest permission to its AppOpsManager op string; anything not listed returns
        // "", which callers read as having no op to check. For example, CAMERA gives "" and is
        // skipped by isAllowedByAppOps.
        switch (permission) {
            case Manifest.permission.CALL_PHONE:
                return AppOpsManager.OPSTR_CALL_PHONE;
            case Manifest.permission.READ_PHONE_STATE:
                return AppOpsManager.OPSTR_READ_PHONE_STATE;
            case Manifest.permission.SEND_SMS:
                return AppOpsManager.OPSTR_SEND_SMS;
            case Manifest.permission.RECEIVE_SMS:
                return AppOpsManager.OPSTR_RECEIVE_SMS;
            case Manifest.permission.READ_SMS:
                return AppOpsManager.OPSTR_READ_SMS;
            case Manifest.permission.RECEIVE_WAP_PUSH:
                return AppOpsManager.OPSTR_RECEIVE_WAP_PUSH;
            case Manifest.permission.RECEIVE_MMS:
                return AppOpsManager.OPSTR_RECEIVE_MMS;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE;
            case Manifest.permission.READ_CONTACTS:
                return AppOpsManager.OPSTR_READ_CONTACTS;
            case Manifest.permission.WRITE_CONTACTS:
                return AppOpsManager.OPSTR_WRITE_CONTACTS;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return AppOpsManager.OPSTR_FINE_LOCATION;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return AppOpsManager.OPSTR_COARSE_LOCATION;
            default:
                return "";

        }
    }


    /**
     * Below API 23 the first matching ROM check decides; if no ROM matches, or on API 23 and
     * above, commonROMPermissionCheck decides. Every path passes an empty package name.
     */
    public static boolean checkAlertPermission(Context context){
        if(Build.VERSION.SDK_INT < 23){
            if(RomPermissionHelper.checkIsMiuiRom()){
                return miuiPermissionCheck(context, "");
            }else if(RomPermissionHelper.checkIsMeizuRom()){
                return meizuPermissionCheck(context, "");
            }else if(RomPermissionHelper.checkIsHuaweiRom()){
                return huaweiPermissionCheck(context, "");
            }
            else if(RomPermissionHelper.checkIs360Rom()){
                return qikuPermissionCheck(context, "");
            }
        }
        return commonROMPermissionCheck(context, "");
    }

    private static boolean huaweiPermissionCheck(Context context, String packageName) {
        return EmuiPermissionManager.checkFloatWindowPermission(context, packageName);
    }

    private static boolean miuiPermissionCheck(Context context, String packageName) {
        return MiuiPermissionManager.checkFloatWindowPermission(context, packageName);
    }

    private static boolean meizuPermissionCheck(Context context, String packageName) {
        return FlymePermissionManager.checkFloatWindowPermission(context, packageName);
    }

    private static boolean qikuPermissionCheck(Context context, String packageName) {
        return QikuPermissionManager.checkFloatWindowPermission(context, packageName);
    }

    /**
     * When RomPermissionHelper.checkIsMeizuRom() holds, that ROM's check is used at any API level;
     * otherwise the system overlay check applies.
     */
    private static boolean commonROMPermissionCheck(Context context, String packageName){
        if(RomPermissionHelper.checkIsMeizuRom()){
            return meizuPermissionCheck(context, packageName);
        }else {
            // Starts as true, so below API 23, or when the reflective call throws, the overlay
            // permission is reported as granted.
            Boolean result = true;
            if(Build.VERSION.SDK_INT >= 23){
                try {
                    Class clazz = Settings.class;
                    // Reads Settings.canDrawOverlays by reflection; it is a static method, so
                    // invoke receives null as the target.
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, context);
                } catch (Exception e) {
                }
            }
            return result;
        }
    }

    /**
     * Below API 23 only the four detected ROMs get a request; when none matches, the method
     * returns without doing anything.
     */
    public static void applyAlertPermission(final Context context) {
        if(Build.VERSION.SDK_INT < 23){
            if(RomPermissionHelper.checkIsMiuiRom()){
                miuiROMPermissionApply(context);
            }else if(RomPermissionHelper.checkIsMeizuRom()){
                meizuROMPermissionApply(context);
            }else if(RomPermissionHelper.checkIsHuaweiRom()){
                huaweiROMPermissionApply(context);
            }
            else if(RomPermissionHelper.checkIs360Rom()){
                ROM360PermissionApply(context);
            }
            return;
        }
        // This general path runs only on API 23 and above.
        commonROMPermissionApply(context);
    }

    /**
     * Same ROM routing as applyAlertPermission, but skips the confirm dialog and forwards
     * phoneNumber as the second argument to each helper.
     */
    public static void applyAlertPermissionWithoutConfirm(final Context context, final String phoneNumber) {
        if(Build.VERSION.SDK_INT < 23){
            if(RomPermissionHelper.checkIsMiuiRom()){
                miuiROMPermissionApplyWithoutConfirm(context, phoneNumber);
            }else if(RomPermissionHelper.checkIsMeizuRom()){
                meizuROMPermissionApplyWithoutConfirm(context, phoneNumber);
            }else if(RomPermissionHelper.checkIsHuaweiRom()){
                huaweiROMPermissionApplyWithoutConfirm(context, phoneNumber);
            }
            else if(RomPermissionHelper.checkIs360Rom()){
                ROM360PermissionApplyWithoutConfirm(context, phoneNumber);
            }
            return;
        }
        commonROMPermissionApplyWithoutConfirm(context, phoneNumber);
    }

    /**
     * The confirm-then-apply pattern used by each ROM branch: the dialog callback logs an allow or
     * deny event and, only on confirm, asks the ROM helper to apply the permission with an empty
     * second argument.
     */
    private static void ROM360PermissionApply(final Context context) {
        DialogUtils.OnConfirmResult result = new DialogUtils.OnConfirmResult(){
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    EventLogger.logEvent(context, "end_call_permission_allow");
                    QikuPermissionManager.applyPermission(context, "");
                }else{
                    EventLogger.logEvent(context, "end_call_permission_deny");
                }
            }
        };
        showConfirmDialog(context, result);
    }

    /**
     * Skips the dialog and calls the helper with the caller's value at once.
     */
    private static void ROM360PermissionApplyWithoutConfirm(final Context context, String phoneNumber) {
        QikuPermissionManager.applyPermission(context, phoneNumber);
    }

    private static void huaweiROMPermissionApply(final Context context) {
        DialogUtils.OnConfirmResult result = new DialogUtils.OnConfirmResult(){
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    EventLogger.logEvent(context, "end_call_permission_allow");
                    EmuiPermissionManager.applyPermission(context, "");
                }else{
                    EventLogger.logEvent(context, "end_call_permission_deny");
                }
            }
        };
        showConfirmDialog(context, result);
    }

    private static void huaweiROMPermissionApplyWithoutConfirm(final Context context, String phoneNumber) {
        EmuiPermissionManager.applyPermission(context, phoneNumber);
    }

    private static void meizuROMPermissionApply(final Context context) {
        DialogUtils.OnConfirmResult result = new DialogUtils.OnConfirmResult(){
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    EventLogger.logEvent(context, "end_call_permission_allow");
                    FlymePermissionManager.applyPermission(context, "");
                }else{
                    EventLogger.logEvent(context, "end_call_permission_deny");
                }
            }
        };
        showConfirmDialog(context, result);
    }

    private static void meizuROMPermissionApplyWithoutConfirm(final Context context, String phoneNumber) {
        FlymePermissionManager.applyPermission(context, phoneNumber);
    }

    private static void miuiROMPermissionApply(final Context context) {
        DialogUtils.OnConfirmResult result = new DialogUtils.OnConfirmResult(){
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    EventLogger.logEvent(context, "end_call_permission_allow");
                    MiuiPermissionManager.applyMiuiPermission(context, "");
                }else{
                    EventLogger.logEvent(context, "end_call_permission_deny");
                }
            }
        };
        showConfirmDialog(context, result);
    }

    private static void miuiROMPermissionApplyWithoutConfirm(final Context context, String phoneNumber) {
        MiuiPermissionManager.applyMiuiPermission(context, phoneNumber);
    }

    /**
     * On RomPermissionHelper.checkIsMeizuRom() this reuses that ROM's dialog flow; otherwise on
     * API 23 and above it shows the dialog and, on confirm, opens the overlay settings screen.
     */
    private static void commonROMPermissionApply(final Context context){
        if(RomPermissionHelper.checkIsMeizuRom()){
            meizuROMPermissionApply(context);
        }else{
            if(Build.VERSION.SDK_INT >= 23){
                DialogUtils.OnConfirmResult result = new DialogUtils.OnConfirmResult(){
                    public void confirmResult(boolean confirm) {
                        if (confirm) try {
                            EventLogger.logEvent(context, "end_call_permission_allow");
                            Class clazz = Settings.class;
                            // The action string is read from the Settings field by reflection; a
                            // failure there is swallowed, so no screen opens.
                            Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

                            Intent intent = new Intent(field.get(null).toString());
                            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                            // Activity, and starting an activity from a non-Activity context
                            // requires a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                        } catch (Exception e) {

                        }else{
                            EventLogger.logEvent(context, "end_call_permission_deny");
                        }
                    }
                };
                showConfirmDialog(context, result);
            }
        }
    }

    /**
     * Branch order matters: checkIsMeizuRom still goes through the confirm dialog, checkIsMiuiRom
     * goes straight to its helper, and otherwise API 23 and above opens the overlay screen for the
     * given package.
     */
    private static void commonROMPermissionApplyWithoutConfirm(final Context context, String phoneNumber){
        String appPackageName = phoneNumber;
        if(RomPermissionHelper.checkIsMeizuRom()){
            meizuROMPermissionApply(context);
        } else if (RomPermissionHelper.checkIsMiuiRom()) {
            miuiROMPermissionApplyWithoutConfirm(context, phoneNumber);
        } else if(Build.VERSION.SDK_INT >= 23){
            try {
                // The phoneNumber value serves as the package name in the URI; an empty value
                // falls back to this app's own package.
                if (TextUtils.isEmpty(appPackageName)) {
                    appPackageName = context.getPackageName();
                }
                EventLogger.logEvent(context, "end_call_permission_allow");
                Class clazz = Settings.class;
                Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

                Intent intent = new Intent(field.get(null).toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + appPackageName));
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows a dialog with the overlay permission text and confirm and reject labels; DialogUtils
     * reports the user's choice through result.confirmResult.
     */
    private static void showConfirmDialog(Context context, DialogUtils.OnConfirmResult result) {
        DialogUtils.showNormalDialog(context, context.getResources().getString(R.string.overlay_permission_content),
                context.getResources().getString(R.string.overlay_permission_confirm),
                context.getResources().getString(R.string.overlay_permission_reject), false, result);
    }
}
