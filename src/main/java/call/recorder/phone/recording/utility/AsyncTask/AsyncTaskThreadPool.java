package call.recorder.phone.recording.utility.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs AsyncTaskEx tasks on a pool that grows to its maximum before queueing (ScalingQueue) and
 * lets idle threads end after keepAliveSeconds.
 */
public class AsyncTaskThreadPool {

    private final ThreadPoolExecutor mExecutor;
    private final List<AsyncTaskEx<?, ?, ?>> mTasks = new ArrayList<>();

    public AsyncTaskThreadPool() {
        this(2, 4, 10);
    }

    public AsyncTaskThreadPool(int corePoolSize, int maximumPoolSize, int keepAliveSeconds) {
        ScalingQueue<Runnable> queue = new ScalingQueue<>();
        mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds,
                TimeUnit.SECONDS, queue, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // The queue refused it because the pool is at its maximum: queue it after all.
                try {
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        mExecutor.allowCoreThreadTimeOut(true);
        queue.setThreadPoolExecutor(mExecutor);
    }

    public void executeAsyncTask(AsyncTaskEx<?, ?, ?> task) {
        synchronized (mTasks) {
            // Finished tasks are dropped here so the list only holds pending and running ones.
            Iterator<AsyncTaskEx<?, ?, ?>> it = mTasks.iterator();
            while (it.hasNext()) {
                if (it.next().isFinished()) {
                    it.remove();
                }
            }
            mTasks.add(task);
        }
        task.executeOnExecutor(mExecutor);
    }

    public void cancelAllTasks(boolean mayInterruptIfRunning) {
        synchronized (mTasks) {
            for (AsyncTaskEx<?, ?, ?> task : mTasks) {
                task.cancel(mayInterruptIfRunning);
            }
            mTasks.clear();
        }
    }
}
