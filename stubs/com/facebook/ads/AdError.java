// Stand-in for com.facebook.ads.AdError (Facebook Audience Network 5.x, not served).
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    public static final AdError INTERNAL_ERROR = new AdError(2001, "Internal Error");

    private final int mErrorCode;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
