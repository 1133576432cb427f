// Stand-in for com.facebook.ads.NativeAdBase (Facebook Audience Network 5.x, not served): every
// load is answered with AdError.NO_FILL on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private NativeAdListener mAdListener;

    public void setAdListener(NativeAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdHeadline() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void unregisterView() {
    }

    @Override
    public void destroy() {
        mAdListener = null;
    }
}
