package call.recorder.phone.recording.entity;

import com.google.gson.JsonArray;

import java.io.Serializable;

/**
 * Serializable response holder with ret, msg, a JsonArray data and a public ServiceNumsInfo array.
 * getResult and setResult work only on data, and the list array is a separate field they never
 * touch.
 */
public  class   ServiceNumsInfos  implements Serializable {

    private String ret;
    private String msg;


    private JsonArray data;

    public ServiceNumsInfo[] list;


    public JsonArray getResult() {
        return data;
    }

    public void setResult(JsonArray data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints data under the "list:" label; the list array itself is not included.
        return "{" +
                "list:" + data +
                '}';
    }

}
