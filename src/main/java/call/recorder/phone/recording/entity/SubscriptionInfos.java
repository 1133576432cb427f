/*
 * Wraps a response made of a ret string, a msg string and a Gson JsonObject data payload, and
 * exposes them through getters. getData and getResult read the same payload, and setResult
 * replaces it.
 */
package call.recorder.phone.recording.entity;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 订阅相关信息
 */
public class SubscriptionInfos implements Serializable {

    private String ret;
    private String msg;
    private JsonObject data;
    private SubscriptionInfo subscriptionInfo;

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
     * Returns the same field as getData, so after setResult both getters see the new object.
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
