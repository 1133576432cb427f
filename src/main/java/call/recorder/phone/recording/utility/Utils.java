package call.recorder.phone.recording.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.SplashActivity;
import call.recorder.phone.recording.broadcast.CompletedBroadcastReceiver;
import call.recorder.phone.recording.entity.Constants;
import call.recorder.phone.recording.entity.ServiceNumsInfo;
import call.recorder.phone.recording.entity.ServiceNumsInfos;
import call.recorder.phone.recording.external.ui.CallingActivity;
import call.recorder.phone.recording.external.util.PermissionUtil;
import call.recorder.phone.recording.service.CallRecordService;

import com.common.twilio.TwilioManager;
import com.cysabex.subjust.tool.Tool;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

/**
 * App helpers: request signing values (device id, area code, MD5, timestamps), login state, the
 * app's notifications, and small dialog/format helpers.
 */
public class Utils {

    private static final String CHANNEL_SERVICE = "call_recorder_service";
    private static final int NOTIFICATION_ID_DOWNLOAD = 11;
    private static final String PREF_LOCAL_SERVICE_NUM_LIST = "pref_local_service_num_list";
    private static final String PREF_DEVICE_UUID = "pref_device_uuid";

    // ---- server request values ----

    public static String translateMd5(String src) {
        return Tool.translateMd5(src);
    }

    /**
     * The "Timestamp" header of signed requests, "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentDate() {
        return AppUtil.getCurrentDate();
    }

    /**
     * The timestamp of CommonAuthAsyncHttpClient.addAuthToken: Unix time in seconds.
     */
    public static String getTimestampStr() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * The device id the server knows this device by (after quick login), else ANDROID_ID, else a
     * random id kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", "");
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SharedPreferencesUtil.getString(PREF_DEVICE_UUID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                SharedPreferencesUtil.putString(PREF_DEVICE_UUID, id);
            }
        }
        return id;
    }

    /**
     * Calling code (digits) of the device: the area the server answered at quick login, else the
     * SIM's country, else the locale's.
     */
    public static String getDeviceAreaCode(Context context) {
        String area = SharedPreferencesUtil.getString("pref_quick_login_area", "");
        if (!TextUtils.isEmpty(area)) {
            return area;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        int code = TextUtils.isEmpty(iso) ? 0
                : PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US));
        return code == 0 ? getDeviceAreaCodeAutoChange() : String.valueOf(code);
    }

    /**
     * Calling code (digits, no "+") of the locale's country; "1" if unknown.
     */
    public static String getDeviceAreaCodeAutoChange() {
        String country = Locale.getDefault().getCountry();
        int code = TextUtils.isEmpty(country) ? 0
                : PhoneNumberUtil.getInstance().getCountryCodeForRegion(country.toUpperCase(Locale.US));
        return code == 0 ? "1" : String.valueOf(code);
    }

    /**
     * SHA-1 of the app's signing certificate, "AB:CD:..."; "" if it can't be read.
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format(Locale.US, "%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Logged in (quick login or a bound number) and subscribed to the call service.
     */
    public static boolean isLoginAndSub() {
        boolean login = !TextUtils.isEmpty(SharedPreferencesUtil.getString("PREF_QUICK_LOGIN_DEVICEID", ""))
                || !TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_bind_num", ""));
        return login && !TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content", ""));
    }

    /**
     * Asks the server for a new Twilio token for this device (uid = area + device id).
     */
    public static void refreshAccessToken(Context context) {
        String area = getDeviceAreaCode(context);
        String num = getDeviceId(context);
        TwilioManager manager = TwilioManager.getInstance();
        manager.setRequestCount(0);
        manager.refreshAccessToken(area + num, area, num);
    }

    /**
     * Keeps the service numbers the server sent ("{list:[...]}", ServiceNumsInfos.toString()).
     */
    public static void updateLocalServiceNum(String json) {
        SharedPreferencesUtil.putString(PREF_LOCAL_SERVICE_NUM_LIST, json);
    }

    /**
     * The service numbers kept by updateLocalServiceNum; empty if none.
     */
    public static ArrayList<ServiceNumsInfo> getLocalServiceNum(Context context) {
        ArrayList<ServiceNumsInfo> list = new ArrayList<>();
        String json = SharedPreferencesUtil.getString(PREF_LOCAL_SERVICE_NUM_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            ServiceNumsInfos infos = new Gson().fromJson(json, ServiceNumsInfos.class);
            if (infos != null && infos.list != null) {
                list.addAll(Arrays.asList(infos.list));
            }
        } catch (Exception e) {
            Logger.e("getLocalServiceNum: " + e);
        }
        return list;
    }

    /**
     * Country entries "flag#letter#name#+code".
     */
    public static String[] getCountryInfoArray(Context context) {
        return context.getResources().getStringArray(R.array.country_codes_array);
    }

    // ---- notifications ----

    /**
     * The ongoing notification of the recording service (id AppUtil.NOTIFICATION_ID): a tap
     * records a call through the service number, or opens the subscription page when not
     * subscribed (handled by CompletedBroadcastReceiver). Posted and returned for startForeground.
     */
    public static Notification startServiceForegroundNotification(Context context) {
        boolean subscribed = !TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content", ""));
        int event = subscribed ? CompletedBroadcastReceiver.EVENT_DIAL : CompletedBroadcastReceiver.EVENT_SUBS;
        Intent intent = new Intent(context, CompletedBroadcastReceiver.class);
        intent.setAction(CompletedBroadcastReceiver.ACTION_NOTIFICATION);
        intent.putExtra(CompletedBroadcastReceiver.INDEX_KEY, event);
        PendingIntent pi = PendingIntent.getBroadcast(context, event, intent, pendingFlags());
        Notification notification = serviceBuilder(context)
                .setContentText(context.getString(subscribed ? R.string.notification_service_text
                        : R.string.notification_service_subscribe_text))
                .setContentIntent(pi)
                .build();
        NotificationManagerCompat.from(context).notify(AppUtil.NOTIFICATION_ID, notification);
        return notification;
    }

    /**
     * The service notification for ACR subscribers: shows whether calls are recorded; a tap opens
     * the app.
     */
    public static Notification startServiceForegroundNotificationForAcr(Context context) {
        boolean on = SharedPreferencesUtil.getBoolean(Setting.PREF_IS_RECORD_SOUND, true);
        Notification notification = serviceBuilder(context)
                .setContentText(context.getString(on ? R.string.notification_acr_on : R.string.notification_acr_off))
                .setContentIntent(openAppIntent(context, false))
                .build();
        NotificationManagerCompat.from(context).notify(AppUtil.NOTIFICATION_ID, notification);
        return notification;
    }

    /**
     * "New recordings": a tap opens the recordings page.
     */
    public static void showDownLoadNotification(Context context) {
        Notification notification = new NotificationCompat.Builder(context, serviceChannel(context))
                .setSmallIcon(R.drawable.ic_notification_record)
                .setContentTitle(context.getString(R.string.notification_new_recordings_title))
                .setContentText(context.getString(R.string.notification_new_recordings_text))
                .setContentIntent(openAppIntent(context, true))
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID_DOWNLOAD, notification);
    }

    /**
     * Foreground notification of the call service while an outgoing call is dialled.
     */
    public static void notifyDialingCall(Context context, String number, Service service) {
        Notification notification = callBuilder(context, Constants.DIALING_CHANNEL_ID,
                CallingActivity.ACTION_DIALING, number)
                .setContentTitle(context.getString(R.string.notification_dialing, number))
                .build();
        service.startForeground(Constants.NOTI_CALLING_INDEX, notification);
    }

    /**
     * Foreground notification of the call service during a call; connectTime in ms.
     */
    public static void notifyOnGoingCall(Context context, String number, long connectTime, Service service) {
        Notification notification = callBuilder(context, Constants.ONGOING_CHANNEL_ID,
                CallingActivity.ACTION_ONGOING_CALL, number)
                .setContentTitle(context.getString(R.string.notification_on_call, number))
                .setContentText(formatLongToTimeStr(System.currentTimeMillis() - connectTime))
                .setWhen(connectTime)
                .setUsesChronometer(true)
                .build();
        service.startForeground(Constants.NOTI_CALLING_INDEX, notification);
    }

    private static NotificationCompat.Builder serviceBuilder(Context context) {
        return new NotificationCompat.Builder(context, serviceChannel(context))
                .setSmallIcon(R.drawable.ic_notification_record)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    /**
     * A tap opens CallingActivity; "Hang up" ends the call (CallRecordService passes it on to the
     * call service).
     */
    private static NotificationCompat.Builder callBuilder(Context context, String channel, String action, String number) {
        createChannel(context, channel, channel, NotificationManager.IMPORTANCE_LOW);
        Intent open = new Intent(context, CallingActivity.class);
        open.setAction(action);
        open.putExtra(CallingActivity.PARA_NUMBER, number);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent hangUp = new Intent(context, CallRecordService.class);
        hangUp.setAction(Constants.ACTION_CALLING_HANG_UP);
        PendingIntent hangUpPi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, hangUp, pendingFlags())
                : PendingIntent.getService(context, 0, hangUp, pendingFlags());
        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.ic_notification_call)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, pendingFlags()))
                .addAction(R.drawable.ic_notification_hang_up,
                        context.getString(R.string.notification_hang_up), hangUpPi);
    }

    private static PendingIntent openAppIntent(Context context, boolean audioPage) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("selected_audio_page", audioPage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, audioPage ? 1 : 0, intent, pendingFlags());
    }

    private static String serviceChannel(Context context) {
        createChannel(context, CHANNEL_SERVICE, context.getString(R.string.notification_channel_service),
                NotificationManager.IMPORTANCE_LOW);
        return CHANNEL_SERVICE;
    }

    private static void createChannel(Context context, String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(id, name, importance));
        }
    }

    private static int pendingFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }

    // ---- settings screens, store, share ----

    public static void collapseStatusBar(Context context) {
        PermissionUtil.collapseStatusBar(context);
    }

    /**
     * Overlay permission screen, started from the fragment so its onActivityResult gets
     * PermissionUtil.OVERLAY_PERMISSION_REQ_CODE (1000), or SETTINGS_REQUEST_CODE (1001) from the
     * app details screen when the overlay screen is missing.
     */
    public static void openOpsSettings(Fragment fragment) {
        String pkg = fragment.getContext().getPackageName();
        try {
            fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + pkg)), PermissionUtil.OVERLAY_PERMISSION_REQ_CODE);
        } catch (Exception e) {
            try {
                fragment.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", pkg, null)), PermissionUtil.SETTINGS_REQUEST_CODE);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * What blocks starting the call screen from the background: -1 nothing, 0 the MIUI
     * "start in background" permission, 1 the overlay permission.
     */
    public static int getBackgroundStartType(Context context) {
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !PermissionsUtil.canBackgroundStart(context)) {
            return 0;
        }
        if (!PermissionsUtil.isHoldAlertWindowPermission(context)) {
            return 1;
        }
        return -1;
    }

    public static void searchAppOnPlay(Context context) {
        PromotionManager.searchAppOnPlay(context, context.getPackageName());
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text,
                activity.getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app_title)));
    }

    // ---- dialogs ----

    /**
     * "What's new" after an upgrade.
     */
    public static void showUpdatedVersionSummary(Activity activity) {
        showDialog(activity, activity.getString(R.string.whats_new_title, getVersionName(activity)),
                activity.getString(R.string.whats_new_content));
    }

    public static void showDialog(Activity activity, String title, String content) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Dialog window 85% of the screen width.
     */
    public static void setLayoutParams(Context context, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    // ---- formats ----

    public static String getVersionName(Context context) {
        return AppUtil.getVersionName(context);
    }

    public static String formatDuration(int ms) {
        return AppUtil.formatDuration(ms);
    }

    /**
     * Call time "mm:ss", or "hh:mm:ss" from an hour on; e.g. 65000 gives "01:05".
     */
    public static String formatLongToTimeStr(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return AppUtil.convertDpToPixel(dp, context);
    }

    /**
     * Largest power-of-two sample size that keeps the image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
