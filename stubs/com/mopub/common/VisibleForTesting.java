// Stand-in for the com.mopub.common.VisibleForTesting annotation (MoPub SDK 5.x, not served).
package com.mopub.common;

public @interface VisibleForTesting {
}
