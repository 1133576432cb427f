// Stand-in for com.mopub.common.SdkInitializationListener (MoPub SDK 5.x, not served).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
