package call.recorder.phone.recording.entity;

import java.io.Serializable;

/**
 * Serializable holder with public string fields for a flag, a region, an area and a phone number.
 */
public  class   ServiceNumsInfo  implements Serializable {

    public String         flag;

    public String region;

    public String area;

    public String  phone_number;

}
