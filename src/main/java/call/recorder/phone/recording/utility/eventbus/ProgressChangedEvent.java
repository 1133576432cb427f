package call.recorder.phone.recording.utility.eventbus;

/**
 * The user moved a row's seek bar; progress is the new position.
 */
public class ProgressChangedEvent {
    public int progress;
}
