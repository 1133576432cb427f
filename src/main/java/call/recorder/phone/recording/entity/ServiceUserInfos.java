package call.recorder.phone.recording.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Serializable response holder with ret, msg, a JsonObject data and a ServiceUserInfo field.
 * getResult and setResult read and replace only data. No shown method reads or sets
 * serviceUserInfo, and toString leaves it out.
 */
public class ServiceUserInfos implements Serializable {

    private String ret;
    private String msg;
    private JsonObject data;
    private ServiceUserInfo serviceUserInfo;

    public JsonObject getResult() {
            return data;
        }

    public void setResult(JsonObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ServiceUserInfos{" +
                "ret= " + ret+
                ", msg= '" + msg + '\''+
                ", data = " + data +
                '}';
    }
}
