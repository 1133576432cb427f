// Stand-in for com.twilio.voice.Call (Twilio Voice SDK; its service can't be had and its native
// library can't load on the JVM). An outgoing call rings, then connects RING_MILLIS later; it
// disconnects when hung up here or by the far end (Voice.farEndHangUp). Listener callbacks come
// on the main looper. When a connected call ends, the server replacement is told
// (POST Setting.NET_BASE_URL + /twilio/call_ended: from, to, sid, duration in seconds); if it can't be reached,
// that is ignored.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import call.recorder.phone.recording.utility.Setting;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Call {
    private static final String TAG = "TwilioCall";
    static final long RING_MILLIS = 3000;
    static final List<Call> sLiveCalls = new ArrayList<>();

    public enum State {
        CONNECTING, RINGING, CONNECTED, RECONNECTING, DISCONNECTED
    }

    public interface Listener {
        void onConnectFailure(Call call, CallException callException);

        void onRinging(Call call);

        void onConnected(Call call);

        void onReconnecting(Call call, CallException callException);

        void onReconnected(Call call);

        void onDisconnected(Call call, CallException callException);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mSid;
    private final String mFrom;
    private final String mTo;
    private final Listener mListener;
    private State mState = State.CONNECTING;
    private boolean mMuted;
    private long mConnectedAt;

    Call(String sid, String from, String to, Listener listener) {
        mSid = sid;
        mFrom = from;
        mTo = to;
        mListener = listener;
        sLiveCalls.add(this);
    }

    void dial() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mState = State.RINGING;
                mListener.onRinging(Call.this);
            }
        });
        mHandler.postDelayed(mConnect, RING_MILLIS);
    }

    void answer() {
        mHandler.post(mConnect);
    }

    private final Runnable mConnect = new Runnable() {
        @Override
        public void run() {
            mState = State.CONNECTED;
            mConnectedAt = SystemClock.elapsedRealtime();
            mListener.onConnected(Call.this);
        }
    };

    public State getState() {
        return mState;
    }

    public String getSid() {
        return mSid;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public void mute(boolean mute) {
        mMuted = mute;
    }

    /** The tones go to the far end, which is not on this machine. */
    public void sendDigits(String digits) {
        Log.d(TAG, "sendDigits " + digits + " on " + mSid);
    }

    public void disconnect() {
        end();
    }

    void end() {
        if (mState == State.DISCONNECTED) {
            return;
        }
        final boolean wasConnected = mState == State.CONNECTED;
        mState = State.DISCONNECTED;
        sLiveCalls.remove(this);
        mHandler.removeCallbacksAndMessages(null);
        if (wasConnected) {
            reportEnded((SystemClock.elapsedRealtime() - mConnectedAt) / 1000);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onDisconnected(Call.this, null);
            }
        });
    }

    private void reportEnded(final long durationSeconds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = "from=" + encode(mFrom) + "&to=" + encode(mTo) + "&sid=" + encode(mSid)
                            + "&duration=" + durationSeconds;
                    HttpURLConnection conn = (HttpURLConnection) new URL(Setting.NET_BASE_URL + "/twilio/call_ended")
                            .openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    Log.d(TAG, "call_ended " + mSid + ": HTTP " + conn.getResponseCode());
                    conn.disconnect();
                } catch (Exception e) {
                    Log.w(TAG, "call_ended not reported: " + e);
                }
            }
        }, "twilio-call-ended").start();
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
