/*
 * One piece of deferred work: its id and the constraints it waits for, as a bit set (0 is none).
 */
package model;

public final class WorkItem {
    public final String id;
    public final int constraints;

    public WorkItem(String id, int constraints) {
        this.id = id;
        this.constraints = constraints;
    }

    public boolean hasConstraints() {
        return constraints != 0;
    }

    @Override
    public String toString() {
        return "WorkItem(" + id + ")";
    }
}
