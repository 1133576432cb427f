/*
 * Builds, once at class load, a table that maps keys made of source, ad type and suffix to one
 * adapter class name or several joined by commas, and it works out the source and ad type part of
 * such a key from an adapter class name. getDemandName tests the class name against the four type
 * patterns and calls getDemand to pick the source. Its result joined with getTimeEx or getCountEx
 * therefore forms a key that getRelativeClasses can resolve. Both suffixes map to the same class
 * names, and the static block fills the table before any method can read it.
 */
package com.mopub.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DemandSourceParser {
    /**
     * Order matters here: the index selects the builder in the static block, and getDemand returns
     * these exact strings, so they must stay equal to the key prefixes the builders use.
     */
    public static final String[] ADSOURCE_ARRAY = new String[] { "admob", "fan", "local", "mopub" };
    /**
     * Index j pairs with entry j of each class list in the builders, so reordering this array
     * changes which classes each key maps to.
     */
    public static final String[] ADTYPE_ARRAYS = new String[] { "native", "banner", "full", "rewarded" };
    /**
     * All four patterns are applied with matches(), so each must cover the whole class name rather
     * than a part of it.
     */
    private static final String BANNER_PATTERN = "com.mopub.mobileads.*Banner";
    private static final String INTERSTITIAL_PATTERN = "com.mopub.*Interstitial";
    private static final String NATIVE_PATTERN = "com.mopub.nativeads.*";
    private static final String REWARDED_PATTERN = "com.mopub.(mobileads|mraid).*";
    /**
     * Every key is stored once per suffix, so each source and type appears twice in the table with
     * the same value.
     */
    private static final String[] CONFIG_EX = new String[] { "t", "c" };
    private static final String[] ADSOURCE_KEYS = new String[] { "google", "facebook" };
    private static final String[] GOOGLE_CLASS = new String[] { "com.mopub.nativeads.GoogleNative", "com.mopub.mobileads.GooglePlayServicesBanner", "com.mopub.mobileads.GooglePlayServicesInterstitial", "com.mopub.mobileads.GooglePlayServicesRewardedVideo" };
    private static final String[] FAN_CLASS = new String[] { "com.mopub.nativeads.FacebookNative", "com.mopub.nativeads.FacebookNativeBanner", "com.mopub.mobileads.FacebookBanner", "com.mopub.mobileads.FacebookInterstitial", "com.mopub.mobileads.FacebookRewardedVideo" };
    private static final String[] INTERNAL_CLASS = new String[] { "com.mopub.nativeads.VideoNative" };
    private static final String[] MOPUB_CLASS = new String[] { "com.mopub.nativeads.MoPubCustomEventNative", "com.mopub.nativeads.MoPubCustomEventVideoNative", "com.mopub.mobileads.HtmlBanner", "com.mopub.mobileads.MraidBanner", "com.mopub.mobileads.HtmlInterstitial", "com.mopub.mobileads.MraidInterstitial", "com.mopub.mraid.MraidInterstitial", "com.mopub.mraid.VastVideoInterstitial", "com.mopub.mraid.RewardedVastVideoInterstitial" };
    /**
     * Holds 26 entries once filled: eight each for admob, fan and mopub, and two for local.
     */
    private static final Map<String, String> s_check_list = new HashMap(63);
    static {
        s_check_list.clear();
        // The loop index picks the builder by its position in ADSOURCE_ARRAY; an index past 3
        // matches no case and adds nothing.
        for (int i = 0; i < DemandSourceParser.ADSOURCE_ARRAY.length; ++i) {
            switch (i) {
                case 0: {
                    buildGoogleMap();
                    continue;
                }
                case 1: {
                    buildFanMap();
                    continue;
                }
                case 2: {
                    buildInternalMap();
                    continue;
                }
                case 3: {
                    buildMopubMap();
                    continue;
                }
            }
        }
    }

    private static void buildGoogleMap() {
        String[] configEx = CONFIG_EX;
        int n = configEx.length;
        int i = 0;
        while (i < n) {
            String s = configEx[i];
            for (int j = 0; j < ADTYPE_ARRAYS.length; ++j) {
                // Example: source admob, type banner and suffix t give the key admobbannert, which
                // maps to GooglePlayServicesBanner.
                DemandSourceParser.s_check_list.put(new StringBuilder(DemandSourceParser.ADSOURCE_ARRAY[0]).append(DemandSourceParser.ADTYPE_ARRAYS[j]).append(s).toString(), GOOGLE_CLASS[j]);
            }
            ++i;
        }
    }

    private static void buildFanMap() {
        ArrayList list = new ArrayList(4);
        // The native slot holds both Facebook native classes joined by a comma, so fannativet
        // resolves to two names; the other three types map to one class each.
        list.add(new StringBuilder().append(FAN_CLASS[0]).append(",").append(FAN_CLASS[1]).toString());
        list.add(FAN_CLASS[2]);
        list.add(FAN_CLASS[3]);
        list.add(FAN_CLASS[4]);
        String[] configEx = CONFIG_EX;
        int n = configEx.length;
        int i = 0;
        while (i < n) {
            String s = configEx[i];
            for (int j = 0; j < ADTYPE_ARRAYS.length; ++j) {
                DemandSourceParser.s_check_list.put(new StringBuilder(DemandSourceParser.ADSOURCE_ARRAY[1]).append(DemandSourceParser.ADTYPE_ARRAYS[j]).append(s).toString(), (String)list.get(j));
            }
            ++i;
        }
        list.clear();
    }

    private static void buildInternalMap() {
        String[] configEx = CONFIG_EX;
        int n = configEx.length;
        int i = 0;
        while (i < n) {
            String s = configEx[i];
            // Local has only a native type, so it adds just localnativet and localnativec.
            DemandSourceParser.s_check_list.put(new StringBuilder(DemandSourceParser.ADSOURCE_ARRAY[2]).append(DemandSourceParser.ADTYPE_ARRAYS[0]).append(s).toString(), INTERNAL_CLASS[0]);
            ++i;
        }
    }

    private static void buildMopubMap() {
        ArrayList list = new ArrayList(4);
        list.add(new StringBuilder().append(MOPUB_CLASS[0]).append(",").append(MOPUB_CLASS[1]).toString());
        list.add(new StringBuilder().append(MOPUB_CLASS[2]).append(",").append(MOPUB_CLASS[3]).toString());
        // The full slot joins four interstitial classes from the mobileads and mraid packages,
        // while rewarded maps to the single rewarded VAST class.
        list.add(new StringBuilder().append(MOPUB_CLASS[4]).append(",").append(MOPUB_CLASS[5]).append(",").append(MOPUB_CLASS[6]).append(",").append(MOPUB_CLASS[7]).toString());
        list.add(MOPUB_CLASS[8]);
        String[] configEx = CONFIG_EX;
        int n = configEx.length;
        int i = 0;
        while (i < n) {
            String s = configEx[i];
            for (int j = 0; j < ADTYPE_ARRAYS.length; ++j) {
                DemandSourceParser.s_check_list.put(new StringBuilder(DemandSourceParser.ADSOURCE_ARRAY[3]).append(DemandSourceParser.ADTYPE_ARRAYS[j]).append(s).toString(), (String)list.get(j));
            }
            ++i;
        }
        list.clear();
    }

    /**
     * Returns null for a null or empty name and an empty string when no pattern applies. Example:
     * com.mopub.mobileads.GooglePlayServicesBanner passes only the banner test and gives
     * admobbanner. Each passing test appends its own source and type, so a name that passes two
     * tests yields both parts joined.
     */
    static String getDemandName(String adClassName) {
        if (TextUtils.isEmpty(adClassName)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (Pattern.compile(NATIVE_PATTERN).matcher(adClassName).matches()) {
            stringBuilder.append(DemandSourceParser.getDemand(adClassName));
            stringBuilder.append(ADTYPE_ARRAYS[0]);
        }
        if (Pattern.compile(BANNER_PATTERN).matcher(adClassName).matches()) {
            stringBuilder.append(DemandSourceParser.getDemand(adClassName));
            stringBuilder.append(ADTYPE_ARRAYS[1]);
        }
        // The rewarded exclusion sends names such as
        // com.mopub.mraid.RewardedVastVideoInterstitial, which end in Interstitial, to the
        // rewarded branch as mopubrewarded instead of mopubfull.
        if (Pattern.compile(INTERSTITIAL_PATTERN).matcher(adClassName).matches() && !adClassName.toLowerCase().contains(ADTYPE_ARRAYS[3])) {
            stringBuilder.append(DemandSourceParser.getDemand(adClassName));
            stringBuilder.append(ADTYPE_ARRAYS[2]);
        }
        // REWARDED_PATTERN matches every com.mopub.mobileads and com.mopub.mraid class. Only the "rewarded" substring
        // check narrows it to rewarded adapters.
        if (Pattern.compile(REWARDED_PATTERN).matcher(adClassName).matches() && adClassName.toLowerCase().contains(ADTYPE_ARRAYS[3])) {
            stringBuilder.append(DemandSourceParser.getDemand(adClassName));
            stringBuilder.append(ADTYPE_ARRAYS[3]);
        }
        return stringBuilder.toString();
    }

    /**
     * Checks the lower-cased name for google before facebook, then for an exact match with
     * VideoNative to choose local. Every other name falls back to mopub, so any class without
     * those markers counts as mopub.
     */
    private static String getDemand(String adClassName) {
        String className = adClassName.toLowerCase();
        if (className.contains(ADSOURCE_KEYS[0])) {
            return ADSOURCE_ARRAY[0];
        }
        if (className.contains(ADSOURCE_KEYS[1])) {
            return ADSOURCE_ARRAY[1];
        }
        if (INTERNAL_CLASS[0].equals(adClassName)) {
            return ADSOURCE_ARRAY[2];
        }
        return ADSOURCE_ARRAY[3];
    }

    /**
     * getTimeEx and getCountEx return the two suffixes the builders append to every key, so
     * callers can form keys that match the table.
     */
    public static String getTimeEx() {
        return CONFIG_EX[0];
    }

    public static String getCountEx() {
        return CONFIG_EX[1];
    }

    /**
     * Returns null for any key that no builder added.
     */
    public static String getRelativeClasses(String key) {
        return s_check_list.get(key);
    }
}
