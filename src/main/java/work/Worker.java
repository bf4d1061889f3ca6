/*
 * Runs a work item's job on an executor. startWork returns a future of its result: success when
 * the job returns, failure when it throws.
 */
package work;

import androidx.work.ListenableWorker;

import app.task.ResultSource;

import futures.ResultFuture;

import java.util.concurrent.Executor;

public final class Worker {
    private final ResultSource job;
    private final Executor executor;

    public Worker(ResultSource job, Executor executor) {
        this.job = job;
        this.executor = executor;
    }

    public ResultFuture startWork() {
        ResultFuture future = new ResultFuture();
        executor.execute(() -> {
            try {
                job.call();
                future.complete(ListenableWorker.Result.success());
            } catch (Exception e) {
                future.complete(ListenableWorker.Result.failure());
            }
        });
        return future;
    }
}
