package call.recorder.phone.recording.download;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * @class DownLoadIntentService
 * <p>
 * ------------------------------------------------------------------------------
 * IntentService is an {@link android.app.Service} subclass for handling asynchronous
 * requests (expressed as {@link android.content.Intent}s) on demand. Clients send requests through
 * {@link android.content.Context#startService(android.content.Intent)} calls;
 * the service is started as needed, handles each Intent in turn using a
 * worker thread, and stops itself when it runs out of work.
 * <p>
 * <p>All requests are handled on a single worker thread -- they may take as
 * long as necessary (and will not block the application's main loop), but
 * only one request will be processed at a time.
 * <p>
 * ------------------------------------------------------------------------------
 */
public class DownLoadIntentService extends IntentService {

    public DownLoadIntentService() {
        super("DownLoadIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Runs on the worker thread: queues the recordings that still need a local file.
     *
     * @param intent the start request
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Runs on the single worker thread, one start request at a time, so two requests here
        // never filter against the in-flight set at the same moment.
        Logger.e("onHandleIntent()");

        /* 查询==下载队列==中，需要下载的文件 */
        List<Song> mergeNoneFileList = DaoUtil.getMergeNoneFileList(this);
        // A null or empty list means nothing is waiting for a local file, so no download queue is
        // built and no start event is posted.
        if (mergeNoneFileList != null && mergeNoneFileList.size() > 0) {
            Logger.e("merge = " + mergeNoneFileList.size());

            // Keys are CallUUIDs; downLoadFileQueue adds each queued song here, and
            // removeDoneTask drops it once its task ends.
            Set<String> downLoadFileNameList = DownLoadManager.getInstance(this).getLoadingTaskSet();
            List<Song> downLoadList = new ArrayList<>();

            /* 已经在下载任务中了，则不需要再下载了 */
            if (downLoadFileNameList != null && downLoadFileNameList.size() > 0) {
                for (Song song : mergeNoneFileList) {
                    if (downLoadFileNameList.contains(song.CallUUID)) {
                        Logger.e("已经在下载任务中了  " + song.CallUUID);
                        continue;
                    }
                    downLoadList.add(song);
                }
            } else {
                // With no task in flight, every song in the list is queued.
                downLoadList.addAll(mergeNoneFileList);
            }

            /* 下载数据列表 */
            DownLoadManager.getInstance(this).downLoadFileQueue(downLoadList, FileUtil.getDownLoadPath(this));
        }
    }
}
