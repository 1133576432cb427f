/*
 * Callback for system messages, such as call state, keyed by code.
 */
package call.recorder.phone.recording.player;

import android.os.Message;

public interface SystemEventListener {
    void handleSystemEvent(Message msg);
}
