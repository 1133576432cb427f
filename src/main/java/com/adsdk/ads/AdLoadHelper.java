/*
 * Static entry points that apps call to warm, fetch and tear down ads by placement config; each
 * routes to the AdManager singleton, which keeps one manager per ad ID and type. The per-call
 * listener comes from an EntityAdListener, resolved against the config at fetch time. destroyAd
 * undoes what the load path built, so a later load for the same ID starts from a fresh manager.
 */
package com.adsdk.ads;

import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.NativeAd;

public class AdLoadHelper {
    /**
     * Loads only when needLoadCacheAd reports room in the cache, e.g. a native placement with
     * limit 3 holding 2 fresh ads triggers a load, one holding 3 does not; banners never load
     * here.
     */
    public static void loadCacheAd(AdConfig.AdItemConfig config) {
        if (AdManager.getInstance().needLoadCacheAd(config)) {
            AdManager.getInstance().prepareAd(config);
        }
    }


    /**
     * Fetch an AD
     * @return NativeAd, MoPubInterstitial or MoPubView
     */
    public static Object getAd(AdConfig.AdItemConfig config, EntityAdListener listener) {
        // Starts no load; fetchAd only reads what is already cached or the existing banner view,
        // and may return null.
        return AdManager.getInstance().fetchAd(config, listener.getAdListener(config));
    }

    /**
     * Starts loading an AD, then fetches one.
     * @return NativeAd, MoPubInterstitial or MoPubView
     */
    public static Object loadAd(AdConfig.AdItemConfig config, EntityAdListener listener) {
        // fetchAd only reads the cache, so the returned ad is whatever is cached when it runs
        // right after this request.
        AdManager.getInstance().prepareAd(config);
        return AdManager.getInstance().fetchAd(config, listener.getAdListener(config));
    }

    public static void destroyAd(AdConfig.AdItemConfig config) {
        // Single-element loop: the body runs once for the given config.
        for (AdConfig.AdItemConfig c : new AdConfig.AdItemConfig[]{config}) {
            switch (c.getType()) {
                case BANNER:
                    BannerAdManager bannerManager = AdManager.getInstance().bannerManagers.get(c.getAdId());
                    if (bannerManager != null) {
                        // Detaching the listener first keeps callbacks from reaching the app while
                        // the view is torn down.
                        bannerManager.adListener = null;
                        if (bannerManager.extras != null) {
                            bannerManager.extras.clear();
                        }
                        bannerManager.adView.destroy();
                        // Removing the map entry makes the next loadBanner build a new manager and
                        // view.
                        AdManager.getInstance().bannerManagers.remove(c.getAdId());
                    }
                    break;
                case INTERSTITIAL:
                    InterstitialAdManager interstitialAdManager = AdManager.getInstance().interstitialManagers.get(c.getAdId());
                    if (interstitialAdManager != null) {
                        interstitialAdManager.listener = null;
                        if (interstitialAdManager.config != null) {
                            interstitialAdManager.config.clear();
                        }
                        if (interstitialAdManager.interstitial != null) {
                            // Both the live interstitial and every cached one are destroyed before
                            // the cache is cleared, so no loaded ad outlives the manager.
                            interstitialAdManager.interstitial.destroy();
                            interstitialAdManager.interstitial = null;
                        }
                        for (TimestampWrapper<MoPubInterstitial> wrapper : interstitialAdManager.cache) {
                            wrapper.value.destroy();
                        }
                        interstitialAdManager.cache.clear();
                        // Queued handler messages with what 0 are dropped and load state is reset
                        // before the manager leaves the map.
                        interstitialAdManager.handler.removeMessages(0);
                        interstitialAdManager.loading = false;
                        interstitialAdManager.loadCount = 0;
                        interstitialAdManager.retryIndex = 0;
                        AdManager.getInstance().interstitialManagers.remove(c.getAdId());
                    }
                    break;
                case NATIVE:
                    NativeAdManager nativeAdManager = AdManager.getInstance().nativeManagers.get(c.getAdId());
                    if (nativeAdManager != null) {
                        nativeAdManager.listener = null;
                        if (nativeAdManager.config != null){
                            nativeAdManager.config.clear();
                        }
                        if (nativeAdManager.moPubNative != null) {
                            // The native loader is destroyed and its request parameters dropped,
                            // then the cache is emptied the same way as for interstitials.
                            nativeAdManager.moPubNative.destroy();
                            nativeAdManager.moPubNative = null;
                        }
                        nativeAdManager.requestParameters = null;
                        for (TimestampWrapper<NativeAd> wrapper : nativeAdManager.cache) {
                            wrapper.value.destroy();
                        }
                        nativeAdManager.cache.clear();
                        nativeAdManager.handler.removeMessages(0);
                        nativeAdManager.loading = false;
                        nativeAdManager.loadCount = 0;
                        nativeAdManager.retryIndex = 0;
                        AdManager.getInstance().nativeManagers.remove(c.getAdId());
                    }
                    break;
            }
        }
    }



    /**
     * Supplies the AdListener for a given config; it is asked on every fetch, and the returned
     * listener replaces any earlier one on that placement's manager.
     */
    public interface EntityAdListener {
        AdListener getAdListener(AdConfig.AdItemConfig config);
    }
}
