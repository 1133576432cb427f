/*
 * Keeps one loader per ad ID for each format and routes prepare, fetch and release calls to them
 * by the config's type. prepareAd creates or reuses the loader and starts a load; fetchAd attaches
 * the caller's listener, may queue a refill, and hands out the oldest unexpired cached ad or the
 * shared banner view. needLoadCacheAd purges expired entries and says whether more should be
 * loaded. Cache age is measured with SystemClock.uptimeMillis against a one-hour limit. The
 * singleton can only be built after AdSdkAdManager.init has supplied a context.
 */
package com.adsdk.ads;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.adsdk.ads.utils.NativeAdUtils;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.LocalAdRender;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.NativeAd;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.WeakHashMap;

public class AdManager {

    private static final String TAG = "AdManager";
    public static final int AD_EXPIRATION_DELAY = 3600000;
    /**
     * Cached ads this old or older (3,600,000 ms) count as expired in both needLoadCacheAd and
     * fetchAd.
     */
    public static final int ONE_HOURS_MILLIS = 60 * 60 * 1000;

    private static AdManager mInstance;
    /**
     * Held weakly; each load method returns early once the context has been collected.
     */
    private WeakReference<Context> mContext;
    /**
     * Keyed by ad ID; as WeakHashMaps, an entry can be dropped once nothing else strongly
     * references its key string.
     */
    WeakHashMap<String, NativeAdManager> nativeManagers = new WeakHashMap<>();
    WeakHashMap<String, BannerAdManager> bannerManagers = new WeakHashMap<>();
    WeakHashMap<String, InterstitialAdManager> interstitialManagers = new WeakHashMap<>();

    private AdManager(Context context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * Returns null until AdSdkAdManager holds a live app context; the first call after that
     * creates the instance, and later calls return it even if that context is later collected.
     */
    public static AdManager getInstance() {
        final AdSdkAdManager adSdkAdManager = AdSdkAdManager.getInstance();
        if (mInstance == null) {
            Context context = adSdkAdManager.getAppContext();
            if (context != null) {
                mInstance = new AdManager(context);
            }
        }
        return mInstance;
    }

    /**
     * A null config does nothing; the type decides which loader is created or reused and asked to
     * load.
     */
    final void prepareAd(AdConfig.AdItemConfig config) {
        if(config != null){
            switch (config.getType()){
                case NATIVE:
                    loadNative(config);
                    break;
                case INTERSTITIAL:
                    loadInterstitial(config);
                    break;
                case BANNER:
                    loadBanner(config);
                    break;
            }
        }
    }

    /**
     * Returns true when another load is wanted: always for a native or interstitial ID with no
     * manager yet, never for banners or a null config.
     */
    public boolean needLoadCacheAd(AdConfig.AdItemConfig config) {
        NativeAdManager nativeAdManager;
        InterstitialAdManager interstitialAdManager;
        if(config != null){
            switch (config.getType()){
                case NATIVE:
                    nativeAdManager = nativeManagers.get(config.getAdId());
                    if(nativeAdManager != null){
                        long now = SystemClock.uptimeMillis();
                        // Entries aged one hour or more are destroyed and removed before the size
                        // check, so stale ads do not count toward the limit.
                        for (TimestampWrapper<NativeAd> wrapper : nativeAdManager.cache) {
                            long age = now - wrapper.timestamp;
                            if (age >= ONE_HOURS_MILLIS) {
                                wrapper.value.destroy();
                                nativeAdManager.cache.remove(wrapper);
                            }
                        }
                        int cacheLimit = nativeAdManager.cacheLimit;
                        // A nonzero limit asks for loads until the cache reaches it (limit 3, size
                        // 2 gives true); a limit of 0 asks only while the cache is empty (size 0
                        // true, size 1 false).
                        boolean nativeCondition = (cacheLimit != 0 && nativeAdManager.cache.size() < cacheLimit)
                                || (cacheLimit == 0 && nativeAdManager.cache.size() == 0);
                        return nativeCondition;
                    }
                    return true;
                case INTERSTITIAL:
                    interstitialAdManager = interstitialManagers.get(config.getAdId());
                    if(interstitialAdManager != null){
                        long now = SystemClock.uptimeMillis();
                        for (TimestampWrapper<MoPubInterstitial> wrapper : interstitialAdManager.cache) {
                            long age = now - wrapper.timestamp;
                            if (age >= ONE_HOURS_MILLIS) {
                                wrapper.value.destroy();
                                interstitialAdManager.cache.remove(wrapper);
                            }
                        }
                        int interstitialCacheLimit = interstitialAdManager.cacheLimit;
                        // Same rule as native: limit 2 with 2 fresh entries gives false, limit 0
                        // with an empty cache gives true.
                        boolean interstitialCondition = (interstitialCacheLimit != 0 && interstitialAdManager.cache.size() < interstitialCacheLimit)
                                || (interstitialCacheLimit == 0 && interstitialAdManager.cache.size() == 0);
                        return interstitialCondition;
                    }
                    return true;
                case BANNER:
                    return false;
            }
        }
        return false;
    }

    private void loadBanner(AdConfig.AdItemConfig config) {
        final Context iContext = mContext.get();
        if (iContext == null) {
            return;
        }

        BannerAdManager bannerAdManager;
        if(config != null){
            bannerAdManager = bannerManagers.get(config.getAdId());
            if(bannerAdManager == null) {
                // The manager is created once per ad ID and reused on later loads; the constructor
                // already applies extras, but updateExtras runs again so a reused manager picks up
                // the current config.
                bannerAdManager = new BannerAdManager(iContext, config.getAdId(), config.getExtras());
                bannerManagers.put(config.getAdId(), bannerAdManager);
            }
            bannerAdManager.updateExtras(config.getExtras());
            // Keywords and user-data keywords are set only when non-empty, so an empty value
            // leaves any earlier setting on the view.
            String keywords = ConfigParseHelper.getKeywords(bannerAdManager.extras);
            if (!TextUtils.isEmpty(keywords)) {
                bannerAdManager.adView.setKeywords(keywords);
            }

            String userData = ConfigParseHelper.getUserdata(bannerAdManager.extras);
            if (!TextUtils.isEmpty(userData)) {
                bannerAdManager.adView.setUserDataKeywords(userData);
            }

            // Every call reloads the same banner view; results arrive through the listener set in
            // BannerAdManager.
            bannerAdManager.adView.loadAd();

        }
    }

    private void loadNative(AdConfig.AdItemConfig config) {
        final Context iContext = mContext.get();
        if (iContext == null) {
            return;
        }
        NativeAdManager nativeAdManager;
        if(config != null){
            nativeAdManager = nativeManagers.get(config.getAdId());
            if(nativeAdManager == null) {
                // Cache limit and view binder are taken from the config only when the manager is
                // first created; later configs with the same ID change only its extras.
                nativeAdManager = new NativeAdManager(iContext, config.getAdId(), config.getCacheLimit(), config.getAdViewBinder(), config.getExtras());
                nativeManagers.put(config.getAdId(), nativeAdManager);
            }
            nativeAdManager.updateConfig(config.getExtras());

            // The native loader is built once per manager, so extras that feed the builder below
            // take effect only on the first load; later updateConfig calls do not rebuild it.
            if(nativeAdManager.moPubNative == null){
                final MoPubNativeAd.Builder adBuilder = new MoPubNativeAd.Builder()
                        .withActivity(nativeAdManager.context)
                        .withAdId(nativeAdManager.adId);

                Set<String> excludeClass = ConfigParseHelper.getExcludeClass(nativeAdManager.config);
                if (excludeClass != null && excludeClass.size() > 0) {
                    adBuilder.addExcludeClass(excludeClass);
                }

                int socialViewId = ConfigParseHelper.getSocialViewId(nativeAdManager.config);
                // Here and for the rate and action views below, an ID of 0 or less is treated as
                // absent and not registered on the builder.
                if (socialViewId > 0) {
                    adBuilder.addSocialView(socialViewId);
                }

                int rateViewId = ConfigParseHelper.getRateViewId(nativeAdManager.config);
                if (rateViewId > 0) {
                    adBuilder.addRateView(rateViewId);
                }

                int actionViewId = ConfigParseHelper.getActionViewId(nativeAdManager.config);
                if (actionViewId > 0) {
                    adBuilder.addActionView(actionViewId);
                }

                String googleTestId = ConfigParseHelper.getGoogleTestId(nativeAdManager.config);
                // The test ID is added only when non-empty.
                if (!TextUtils.isEmpty(googleTestId)) {
                    adBuilder.addGoogleTestId(googleTestId);
                }

                boolean syncLoadImage = ConfigParseHelper.getSyncLoadImage(nativeAdManager.config);
                adBuilder.withSyncImage(syncLoadImage);

                boolean isClickable = ConfigParseHelper.getTitleEnable(nativeAdManager.config);
                adBuilder.titleClickable(isClickable);
                isClickable = ConfigParseHelper.getDescEnable(nativeAdManager.config);
                adBuilder.descClickable(isClickable);
                isClickable = ConfigParseHelper.getImageEnable(nativeAdManager.config);
                adBuilder.mainImageClickable(isClickable);
                isClickable = ConfigParseHelper.getIconEnable(nativeAdManager.config);
                adBuilder.iconClickable(isClickable);

                // These helpers get the builder after all config-driven options are set and before
                // the renderer and listener are attached.
                NativeAdUtils.filterChannelDemand(nativeAdManager.context, adBuilder, nativeAdManager.adId);
                NativeAdUtils.filterClickable(adBuilder, nativeAdManager.adId);

                // The binder's layout and child view IDs define how the native ad is rendered, and
                // the manager's own networkListener is registered on the loader.
                adBuilder.nativeRender(nativeAdManager.binder.layoutId, nativeAdManager.binder.mainImageId
                        , nativeAdManager.binder.iconImageId, nativeAdManager.binder.titleId
                        , nativeAdManager.binder.bodyId, nativeAdManager.binder.callToActionId, nativeAdManager.binder.adChoiceId)
                        .networkListener(nativeAdManager.networkListener);
                nativeAdManager.moPubNative = adBuilder.build();
            }

            // Runs on every prepare, whether or not the loader was just built.
            nativeAdManager.loadAd();
        }
    }

    private void loadInterstitial(AdConfig.AdItemConfig config) {
        final Context iContext = mContext.get();
        if (iContext == null) {
            return;
        }
        InterstitialAdManager interstitialAdManager;
        if(config != null){
            interstitialAdManager = interstitialManagers.get(config.getAdId());
            if(interstitialAdManager == null) {
                // As with native, the cache limit is fixed at creation; only extras are refreshed
                // on reuse.
                interstitialAdManager = new InterstitialAdManager(iContext, config.getAdId(), config.getCacheLimit(), config.getExtras());
                interstitialManagers.put(config.getAdId(), interstitialAdManager);
            }
            interstitialAdManager.updateConfig(config.getExtras());
            interstitialAdManager.loadAd();


        }
    }

    /**
     * Returns a NativeAd, a MoPubInterstitial or the MoPubView, or null when there is no manager
     * for the ID or no fresh cached ad. The caller's listener replaces any previous one on that
     * manager.
     */
    final Object fetchAd(AdConfig.AdItemConfig config, AdListener adListener) {
        if(config != null){
            switch (config.getType()){
                case NATIVE:
                    NativeAdManager nativeAdManager = nativeManagers.get(config.getAdId());
                    if(nativeAdManager != null){
                        nativeAdManager.listener = adListener;
                        long now = SystemClock.uptimeMillis();
                        // A refill is posted only when nothing is loading and no retry is already
                        // pending, so repeated fetches do not queue duplicate loads; a cache limit
                        // of 0 disables refills here.
                        if (!nativeAdManager.loading && !nativeAdManager.retryPending) {
                            if (nativeAdManager.cacheLimit > 0) {
                                nativeAdManager.handler.post(nativeAdManager.retryRunnable);
                            }
                        }
                        // Takes the oldest entry first; expired ones are destroyed and dropped
                        // until a fresh one is found.
                        while (!nativeAdManager.cache.isEmpty()) {
                            TimestampWrapper<NativeAd> wrapper = nativeAdManager.cache.pollFirst();
                            long age = now - wrapper.timestamp;
                            if (age < ONE_HOURS_MILLIS) {
                                return wrapper.value;
                            }
                            wrapper.value.destroy();
                        }
                    }
                    return null;
                case INTERSTITIAL:
                    InterstitialAdManager interstitialAdManager = interstitialManagers.get(config.getAdId());
                    if(interstitialAdManager != null){
                        interstitialAdManager.listener = adListener;
                        long now = SystemClock.uptimeMillis();
                        if (!interstitialAdManager.loading && !interstitialAdManager.retryPending) {
                            if (interstitialAdManager.cacheLimit != 0) {
                                interstitialAdManager.handler.post(interstitialAdManager.retryRunnable);
                            }
                        }
                        // Same oldest-first polling as native: with entries aged 70 and 10
                        // minutes, the first is destroyed and the second returned.
                        while (!interstitialAdManager.cache.isEmpty()) {
                            TimestampWrapper<MoPubInterstitial> wrapper = interstitialAdManager.cache.pollFirst();
                            long age = now - wrapper.timestamp;
                            if (age < ONE_HOURS_MILLIS) {
                                return wrapper.value;
                            }
                            wrapper.value.destroy();
                        }
                    }
                    return null;
                case BANNER:
                    BannerAdManager bannerAdManager = bannerManagers.get(config.getAdId());
                    if(bannerAdManager != null){
                        bannerAdManager.adListener = adListener;
                        // The banner has one view per ad ID, so every fetch returns the same
                        // MoPubView rather than a cached copy.
                        return bannerAdManager.adView;
                    }
                    return null;
            }
        }
        return null;
    }

    /**
     * Only detaches the listener; cached ads, the loader and the map entry stay, unlike
     * AdLoadHelper.destroyAd.
     */
    public void removeAd(AdConfig.AdItemConfig config){
        if(config != null){
            switch (config.getType()){
                case NATIVE:
                    removeNativeAd(config);
                    break;
                case INTERSTITIAL:
                    removeInterstitialAd(config);
                    break;
                case BANNER:
                    removeBannerAd(config);
                    break;
            }
        }
    }

    private void removeBannerAd(AdConfig.AdItemConfig config) {
        if(config != null){
            BannerAdManager bannerAdManager = bannerManagers.get(config.getAdId());
            if(bannerAdManager != null){
                bannerAdManager.adListener = null;
            }
        }
    }

    private void removeNativeAd(AdConfig.AdItemConfig config) {
        if(config != null){
            NativeAdManager nativeAdManager = nativeManagers.get(config.getAdId());
            if(nativeAdManager != null){
                nativeAdManager.listener = null;
            }
        }
    }


    private void removeInterstitialAd(AdConfig.AdItemConfig config) {
        if(config != null){
            InterstitialAdManager interstitialAdManager = interstitialManagers.get(config.getAdId());
            if(interstitialAdManager != null){
                interstitialAdManager.listener = null;
            }
        }
    }

    public static boolean needRefreshLocalAd(@NonNull NativeAd ad) {
        // True when the ad is drawn by the local renderer.
        return ad.getMoPubAdRenderer() instanceof LocalAdRender;
    }

    public static boolean refreshAfterClick(@NonNull NativeAd ad) {
        // Returns true for every ad; the argument is not consulted.
        return true;
    }
}
