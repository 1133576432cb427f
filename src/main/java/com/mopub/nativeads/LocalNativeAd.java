package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

/**
 * Loader of the app's own ("house") static native ads, rendered by LocalAdRender. No house-ad
 * source exists in this app, so every request is answered with no fill.
 */
public class LocalNativeAd extends CustomEventNative {

    @Override
    protected void loadNativeAd(Context context, CustomEventNativeListener listener,
                                Map<String, Object> localExtras, Map<String, String> serverExtras) {
        listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
    }

    /**
     * A house ad: a static native ad with no network behind it.
     */
    static class LocalStaticNative extends StaticNativeAd {
    }
}
