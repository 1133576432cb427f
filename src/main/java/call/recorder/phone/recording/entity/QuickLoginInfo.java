/*
 * Serializable holder with public fields for a result flag, a phone number, a code, a device and
 * an area.
 */
package call.recorder.phone.recording.entity;

import java.io.Serializable;

public  class   QuickLoginInfo  implements Serializable {
    public boolean result;
    public String  Phone_number;
    public int code;
    public String device;
    public String area;
}
