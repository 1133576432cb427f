package call.recorder.phone.recording.crop;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.crop.util.EditAudioFileManager;
import call.recorder.phone.recording.crop.util.EditDialogController;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Constants;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.Utils;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The crop screen: decodes a recording with SoundFile, shows its waveform and a frame selection
 * (two seek bars), and runs trim, remove, cut, copy and paste on it. Each edit writes a temp .m4a
 * that is decoded again and becomes the audio the next edit works on. Saving copies the current
 * temp file to a "Cut_" file in the external storage root (where the reinstall scan looks for
 * edits) and stores it as an edited recording (channel 4), which lists it on the Edited page.
 * recordlist sends the Song as "audio_file", acr as "record_audio_obj"; both send false for the
 * edit-mode flag, and the screen has only this one mode.
 */
public class EditAudioActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final int MSG_LOADED = 1;
    private static final int MSG_EDITED = 2;
    private static final int MSG_SAVE_NAME = 3;

    private Song mSong;
    private SoundFile mSoundFile;
    private String mWorkFile;
    private final List<File> mTempFiles = new ArrayList<>();
    private int mEditCount;
    private WaveformView mWaveform;
    private SeekBar mStartBar, mEndBar;
    private TextView mSelectionText;
    private View mLoading;
    private final EditDialogController mDialogController = new EditDialogController();

    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case MSG_LOADED:
                    onLoaded((SoundFile) msg.obj, msg.getData().getString("path"));
                    break;
                case MSG_EDITED:
                    onEdited(msg.arg1, (File) msg.obj);
                    break;
                case MSG_SAVE_NAME:
                    saveEditedFile((String) msg.obj);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_audio);
        mSong = getIntent().getParcelableExtra(EditAudioFileManager.KEY_AUDIO);
        if (mSong == null) {
            mSong = getIntent().getParcelableExtra(Constants.KEY_AUDIO);
        }
        if (mSong == null || !FileUtil.fileIsExists(mSong.mUrl)) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(mSong.mDisplayName);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mWaveform = findViewById(R.id.edit_waveform);
        mSelectionText = findViewById(R.id.edit_selection_text);
        mLoading = findViewById(R.id.edit_loading);
        mStartBar = findViewById(R.id.edit_start_bar);
        mEndBar = findViewById(R.id.edit_end_bar);
        mStartBar.setOnSeekBarChangeListener(this);
        mEndBar.setOnSeekBarChangeListener(this);
        for (int id : new int[]{R.id.edit_trim_btn, R.id.edit_remove_btn, R.id.edit_cut_btn,
                R.id.edit_copy_btn, R.id.edit_paste_btn, R.id.edit_save_btn}) {
            findViewById(id).setOnClickListener(this);
        }
        // The copied selection (the temp copy file) is kept across editor sessions for paste.
        EditAudioFileManager.getInstance().setInitialFile(mSong.mUrl);
        EditAudioFileManager.getInstance().setCurrentEditType(EditAudioFileManager.EDIT_DEFAULT);
        load(mSong.mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        for (File file : mTempFiles) {
            file.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // An edit that was not saved asks first; its "Yes" finishes the screen.
        if (mSoundFile != null && !TextUtils.equals(mWorkFile, mSong.mUrl)) {
            mDialogController.showSaveFileTipDialog(this);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Decodes path off the main thread; MSG_LOADED brings the SoundFile back, or null when the
     * file can't be decoded (SoundFile refuses files under 800 bytes and files with no audio).
     */
    private void load(final String path) {
        mLoading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoundFile soundFile = null;
                try {
                    soundFile = SoundFile.create(path, null, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = mHandler.obtainMessage(MSG_LOADED, soundFile);
                msg.getData().putString("path", path);
                msg.sendToTarget();
            }
        }, "EditAudio-load").start();
    }

    private void onLoaded(SoundFile soundFile, String path) {
        mLoading.setVisibility(View.GONE);
        if (soundFile == null) {
            if (mSoundFile == null) {
                Toast.makeText(this, R.string.edit_load_failed, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // An edit whose result can't be read back (for example one that leaves nothing)
                // is refused, and the audio before it stays current.
                Toast.makeText(this, R.string.edit_failed, Toast.LENGTH_SHORT).show();
                EditAudioFileManager.getInstance().setCurrentEditType(EditAudioFileManager.EDIT_ERROR);
            }
            return;
        }
        mSoundFile = soundFile;
        mWorkFile = path;
        mWaveform.setGains(soundFile.getFrameGains());
        mStartBar.setMax(soundFile.getNumFrames());
        mEndBar.setMax(soundFile.getNumFrames());
        mStartBar.setProgress(0);
        mEndBar.setProgress(soundFile.getNumFrames());
        updateSelection();
    }

    @Override
    public void onClick(View v) {
        if (mSoundFile == null || mLoading.getVisibility() == View.VISIBLE) {
            return;
        }
        int id = v.getId();
        if (id == R.id.edit_save_btn) {
            if (TextUtils.equals(mWorkFile, mSong.mUrl)) {
                Toast.makeText(this, R.string.edit_nothing_to_save, Toast.LENGTH_SHORT).show();
                return;
            }
            mDialogController.showSaveDialog(this, Constants.PREF_SAVE_LABEL + mSong.mDisplayName,
                    mHandler.obtainMessage(MSG_SAVE_NAME));
        } else if (id == R.id.edit_paste_btn
                && TextUtils.isEmpty(EditAudioFileManager.getInstance().getTempCopyFile())) {
            Toast.makeText(this, R.string.edit_paste_refused, Toast.LENGTH_SHORT).show();
        } else {
            edit(id);
        }
    }

    /**
     * Runs one SoundFile edit on the selection off the main thread. The result code (the
     * EditAudioFileManager.EDIT_TYPE_* values, or EDIT_ERROR when it throws) comes back in
     * MSG_EDITED with the file it wrote.
     */
    private void edit(final int buttonId) {
        final SoundFile soundFile = mSoundFile;
        final int start = mStartBar.getProgress();
        final int end = mEndBar.getProgress();
        final int all = soundFile.getNumFrames();
        final File out = new File(FileUtil.getTempSaveDirectory(this) + "edit_" + mEditCount++ + ".m4a");
        mTempFiles.add(out);
        mLoading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    if (buttonId == R.id.edit_trim_btn) {
                        result = soundFile.trimFile(out, start, end);
                    } else if (buttonId == R.id.edit_remove_btn) {
                        result = soundFile.removeMiddleFile(out, 0, start, end, all);
                    } else if (buttonId == R.id.edit_cut_btn) {
                        result = soundFile.cutFile(EditAudioActivity.this, out, 0, start, end, all);
                    } else if (buttonId == R.id.edit_copy_btn) {
                        result = soundFile.copyFile(EditAudioActivity.this, start, end);
                    } else {
                        result = soundFile.pasteFile(EditAudioActivity.this, out, start, all);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = EditAudioFileManager.EDIT_ERROR;
                }
                mHandler.obtainMessage(MSG_EDITED, result, 0, out).sendToTarget();
            }
        }, "EditAudio-edit").start();
    }

    private void onEdited(int result, File out) {
        mLoading.setVisibility(View.GONE);
        EditAudioFileManager.getInstance().setCurrentEditType(result);
        switch (result) {
            case EditAudioFileManager.EDIT_TYPE_COPY:
                Toast.makeText(this, R.string.edit_copied, Toast.LENGTH_SHORT).show();
                break;
            case EditAudioFileManager.EDIT_TYPE_CUT:
            case EditAudioFileManager.EDIT_TYPE_PASTE:
            case EditAudioFileManager.EDIT_TYPE_TRIM:
            case EditAudioFileManager.EDIT_TYPE_REMOVE_MIDDLE:
                load(out.getPath());
                break;
            case EditAudioFileManager.EDIT_TYPE_DIFFERENT_FORMAT:
                Toast.makeText(this, R.string.edit_paste_refused, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.edit_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Moves the edited audio to "Cut_<name>.m4a" and stores it as an edited recording of the same
     * call. The media scan adds it to MediaStore (where the reinstall scan finds it), and its
     * MediaStore id becomes the row's song_id, which acr matches rows by.
     */
    private void saveEditedFile(String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.empty_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!name.startsWith(Constants.PREF_SAVE_LABEL)) {
            name = Constants.PREF_SAVE_LABEL + name;
        }
        File dest = new File(Environment.getExternalStorageDirectory(), name + ".m4a");
        if (dest.exists()) {
            Toast.makeText(this, R.string.edit_name_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        File work = new File(mWorkFile);
        mTempFiles.remove(work);
        if (!FileUtil.moveFile(work, dest.getPath())) {
            Toast.makeText(this, R.string.edit_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Song song = new Song();
        song.mUrl = dest.getPath();
        song.mDisplayName = name;
        song.mTrack = name;
        song.mSize = dest.length();
        song.RecordingDuration = (int) ((long) mSoundFile.getNumSamples() * 1000 / mSoundFile.getSampleRate());
        song.mDateAdded = System.currentTimeMillis() / 1000;
        song.mDateModified = song.mDateAdded;
        song.mPhoneIsIncoming = mSong.mPhoneIsIncoming;
        song.mPhoneNumber = mSong.mPhoneNumber;
        song.mContactName = mSong.mContactName;
        song.mPhotoId = mSong.mPhotoId;
        song.mIsEdited = 1;
        song.mRecorderChannel = 4;
        song.mIsCropEnable = 0;
        if (!DaoUtil.save(this, song)) {
            Toast.makeText(this, R.string.edit_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final Context appContext = getApplicationContext();
        MediaScannerConnection.scanFile(appContext, new String[]{song.mUrl}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri != null) {
                            ContentValues values = new ContentValues();
                            values.put("song_id", ContentUris.parseId(uri));
                            DaoUtil.update(appContext, "Song", values, "file_url=?", new String[]{path});
                        }
                    }
                });
        EventBus.getDefault().post(new RefreshPageDataEvent());
        Toast.makeText(this, R.string.edit_saved, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The selection never turns around: moving one end past the other pushes that one along.
        if (seekBar == mStartBar && progress > mEndBar.getProgress()) {
            mEndBar.setProgress(progress);
        } else if (seekBar == mEndBar && progress < mStartBar.getProgress()) {
            mStartBar.setProgress(progress);
        }
        updateSelection();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void updateSelection() {
        if (mSoundFile == null) {
            return;
        }
        mWaveform.setSelection(mStartBar.getProgress(), mEndBar.getProgress());
        mSelectionText.setText(getString(R.string.edit_selection, frameTime(mStartBar.getProgress()),
                frameTime(mEndBar.getProgress()), frameTime(mSoundFile.getNumFrames())));
    }

    private String frameTime(int frame) {
        return Utils.formatDuration((int) ((long) frame * mSoundFile.getSamplesPerFrame() * 1000
                / mSoundFile.getSampleRate()));
    }
}
