// Stand-in for com.base.sdk.receiver.InstallReferrerReceiver (com.base.sdk, not served). No
// install referrer is received here, so the audience is that of a plain store install.
package com.base.sdk.receiver;

import android.content.Context;

public class InstallReferrerReceiver {
    /** 10001 = installed from the store (gp). */
    public static int getAudiencesType(Context context) {
        return 10001;
    }
}
