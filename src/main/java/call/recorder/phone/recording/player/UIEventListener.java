/*
 * Single-method callback receiving UI events as android.os.Message objects.
 */
package call.recorder.phone.recording.player;

import android.os.Message;

/**
 * Handle UI event
 */
public interface UIEventListener {
    void handleUIEvent(Message msg);

}
