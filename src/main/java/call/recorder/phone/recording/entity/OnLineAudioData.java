package call.recorder.phone.recording.entity;

import java.util.ArrayList;

/**
 * Response of the online recording list: data holds one Song per recording, read by gson from
 * its CallUUID, FromNum, ToNum, RecordingUrl, StartTime, RecordingDuration, RecordingPrice and
 * receive keys.
 */
public class OnLineAudioData {

    private String ret;
    private String msg;

    private ArrayList<Song> data;

    public ArrayList<Song> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OnLineAudioData{" +
                "ret= " + ret +
                ", msg= '" + msg + '\'' +
                ", data = " + data +
                '}';
    }
}
