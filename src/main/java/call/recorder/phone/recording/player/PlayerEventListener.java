/*
 * Callback for player event messages, registered with the Dispatcher by code.
 */
package call.recorder.phone.recording.player;

import android.os.Message;

public interface PlayerEventListener {
    void handlePlayerEvent(Message msg);

}
