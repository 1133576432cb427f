/*
 * Same ret, msg and JsonObject data shape as SubscriptionInfos, with no extra fields. The payload
 * is reachable through two getters and replaced through setResult.
 */
package call.recorder.phone.recording.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 订阅相关信息
 */
public class UploadSubscriptionInfos implements Serializable {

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

    /**
     * Reads the same field as getData. toString prints all three fields.
     */
    public JsonObject getResult() {
        return data;
    }

    public void setResult(JsonObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SubscriptionInfos{" +
                "ret= " + ret +
                ", msg= '" + msg + '\'' +
                ", data = " + data +
                '}';
    }
}
