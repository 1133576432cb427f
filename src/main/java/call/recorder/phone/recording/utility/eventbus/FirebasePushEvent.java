package call.recorder.phone.recording.utility.eventbus;

import call.recorder.phone.recording.entity.PushData;

/**
 * Carries the push data found in a launch intent to the splash screen.
 */
public class FirebasePushEvent {
    private PushData pushData;

    public FirebasePushEvent(PushData pushData) {
        this.pushData = pushData;
    }

    public PushData getPushData() {
        return pushData;
    }
}
