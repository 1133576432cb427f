/*
 * Immutable call-state notice that TwilioManager posts on EventBus: a numeric state taken from the
 * constants below, plus the caller's number for incoming-call states. The constructors are
 * protected, so only code in this package or a subclass creates these events.
 */
package com.common.twilio;

public class CallStateChangedEvent {
    public static final int CALL_STATE_CONNECTING = 1001;
    public static final int CALL_STATE_CONNECTED = 1002;
    public static final int CALL_STATE_DISCONNECTED = 1003;


    /**
     * 此值指 caller 接到有来电,尚未接听时的状态(event中包含来电号码):
     *
     * 在此状态中,可调用 TwilioManager.answerCall() or TwilioManager.rejectCall() 来控制来电。
     */
    public static final int CALL_STATE_INCOMING_PENDING = 1004;

    /**
     * Callee 取消当次来电。
     */
    public static final int CALL_STATE_INCOMING_CANCELED = 1005;

    /**
     * Caller 接听当次来电。
     */
    public static final int CALL_STATE_INCOMING_ACCEPTED = 1006;

    /**
     * Caller 挂断（拒接）当次来电。
     */
    public static final int CALL_STATE_INCOMING_REJECTED = 1007;


    private int mState;
    /**
     * Set only by the two-argument constructor; it stays null for events built from a state alone.
     */
    private String mFrom; 

    protected CallStateChangedEvent(int state) {
        mState = state;
    }

    protected CallStateChangedEvent(int state, String from) {
        mState = state;
        mFrom = from;
    }

    public int getState() {
        return mState;
    }

    public String getFrom() {
        return mFrom;
    }
}
