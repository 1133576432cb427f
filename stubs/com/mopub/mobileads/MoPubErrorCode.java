// Stand-in for com.mopub.mobileads.MoPubErrorCode (MoPub SDK 5.x, not served).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL(0), WARMUP(1), SERVER_ERROR(2), INTERNAL_ERROR(3), NO_CONNECTION(5),
    ADAPTER_CONFIGURATION_ERROR(8), NETWORK_TIMEOUT(9), NETWORK_NO_FILL(10),
    NETWORK_INVALID_STATE(11), EXPIRED(14), UNSPECIFIED(10000);

    private final int mIntCode;

    MoPubErrorCode(int intCode) {
        mIntCode = intCode;
    }

    public int getIntCode() {
        return mIntCode;
    }
}
