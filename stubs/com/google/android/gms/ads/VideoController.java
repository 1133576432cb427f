// Stand-in for com.google.android.gms.ads.VideoController (Google Mobile Ads 17, not served).
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
