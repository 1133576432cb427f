package call.recorder.phone.recording.external.util;

import android.content.Context;

/**
 * Set up at start beside Contact; holds the application context.
 */
public class MmsConfig {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
