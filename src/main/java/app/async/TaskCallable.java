/*
 * Adapts an AsyncTask to Callable so its FutureTask calls doInBackground on the worker thread and
 * returns the result.
 */
package app.async;

import android.os.Binder;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {

    public final AsyncTask task;

    public TaskCallable(AsyncTask task) {
        this.task = task;
    }

    @Override
    public final Object call() {
        Objects.requireNonNull(task);
        Binder.flushPendingCommands();
        return task.doInBackground();
    }
}
