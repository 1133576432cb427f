package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted after a purchase is stored as valid.
 */
public class PurchaseUpdateSucceedEvent {
}
