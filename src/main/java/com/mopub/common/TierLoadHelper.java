/*
 * Limits how often an ad tier of a given type is loaded, using a last-load timestamp and a per-day
 * load count, and sends tier events to EventLogger. Keys are the tier id plus the type, with
 * suffix t for the time and suffix c for the count. filterAdLimitation reads both values before a
 * load. recordTierLoad raises the count and sets the time in an in-memory map only, and
 * onTierLoaded or onTierLoadFailed then writes the whole map to SharedPreferences. Reads take the
 * in-memory value first and fall back to the preferences, which the shared singleton holds through
 * a weak reference.
 */
package com.mopub.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import com.adsdk.common.AdSdkLog;
import com.adsdk.common.AdSdkManager;
import com.adsdk.common.AdSdkSpUtil;
import com.adsdk.common.AppUtils;
import com.adsdk.common.EventLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TierLoadHelper {
    private static final String TAG = TierLoadHelper.class.getSimpleName();
    public static final String[] ADTYPE = new String[] { "n", "b", "i", "r" };
    /**
     * These are the suffixes for the time and count keys; getTimeKeyByCountKey relies on each
     * being one character.
     */
    private static final String[] CONFIG_EX = new String[] { "t", "c" };
    private static final int ONE_SECOND = 1000;
    private static final int ONE_MIN = 60000;
    private static final int ONE_HOUR = 3600000;
    /**
     * The value is one day in milliseconds, so the type 3 interval is 3 ×
     * 86400000 / count.
     */
    private static final int ONE_DAY = 86400000;
    private static final String BUNDLE_SOURCE_ID = "sid";
    private static final String BUNDLE_TYPE = "stype";
    private static final String EVENT_IMPRESSION = "ad_impression_unit";
    private static final String EVENT_CLICK = "ad_click_unit";
    private static final String EVENT_REQUEST = "ad_request_unit";
    private static final String EVENT_SHOWN = "ad_shown_unit";
    private static final String EVENT_LOADED = "ad_loaded_unit";
    private static final String PLACEMENT_ID_KEY = "placement_id";
    private static final String ADUNIT_ID_KEY = "adUnitID";
    private static final String KEY_EXTRA_AD_UNIT_ID = "adunit";
    /**
     * Caches time and count strings read from or written to preferences. Nothing in this class
     * removes entries, so saveData rewrites every key seen so far.
     */
    private Map<String, String> mSaveContentMap = new HashMap<String, String>(15);
    /**
     * Once the preferences object is collected, reads use only the in-memory map and saveData
     * writes nothing.
     */
    private WeakReference<SharedPreferences> mWeakReference = null;

    /**
     * Only an init of true sets the preferences reference; the no-arg constructor that the
     * singleton uses passes true.
     */
    TierLoadHelper(boolean init) {
        if (init) {
            mWeakReference = new WeakReference<SharedPreferences>(AdSdkSpUtil.getInstance().getSp());
        }
    }

    public static TierLoadHelper getInstance() {
        return SingletonHelp.instance;
    }

    TierLoadHelper() {
        this(true);
    }

    // Returns false when the tier was loaded too recently or too often today.
    public static boolean filterAdLimitation(String tierId, String tierType, Object ctObj, Object ttObj, Object itObj) {
        boolean adShow = true;
        TierLoadHelper helper = TierLoadHelper.getInstance();
        if (helper != null) {
            long loadTime;
            if (ttObj != null && itObj != null) {
                int interval = TierLoadHelper.getInterval(TierLoadHelper.getInt(String.valueOf(ttObj)), TierLoadHelper.getInt(String.valueOf(itObj)));
                if (interval > 0) {
                    loadTime = helper.getLoadCacheTime(TierLoadHelper.getLoadTimeKey(TierLoadHelper.buildSourceKey(tierId, tierType)));
                    adShow &= System.currentTimeMillis() - loadTime > (long)interval;
                }
            }
            if (ctObj != null && adShow) {
                // Despite its name, loadTime here holds the daily count limit parsed from ctObj.
                loadTime = TierLoadHelper.getInt(String.valueOf(ctObj));
                int nCount = helper.getLoadCacheCount(TierLoadHelper.getLoadCountKey(TierLoadHelper.buildSourceKey(tierId, tierType)));
                // A limit of 3 blocks a load at count 3, because the check is <. A missing
                // or invalid limit parses to 0, which allows no load.
                adShow &= nCount < loadTime;
            }
        }
        return adShow;
    }

    /**
     * Only the in-memory map changes here; the values reach preferences when onTierLoaded or
     * onTierLoadFailed calls saveData.
     */
    public static void recordTierLoad(String tierId, String tierType) {
        TierLoadHelper helper = TierLoadHelper.getInstance();
        if (helper != null) {
            // Count first: recordLoadCount reads the previous load time to tell whether the
            // stored count belongs to today.
            helper.recordLoadCount(TierLoadHelper.buildSourceKey(tierId, tierType));
            helper.recordLoadTime(TierLoadHelper.buildSourceKey(tierId, tierType));
        }
    }

    /**
     * The arguments are not used; the whole map is written, covering every tier recorded so far.
     */
    public static void onTierLoaded(String tierId, String tierType) {
        TierLoadHelper helper = TierLoadHelper.getInstance();
        if (helper != null) {
            helper.saveData();
        }
    }

    /**
     * Without force the impression is not logged, so this overload never sends an event.
     */
    public static void onTierImpression(String tierId, String tierType) {
        TierLoadHelper.onTierImpression(tierId, tierType, false);
    }

    public static void onTierImpression(String tierId, String tierType, boolean force) {
        if (!force) {
            return;
        }
        TierLoadHelper.recordTierImpressionEvent(tierId, tierType);
    }

    /**
     * Without force the click is not logged, so this overload never sends an event.
     */
    public static void onTierClick(String tierId, String tierType) {
        TierLoadHelper.onTierClick(tierId, tierType, false);
    }

    public static void onTierClick(String tierId, String tierType, boolean force) {
        if (!force) {
            return;
        }
        TierLoadHelper.recordTierClickEvent(tierId, tierType);
    }

    /**
     * Writes the whole map, so a count and time recorded before a failed load still persist.
     */
    public static void onTierLoadFailed(String tierId, String tierType) {
        TierLoadHelper helper = TierLoadHelper.getInstance();
        if (helper != null) {
            helper.saveData();
        }
    }

    /**
     * Stores the epoch time in milliseconds as a string, the form that getLoadCacheTime parses.
     */
    private void recordLoadTime(String tierIdKey) {
        long currentTime = System.currentTimeMillis();
        mSaveContentMap.put(getLoadTimeKey(tierIdKey), String.valueOf(currentTime));
    }

    /**
     * Example: with a stored count of 5 and a last load yesterday, getLoadCacheCount returns 0, so
     * the new count is 1. If the last load was today, the new count is 6.
     */
    private void recordLoadCount(String tierIdKey) {
        String loadCountKey = getLoadCountKey(tierIdKey);
        int loadCount = getLoadCacheCount(loadCountKey);
        ++loadCount;
        mSaveContentMap.put(loadCountKey, String.valueOf(loadCount));
    }

    /**
     * Preferences are read only when the map lacks the key, so an in-memory value always wins, and
     * an empty stored value is not cached. Returns 0 when the key is missing or its text is not a
     * number.
     */
    private long getLoadCacheTime(String key) {
        String timeStr = "";
        SharedPreferences prefs = mWeakReference.get();
        if (prefs != null && !mSaveContentMap.containsKey(key)) {
            timeStr = prefs.getString(key, "");
            if (!TierLoadHelper.isEmpty(timeStr)) {
                mSaveContentMap.put(key, timeStr);
            }
        }
        if ((timeStr = mSaveContentMap.get(key)) == null) {
            timeStr = mSaveContentMap.get(key);
        }
        return timeStr != null ? TierLoadHelper.getLong(timeStr) : 0L;
    }

    // Counts reset once the last load time is before the start of today.
    private int getLoadCacheCount(String countKey) {
        String countStr = "0";
        // Whether the count is current is judged from its paired time key, found by swapping the c
        // suffix for t.
        long cacheTime = getLoadCacheTime(getTimeKeyByCountKey(countKey));
        long startTime = AppUtils.getStartTimeInMillisOfDay();
        if (cacheTime > startTime) {
            SharedPreferences prefs = mWeakReference.get();
            if (prefs != null && !mSaveContentMap.containsKey(countKey)) {
                countStr = prefs.getString(countKey, "");
                if (!TierLoadHelper.isEmpty(countStr)) {
                    mSaveContentMap.put(countKey, countStr);
                }
            }
            if ((countStr = mSaveContentMap.get(countKey)) == null) {
                countStr = mSaveContentMap.get(countKey);
            }
            return countStr != null ? TierLoadHelper.getInt(countStr) : 0;
        }
        // A count from an earlier day is replaced by 0 in the map, so the next saveData overwrites
        // the old count in preferences.
        mSaveContentMap.put(countKey, countStr);
        return 0;
    }

    /**
     * Example: tier7 and b give tier7b, whose keys become tier7bt and tier7bc.
     */
    private static String buildSourceKey(String tid, String adtype) {
        StringBuilder sb = new StringBuilder(tid);
        sb.append(adtype);
        return sb.toString();
    }

    private static String getLoadTimeKey(String tierIdKey) {
        StringBuilder sb = new StringBuilder(tierIdKey);
        sb.append(CONFIG_EX[0]);
        return sb.toString();
    }

    private static String getLoadCountKey(String tierIdKey) {
        StringBuilder sb = new StringBuilder(tierIdKey);
        sb.append(CONFIG_EX[1]);
        return sb.toString();
    }

    private static String getTimeKeyByCountKey(String countKey) {
        // Drops the last character and appends t, so tier7bc becomes tier7bt. The key must end
        // with the one-character count suffix.
        StringBuilder sb = new StringBuilder(countKey.substring(0, countKey.length() - 1));
        sb.append(CONFIG_EX[0]);
        return sb.toString();
    }

    /**
     * apply() writes asynchronously. The map stays intact afterwards, so every later save repeats
     * all entries.
     */
    private void saveData() {
        SharedPreferences prefs = mWeakReference.get();
        if (prefs == null) {
            return;
        }
        if (mSaveContentMap.size() == 0) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : mSaveContentMap.keySet()) {
            editor.putString(key, mSaveContentMap.get(key));
        }
        editor.apply();
    }

    /**
     * Each recorder sends the tier id under sid and the type under stype, and it catches any
     * exception so that logging never throws to the caller.
     */
    public static void recordTierRequestEvent(String tierId, String adType) {
        try {
            AdSdkLog.v("recordTierRequestEvent  tierId " + tierId + " type " + adType);
            Context context = AdSdkManager.getInstance().getContext();
            Map<String, String> dict = new HashMap<>();
            dict.put(BUNDLE_SOURCE_ID, tierId);
            dict.put(BUNDLE_TYPE, adType);
            EventLogger.logEvent(context, EVENT_REQUEST, dict);
        } catch (Exception e) {
            Log.w(TAG, " recordTierRequestEvent " + e.getMessage());
        }
    }

    public static void recordTierShownEvent(String tierId, String adType) {
        try {
            AdSdkLog.v("recordTierShowEvent  tierId " + tierId + " type " + adType);
            Context context = AdSdkManager.getInstance().getContext();
            Map<String, String> dict = new HashMap<>();
            dict.put(BUNDLE_SOURCE_ID, tierId);
            dict.put(BUNDLE_TYPE, adType);
            EventLogger.logEvent(context, EVENT_SHOWN, dict);
        } catch (Exception e) {
            Log.w(TAG, " recordTierShowEvent " + e.getMessage());
        }
    }

    public static void recordTierImpressionEvent(String tierId, String adType) {
        try {
            AdSdkLog.v("recordTierImpressionEvent  tierId " + tierId + " type " + adType);
            Context context = AdSdkManager.getInstance().getContext();
            Map<String, String> dict = new HashMap<>();
            dict.put(BUNDLE_SOURCE_ID, tierId);
            dict.put(BUNDLE_TYPE, adType);
            EventLogger.logEvent(context, EVENT_IMPRESSION, dict);
        } catch (Exception e) {
            Log.w(TAG, " recordTierImpressionEvent " + e.getMessage());
        }
    }

    public static void recordTierClickEvent(String tierId, String adType) {
        try {
            AdSdkLog.v("recordTierClickEvent  tierId " + tierId + " type " + adType);
            Context context = AdSdkManager.getInstance().getContext();
            Map<String, String> dict = new HashMap<>();
            dict.put(BUNDLE_SOURCE_ID, tierId);
            dict.put(BUNDLE_TYPE, adType);
            EventLogger.logEvent(context, EVENT_CLICK, dict);
        } catch (Exception e) {
            Log.w(TAG, " recordTierClickEvent " + e.getMessage());
        }
    }

    public static void recordTierLoadedEvent(String tierId, String adType) {
    }

    /**
     * Null or non-numeric text yields 0 instead of throwing, and getInt does the same for ints.
     */
    private static long getLong(String str) {
        long ret = 0L;
        try {
            if (str != null) {
                ret = Long.parseLong(str);
            }
        } catch (NumberFormatException numberFormatException) {
            // empty catch block
        }
        return ret;
    }

    private static int getInt(String str) {
        int ret = 0;
        try {
            if (str != null) {
                ret = Integer.parseInt(str);
            }
        } catch (NumberFormatException numberFormatException) {
            // empty catch block
        }
        return ret;
    }

    /**
     * The base period is multiplied by adtime itself: type 1 gives one minute, type 2 two hours
     * and type 3 three days. Example: type 1 with count 4 gives 60000 / 4 = 15000 ms. Any other
     * type, or a count of 0 or less, returns 0, which filterAdLimitation treats as no time limit.
     */
    private static int getInterval(int adtime, int count) {
        int ret;
        switch (adtime) {
            case 1:
                ret = 60000 * adtime;
                break;
            case 2:
                ret = ONE_HOUR * adtime;
                break;
            case 3:
                ret = ONE_DAY * adtime;
                break;
            default:
                ret = 0;
                break;
        }
        if (ret > 0 && count > 0) {
            return ret / count;
        }
        return 0;
    }

    private static boolean isEmpty(@Nullable CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * The order sets priority: placement_id is used before adUnitID, and adUnitID before adunit.
     */
    private static final String[] S_AD_ID_KEYS = new String[] { PLACEMENT_ID_KEY, ADUNIT_ID_KEY, KEY_EXTRA_AD_UNIT_ID };

    /**
     * Returns the value of the first key present, even when that value is null or empty. Returns
     * an empty string when the map is null or holds none of the keys.
     */
    public static String getDemandAdId(Map<String, String> serverExtras) {
        if (serverExtras != null) {
            for (String key : S_AD_ID_KEYS) {
                if (serverExtras.containsKey(key)) {
                    return serverExtras.get(key);
                }
            }
        }
        return "";
    }

    private static final String[] MOPUB_CLASS = new String[] { "com.mopub.nativeads.MoPubCustomEventNative", "com.mopub.nativeads.MoPubCustomEventVideoNative", "com.mopub.mobileads.HtmlBanner", "com.mopub.mobileads.HtmlInterstitial", "com.mopub.mobileads.VastVideoInterstitial", "com.mopub.mobileads.RewardedVastVideoInterstitial", "com.mopub.mraid.MraidBanner", "com.mopub.mraid.MraidInterstitial" };

    /**
     * Requires an exact, case-sensitive match against MOPUB_CLASS; null or any other name returns
     * false.
     */
    public static boolean isMopubSource(String className) {
        for (String mopubSrc : MOPUB_CLASS) {
            if (!mopubSrc.equals(className)) continue;
            return true;
        }
        return false;
    }

    /**
     * The holder creates the instance when getInstance first touches it, and class initialization
     * makes that happen only once.
     */
    private static class SingletonHelp {
        static TierLoadHelper instance = new TierLoadHelper();
    }
}
