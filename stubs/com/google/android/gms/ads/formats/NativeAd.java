// Stand-in for com.google.android.gms.ads.formats.NativeAd (Google Mobile Ads 17, not served).
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
