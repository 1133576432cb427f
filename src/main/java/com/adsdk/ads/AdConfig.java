/*
 * Describes ad placements: the three supported formats and the per-placement settings (ID, cache
 * limit, extras, native view binder) that managers read.
 */
package com.adsdk.ads;

import com.adsdk.ads.entity.AdViewBinder;

import java.util.Map;

public class AdConfig {
    public static enum AdType{
        NATIVE,
        INTERSTITIAL,
        BANNER
    }

    public interface AdItemConfig {
        String getAdId();

        int getCacheLimit();

        Map<String,Object> getExtras();

        //native
        AdViewBinder getAdViewBinder();

        AdType getType();
    }
}
