/*
 * Singleton wrapper around the Twilio Voice SDK that handles one call at a time and reports
 * progress as EventBus events. setApplicationContext must run before getInstance, which returns
 * null until a context exists. refreshAccessToken posts a signed request, stores the returned
 * token, credential and uid, and posts a TokenRefreshEvent, retrying on failure. makeOutgoingCall
 * needs that token and uid; the Call.Listener callbacks then track the active call, switch the
 * audio mode and post CallStateChangedEvent. Incoming calls come through processFcmMessage, which
 * stores the invite that answerCall or rejectCall later act on.
 */
package com.common.twilio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import call.recorder.phone.recording.external.calling.RingingTool;
import call.recorder.phone.recording.external.util.LogCat;
import call.recorder.phone.recording.utility.CommonAuthAsyncHttpClient;
import call.recorder.phone.recording.utility.EventLogger;
import call.recorder.phone.recording.utility.Setting;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.Utils;

import com.cipher.CipherUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class TwilioManager implements Call.Listener {
    private static final String TAG = "TwilioManager";

    /**
     * Computed in int arithmetic: 1000 * 3600 * 12 = 43,200,000, which is below Integer.MAX_VALUE,
     * so the product does not overflow before it widens to long.
     */
    public static final long TOKEN_VALID_DURATION_MILLIS = 1000 * 3600 * 12; // 12小时有效期

    /**
     * Must be set before the first getInstance call, because the constructor reads the audio
     * service from it.
     */
    private static Context sContext = null;
    private static TwilioManager sInstance = null;
    private static final boolean DBG = false;
     private static final String TOKEN_SERVICE_URL = Setting.NET_GET_TOKEN_API;

    /**
     * Filled by the callbacks in refreshAccessToken; if the token or uid is empty,
     * makeOutgoingCall refuses to dial.
     */
    private String mAccessToken = null;
    private String mCredential = null;
    private String mUid = null;
    private AudioManager mAudioManager;
    /**
     * Mode captured when a call connects and restored on disconnect; it holds MODE_INVALID until
     * the first connection.
     */
    private int mSavedAudioMode = AudioManager.MODE_INVALID;

    /**
     * Holds the current call, outgoing or answered; onDisconnected clears it, and while it is not
     * DISCONNECTED it blocks a second outgoing call.
     */
    private Call mActiveCall;
    /**
     * Holds the latest invite from processFcmMessage and is kept until the next invite replaces
     * it.
     */
    private CallInvite mActiveCallInvite;

    /**
     * isAnswerCall suppresses the cancel event once the user has accepted; isIncoming stops
     * onConnected from logging an answered call as an outgoing one.
     */
    private boolean isAnswerCall = false;
    private boolean isIncoming = false;


    private TwilioManager() {
        mAudioManager = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void setApplicationContext(Context context) {
        sContext = context;
    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized TwilioManager getInstance() {
        if (sContext == null) {
            return null;
        }

        if (sInstance == null) {
            sInstance = new TwilioManager();
        }
        return sInstance;
    }

    /**
     * Retry counter shared across all refreshAccessToken calls; only setRequestCount resets it.
     */
    private int mRequestCount = 0;

    /**
     * 向服务器请求twilio access token
     *
     * @param uid  己方
     * @param area
     * @param num  对方
     */
    public void refreshAccessToken(final String uid, String area, String num) {
        // Without a context, no request is sent and no event is posted.
        if (sContext == null) {
            return;
        }
        // The uid is recorded before the request; every failure path below resets it to empty.
        mUid = uid;
        CommonAuthAsyncHttpClient client = CommonAuthAsyncHttpClient.getCommonHttpsClient();
        RequestParams params = new RequestParams();
        String type = "device";
        params.put("area", area);
        params.put("num", num);
        params.put("type", type);
        // The md5 parameter digests area, num, the app's signing-certificate fingerprint, the type
        // and a natively supplied key, joined in that order; for area "1" and num "555", the input
        // starts with "1555".
        String str = area + num + Utils.getCertificateSHA1Fingerprint(sContext) + type + CipherUtils.getCipherKeyFromJNI();
        byte[] data = str.getBytes();
        String md5 = CommonAuthAsyncHttpClient.getMD5(data);
        params.put("md5", md5);
        // Puts the uid and a fresh timestamp into the client's auth token for this request.
        client.addAuthToken(uid, Utils.getTimestampStr());
        // Final copies let the anonymous handler pass the same arguments to retryLater.
        final String uid1 = uid;
        final String area1 = area;
        final String num1 = num;
        client.post(TOKEN_SERVICE_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(result);
                    LogCat.e(">>> TwilioManager", "onSuccess@137 --> ");
                    // Token and credential sit under a "data" object; if that object is missing,
                    // getJSONObject throws and the catch clears all three fields.
                    jsonObject = jsonObject.getJSONObject("data");
                    mAccessToken = jsonObject.optString("token", "");
                    mCredential = jsonObject.optString("credential", "");
                    // A response without a token counts as a failure; the credential is kept as
                    // received.
                    if (TextUtils.isEmpty(mAccessToken)) {
                        mUid = "";
                        EventBus.getDefault().post(new TokenRefreshEvent(TokenRefreshEvent.TOKEN_REFRESH_FAIL));
                    } else {
                        EventBus.getDefault().post(new TokenRefreshEvent(TokenRefreshEvent.TOKEN_REFRESH_OK));
                    }
                } catch (Exception e) {
                    mAccessToken = "";
                    mCredential = "";
                    mUid = "";
                    EventBus.getDefault().post(new TokenRefreshEvent(TokenRefreshEvent.TOKEN_REFRESH_FAIL));
                }
                FirebaseInstanceId.getInstance().getToken();
                // At most three extra attempts, 2 s apart, so four requests in all.
                if (mRequestCount < 3 && TextUtils.isEmpty(mAccessToken)) {
                    // With the counter starting at 0, failures at counts 0, 1 and 2 schedule
                    // retries; the fourth failure sees 3 and only posts the fail event.
                    mRequestCount++;
                    retryLater(uid1, area1, num1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport or HTTP error clears the token, credential and uid before the fail
                // event, so isTokenValid reports false.
                mAccessToken = "";
                mCredential = "";
                mUid = "";
                EventBus.getDefault().post(new TokenRefreshEvent(TokenRefreshEvent.TOKEN_REFRESH_FAIL));

                // This is the same limit as in onSuccess; because mAccessToken was just cleared,
                // only the counter decides here.
                if (mRequestCount < 3 && TextUtils.isEmpty(mAccessToken)) {
                    mRequestCount++;
                    retryLater(uid1, area1, num1);
                }
            }
        });
    }

    // Retries 2 s later on the main looper; the callbacks run there, so they must not sleep.
    private void retryLater(final String uid, final String area, final String num) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-enters with the original arguments, so mUid is set again before the new
                // request goes out.
                refreshAccessToken(uid, area, num);
            }
        }, 2000);
    }

    public String getCredential() {
        return mCredential;
    }

    /**
     * Leaves mUid intact; isTokenValid returns false until the next successful refresh.
     */
    public void clearAccessToken() {
        mAccessToken = null;
        mCredential = null;
    }

    /**
     * Checks presence only: any non-empty token counts as valid, whatever its age.
     */
    public boolean isTokenValid() {
        return !TextUtils.isEmpty(mAccessToken);
    }

    // uid 自己, to 对方
    public boolean makeOutgoingCall(String uid, String to) {
        // Both the token and the uid from the last refresh are required.
        if (TextUtils.isEmpty(mAccessToken) || TextUtils.isEmpty(mUid)) {
            Log.e(TAG, "makeOutgoingCall() fail, token or uid is NULL !!");
            return false;
        }

        // A call object that has already reached DISCONNECTED does not block a new call.
        if (mActiveCall != null && mActiveCall.getState() != Call.State.DISCONNECTED) {
            Log.e(TAG, "makeOutgoingCall() fail, already in a call !!");
            return false;
        }

        // These become custom parameters of the connection: Uid is the uid used for the refresh,
        // while From is the uid passed by the caller.
        HashMap<String, String> params = new HashMap<>();
        params.put("Uid", mUid);
        params.put("From", uid);
        params.put("version", "1.2.9");
        params.put("To", to);
        params.put("type", "device");

        // CONNECTING is posted before Voice.connect, so listeners see it even if the connection
        // fails at once; onConnectFailure then posts DISCONNECTED.
        EventBus.getDefault().post(new CallStateChangedEvent(CallStateChangedEvent.CALL_STATE_CONNECTING));

        ConnectOptions connectOptions = new ConnectOptions.Builder(mAccessToken).params(params).build();
        // The returned call is stored at once, so hangupCall, setMute and sendDigits work while it
        // rings; onConnected later replaces it with the call that the callback receives.
        mActiveCall = Voice.connect(sContext, connectOptions, this);
        EventLogger.logEvent(sContext, "make_call_send_twilio_cmd");
        return true;
    }

    /**
     * Returns false when there is no call; the outcome arrives later through onDisconnected, which
     * clears mActiveCall.
     */
    public boolean hangupCall() {
        if (mActiveCall != null) {
            mActiveCall.disconnect();
            return true;
        }
        return false;
    }

    public boolean answerCall() {
        LogCat.e("->TwilioManager", "answerCall@300 --> ");
        if (mActiveCallInvite != null) {
            // Accepting yields the new active call; the flags make a later cancel be ignored and
            // stop onConnected from logging the outgoing-call event.
            mActiveCall = mActiveCallInvite.accept(sContext, this);
            isAnswerCall = true;
            isIncoming = true;
            return true;
        }
        return false;
    }

    public boolean rejectCall() {
        if (mActiveCallInvite != null) {
            // Rejecting leaves mActiveCall and both flags unchanged.
            mActiveCallInvite.reject(sContext);
            return true;
        }
        return false;
    }

    public void setMute(boolean isMuted) {
        // Does nothing without an active call; sendDigits behaves the same way.
        if (mActiveCall != null) {
            mActiveCall.mute(isMuted);
        }
    }

    public void sendDigits(String digits) {
        if (mActiveCall != null) {
            mActiveCall.sendDigits(digits);
        }
    }

    @Override
    public void onConnectFailure(Call call, CallException error) {
        // Stops any ringback tone started by onRinging, logs the error code and message, and posts
        // DISCONNECTED; audio focus was not taken, so it is not released here.
        RingingTool.getInstance().stopRinging();
        LogCat.e("->TwilioManager", "onConnectFailure@359 --> ");
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", error.getErrorCode());
        bundle.putString("errorMsg", error.getMessage());
        EventLogger.logEvent(sContext, "tf_make_call_onConnectFailure", bundle);
        EventBus.getDefault().post(new CallStateChangedEvent(CallStateChangedEvent.CALL_STATE_DISCONNECTED));
    }

    @Override
    public void onRinging(@NonNull Call call) {
        // Plays a local ringback tone while the remote side rings; the failure, connect and
        // disconnect callbacks all stop it.
        RingingTool.getInstance().initPlayerAndPlay(sContext);
        LogCat.e("->TwilioManager", "onRinging@368 --> ");
        Bundle bundle = new Bundle();
        bundle.putString("Sid", call.getSid());
        bundle.putString("State", call.getState().toString());
        bundle.putString("From", call.getFrom());
        bundle.putString("To", call.getTo());
        EventLogger.logEvent(sContext, "make_call_onRinging", bundle);
    }

    @Override
    public void onConnected(Call activeCall) {
        RingingTool.getInstance().stopRinging();
        LogCat.e("->TwilioManager", "onConnected@375 --> ");
        // Audio focus and communication mode are taken only once the call connects.
        setAudioFocus(true);
        mActiveCall = activeCall;

        if (mActiveCall != null) {
            // Persists the call Sid in shared preferences under pref_key_calling_sid.
            SharedPreferencesUtil.putString("pref_key_calling_sid", mActiveCall.getSid());
        }

        if (!isIncoming) {
            EventLogger.logEvent(sContext, "make_call_onConnected");
        }
        // Reset so that the next outgoing connection is logged.
        isIncoming = false;

        EventBus.getDefault().post(new CallStateChangedEvent(CallStateChangedEvent.CALL_STATE_CONNECTED));
    }

    /**
     * Reconnection events are ignored, and no state event is posted for them.
     */
    @Override
    public void onReconnecting(@NonNull Call call, @NonNull CallException callException) {

    }

    @Override
    public void onReconnected(@NonNull Call call) {

    }

    @Override
    public void onDisconnected(Call call, CallException error) {
        RingingTool.getInstance().stopRinging();
        // Releases focus and restores the mode saved in setAudioFocus(true).
        setAudioFocus(false);
        mActiveCall = null;
        LogCat.e("->TwilioManager", "onDisconnected@394 --> ");
        // A null error means a normal hang-up; only errors are logged and reported to analytics.
        if (error != null) {
            String message = String.format("Call Error: %d, %s", error.getErrorCode(), error.getMessage());
            Bundle bundle = new Bundle();
            bundle.putInt("errorCode", error.getErrorCode());
            bundle.putString("errorMsg", error.getMessage());
            EventLogger.logEvent(sContext, "make_call_get_disconnect", bundle);

            Log.e(TAG, message);
        }
        // DISCONNECTED is posted in both cases.
        EventBus.getDefault().post(new CallStateChangedEvent(CallStateChangedEvent.CALL_STATE_DISCONNECTED));
    }

    private void setAudioFocus(boolean setFocus) {
        if (mAudioManager != null) {
            if (setFocus) {
                // The previous mode is saved before switching so that the disconnect path can
                // restore it.
                mSavedAudioMode = mAudioManager.getMode();
                // Request audio focus before making any device switch.
                mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                /*
                 * Set MODE_IN_COMMUNICATION as the audio mode for the VoIP call.
                 */
                mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioManager.setMode(mSavedAudioMode);
                mAudioManager.abandonAudioFocus(null);
            }
        }
    }

    /**
     * Lets callers reset the retry budget; setting it to 0 allows three more retries.
     */
    public void setRequestCount(int requestCount) {
        mRequestCount = requestCount;
    }

    public void processFcmMessage(Map<String, String> data) {
        // Voice.handleMessage parses the push payload and calls back for either a new invite or a
        // cancellation.
        Voice.handleMessage(sContext, data, new MessageListener() {
            @Override
            public void onCallInvite(CallInvite callInvite) {
                // A new invite replaces any earlier one and clears the answered flag.
                mActiveCallInvite = callInvite;
                isAnswerCall = false;
                String strFrom = mActiveCallInvite.getFrom();
                if (mActiveCallInvite != null) {
                    // PENDING carries the caller's number so that listeners can offer answerCall
                    // or rejectCall.
                    EventBus.getDefault().post(new CallStateChangedEvent(CallStateChangedEvent.CALL_STATE_INCOMING_PENDING, strFrom));
                }
            }

            @Override
            public void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, @Nullable CallException callException) {
                LogCat.e("->TwilioManager", "onCancelledCallInvite@352 --> ");
                // A cancellation that arrives after answerCall is swallowed; the flag is cleared
                // either way.
                if (!isAnswerCall) {
                    EventBus.getDefault().post(new CallStateChangedEvent(CallStateChangedEvent.CALL_STATE_INCOMING_CANCELED, cancelledCallInvite.getFrom()));
                }
                isAnswerCall = false;
            }
        });
    }
}
