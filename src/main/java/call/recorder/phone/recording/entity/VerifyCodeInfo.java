/*
 * Serializable holder of two public strings, message and result, with no behavior.
 */
package call.recorder.phone.recording.entity;

import java.io.Serializable;

public class VerifyCodeInfo implements Serializable {
    
    /**
     * message : success
     * result : 443572
     */

    public String message;
    public String result;
}
