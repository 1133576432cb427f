// Stand-in for com.google.android.gms.ads.formats.PublisherAdViewOptions (Google Mobile Ads 17, not served).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.doubleclick.AppEventListener;

public final class PublisherAdViewOptions {
    private PublisherAdViewOptions() {
    }

    public static final class Builder {
        public Builder setAppEventListener(AppEventListener listener) {
            return this;
        }

        public PublisherAdViewOptions build() {
            return new PublisherAdViewOptions();
        }
    }
}
