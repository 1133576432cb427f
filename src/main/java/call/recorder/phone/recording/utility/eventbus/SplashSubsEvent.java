package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted by the splash screen once the subscription state has been stored.
 */
public class SplashSubsEvent {
}
