/*
 * Runs a work item's job on an executor. startWork returns a future of its result: SUCCESS when
 * the job returns, FAILURE when it throws.
 */
package work;

import androidx.work.m_2;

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
                future.complete(m_2.SUCCESS);
            } catch (Exception e) {
                future.complete(m_2.FAILURE);
            }
        });
        return future;
    }
}
