/*
 * One work item on its way through a Worker: the started work's future, the result it gave, and
 * done, settled by onWorkFinished with whether the item needs to run again (a retry result).
 */
package work;

import androidx.work.ListenableWorker;

import futures.ResultFuture;

import model.WorkItem;

public final class WorkerWrapper {
    public static final String TAG = "WorkerWrapper";

    public final WorkItem workSpec;
    public final Worker worker;
    public final ResultFuture done = new ResultFuture();
    public volatile ResultFuture started;
    public volatile ListenableWorker.Result result;

    public WorkerWrapper(WorkItem workSpec, Worker worker) {
        this.workSpec = workSpec;
        this.worker = worker;
    }

    public void onWorkFinished() {
        done.complete(result instanceof ListenableWorker.Result.Retry);
    }
}
