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
        // A second call before stopRinging first stops and releases the earlier player.
        stopRinging();
        mMediaPlayer = MediaPlayer.create(context, R.raw.ringtone);
        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.start();
        } catch (Exception e){
            // The player is released here and the field cleared, so a later stopRinging does nothing.
            mMediaPlayer.release();
            mMediaPlayer = null;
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
