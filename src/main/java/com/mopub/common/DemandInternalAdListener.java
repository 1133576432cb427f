/*
 * Remembers which demand class is loading and forwards load, loaded and failed events to an
 * optional DemandAdListener, passing the name DemandSourceParser.getDemandName returns for that
 * class.
 */
package com.mopub.common;

public class DemandInternalAdListener {
    private String mCurrentDemandClassName;
    private DemandAdListener mDemandAdListener;

    public void onAdLoad(String clsName) {
        // Stored even with no listener set, so loaded and failed events after a later
        // setDemandAdListener still report this class; before the first onAdLoad those events are
        // dropped.
        mCurrentDemandClassName = clsName;

        if (mDemandAdListener != null) {
            mDemandAdListener.onAdLoad(
                    DemandSourceParser.getDemandName(mCurrentDemandClassName));
        }
    }

    public void onAdLoaded() {
        if (mDemandAdListener != null && mCurrentDemandClassName != null) {
            mDemandAdListener.onAdLoaded(
                    DemandSourceParser.getDemandName(mCurrentDemandClassName));
        }
    }

    public void onAdFailed(int errorCode) {
        if (mDemandAdListener != null && mCurrentDemandClassName != null) {
            mDemandAdListener.onAdFailed(
                    DemandSourceParser.getDemandName(mCurrentDemandClassName), errorCode);
        }
    }

    public void setDemandAdListener(DemandAdListener demandAdListener) {
        mDemandAdListener = demandAdListener;
    }

    public DemandAdListener getDemandAdListener() {
        return mDemandAdListener;
    }
}
