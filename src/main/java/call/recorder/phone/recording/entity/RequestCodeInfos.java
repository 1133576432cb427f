package call.recorder.phone.recording.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Response wrapper: the data object is kept as raw JSON.
 */
public class RequestCodeInfos implements Serializable {

    private String ret;
    private String msg;

    private JsonObject data;

    public JsonObject getResult() {
        return data;
    }

    @Override
    public String toString() {
        return "RequestCodeInfos{" +
                "ret= " + ret +
                ", msg= '" + msg + '\'' +
                ", data = " + data +
                '}';
    }
}
