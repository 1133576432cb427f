/*
 * Handles okdownload callbacks for tasks tagged with a CallUUID: taskStart logs the tag and task
 * id, and taskEnd records the outcome through the manager field. A COMPLETED cause with an
 * existing file leads to a rename and a status 0 write with the file's path and size; any other
 * end writes status 2. The map entry is removed after the song is looked up for renaming, and the
 * UI refresh runs last on every path.
 */
package call.recorder.phone.recording.download;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import call.recorder.phone.recording.utility.Logger;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Listener with the same end handling as the inline one in downLoadFileQueue, delegating each
 * step to a DownLoadManager.
 */
class DownLoadTaskListener extends DownloadListener4WithSpeed {

    /**
     * Must be set before any task ends, since taskEnd calls it with no null check.
     */
    DownLoadManager manager;

    @Override
    public void taskStart(@NonNull DownloadTask task) {
        // 任务启动
        Logger.e("taskStart   " + task.getTag() + "    " + task.getId());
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
        Logger.e("taskEnd   " + task.getTag() + "    " + task.getId() + "   endCause = " + cause);
        // String.valueOf turns the CallUUID tag into the key used for the map lookup, the status
        // update and the refresh.
        String tag = String.valueOf(task.getTag());

        try {
            File file = task.getFile();
            if (EndCause.COMPLETED.equals(cause) && file != null && file.exists()) {

                // 重新文件名字
                File newFile = manager.resetFileName(manager.getDoneTask(tag), file);
                // Falls back to the original file when resetFileName returns null, so a failed
                // rename still records a path.
                manager.updateDB(task.getTag(), newFile == null ? file : newFile, 0);

            } else {
                manager.updateLoadStatue(tag, 2);
            }

            // Removal follows getDoneTask; reversing them would give resetFileName a null song and
            // keep the CallUUID name.
            manager.removeDoneTask(task.getTag());

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("remove end task from map error : " + e.toString());
            manager.removeDoneTask(task.getTag());

        } finally {
            // Runs whether or not an exception was thrown, posting the stored row to subscribers.
            manager.refreshUI(tag);
        }

    }
}
