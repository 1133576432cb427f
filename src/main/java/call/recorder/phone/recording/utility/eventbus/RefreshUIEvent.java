package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted when the minimum recording duration is changed.
 */
public class RefreshUIEvent {
    private int invalidDuration;

    public int getInvalidDuration() {
        return invalidDuration;
    }

    public void setInvalidDuration(int invalidDuration) {
        this.invalidDuration = invalidDuration;
    }
}
