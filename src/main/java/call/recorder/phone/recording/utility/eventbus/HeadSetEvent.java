package call.recorder.phone.recording.utility.eventbus;

/**
 * Wired headset plug state: 0 unplugged, 1 plugged.
 */
public class HeadSetEvent {
    public int connectState;
}
