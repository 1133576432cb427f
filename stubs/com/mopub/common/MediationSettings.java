// Stand-in for com.mopub.common.MediationSettings (MoPub SDK 5.x, not served).
package com.mopub.common;

public interface MediationSettings {
}
