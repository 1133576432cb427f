// Stand-in for com.twilio.voice.CancelledCallInvite (Twilio Voice SDK; its native library can't
// load on the JVM).
package com.twilio.voice;

public class CancelledCallInvite {
    private final String mFrom;

    CancelledCallInvite(String from) {
        mFrom = from;
    }

    public String getFrom() {
        return mFrom;
    }
}
