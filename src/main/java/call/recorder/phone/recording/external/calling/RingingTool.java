package call.recorder.phone.recording.external.calling;

import android.content.Context;
import android.media.MediaPlayer;

import call.recorder.phone.recording.R;

/**
 * 播放来电铃
 */

public class RingingTool {

    private MediaPlayer mMediaPlayer = null;
    private long isRingingTimerEnable = -1;

    private RingingTool() { }

    /**
     * Lazy holder idiom: the single instance is created on first call, thread-safely by class
     * initialisation.
     */
    public static RingingTool getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final RingingTool instance = new RingingTool();
    }

    /**
     * 加载来电铃声
     */
    public void initPlayerAndPlay(Context context) {
        // A second call before stopRinging replaces the reference without releasing the earlier
        // player.
        mMediaPlayer = MediaPlayer.create(context, R.raw.ringtone);
        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.start();
        } catch (Exception e){
            // The player is released here but the field keeps the reference; a later stopRinging
            // would call into a released player.
            mMediaPlayer.release();
        }
    }

    /**
     * Safe to call repeatedly; after the first call the field is null and nothing happens.
     */
    public void stopRinging(){
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
