// Stand-in for com.facebook.ads.NativeAdListener (Facebook Audience Network 5.x, not served).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
