// Stand-in for com.google.android.gms.ads.formats.OnPublisherAdViewLoadedListener (Google Mobile Ads 17, not served).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public interface OnPublisherAdViewLoadedListener {
    void onPublisherAdViewLoaded(PublisherAdView publisherAdView);
}
