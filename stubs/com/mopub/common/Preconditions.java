// Stand-in for com.mopub.common.Preconditions (MoPub SDK 5.x, not served).
package com.mopub.common;

public final class Preconditions {
    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }

    public static final class NoThrow {
        public static boolean checkNotNull(Object reference, String errorMessage) {
            return reference != null;
        }
    }
}
