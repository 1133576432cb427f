package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted when the recordings found after a reinstall have been restored.
 */
public class RetrievalDataEvent {
}
