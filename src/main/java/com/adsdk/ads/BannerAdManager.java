/*
 * Wraps one MoPubView per banner ad ID, holding its extras and forwarding banner callbacks to a
 * replaceable AdListener. AdManager creates it on first load, swaps the listener on each fetch and
 * clears it on remove.
 */
package com.adsdk.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class BannerAdManager {
    private static final String TAG = "BannerAdManager";

    private Context mContext;
    private final String mAdID;
    final MoPubView adView;
    AdListener adListener;
    Map<String, Object> extras = new HashMap<>();

    BannerAdManager(@NonNull Context context, @NonNull String adId, Map<String,Object> extras){
        this.mContext = context;
        this.mAdID = adId;
        // Extras are copied before the view is built so the exclude list below is read from them;
        // exclude classes are applied only here, not on later updateExtras calls.
        updateExtras(extras);
        adView = new MoPubView(mContext);
        adView.setAdUnitId(mAdID);
        Set<String> excludeClass = ConfigParseHelper.getExcludeClass(this.extras);
        if (excludeClass != null && excludeClass.size() > 0) {
            adView.addExcludeClass(excludeClass);
        }
        adView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                Log.v(TAG, "onBannerLoaded ");
                // The listener may be null or replaced at any time by AdManager, so each callback
                // reads it afresh and checks for null.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                Log.v(TAG, "onBannerFailed " + moPubErrorCode.toString());
                if (adListener != null) {
                    // The error is passed on as the MoPubErrorCode ordinal.
                    adListener.onAdFailedToLoad(moPubErrorCode.ordinal());
                }
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
                Log.v(TAG, "onBannerClicked ");
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
                // Expand and collapse are only logged, not forwarded.
                Log.v(TAG, "onBannerExpanded ");
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
                Log.v(TAG, "onBannerCollapsed ");
            }
        });
    }

    final void updateExtras(Map<String,Object> map) {
        // A null map keeps the current extras; otherwise the contents are replaced, not merged.
        if(map != null){
            this.extras.clear();
            this.extras.putAll(map);
        }
    }
}
