package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted when the online recording list has been fetched and stored.
 */
public class RequestOnLineDataSuccessEvent {
}
