/*
 * Pairs a value with the uptime at which it was wrapped, so the managers' sorted cache sets order
 * entries by age and can measure expiry.
 */
package com.adsdk.ads;

import android.os.SystemClock;
import android.support.annotation.NonNull;

class TimestampWrapper<T> implements Comparable<TimestampWrapper> {

    @NonNull
    final T value;
    long timestamp;

    TimestampWrapper(@NonNull final T value) {
        this.value = value;
        this.timestamp = SystemClock.uptimeMillis();
    }

    @Override
    public int compareTo(@NonNull TimestampWrapper o) {
        // Orders by timestamp; two wrappers made in the same millisecond compare equal, so a
        // sorted set keeps only the first of them.
        return (int) (timestamp - o.timestamp);
    }
}
