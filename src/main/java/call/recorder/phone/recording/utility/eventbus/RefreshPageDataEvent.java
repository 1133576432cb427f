package call.recorder.phone.recording.utility.eventbus;

/**
 * Asks the recordings list to reload its pages.
 */
public class RefreshPageDataEvent {
}
