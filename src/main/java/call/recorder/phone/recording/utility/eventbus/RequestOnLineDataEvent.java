package call.recorder.phone.recording.utility.eventbus;

/**
 * Asks the recordings list to fetch online recordings.
 */
public class RequestOnLineDataEvent {
}
