// Stand-in for com.twilio.voice.CallInvite (Twilio Voice SDK; its native library can't load on the
// JVM): an incoming call, answered or turned down here.
package com.twilio.voice;

import android.content.Context;

public class CallInvite {
    private final String mSid;
    private final String mFrom;
    private final String mTo;

    CallInvite(String sid, String from, String to) {
        mSid = sid;
        mFrom = from;
        mTo = to;
    }

    public String getFrom() {
        return mFrom;
    }

    /** The call connects at once: it has already rung on this device. */
    public Call accept(Context context, Call.Listener listener) {
        Call call = new Call(mSid, mFrom, mTo, listener);
        call.answer();
        return call;
    }

    public void reject(Context context) {
    }
}
