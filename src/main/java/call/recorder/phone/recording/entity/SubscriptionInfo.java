/*
 * Plain Serializable record of subscription fields, including validity, uid, status, created and
 * expired date strings, and code, with no behavior.
 */
package call.recorder.phone.recording.entity;

import java.io.Serializable;

public class SubscriptionInfo implements Serializable {
    public boolean valid;
    public boolean create;
    public String uid;
    public int status;
    public String date_created;
    public String date_expired;
    public int code;
}
