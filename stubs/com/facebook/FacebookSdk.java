// Stand-in for the Facebook SDK core (facebook-core, not served): nothing to set up, nothing sent.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
