/*
 * Keeps a small cache of preloaded MoPub native ads for one ad unit, following the same loop as
 * the interstitial manager. loadAd builds RequestParameters from the configured keywords and
 * passes the success count to MoPubNative.makeRequest. The network listener caches each loaded ad
 * and tops up the cache, or applies the retryDelays backoff on failure. loadAd does nothing while
 * moPubNative is null, and the load callback drops ads that arrive while it is null. Unlike the
 * interstitial flow, a failure notifies the listener before it schedules the retry and destroys
 * nothing.
 */
package com.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.adsdk.ads.entity.AdViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListSet;

class NativeAdManager {

    private static final String TAG = "NativeAdManager";
    private static final boolean DBG = false;

    private static final int CACHE_LIMIT = 1;
    private static final int EXPIRATION_TIME_MILLISECONDS = 1000 * 60 * 60; // 1 Hour
    private static final int MAXIMUM_RETRY_TIME_MILLISECONDS = 1000 * 60 * 5; // 5 minutes
    /**
     * Backoff delays in milliseconds indexed by retryIndex; the last slot marks where limited
     * retry stops.
     */
    static final int[] retryDelays = new int[] { 1000, 3000, 5000, 25000, 60000, MAXIMUM_RETRY_TIME_MILLISECONDS};

    final String adId;
    final AdViewBinder binder;
    Context context;

    AdListener listener;


    int loadCount;
    int retryIndex;
    int cacheLimit = CACHE_LIMIT;
    @Nullable
    MoPubNative moPubNative;
    Map<String, Object> config = new HashMap<>();

    /**
     * Not volatile here; set by loadAd and cleared by both network callbacks to keep one request
     * in flight.
     */
    boolean loading;

    private Boolean mLimitedRetry = true;
    private boolean mRetryAfterFailed = true;

    /**
     * Holds the parameters of the most recent request, rebuilt on each load.
     */
    @Nullable RequestParameters requestParameters;

    boolean retryPending;
    @NonNull
    final Handler handler;
    @NonNull
    final Runnable retryRunnable;
    @NonNull
    final ConcurrentSkipListSet<TimestampWrapper<NativeAd>> cache;
    @NonNull
    final MoPubNative.MoPubNativeNetworkListener networkListener;



    private NativeAdManager(@NonNull final Context context,
                            @NonNull final String adId,
                           @NonNull final int cacheLimit,
                           @NonNull final AdViewBinder binder,
                           @NonNull final ConcurrentSkipListSet<TimestampWrapper<NativeAd>> cache,
                           @NonNull final Handler handler,
                           @NonNull final Map<String, Object> config) {
        this.context = context;
        this.adId = adId;
        this.cacheLimit = cacheLimit;
        this.binder = binder;

        this.cache = cache;
        updateConfig(config);

        this.handler = handler;
        this.retryRunnable = new Runnable() {
            @Override
            public void run() {
                retryPending = false;
                loadAd();
            }
        };
        this.networkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(@NonNull final NativeAd ad) {
                loading = false;
                // A load that arrives while moPubNative is null is dropped without caching or
                // notifying.
                if (moPubNative == null) {
                    return;
                }
                loadCount++;
                retryIndex = 0;
                cache.add(new TimestampWrapper<NativeAd>(ad));
                if (listener != null) { listener.onAdLoaded(); }
                // Chains another request to fill the cache; loadAd stops the chain once the cache
                // reaches cacheLimit.
                if (NativeAdManager.this.cacheLimit > 0) { loadAd(); }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                loading = false;

                // With failed_retry false, the failure is reported and the backoff resets without
                // scheduling anything.
                if (!mRetryAfterFailed) {
                    retryIndex = 0;
                    if (listener != null) { listener.onAdFailedToLoad(errorCode.ordinal()); }
                    return;
                }

                // Limited retry gives up silently once retryIndex is at the last slot, resetting
                // it for the next round.
                if (retryIndex >= retryDelays.length - 1 && mLimitedRetry) {
                    retryIndex = 0;
                    return;
                }
                // The listener hears about the failure before the retry is posted, whereas the
                // interstitial manager notifies it afterwards.
                if (listener != null) { listener.onAdFailedToLoad(errorCode.ordinal()); }
                if (retryIndex < retryDelays.length - 1) retryIndex++;
                retryPending = true;
                // With limited retry, successive failures wait 3000, 5000, 25000, 60000 and 300000
                // ms, and the sixth failure stops; otherwise each retry waits 100 ms.
                handler.postDelayed(retryRunnable, mLimitedRetry ? (retryIndex >= retryDelays.length ? retryDelays[retryIndex = retryDelays.length -1] : retryDelays[retryIndex]) : 100);
            }
        };

        mLimitedRetry = ConfigParseHelper.getRetry(this.config);
        mRetryAfterFailed = ConfigParseHelper.getFailedRetry(this.config);
        loadCount = 0;
        retryIndex = 0;
    }

    NativeAdManager(@NonNull final Context context,
                    @NonNull final String adId,
                           @NonNull final int cacheLimit,
                           @NonNull final AdViewBinder binder,
                           @NonNull final Map<String, Object> config) {
        this(context,
                adId,
                cacheLimit,
                binder,
                new ConcurrentSkipListSet<TimestampWrapper<NativeAd>>(),
                new Handler(),
                config);
    }

    final void updateConfig(Map<String, Object> config) {
        if (config != null) {
            this.config.clear();
            this.config.putAll(config);
        }
    }

    final void loadAd() {
        if (loading) { return ; }

        // Without a MoPubNative instance no request can be made, and loading stays false.
        if (moPubNative == null) { return; }

        // Same rule as the interstitial manager: a full cache blocks loading, except that
        // cacheLimit 0 allows a load while the cache is empty.
        if (cache.size() >= cacheLimit && !(cache.size() == 0 && cacheLimit == 0)) {
            return ;
        }

        loading = true;

        // Unset keywords arrive as empty strings and are passed to the builder unchanged.
        String keywords = ConfigParseHelper.getKeywords(config);

        String userDataKeywords = ConfigParseHelper.getUserdata(config);

        requestParameters = new RequestParameters.Builder()
                .keywords(keywords)
                .userDataKeywords(userDataKeywords)
                .build();

        // Passes loadCount, the number of successful loads so far, as the second argument.
        moPubNative.makeRequest(requestParameters, loadCount);
    }
}
