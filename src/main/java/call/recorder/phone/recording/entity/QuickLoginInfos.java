/*
 * Serializable response holder with ret, msg and a JsonObject data. ret and msg have getters only,
 * so outside code can set them only through deserialization. getData and getResult both return the
 * same data reference, and setResult replaces it.
 */
package call.recorder.phone.recording.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class QuickLoginInfos implements Serializable {

    private String ret;
    private String msg;

    private JsonObject data;


    public String getRet() {
        return ret;
    }


    public String getMsg() {
        return msg;
    }


    public JsonObject getData() {
        return data;
    }
    public JsonObject getResult() {
        return data;
    }

    public void setResult(JsonObject data) {
        this.data = data;
    }


    @Override
    public String toString() {
        return "QuickLoginInfos{" +
                "ret= " + ret+
                ", msg= '" + msg + '\''+
                ", data = " + data +
                '}';
    }
}
