package call.recorder.phone.recording.floatwindow;

/**
 * Posted when the floating call button is tapped.
 */
public class FloatWindowClickEvent {
}
