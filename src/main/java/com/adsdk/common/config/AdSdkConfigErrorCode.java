package com.adsdk.common.config;

/**
 * Reasons a config request can fail. Each constant's message is what toString returns.
 */
public enum AdSdkConfigErrorCode {
    /**
     * No config supports the requested key.
     */
    NO_RESULT("No result from config"),

    /**
     * Communication with the server failed.
     */
    NETWORK_ERROR("Network error"),

    /**
     * This error code will be returned when an unspecified error occurs.
     */
    UNSPECIFIED("Unspecified error.");

    private final String message;

    private AdSdkConfigErrorCode(String message) {
        this.message = message;
    }

    @Override
    public final String toString() {
        return this.message;
    }
}
