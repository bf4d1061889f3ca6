// Stand-in for a lifecycle observer type of the AndroidX build this code was shrunk with (not
// served under this name): an Observer of a work item's outcome.
package androidx.lifecycle;

public interface x0_2 extends Observer<Object> {
}
