// Stand-in for com.twilio.voice.MessageListener (Twilio Voice SDK; its native library can't load
// on the JVM), in the form the app calls it.
package com.twilio.voice;

public interface MessageListener {
    void onCallInvite(CallInvite callInvite);

    void onCancelledCallInvite(CancelledCallInvite cancelledCallInvite, CallException callException);
}
