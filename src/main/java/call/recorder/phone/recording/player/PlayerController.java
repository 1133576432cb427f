/*
 * A process-wide singleton that wraps one MediaPlayer, plays a Song's url, and reports each state
 * change as a numbered message through the Dispatcher. It also handles the player and system codes
 * it registers for. open requests audio focus, then setDataSourceInternal resets the player and
 * calls prepareAsync. The prepared callback sets mIsInitialized and posts 1003, which
 * handlePlayerEvent answers by calling start. Call-state events 3, 4 and 5 pause playback and
 * later resume it, while start and stop return early during any call.
 */
package call.recorder.phone.recording.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.MyLogger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class PlayerController implements PlayerEventListener, SystemEventListener {
    private static final MyLogger sLogger = MyLogger.getLogger("PlayerController");

    /**
     * FADEIN is the Handler message code for the fade; FREQUENCY is the delay in milliseconds
     * between volume steps, so 0.01 steps every 10 ms take about 100 steps, roughly one second, to
     * go from 0 to 1.
     */
    private static final int FADEIN = 1;
    private static final int FREQUENCY = 10;
    /**
     * Created lazily by getInstance; checkInstanceReady only reports whether it exists yet.
     */
    private static PlayerController sInstance = null;

    private Context mContext;

    private Dispatcher mDispatcher = null;

    private PowerManager.WakeLock mWakeLock;

    /**
     * Set by pause and cleared by start and stop; the fade handler uses it to decide whether to
     * restart from silence.
     */
    private boolean mIsPause = false;
    /**
     * Last call state from system events 3, 4 and 5; any value other than idle makes start and
     * stop return without acting.
     */
    private int mPhoneCallStatus = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Set when a ringing or off-hook event paused active playback, and cleared once the idle event
     * has resumed it.
     */
    private boolean mResumePlayAfterCall = false;

    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAm = null;
    /**
     * True from onPrepared until the next reset, stop, completion, error or new data source.
     */
    private boolean mIsInitialized = false;
    /**
     * True from prepareAsync until preparation ends, start is called, or an error or reset clears
     * it.
     */
    private boolean mIsPreparing = false;
   /**
    * Last song given to open or playSingleSong; it is reopened after a call or on toggle when the
    * player is no longer prepared.
    */
   private Song mCurrSong= null;

    private PlayerController(Context context) {
       sLogger.i("PlayerControllerImpl() ---> Enter" + SystemClock.uptimeMillis());
        mContext = context;
        mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mDispatcher = Dispatcher.getInstance();
        if (mMediaPlayer != null) {
            Log.v("SplashActivity", "mMediaPlayer != null");
            renewMediaPlayer();
        } else {
            mMediaPlayer = new MediaPlayer();
        }
        // Partial wake mode keeps the CPU running while MediaPlayer plays with the screen off.
        mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        // Player event handler
        mDispatcher.addPlayerEventListener(1005, this);
        // handlePlayerEvent acts only on 1003, 1004 and 1007; the other codes registered here
        // reach its default branch.
        mDispatcher.addPlayerEventListener(1002, this);
        mDispatcher.addPlayerEventListener(1004, this);
        mDispatcher.addPlayerEventListener(1003, this);
        mDispatcher.addPlayerEventListener(1007, this);

        mDispatcher.addPlayerEventListener(1008, this);
        mDispatcher.addPlayerEventListener(1010, this);
        mDispatcher.addPlayerEventListener(1009, this);
        mDispatcher.addPlayerEventListener(1011, this);
         mDispatcher.addPlayerEventListener(1012, this);
         mDispatcher.addPlayerEventListener(1013, this);
       mDispatcher.addPlayerEventListener(1014, this);
        mDispatcher.addPlayerEventListener(1015, this);
       mDispatcher.addPlayerEventListener(1016, this);


        // System event handler
        mDispatcher.addSystemEventListener(3, this);
        // handleSystemEvent acts on 3, 4, 5, 8 and 9; 10 and 11 are explicit no-ops, and 6, 23 and
        // 17 fall to default.
        mDispatcher.addSystemEventListener(4, this);
        mDispatcher.addSystemEventListener(5, this);
        mDispatcher.addSystemEventListener(10, this);
        mDispatcher.addSystemEventListener(11, this);
        mDispatcher.addSystemEventListener(8, this);
         mDispatcher.addSystemEventListener(9, this);
       mDispatcher.addSystemEventListener(6, this);
        mDispatcher.addSystemEventListener(23, this);
        mDispatcher.addSystemEventListener(17, this);

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Without reference counting, repeated acquire calls do not stack, so the 30-second
        // timeout in onCompletion or a single release ends the lock.
        mWakeLock.setReferenceCounted(false);
       sLogger.i("PlayerControllerImpl() ---> Exit" + SystemClock.uptimeMillis());
    }
    /**
     * The fade only happens from a paused state: the handler's volume starts at 1.0, so if not
     * paused it becomes 1.01, is clamped to 1.0 and no fade runs.
     */
    public void startAndFadeIn(){
        sLogger.d("startAndFadeIn..waitfing for 1000ms,then fade in...");
        mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN,
                1000);
    }

   /**
    * Stores the application context so the long-lived instance holds no Activity.
    */
   public static  PlayerController getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new PlayerController(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Make sure the controller is prepared for any action, otherwise it would
     * report NullPointerException or some others
     *
     */
    public static boolean checkInstanceReady() {
        return sInstance != null;
    }


    /**
     * The song is recorded and loaded only when focus is granted, yet true is returned either way;
     * song must be non-null, because its url is read.
     */
    public boolean open(Song song) {
        sLogger.v("open(position) ---> Enter  mMediaPlayer = " + mMediaPlayer);
        if (requestAudioFocus()) {
            mCurrSong=song;
            setDataSource(song.mUrl);
        }
        sLogger.v("open(position) ---> Exit");
        return true;
    }

    public boolean isExsit(String filePath) {
        if (new File(filePath).exists())return true;
        return false;
    }

    public boolean isPause(){return mIsPause;}

    @Override
    public void handlePlayerEvent(Message msg) {
        sLogger.v("handlePlayerEvent() ---> Enter");
        switch (msg.what) {
            case 1003:
                onPlayerPrepareEnded();
                break;
            case 1004:
                onErrorOccuered(msg);
                break;
            case 1007:
                onPlayerPrepareStart();
                break;

            default:
                break;
        }
        sLogger.v("handlePlayerEvent() ---> Exit");
    }

    /**
     * Transient loss only pauses, and regaining focus just logs, so playback does not resume by
     * itself; permanent loss gives focus up and stops, but stop returns early during a call.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                sLogger.d("AUDIOFOCUS_LOSS_TRANSIENT");
                pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                sLogger.d("AUDIOFOCUS_GAIN");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                sLogger.d("AUDIOFOCUS_LOSS");
                mAm.abandonAudioFocus(audioFocusListener);
                stop();

            }
        }

    };



    /**
     * Handler() binds to the current thread's Looper and throws if there is none, so getInstance
     * must run on a looper thread; volume persists across messages.
     */
    private Handler mMediaplayerHandler = new Handler() {

        float volume = 1.0f;
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FADEIN) {
                // First message after a pause: volume drops to 0, start clears mIsPause, and later
                // messages take the else branch, adding 0.01 per 10 ms until the value reaches 1.0
                // and is clamped.
                if (isPause()) {
                    volume = 0.0f;
                    mMediaPlayer.setVolume(volume, volume);
                    start();
                    mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN,FREQUENCY);
                } else {
                    volume +=0.01f;
                    if (volume < 1.0f) {
                        mMediaplayerHandler.sendEmptyMessageDelayed(FADEIN,FREQUENCY);
                    } else {
                        volume = 1.0f;
                    }
                    mMediaPlayer.setVolume(volume, volume);
                }
            }
        }
    };


    /**
     * arg1 is MediaPlayer's error code from errorListener, or 0 when setDataSourceInternal caught
     * an exception; a died server leaves the old player unusable, so a new one is built before
     * reset clears the flags.
     */
    private void onErrorOccuered(Message msg) {
        sLogger.v("onErrorOccuered() ---> Enter");
        sLogger.e("player report error: " + msg.arg1);
        if (msg.arg1 == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            renewMediaPlayer();
        }
        reset();

        sLogger.v("onErrorOccuered() ---> Exit");

    }

    /**
     * Runs on 1003, so playback begins as soon as preparation finishes.
     */
    private void onPlayerPrepareEnded() {
        sLogger.v("onPlayerPrepareEnded() ---> Enter");
        sLogger.i("Player prepare ended, start to play");
        start();
        sLogger.v("onPlayerPrepareEnded() ---> Exit");
    }

    private void onPlayerPrepareStart() {

    }


    @Override
    public void handleSystemEvent(Message msg) {
        sLogger.v("handleSystemEvent() ---> Enter");
        sLogger.v("message: " + msg);
        switch (msg.what) {

            // phone ringing
            case 3:
                // If the phone rings while already off-hook, the earlier off-hook event has
                // handled any pause, so only ringing from idle pauses here.
                if (mPhoneCallStatus != TelephonyManager.CALL_STATE_OFFHOOK
                        && isPlaying()) {
                    mResumePlayAfterCall = true;
                    pause();
                }
                mPhoneCallStatus = TelephonyManager.CALL_STATE_RINGING;
                break;

            // phone off hook
            case 4:
                // Going off-hook straight from idle, as on an outgoing call, pauses here; coming
                // from ringing, the ringing event already paused.
                if (mPhoneCallStatus != TelephonyManager.CALL_STATE_RINGING
                        && isPlaying()) {
                    mResumePlayAfterCall = true;
                    pause();
                }
                mPhoneCallStatus = TelephonyManager.CALL_STATE_OFFHOOK;
                break;

            // phone idle
            case 5:
                // Status is set to idle first, so start is no longer blocked; an unprepared player
                // is reopened, and start then follows from 1003.
                mPhoneCallStatus = TelephonyManager.CALL_STATE_IDLE;
                if (mResumePlayAfterCall) {
                    if (isInitialized()) {
                        start();
                    } else {
                        open(mCurrSong);
                    }
                    mResumePlayAfterCall = false;
                }
                break;

            // toggle play / pause
            case 8:
                // Playing pauses; prepared but not playing starts; otherwise the current song, if
                // any, is reopened.
                if (isPlaying()) {
                    pause();
                } else if (isInitialized()) {
                    start();
                } else if (mCurrSong != null) {
                    open(mCurrSong);
                }
                break;

            case 9:
                stop();
                break;

            case 10:
                break;

            case 11:
                break;

            default:
                break;
        }
    }


    /**
     * Unlike open, this loads the song without requesting audio focus.
     */
    public void playSingleSong(Song song) {
        mCurrSong = song;
        setDataSource(mCurrSong.mUrl);
    }


    public void setDataSource(FileDescriptor fd, long offset, long length) {
        setDataSourceInternal(null, fd, offset, length);
    }

    public void setDataSource(String path) {
        setDataSourceInternal(path, null, -1, -1);
    }

    private void setDataSourceInternal(String path, FileDescriptor fd,
                                       long offset, long length) {
        sLogger.v("setDataSource() ---> Enter");
        sLogger.d("setDataSource path:" + path);
        if (mMediaPlayer == null) {
            renewMediaPlayer();
        }
        try {
            // reset returns the player to its idle state, which setDataSource needs on a reused
            // player; listeners are set each time because renewMediaPlayer builds players without
            // them.
            mMediaPlayer.reset();
            mIsInitialized = false;
            // 1007 announces that preparation is starting; onPlayerPrepareStart does nothing with
            // it.
            mDispatcher.sendMessage(mDispatcher.obtainMessage(1007));
            mMediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mMediaPlayer.setOnErrorListener(errorListener);
            mMediaPlayer.setOnPreparedListener(preparedListener);
            mMediaPlayer.setOnCompletionListener(completionListener);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("content://")) {
                    mMediaPlayer.setDataSource(mContext, Uri.parse(path));
                } else {
                    mMediaPlayer.setDataSource(path);
                }
            } else if (fd != null && offset > 0 && length > 0) {
                mMediaPlayer.setDataSource(fd, offset, length);
            }
            // prepareAsync returns at once; onPrepared or onError reports the outcome later.
            mMediaPlayer.prepareAsync();
            mIsPreparing = true;
        } catch (IOException e) {
            // Each failure posts 1004 with arg1 0, which onErrorOccuered handles with a plain
            // reset.
            mDispatcher.sendMessage(mDispatcher.obtainMessage(1004, 0, 0, null));
            sLogger.e("setDataSource(): ", e);
            return;
        } catch (IllegalArgumentException e) {
            mDispatcher.sendMessage(mDispatcher.obtainMessage(1004, 0, 0, null));
            sLogger.e("setDataSource(): ", e);
            return;
        } catch (IllegalStateException e) {
            mDispatcher.sendMessage(mDispatcher.obtainMessage(1004, 0, 0, null));
            sLogger.e("setDataSource(): ", e);
            return;
        }
        sLogger.v("setDataSource() ---> Exit");
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isPreparing() {
        return mIsPreparing;
    }

    /**
     * Blocked during a call; mMediaPlayer must exist, so after releasePlayer a data source has to
     * be set again first.
     */
    public void start() {
        sLogger.v("start() ---> Enter  mMediaPlayer = " + mMediaPlayer);
        if (toastInCalling()) {
            return;
        }
        mMediaPlayer.start();
        mIsPause = false;
        mIsPreparing = false;
        // 1008 tells listeners playback has started.
        mDispatcher.sendMessage(mDispatcher.obtainMessage(1008));
        sLogger.v("start() ---> Exit");
    }


    /**
     * Blocked during a call; after reset the player is idle, so a new data source is required
     * before start. 1010 reports the stop.
     */
    public void stop() {
        sLogger.v("stop() ---> Enter  mMediaPlayer = " + mMediaPlayer);

        if (toastInCalling()) {
            return;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        mIsInitialized = false;
        mIsPause = false;
        mIsPreparing = false;
        mDispatcher.sendMessage(mDispatcher.obtainMessage(1010));
        sLogger.v("stop() ---> Exit");
    }


    /**
     * Not blocked during a call, which lets the call-state events pause playback; 1009 is posted
     * even if nothing was playing.
     */
    public void pause() {
        sLogger.v("pause() ---> Enter  mMediaPlayer = " + mMediaPlayer);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        mIsPause = true;
        mDispatcher.sendMessage(mDispatcher.obtainMessage(1009));
        sLogger.v("pause() ---> Exit");
    }

    public boolean isPlaying() {
        if (mMediaPlayer == null) {
            return false;
        }
        return mMediaPlayer.isPlaying();
    }


    /**
     * Returns 0 with no player; MediaPlayer itself returns -1 when no duration is available.
     */
    public int getDuration() {
        sLogger.v("getDuration() ---> Enter  mMediaPlayer = " + mMediaPlayer);
        if (mMediaPlayer == null) {
            return 0;
        }
        return mMediaPlayer.getDuration();
    }

    public int getPosition() {
        sLogger.v("getPosition() ---> Enter  mMediaPlayer = " + mMediaPlayer);
        if (mMediaPlayer == null) {
            return 0;
        }
        return mMediaPlayer.getCurrentPosition();
    }


    /**
     * The long is narrowed to int milliseconds, so values above Integer.MAX_VALUE wrap.
     */
    public void seek(long whereto) {
        sLogger.v("seek() ---> Enter  mMediaPlayer = " + mMediaPlayer);
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo((int) whereto);
        }
        sLogger.v("seek() ---> Enter");
    }

    /**
     * Unlike stop, this posts no message, is not blocked during a call, and leaves mIsPause
     * untouched.
     */
    public void reset() {

        sLogger.v("reset() ---> Enter  mMediaPlayer = " + mMediaPlayer);
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        mIsPreparing = false;
        mIsInitialized = false;
        sLogger.v("reset() ---> Enxit");
    }




    /**
     * release frees the old native player; the new one has no listeners until
     * setDataSourceInternal sets them.
     */
    public void renewMediaPlayer() {
        sLogger.v("renewMediaPlayer() ---> Enter  mMediaPlayer = " + mMediaPlayer);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setWakeMode(mContext,
                PowerManager.PARTIAL_WAKE_LOCK);
        mIsPreparing = false;
        mIsInitialized = false;
        sLogger.v("renewMediaPlayer() ---> Exit");
    }

    public void releasePlayer() {
        sLogger.v("releasePlayer() ---> Enter");
        if (mMediaPlayer != null) {
            // MediaPlayer.stop is called only once prepared, because stopping an idle player is an
            // illegal state.
            if (isInitialized()) {
                mMediaPlayer.stop();
            }
            sLogger.v("releasePlayer() ---> != null");
            mMediaPlayer.release();
            mMediaPlayer = null;
            mIsInitialized = false;
        }
        sLogger.v("releasePlayer() ---> Exit");
    }

    /**
     * Returning true marks the error handled, so MediaPlayer does not go on to call the completion
     * listener.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mIsInitialized = false;
            mIsPreparing = false;
            mDispatcher.sendMessage(mDispatcher.obtainMessage(1004, what, extra,
                    null));
            return true;
        }
    };

    MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }
    };

    /**
     * Posting 1003 leads handlePlayerEvent to call start.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            mIsInitialized = true;
            mIsPreparing = false;
            mDispatcher.sendMessage(mDispatcher.obtainMessage(1003));
        }
    };

    /**
     * The 30-second timed wake lock keeps the CPU up while 1002 listeners react; focus is then
     * given up.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // By acquiring a wake lock, we make sure that the CPU is running to
            // change the state
            mIsInitialized = false;
            mIsPreparing = false;
            mWakeLock.acquire(30000L);
            mDispatcher.sendMessage(mDispatcher.obtainMessage(1002));
            mAm.abandonAudioFocus(audioFocusListener);
        }
    };

    // Return true if a call is active, otherwise false.
    private boolean toastInCalling() {
        if (mPhoneCallStatus != TelephonyManager.CALL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }
    }

    public int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

   public Song getCurrSong(){return mCurrSong;}

    /**
     * Asks for lasting focus on the music stream; any result other than granted makes open skip
     * loading.
     */
    private boolean requestAudioFocus() {
        int result = mAm.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? true : false;
    }
}
