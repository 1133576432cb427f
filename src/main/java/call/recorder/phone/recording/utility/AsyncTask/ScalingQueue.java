package call.recorder.phone.recording.utility.AsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Work queue that refuses items unless an idle thread can take them. A ThreadPoolExecutor then
 * grows toward its maximum pool size instead of queueing.
 */
public class ScalingQueue<T> extends LinkedBlockingQueue<T> {

    private static final long serialVersionUID = 2868771663367097439L;
    private ThreadPoolExecutor executor;

    public ScalingQueue() {
        super();
    }

    public ScalingQueue(int capacity) {
        super(capacity);
    }

    public void setThreadPoolExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    /**
     * setThreadPoolExecutor must be called first, or this throws NullPointerException. When it
     * returns false and the pool is at its maximum, the executor's rejection handler runs.
     */
    @Override
    public boolean offer(T runnable) {
        // We try to make sure we don't have more queued items than threads to
        // process them.
        return executor.getActiveCount() + super.size() < executor.getPoolSize() &&
                super.offer(runnable);
    }
}
