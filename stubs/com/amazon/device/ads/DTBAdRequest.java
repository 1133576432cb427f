// Stand-in for com.amazon.device.ads.DTBAdRequest (Amazon Publisher Services, not served): every
// bid request is answered with NO_FILL on the main looper.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private boolean mStopped;

    public void setSizes(DTBAdSize... sizes) {
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mStopped) {
                    callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "no fill"));
                }
            }
        });
    }

    public void stop() {
        mStopped = true;
    }
}
