// Stand-in for com.mopub.mobileads.GooglePlayServicesAdapterConfiguration (MoPub mediation adapter, not served): the
// parameters are not kept, since the network is never started.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public class GooglePlayServicesAdapterConfiguration {
    public void setCachedInitializationParameters(Context context, Map<String, String> configuration) {
    }
}
