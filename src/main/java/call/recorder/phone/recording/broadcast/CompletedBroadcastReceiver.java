/*
 * Handles system and app broadcasts for the recorder: after boot, or when a package is installed
 * or replaced, it tries to start the recording service. In those same three cases it starts the
 * call manager service only when the stored "pref_acr_subs_content" string is empty and
 * Utils.isLoginAndSub() holds. Clicks on the app's notification arrive as ACTION_NOTIFICATION with
 * an index extra, which picks either opening the main screen's subs page or the dial flow. The
 * dial flow branches on call permission and on saved preferences, and it keeps a counter in shared
 * preferences so that one tip toast is shown a limited number of times.
 */
package call.recorder.phone.recording.broadcast;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import call.recorder.phone.recording.MainActivity;
import call.recorder.phone.recording.R;
import call.recorder.phone.recording.external.service.CallManagerService;
import call.recorder.phone.recording.guide.RecordNotifiTipsActivity;
import call.recorder.phone.recording.service.CallRecordService;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.RequestPermissionHelper;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import me.drakeet.support.toast.ToastCompat;

public class CompletedBroadcastReceiver extends BroadcastReceiver {

    public static final String ALARM_SERVICE_WAKE_UP_EVENT = "call.recorder.phone.recording.receiver.ALARM_SERVICE_WAKE_UP";

    public static final String INDEX_KEY = "notify_click_key";
    public static final String ACTION_NOTIFICATION = "callrecorder.ACTION_NOTIFICATION";

    public static final int EVENT_SUBS = 0;
    public static final int EVENT_DIAL = 1;
    private static String PACKAGENAME = "call.recorder.phone.recording";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Defaults to -1 when the extra is absent, which matches neither EVENT_SUBS nor
        // EVENT_DIAL, so such a notification click only logs the click event.
        int index = intent.getIntExtra(INDEX_KEY, -1);

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // when the mobile is reboot complete, start the CallRecordService
            try {
                // Startup failures are swallowed so the subscription check below still runs.
                CallRecordService.startCallRecorderService(context);
            } catch (Exception e) {
            }
            // isSubsSC is true whenever any non-empty string is stored under this key; the call
            // manager service starts only when that string is empty and the user check also
            // passes.
            boolean isSubsSC = !TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content", ""));
            if (!isSubsSC && Utils.isLoginAndSub()) {
                CallManagerService.start(context);
            }
        } else if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
            // Starts the recording service only if the added package is this app itself; see
            // restartService.
            restartService(context,intent);
            boolean isSubsSC = !TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content", ""));
            if (!isSubsSC && Utils.isLoginAndSub()) {
                CallManagerService.start(context);
            }
        }else if(Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())){
            restartService(context,intent);
            boolean isSubsSC = !TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content", ""));
            if (!isSubsSC && Utils.isLoginAndSub()) {
                CallManagerService.start(context);
            }
        }
        else if (!TextUtils.equals(intent.getAction(), ALARM_SERVICE_WAKE_UP_EVENT)) {
            if (TextUtils.equals(intent.getAction(), ACTION_NOTIFICATION)) {

                EventLogger.logEvent(context, "notification_record_click");
                final Intent pageIntent = new Intent();

                switch (index) {
                    case EVENT_SUBS:
                        // A Handler built without a Looper binds to the current thread's looper,
                        // which for onReceive is the main thread. The activity therefore starts
                        // 500 ms later, while the click events below are logged at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageIntent.setClass(context, MainActivity.class);
                                // Starting an activity from a receiver's non-Activity context
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                pageIntent.putExtra("ToPage", "subs");
                                context.startActivity(pageIntent);

                                Utils.collapseStatusBar(context);
                            }
                        }, 500);
                        EventLogger.logEvent(context, "subs_notification_record_click");
                        Adjust.trackEvent(new AdjustEvent("go9cd2"));

                        break;

                    case EVENT_DIAL:

                        // Without call permission the user is sent to MainActivity tagged as
                        // coming from the notification instead of dialing.
                        if (RequestPermissionHelper.hasPermissions(context, Setting.PERM_CALL)) {
                            String subsContent = SharedPreferencesUtil.getString("pref_subs_content", "");
                            // An empty "pref_subs_content" sends the user to the subs page rather
                            // than placing a call.
                            if (TextUtils.isEmpty(subsContent)) {
                                Utils.collapseStatusBar(context);
                                Intent toSubsIntent = new Intent(context, MainActivity.class);
                                toSubsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                toSubsIntent.putExtra("ToPage", "subs");
                                context.startActivity(toSubsIntent);
                            } else {
                                // The tips screen wins while this flag is unset or true; a call is
                                // placed only after it has been stored as false.
                                if (SharedPreferencesUtil.getBoolean("pref_is_notifi_tips_show", true)) {
                                    Utils.collapseStatusBar(context);
                                    EventLogger.logEvent(context, "noti_click_permission_show");

                                    Intent tipsPermissionIntent = new Intent(context, RecordNotifiTipsActivity.class);
                                    tipsPermissionIntent.putExtra("from", "notification");
                                    tipsPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(tipsPermissionIntent);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Falls back to the default service number from
                                            // Setting when none has been saved.
                                            String localServiceNum = SharedPreferencesUtil.getString("pref_local_service_num", Setting.NET_LOCAL_INCOMING_SERVICE_NUM_DEFAULT);
                                            call.recorder.phone.recording.dialpad.Utils.callPhone(localServiceNum, context);
                                            Utils.collapseStatusBar(context);
                                            // The toast is limited to three showings: with stored
                                            // counts 0, 1 and 2 the toast shows and the count
                                            // rises to 1, 2 and 3. At count 2 the flag is also
                                            // cleared, so from the fourth click on this block is
                                            // skipped.
                                            if (SharedPreferencesUtil.getBoolean("pref_is_record_longest_time_tips_show", true)) {
                                                int showTimes = SharedPreferencesUtil.getInt("pref_record_longest_time_tips_show_times", 0);
                                                if (showTimes == 2) {
                                                    SharedPreferencesUtil.putBoolean("pref_is_record_longest_time_tips_show", false);
                                                }
                                                SharedPreferencesUtil.putInt("pref_record_longest_time_tips_show_times", SharedPreferencesUtil.getInt("pref_record_longest_time_tips_show_times", 0) + 1);
                                                ToastCompat.makeText(context, context.getResources().getString(R.string.text_record_longest_time_tips), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, 500);
                                }
                            }
                        } else {
                            Utils.collapseStatusBar(context);
                            Intent intentGotoPermission = new Intent(context, MainActivity.class);
                            intentGotoPermission.putExtra("from", "notification");
                            intentGotoPermission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentGotoPermission);
                        }

                        break;

                }
            }
        }
    }
    /**
     * Package broadcasts carry a data string of the form "package:<name>", so element 1 after
     * splitting on ":" is the package name.
     */
    private void restartService(Context context, Intent intent){
        String packageName = intent.getDataString().split(":")[1];    //获取安装的包名
        // Broadcasts about any other package are ignored, so only this app's own install or update
        // restarts its service.
        if(PACKAGENAME.equals(packageName)) {
            try {
                CallRecordService.startCallRecorderService(context);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reports whether the lock screen is showing; from API 16 it uses isKeyguardLocked(), and on
     * older releases inKeyguardRestrictedInputMode().
     */
    private boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if (Build.VERSION.SDK_INT >= 16)
        {
            if (keyguardManager.isKeyguardLocked())
            {
                return true;
            }
        }
        else
        {
            if (keyguardManager.inKeyguardRestrictedInputMode())
            {
                return true;
            }
        }
        return false;
    }
}
