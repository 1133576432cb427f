package call.recorder.phone.recording.download;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import call.recorder.phone.recording.db.DaoUtil;
import call.recorder.phone.recording.entity.Song;
import call.recorder.phone.recording.utility.FileUtil;
import call.recorder.phone.recording.utility.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * @class DownLoadJobService
 *
 * 任务调度框架： {@link android.app.job.JobService} 用于版本号 21 以上
 * 而 使用 {@link android.support.v4.app.JobIntentService} 可以兼容所有版本
 * <p>
 * --------------------------------------------------------------------------------
 * Under the hood, {@link JobIntentService} uses {@link android.app.job.JobScheduler}.
 * Beginning with {@link android.os.Build.VERSION_CODES#O}, when running on Android 8.0 (API level
 * 26) or higher, jobs are dispatched to JobScheduler. On earlier versions of the platform,
 * an internal implementation based on {@link android.content.Context#startService(Intent)}
 * is used.
 * --------------------------------------------------------------------------------
 */
public class DownLoadJobService extends JobIntentService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    // This describes what will happen when service is triggered
    @Override
    protected final void onHandleWork(@NonNull Intent intent) {
        // Shares the filtering steps of DownLoadIntentService; startDownLoad routes here on API 23
        // and above.
        Logger.e("onHandleWork()");

        /* 查询==下载队列==中，需要下载的文件 */
        List<Song> mergeNoneFileList = DaoUtil.getMergeNoneFileList(this);
        // A null or empty list means nothing needs a local file, so no queue is built and no start
        // event is posted.
        if (mergeNoneFileList != null && mergeNoneFileList.size() > 0) {
            Logger.e("merge = " + mergeNoneFileList.size());

            // Keys are CallUUIDs of tasks already queued and not yet ended.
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
                // With nothing in flight, every song in the list is queued.
                downLoadList.addAll(mergeNoneFileList);
            }

            /* 下载数据列表 */
            DownLoadManager.getInstance(this).downLoadFileQueue(downLoadList, FileUtil.getDownLoadPath(this));

        }
    }
}
