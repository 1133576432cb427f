// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads 17, not served):
// only its class is named, as the key of the AdMob network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
