/*
 * Response holder with fields ret, msg and data, where data is a Gson JsonArray. The accessor
 * names differ from the field names: getError_code reads ret, getReason reads msg and getResult
 * reads data. Gson maps JSON keys to field names by default, so JSON input is matched against ret,
 * msg and data, not against the accessor names.
 */
package call.recorder.phone.recording.entity;

import com.google.gson.JsonArray;

public class MobileAddress {

    private String ret;
    private String msg;
    private JsonArray data;


    public String getError_code() {
        return ret;
    }

    public void setError_code(String ret) {
        this.ret = ret;
    }

    public String getReason() {
        return msg;
    }

    public void setReason(String msg) {
        this.msg = msg;
    }

    public JsonArray getResult() {
        return data;
    }

    public void setResult(JsonArray data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The text after the "result=" label is ret, not data.
        return "MobileAddress{" +
                "message= " + msg + ", " +
                "result= '" + ret + "', " +
                "data = " + data +
                "}";
    }
}
