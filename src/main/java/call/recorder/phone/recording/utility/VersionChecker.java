/*
 * Keeps version bookkeeping for the installed app and drives an in-app update prompt.
 * updateVersionChecker compares the package's versionCode with the one saved on the last run, and
 * stores the first-install, previous and current codes and first-install times through
 * SharedPreferencesUtil. Store update data comes from a JSON string in remote config and is parsed
 * into a NewVersionInfo held in a static field. hasNewVersionInStore decides whether to prompt and
 * sets the is_show_update_dialog flag. showUpdatedVersionDialog reads that flag, shows a dialog
 * that outside touches and the back key do not close, and then clears the flag.
 */
package call.recorder.phone.recording.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.entity.NewVersionInfo;
import call.recorder.phone.recording.utility.eventbus.FinishMainActivityEvent;
import call.recorder.phone.recording.utility.firebase.config.LocalRemoteConfig;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VersionChecker {

    private static final String TAG = "VersionChecker";
    private static final String PREF_KEY_PREV_VERSION_CODE = "VersionChecker_prev_version_code";
    // 存储上一次的版本
    private static final String PREF_KEY_CURRENT_VERSION_CODE = "VersionChecker_current_version_code";
    // 存储当前版本
    public static final String PREF_KEY_SHOW_WHATS_NEW = "VersionChecker_show_whats_new";

    private static final String PREF_KEY_FIRST_INSTALL_VERSION_CODE = "VersionChecker_first_install_version_code";
    // 存储第一次安装的版本

    private static final int UNINIT_VERSION_CODE = -1;

    /**
     * Returns the versionCode of this installed package, or -1 after logging when the package
     * manager cannot find it.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return UNINIT_VERSION_CODE;
    }

    /**
     * Upgrades are detected only when this runs after the new version starts. There are three
     * cases. With nothing stored yet, it seeds all three codes with the current one and records
     * today's midnight. With a different code, it moves the stored current code into prev and
     * raises the what's-new flags. With the same code, it only backfills the first-launch and
     * first-day times. Example: stored 150 and installed 152 give prev 150, current 152, and both
     * show flags true.
     */
    public static void updateVersionChecker(Context context) {
        int currentVersion = getVersionCode(context);
        int lastVersion = SharedPreferencesUtil.getInt(PREF_KEY_CURRENT_VERSION_CODE, UNINIT_VERSION_CODE);
        // UNINIT_VERSION_CODE here means no code was ever saved, so this run counts as the first
        // install and no what's-new flags are raised.
        if (lastVersion == UNINIT_VERSION_CODE) {
            SharedPreferencesUtil.putInt(PREF_KEY_CURRENT_VERSION_CODE, currentVersion);
            SharedPreferencesUtil.putInt(PREF_KEY_FIRST_INSTALL_VERSION_CODE, currentVersion);
            SharedPreferencesUtil.putInt(PREF_KEY_PREV_VERSION_CODE, currentVersion);
            SharedPreferencesUtil.putLong(PREF_LONG_FIRST_INSTALL_START_DAY_TIME,
                    getStartTimeInMillisOfDay());
            return;
        }
        if (currentVersion != lastVersion) {
            SharedPreferencesUtil.putInt(PREF_KEY_PREV_VERSION_CODE, lastVersion);
            SharedPreferencesUtil.putInt(PREF_KEY_CURRENT_VERSION_CODE, currentVersion);
            SharedPreferencesUtil.putBoolean(PREF_KEY_SHOW_WHATS_NEW, true);
            SharedPreferencesUtil.putBoolean("pref_show_update_summary", true);
        } else {
            // Called for its side effect of saving first_launch_time while the stored value is
            // still 0.
            getFirstInstallTime(context);
            long longTime = SharedPreferencesUtil.getLong(
                    PREF_LONG_FIRST_INSTALL_START_DAY_TIME, -1);
            if (longTime == -1) {
                // 尚未存储首次安装当天的开始时间时补存
                SharedPreferencesUtil.putLong(PREF_LONG_FIRST_INSTALL_START_DAY_TIME,
                        getStartTimeInMillisOfDay());
            }
        }
    }


    public static int getFirstInstallVersion(Context context) {
        return SharedPreferencesUtil.getInt(PREF_KEY_FIRST_INSTALL_VERSION_CODE,
                UNINIT_VERSION_CODE);
    }

    public static int getPrevInstallVersion(Context context) {
        return SharedPreferencesUtil.getInt(PREF_KEY_PREV_VERSION_CODE, UNINIT_VERSION_CODE);
    }

    /**
     * Unlike the other getters, this reads the default shared preferences directly rather than
     * going through SharedPreferencesUtil.
     */
    public static int getCurrentInstallVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                PREF_KEY_CURRENT_VERSION_CODE, UNINIT_VERSION_CODE);
    }

    public static boolean isShowWhatsNew(Context context) {
        return SharedPreferencesUtil.getBoolean(PREF_KEY_SHOW_WHATS_NEW, false);
    }

    private static final String PREF_FIRST_LAUNCH_TIME = "first_launch_time";

    /**
     * Saves the package's firstInstallTime under first_launch_time the first time the stored value
     * is 0, and falls back to the current time if the lookup throws. Later calls return the saved
     * value unchanged. The package name is fixed here, not taken from the context.
     */
    private static long getFirstInstallTime(Context context) {
        if (SharedPreferencesUtil.getLong(PREF_FIRST_LAUNCH_TIME, 0) == 0) {
            try {
                PackageInfo packageInfo = context
                        .getPackageManager()
                        .getPackageInfo("call.recorder.phone.recording", 0);
                SharedPreferencesUtil.putLong(PREF_FIRST_LAUNCH_TIME, packageInfo.firstInstallTime);
            } catch (Exception e) {
                e.printStackTrace();
                SharedPreferencesUtil.putLong(PREF_FIRST_LAUNCH_TIME, System.currentTimeMillis());
            }
        }
        long firstLaunchTime = SharedPreferencesUtil.getLong(PREF_FIRST_LAUNCH_TIME, 0);
        return firstLaunchTime;
    }

    private static final String PREF_LONG_FIRST_INSTALL_START_DAY_TIME = "pref_long_first_install_start_day_time";

    /**
     * Falls back to the current day's midnight when no first-day time is stored, so before
     * updateVersionChecker has seeded it this reports today.
     */
    public static long getFirstInstallDayStartTime(Context context) {
        return SharedPreferencesUtil.getLong(
                PREF_LONG_FIRST_INSTALL_START_DAY_TIME, getStartTimeInMillisOfDay());
    }

    /**
     * Sets the time to local midnight of today. Milliseconds are cleared as well. For example, at
     * 15:42:10.250 the result is 00:00:00.000.
     */
    public static long getStartTimeInMillisOfDay() {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // 更新提醒相关
    private static final String STR_APP_VERSION_NAME_IN_STORE = "str_versionname";
    // app版本号，例如1.5.0141
    private static final String INT_APP_VERSION_CODE_IN_STORE = "int_versioncode";
    // app版本号，例如150
    private static final String STR_APP_WHAT_NEW_CONTENT = "str_whatsnew";
    // app版本新功能
    private static final String PREF_INT_PREV_APP_VERSION_CODE_IN_STOR = "int_prev_app_version_code";
    public static final String BOOL_APP_COMPULSORY_UPGRADING = "bl_compulsory_upgrading";

    /**
     * Holds the last successful parse and is never reset, so it outlives a later empty config
     * string.
     */
    private static NewVersionInfo mNewVersionInfo;

    /**
     * Returns the newly parsed NewVersionInfo, or whatever the static field already held when the
     * config string is empty or parsing fails. All four keys are required. A missing or mistyped
     * key makes the JSONObject getter throw before a new object is built, so a partial parse never
     * replaces the cached value. Before any successful parse the result is null.
     */
    private static NewVersionInfo getNewVersionInStore() {
        try {
            JSONObject versionJson = null;
            // 总的json对象
            String appInfo = LocalRemoteConfig.getInstance().getRemoteConfigRef()
                    .getString("json_app_version_in_store");
            if (!TextUtils.isEmpty(appInfo)) {
                versionJson = new JSONObject(appInfo);
                // 从json对象中获取各项内容
                int versionCode = versionJson.getInt(INT_APP_VERSION_CODE_IN_STORE);
                String versionName = versionJson.getString(STR_APP_VERSION_NAME_IN_STORE);
                String whatsNew = versionJson.getString(STR_APP_WHAT_NEW_CONTENT);
                boolean isCompulsoryUpgrading = versionJson.getBoolean(
                        BOOL_APP_COMPULSORY_UPGRADING);
                mNewVersionInfo = new NewVersionInfo();
                mNewVersionInfo.setVersionCode(versionCode);
                mNewVersionInfo.setVersionName(versionName);
                mNewVersionInfo.setWhatsNew(whatsNew);
                mNewVersionInfo.setCompulsoryUpgrading(isCompulsoryUpgrading);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mNewVersionInfo;

    }

    /**
     * Returns true only when the store versionCode is greater than the installed one. With no
     * store info, the code defaults to the installed one, so the answer is false. Any exception
     * also yields false.
     */
    public static boolean hasNewVersionInStore(Context context) {
        // 判断是否有新版本
        boolean hasNewVersion = false;
        try {
            NewVersionInfo latestNewVersionInfo = getNewVersionInStore();
            int currentVersion = getVersionCode(context);
            int newVersionCode = currentVersion;
            if (latestNewVersionInfo != null) {
                newVersionCode = latestNewVersionInfo.getVersionCode();
            }
            if (newVersionCode > currentVersion) {
                // 有新版本时
                // 判断是否要弹出对话框
                int prevVersion = SharedPreferencesUtil.getInt(
                        PREF_INT_PREV_APP_VERSION_CODE_IN_STOR, currentVersion);
                // Prompts again only for a store code newer than the last one prompted for, or on
                // every call while the update is compulsory. If nothing was prompted yet, the
                // default of the installed code makes any newer store code qualify. Example:
                // installed 150, store 152, last prompted 151. Since 152 > 151, the dialog flag is
                // set and 152 is stored. A later call with the same data skips this block but
                // still returns true.
                if (newVersionCode > prevVersion || latestNewVersionInfo.isCompulsoryUpgrading()) {
                    // 有可升级版本且是第一次提醒或者是强制更新时提示
                    SharedPreferencesUtil.putBoolean("is_click_new_at_nve", false);
                    SharedPreferencesUtil.putBoolean("is_show_update_dialog", true);
                    SharedPreferencesUtil.putInt(PREF_INT_PREV_APP_VERSION_CODE_IN_STOR, newVersionCode);
                }
                hasNewVersion = true;
            } else {
                SharedPreferencesUtil.putBoolean("is_click_new_at_nve", false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasNewVersion;
    }

    /**
     * Shows the prompt only when is_show_update_dialog is true and store info is available;
     * otherwise it does nothing. The flag also reads as true if it was never written.
     */
    public static void showUpdatedVersionDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final NewVersionInfo newVersionInfo = getNewVersionInStore();
        // 判断是否要弹窗
        boolean isShowUpdateDialog = SharedPreferencesUtil.getBoolean(
                "is_show_update_dialog", true);
        if (isShowUpdateDialog && newVersionInfo != null) {
            // 获取布局项目
            View updateVersionView = LayoutInflater.from(context).inflate(
                    R.layout.update_new_version_dialog, null);
            TextView updateVersionTitle = (TextView) updateVersionView
                    .findViewById(R.id.update_version_title);
            TextView updateVersionContent = (TextView) updateVersionView
                    .findViewById(R.id.update_version_content);
            TextView updateVersionClose = (TextView) updateVersionView
                    .findViewById(R.id.update_version_close);
            TextView updateVersionOk = (TextView) updateVersionView
                    .findViewById(R.id.update_version_ok);
            // 把指定的内容填入项目中
            final String title = context.getString(
                    R.string.update_version_summary_title, newVersionInfo.getVersionName());
            updateVersionTitle.setText(title);

            String content = "";
            if (!TextUtils.isEmpty(newVersionInfo.getWhatsNew())) {
                // Each semicolon-separated item goes on its own line. For example, "Fix A;Fix B"
                // becomes Fix A and Fix B, each followed by a line break. An empty what's-new text
                // leaves the body blank.
                String[] contentStr = newVersionInfo.getWhatsNew().split(";");
                for (int i = 0; i < contentStr.length; i++) {
                    content += contentStr[i] + "\n";
                }
            }
            updateVersionContent.setText(content);

            // 创建Dialog
            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(updateVersionView).create();
            dialog.setContentView(updateVersionView);
            // Together with the key listener below, this keeps the dialog open until one of its
            // two buttons is pressed.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // 以后再说的点击事件
            updateVersionClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent(context, "updated_dialog_cancel");
                    dialog.dismiss();
                    // A compulsory update posts FinishMainActivityEvent even on this button, so
                    // declining is handled the same as accepting.
                    if (newVersionInfo.isCompulsoryUpgrading()) {
                        EventBus.getDefault().post(new FinishMainActivityEvent());
                    }
                }
            });
            // 现在就去的点击事件
            updateVersionOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Utils.searchAppOnPlay(context);
                    EventLogger.logEvent(context, "updated_dialog_ok");
                    // Posted after the store search is launched, so the finish event follows the
                    // navigation to the store.
                    if (newVersionInfo.isCompulsoryUpgrading()) {
                        EventBus.getDefault().post(new FinishMainActivityEvent());
                    }
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the back key event with repeat count 0 so it cannot cancel the
                    // dialog; other keys get default handling.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                        // 拦截返回键
                        return true;
                    } else {
                        return false;
                    }

                }
            });
            // Clearing the flag keeps the dialog from showing again until hasNewVersionInStore
            // sets it for a newer or compulsory store version.
            SharedPreferencesUtil.putBoolean("is_show_update_dialog", false);
            dialog.show();
        }
    }
}
