package call.recorder.phone.recording.utility.eventbus;

import call.recorder.phone.recording.entity.Song;

/**
 * Posted when an online recording download ends, with the song as stored afterwards.
 */
public class DownLoadTaskEndEvent {
    public Song song;
}
