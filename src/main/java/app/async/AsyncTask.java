/*
 * Runs doInBackground once on a new thread through a FutureTask and hands the outcome to the main
 * thread. When the future completes, its done() posts either the result or the caught exception to
 * the shared MainHandler, which calls onPostExecute or onError on the main looper. The cancelled
 * flag is read twice: on the completing thread before posting, and on the main thread before
 * onPostExecute. A cancel that lands after posting therefore still drops the result.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask<Progress, Result> {

    /**
     * Set by cancel() before the future is cancelled; it is atomic because both the worker thread
     * and the main thread read it.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();

    public static final Handler mainHandler = new MainHandler();

    public FutureTask<Result> future;

    public AsyncTask() {
        Callable<Result> callable = new TaskCallable(this);
        // done() runs on whichever thread completes the future: the worker after call() returns,
        // or the caller of cancel().
        future = new FutureTask<Result>(callable) {
            @Override
            public void done() {
                super.done();
                try {
                    AsyncTask<Progress, Result> task = AsyncTask.this;
                    // Never blocks here because the future is complete. A doInBackground failure
                    // is rethrown as ExecutionException and a cancellation as
                    // CancellationException, and both land in the catch, so a cancelled task
                    // reaches onError.
                    Result result = get();
                    boolean cancelled = task.cancelled.get();
                    if (!cancelled)
                        mainHandler.obtainMessage(MainHandler.MSG_POST_RESULT, new AsyncResult<>(task, result)).sendToTarget();
                } catch (Exception e) {
                    mainHandler.obtainMessage(MainHandler.MSG_ERROR, new AsyncResult<Result>(AsyncTask.this, e)).sendToTarget();
                }
            }
        };
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public void execute() {
        // A FutureTask runs at most once, so a second execute starts a thread that returns without
        // calling doInBackground.
        new Thread(future).start();
    }

    public abstract Result doInBackground();

    public void onError(Exception exception) {
    }

    public void onPostExecute(Result result) {
    }

    public static class AsyncResult<Data> {

        public AsyncTask task;

        public Data data;

        public Exception error;

        public AsyncResult(AsyncTask task, Data data) {
            this.task = task;
            this.data = data;
        }

        public AsyncResult(AsyncTask task, Exception error) {
            this.task = task;
            this.error = error;
        }
    }

    public static class MainHandler extends Handler {

        private static final int MSG_POST_RESULT = 1;

        private static final int MSG_POST_PROGRESS = 2;

        private static final int MSG_ERROR = 3;

        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            AsyncResult<?> result = (AsyncResult<?>) msg.obj;
            switch (msg.what) {
                case MSG_POST_RESULT:
                    AsyncTask task = result.task;
                    boolean cancelled = task.cancelled.get();
                    if (!cancelled)
                        task.onPostExecute(result.data);
                    break;
                case MSG_POST_PROGRESS:
                    task = result.task;
                    Objects.requireNonNull(task);
                    break;
                case MSG_ERROR:
                    task = result.task;
                    task.onError(result.error);
                    break;
            }
        }
    }
}
