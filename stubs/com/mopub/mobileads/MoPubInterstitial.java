// Stand-in for com.mopub.mobileads.MoPubInterstitial (MoPub SDK 5.x fork, not served): every load
// is answered with NO_FILL on the main looper, so no interstitial is ever ready to show.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class MoPubInterstitial {
    private InterstitialAdListener mListener;
    private boolean mLoading;
    private boolean mDestroyed;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    /** Fork constructor (the public SDK takes an Activity). */
    public MoPubInterstitial(Context context, String adUnitId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void setKeywords(String keywords) {
    }

    public void setUserDataKeywords(String userDataKeywords) {
    }

    /** Fork addition. */
    public void addExcludeClass(Set<String> classNames) {
    }

    /** Fork addition. */
    public void setGoogleTestId(String testDeviceId) {
    }

    /** Fork addition. */
    public boolean isLoading() {
        return mLoading;
    }

    public void load() {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                if (!mDestroyed && mListener != null) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
        mDestroyed = true;
        mLoading = false;
    }
}
