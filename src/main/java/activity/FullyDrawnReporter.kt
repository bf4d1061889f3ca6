/*
 * Holds whether the activity has reported itself fully drawn: reportedFullyDrawn, guarded by lock,
 * which DecorDrawListener reads to stop listening for draws. fullyDrawnReported sets it through the
 * executor, so on the decor's next draw.
 */
package activity

import java.util.concurrent.Executor

class FullyDrawnReporter(private val executor: Executor, private val reportFullyDrawn: () -> Any?) {
    val lock = Any()
    var reportedFullyDrawn = false

    fun fullyDrawnReported() {
        executor.execute { synchronized(lock) { reportedFullyDrawn = true } }
    }
}
