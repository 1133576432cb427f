package call.recorder.phone.recording.utility.eventbus;

/**
 * Asks the recordings list to pause its player.
 */
public class MediaPlayerEvent {
}
