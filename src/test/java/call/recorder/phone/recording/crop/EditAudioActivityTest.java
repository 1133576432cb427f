package call.recorder.phone.recording.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.crop.util.EditAudioFileManager;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Constants;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.recordlist.RecordListTestSupport;
import call.recorder.phone.recording.utility.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The crop editor over a 4 s stereo WAV recording. Robolectric's codec shadows stand in for the
 * device's: they hand PCM through unchanged, so the written .m4a holds the kept samples.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditAudioActivityTest {
    private static final int RATE = 8000;
    private static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    private Application app;
    private File input;
    private Song song;
    private EditAudioActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RecordListTestSupport.setUp();
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(8192, 8192,
                (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, passThrough);
        ShadowMediaCodec.addDecoder(AAC, passThrough);
        ShadowMediaCodec.addEncoder(AAC, passThrough);

        byte[] pcm = new byte[4 * RATE * 4];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i * 7);
        }
        input = new File(Environment.getExternalStorageDirectory(), "1c20240105123000n555_2.wav");
        input.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(input)) {
            out.write(WAVHeader.getWAVHeader(RATE, 2, pcm.length / 4));
            out.write(pcm);
        }
        addTrack(input, MediaFormat.MIMETYPE_AUDIO_RAW, pcm);
        song = new Song();
        song.mUrl = input.getPath();
        song.mDisplayName = "Call_1";
        song.mPhoneNumber = "555";
        song.RecordingDuration = 4000;
        DaoUtil.save(app, song);
    }

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
        RecordListTestSupport.resetSingletons();
    }

    private static void addTrack(File file, String mime, byte[] pcm) {
        MediaFormat format = MediaFormat.createAudioFormat(mime, RATE, 2);
        format.setLong(MediaFormat.KEY_DURATION, pcm.length / 4 * 1000000L / RATE);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, pcm);
    }

    /** Opens the editor with the extras recordlist (or acr) sends. */
    private void open(String songKey, String modeKey) throws Exception {
        Intent intent = new Intent(app, EditAudioActivity.class)
                .putExtra(songKey, song)
                .putExtra(modeKey, false);
        activity = Robolectric.buildActivity(EditAudioActivity.class, intent).setup().get();
        waitForLoad();
    }

    private void waitForLoad() throws Exception {
        RecordListTestSupport.waitUntil(() -> activity.findViewById(R.id.edit_loading).getVisibility() == View.GONE);
    }

    /** Lets the edit thread finish; its result then waits on the main looper. */
    private static void waitForEditThread() throws Exception {
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("EditAudio-edit"))) {
            Thread.sleep(10);
        }
    }

    private SeekBar bar(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void trimmedCopyIsSavedShorterAndListedAsEdited() throws Exception {
        open(EditAudioFileManager.KEY_AUDIO, EditAudioFileManager.KEY_EDIT_MODE_BY_SOUNDFILE);
        assertEquals(32, bar(R.id.edit_end_bar).getMax());  // 32000 samples in 1024-sample frames
        bar(R.id.edit_end_bar).setProgress(16);
        activity.findViewById(R.id.edit_trim_btn).performClick();
        waitForEditThread();
        // The editor reads its result back in; the extractor stand-in gets the frames it wrote.
        File trimmed = new File(FileUtil.getTempSaveDirectory(app) + "edit_0.m4a");
        byte[] written = Files.readAllBytes(trimmed.toPath());
        int mdat = new String(written, "ISO-8859-1").indexOf("mdat") + 4;
        addTrack(trimmed, AAC, Arrays.copyOfRange(written, mdat, written.length));
        waitForLoad();

        activity.findViewById(R.id.edit_save_btn).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        rename.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File saved = new File(Environment.getExternalStorageDirectory(), "Cut_Call_1.m4a");
        assertTrue(saved.exists());
        assertTrue(saved.length() < input.length() * 0.6);
        List<Song> edited = DaoUtil.getEditedSongList(app);
        assertEquals(1, edited.size());
        assertEquals(saved.getPath(), edited.get(0).mUrl);
        assertEquals(4, edited.get(0).mRecorderChannel);
        // 16 frames (2048 ms) kept, plus the two 1024-sample frames the encoder is fed past the end
        assertEquals(2048 + 256, edited.get(0).RecordingDuration);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCutThatLeavesNothingIsRefused() throws Exception {
        open(Constants.KEY_AUDIO, Constants.KEY_EDIT_MODE_BY_SOUND_FILE);
        activity.findViewById(R.id.edit_cut_btn).performClick();
        waitForEditThread();
        waitForLoad();

        assertEquals(app.getString(R.string.edit_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(EditAudioFileManager.EDIT_ERROR, EditAudioFileManager.getInstance().getCurrentEditType());
        assertEquals(32, bar(R.id.edit_end_bar).getMax());
        activity.findViewById(R.id.edit_save_btn).performClick();
        assertEquals(app.getString(R.string.edit_nothing_to_save), ShadowToast.getTextOfLatestToast());
        assertTrue(DaoUtil.getEditedSongList(app).isEmpty());
    }
}
