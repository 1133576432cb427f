package call.recorder.phone.recording.utility;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events: passed on to com.adsdk.common.EventLogger (Firebase Analytics and
 * Facebook app events); adds the Bundle forms the app uses.
 */
public class EventLogger {

    public static void logEvent(Context context, String eventName) {
        com.adsdk.common.EventLogger.logEvent(context, eventName);
    }

    public static void logEvent(Context context, String eventName, Bundle params) {
        com.adsdk.common.EventLogger.logEvent(context, eventName, toMap(params));
    }

    /**
     * Facebook app events only.
     */
    public static void logFbEvent(Context context, String eventName, Bundle params) {
        AppEventsLogger.newLogger(context).logEvent(eventName, params);
    }

    private static Map<String, String> toMap(Bundle params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    map.put(key, String.valueOf(value));
                }
            }
        }
        return map;
    }
}
