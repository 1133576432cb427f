package call.recorder.phone.recording.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility to request and check System permissions for apps targeting Android M (API &gt;= 23).
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PermissionsUtil {

    //定义权限
    public final static String SENSORS = "android.permission.BODY_SENSORS";

    public final static String FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    public final static String COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    public final static String PHONE = "android.permission.CALL_PHONE";
    //高版本
    private static String[] main_permissions_2 = {
             Manifest.permission.CALL_PHONE,
             Manifest.permission.READ_CALL_LOG,
             Manifest.permission.READ_PHONE_STATE,
             Manifest.permission.PROCESS_OUTGOING_CALLS,
             Manifest.permission.ANSWER_PHONE_CALLS,
             Manifest.permission.READ_CONTACTS,
             Manifest.permission.WRITE_CONTACTS,
             Manifest.permission.GET_ACCOUNTS};
    //低版本
    private static String[] main_permissions_1 = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS};

    public final static String STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    public final static String CAMERA = "android.permission.CAMERA";

    public final static String CONTACTS = "android.permission.READ_CONTACTS";

    public final static String CALENDAR = "android.permission.READ_CALENDAR";

    public final static String MICROPHONE = "android.permission.RECORD_AUDIO";

    public final static String SMS = "android.permission.SEND_SMS";

    public static String[] contacts_permissions = new String[]{Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    public static String[] sms_permissions = new String[]{Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_SMS};

    //定义权限请求码
    public static final int PERMISSION_REQUEST_CODE_PHONE = 1;
    public static final int PERMISSION_REQUEST_CODE_SMS = 2;
    public static final int PERMISSION_REQUEST_CODE_CONTACTS= 3;
    /**
     * Interface to be implemented by any Activity or Fragment that requests permissions.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    /**
     * 包名 URI 前缀
     */
    public static final String PACKAGE_URI_PREFIX = "package:";

    /**
     * Log tag.
     */
    private static final String TAG = "PermissionsUtil";


    // Evaluated once when the class loads; SDK_INT cannot change while the process runs, so the
    // cached value stays valid.
    public static boolean sIsAtLeastM = getApiVersion() >= Build.VERSION_CODES.M;

    public static int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    // Name kept as written; returns true on API 21 (Lollipop) and above.
    public static boolean IsApiLeaseAt21() {
        return getApiVersion() >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Request a set of permissions.
     *
     * @param activity       calling activity.
     * @param requestCode    request code to track this request.
     * @param perms          a set of permissions to be requested.
     */
    public static void requestPermissions(@NonNull Activity activity,
                                          int requestCode, @Size(min = 1) @NonNull String... perms) {
        // Only request permissions if the API level is Android M.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permission requests only exist from API 23; below that the call only logs
            // and returns, so no result callback will arrive.
            Log.e(TAG, "Should never be requesting permissions on API < 23!");
            return;
        }
        // The grant or denial comes back later through the activity's onRequestPermissionsResult
        // with the same requestCode.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /**
     * Request permission from a Support v4 Fragment.
     *
     * @param host         host to request permissions
     * @param requestCode  unique id to identify request
     * @param perms        array of permissions to be requested
     */
    public static void requestPermissions(@NonNull Fragment host,
                                          int requestCode, @Size(min = 1) @NonNull String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "Should never be requesting permissions on API < 23!");
            return;
        }
        // Support fragments deliver the result to their own onRequestPermissionsResult, not to the
        // host activity's.
        host.requestPermissions(perms,requestCode);
    }

    /**
     * Request permission from a Fragment.
     *
     * @param host         host to request permissions
     * @param requestCode  unique id to identify request
     * @param perms        array of permissions to be requested
     */
    public static void requestPermissions(@NonNull android.app.Fragment host,
                                          int requestCode, @Size(min = 1) @NonNull String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "Should never be requesting permissions on API < 23!");
            return;
        }
        host.requestPermissions(perms,requestCode);
    }

    /**
     * Handle the result of a permission request, should be called from the calling [Activity]'s
     * [ActivityCompat.OnRequestPermissionsResultCallback.onRequestPermissionsResult] method.
     * <p>
     * If any permissions were granted or denied, the {@code object} will receive the appropriate
     * callbacks through {@link PermissionCallbacks}.
     *
     * @param requestCode  requestCode argument to permission result callback.
     * @param permissions  permissions argument to permission result callback.
     * @param grantResults grantResults argument to permission result callback.
     * @param receivers    an array of objects that implement {@link PermissionCallbacks}.
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  @NonNull String[] permissions,
                                                  @NonNull int[] grantResults,
                                                  @NonNull Object... receivers) {
        // Make a collection of granted and denied permissions from the request.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Assumes permissions and grantResults have equal length, as the platform supplies them; a
        // shorter grantResults throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }
        // Each receiver gets at most two calls, granted first then denied; receivers that do not
        // implement PermissionCallbacks are skipped without error.
        for (Object object : receivers) {
            // Report granted permissions, if any.
            if (!granted.isEmpty()) {
                if (object instanceof PermissionCallbacks) {
                    ((PermissionCallbacks) object).onPermissionsGranted(requestCode, granted);
                }
            }
            // Report denied permissions, if any.
            if (!denied.isEmpty()) {
                if (object instanceof PermissionCallbacks) {
                    ((PermissionCallbacks) object).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    /**
     * Check if at least one permission in a list of permissions has been
     * permanently denied (user clicked "Never ask again").
     *
     * @param activity    calling activity.
     * @param deniedPerms list of permissions that have been denied.
     * @return {@code true} if at least one permission in the list was permanently denied.
     */
    public static boolean somePermissionPermanentlyDenied(@NonNull Activity activity,
                                                          @NonNull List<String> deniedPerms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        // An empty list means nothing was denied, so nothing can be permanently denied.
        if (deniedPerms.size() == 0){
            return false;
        }

        for (String deniedPermission : deniedPerms) {
            // After a denial, a false rationale flag means the system will no longer show the
            // dialog; one such permission is enough to return true. Call this only with
            // permissions already denied, since a never-requested permission also reports false.
            if (!activity.shouldShowRequestPermissionRationale(deniedPermission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if at least one permission in a list of permissions has been
     * permanently denied (user clicked "Never ask again").
     *
     * @param fragment   calling fragment.
     * @param deniedPerms list of permissions that have been denied.
     * @return {@code true} if at least one permission in the list was permanently denied.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean somePermissionPermanentlyDenied(@NonNull Fragment fragment,
                                                          @NonNull List<String> deniedPerms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (deniedPerms.size() == 0){
            return false;
        }

        for (String deniedPermission : deniedPerms) {
            if (!fragment.shouldShowRequestPermissionRationale(deniedPermission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if at least one permission in a list of permissions has been
     * permanently denied (user clicked "Never ask again").
     *
     * @param fragment   calling fragment.
     * @param deniedPerms list of permissions that have been denied.
     * @return {@code true} if at least one permission in the list was permanently denied.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean somePermissionPermanentlyDenied(@NonNull android.app.Fragment fragment,
                                                          @NonNull List<String> deniedPerms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (deniedPerms.size() == 0){
            return false;
        }

        for (String deniedPermission : deniedPerms) {
            if (!fragment.shouldShowRequestPermissionRationale(deniedPermission)) {
                return true;
            }
        }

        return false;
    }

    public static boolean somePermissionPermanentlyDenied(@NonNull Context context,
                                                           @NonNull List<String> deniedPerms) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        if (deniedPerms.size() == 0){
            return false;
        }

        // Only an Activity exposes shouldShowRequestPermissionRationale; any other Context
        // (application, service) reports false.
        if (! (context instanceof  Activity)){
            return false;
        }

        Activity activity = (Activity) context;

        for (String deniedPermission : deniedPerms) {
            if (!activity.shouldShowRequestPermissionRationale(deniedPermission)) {
                return true;
            }
        }

        return false;
    }

    public static void registerPermissionReceiver(Context context, BroadcastReceiver receiver, String action){
        IntentFilter iFilter = new IntentFilter(action );
        // Receivers and broadcasts stay inside this process; register and send must use the same
        // action string.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(receiver, iFilter);

    }

    public static void unregisterPermissionReceiver(Context context, BroadcastReceiver receiver){
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // Removes the receiver from every action it was registered under.
        manager.unregisterReceiver(receiver);
    }

    public static void notifyPermissionGranted(Context context, String action){
        Intent intent = new Intent(action);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(intent);
    }

    public static boolean hasPhonePermissions(Context context){
        return hasPermission(context,PermissionsUtil.PHONE);
    }

    public static boolean hasContactsPermissions(Context context){
        return hasPermission(context,PermissionsUtil.CONTACTS);
    }

    public static boolean hasLocationPermissions(Context context){
        // Only coarse location is checked, so this returns true even when fine location is not
        // granted.
        return hasPermission(context,COARSE_LOCATION);
    }

    public static boolean hasSmsPermissions(Context context){
        return hasPermission(context,SMS);
    }

    public static boolean hasStoragePermissions(Context context){
        return hasPermission(context,STORAGE);
    }

    public static boolean hasCalendarPermissions(Context context){
        return hasPermission(context,CALENDAR);
    }

    public static boolean hasMicrophonePermissions(Context context){
        return hasPermission(context,MICROPHONE);
    }
    public static boolean hasSensorsPermissions(Context context){
        return hasPermission(context,SENSORS);
    }

    public static boolean hasCameraPermissions(Context context){
        return hasPermission(context,CAMERA);
    }

    public static boolean hasNecessaryRequiredPermissions(Context context){
        // Both the runtime grant and the app-op mode must allow every main permission; the set
        // depends on API level (see getMainPermissions).
        return hasPermission(context,getMainPermissions()) && hasPermissionOp(context,getMainPermissions());
    }

    /**
     * 使用android.support.v4.content.ContextCompat库 检查权限
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String... perms) {
        return hasPermission(context, Arrays.asList(perms));
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull List<String> perms) {
        try{
            // Always return true for SDK < M, let the system deal with the permissions
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }

            for (String perm : perms) {
                // Permissions without an app-op give null or empty here; only their runtime grant
                // is checked.
                String permissionOP = AppOpsManagerCompat.permissionToOp(perm);
                if (TextUtils.isEmpty(permissionOP)){
                    if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED){
                        return false;
                    }
                    continue;
                }
                // noteProxyOp records an access for this package as well as returning the mode;
                // MODE_IGNORED means the op is blocked even if the runtime grant is present.
                int strMode = AppOpsManagerCompat.noteProxyOp(context,permissionOP,context.getPackageName());
                if (strMode == AppOpsManagerCompat.MODE_IGNORED) {
                    return false;
                }

                int hasPermission = ContextCompat.checkSelfPermission(context, perm);
                if (hasPermission != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }

        return true;
    }

    public static boolean hasPermissionDenied(@NonNull Context context, @NonNull String... perms) {
        return hasPermissionDenied(context, Arrays.asList(perms));
    }

    // The inverse style of hasPermission: true as soon as one permission is blocked by its op or
    // has a runtime DENIED result; for permissions without an op only the runtime result counts.
    public static boolean hasPermissionDenied(@NonNull Context context, @NonNull List<String> perms) {
        // Always return false for SDK < M, let the system deal with the permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        for (String perm : perms) {
            String permissionOP = AppOpsManagerCompat.permissionToOp(perm);
            if (TextUtils.isEmpty(permissionOP)){
                if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_DENIED){
                    return true;
                }
                continue;
            }
            int strMode = AppOpsManagerCompat.noteProxyOp(context,permissionOP,context.getPackageName());
            if (strMode == AppOpsManagerCompat.MODE_IGNORED) {
                return true;
            }

            int hasPermission = ContextCompat.checkSelfPermission(context, perm);
            if (hasPermission == PackageManager.PERMISSION_DENIED){
                return true;
            }
        }

        return false;
    }


    //Android 判断是否获得了某项权限
    public static boolean hasPermissionOp(Context context, String ...permissions){
        try {
            // AppOpsManager.checkOp is public only from API 19, so older devices are reported as
            // allowed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return true;
            }
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);


            for (String permission : permissions){
                String strOp = convertPermissionToOP(permission);
                if (TextUtils.isEmpty(strOp)) {
                    continue;
                }

                // Binder.getCallingUid() is the caller's UID only inside a binder call; elsewhere
                // it returns this process's own UID.
                int mode = appOps.checkOp(strOp, Binder.getCallingUid(),context.getPackageName());
                // Any mode other than MODE_ALLOWED (ignored, errored, default) counts as not
                // granted.
                if (mode != AppOpsManager.MODE_ALLOWED){
                    return false;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    // Maps a permission to its app-op name string for AppOpsManager.checkOp; unmapped permissions
    // give "" and are skipped by the callers.
    public static String convertPermissionToOP(String permission){
        switch (permission){
            case Manifest.permission.RECORD_AUDIO:
                return "android:record_audio";
            case Manifest.permission.CALL_PHONE:
                return "android:call_phone";
            case Manifest.permission.READ_PHONE_STATE:
                return "android:read_phone_state";
            case Manifest.permission.READ_CALL_LOG:
                return "android:read_call_log";
            case Manifest.permission.WRITE_CALL_LOG:
                return "android:write_call_log";
            case Manifest.permission.SEND_SMS:
                return "android:send_sms";
            case Manifest.permission.RECEIVE_SMS:
                return "android:receive_sms";
            case Manifest.permission.READ_SMS:
                return "android:read_sms";
            case Manifest.permission.RECEIVE_WAP_PUSH:
                return "android:receive_wap_push";
            case Manifest.permission.RECEIVE_MMS:
                return "android:receive_mms";
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "android:write_external_storage";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return "android:read_external_storage";
            case Manifest.permission.READ_CONTACTS:
                return "android:read_contacts";
            case Manifest.permission.WRITE_CONTACTS:
                return "android:write_contacts";
            case Manifest.permission.GET_ACCOUNTS:
                // GET_ACCOUNTS is checked under the same op as READ_CONTACTS.
                return "android:read_contacts";
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return "android:fine_location";
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "android:coarse_location";
            default:
                return  "";
        }
    }

    public static boolean isPermissionGranted(Context context, String op) {
        boolean granted = false;
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return true;
            }
            Class localClass = object.getClass();
            Method method = localClass.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
            if (method == null) {
                return true;
            }
            // op must be a decimal op number (e.g. "26"), not an op name; a non-numeric string
            // throws NumberFormatException and ends up as granted.
            int mode = ((Integer) method.invoke(object, Integer.valueOf(op), Binder.getCallingUid(), context.getPackageName()));
            granted =  (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("PermissionsUtil", "exception = " + ex.toString());
            // Reflection or parse failures are treated as granted.
            granted = true;
        }
        return granted;
    }

    private static String[] getMainPermissions(){
        // From API 26 (O) the list adds ANSWER_PHONE_CALLS, which the platform defines from that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return main_permissions_2;
        }
        return main_permissions_1;
    }
    private static String[] phone_permission_1 = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };
    private static String[] phone_permission_2 = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.PROCESS_OUTGOING_CALLS
    };

    public static String[] getPhonePermissions(){
        // Same API 26 split as getMainPermissions, for the phone-only subset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return phone_permission_2;
        }
        return phone_permission_1;
    }

    public static boolean canBackgroundStart(Context context) {
        boolean allowed = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppOpsManager appOps = (AppOpsManager)
                        context.getSystemService(Context.APP_OPS_SERVICE);
                // checkOpNoThrow is reached by reflection with an integer op code that is not a
                // public constant, so the lookup or call may fail on some devices.
                Method checkOp = appOps.getClass().getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                final int OP_BACKGROUND_START_ACTIVITY = 10021;
                // Uses this process's UID directly, unlike hasPermissionOp.
                Integer result = (Integer) checkOp.invoke(appOps, OP_BACKGROUND_START_ACTIVITY, android.os.Process.myUid(), context.getPackageName());
                allowed = result == AppOpsManager.MODE_ALLOWED;

            }
        }catch (Exception e){
            // Any failure (missing method, unknown op code) counts as allowed, so the default is
            // true.
            e.printStackTrace();
            allowed = true;
        }

        return allowed;
    }

    public static boolean isHoldAlertWindowPermission(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Overlay permission is granted by the user in system settings, not through the
                // runtime dialog.
                if (Settings.canDrawOverlays(context)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Before API 23 a manifest declaration is enough, so this reports true.
                return true;
            }
        } catch (Exception e) {
            // Any exception reports false, unlike the other checks here which report true on
            // failure.
            return false;
        }
    }
}
