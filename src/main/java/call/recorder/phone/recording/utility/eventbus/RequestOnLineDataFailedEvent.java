package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted when the online recording list request fails.
 */
public class RequestOnLineDataFailedEvent {
}
