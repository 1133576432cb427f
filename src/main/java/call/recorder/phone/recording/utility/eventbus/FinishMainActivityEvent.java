package call.recorder.phone.recording.utility.eventbus;

/**
 * Asks the main screen to finish (compulsory update declined or taken).
 */
public class FinishMainActivityEvent {
}
