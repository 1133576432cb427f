/*
 * Runs call-recording downloads through okdownload and records each outcome in the app database.
 * startDownLoad checks storage permission and network, then hands off to DownLoadJobService or
 * DownLoadIntentService; these read the recordings that lack a local file, drop any whose CallUUID
 * is already in the shared static task map, and call downLoadFileQueue. That method puts each song
 * in the map, marks its row with status 1 and starts the batch in parallel. When each task ends,
 * the listener renames the file and writes status 0 with the file data, or writes status 2, then
 * removes the map entry and posts an EventBus event.
 */
package call.recorder.phone.recording.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import call.recorder.phone.recording.db.DBMediaController;
import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.AppUtil;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.Logger;
import call.recorder.phone.recording.utility.PermissionHelper;
import call.recorder.phone.recording.utility.SharedPreferencesUtil;
import call.recorder.phone.recording.utility.TimeUtil;
import call.recorder.phone.recording.utility.eventbus.DownLoadStartEvent;
import call.recorder.phone.recording.utility.eventbus.DownLoadTaskEndEvent;
import call.recorder.phone.recording.utility.eventbus.RefreshPageDataEvent;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * @class DownLoadManager
 */
@SuppressWarnings("all")
public class DownLoadManager {

    /**
     * Set once under the class lock in getInstance; volatile so other threads see the fully built
     * instance under double-checked locking.
     */
    private static volatile DownLoadManager mInstance;

    /**
     * 远程服务器上（文件URL）重命名成本地文件格式
     */
    private static HashMap<String, Song> mTaskMap = new HashMap<>();


    /**
     * Application context from getInstance, so the singleton holds no Activity.
     */
    private Context mContext;
    /**
     * Cached copy of the is_add_music_library preference, read in the constructor and again on
     * each startDownLoad so a change applies from the next run; addMusicLibrary checks it.
     */
    private boolean isAddMusicLibrary;


    private DownLoadManager(Context context) {
        this.mContext = context;
        isAddMusicLibrary = SharedPreferencesUtil.getBoolean("is_add_music_library", false);
    }


    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from building two instances. The context passed on
     * later calls is ignored.
     */
    public static DownLoadManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DownLoadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownLoadManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * 启动下载动作
     */
    public void startDownLoad() {
        /* 存储权限 */
        if (!PermissionHelper.hasPermissions(mContext, PermissionHelper.storage_permission)) {
            // Without storage permission nothing is queued and no row status changes.
            return;
        }

        /* 是否有网络可用 */
        if (!AppUtil.isNetAvailable(mContext)) {
            return;
        }

        isAddMusicLibrary = SharedPreferencesUtil.getBoolean("is_add_music_library", false);


        // On API 23 and up the request goes through JobIntentService.enqueueWork with job id 1;
        // below that the IntentService is started, and a failing startService is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* Android 6.0 以上使用任务调度的方式 */
            DownLoadJobService.enqueueWork(mContext, DownLoadJobService.class, 1, new Intent());
            return;
        }

        /* 启动后台下载动作 */
        try {
            Intent intent = new Intent(mContext, DownLoadIntentService.class);
            mContext.startService(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载到本地
     *
     * @param list    需要下载的文件列表
     * @param rootDir 路径
     */
    @SuppressWarnings({"unchecked", "checked"})
    protected final void downLoadFileQueue(List<Song> list, String rootDir) {
        Logger.e("downLoadFileQueue()  start...  " + mTaskMap.size());
        // An empty list returns before any event is posted, so a run whose songs were all filtered
        // out triggers no page refresh.
        if (list.size() <= 0) {
            return;
        }

        // One QueueSet for the whole batch: every task saves under rootDir and progress callbacks
        // come at most every 150 ms.
        DownloadContext.Builder builder = new DownloadContext.QueueSet()
                .setParentPath(rootDir)
                .setMinIntervalMillisCallbackProcess(150)
                .commit();


        for (int i = 0; i < list.size(); i++) {
            Song song = list.get(i);
            // Only the last song gets priority 10 and the rest get 1; with three songs, indexes 0
            // and 1 get 1 and index 2 gets 10. Both branches fetch RecordingUrl plus .mp3, save it
            // as CallUUID plus .mp3, and tag the task with the CallUUID so taskEnd can find the
            // song again.
            if (i == list.size() - 1) {
                DownloadTask task = new DownloadTask.Builder(song.RecordingUrl + ".mp3", rootDir, song.CallUUID + ".mp3")
                        .setPriority(10)
                        .build();
                task.setTag(song.CallUUID);
                builder.bindSetTask(task);
            } else {
                DownloadTask task = new DownloadTask.Builder(song.RecordingUrl + ".mp3", rootDir, song.CallUUID + ".mp3")
                        .setPriority(1)
                        .build();
                task.setTag(song.CallUUID);
                builder.bindSetTask(task);
            }

            // Entering the song in the map before the queue starts lets the services skip it on a
            // later run and lets taskEnd read it back for renaming.
            addLoadingTask(song);
            updateLoadStatue(song.CallUUID, 1); // 标记为下载中
        }

        // Posted after every song in the batch is marked 1, so pages that refresh on these events
        // read the new status.
        downLoadStart();

        // queueEnd fires once every task of this context has ended and only posts a page refresh;
        // the per-task bookkeeping lives in the listener passed to startOnParallel.
        builder.setListener(new DownloadContextListener() {
            @Override
            public void queueEnd(@NonNull DownloadContext context) {
                Logger.e("queueEnd" );
                downLoadEnd();
            }

            @Override
            public void taskEnd(@NonNull DownloadContext context, @NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, int remainCount) {
            }
        });



        DownloadContext downloadContext = builder.build();
        // Tasks run in parallel; only taskEnd does work, the other callbacks are empty.
        downloadContext.startOnParallel(new DownloadListener4WithSpeed() {


            @Override
            public void taskStart(@NonNull DownloadTask task) {
                // 任务启动
            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            }

            @Override
            public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
                // 正在下载
            }

            @Override
            public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
                // 下载结束
                Logger.e("taskEnd   " + task.getTag() + "    " + cause + "  realCause = " + (realCause != null ? realCause.toString() : null));
                // The tag is the CallUUID string set when the task was built, so String.valueOf
                // yields the same key used in the map and in the rec_uuid column.
                String tag = String.valueOf(task.getTag());

                try {
                    File file = task.getFile();
                    // Success needs both a COMPLETED cause and an existing file; every other end
                    // writes status 2 instead.
                    if (EndCause.COMPLETED.equals(cause) && file != null && file.exists()) {
                        // 重新文件名字
                        File newFile = resetFileName(getDoneTask(tag), file);
                        // If renaming returns null, the downloaded CallUUID.mp3 file is recorded
                        // instead, so the row still gets a path.
                        updateDB(task.getTag(), newFile == null ? file : newFile, 0);
                    } else {
                        updateLoadStatue(tag, 2);
                    }

                    // Removal must follow getDoneTask, because resetFileName needs the song from
                    // the map; removing first would pass it null and skip the rename.
                    removeDoneTask(task.getTag());

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("remove end task from map error : " + e.toString());
                    // Also removed when an exception is thrown, so the song does not stay in the
                    // map, where the services would keep skipping it on later runs.
                    removeDoneTask(task.getTag());

                } finally {
                    // Runs on every path, posting the row as it is now stored.
                    refreshUI(tag);
                }


            }
        });
        Logger.e("downLoadFileQueue()  end...");
    }


    // ========================================
    //          M  A  P      代码区域
    // ========================================


    /**
     * 获取正在下载的 Queue Set
     */
    public synchronized Set<String> getLoadingTaskSet() {
        // Returns the map's live key view, not a copy: it reflects later puts and removes, and the
        // lock covers only this call, not the caller's iteration.
        return mTaskMap.keySet();
    }


    /**
     * 完成下载的任务需要从map中移除掉
     */
    final synchronized void removeDoneTask(Object uuid) {
        try {
            mTaskMap.remove(uuid);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void addLoadingTask(Song song) {
        try {
            mTaskMap.put(song.CallUUID, song);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by CallUUID; null when no task for it is in the map.
     */
    final synchronized Song getDoneTask(Object uuid) {
        return mTaskMap.get(uuid);
    }


    /**
     * Builds one task whose file name comes from the call's start time, direction and channel
     * rather than the CallUUID; an already completed file passes without a new fetch, and any name
     * from the server response is ignored.
     */
    private DownloadTask createTask(Song song, String rootDir) {
        String mFormatTime = TimeUtil.formatTime(song.StartTime, "yyyy-MM-dd HH:mm:ss");
        String fileName = FileUtil.makeFileName(song.mPhoneIsIncoming, mFormatTime, "", song.mRecorderChannel, ".mp3");


        DownloadTask.Builder builder = new DownloadTask.Builder(song.RecordingUrl + ".mp3", rootDir, fileName);
        builder.setMinIntervalMillisCallbackProcess(100);
        builder.setPassIfAlreadyCompleted(true);
        builder.setWifiRequired(false);
        builder.setFilenameFromResponse(false);
        DownloadTask task = builder.build();
        task.setTag(song.CallUUID);


        return task;
    }


    /**
     * 重新修改文件名称
     *
     * @return the renamed file, or null on failure
     */
    final File resetFileName(Song song, File oldFile) {
        // The song supplies the start time, direction and channel; without it the caller keeps the
        // CallUUID name.
        if (song == null || oldFile == null) {
            return null;
        }

        try {
            String mFormatTime = TimeUtil.formatTime(song.StartTime, "yyyy-MM-dd HH:mm:ss");
            // The new name is built from the start time formatted as yyyy-MM-dd HH:mm:ss, the
            // incoming flag and the recorder channel, with .mp3 appended.
            String newFileName = FileUtil.makeFileName(song.mPhoneIsIncoming, mFormatTime, "", song.mRecorderChannel, ".mp3");

            String path = oldFile.getParent();
            // File.getParent gives the folder without a trailing separator, so one is added before
            // the name is joined on.
            if (!path.endsWith(File.separator)) {
                path = path + File.separator;
            }

            File newFile = new File(path + newFileName);
            // When the target name already exists, the fresh download is deleted and the existing
            // file is returned, so the row then points to that existing file.
            if (!newFile.exists()) {
                boolean rename = oldFile.renameTo(newFile);
                Logger.d("file has rename ---> rename = " + rename);
                if (!rename) {
                    return null;
                }
            } else {
                Logger.d("file has exists ---> need delete");
                oldFile.delete();
            }
            // Returned only when the rename happened or the target already exists; a failed
            // rename returns null so callers keep the downloaded file.
            return newFile;

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("resetFileName()  exception : " + e.toString());
        }
        return null;
    }


    /**
     * 写入数据库
     */
    final void updateDB(Object mCallUUID, File file, int onlineFileStatus) {
        try {
            Song song = null;
            // Registers the file with MediaStore first; the returned Uri, if any, is used to read
            // back the media row so its id can be stored as song_id.
            Uri insert = insertSystemDB(file.getAbsolutePath());
            if (insert != null) {
                song = DaoUtil.getSongByUri(mContext, insert);
            }

            ContentValues values = new ContentValues();
            values.put("file_url", file.getAbsolutePath());
            values.put("size", file.length());
            values.put("online_file_statue", onlineFileStatus);
            if (song != null) {
                values.put("song_id", song.mId);
            }
            // Updates the app's Song row whose rec_uuid equals the CallUUID; song_id is written
            // only when both the MediaStore insert and the lookup succeeded.
            boolean bl = DaoUtil.update(mContext, "Song", values, "rec_uuid=?", new String[]{String.valueOf(mCallUUID)});

            /* 写入音乐库 */
            if (bl && song != null) {
                // Reached only when the row update reported success and the media lookup returned
                // a song.
                addMusicLibrary(song);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the status column of the row with this rec_uuid; callers pass 1 when a song is
     * queued and 2 when a task ends without a usable file. Errors are logged and dropped.
     */
    final void updateLoadStatue(String mCallUUID, int onlineFileStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put("online_file_statue", onlineFileStatus);
            DaoUtil.update(mContext, "Song", values, "rec_uuid=?", new String[]{String.valueOf(mCallUUID)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Uri insertSystemDB(String path) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);
            // getContentUriForPath picks the audio table that matches the path; only the DATA
            // column is filled, and an exception yields null.
            Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(path);
            return mContext.getContentResolver().insert(contentUriForPath, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 写入音乐数据库中，需要判断系统文件夹是否隐藏
     */
    private void addMusicLibrary(Song song) {
        try {
            // updateSongFromDB runs only while the cached preference is false.
            if (!isAddMusicLibrary) {
                DBMediaController.getInstance(mContext).updateSongFromDB(song);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 通知刷新下载按钮 */
    private void downLoadStart() {
        // Called from downLoadFileQueue, which the services run on their worker thread.
        EventBus.getDefault().post(new DownLoadStartEvent());
        EventBus.getDefault().post(new RefreshPageDataEvent());
    }

    private void downLoadEnd() {
        EventBus.getDefault().post(new RefreshPageDataEvent());
    }


    /* 刷新下载条目 */
    final void refreshUI(String CallUUID) {
        // Reads the row again from the database so subscribers get the status and path that
        // taskEnd just wrote.
        Song song = DaoUtil.getSong(mContext, CallUUID);
        DownLoadTaskEndEvent endEvent = new DownLoadTaskEndEvent();
        endEvent.song = song;
        EventBus.getDefault().post(endEvent);
    }


    public void cancelAll() {
        if (mTaskMap != null && mTaskMap.size() < 0) {

        }
    }

}
