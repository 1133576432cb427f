package call.recorder.phone.recording.entity;

import java.io.Serializable;

/**
 * Serializable holder with public fields for trial status, validity and create flags, uid, status
 * and the created and expired dates as strings.
 */
public  class   ServiceUserInfo  implements Serializable {

        public  int is_trial;

        public boolean valid;
        public boolean create;
        public String uid;
        public int status;
        public String date_created;
        public String date_expired;


}
