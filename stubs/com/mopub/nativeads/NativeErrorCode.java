// Stand-in for com.mopub.nativeads.NativeErrorCode (MoPub SDK 5.x, not served).
package com.mopub.nativeads;

public enum NativeErrorCode {
    INVALID_REQUEST_URL(1), CONNECTION_ERROR(2), SERVER_ERROR_RESPONSE_CODE(3), UNSPECIFIED(4),
    NETWORK_INVALID_REQUEST(5), NETWORK_TIMEOUT(6), NETWORK_NO_FILL(7), NETWORK_INVALID_STATE(8),
    NATIVE_ADAPTER_CONFIGURATION_ERROR(9);

    private final int mIntCode;

    NativeErrorCode(int intCode) {
        mIntCode = intCode;
    }

    public int getIntCode() {
        return mIntCode;
    }
}
