// Stand-in for com.facebook.ads.Ad (Facebook Audience Network 5.x, not served).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
