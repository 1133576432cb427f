/*
 * Shows the in-call screen for calls handled by CallManagerService. The activity binds that
 * service over its AIDL interface and reads its status to pick a layout: answer/reject for a
 * ringing call, or hang-up/speaker for an outgoing or connected call. Button presses (answer,
 * reject, hang up, speaker, keypad tones) are forwarded as remote calls. Call-state broadcasts and
 * an EventBus event report when the call connects or ends. A main-thread Handler runs the
 * keyguard, wake-lock and dialing steps and refreshes the call timer once a second. Every service
 * call is skipped while the binder is null, so nothing acts until the binding connects, and
 * onDestroy undoes the binding, receiver, EventBus registration and pending messages.
 */
package call.recorder.phone.recording.external.ui;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import call.recorder.phone.recording.CallRecorderApplication;
import call.recorder.phone.recording.R;
import call.recorder.phone.recording.entity.ChangeEndCallingEvent;
import call.recorder.phone.recording.entity.Constants;
import call.recorder.phone.recording.external.service.CallManagerService;
import call.recorder.phone.recording.external.service.ICallManagerService;
import call.recorder.phone.recording.external.util.CompatUtils;
import call.recorder.phone.recording.external.util.Contact;
import call.recorder.phone.recording.external.util.DialogUtils;
import call.recorder.phone.recording.external.util.LinkPhoneNumberUtils;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to the proximity sensor to turn the screen off near the ear, and handles clicks on the
 * call controls itself.
 */
public class CallingActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {
    /**
     * Intent actions that may start this screen; the value lands in mAction, and only
     * ACTION_MAKE_CALL is acted on, by the MSG_MAKE_CALL branch of the handler.
     */
    public static final String ACTION_MAKE_CALL = "call.recorder.phone.recording.MAKE_CALL";
    public static final String ACTION_ANSWER_CALL = "call.recorder.phone.recording.ANWSER_CALL";
    public static final String ACTION_ONGOING_CALL = "call.recorder.phone.recording.ACTION_ONGOING_CALL";
    public static final String ACTION_DIALING = "call.recorder.phone.recording.ACTION_DIALING";
    private static final String TAG = CallingActivity.class.getSimpleName();

    /**
     * PARA_NUMBER carries the remote party's number; REQUEST_DIAL_PERM is a boolean extra that
     * opens the dial permission prompt from onCreate or onNewIntent.
     */
    public static final String PARA_NUMBER = "number";
    public static final String PARA_RATE = "rate";
    public static final String REQUEST_DIAL_PERM = "request_dial_perm";

    private static final int IDLE = 0;
    private static final int LOADING = 1;
    private static final int SUCCESS = 2;
    private static final int FAILED = 3;

    /**
     * CALL_RATE_OFFSET is the timer refresh period in milliseconds; AA_DURATION is the timeout
     * that MSG_REQUEST_WAKE_LOCK passes to acquireWakeLock.
     */
    private static final int CALL_RATE_OFFSET = 1000;
    private static final int AA_DURATION = -1;

    /**
     * Message codes handled by mHandler; each case calls one helper so the work runs on the main
     * thread, after the code that queued it.
     */
    private static final int MSG_CALCULATE_CALL_TIME = 0;
    private static final int MSG_MAKE_CALL = 1;
    private static final int MSG_LOCK_KEYGUARD = 2;
    private static final int MSG_UNLOCK_KEYGUARD = 3;
    private static final int MSG_REQUEST_WAKE_LOCK = 4;
    private static final int MSG_RELEASE_WAKE_LOCK = 5;
    private static final int MSG_DO_BLUR = 6;
    private static final int MSG_SET_BLUR_BACKGROUND = 7;
    private static final int MSG_REGISTER_SERVICE_LISTENER = 9;

    /**
     * Broadcast actions that registerBroadcast subscribes to; LocalBroadcastReceiver reacts only
     * to END_CALL and CONNECTED.
     */
    public static final String STATE_PREPARED = "call.recorder.phone.recording.STATE_PREPARED";
    public static final String STATE_CONNECTING = "call.recorder.phone.recording.STATE_CONNECTING";
    public static final String STATE_CONNECTED = "call.recorder.phone.recording.STATE_CONNECTED";
    public static final String STATE_END_CALL = "call.recorder.phone.recording.STATE_END_CALL";

    /**
     * Background applied by MSG_SET_BLUR_BACKGROUND, and only when it is non-null.
     */
    private BitmapDrawable mDrawable;
    /**
     * Collects every keypad digit sent as DTMF. Nothing in this class clears it, so reopening the
     * keypad shows all earlier digits again.
     */
    private StringBuilder mStringBuilder = new StringBuilder();

    /**
     * Set to true on every path that closes the screen because the call ended, and also when a
     * ChangeEndCallingEvent arrives.
     */
    private boolean mEndCalling;
    /**
     * Wall-clock start of the connected call in milliseconds, read from preferences; the timer
     * shows now minus this value.
     */
    private long mAnswerCallTime;
    /**
     * Text for the name line: the contact name if the number is a saved contact, otherwise the
     * formatted number. The flag below also decides whether the separate number line is shown.
     */
    private String mName;
    private boolean mExistsInDatabase;

    private View mDigitalKBLayout;
    private TextView mCallTime;
    private TextView mNameTV;
    private TextView mNumberTV;
    private SensorManager mManager;
    private ImageView mHangUpImage;
    private ImageView mSpeakerImage;
    private ImageView mDigitalKBImage;
    private ImageView mReceiverHangUpImage;
    private ImageView mAnswerImage;
    private RelativeLayout mHangUpSpeakerLayout;
    private LinearLayout mHangUpAnswerLayout;

    private AlphaAnimation mCallingAnimation;


    /**
     * Filled from the launch intent; if that intent lacks the extra or action, these become null,
     * which initializeUI checks for the number.
     */
    String mAction = "";
    String mNumber = "";
    private KeyguardManager mKeyguardManager;
    /**
     * mLocalWakeLock is the proximity screen-off lock driven by the sensor; mWakeLock is the
     * bright lock that wakes the screen, taken at start and dropped on reject or hang-up.
     */
    private PowerManager.WakeLock mLocalWakeLock = null;
    private PowerManager.WakeLock mWakeLock;
    private Sensor mSensor;
    private AlphaAnimation animation;
    /**
     * Maximum range of the proximity sensor; readings below it count as "near". It stays 0 if no
     * sensor exists.
     */
    private float mMaxRange;
    /**
     * Non-null only between unlockKeyguard and lockKeyguard; lockKeyguard uses it to know whether
     * there is anything to re-enable.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;

    private int mLoadState = IDLE;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, the main thread; every case may therefore touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CALCULATE_CALL_TIME: {
                    // Elapsed time is recomputed from the stored start on each tick rather than
                    // counted up, so a late tick can't drift. For example, a start 65000 ms ago
                    // formats 65000.
                    String callTime = Utils.formatLongToTimeStr(System.currentTimeMillis() - mAnswerCallTime);
                    mCallTime.setText(callTime);
                    // Once the connected timer runs, the "calling" blink stops. Dropping its
                    // listener keeps the end callback from chaining into another fade cycle.
                    if(mCallingAnimation != null){
                        mCallingAnimation.cancel();
                        mCallingAnimation.setAnimationListener(null);
                    }
                    // Reschedules itself every second; only removeCallbacksAndMessages in
                    // onDestroy stops the chain.
                    mHandler.sendEmptyMessageDelayed(MSG_CALCULATE_CALL_TIME, CALL_RATE_OFFSET);
                }
                break;
                case MSG_MAKE_CALL: {
                    // Dials only when launched to make a call. Without a caller number (no bound
                    // number and no device id) the screen marks the call ended and closes.
                    if (ACTION_MAKE_CALL.equals(mAction)) {
                        if (!TextUtils.isEmpty(mFromNum)) {
                            makeCall(mFromNum, mNumber);
                        } else {
                            mEndCalling = true;
                            finish();
                        }
                    }
                }
                break;
                case MSG_LOCK_KEYGUARD: {
                    lockKeyguard();
                }

                break;
                case MSG_UNLOCK_KEYGUARD: {
                    unlockKeyguard();
                }

                break;
                case MSG_REQUEST_WAKE_LOCK: {
                    acquireWakeLock(AA_DURATION);
                }

                break;
                case MSG_RELEASE_WAKE_LOCK: {
                    releaseWakeLock();
                }

                break;
                case MSG_DO_BLUR: {
                    doBlur();
                }

                break;
                case MSG_SET_BLUR_BACKGROUND: {
                    if (mDrawable != null) {
                        CompatUtils.setBackground(findViewById(R.id.activity_calling_container), mDrawable);
                    }
                }
                break;
                // Re-binds the service and re-registers the state receiver using the same helpers
                // onCreate calls.
                case MSG_REGISTER_SERVICE_LISTENER: {
                    bindService();
                    registerBroadcast();
                }

                default:
                    break;
            }
        }
    };

    private String mFromNum;
    long mLastUpdateTime = -1;
    int mRetryCount = 5;
    private LocalBroadcastReceiver mLocalReceiver = new LocalBroadcastReceiver();
    private boolean mRequestingPerm;

    /**
     * Reacts to call-state broadcasts. END_CALL closes the screen; CONNECTED starts the timer;
     * PREPARED and CONNECTING change nothing.
     */
    private class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals(STATE_END_CALL)) {

                    mEndCalling = true;
                    finish();
                } else if (action.equals(STATE_PREPARED)) {

                } else if (action.equals(STATE_CONNECTING)) {

                } else if (action.equals(STATE_CONNECTED)) {
                    // A start time of 0 means none has been stored under that key yet, so the
                    // timer stays hidden until a later CONNECTED broadcast.
                    long startTime = SharedPreferencesUtil.getLong("pref_current_calling_start_time", 0);
                    if (startTime != 0) {
                        mAnswerCallTime = startTime;
                        mHandler.sendEmptyMessage(MSG_CALCULATE_CALL_TIME);
                        findViewById(R.id.call_time).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


    private ICallManagerService mICallManagerService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, which happens further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        // These flags let the window appear over the lock screen, turn the screen on and stay full
        // screen, so a call shows on a locked, sleeping device.
        int flag = WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        window.addFlags(flag);
        // The caller identity for outgoing calls prefers the number bound in preferences and falls
        // back to the device id; makeCall sends it as fromNum.
        String bindingNumber = SharedPreferencesUtil.getString("pref_bind_num", "");
        String deviceId = Utils.getDeviceId(CallingActivity.this);
        mFromNum = TextUtils.isEmpty(bindingNumber) ? deviceId : bindingNumber;

        setContentView(R.layout.calling_activity_layout);

        initSensor();

        mHangUpAnswerLayout = (LinearLayout) findViewById(R.id.hang_up_or_answer_layout);
        mReceiverHangUpImage = (ImageView) findViewById(R.id.receiver_reject);
        mReceiverHangUpImage.setOnClickListener(this);
        mAnswerImage = (ImageView) findViewById(R.id.answer);
        mAnswerImage.setOnClickListener(this);

        mHangUpSpeakerLayout = (RelativeLayout) findViewById(R.id.hang_up_speaker_layout);
        mDigitalKBImage = (ImageView) findViewById(R.id.digital_keyboard);
        mHangUpImage = (ImageView) findViewById(R.id.hang_up);
        mHangUpImage.setOnClickListener(this);
        mSpeakerImage = (ImageView) findViewById(R.id.speaker);
        mSpeakerImage.setOnClickListener(this);

        mNameTV = (TextView) findViewById(R.id.name);
        mNumberTV = (TextView) findViewById(R.id.number);
        mCallTime = (TextView) findViewById(R.id.call_time);

        mDigitalKBLayout = findViewById(R.id.layout_number);
        mDigitalKBImage.setOnClickListener(this);

        // Intent data is read before binding, because initializeUI, run once the service connects,
        // needs mAction and mNumber.
        Intent intent = getIntent();
        boolean requestDialPerm = false;
        if (intent != null) {
            mAction = intent.getAction();
            mNumber = intent.getStringExtra(PARA_NUMBER);
            requestDialPerm = intent.getBooleanExtra(REQUEST_DIAL_PERM, false);
        }

        // Queued rather than called directly, so the wake lock and keyguard work run on a later
        // pass of the main loop, after onCreate returns.
        mHandler.sendEmptyMessage(MSG_REQUEST_WAKE_LOCK);
        mHandler.sendEmptyMessage(MSG_UNLOCK_KEYGUARD);

        mReceiverHangUpImage.setImageResource(R.drawable.ic_call_hangup);
        mAnswerImage.setImageResource(R.drawable.ic_call_connect);
        mDigitalKBImage.setImageResource(R.drawable.ic_call_dial_normal);
        mHangUpImage.setImageResource(R.drawable.ic_call_hangup);
        mSpeakerImage.setImageResource(R.drawable.ic_call_speaker_normal);
        // Binding is asynchronous; views are only filled in once mConnection reports the service
        // connected.
        bindService();
        registerBroadcast();
        EventBus.getDefault().register(this);
        requestDialPerm(requestDialPerm);
    }

    /**
     * mRequestingPerm stops a second prompt while one is open. hasPermission and noPermission
     * clear it; allowPermission only logs an event and leaves the flag as it is.
     */
    private void requestDialPerm(boolean requestDialPerm) {
        if (requestDialPerm && !mRequestingPerm) {
            mRequestingPerm = true;
            PermissionCallback callback = new PermissionCallback() {
                @Override
                public void hasPermission() {
                    mRequestingPerm = false;
                }

                @Override
                public void allowPermission() {
                    EventLogger.logEvent(CallingActivity.this, "answer_call_allow");
                }

                @Override
                public void noPermission() {
                    mRequestingPerm = false;
                    EventLogger.logEvent(CallingActivity.this, "answer_call_no");
                }
            };
            String title = getResources().getString(R.string.dialog_answer_call_perm_title);
            String des = getResources().getString(R.string.dialog_answer_call_perm_des);
            String grant = getResources().getString(R.string.dialog_answer_call_perm_grant);
            int version = Build.VERSION.SDK_INT;
            String requestEvent = "answer_call_request";
            performCodeWithPermission(callback, title, des, grant, true, requestEvent, Constants.DIAL_GROUP_PERMISSIONS);
        }
    }

    /**
     * Only the permission flag of a re-delivered intent is used; its action and number do not
     * replace the ones read in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean requestDialPerm = intent.getBooleanExtra(REQUEST_DIAL_PERM, false);
            requestDialPerm(requestDialPerm);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Creates the proximity screen-off lock and finds the proximity sensor. On a device without
     * one, mSensor stays null and the listener is never registered. Exceptions are logged, leaving
     * fields possibly null.
     */
    private void initSensor() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mLocalWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
            mManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensor = mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (mSensor != null)
                mMaxRange = mSensor.getMaximumRange();
        } catch (Exception e) {
            Log.w(TAG, "init sensor exception happens: " + e.getMessage());
        }
    }

    /**
     * Delivered on the main thread, so the flag is written on the same thread that reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeEndCallingEvent(ChangeEndCallingEvent event) {
        mEndCalling = true;
    }

    @Override
    protected void onDestroy() {
        // Tear-down mirrors onCreate: EventBus, receiver and binding are released, then all queued
        // messages are removed, which stops the once-a-second timer.
        EventBus.getDefault().unregister(this);
        unregisterBroadcast();
        unBind();
        mHandler.removeCallbacksAndMessages(null);


        // Dismissing while the window is already detached can throw IllegalArgumentException,
        // which is caught and ignored.
        if (mCallErrorDialog != null) {
            try {
                mCallErrorDialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, " No need handle the exception, just dismiss it.");
            }
        }

        // Releases the proximity lock so the screen is not left off after the activity is gone.
        if (mLocalWakeLock != null && mLocalWakeLock.isHeld()) {
            mLocalWakeLock.release();
        }
        releaseWakeLock();
        lockKeyguard();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor listener is registered only between onResume and onPause, so proximity has no
        // effect while the screen is in the background.
        if (mManager != null && mSensor != null) {
            mManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mManager != null && mSensor != null) {
            mManager.unregisterListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            float[] value = event.values;
            if (value != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                if (value[0] < mMaxRange) {
                    if (!mLocalWakeLock.isHeld()) {
                        mLocalWakeLock.acquire();
                    }
                } else {
                    if (mLocalWakeLock.isHeld()) {
                        // Turning off reference counting makes this single release drop the lock
                        // whatever the acquire count is.
                        mLocalWakeLock.setReferenceCounted(false);
                        mLocalWakeLock.release();
                    }
                }
            }
        } catch (Exception exp) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.digital_keyboard: {
                // Toggles the keypad. Hiding it puts the contact name back and shows the number
                // line again for saved contacts.
                if (mDigitalKBLayout.getVisibility() == View.VISIBLE) {
                    mDigitalKBLayout.setVisibility(View.INVISIBLE);
                    mNameTV.setText(mName);
                    if (mExistsInDatabase) {
                        mNumberTV.setVisibility(View.VISIBLE);
                    }
                    mDigitalKBImage.setImageResource(R.drawable.ic_call_dial_normal);
                } else {
                    showDigitalLayout();
                }
            }
            break;
            case R.id.hang_up: {
                // Hangs up through the service, drops the bright wake lock and re-enables the
                // keyguard before closing, so the device returns to its locked state.
                EventLogger.logEvent(getApplicationContext(), "make_call_hang_up");
                hangupCall();
                releaseWakeLock();
                lockKeyguard();
                mEndCalling = true;

                finish();
            }
            break;
            case R.id.answer: {
                // Ignores taps while a permission prompt from this screen is still pending.
                if (mRequestingPerm) {
                    break;
                }
                mRequestingPerm = true;
                PermissionCallback callback = new PermissionCallback() {
                    @Override
                    public void hasPermission() {
                        mRequestingPerm = false;
                        answerCall();
                        mHangUpAnswerLayout.setVisibility(View.GONE);
                        mHangUpSpeakerLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void allowPermission() {
                        EventLogger.logEvent(CallingActivity.this, "answer_call_allow");
                    }

                    @Override
                    public void noPermission() {
                        mRequestingPerm = false;
                        EventLogger.logEvent(CallingActivity.this, "answer_call_no");
                    }
                };
                String title = getResources().getString(R.string.dialog_answer_call_perm_title);
                String des = getResources().getString(R.string.dialog_answer_call_perm_des);
                String grant = getResources().getString(R.string.dialog_answer_call_perm_grant);
                int version = Build.VERSION.SDK_INT;
                String requestEvent = "answer_call_request";
                performCodeWithPermission(callback, title, des, grant, true, requestEvent, Constants.DIAL_GROUP_PERMISSIONS);
            }
            break;
            case R.id.receiver_reject: {
                // Rejection is attempted only if the service is bound, but the screen closes and
                // restores the lock state either way.
                if (mICallManagerService != null) {
                    try {
                        mICallManagerService.rejectCall();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                releaseWakeLock();
                lockKeyguard();
                mEndCalling = true;
                finish();
            }
            break;

            case R.id.speaker: {
                // The icon follows the local flag, which is flipped before the service call; a
                // failed remote call does not revert it.
                mOnLoudSpeaker = !mOnLoudSpeaker;
                if (mOnLoudSpeaker) {
                    mSpeakerImage.setImageResource(R.drawable.ic_call_speaker_pressed);
                } else {
                    mSpeakerImage.setImageResource(R.drawable.ic_call_speaker_normal);
                }
                setSpeaker(mOnLoudSpeaker);
            }

            break;
            default:

                break;

        }
    }

    /**
     * Shows the digits typed so far in the name line, or the name if none were typed, and hides
     * the number line for saved contacts so the digits stand alone.
     */
    private void showDigitalLayout() {
        if (mNameTV != null) {
            if (!TextUtils.isEmpty(mStringBuilder.toString())) {
                mNameTV.setText(mStringBuilder.toString());
                if (mExistsInDatabase) {
                    mNumberTV.setVisibility(View.INVISIBLE);
                }
            } else {
                mNameTV.setText(mName);
            }
            mDigitalKBLayout.setVisibility(View.VISIBLE);
            mDigitalKBImage.setImageResource(R.drawable.ic_call_dial_pressed);
        }
    }

    /**
     * Left empty so the back key cannot dismiss the call screen.
     */
    @Override
    public void onBackPressed() {

    }

    public void onNumClick(View view) {
        switch (view.getId()) {
            case R.id.number_0:
            case R.id.number_1:
            case R.id.number_2:
            case R.id.number_3:
            case R.id.number_4:
            case R.id.number_5:
            case R.id.number_6:
            case R.id.number_7:
            case R.id.number_8:
            case R.id.number_9:
            case R.id.number_left_btn:
            case R.id.number_right_btn: {
                // The button's own label is the tone sent. Pressing 1 then 2 sends "1", then "2",
                // and the name line reads "12".
                String num = ((Button) view).getText().toString();

                dialDtmf(num);

                mStringBuilder.append(num);
                mNameTV.setText(mStringBuilder.toString());
                if (mExistsInDatabase) {
                    mNumberTV.setVisibility(View.INVISIBLE);
                }
            }
            break;
            default:
                break;
        }
    }

    private void registerBroadcast() {

        // Registered through the Context for the four call-state actions; onDestroy removes it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(STATE_END_CALL);
        intentFilter.addAction(STATE_PREPARED);
        intentFilter.addAction(STATE_CONNECTING);
        intentFilter.addAction(STATE_CONNECTED);
        registerReceiver(mLocalReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, caught
        // here so teardown continues.
        try {
            unregisterReceiver(mLocalReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Make a protection for register broadcast intent receiver.");
        }
    }

    private void bindService() {
        // BIND_AUTO_CREATE creates CallManagerService if it is not running yet.
        Intent intent = new Intent(this, CallManagerService.class);
        intent.setAction("call.recorder.phone.recording.BIND_SERVICE");
        bindService(intent, mConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
    }

    private void unBind() {
        // Unbinding a connection that was never bound throws IllegalArgumentException, caught
        // here.
        try {
            unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Make a protection for unregister call service.");
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy, then fills the screen; every later remote call
            // goes through this field.
            mICallManagerService = ICallManagerService.Stub.asInterface(service);
            initializeUI();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes every control helper skip its remote call until a new
            // connection arrives.
            mICallManagerService = null;
        }
    };

    /**
     * Looks up the contact for mNumber, fills the name and number lines, then asks the service for
     * its status to choose the layout. Nothing happens if the service or number is missing.
     */
    private void initializeUI() {
        if (mICallManagerService != null) {
            if (mNumber != null) {
                Contact contact = Contact.get(mNumber, true);
                mExistsInDatabase = contact.existsInDatabase();
                if (mExistsInDatabase) {
                    mName = contact.getName();
                    mNameTV.setText(mName);
                    String number = LinkPhoneNumberUtils.formatGlobalPhoneNumber(mNumber);
                    mNumberTV.setText(number);
                } else {
                    mName = LinkPhoneNumberUtils.formatGlobalPhoneNumber(mNumber);
                    mNameTV.setText(mName);
                    mNumberTV.setVisibility(View.INVISIBLE);
                }

                try {
                    int state = mICallManagerService.getStatus();
                    // Status codes come from the service: outgoing shows the blinking "calling"
                    // text, ringing shows answer/reject, connected starts the timer from the
                    // stored start time, and dialing queues MSG_MAKE_CALL.
                    if (state == 1002) {
                        // off hook: outgoing call in progress
                        mHangUpAnswerLayout.setVisibility(View.GONE);
                        mHangUpSpeakerLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.call_time).setVisibility(View.VISIBLE);
                        mCallTime.setText(getString(R.string.calling));
                        startCallingAnimation();
                    } else if (state == 1001) {
                        // ringing: incoming call
                        EventLogger.logEvent(CallRecorderApplication.getApp(), "action_incoming_interface_display");
                        findViewById(R.id.call_time).setVisibility(View.INVISIBLE);
                        mHangUpAnswerLayout.setVisibility(View.VISIBLE);
                        mHangUpSpeakerLayout.setVisibility(View.GONE);
                        mCallTime.setText("");
                    } else if (state == 1003) {
                        // connected
                        findViewById(R.id.call_time).setVisibility(View.VISIBLE);
                        // When connected without a stored start time, the timer row is made
                        // visible but no tick is scheduled and the buttons stay as they were.
                        long startTime = SharedPreferencesUtil.getLong("pref_current_calling_start_time", 0);
                        if (startTime != 0) {
                            mHangUpAnswerLayout.setVisibility(View.GONE);
                            mHangUpSpeakerLayout.setVisibility(View.VISIBLE);
                            mAnswerCallTime = startTime;
                            mHandler.sendEmptyMessage(MSG_CALCULATE_CALL_TIME);
                        }
                    } else if (state == 1004) {
                        // dialing
                        mHandler.sendEmptyMessage(MSG_MAKE_CALL);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A false result from the service opens the error dialog, whose dismissal closes the screen.
     */
    private void answerCall() {
        EventLogger.logEvent(CallRecorderApplication.getApp(), "action_dial_interface_allow");
        if (mICallManagerService != null) {
            try {
                if (!mICallManagerService.answerCall()) {
                    //Answering call failed.
                    showCallErrorDialog();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Places the call through the service. On success, the outgoing layout and blink are applied
     * only if the service already reports the outgoing status; otherwise the layout waits for
     * later broadcasts.
     */
    private void makeCall(String fromNum, String toNum) {
        if (mICallManagerService != null) {
            try {
                if (!mICallManagerService.makeOutGoingCall(fromNum, toNum)) {
                    //Make out going call failed.
                    showCallErrorDialog();
                } else {
                    if (mICallManagerService.getStatus() == 1002) {
                        mHangUpAnswerLayout.setVisibility(View.GONE);
                        mHangUpSpeakerLayout.setVisibility(View.VISIBLE);
                        mCallTime.setText(getString(R.string.calling));
                        startCallingAnimation();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void hangupCall() {
        EventLogger.logEvent(CallRecorderApplication.getApp(), "action_dial_interface_refuse");

        if (mICallManagerService != null) {
            try {
                mICallManagerService.hangupCall();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean mOnLoudSpeaker;

    /**
     * Forwards the speaker state; does nothing while unbound.
     */
    private void setSpeaker(boolean isloud) {
        if (mICallManagerService != null) {
            try {
                mICallManagerService.setOnLoudSpeaker(isloud);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one keypad character as a DTMF tone through the service; does nothing while unbound.
     */
    private void dialDtmf(String string) {
        if (mICallManagerService != null) {
            try {
                mICallManagerService.dialDtmf(string);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private Dialog mCallErrorDialog;

    /**
     * Builds the error dialog and makes dismissing it end the call screen. show() can throw
     * IllegalArgumentException while the activity is finishing; this is caught and logged.
     */
    private void showCallErrorDialog() {
        mCallErrorDialog = DialogUtils.getCallingError(this, getString(R.string.service_not_available));
        mCallErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mEndCalling = true;
                finish();
            }
        });
        try {
            mCallErrorDialog.show();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, " Cannot show the dialog caused of finishing.");
        }

    }

    /**
     * Disables the keyguard only when checkLock reports a locked or secure state. Disabling needs
     * a permission the service enforces with SecurityException, which is logged rather than
     * rethrown.
     */
    private void unlockKeyguard() {
        if (checkLock()) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock(
                    getClass().getCanonicalName());
            try {
                mKeyguardLock.disableKeyguard();
            } catch (SecurityException e) {
                Log.w(TAG, "Cannot unlock keyguard");
            }
        }
    }

    /**
     * Lazily obtains the KeyguardManager and checks only the methods each API level offers:
     * isDeviceLocked from API 22, isKeyguardSecure and isKeyguardLocked from API 16, and
     * restricted-input mode alone before that.
     */
    private boolean checkLock() {
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (mKeyguardManager.isKeyguardSecure()
                    || mKeyguardManager.isDeviceLocked()
                    || mKeyguardManager.isKeyguardLocked()
                    || mKeyguardManager.inKeyguardRestrictedInputMode()) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mKeyguardManager.isKeyguardSecure()
                    || mKeyguardManager.isKeyguardLocked()
                    || mKeyguardManager.inKeyguardRestrictedInputMode()) {
                return true;
            }
        } else {
            return mKeyguardManager
                    .inKeyguardRestrictedInputMode();
        }
        return false;
    }

    /**
     * Re-enables the keyguard taken by unlockKeyguard and clears both fields, so the next
     * checkLock fetches the manager again; it does nothing if no keyguard lock was taken.
     */
    private void lockKeyguard() {
        if (mKeyguardLock != null) {
            try {
                mKeyguardLock.reenableKeyguard();
                mKeyguardLock = null;
                mKeyguardManager = null;
            } catch (SecurityException e) {
                Log.w(TAG, "Cannot lock keyguard");
            }
        }
    }

    /**
     * Wakes the screen at full brightness. The lock is not reference-counted so one release drops
     * it, and each call replaces mWakeLock with a new lock.
     */
    private void acquireWakeLock(int wakeTime) {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                getClass().getCanonicalName());
        wakeLock.setReferenceCounted(false);
        if (wakeTime < 0) {
            wakeLock.acquire();
        } else {
            wakeLock.acquire(wakeTime);
        }
        mWakeLock = wakeLock;
    }


    private void releaseWakeLock() {
        try {
            // The field is cleared only after a successful release; isHeld guards against
            // releasing a lock that already timed out.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
            }
        } catch (Exception e) {
            Log.w(TAG, " Cannot release wake lock.");
        }
    }


    private void doBlur() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });
        thread.start();
    }

    /**
     * Fades the timer text from 1.0 to 0.3 alpha over 1500 ms, back to 1.0 over another 1500 ms,
     * then calls itself again: a 3-second blink that repeats until the timer tick cancels it and
     * clears its listener.
     */
    public void startCallingAnimation() {
        mCallingAnimation = new AlphaAnimation(1.0f, 0.3f);
        mCallingAnimation.setDuration(1500);
        mCallTime.startAnimation(mCallingAnimation);
        mCallingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each half of the cycle creates a new animation and stores it in
                // mCallingAnimation, so the timer tick always cancels whichever half is running.
                mCallingAnimation = new AlphaAnimation(0.3f, 1.0f);
                mCallingAnimation.setDuration(1500);
                mCallTime.startAnimation(mCallingAnimation);
                mCallingAnimation.setAnimationListener(new Animation.AnimationListener() {


                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startCallingAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
