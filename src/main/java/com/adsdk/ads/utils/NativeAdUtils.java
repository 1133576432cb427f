/*
 * Applies per-ad-unit policies held by AdSdkAdManager to a native ad builder before it loads: one
 * method sets which ad parts respond to clicks, the other excludes channel entries disabled for
 * the current audience type. Each exists twice, once for MoPubNativeAd.Builder and once for
 * MoPubNativeAdLoader.Builder, with identical bodies, so both copies must change together.
 */
package com.adsdk.ads.utils;

import android.content.Context;

import com.adsdk.ads.AdSdkAdManager;
import com.adsdk.ads.config.ChannelAdPolicyData;
import com.adsdk.ads.config.ChannelConfig;
import com.adsdk.ads.config.NativeClickConfig;
import com.mopub.nativeads.MoPubNativeAd;
import com.mopub.nativeads.MoPubNativeAdLoader;

import java.util.Map;

public class NativeAdUtils {

    /**
     * it filter and don't load ad in not click
     */
    public static void filterClickable(MoPubNativeAd.Builder builder, String adUnitId) {
        Map<String, NativeClickConfig> tempClickMap = AdSdkAdManager.getInstance().getNativePolicy();
        // Looked up by ad unit id; with no entry the builder keeps its own click settings.
        NativeClickConfig adPolicyData = tempClickMap.get(adUnitId);
        if (adPolicyData != null) {
            builder.titleClickable(adPolicyData.title_enable);
            builder.descClickable(adPolicyData.description_enable);
            builder.mainImageClickable(adPolicyData.main_image_enable);
            builder.iconClickable(adPolicyData.icon_image_enable);
        }
    }

    /**
     * it filter and don't load ad in not demand
     *
     * @param builder,
     * @param adUnitId
     */
    public static void filterChannelDemand(Context context, MoPubNativeAd.Builder builder, String adUnitId) {
        // Ad units with no stored policy, or a policy without entities, exclude nothing.
        Map<String, ChannelAdPolicyData> temp = AdSdkAdManager.getInstance().getNativeChannelPolicy();
        ChannelAdPolicyData channelAdPolicyData = temp.get(adUnitId);
        if (channelAdPolicyData != null && channelAdPolicyData.entities != null) {
            for (ChannelConfig channelConfig : channelAdPolicyData.entities) {
                // The entity is serialized with toString and reparsed by
                // ChannelUtils.isEnableByChannel, which picks gp, ad, app or thr by audience type
                // and falls back to gp; e.g. {"key":"K","gp":false} with audience 10001 gives
                // false, so class K is excluded.
                if (!ChannelUtils.isEnableByChannel(context, channelConfig.toString())) {
                    builder.addExcludeClass(channelConfig.key);
                }
            }
        }

    }

    /**
     * it filter and don't load ad in not click
     */
    public static void filterClickable(MoPubNativeAdLoader.Builder builder, String adUnitId) {
        Map<String, NativeClickConfig> tempClickMap = AdSdkAdManager.getInstance().getNativePolicy();
        // Same lookup and settings as the MoPubNativeAd.Builder overload.
        NativeClickConfig adPolicyData = tempClickMap.get(adUnitId);
        if (adPolicyData != null) {
            builder.titleClickable(adPolicyData.title_enable);
            builder.descClickable(adPolicyData.description_enable);
            builder.mainImageClickable(adPolicyData.main_image_enable);
            builder.iconClickable(adPolicyData.icon_image_enable);
        }
    }

    /**
     * it filter and don't load ad in not demand
     *
     * @param builder,
     * @param adUnitId
     */
    public static void filterChannelDemand(Context context, MoPubNativeAdLoader.Builder builder, String adUnitId) {
        Map<String, ChannelAdPolicyData> temp = AdSdkAdManager.getInstance().getNativeChannelPolicy();
        // Same exclusion rule as the MoPubNativeAd.Builder overload.
        ChannelAdPolicyData channelAdPolicyData = temp.get(adUnitId);
        if (channelAdPolicyData != null && channelAdPolicyData.entities != null) {
            for (ChannelConfig channelConfig : channelAdPolicyData.entities) {
                if (!ChannelUtils.isEnableByChannel(context, channelConfig.toString())) {
                    builder.addExcludeClass(channelConfig.key);
                }
            }
        }

    }
}
