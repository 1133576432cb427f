/*
 * Keeps a small cache of preloaded MoPub interstitials for one ad unit, refilling it after each
 * load and dismissal and retrying failed loads with a backoff. loadAd starts a request only when
 * no load is flagged and the cache is below cacheLimit. The listener then clears the loading flag,
 * stores the loaded ad with a timestamp, and calls loadAd again to top up. On failure it destroys
 * the failed instance and, depending on two config flags read once in the constructor, either
 * reports at once or posts retryRunnable on the handler with a delay from retryDelays. loadAd, the
 * callbacks and the retry runnable all share the loading, retryIndex, retryPending and
 * interstitial fields.
 */
package com.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

class InterstitialAdManager {

    private static final String TAG = "InterstitialAdManager";
    private static final boolean DBG = false;

    private static final int CACHE_LIMIT = 1;
    /**
     * Age at which checkExpiredAd destroys a cached ad; it is compared against
     * SystemClock.uptimeMillis, which does not advance during deep sleep.
     */
    private static final int EXPIRATION_TIME_MILLISECONDS = 1000 * 60 * 60; // 1 Hour
    private static final int MAXIMUM_RETRY_TIME_MILLISECONDS = 1000 * 60 * 5; // 5 minutes
    /**
     * Backoff delays in milliseconds, indexed by retryIndex; the last slot also marks where
     * limited retry stops.
     */
    static final int[] retryDelays = new int[] { 1000, 3000, 5000, 25000, 60000, MAXIMUM_RETRY_TIME_MILLISECONDS};

    @NonNull
    private final String mAdID;
    @NonNull
    private Context mContext;

    AdListener listener;

    int loadCount;
    int retryIndex;
    int cacheLimit = CACHE_LIMIT;
    MoPubInterstitial interstitial;
    Map<String, Object> config = new HashMap<>();

    /**
     * Volatile so the flag is read fresh across threads; loadAd sets it and both load callbacks
     * clear it, keeping one request in flight.
     */
    volatile boolean loading;

    private Boolean mLimitedRetry = true;
    private boolean mRetryAfterFailed = true;

    /**
     * True from the moment retryRunnable is posted until it runs.
     */
    boolean retryPending;
    @NonNull
    final Handler handler;
    @NonNull
    final Runnable retryRunnable;
    @NonNull
    final ConcurrentSkipListSet<TimestampWrapper<MoPubInterstitial>> cache;
    @NonNull
    private final MoPubInterstitial.InterstitialAdListener mInterstitialAdListener;

    /**
     * Takes the cache set and handler as arguments; the package constructor below supplies a fresh
     * set and a Handler bound to the calling thread's looper.
     */
    private InterstitialAdManager(@NonNull final Context context,
            @NonNull final String adId,
            @NonNull final int cacheLimit,
            @NonNull final ConcurrentSkipListSet<TimestampWrapper<MoPubInterstitial>> cache,
            @NonNull final Handler handler,
            @NonNull final Map<String, Object> config) {
        mContext = context;
        mAdID = adId;
        this.cacheLimit = cacheLimit;
        this.cache = cache;
        // Copies the caller's map into this.config, which must be filled before the retry flags
        // are read at the end of the constructor.
        updateConfig(config);
        this.handler = handler;
        this.retryRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before loadAd so a failure of that load can post the next retry.
                retryPending = false;
                loadAd();
            }
        };
        this.mInterstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
                // Let the world know that the ad has loaded.
                loading = false;
                // A load that arrives while the interstitial field is null is dropped without
                // caching or notifying.
                if (interstitial == null) {
                    return;
                }
                loadCount++;
                // Resetting the index restarts the backoff ladder at its beginning on the next
                // failure.
                retryIndex = 0;
                cache.add(new TimestampWrapper<MoPubInterstitial>(mopubInterstitial));
                if (listener != null) { listener.onAdLoaded(); }
                // Requests another ad right away; loadAd returns early once the cache reaches
                // cacheLimit, which ends the chain.
                if (InterstitialAdManager.this.cacheLimit > 0) { loadAd(); }
            }

            @Override
            public void onInterstitialFailed(final MoPubInterstitial mopubInterstitial, final MoPubErrorCode errorCode) {
                loading = false;
                // The field is only cleared when the failing instance is the current one, so a
                // newer request is kept.
                if (mopubInterstitial == interstitial) { interstitial = null; }
                if (mopubInterstitial != null) { mopubInterstitial.destroy(); }

                if (!mRetryAfterFailed) {
                    retryIndex = 0;
                    if (listener != null) { listener.onAdFailedToLoad(errorCode.ordinal()); }
                    return;
                }

                // With limited retry, once retryIndex sits at the last slot (5) the counter resets
                // and the method returns, with no retry and no listener call.
                if (retryIndex >= retryDelays.length - 1 && mLimitedRetry) {
                    retryIndex = 0;
                    return;
                }

                if (retryIndex < retryDelays.length - 1) retryIndex++;
                retryPending = true;
                // Worked example with limited retry: consecutive failures move retryIndex 0 to 1,
                // 2, 3, 4, 5, giving delays of 3000, 5000, 25000, 60000 and 300000 ms, and the
                // sixth failure stops at the check above; without limited retry every delay is 100
                // ms.
                handler.postDelayed(retryRunnable, mLimitedRetry ? (retryIndex >= retryDelays.length ? retryDelays[retryIndex = retryDelays.length -1] : retryDelays[retryIndex]) : 100);
                if (listener != null) { listener.onAdFailedToLoad(errorCode.ordinal()); }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial mopubInterstitial) {
                // Let the world know that the ad was shown.
                if (listener != null) { listener.onAdImpression(); }
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial mopubInterstitial) {
                // Let the world know that the ad was clicked.
                if (listener != null) { listener.onAdClicked(); }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {
                // Let the world know that the ad is no longer being displayed.
                if (listener != null) { listener.onAdClosed(); }
                // Refills the cache after a dismissal, since the shown ad is no longer usable.
                if (InterstitialAdManager.this.cacheLimit > 0) { loadAd(); }
            }

        };

        mLimitedRetry = ConfigParseHelper.getRetry(this.config);
        mRetryAfterFailed = ConfigParseHelper.getFailedRetry(this.config);
        loadCount = 0;
        retryIndex = 0;
    }

    InterstitialAdManager(@NonNull final Context context,
                          @NonNull final String adId,
                          @NonNull final int cacheLimit,
                          @NonNull final Map<String, Object> config) {
        this(context,
                adId,
                cacheLimit,
                new ConcurrentSkipListSet<TimestampWrapper<MoPubInterstitial>>(),
                new Handler(),
                config);
    }

    final void updateConfig(Map<String, Object> config) {
        if (config != null) {
            this.config.clear();
            this.config.putAll(config);
        }
    }

    /**
     * Returns early if a load is flagged or the cache is full; with cacheLimit 1 and one cached ad
     * it returns, and with cacheLimit 0 it still loads while the cache is empty and returns once
     * it holds one.
     */
    final void loadAd() {
        if (loading) { return ; }

        if (cache.size() >= cacheLimit && !(cache.size() == 0 && cacheLimit == 0)) {
            return ;
        }

        // Set before the request is built so that a reentrant call returns early; if the current
        // instance is still loading, the flag stays set until its callback arrives.
        loading = true;

        // a request already in progress is left to finish
        if (interstitial == null || !interstitial.isLoading()) {
            // A new instance per request replaces the field; earlier loaded instances live on only
            // in the cache.
            interstitial = new MoPubInterstitial(mContext, mAdID);
            interstitial.setInterstitialAdListener(mInterstitialAdListener);

            // Config is read on each request, so updateConfig changes apply to the next load but
            // not to the retry flags.
            Set<String> excludeClass = ConfigParseHelper.getExcludeClass(config);
            if (excludeClass != null && excludeClass.size() > 0) {
                interstitial.addExcludeClass(excludeClass);
            }

            String key = ConfigParseHelper.getKeywords(config);
            if (!TextUtils.isEmpty(key)) {
                interstitial.setKeywords(key);
            }

            String ud = ConfigParseHelper.getUserdata(config);
            if (!TextUtils.isEmpty(ud)) {
                interstitial.setUserDataKeywords(ud);
            }

            String googleTestDeviceId = ConfigParseHelper.getGoogleTestId(config);
            if (!TextUtils.isEmpty(googleTestDeviceId)) {
                interstitial.setGoogleTestId(googleTestDeviceId);
            }

            interstitial.load();
        }
    }

    /**
     * Walks the concurrent skip-list set, whose iterator tolerates removal during the loop; each
     * expired ad is destroyed before it is removed.
     */
    private void checkExpiredAd() {
        long currentTime = SystemClock.uptimeMillis();
        for(TimestampWrapper<MoPubInterstitial> wrapped : cache) {
            if (currentTime - wrapped.timestamp >= EXPIRATION_TIME_MILLISECONDS) {
                wrapped.value.destroy();
                cache.remove(wrapped);
            }
        }
    }
}
