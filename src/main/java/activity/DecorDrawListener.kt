/*
 * Defers a runnable to the next draw of the activity's decor view. execute stores the runnable as
 * pendingAction and forces a redraw once the draw listener is attached; otherwise it runs the
 * runnable on the next animation frame. onDraw runs and clears the action. The listener detaches
 * through a posted run when the reporter's reportedFullyDrawn flag (read under its lock) is set,
 * or when the ten-second deadline passes with nothing pending, since a draw listener may not be
 * removed from inside onDraw.
 */
package activity

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver

class DecorDrawListener(
    val activity: ComponentActivity
) : FullyDrawnExecutor, ViewTreeObserver.OnDrawListener, Runnable {

    var pendingAction: Runnable? = null
    var listenerAdded = false
    /**
     * The deadline is ten seconds of uptime after construction.
     */
    val timeoutMillis: Long = SystemClock.uptimeMillis() + 10000

    fun addDrawListenerOnce(view: View) {
        if (!listenerAdded) {
            listenerAdded = true
            view.viewTreeObserver.addOnDrawListener(this)
        }
    }

    override fun execute(runnable: Runnable) {
        pendingAction = runnable
        val decorView = activity.window.decorView
        if (listenerAdded) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate()
            } else {
                decorView.postInvalidate()
            }
        } else {
            decorView.postOnAnimation {
                pendingAction?.run()
                pendingAction = null
            }
        }
    }

    override fun onDraw() {
        val action = pendingAction
        if (action != null) {
            action.run()
            pendingAction = null
            val fullyDrawnReporter = activity.fullyDrawnReporter
            val reported = synchronized(fullyDrawnReporter.lock) {
                fullyDrawnReporter.reportedFullyDrawn
            }
            if (reported) {
                listenerAdded = false

                activity.window.decorView.post(this)
            }
        } else if (SystemClock.uptimeMillis() > timeoutMillis) {
            listenerAdded = false
            activity.window.decorView.post(this)
        }
    }

    override fun run() {
        activity.window.decorView.viewTreeObserver.removeOnDrawListener(this)
    }
}
