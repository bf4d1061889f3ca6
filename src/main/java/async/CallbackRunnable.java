/*
 * Hands a value to a callback when run, on whatever thread runs it. The kind names the delivery;
 * kind 2, the only one used, gives a ResultCallback its result.
 */
package async;

import app.task.ResultCallback;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object callback;
    public final Object value;

    public CallbackRunnable(int kind, Object callback, Object value) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        ((ResultCallback) callback).onResult(value);
    }
}
