// Stand-in for the Facebook SDK's AppEventsLogger (facebook-core, not served; newLogger/logEvent
// are reached by reflection from com.adsdk.common.EventLogger): events go to the log only.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.v("AppEventsLogger", eventName + " " + parameters);
    }
}
