package call.recorder.phone.recording.entity;

import java.io.Serializable;

/**
 * A push message's payload: which page to open and what to show.
 */
public class PushData implements Serializable {
    public String type;
    public String title;
    public String content;
    public String url;
}
