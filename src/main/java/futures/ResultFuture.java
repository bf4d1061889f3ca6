/*
 * A future settled from outside: complete gives its value, fail its failure.
 */
package futures;

import async.Awaitable;

import java.util.concurrent.CompletableFuture;

public final class ResultFuture extends CompletableFuture<Object> implements Awaitable {
    public void fail(Throwable failure) {
        completeExceptionally(failure);
    }
}
