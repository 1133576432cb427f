package call.recorder.phone.recording.entity;

import java.io.Serializable;

/**
 * Serializable holder with two public strings, message and result.
 */
public  class   RequestCodeInfo  implements Serializable {

    public String  message;

    public String result;
}
