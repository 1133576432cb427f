package call.recorder.phone.recording.player;

import android.os.Message;

/**
 * Sorts Dispatcher message codes into categories: system events (phone state, play toggles) are
 * 1..999 and player events 1000..1999; HTTP, download and UI events take the next ranges, and no
 * code in the app sends those yet.
 */
public class DispatcherEventEnum {

    public static boolean isSystemEvent(Message msg) {
        return msg.what > 0 && msg.what < 1000;
    }

    public static boolean isPlayerEvent(Message msg) {
        return msg.what >= 1000 && msg.what < 2000;
    }

    public static boolean isHttpEvent(Message msg) {
        return msg.what >= 2000 && msg.what < 3000;
    }

    public static boolean isDLEvent(Message msg) {
        return msg.what >= 3000 && msg.what < 4000;
    }

    public static boolean isUIEvent(Message msg) {
        return msg.what >= 4000 && msg.what < 5000;
    }
}
