/*
 * Callback base class for ad lifecycle events; every method is an empty no-op, so subclasses
 * override only the events they need.
 */
package com.adsdk.ads;

public class AdListener {
    public void onAdLoaded() {

    }

    public void onAdFailedToLoad(int errorCode) {

    }

    public void onAdOpened() {

    }

    public void onAdClosed() {

    }

    public void onAdLeftApplication() {

    }

    public void onAdContentLoaded(){

    }

    public void onAdClicked() {

    }

    public void onAdImpression() {

    }
}
