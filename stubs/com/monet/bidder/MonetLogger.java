// Stand-in for MonetLogger (AppMonet SDK internal; not served):
// writes to logcat at or above the set level.
package com.monet.bidder;

import android.util.Log;

import java.util.Arrays;

class MonetLogger {
    private static int sLogLevel = Log.INFO;
    private final String mTag;

    MonetLogger(String tag) {
        mTag = tag;
    }

    static void setLogLevel(int level) {
        sLogLevel = level;
    }

    void log(int priority, String[] messages) {
        if (sLogLevel > 0 && priority >= sLogLevel) {
            Log.println(priority, "AppMonet/" + mTag, Arrays.toString(messages));
        }
    }
}
