package call.recorder.phone.recording.utility.eventbus;

/**
 * Asks the recordings list to fetch online recordings a little later.
 */
public class RequestOnLineDataDelayEvent {
}
