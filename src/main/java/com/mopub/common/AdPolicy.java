/*
 * Decides which demand-source classes to exclude from a native ad load, per ad type, by the time
 * since each class last loaded and by its load count today. Times and counts live in
 * mSaveContentMap under keys made of a class name plus the DemandSourceParser time or count
 * suffix, merged lazily from one comma-separated string stored under mAdId in SharedPreferences.
 * Callers run prepareLoadAd before a load, recordLoad when a class loads, and saveData to persist;
 * recorded loads stay in memory until saveData. With needSp false, setSp must run before those
 * three methods, since each dereferences mWeakReference.
 */
package com.mopub.common;

import android.content.SharedPreferences;

import com.adsdk.common.AdSdkSpUtil;
import com.adsdk.common.AppUtils;
import com.mopub.nativeads.MoPubNativeAd;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdPolicy {
    /**
     * Separators of the stored format key:value,key:value, and a key or value containing either
     * character is split apart and dropped on the next read.
     */
    private static final String TYPE_SPLIT = ",";
    private static final String VALUE_SPLIT = ":";

    private final String mAdId;

    private int mNMinInterval = 0;
    private int mBMinInterval = 0;
    private int mIMinInterval = 0;
    private int mRMinInterval = 0;

    // max load count per day
    private int mNMaxCount = 0;
    /**
     * As with the intervals, a cap of zero or below turns the daily limit off for that type.
     */
    private int mBMaxCount = 0;
    private int mIMaxCount = 0;
    private int mRMaxCount = 0;

    /**
     * In-memory cache of key to value strings; entries here win over stored ones on merge and
     * reach storage only through saveData. Count entries may be reset to "0" as a side effect of
     * reading them on a new day.
     */
    private Map<String, String> mSaveContentMap = new HashMap<>(15);

    /**
     * Held weakly: once the SharedPreferences object is collected, prepareLoadAd, recordLoad and
     * saveData return without doing anything.
     */
    private WeakReference<SharedPreferences> mWeakReference;

    public AdPolicy(String id) {
        this(id, true);
    }

    /**
     * needSp true takes the shared instance from AdSdkSpUtil and merges its stored string into the
     * map at once; needSp false leaves both the reference and the map empty.
     */
    public AdPolicy(String id, boolean needSp) {
        mAdId = id;
        if (needSp) {
            mWeakReference = new WeakReference<>(
                    AdSdkSpUtil.getInstance().getSp());
            updateContentMap(mWeakReference.get());
        }
    }

    /**
     * Replaces the preferences source and merges its entries; keys already in memory, possibly
     * from an earlier source, keep their values.
     */
    public void setSp(SharedPreferences sp) {
        mWeakReference = new WeakReference<>(sp);
        updateContentMap(mWeakReference.get());
    }

    public int getNMinInterval() {
        return mNMinInterval;
    }

    public void setNMinInterval(int NMinInterval) {
        this.mNMinInterval = NMinInterval;
    }

    public int getBMinInterval() {
        return mBMinInterval;
    }

    public void setBMinInterval(int BMinInterval) {
        this.mBMinInterval = BMinInterval;
    }

    public int getIMinInterval() {
        return mIMinInterval;
    }

    public void setIMinInterval(int IMinInterval) {
        this.mIMinInterval = IMinInterval;
    }

    public int getRMinInterval() {
        return mRMinInterval;
    }

    public void setRMinInterval(int RMinInterval) {
        this.mRMinInterval = RMinInterval;
    }

    public int getNMaxCount() {
        return mNMaxCount;
    }

    public void setNMaxCount(int NMaxCount) {
        this.mNMaxCount = NMaxCount;
    }

    public int getBMaxCount() {
        return mBMaxCount;
    }

    public void setBMaxCount(int BMaxCount) {
        this.mBMaxCount = BMaxCount;
    }

    public int getIMaxCount() {
        return mIMaxCount;
    }

    public void setIMaxCount(int IMaxCount) {
        this.mIMaxCount = IMaxCount;
    }

    public int getRMaxCount() {
        return mRMaxCount;
    }

    public void setRMaxCount(int RMaxCount) {
        this.mRMaxCount = RMaxCount;
    }

    /**
     * If the preferences object is gone, nothing is excluded and the load proceeds without this
     * policy's limits.
     */
    public void prepareLoadAd(MoPubNativeAd.Builder builder) {
        SharedPreferences sharedPreferences = mWeakReference.get();
        if (sharedPreferences != null) {

            // Both passes add to the builder independently, so a class can be excluded by either
            // its pacing or its daily cap.
            preparePacing(sharedPreferences, builder);
            prepareCount(sharedPreferences, builder);


        }
    }

    private void preparePacing(SharedPreferences sharedPreferences, MoPubNativeAd.Builder builder) {
        Set<String> demandKeys = mSaveContentMap.keySet();
        String demandTimeKey;
        long lastTime;

        long currentTimeMillis = System.currentTimeMillis();
        for (String demandKey : demandKeys) {
            // Only time-suffixed keys drive pacing; keys containing ADSOURCE_ARRAY[2] are skipped
            // here and in prepareCount, so that source is neither paced nor capped.
            if (demandKey.endsWith(DemandSourceParser.getTimeEx())) {
                if (demandKey.contains(DemandSourceParser.ADSOURCE_ARRAY[2])) {
                    continue;
                }
                demandTimeKey = demandKey;
                lastTime = getLoadCacheTime(sharedPreferences, demandTimeKey);

                // The type is found by substring match in the order 0 to 3, so a key containing
                // more than one type name is treated as the first one matched.
                if (demandTimeKey.contains(DemandSourceParser.ADTYPE_ARRAYS[0])) {
                    // Example: interval 30000 and a load 10000 ms ago gives 10000 < 30000, so the
                    // classes related to this key are excluded; a missing time reads as 0, making
                    // the gap the full epoch millisecond count, larger than any int interval.
                    if (mNMinInterval > 0 && currentTimeMillis - lastTime < mNMinInterval) {
                        builder.addExcludeClass(
                                parseClasses(DemandSourceParser.getRelativeClasses(demandTimeKey)));
                    }
                } else if (demandTimeKey.contains(DemandSourceParser.ADTYPE_ARRAYS[1])) {
                    if (mBMinInterval > 0 && currentTimeMillis - lastTime < mBMinInterval) {
                        builder.addExcludeClass(
                                parseClasses(DemandSourceParser.getRelativeClasses(demandTimeKey)));
                    }
                } else if (demandTimeKey.contains(DemandSourceParser.ADTYPE_ARRAYS[2])) {
                    if (mIMinInterval > 0 && currentTimeMillis - lastTime < mIMinInterval) {
                        builder.addExcludeClass(
                                parseClasses(DemandSourceParser.getRelativeClasses(demandTimeKey)));
                    }
                } else if (demandTimeKey.contains(DemandSourceParser.ADTYPE_ARRAYS[3])) {
                    if (mRMinInterval > 0 && currentTimeMillis - lastTime < mRMinInterval) {
                        builder.addExcludeClass(
                                parseClasses(DemandSourceParser.getRelativeClasses(demandTimeKey)));
                    }
                }
            }
        }
    }

    private void prepareCount(SharedPreferences sharedPreferences, MoPubNativeAd.Builder builder) {
        Set<String> demandKeys = mSaveContentMap.keySet();
        String demandCountKey;
        int currentCount;

        for (String demandKey : demandKeys) {
            // Counts are read through getLoadCacheCount, so a count whose paired time is not after
            // today's start reads as 0 and never excludes.
            if (demandKey.endsWith(DemandSourceParser.getCountEx())) {
                if (demandKey.contains(DemandSourceParser.ADSOURCE_ARRAY[2])) {
                    continue;
                }
                demandCountKey = demandKey;
                currentCount = getLoadCacheCount(sharedPreferences, demandCountKey);

                if (demandCountKey.contains(DemandSourceParser.ADTYPE_ARRAYS[0])) {
                    // A source is excluded once its count for the day reaches the cap; with cap 5
                    // it is excluded at count 5.
                    if (mNMaxCount > 0 && currentCount >= mNMaxCount) {
                        builder.addExcludeClass(
                                parseClasses(DemandSourceParser.getRelativeClasses(demandCountKey)));
                    }
                } else if (demandCountKey.contains(DemandSourceParser.ADTYPE_ARRAYS[1])) {
                    if (mBMaxCount > 0 && currentCount >= mBMaxCount) {
                        builder.addExcludeClass(
                                parseClasses(DemandSourceParser.getRelativeClasses(demandCountKey)));
                    }
                } else if (demandCountKey.contains(DemandSourceParser.ADTYPE_ARRAYS[2])) {
                    if (mIMaxCount > 0 && currentCount >= mIMaxCount) {
                        builder.addExcludeClass(
                                parseClasses(DemandSourceParser.getRelativeClasses(demandCountKey)));
                    }
                } else if (demandCountKey.contains(DemandSourceParser.ADTYPE_ARRAYS[3])) {
                    if (mRMaxCount > 0 && currentCount >= mRMaxCount) {
                        builder.addExcludeClass(
                                parseClasses(DemandSourceParser.getRelativeClasses(demandCountKey)));
                    }
                }
            }
        }
    }

    /**
     * Call once per load of demandClassName; the count update must come before the time update.
     */
    public void recordLoad(String demandClassName) {
        SharedPreferences sharedPreferences = mWeakReference.get();
        if (sharedPreferences == null) {
            return;
        }

        // Order matters because recordLoadCount checks the old time against today's start.
        // Example: last load yesterday with count 7 gives 0 + 1 = 1; if the time were stamped
        // first, the stale 7 would pass as today's and become 8.
        recordLoadCount(sharedPreferences, demandClassName);
        recordLoadTime(demandClassName);
    }

    private void recordLoadTime(String demandClassName) {
        long currentTimeMillis = System.currentTimeMillis();
        String demandTimeKey = getLoadTimeKey(demandClassName);
        // Only memory is updated; nothing reaches SharedPreferences until saveData.
        mSaveContentMap.put(demandTimeKey, String.valueOf(currentTimeMillis));
    }

    private void recordLoadCount(SharedPreferences sharedPreferences, String demandClassName) {
        String demandCountKey = getLoadCountKey(demandClassName);
        // Reads today's count, which is 0 when the last load was before today, and stores that
        // count plus one as a string.
        int currentCount = getLoadCacheCount(sharedPreferences, demandCountKey);
        currentCount++;

        mSaveContentMap.put(demandCountKey, String.valueOf(currentCount));
    }

    /**
     * Returns 0 when the key is missing both in memory and in storage, or when its value does not
     * parse as a long.
     */
    private long getLoadCacheTime(SharedPreferences sharedPreferences, String demandTimeKey) {
        String lastValue = mSaveContentMap.get(demandTimeKey);

        // On a miss the stored string is parsed again; entries already in memory are kept.
        if (lastValue == null) {
            updateContentMap(sharedPreferences);
            lastValue = mSaveContentMap.get(demandTimeKey);
        }

        return lastValue != null ? getLong(lastValue) : 0;

    }

    /**
     * Today's count for a count key, gated by the paired time key: the stored count is used only
     * if the last load time is strictly after AppUtils.getStartTimeInMillisOfDay.
     */
    private int getLoadCacheCount(SharedPreferences sharedPreferences,
                                  String demandCountKey) {
        String demandTimeKey = getTimeKeyByCountKey(demandCountKey);
        long lastTimeMillis = getLoadCacheTime(sharedPreferences, demandTimeKey);
        long startTimeInMillisOfDay = AppUtils.getStartTimeInMillisOfDay();

        int currentCount = 0;
        if (lastTimeMillis > startTimeInMillisOfDay) {
            String lastValue = mSaveContentMap.get(demandCountKey);
            if (lastValue == null) {
                updateContentMap(sharedPreferences);
                lastValue = mSaveContentMap.get(demandCountKey);
            }

            if (lastValue != null) {
                currentCount = getInt(lastValue);
            }
        } else {
            // A last time at or before today's start, including a missing time read as 0, resets
            // the cached count to "0", and the next saveData persists that reset.
            mSaveContentMap.put(demandCountKey, "0");
        }
        return currentCount;
    }


    private String getLoadTimeKey(String clsName) {
        return new StringBuilder(clsName).append(DemandSourceParser.getTimeEx()).toString();
    }

    private String getLoadCountKey(String clsName) {
        return new StringBuilder(clsName).append(DemandSourceParser.getCountEx()).toString();
    }

    /**
     * Drops exactly one trailing character before appending the time suffix, so it yields the same
     * key as getLoadTimeKey only when getCountEx returns a single character.
     */
    private String getTimeKeyByCountKey(String countKey) {
        return countKey.substring(0, countKey.length() - 1) + DemandSourceParser.getTimeEx();
    }

    /**
     * Turns a comma-separated class list into a set: null gives an empty set, duplicates collapse,
     * and only the whole string is trimmed, so "a, b" yields "a" and " b".
     */
    private Set<String> parseClasses(String classesName) {
        HashSet<String> set = new HashSet<>(8);
        if (classesName != null) {
            Collections.addAll(set, classesName.trim().split(TYPE_SPLIT));
        }
        return set;
    }

    /**
     * Null or non-numeric text yields 0 instead of throwing; getInt behaves the same way and also
     * returns 0 for values beyond int range.
     */
    private long getLong(String str) {
        long a = 0;
        if (str != null) {
            try {
                a = Long.parseLong(str);
            } catch (NumberFormatException ignored) {
            }
        }
        return a;
    }

    private int getInt(String str) {
        int a = 0;
        if (str != null) {
            try {
                a = Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
            }
        }
        return a;
    }

    /**
     * Entries are name:value joined by commas. Any entry that does not split into exactly two
     * parts, including empty ones, is skipped, and existing keys keep their in-memory values.
     */
    private void updateContentMap(SharedPreferences sharedPreferences) {
        // demandClassName:value,demandClassName:value
        String content = sharedPreferences.getString(mAdId, "");
        if (content != null) {
            // The trailing comma written by saveData leaves no empty last entry, since
            // String.split drops trailing empty strings.
            String[] split = content.split(TYPE_SPLIT);
            for (String classNameFormat : split) {
                String[] result = classNameFormat.trim().split(VALUE_SPLIT);
                if (result.length == 2 && !mSaveContentMap.containsKey(result[0])) {
                    mSaveContentMap.put(result[0], result[1]);
                }
            }
        }
    }

    /**
     * Rewrites the whole stored string for mAdId from the map; returns early if the preferences
     * object is gone or the map is empty, so an empty map never clears stored data.
     */
    public void saveData() {
        SharedPreferences sharedPreferences = mWeakReference.get();
        if (sharedPreferences == null) {
            return;
        }
        if (mSaveContentMap.size() == 0) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        StringBuilder result = new StringBuilder();
        Set<String> strings = mSaveContentMap.keySet();
        for (String clsStr : strings) {
            String value = mSaveContentMap.get(clsStr);
            // Example: entries A->1000 and B->2 give "A:1000,B:2," in HashMap iteration order,
            // which can vary; the reader does not depend on that order.
            result.append(clsStr).append(VALUE_SPLIT).append(value).append(TYPE_SPLIT);
        }
        // apply updates the in-memory preferences at once and writes to disk asynchronously,
        // without reporting a failure.
        editor.putString(mAdId, result.toString()).apply();
    }

    @Override
    public String toString() {
        // Prints the whole cache map, so the output grows with the number of recorded keys.
        return "AdPolicy{" +
                "mAdId='" + mAdId + '\'' +
                ", mNMinInterval=" + mNMinInterval +
                ", mBMinInterval=" + mBMinInterval +
                ", mIMinInterval=" + mIMinInterval +
                ", mRMinInterval=" + mRMinInterval +
                ", mNMaxCount=" + mNMaxCount +
                ", mBMaxCount=" + mBMaxCount +
                ", mIMaxCount=" + mIMaxCount +
                ", mRMaxCount=" + mRMaxCount +
                ", mSaveContentMap=" + mSaveContentMap +
                ", mWeakReference=" + mWeakReference +
                '}';
    }
}
