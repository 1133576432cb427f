// Stand-in for com.twilio.voice.Voice (Twilio Voice SDK; its service can't be had and its native
// library can't load on the JVM), in the forms the app calls it. A call rings, then connects; see
// Call.
package com.twilio.voice;

import android.content.Context;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

public class Voice {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Voice() {
    }

    public static Call connect(Context context, ConnectOptions options, Call.Listener listener) {
        Call call = new Call(newCallSid(), options.params.get("From"), options.params.get("To"), listener);
        call.dial();
        return call;
    }

    /**
     * Reads a Twilio voice push ("twi_message_type" twilio.voice.call or twilio.voice.cancel) and
     * tells the listener at once; false if the data is not such a message.
     */
    public static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        String type = data.get("twi_message_type");
        String sid = data.get("twi_call_sid");
        if (sid == null || sid.isEmpty()) {
            return false;
        }
        if ("twilio.voice.call".equals(type)) {
            listener.onCallInvite(new CallInvite(sid, data.get("twi_from"), data.get("twi_to")));
            return true;
        }
        if ("twilio.voice.cancel".equals(type)) {
            listener.onCancelledCallInvite(new CancelledCallInvite(data.get("twi_from")), null);
            return true;
        }
        return false;
    }

    /** Stand-in only: the other party hangs up every call that is not yet disconnected. */
    public static void farEndHangUp() {
        for (Call call : new ArrayList<>(Call.sLiveCalls)) {
            call.end();
        }
    }

    private static String newCallSid() {
        StringBuilder sid = new StringBuilder("CA");
        for (int i = 0; i < 16; i++) {
            sid.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sid.toString();
    }
}
