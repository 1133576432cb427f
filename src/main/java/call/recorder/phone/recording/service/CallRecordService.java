/*
 * Runs as a sticky foreground service that watches the phone's call state and reacts to call
 * events. onCreate registers receivers for call state, package installs (Android O and later) and
 * headset plugs. It also starts a background HandlerThread whose ServiceHandler runs a
 * remote-config fetch every hour, and subscribes this service to EventBus. Call-state changes go
 * through the inner PhoneState listener, which shows or hides the floating button and, after a
 * call ends, schedules an audio list refresh on the handler thread. onDestroy asks for a fresh
 * start of the service and then undoes each registration.
 */
package call.recorder.phone.recording.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import call.recorder.phone.recording.MainActivity;
import call.recorder.phone.recording.R;
import call.recorder.phone.recording.acr.ApsIdManager;
import call.recorder.phone.recording.broadcast.CompletedBroadcastReceiver;
import call.recorder.phone.recording.broadcast.HeadSetReceiver;
import call.recorder.phone.recording.external.service.CallManagerService;
import call.recorder.phone.recording.external.util.ServiceCompat;
import call.recorder.phone.recording.floatwindow.FloatWindowClickEvent;
import call.recorder.phone.recording.floatwindow.FloatWindowManager;
import call.recorder.phone.recording.guide.LoginTipsActivity;
import call.recorder.phone.recording.guide.RecordNotifiTipsActivity;
import call.recorder.phone.recording.receiver.PhoneStateReceiver;
import call.recorder.phone.recording.recordlist.OnLineAudioListManager;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.RequestPermissionHelper;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.DownLoadStartEvent;
import call.recorder.phone.recording.utility.firebase.config.LocalRemoteConfig;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallRecordService extends Service {
    private static final String TAG = "CallRecordService";
    private static final boolean DBG = false;
    private static final int MSG_FETCH_REMOTE_CONFIG = 0;
    /**
     * Handed to mPhoneStateReceiver in onCreate, so every call-state broadcast that receiver gets
     * is passed on to PhoneState.onCallStateChanged.
     */
    private PhoneState mPhoneState = new PhoneState();
    private PhoneStateReceiver mPhoneStateReceiver = new PhoneStateReceiver();
    private CompletedBroadcastReceiver mCompletedBroadcastReceiver;
    private HeadSetReceiver mHeadSetReceiver;
    /**
     * Set by RINGING or OFFHOOK and cleared on every IDLE, so the post-call work runs at most once
     * per call: ringing, offhook, idle triggers it once, and a second idle with no ring or offhook
     * between does nothing.
     */
    private boolean isRequestData = false;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mPhoneStateReceiver.setLocalPhoneStateListener(mPhoneState);
        registerReceiver(mPhoneStateReceiver, filter);
        registerACRReceiver();
        registerHeadSetReceiver();
        // The background-priority thread gives ServiceHandler its own looper, so the config fetch
        // and the delayed audio list request run off the main thread.
        HandlerThread thread = new HandlerThread("handler_thread_test", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mHandler = new ServiceHandler(mServiceLooper);
        // Must come after mHandler is assigned, because postFetchFirebaseRemoteConfig reads
        // mHandler; a delay of 0 makes the first fetch run as soon as the handler thread gets to
        // it.
        postFetchFirebaseRemoteConfig(0);
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification;
        // The ACR notification is used only when "pref_subs_content" is empty and
        // "pref_acr_subs_content" is not; every other combination gets the default notification.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_subs_content","")) == true &&
                TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content","")) == false) {
            notification = Utils.startServiceForegroundNotificationForAcr(this);
        } else {
            notification = Utils.startServiceForegroundNotification(this);
        }
        // An empty Notification replaces a null result from the helpers; the fixed id 10 means
        // repeated start commands update one foreground notification.
        startForeground(10, notification == null ? new Notification() : notification);
        // The hang-up action is handled only when the ACR subscription string is empty; the intent
        // check is needed because a sticky restart delivers a null intent.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content","")) == true && intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals("call.recorder.phone.recording.ACTION_CALLING_HANG_UP")) {
                Intent serviceIntent = new Intent(getBaseContext(), CallManagerService.class);
                serviceIntent.setAction("call.recorder.phone.recording.ACTION_HANG_UP");
                // Asks CallManagerService to hang up, then broadcasts the end-call state so other
                // receivers can react.
                ServiceCompat.startService(getBaseContext(), serviceIntent);
                Intent intentEnd = new Intent();
                intentEnd.setAction("call.recorder.phone.recording.STATE_END_CALL");
                getBaseContext().sendBroadcast(intentEnd);
            }
        }
        // START_STICKY has the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        try {
            // A new start of this service is requested before the receivers are unregistered; any
            // exception is swallowed so the rest of the teardown still runs.
            startCallRecorderService(this);
        } catch (Exception e) {
        }
        super.onDestroy();
        unregisterReceiver(mPhoneStateReceiver);
        unregisterACRReceiver();
        unregisterHeadSetReceiver();
        // Quitting the looper ends the handler thread, and any queued messages, such as the next
        // hourly fetch, are dropped.
        mServiceLooper.quit();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the plain Handler created below
     * binds to the main looper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatWindowClickEvent(FloatWindowClickEvent event) {
        if (RequestPermissionHelper.hasPermissions(this, Setting.PERM_CALL)) {
            // 有权限直接打电话
            EventLogger.logEvent(this, "floating_window_click");
            // The preference defaults to true, so the tips screen keeps opening on every click
            // until something stores false.
            if (SharedPreferencesUtil.getBoolean("pref_is_notifi_tips_show", true)) {
                // 弹出来提示框
                Intent intent = new Intent(this, RecordNotifiTipsActivity.class);
                intent.putExtra("from", "floatBtn");
                // FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no activity task
                // to start into.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // 打电话
                Handler handler = new Handler();
                // The call is placed 500 ms after the click; the number comes from
                // "pref_local_service_num", falling back to the default in Setting.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        call.recorder.phone.recording.dialpad.Utils.callPhone(SharedPreferencesUtil.getString("pref_local_service_num", Setting.NET_LOCAL_INCOMING_SERVICE_NUM_DEFAULT), CallRecordService.this);
                        if (SharedPreferencesUtil.getBoolean("pref_is_record_longest_time_tips_show", true)) {
                            int rawTime = 0;
                            rawTime = SharedPreferencesUtil.getInt("pref_record_longest_time_tips_show_times", 0);
                            // Traced from a count of 0: the first and second calls raise it to 1
                            // and 2; the third reads 2, turns the flag off and raises it to 3; all
                            // three show the toast, and later calls skip this block.
                            if (rawTime == 2) {
                                SharedPreferencesUtil.putBoolean("pref_is_record_longest_time_tips_show", false);
                            }
                            rawTime = SharedPreferencesUtil.getInt("pref_record_longest_time_tips_show_times", 0) + 1;
                            SharedPreferencesUtil.putInt("pref_record_longest_time_tips_show_times", rawTime);
                            ToastCompat.makeText(CallRecordService.this, CallRecordService.this.getResources().getString(R.string.text_record_longest_time_tips), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 500);
            }

        } else {
            // 需要打开权限界面
            EventLogger.logEvent(this, "floating_click_permission_show");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("from", "floatBtn");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void DownLoadStartEvent(DownLoadStartEvent event){
        if (event == null){
            return;
        }
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content", "")) == true) {
            Utils.showDownLoadNotification(getApplicationContext());
        }
    }

    class PhoneState implements PhoneStateReceiver.LocalPhoneStateListener {

        @Override
        public void onCallStateChanged(String state, String incomingNumber) {
            // A non-empty ACR subscription string makes every call state a no-op, so neither
            // isRequestData nor the floating window changes.
            if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_acr_subs_content","")) == false){
                return;
            }
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                //通话结束。可以加入用户状态监听。
                if (mHandler != null && isRequestData == true) {
                    // Posted to the background handler 3000 ms after the call ends, so the audio
                    // list request runs off the main thread.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OnLineAudioListManager.getInstance(getApplicationContext()).requestAudioList();
                        }
                    }, 3000);

                    // With no bound number stored, the user gets the download notification and the
                    // login tips screen, and the fact that the tips were shown is recorded.
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getString("pref_bind_num", "")) == true) {
                        Utils.showDownLoadNotification(getApplicationContext());
                        Intent intent = new Intent(getApplicationContext(), LoginTipsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        SharedPreferencesUtil.putBoolean("pref_is_incoming_tips_login_shown", true);
                    }
                }
                isRequestData = false;
                // 隐藏弹框按钮
                hideFloatView();
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                isRequestData = true;
                //响铃:来电A
                // 显示弹框按钮
                showFloatView();
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                isRequestData = true;
                //摘机:有电话拨出或者通话。可以处理自己逻辑
            }
        }
    }

    public static void startCallRecorderService(Context context) {
        try {
            Intent intent = new Intent(context, CallRecordService.class);
            // From API 26, startService can throw when the app is in the background; the fallback
            // startForegroundService is allowed there, and the service then calls startForeground
            // in onStartCommand.
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    context.startService(intent);
                } catch (Exception e) {
                    context.startForegroundService(intent);
                }
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // Any failure is only printed, so callers such as onDestroy never see an exception.
            e.printStackTrace();
        }

    }

    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FETCH_REMOTE_CONFIG:
                    LocalRemoteConfig.getInstance().fetchConfig();
                    // Routed through postFetchFirebaseRemoteConfig; the message being handled has
                    // already left the queue, so the guard there lets the next hourly fetch be
                    // queued.
                    postFetchFirebaseRemoteConfig(DURATION_ONE_HOUR);
                    break;
                case MSG_REQUEST_APS_BANNER_VALUE:
                    requestApsBanner();
                    sendEmptyMessageDelayed(MSG_REQUEST_APS_BANNER_VALUE, DURATION_ONE_HOUR);
                    break;
                case MSG_REQUEST_APS_INTERSTITIAL_VALUE:
                    requestApsInterstitial();
                    sendEmptyMessageDelayed(MSG_REQUEST_APS_INTERSTITIAL_VALUE, DURATION_ONE_HOUR);
                    break;
            }
        }
    }

    /**
     * The hasMessages guard keeps at most one pending fetch, so repeated calls never start
     * parallel hourly chains.
     */
    private void postFetchFirebaseRemoteConfig(long delayMillis) {
        if (!mHandler.hasMessages(MSG_FETCH_REMOTE_CONFIG)) {
            mHandler.sendEmptyMessageDelayed(MSG_FETCH_REMOTE_CONFIG, delayMillis);
        }
    }
    private void showFloatView(){
        //判断是否显示弹框
        if (FloatWindowManager.isHoldAlertWindowPermission(getApplicationContext())) {
            FloatWindowManager floatWindowManager = FloatWindowManager.getInstance(getApplicationContext());
            // 显示弹框按钮
            EventLogger.logEvent(this, "floating_window_show");
            floatWindowManager.showFloatWindow(getApplicationContext());
        }

    }
    private void hideFloatView(){
        if (FloatWindowManager.isHoldAlertWindowPermission(getApplicationContext())) {
            EventLogger.logEvent(this, "floating_window_hide");
            FloatWindowManager.getInstance(getApplicationContext()).destroyFloatWindow();
        }
    }
    /**
     * 60 × 60 × 1000 = 3,600,000 ms, the interval between repeats of each ServiceHandler job.
     */
    private static final int DURATION_ONE_HOUR = 60 * 60 * 1000;
    private static final int MSG_REQUEST_APS_BANNER_VALUE = 103;
    private static final int MSG_REQUEST_APS_INTERSTITIAL_VALUE = 104;
    private ServiceHandler mHandler;
    private Looper mServiceLooper;

    /**
     * Requests a 300×250 banner; on success a non-empty keyword string is stored as the banner
     * value in ApsIdManager, and failures are ignored.
     */
    private void requestApsBanner() {
        try {
            DTBAdRequest dtbAdRequest = new DTBAdRequest();
            //banner:高*宽,250*300
            dtbAdRequest.setSizes(new DTBAdSize(300, 250, "YOUR_APS_BANNER_SLOT_UUID"));
            dtbAdRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    try {
                        // The keyword string is stored only when non-empty, so an earlier value is
                        // kept when a response has none.
                        if (TextUtils.isEmpty(dtbAdResponse.getMoPubKeywords()) == false) {
                            ApsIdManager.getInstance().setBannerKv(dtbAdResponse.getMoPubKeywords());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as requestApsBanner for an interstitial slot, storing the keywords through
     * setInterstitialKv.
     */
    private void requestApsInterstitial() {
        try {
            DTBAdRequest dtbAdRequest = new DTBAdRequest();
            dtbAdRequest.setSizes(new DTBAdSize.DTBInterstitialAdSize("YOUR_APS_INTERSTITIAL_SLOT_UUID"));
            dtbAdRequest.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(@NonNull AdError adError) {
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    try {
                        if (TextUtils.isEmpty(dtbAdResponse.getMoPubKeywords()) == false) {
                            ApsIdManager.getInstance().setInterstitialKv(dtbAdResponse.getMoPubKeywords());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void registerACRReceiver() {
        // Registered only on Android O and later; unregisterACRReceiver uses the same version
        // check, so the two calls stay paired.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (mCompletedBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package added and replaced broadcasts carry a package: data URI, so the filter only
            // matches them once this scheme is set.
            filter.addDataScheme("package");
            mCompletedBroadcastReceiver = new CompletedBroadcastReceiver();
            registerReceiver(mCompletedBroadcastReceiver, filter);
        }

    }

    /**
     * Clearing the field after unregistering means a second call does nothing instead of
     * unregistering twice.
     */
    private void unregisterACRReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (null != mCompletedBroadcastReceiver) {
            unregisterReceiver(mCompletedBroadcastReceiver);
            mCompletedBroadcastReceiver = null;
        }

    }

    /**
     * The null check stops a second registration of the headset receiver if this runs again while
     * one is active.
     */
    private void registerHeadSetReceiver(){
        if (mHeadSetReceiver == null){
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            mHeadSetReceiver = new HeadSetReceiver();
            registerReceiver(mHeadSetReceiver,filter);
        }
    }

    private void unregisterHeadSetReceiver(){
        if (mHeadSetReceiver != null){
            unregisterReceiver(mHeadSetReceiver);
        }
        // The field is cleared whether or not a receiver was registered, so a later
        // registerHeadSetReceiver call creates a fresh one.
        mHeadSetReceiver = null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through start commands.
        return null;
    }
}
