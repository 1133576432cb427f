// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads 17, not served).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
