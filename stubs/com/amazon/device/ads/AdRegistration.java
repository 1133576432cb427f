// Stand-in for com.amazon.device.ads.AdRegistration (Amazon Publisher Services, not served).
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration sInstance;

    private AdRegistration() {
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (sInstance == null) {
            sInstance = new AdRegistration();
        }
        return sInstance;
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void useGeoLocation(boolean enable) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }
}
