/*
 * Token-request outcome posted by TwilioManager: TOKEN_REFRESH_OK (200) or TOKEN_REFRESH_FAIL
 * (-1).
 */
package com.common.twilio;

public class TokenRefreshEvent {
    public static final int TOKEN_REFRESH_OK = 200;
    public static final int TOKEN_REFRESH_FAIL = -1;

    private int mResult;

    protected TokenRefreshEvent(int result) {
        mResult = result;
    }

    public int getResult() {
        return mResult;
    }
}
