package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted when the guide's storage and phone permissions are all held.
 */
public class DataSynEvent {
}
