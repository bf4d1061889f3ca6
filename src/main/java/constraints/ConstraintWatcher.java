/*
 * The work items whose constraints are being tracked, by id and in order; the listener hears the
 * whole tracked list each time it changes. Both collections are guarded by lock.
 */
package constraints;

import androidx.lifecycle.Observer;

import model.WorkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConstraintWatcher {
    public final Object lock = new Object();
    public final Map<String, WorkItem> workSpecsById = new HashMap<>();
    public final List<WorkItem> trackedWorkSpecs = new ArrayList<>();
    public final Observer<List<WorkItem>> listener;

    public ConstraintWatcher(Observer<List<WorkItem>> listener) {
        this.listener = listener;
    }
}
