package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted by the main screen when a login starts.
 */
public class LoginEvent {
}
