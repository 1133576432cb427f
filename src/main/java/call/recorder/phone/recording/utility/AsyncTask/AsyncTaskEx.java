package call.recorder.phone.recording.utility.AsyncTask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A small AsyncTask that runs on the executor it is given (see AsyncTaskThreadPool):
 * doInBackground on a pool thread, then onPostExecute on the main thread unless it was
 * cancelled.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    private final AtomicBoolean mCancelled = new AtomicBoolean();

    private final FutureTask<Result> mFuture = new FutureTask<Result>(new Callable<Result>() {
        @Override
        public Result call() {
            // No params are handed over: the pool starts tasks without any (an empty Params[]
            // can't be made here, and an Object[] would fail the subclass's cast).
            final Result result = doInBackground((Params[]) null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        onPostExecute(result);
                    }
                }
            });
            return result;
        }
    }) {
        @Override
        protected void done() {
            try {
                get();
            } catch (InterruptedException ignored) {
            } catch (CancellationException ignored) {
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
            }
        }
    };

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Stops a task that has not run yet; a running one is interrupted if mayInterruptIfRunning.
     * Either way onPostExecute is not called.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    final void executeOnExecutor(Executor executor) {
        executor.execute(mFuture);
    }

    final boolean isFinished() {
        return mFuture.isDone();
    }
}
