package com.common.twilio;

/**
 * Carries a registration result; no constructor sets the state, so it reads 0 unless set
 * elsewhere.
 */
public class RegisterStateEvent {
    public static final int REGISTER_STATE_OK = 200;
    public static final int REGISTER_STATE_FAIL = -1;

    private int mState;

    public int getState() {
        return mState;
    }
}
