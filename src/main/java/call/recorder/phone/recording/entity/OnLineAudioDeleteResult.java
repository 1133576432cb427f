package call.recorder.phone.recording.entity;

import java.io.Serializable;

/**
 * Response of an online recording delete.
 */
public class OnLineAudioDeleteResult implements Serializable {

    private String ret;
    private String msg;

    @Override
    public String toString() {
        return "OnLineAudioDeleteResult{" +
                "ret= " + ret +
                ", msg= '" + msg + '\'' +
                '}';
    }
}
