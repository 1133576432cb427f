/*
 * Declares an abstract native custom event whose load step receives a DemandInternalAdListener
 * along with the usual context, listener and extras maps, and leaves the loading to subclasses.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.mopub.common.DemandInternalAdListener;

import java.util.Map;

public abstract class AdSdkCustomEventNative extends CustomEventNative {
    protected abstract void loadNativeAd(@NonNull Context context
            , @NonNull CustomEventNativeListener customEventNativeListener
            , @NonNull Map<String, Object> localExtras
            , @NonNull Map<String, String> serverExtras
            , @NonNull DemandInternalAdListener demandInternalAdListener);
}
