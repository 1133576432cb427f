package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted when online recordings start downloading.
 */
public class DownLoadStartEvent {
}
