package call.recorder.phone.recording.external.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ServiceCompat {

    /**
     * From Android O the service is started as a foreground service (it calls startForeground on
     * every start command).
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
