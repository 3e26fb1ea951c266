// Stand-in for the Bralavo/MP ad SDK's task runner (com.ralnorio.common.jump/log.task.TaskExecutor): runs tasks on one background thread.
package com.ralnorio.common.jump;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bralavo-task");
        t.setDaemon(true);
        return t;
    });
    private static final TaskExecutor instance = new TaskExecutor(null);

    public TaskExecutor(Context context) {
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable r) {
        pool.execute(r);
    }

    public void submit(final LoadTask task, final LoadTask.TaskListener listener) {
        pool.execute(() -> {
            listener.onStateChanged(LoadTask.TaskState.STATE_RUNNING);
            task.prepare();
            task.execute();
            task.release();
            listener.onStateChanged(LoadTask.TaskState.STATE_FINISHED);
        });
    }
}
