/*
 * A step that can be waited for; get blocks until it finishes and throws its failure.
 */
package async;

import java.util.concurrent.ExecutionException;

public interface Awaitable {
    Object get() throws InterruptedException, ExecutionException;
}
