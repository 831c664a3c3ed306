/*
 * Executor that, for thread 0, posts each command to the main thread's queue so it runs later on
 * that thread. For any other value, the command is dropped and never runs.
 */
package shared;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutor implements Executor {

    private final int thread;

    public TaskExecutor(int thread) {
        this.thread = thread;
    }

    @Override
    public void execute(Runnable command) {
        if (thread == 0) new Handler(Looper.getMainLooper()).post(command); // the callbacks touch views
    }
}
