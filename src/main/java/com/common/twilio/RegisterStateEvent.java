package com.common.twilio;

/**
 * Carries a registration result: 200 on success and -1 on failure.
 */
public class RegisterStateEvent {
    public static final int REGISTER_STATE_OK = 200;
    public static final int REGISTER_STATE_FAIL = -1;

    private int mState;

    protected RegisterStateEvent(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
