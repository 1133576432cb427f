package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted when the subscription check finds no valid purchase.
 */
public class FinishNotSubsEvent {
}
