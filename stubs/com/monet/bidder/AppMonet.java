// Stand-in for AppMonet's public entry point (AppMonet wrapper SDK 3.3.0; not served). init
// starts the in-tree wrapper manager; no bids are ever added, since the AppMonet core is not present.
package com.monet.bidder;

import android.content.Context;

import com.mopub.mobileads.MoPubView;

public class AppMonet {
    public static void init(Context context, AppMonetConfiguration configuration) {
        AppMonetManager.init(context, configuration);
    }

    public static MoPubView addBids(MoPubView adView) {
        return adView;
    }
}
