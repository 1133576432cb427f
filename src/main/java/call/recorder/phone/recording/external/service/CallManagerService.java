/*
 * Runs a sticky Android service that drives VoIP calls through the TwilioManager singleton and
 * exposes call control to bound clients through an ICallManagerService binder. Call-state events
 * arrive on the main thread through EventBus and update the shared mCallLogInfo record and
 * mCallingStatus. They then post messages to a private HandlerThread, where ServiceHandler shows
 * notifications, writes preferences and sends state broadcasts. A second handler on the same
 * looper sends an ACTION_LOGIN start command to the service every twelve hours, so token refresh
 * always passes through onStartCommand. onDestroy unregisters the listeners, drops queued
 * messages, clears the token and quits the looper.
 */
package call.recorder.phone.recording.external.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import call.recorder.phone.recording.entity.ChangeEndCallingEvent;
import call.recorder.phone.recording.entity.ShowPlayingUIEvent;
import call.recorder.phone.recording.external.ui.CallingActivity;
import call.recorder.phone.recording.external.util.LinkPhoneNumberUtils;
import call.recorder.phone.recording.external.util.ServiceCompat;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.RequestOnLineDataDelayEvent;

import com.common.twilio.CallStateChangedEvent;
import com.common.twilio.TokenRefreshEvent;
import com.common.twilio.TwilioManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallManagerService extends Service {

    private static final String TAG = "CallManagerService";

    private static final boolean DBG = false;

    public static final String ACTION_BIND = "call.recorder.phone.recording.BIND_SERVICE";

    /**
     * Actions that onStartCommand routes; an intent with none of them still makes the service
     * foreground and keeps the START_STICKY result.
     */
    public static final String ACTION_HANG_UP =
            "call.recorder.phone.recording.ACTION_HANG_UP";

    public static final String ACTION_REJECT_CALL =
            "call.recorder.phone.recording.REJECT_CALL";

    public static final String ACTION_LOGIN =
            "call.recorder.phone.recording.LOGIN";

    public static final String ACTION_LOGOUT =
            "call.recorder.phone.recording.LOGOUT";

    public static final String ACTION_ANSWER =
            "call.recorder.phone.recording.ACTION_ANSWER";

    /**
     * Bundle keys for ServiceHandler messages. PARA_FROM carries the remote party's number, which
     * is the dialed number for outgoing calls.
     */
    public static final String PARA_FROM = "from";

    public static final String PARA_TO = "to";

    public static final String PARA_NAME = "name";

    public static final String PARA_PASS = "pass";

    public static final String PARA_CALL_TYPE = "type";

    public static final String PARA_CONNECT_TIME = "connect";

    public static final String PARA_END_TIME = "end";

    /**
     * Message codes for ServiceHandler; they share its queue with SERVICE_HANDLE_MSG_WORKING and
     * the 1 to 3 state codes below.
     */
    private static final int SERVER_HANDLE_MSG_OUTGOING_CALLING_UI = 1000;

    private static final int SERVER_HANDLE_MSG_OUTGOING_CONNECTED_UI = 1001;

    private static final int SERVER_HANDLE_MSG_ANSWER_CALL = 1002;

    /**
     * 电话状态为连接中
     */
    private static final int SERVER_HANDLE_MSG_ENTER_CONNECTING = 1;

    /**
     * 电话状态为接通
     */
    private static final int SERVER_HANDLE_MSG_ENTER_CONNECTED = 2;

    /***
     * 电话状态为未接通
     */
    private static final int SERVER_HANDLE_MSG_ENTER_DISCONNECTED = 3;

    /**
     * Handled by UpdateTokenHandler, which re-posts itself every REFRSH_TIME: 1000*60*60*12 =
     * 43,200,000 ms, i.e. twelve hours.
     */
    private static final int UPDATE_TOKEN_MESSAGE = 1006;

    //刷新token周期
    private static final long REFRSH_TIME = 1000 * 60 * 60 * 12;

    /**
     * Same values as CallLogInfo.INCOMING and OUTGOING (1 and 0), and compared directly against
     * CallLogInfo.callType.
     */
    private static final int CALLLOG_INCOMING = 1;

    private static final int CALLLOG_OUTGOING = 0;

    /**
     * mCallingStatus moves CALLING to ONGOING to IDLE; getStatus reports a shifted mapping of
     * these values, plus 1004 when there is no call record.
     */
    public static final int CALLING_STATUS_CALLING = 1001;

    public static final int CALLING_STATUS_ONGOING = 1002;

    public static final int CALLING_STATUS_IDLE = 1003;

    //每秒刷新一次通话中通知
    private static final int SERVICE_HANDLE_MSG_WORKING = 101;

    /**
     * Created in onCreate and used from binder threads, the main thread and the looper thread;
     * both handlers run on the one mServiceLooper.
     */
    private volatile ServiceHandler mServiceHandler;

    private volatile UpdateTokenHandler mUpdateTokenHandler;

    private volatile Looper mServiceLooper;

    /**
     * Written on the main thread by the event handlers and on binder threads by makeOutGoingCall
     * and hang-up, then read by getStatus.
     */
    private volatile int mCallingStatus = CALLING_STATUS_IDLE;

    private TwilioManager mTwilioManager;

    private TelephonyManager mTelephonyManager = null;

    private PhoneState mPhoneState = new PhoneState();

    /**
     * The single current call record; each outgoing call or incoming invite replaces it, and
     * nothing here resets it to null.
     */
    private CallLogInfo mCallLogInfo;

    /**
     * With mFirst, startForeground runs once on each start: from onCreate for the first start,
     * which onStartCommand then skips, and from onStartCommand for every later start.
     */
    private volatile boolean mFirst = true;

    @Override
    public void onCreate() {
        super.onCreate();

        if (mFirst) {
            startForeground();
        }

        //注册电话状态监听器
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony service can be null, e.g. on devices without telephony, so registration is
        // skipped rather than failing.
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneState,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }

        HandlerThread thread = new HandlerThread("IntentService[" +
                CallManagerService.class.getSimpleName() + "]");
        thread.start();

        // Both handlers are built on one looper, so token refresh and call UI work run one at a
        // time on the same background thread.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        mUpdateTokenHandler = new UpdateTokenHandler(mServiceLooper);

        // Registration lets the @Subscribe methods below get Twilio call-state and token events on
        // the main thread.
        EventBus.getDefault().register(this);

        mTwilioManager = TwilioManager.getInstance();

        // Handlers and the looper are created before this check because onDestroy, reached after
        // stopSelf, uses them without null checks.
        if (Utils.isLoginAndSub()) {
            // 初始化Twilio
            Utils.refreshAccessToken(this);
            //刷新token Handler
            cancelNoti();
            mUpdateTokenHandler.sendEmptyMessageDelayed(UPDATE_TOKEN_MESSAGE, REFRSH_TIME);
        } else {
            stopSelf();
        }
    }

    /**
     * Listens to the system cellular call state: ringing records its start time, and every
     * callback stores the new state in mLastState.
     */
    class PhoneState extends PhoneStateListener {

        private int mLastState = TelephonyManager.CALL_STATE_IDLE;

        private long mStartRingTime;

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    mStartRingTime = System.currentTimeMillis();

                    break;
                }

                case TelephonyManager.CALL_STATE_IDLE:

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;

            }

            mLastState = state;

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mFirst) {
            // The first start was already made foreground in onCreate, so only later starts call
            // it here.
            startForeground();
        }
        mFirst = false;
        // START_STICKY lets the system restart the service; logout returns START_NOT_STICKY so the
        // stop is not undone.
        int result = START_STICKY;
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOGOUT.equals(action)) {
                result = START_NOT_STICKY;
                stopSelf();
            } else if (ACTION_HANG_UP.equals(action)) {
                // Same path as the binder's hangupCall, so the local call state is reset as well.
                getHangUpResult();
            } else if (ACTION_ANSWER.equals(action)) {
                //如果是点击通知栏的接听
            } else if (ACTION_REJECT_CALL.equals(action)) {
                getRejectCallResult();
            } else if (ACTION_LOGIN.equals(action)) {
                // Login is checked again because this action also comes from the twelve-hour
                // refresh, possibly after logout.
                if (Utils.isLoginAndSub()) {
                    Utils.refreshAccessToken(this);
                }
            }
        }

        return result;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same AIDL stub is returned whatever action the bind intent carries.
        return mBinder;
    }

    /**
     * Shared by the binder's setOnLoudSpeaker and the disconnect handling, which always turns the
     * speaker off.
     */
    private void setOnLoudSpeaker(boolean on) {
        // Get instance of Audio Manager
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(on);
    }

    private boolean getAnswerCallResult() {
        boolean result = mTwilioManager.answerCall();
        if (result) {
            // Answer UI work is posted only when TwilioManager reports success.
            mServiceHandler.sendEmptyMessage(SERVER_HANDLE_MSG_ANSWER_CALL);
        }
        return result;
    }

    private boolean getHangUpResult() {
        boolean result = mTwilioManager.hangupCall();
        // Runs whatever hangupCall returns. It sets the status to IDLE, so a later disconnect
        // event (1003) finds IDLE and posts no second end-of-call message.
        handleDisConnected();
        return result;
    }

    /**
     * Leaves mCallLogInfo and mCallingStatus unchanged; they reach IDLE only when a disconnect
     * event reaches onCallStateChangedEvent.
     */
    private void hangupWithoutResult() {
        mTwilioManager.hangupCall();
    }

    private boolean getRejectCallResult() {
        boolean result = mTwilioManager.rejectCall();
        // As with hang-up, local state ends even when rejectCall reports failure.
        handleDisConnected();
        return result;
    }

    @Override
    public void onDestroy() {
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneState, PhoneStateListener.LISTEN_NONE);
        }
        mTelephonyManager = null;
        EventBus.getDefault().unregister(this);
        // Pending messages are dropped before the looper quits, so no queued call or refresh work
        // runs against a destroyed service.
        mServiceHandler.removeCallbacksAndMessages(null);
        mUpdateTokenHandler.removeCallbacksAndMessages(null);
        cancelNoti();
        logout();
        mServiceLooper.quit();
        // Any Throwable from stopForeground is swallowed, so the rest of onDestroy has already run
        // and nothing propagates from it.
        try {
            stopForeground(true);
        } catch (Throwable tr) {
        }
    }

    private void jumpSettlement() {
        updateDuration();
    }

    private void updateDuration() {
    }

    private void cancelNoti() {
        stopForeground(true);
        // Unlike the end-of-call handler, which stores 0, this writes the current time as the
        // start time.
        SharedPreferencesUtil.putString("pref_current_calling_number", "");
        SharedPreferencesUtil.putLong("pref_current_calling_start_time", System.currentTimeMillis());
    }

    private void logout() {
        if (mTwilioManager != null) {
            mTwilioManager.clearAccessToken();
        }
    }

    /**
     * These methods run on binder threads, not on the service looper; UI work is handed to
     * mServiceHandler.
     */
    private final ICallManagerService.Stub mBinder = new ICallManagerService.Stub() {
        @Override
        public boolean makeOutGoingCall(String from, String to) throws RemoteException {
            boolean result = false;
            // With no valid token, nothing is dialed and false is returned.
            if (mTwilioManager.isTokenValid()) {
                // Only the dialed number is normalized; the record and the UI message keep the
                // caller's original to.
                String toNumber = LinkPhoneNumberUtils.removeStartDblZeroOrPlus(to);
                result = mTwilioManager.makeOutgoingCall(from, toNumber);
                if (result) {
                    long calltime = System.currentTimeMillis();
                    // The constructor sets callType to OUTGOING, so only the parties and the
                    // pre-connect time are filled here.
                    mCallLogInfo = new CallLogInfo(getNewCallLogId());
                    mCallLogInfo.from = from;
                    mCallLogInfo.to = to;
                    mCallLogInfo.preTime = calltime;
                    mCallingStatus = CALLING_STATUS_CALLING;
                    Message msg = new Message();
                    msg.what = SERVER_HANDLE_MSG_OUTGOING_CALLING_UI;
                    Bundle data = new Bundle();
                    data.putString(PARA_FROM, from);
                    data.putString(PARA_TO, to);
                    msg.setData(data);
                    mServiceHandler.sendMessage(msg);
                }
            }
            return result;
        }

        @Override
        public boolean hangupCall() throws RemoteException {
            return getHangUpResult();
        }

        public void hangupCallWithoutResult() throws RemoteException {
            hangupWithoutResult();
        }

        @Override
        public boolean rejectCall() throws RemoteException {
            return getRejectCallResult();
        }

        @Override
        public boolean answerCall() throws RemoteException {
            return getAnswerCallResult();
        }

        @Override
        public boolean setMute(boolean isMute) throws RemoteException {
            mTwilioManager.setMute(isMute);
            return true;
        }

        @Override
        public boolean setOnHold(boolean isOnHold) throws RemoteException {
            return false;
        }

        @Override
        public boolean setOnLoudSpeaker(boolean isOn) throws RemoteException {
            CallManagerService.this.setOnLoudSpeaker(isOn);
            return true;
        }

        @Override
        public boolean dialDtmf(String digits) throws RemoteException {
            // Digits are sent only with a valid token; otherwise false tells the caller nothing
            // was sent.
            if (mTwilioManager.isTokenValid()) {
                mTwilioManager.sendDigits(digits);
                return true;
            } else {
                return false;
            }

        }

        @Override
        public int getStatus() throws RemoteException {
            // Mapping, traced: incoming with CALLING gives 1001, incoming with ONGOING gives 1003,
            // outgoing with CALLING gives 1002, outgoing with ONGOING gives 1003, IDLE or no
            // record gives 1004.
            int status = 1004;
            CallLogInfo info = mCallLogInfo;
            if (info != null) {
                if (mCallLogInfo.callType == CALLLOG_INCOMING) {
                    if (mCallingStatus == CALLING_STATUS_CALLING) {
                        status = CALLING_STATUS_CALLING;
                    } else if (mCallingStatus == CALLING_STATUS_ONGOING) {
                        status = CALLING_STATUS_IDLE;
                    }
                } else {
                    if (mCallingStatus == CALLING_STATUS_CALLING) {
                        status = CALLING_STATUS_ONGOING;
                    } else if (mCallingStatus == CALLING_STATUS_ONGOING) {
                        status = CALLING_STATUS_IDLE;
                    }
                }
                return status;
            }

            return 1004;
        }
    };

    /**
     * Starts the service with no action, so onStartCommand only handles foreground setup and
     * returns START_STICKY.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CallManagerService.class);
        ServiceCompat.startService(context, intent);
    }


    /**
     * Runs on the HandlerThread; a case that sets intent has it broadcast after the switch.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            Intent intent = null;
            switch (msg.what) {
                case SERVICE_HANDLE_MSG_WORKING: {
                    // Refreshes the ongoing-call notification and re-posts itself every 1000 ms
                    // while the record has a remote number; the disconnect case stops the loop.
                    if (mCallLogInfo != null) {
                        String phoneNum;
                        // The remote party is from for incoming calls and to for outgoing ones,
                        // matching handleConnected and handleDisConnected.
                        if (mCallLogInfo.callType == CALLLOG_INCOMING) {
                            phoneNum = mCallLogInfo.from;
                        } else {
                            phoneNum = mCallLogInfo.to;
                        }
                        if (!TextUtils.isEmpty(phoneNum)) {
                            long connectTime = mCallLogInfo.connTime;
                            Utils.notifyOnGoingCall(getBaseContext(), phoneNum, connectTime, CallManagerService.this);
                            mServiceHandler.sendEmptyMessageDelayed(SERVICE_HANDLE_MSG_WORKING, 1000);
                        }
                    }
                    break;
                }

                case SERVER_HANDLE_MSG_ENTER_CONNECTING: {
                    intent = new Intent();
                    intent.setAction("call.recorder.phone.recording.STATE_CONNECTING");
                    break;
                }

                case SERVER_HANDLE_MSG_ENTER_DISCONNECTED: {
                    // The event goes out and the speaker is turned off before the Bundle is read,
                    // so both happen for every disconnect.
                    EventBus.getDefault().post(new ChangeEndCallingEvent());
                    intent = new Intent();
                    intent.setAction("call.recorder.phone.recording.STATE_END_CALL");
                    setOnLoudSpeaker(false);
                    Bundle data = msg.getData();
                    if (data != null) {
                        long end = data.getLong(PARA_END_TIME, 0);

                        long connect = data.getLong(PARA_CONNECT_TIME, 0);
                        int callType = data.getInt(PARA_CALL_TYPE, CALLLOG_OUTGOING);
                        String from = data.getString(PARA_FROM);
                        // connect is the record's connTime, which stays 0 when no connected event
                        // (1002) arrived; e.g. an outgoing call cancelled while ringing has
                        // connect 0 and callType 0.
                        if (connect > 0) {
                            Toast.makeText(CallManagerService.this, "You've got a new recording.", Toast.LENGTH_SHORT).show();
                            SharedPreferencesUtil.putString("pref_key_calling_sid", "");

                            EventBus.getDefault().post(new ShowPlayingUIEvent());
                            EventBus.getDefault().post(new RequestOnLineDataDelayEvent());
                            jumpSettlement();
                        } else {
                            //呼出时静音也记录，呼入时静音不记录
                            if (connect == 0 && callType == CALLLOG_OUTGOING) {
                                jumpSettlement();
                            }
                        }
                        mServiceHandler.removeMessages(SERVICE_HANDLE_MSG_WORKING);
                        // Clearing all messages also drops anything already queued behind this
                        // one, not just the one-second notification loop.
                        mServiceHandler.removeCallbacksAndMessages(null);
                    }
                    // Preferences are cleared and the notification removed even when the message
                    // had no data.
                    SharedPreferencesUtil.putString("pref_current_calling_number", "");
                    SharedPreferencesUtil.putLong("pref_current_calling_start_time", 0);
                    stopForeground(true);
                    break;
                }

                case SERVER_HANDLE_MSG_ENTER_CONNECTED: {
                    intent = new Intent();
                    intent.setAction("call.recorder.phone.recording.STATE_CONNECTED");
                    Bundle data = msg.getData();
                    if (data != null) {
                        long connect = data.getLong(PARA_CONNECT_TIME, 0);
                        String from = data.getString(PARA_FROM);
                        // The one-second refresh loop starts only with a non-zero connect time and
                        // a non-null number.
                        if (connect != 0 && from != null) {
                            Utils.notifyOnGoingCall(getBaseContext(), from, connect, CallManagerService.this);
                            mServiceHandler.sendEmptyMessage(SERVICE_HANDLE_MSG_WORKING);
                        }
                    }

                    break;
                }
                case SERVER_HANDLE_MSG_OUTGOING_CALLING_UI: {
                    Bundle data = msg.getData();

                    String from = data.getString(PARA_FROM, "");
                    String to = data.getString(PARA_TO, "");
                    // An empty target number skips both the stored current number and the dialing
                    // notification.
                    if (!TextUtils.isEmpty(to)) {
                        SharedPreferencesUtil.putString("pref_current_calling_number", to);
                        Utils.notifyDialingCall(getBaseContext(), to, CallManagerService.this);
                    }
                    break;
                }
                case SERVER_HANDLE_MSG_OUTGOING_CONNECTED_UI: {
                    break;
                }

                default: {
                    break;
                }
            }
            if (intent != null) {
                sendBroadcast(intent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallStateChangedEvent(CallStateChangedEvent event) {
        // Each branch only updates call state here and leaves notifications and broadcasts to
        // mServiceHandler.
        int state = event.getState();
        Log.d(TAG, "onCallStateChangedEvent() state : " + state + " from " + event.getFrom());
        // The call states carried by CallStateChangedEvent: 1001-1003 for any call, 1004 an
        // incoming invite and 1005 its cancel by the caller; any other value is ignored.
        if (state == 1001) {
            mServiceHandler.sendEmptyMessage(SERVER_HANDLE_MSG_ENTER_CONNECTING);
        } else if (state == 1002) {
            handleConnected();
        } else if (state == 1003 || state == 1005) {
            // A caller cancelling an invite (1005) ends the call like a disconnect;
            // handleDisConnected does nothing when already IDLE.
            handleDisConnected();
        } else if (state == 1004) {
            handleIncoming(event.getFrom());
        }
    }

    /**
     * An invite rings: it becomes the current call and the call screen opens with answer/reject.
     */
    private void handleIncoming(String from) {
        // Any existing record is replaced, even one for a call still in progress.
        mCallLogInfo = new CallLogInfo(getNewCallLogId());
        mCallLogInfo.callType = CALLLOG_INCOMING;
        mCallLogInfo.from = from;
        mCallLogInfo.preTime = System.currentTimeMillis();
        mCallingStatus = CALLING_STATUS_CALLING;
        Intent intent = new Intent(this, CallingActivity.class);
        intent.setAction(CallingActivity.ACTION_ANSWER_CALL);
        intent.putExtra(CallingActivity.PARA_NUMBER, from);
        // NEW_TASK is required to start an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenRefreshEvent(TokenRefreshEvent event) {
        Log.d(TAG, "token refresh result : " + event.getResult());
        // Only a 200 result leads to a FirebaseInstanceId token request.
        if (event.getResult() == 200) {
            if (mTwilioManager != null) {
                FirebaseInstanceId.getInstance().getToken();
            }
        }
    }

    private void handleConnected() {
        // Without a current record the connected event is ignored and the status stays unchanged.
        if (mCallLogInfo != null) {
            long calltime = System.currentTimeMillis();
            mCallLogInfo.connTime = calltime;
            SharedPreferencesUtil.putLong("pref_current_calling_start_time", calltime);
            String from;
            if (mCallLogInfo.callType == CALLLOG_INCOMING) {
                from = mCallLogInfo.from;
            } else {
                from = mCallLogInfo.to;
            }
            Message msg = new Message();
            msg.what = SERVER_HANDLE_MSG_ENTER_CONNECTED;
            Bundle data = new Bundle();
            data.putString(PARA_FROM, from);
            data.putLong(PARA_CONNECT_TIME, calltime);
            msg.setData(data);
            // The status becomes ONGOING before the message is posted, so getStatus reflects the
            // connection before the notification appears.
            mCallingStatus = CALLING_STATUS_ONGOING;
            mServiceHandler.sendMessage(msg);
        }
    }

    private void handleDisConnected() {
        // The guard makes disconnect run once per call: e.g. after a binder hang-up sets IDLE, a
        // later 1003 or 1005 event posts nothing.
        if ((mCallLogInfo != null) && (mCallingStatus != CALLING_STATUS_IDLE)) {
            long endtime = System.currentTimeMillis();
            mCallLogInfo.endTime = endtime;
            String from;
            if (mCallLogInfo.callType == CALLLOG_INCOMING) {
                from = mCallLogInfo.from;
            } else {
                from = mCallLogInfo.to;
            }
            Message msg = new Message();
            msg.what = SERVER_HANDLE_MSG_ENTER_DISCONNECTED;
            Bundle data = new Bundle();
            data.putString(PARA_FROM, from);
            // connTime and callType are copied into the Bundle, so ServiceHandler decides from
            // values fixed at disconnect time, not from a record a new call may replace.
            data.putLong(PARA_CONNECT_TIME, mCallLogInfo.connTime);
            data.putLong(PARA_END_TIME, endtime);
            data.putInt(PARA_CALL_TYPE, mCallLogInfo.callType);
            msg.setData(data);
            mCallingStatus = CALLING_STATUS_IDLE;
            mServiceHandler.sendMessage(msg);
        }
    }

    private UUID getNewCallLogId() {
        UUID uuid = UUID.randomUUID();
        return uuid;
    }

    /**
     * Times are System.currentTimeMillis values, and a connTime of 0 means the call never
     * connected.
     */
    protected class CallLogInfo {

        String id;
        String from;
        String to;
        public static final int INCOMING = 1;
        public static final int OUTGOING = 0;
        int callType;
        long preTime;
        long connTime;
        long endTime;

        CallLogInfo(UUID uuid) {
            id = uuid.toString();
            callType = OUTGOING;
        }

        @Override
        public String toString() {
            return "CallLogInfo{" +
                    "id='" + id + '\'' +
                    ", from='" + from + '\'' +
                    ", to='" + to + '\'' +
                    ", callType=" + callType +
                    ", preTime=" + preTime +
                    ", connTime=" + connTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }


    private final class UpdateTokenHandler extends Handler {

        public UpdateTokenHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == UPDATE_TOKEN_MESSAGE) {
                try {
                    // Clearing before re-posting keeps a single pending refresh, and the next one
                    // is scheduled before the start call, which could throw.
                    mUpdateTokenHandler.removeCallbacksAndMessages(null);
                    mUpdateTokenHandler.sendEmptyMessageDelayed(UPDATE_TOKEN_MESSAGE, REFRSH_TIME);
                    Intent intent = new Intent(CallManagerService.this, CallManagerService.class);
                    intent.setAction(ACTION_LOGIN);
                    // Refresh goes through onStartCommand's ACTION_LOGIN branch, which checks
                    // login again; exceptions are caught so the shared looper thread keeps
                    // running.
                    ServiceCompat.startService(getBaseContext(), intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startForeground() {
        // Only on API 26 and up. pref_acr_subs_content set with pref_subs_content empty picks the
        // Acr notification; an empty Notification replaces a null result before startForeground
        // with id 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = null;
            String subContent = SharedPreferencesUtil.getString("pref_subs_content", "");
            String subAcr = SharedPreferencesUtil.getString("pref_acr_subs_content", "");
            if (TextUtils.isEmpty(subContent) && !TextUtils.isEmpty(subAcr)) {
                notification = Utils.startServiceForegroundNotificationForAcr(this);
            } else {
                notification = Utils.startServiceForegroundNotification(this);
            }
            if (notification == null) {
                notification = new Notification();
            }
            startForeground(10, notification);
        }
    }

}
