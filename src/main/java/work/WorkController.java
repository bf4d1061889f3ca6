/*
 * Tells the listeners registered for a work id when that item finishes: each hears whether it
 * needs to run again.
 */
package work;

import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WorkController implements ResultListener {
    public final Listeners listeners = new Listeners();

    public static final class Listeners {
        private final Map<String, List<Observer<Boolean>>> byId = new ConcurrentHashMap<>();

        public void addListener(String workId, Observer<Boolean> listener) {
            byId.computeIfAbsent(workId, id -> new CopyOnWriteArrayList<>()).add(listener);
        }
    }

    @Override
    public void onResult(String workId, boolean needsReschedule) {
        for (Observer<Boolean> listener : listeners.byId.getOrDefault(workId, List.of())) listener.onChanged(needsReschedule);
    }
}
