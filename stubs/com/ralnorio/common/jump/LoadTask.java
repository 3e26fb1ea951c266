// Stand-in for the Bralavo/MP ad SDK's background task: prepare, execute, release, with a state listener.
package com.ralnorio.common.jump;

public abstract class LoadTask {
    public interface TaskListener {
        void onStateChanged(int state);
    }

    public static class TaskState {
        public static final int STATE_RUNNING = 1;
        public static final int STATE_FINISHED = 2;
    }

    public abstract void prepare();

    public abstract void execute();

    public abstract void release();
}
