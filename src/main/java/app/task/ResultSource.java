/*
 * Work whose result TaskRunner's kind 0 hands to a callback.
 */
package app.task;

public interface ResultSource {
    Object call() throws Exception;
}
