package call.recorder.phone.recording.utility.AsyncTask;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncTaskThreadPoolTest {

    private static void waitUntilFinished(AsyncTaskEx<?, ?, ?> task) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!task.isFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(task.isFinished());
    }

    @Test
    public void taskRunsInBackgroundAndDeliversResultOnMainThread() throws Exception {
        final AtomicReference<String> delivered = new AtomicReference<>();
        final AtomicBoolean onMainThread = new AtomicBoolean();
        final Thread mainThread = Thread.currentThread();
        AsyncTaskEx<Void, Void, String> task = new AsyncTaskEx<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                return Thread.currentThread() == mainThread ? "main" : "background";
            }

            @Override
            public void onPostExecute(String result) {
                onMainThread.set(Thread.currentThread() == mainThread);
                delivered.set(result);
            }
        };

        new AsyncTaskThreadPool().executeAsyncTask(task);
        waitUntilFinished(task);
        ShadowLooper.idleMainLooper();

        assertEquals("background", delivered.get());
        assertTrue(onMainThread.get());
    }

    @Test
    public void cancelAllTasksStopsRunningAndQueuedTasks() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final AtomicBoolean interrupted = new AtomicBoolean();
        final AtomicBoolean queuedRan = new AtomicBoolean();
        final AtomicBoolean posted = new AtomicBoolean();
        AsyncTaskEx<Void, Void, String> running = new AsyncTaskEx<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                started.countDown();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    interrupted.set(true);
                }
                return "running";
            }

            @Override
            public void onPostExecute(String result) {
                posted.set(true);
            }
        };
        AsyncTaskEx<Void, Void, String> queued = new AsyncTaskEx<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                queuedRan.set(true);
                return "queued";
            }

            @Override
            public void onPostExecute(String result) {
                posted.set(true);
            }
        };

        AsyncTaskThreadPool pool = new AsyncTaskThreadPool(1, 1, 10);
        pool.executeAsyncTask(running);
        pool.executeAsyncTask(queued);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        pool.cancelAllTasks(true);
        waitUntilFinished(running);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();

        assertTrue(running.isCancelled());
        assertTrue(interrupted.get());
        assertFalse(queuedRan.get());
        assertFalse(posted.get());
    }
}
