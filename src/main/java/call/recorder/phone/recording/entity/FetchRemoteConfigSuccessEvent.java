/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package call.recorder.phone.recording.entity;

public class FetchRemoteConfigSuccessEvent {
}
