// Stand-in for com.facebook.ads.AudienceNetworkAds (Facebook Audience Network 5.x, not served).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
