/*
 * Loads a local native ad and hands it to a MoPub network listener wrapped in a NativeAd. The
 * constructor checks its arguments and the manifest, then creates the LocalNativeAd source.
 * makeRequest starts a load with the current local extras, and its callback builds the NativeAd
 * with fixed impression and click tracker strings and the supplied renderer. destroy drops the
 * context and swaps in a listener that ignores failures. A load that finishes after destroy is
 * therefore dropped, and a late failure goes nowhere.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mopub.common.Preconditions;
import com.mopub.common.VisibleForTesting;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.ManifestUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class LocalNative {
    private boolean mCache = true;

    @NonNull
    private final String mAdUnitId;
    @NonNull
    private Context mContext;
    @NonNull
    private Map<String, Object> mLocalExtras = new TreeMap<String, Object>();

    @NonNull
    static final MoPubNative.MoPubNativeNetworkListener EMPTY_NETWORK_LISTENER = new MoPubNative
            .MoPubNativeNetworkListener() {
        @Override
        public final void onNativeLoad(@NonNull final NativeAd nativeAd) {
            nativeAd.destroy();
        }

        @Override
        public final void onNativeFail(final NativeErrorCode errorCode) {
        }
    };
    @NonNull
    private MoPubNative.MoPubNativeNetworkListener mMoPubNativeNetworkListener;
    private LocalNativeAd mLocalNativeAd;
    private LocalAdRender mRender;

    @VisibleForTesting
    public LocalNative(@NonNull final Context context,
                       @NonNull final String adUnitId,
                       @NonNull final LocalAdRender render,
                       @NonNull final MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener,
                       final boolean cache) {
        Preconditions.checkNotNull(context, "context may not be null.");
        Preconditions.checkNotNull(adUnitId, "AdUnitId may not be null.");
        Preconditions.checkNotNull(moPubNativeNetworkListener,
                "MoPubNativeNetworkListener may not be null.");

        // The manifest check runs before any state is stored.
        ManifestUtils.checkNativeActivitiesDeclared(context);
        mContext = context;
        mLocalNativeAd = new LocalNativeAd();
        mRender = render;
        mAdUnitId = adUnitId;
        mMoPubNativeNetworkListener = moPubNativeNetworkListener;
        mCache = cache;
    }

    public void destroy() {
        mContext = null;
        mMoPubNativeNetworkListener = EMPTY_NETWORK_LISTENER;
    }

    /**
     * Sets the local extras passed on to the ad request; null clears them.
     *
     * @param localExtras key-value pairs to set.
     */
    public void setLocalExtras(@Nullable final Map<String, Object> localExtras) {
        if (localExtras == null) {
            mLocalExtras = new TreeMap<String, Object>();
            return;
        }
        // The map is copied, so later changes to the caller's map do not affect the next request.
        mLocalExtras = new TreeMap<String, Object>(localExtras);
    }

    public void makeRequest() {
        final CustomEventNative.CustomEventNativeListener listener = new CustomEventNative.CustomEventNativeListener() {
            @Override
            public void onNativeAdLoaded(@NonNull final BaseNativeAd nativeAd) {
                // mContext is null only after destroy, so a load that completes late is dropped
                // instead of reaching the listener.
                if (mContext == null) {
                    return;
                }
                // The renderer given to the constructor travels with the NativeAd, while the
                // impression and click trackers are fixed strings.
                mMoPubNativeNetworkListener.onNativeLoad(new NativeAd(
                        mContext,
                        Arrays.asList("local_impression"),
                        "local_native_click",
                        mAdUnitId,
                        nativeAd,
                        mRender,
                        mAdUnitId));
            }

            @Override
            public void onNativeAdFailed(final NativeErrorCode errorCode) {
                MoPubLog.v(String.format("Native Ad failed to load with error: %s.", errorCode));
                // The failure is logged and reported to the listener with its own error code.
                mMoPubNativeNetworkListener.onNativeFail(errorCode);
            }
        };

        // The load receives the current local extras and an empty server-extras map.
        mLocalNativeAd.loadNativeAd(mContext, listener, mLocalExtras, new HashMap<String, String>());

    }
}
