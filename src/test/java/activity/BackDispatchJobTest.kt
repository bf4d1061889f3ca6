/*
 * Checks under Robolectric how MainActivity routes back input: back presses and predictive back
 * gestures from the window's dispatcher both go to the newest enabled OnBackPressedCallback, and
 * with none left a back press finishes the activity. The gesture path is driven by calling the
 * window's top OnBackAnimationCallback directly, which needs the back-invoked opt-in set in the
 * init block. A second test checks that reportFullyDrawn reaches the activity's fully drawn
 * reporter only on the next draw, not when the looper idles.
 */
package activity

import android.os.Looper
import android.window.BackEvent
import android.window.OnBackAnimationCallback
import com.example.tv_king.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackDispatchJobTest {
    /**
     * Kotlin runs this block before the property initializers below it, so the flag is already set
     * when the activity and its window are built.
     */
    init {
        // What android:enableOnBackInvokedCallback gives; Debian's framework-res predates it.
        RuntimeEnvironment.getApplication().applicationInfo.setEnableOnBackInvokedCallback(true)
    }

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val events = ArrayList<String>()

    /**
     * Each callback starts enabled and records every event it gets with its name in front, so the
     * order of the events shows which callback handled each one.
     */
    private fun callback(name: String) = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() { events += "$name pressed" }
        override fun handleOnBackStarted(backEvent: BackEventCompat) { events += "$name started" }
        override fun handleOnBackProgressed(backEvent: BackEventCompat) { events += "$name ${backEvent.progress}" }
        override fun handleOnBackCancelled() { events += "$name cancelled" }
    }

    /** The callback the window's back dispatcher would hand a gesture to. */
    private fun gesture() = activity.window.decorView.viewRootImpl.onBackInvokedDispatcher.topCallback

    @Test
    fun backPressesAndGesturesReachTheNewestEnabledCallback() {
        val older = callback("older")
        val newer = callback("newer")
        activity.onBackPressedDispatcher.addCallback(older)
        activity.onBackPressedDispatcher.addCallback(newer)
        // A plain back press goes to newer, the most recently added enabled callback.
        activity.onBackPressed()
        val platform = gesture() as OnBackAnimationCallback
        platform.onBackStarted(BackEvent(0f, 0f, 0f, BackEvent.EDGE_LEFT))
        // The third BackEvent argument, 0.5, reaches newer as backEvent.progress and is recorded
        // as newer 0.5.
        platform.onBackProgressed(BackEvent(5f, 0f, 0.5f, BackEvent.EDGE_LEFT))
        platform.onBackCancelled()
        // Disabling newer leaves older as the newest enabled callback, so the next gesture's start
        // and invoke reach older, and the invoke is recorded as a press.
        newer.isEnabled = false
        platform.onBackStarted(BackEvent(0f, 0f, 0f, BackEvent.EDGE_LEFT))
        platform.onBackInvoked()
        assertEquals(
            listOf("newer pressed", "newer started", "newer 0.5", "newer cancelled", "older started", "older pressed"),
            events,
        )
        // With no app callback left the window's top callback changes, and the next back press
        // falls through to the activity's default handling, which finishes it.
        older.remove()
        assertFalse(gesture() === platform)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fullyDrawnReachesTheReporterOnTheNextDraw() {
        // Idling the main looper alone leaves reportedFullyDrawn false; only dispatching onDraw
        // through the view tree observer sets it.
        activity.reportFullyDrawn()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.fullyDrawnReporter.reportedFullyDrawn)
        activity.window.decorView.viewTreeObserver.dispatchOnDraw()
        assertTrue(activity.fullyDrawnReporter.reportedFullyDrawn)
    }
}
