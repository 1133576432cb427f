// Stand-in for DataKeys (MoPub SDK 5.x fork, not served; the code uses it from com.mopub.mobileads).
package com.mopub.mobileads;

public class DataKeys {
    public static final String AD_WIDTH = "com_mopub_ad_width";
    public static final String AD_HEIGHT = "com_mopub_ad_height";
}
