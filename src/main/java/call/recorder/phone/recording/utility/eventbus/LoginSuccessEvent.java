package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted after a login succeeds.
 */
public class LoginSuccessEvent {
}
