/*
 * Same ret, msg and data shape as SubscriptionInfos, but the data payload here is a plain String
 * rather than a JsonObject.
 */
package call.recorder.phone.recording.entity;

import java.io.Serializable;

/**
 * 订阅相关信息
 */
public class UploadAdjustInfos implements Serializable {

    private String ret;
    private String msg;
    private String data;

    public String getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    /**
     * Alias of getData; both read the one field that setResult assigns.
     */
    public String getResult() {
        return data;
    }

    public void setResult(String data) {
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
