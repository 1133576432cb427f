/*
 * Reads typed ad settings out of a loosely typed map keyed by strings, and returns a default when
 * the map or the entry is absent. Each getter is static and independent, and none keeps state. The
 * managers call the retry getters once in their constructors, and call the request getters on
 * every load. Some getters check the type with instanceof and fall back on a mismatch, while
 * others cast directly, so a wrongly typed value there throws ClassCastException.
 */
package com.adsdk.ads;

import java.util.Map;
import java.util.Set;

class ConfigParseHelper {

    /**
     * Defaults to true when the map or key is missing; a non-Boolean value under "sync_load_image"
     * throws ClassCastException from the cast.
     */
    static boolean getSyncLoadImage(Map<String, Object> config) {
        boolean syncLoadImage = true;
        if (config != null) {
            Object param = config.get("sync_load_image");
            if (param != null) {
                syncLoadImage = (Boolean) param;
            }
        }

        return syncLoadImage;
    }

    /**
     * Zero stands for no configured view id; a value that is present but not an Integer throws
     * ClassCastException.
     */
    static int getRateViewId(Map<String, Object> config) {
        int rateViewId = 0;
        if (config != null) {
            Object param = config.get("rate_view_id");
            if (param != null) {
                rateViewId = (Integer) param;
            }
        }

        return rateViewId;
    }

    /**
     * Same null-to-zero rule and unchecked Integer cast as getRateViewId.
     */
    static int getSocialViewId(Map<String, Object> config) {
        int socialViewId = 0;
        if (config != null) {
            Object param = config.get("social_view_id");
            if (param != null) {
                socialViewId = (Integer) param;
            }
        }

        return socialViewId;
    }

    /**
     * Same null-to-zero rule and unchecked Integer cast as getRateViewId.
     */
    static int getActionViewId(Map<String, Object> config) {
        int actionViewId = 0;
        if (config != null) {
            Object param = config.get("action_view_id");
            if (param != null) {
                actionViewId = (Integer) param;
            }
        }

        return actionViewId;
    }

    /**
     * Returns null rather than an empty set when the key is absent or the value is not a Set, so
     * callers must null-check, as InterstitialAdManager.loadAd does; element types are not
     * checked.
     */
    static Set<String> getExcludeClass(Map<String, Object> config) {
        Set<String> excludeClass = null;
        if (config != null) {
            Object param = config.get("exclude_class");
            if (param != null && param instanceof Set) {
                excludeClass = (Set<String>) param;
            }
        }

        return excludeClass;
    }

    /**
     * The instanceof test makes a non-String value fall back to the empty string instead of
     * throwing.
     */
    static String getGoogleTestId(Map<String, Object> config) {
        String googleTestId = "";
        if (config != null) {
            Object param = config.get("google_test_id");
            if (param instanceof String) {
                googleTestId = (String) param;
            }
        }

        return googleTestId;
    }

    /**
     * Empty string means unset; InterstitialAdManager skips it via TextUtils.isEmpty, while
     * NativeAdManager passes it to the request builder as is.
     */
    static String getKeywords(Map<String, Object> config) {
        String keywords = "";
        if (config != null) {
            Object param = config.get("keywords");
            if (param != null) {
                keywords = (String) param;
            }
        }

        return keywords;
    }

    static String getUserdata(Map<String, Object> config) {
        String userdata = "";
        if (config != null) {
            Object param = config.get("userdata");
            if (param != null) {
                userdata = (String) param;
            }
        }

        return userdata;
    }

    /**
     * Boxed Boolean defaulting to true, and non-Boolean values are ignored; the managers store it
     * as mLimitedRetry, where true bounds the retry ladder and false retries every 100 ms without
     * end.
     */
    static Boolean getRetry(Map<String, Object> config) {
        Boolean retry = true;

        if (config != null) {
            Object param = config.get("retry");
            if (param instanceof Boolean) {
                retry = (Boolean) param;
            }
        }

        return retry;
    }

    /**
     * Defaults to true; when false, the managers report a load failure and schedule no retry.
     */
    static Boolean getFailedRetry(Map<String, Object> config) {
        Boolean failedRetry = true;

        if (config != null) {
            Object param = config.get("failed_retry");
            if (param instanceof Boolean) {
                failedRetry = (Boolean) param;
            }
        }

        return failedRetry;
    }

    /**
     * This getter and the three below all default to true, so an element stays enabled unless the
     * key explicitly maps to Boolean false.
     */
    static Boolean getTitleEnable(Map<String, Object> config) {
        Boolean titleEnable = true;

        if (config != null) {
            Object param = config.get("title_enable");
            if (param instanceof Boolean) {
                titleEnable = (Boolean) param;
            }
        }

        return titleEnable;
    }

    static Boolean getDescEnable(Map<String, Object> config) {
        Boolean descEnable = true;

        if (config != null) {
            Object param = config.get("desc_enable");
            if (param instanceof Boolean) {
                descEnable = (Boolean) param;
            }
        }

        return descEnable;
    }

    static Boolean getImageEnable(Map<String, Object> config) {
        Boolean imageEnable = true;

        if (config != null) {
            Object param = config.get("image_enable");
            if (param instanceof Boolean) {
                imageEnable = (Boolean) param;
            }
        }

        return imageEnable;
    }

    static Boolean getIconEnable(Map<String, Object> config) {
        Boolean iconEnable = true;

        if (config != null) {
            Object param = config.get("icon_enable");
            if (param instanceof Boolean) {
                iconEnable = (Boolean) param;
            }
        }

        return iconEnable;
    }
}
