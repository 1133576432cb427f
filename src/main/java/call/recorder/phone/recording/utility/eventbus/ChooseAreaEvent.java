package call.recorder.phone.recording.utility.eventbus;

/**
 * Posted when a country is picked in the area dialog; subscribers re-read the stored country.
 */
public class ChooseAreaEvent {
}
