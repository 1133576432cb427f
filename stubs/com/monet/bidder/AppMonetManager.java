// Stand-in for AppMonetManager (AppMonet wrapper SDK 3.3.0; not
// served): the single instance of the in-tree AppMonetBaseManager.
package com.monet.bidder;

import android.content.Context;

class AppMonetManager extends AppMonetBaseManager {
    private static AppMonetManager sInstance;

    private AppMonetManager(Context context, AppMonetConfiguration configuration) {
        super(context, configuration);
    }

    static synchronized void init(Context context, AppMonetConfiguration configuration) {
        if (sInstance == null) {
            sInstance = new AppMonetManager(context, configuration);
        }
    }

    static AppMonetManager getInstance() {
        return sInstance;
    }
}
