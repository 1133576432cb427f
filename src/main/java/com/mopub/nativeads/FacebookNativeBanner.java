package com.mopub.nativeads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MoPub adapter for Facebook Audience Network native banner ads. It loads a NativeBannerAd for the
 * server's placement id and hands it on as a FacebookBannerNative, which FacebookBannerAdRenderer
 * draws.
 */
public class FacebookNativeBanner extends CustomEventNative {
    private static final String PLACEMENT_ID_KEY = "placement_id";

    @Override
    protected void loadNativeAd(Context context, CustomEventNativeListener listener,
                                Map<String, Object> localExtras, Map<String, String> serverExtras) {
        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        if (TextUtils.isEmpty(placementId)) {
            listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        AudienceNetworkAds.initialize(context);
        new FacebookBannerNative(new NativeBannerAd(context, placementId), listener).loadAd();
    }

    static class FacebookBannerNative extends BaseNativeAd implements NativeAdListener {
        private final NativeBannerAd mNativeBannerAd;
        private final CustomEventNativeListener mListener;
        /**
         * Set by the renderer: "iconViewForAd" (MediaView) and "clickable_views" (List of View).
         */
        private final Map<String, Object> mExtras = new HashMap<>();

        FacebookBannerNative(NativeBannerAd nativeBannerAd, CustomEventNativeListener listener) {
            mNativeBannerAd = nativeBannerAd;
            mListener = listener;
        }

        void loadAd() {
            mNativeBannerAd.setAdListener(this);
            mNativeBannerAd.loadAd();
        }

        String getTitle() {
            return mNativeBannerAd.getAdHeadline();
        }

        String getText() {
            return mNativeBannerAd.getAdBodyText();
        }

        String getCallToAction() {
            return mNativeBannerAd.getAdCallToAction();
        }

        NativeAdBase getFacebookNativeAd() {
            return mNativeBannerAd;
        }

        void addExtra(String key, Object value) {
            mExtras.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void prepare(View view) {
            Object icon = mExtras.get("iconViewForAd");
            mNativeBannerAd.registerViewForInteraction(view,
                    icon instanceof MediaView ? (MediaView) icon : null,
                    (List<View>) mExtras.get("clickable_views"));
        }

        @Override
        public void clear(View view) {
            mNativeBannerAd.unregisterView();
        }

        @Override
        public void destroy() {
            mNativeBannerAd.destroy();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            mListener.onNativeAdLoaded(this);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            mListener.onNativeAdFailed(adError != null
                    && adError.getErrorCode() == AdError.NO_FILL.getErrorCode()
                    ? NativeErrorCode.NETWORK_NO_FILL : NativeErrorCode.UNSPECIFIED);
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            notifyAdImpressed();
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }
    }
}
