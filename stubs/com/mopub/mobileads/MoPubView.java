// Stand-in for com.mopub.mobileads.MoPubView (MoPub SDK 5.x fork, not served): every banner
// request is answered with NO_FILL on the main looper.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mopub.common.DemandInternalAdListener;

import java.util.Set;

public class MoPubView extends FrameLayout {
    private BannerAdListener mBannerAdListener;
    private boolean mDestroyed;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setKeywords(String keywords) {
    }

    public void setUserDataKeywords(String userDataKeywords) {
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    /** Fork addition. */
    public void addExcludeClass(Set<String> classNames) {
    }

    /** Fork addition. */
    public void setDemandInternalAdListener(DemandInternalAdListener listener) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mBannerAdListener != null) {
                    mBannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }
}
