// Stand-in for com.twilio.voice.CallException (Twilio Voice SDK; its native library can't load on
// the JVM).
package com.twilio.voice;

public class CallException extends Exception {
    private final int mErrorCode;

    public CallException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
