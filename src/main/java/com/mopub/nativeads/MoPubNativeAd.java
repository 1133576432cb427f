package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Set;

/**
 * Native ad requests of the ad SDK's cache (AdManager) and of the splash ad.
 */
public class MoPubNativeAd {

    /**
     * The loader's Builder plus the extra view, test-device and demand options. build() gives a
     * MoPubNative with the renderers already registered on it, since no NativeAdSource does that.
     */
    public static class Builder extends MoPubNativeAdLoader.Builder {
        static final String GOOGLE_TEST_ID = "google_test_id";

        @Override
        public Builder withActivity(@NonNull Context context) {
            super.withActivity(context);
            return this;
        }

        @Override
        public Builder withAdId(@NonNull String adId) {
            super.withAdId(adId);
            return this;
        }

        @Override
        public Builder withSyncImage(@NonNull boolean syncLoadImage) {
            super.withSyncImage(syncLoadImage);
            return this;
        }

        public void addExcludeClass(Set<String> classNames) {
            excludeList.addAll(classNames);
        }

        /**
         * The view ids below are read by nativeRender, so add them before it.
         */
        public void addSocialView(int id) {
            withExtra(GOOGLE_SOCIAL_CONTEXT_ID, id);
        }

        public void addRateView(int id) {
            withExtra(GOOGLE_RATE_ID, id);
        }

        public void addActionView(int id) {
            withExtra(ACTION_VIEW_ID, id);
        }

        public void addGoogleTestId(String testDeviceId) {
            withExtra(GOOGLE_TEST_ID, testDeviceId);
        }

        @Override
        public MoPubNative build() {
            final MoPubNative moPubNative = super.build();
            if (moPubNative != null) {
                // Runs the loader's own registration list, pointed at this request.
                registerRender(new NativeAdSource(1) {
                    @Override
                    void registerAdRenderer(MoPubAdRenderer renderer) {
                        moPubNative.registerAdRenderer(renderer);
                    }
                });
            }
            return moPubNative;
        }
    }
}
