/*
 * Hears the result (or null) of a ResultSource, on the Handler's thread TaskRunner posts to.
 */
package app.task;

public interface ResultCallback {
    void onResult(Object result);
}
