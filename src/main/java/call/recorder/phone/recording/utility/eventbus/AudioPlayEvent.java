package call.recorder.phone.recording.utility.eventbus;

import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.recordlist.AudioListAdapter;

/**
 * A tap on a recording row: the song, the row's holder and whether it resumes a paused play.
 */
public class AudioPlayEvent {
    public Song song;
    public AudioListAdapter.ViewHolder view;
    public boolean isPause;
}
