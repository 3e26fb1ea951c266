// Stand-in for the native-ad/app-wall SDK's task base (nativesdk BaseTask): a task's run state.
package nativesdk.ad.common.task.base;

public abstract class BaseTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    protected Status status = Status.PENDING;

    public Status getStatus() {
        return status;
    }

    public void cancel(boolean mayInterrupt) {
        status = Status.FINISHED;
    }
}
