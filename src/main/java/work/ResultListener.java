/*
 * Hears that a work item finished, and whether it needs to run again.
 */
package work;

public interface ResultListener {
    void onResult(String workId, boolean needsReschedule);
}
