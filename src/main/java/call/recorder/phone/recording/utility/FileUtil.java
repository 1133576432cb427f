package call.recorder.phone.recording.utility;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Where recordings, downloads, logs and temp files live, and the file operations on them.
 */
public class FileUtil {

    // Default folder of the recordings (user may choose another: pref "save_audio_file_path").
    public static final String RECORDS_SAVE_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CallRecorder";

    public static String getSaveFilePath(Context context) {
        return SharedPreferencesUtil.getString("save_audio_file_path", RECORDS_SAVE_DIR);
    }

    /**
     * The recorder's log file (in the app's files folder).
     */
    public static String getLogPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "log" + File.separator
                + "call_recorder.log";
    }

    public static void deleteLogFile(String path) {
        deleteFile(path);
    }

    public static boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * bytes as text, e.g. 1536 gives "1.5KB".
     */
    public static String getFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024f * 1024f * 1024f));
    }

    /**
     * Moves src to destPath (rename, else copy and delete).
     */
    public static boolean moveFile(File src, String destPath) {
        if (src == null || !src.exists() || TextUtils.isEmpty(destPath)) {
            return false;
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            dest.delete();
            return false;
        }
        src.delete();
        return true;
    }

    /**
     * Recording file name "<incoming>c<yyyyMMddHHmmss>n<number>_<channel><ext>", the form that
     * ReInstallAppInitializationUtil parses back; date is TimeUtil.formatTime's output.
     */
    public static String makeFileName(int incoming, String date, String number, int channel, String ext) {
        return incoming + "c" + date + "n" + number + "_" + channel + ext;
    }

    /**
     * The recordings root, ending with a separator.
     */
    public static String getDefaultPath() {
        return RECORDS_SAVE_DIR + File.separator;
    }

    /**
     * Folder of the recordings downloaded from the server (inside the recordings root, so the
     * reinstall scan finds them).
     */
    public static String getDownLoadPath(Context context) {
        String path = getDefaultPath() + "DownLoadAudio" + File.separator;
        new File(path).mkdirs();
        return path;
    }

    /**
     * Temp folder for editing, ending with a separator.
     */
    public static String getTempSaveDirectory(Context context) {
        File dir = context.getCacheDir();
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
