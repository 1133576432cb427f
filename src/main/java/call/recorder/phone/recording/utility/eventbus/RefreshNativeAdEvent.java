package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted when a native ad has been loaded into the cache.
 */
public class RefreshNativeAdEvent {
}
