/*
 * Checks MainActivity's method channels through its Flutter engine's Dart executor: the
 * picture-in-picture answers, the relay of D-pad keys, and that destroying the activity removes
 * the channel handlers. The activity is built and set up anew for each test, and key events go
 * through dispatchKeyEvent, so the activity's own handling decides whether they are consumed.
 */
package com.example.tv_king

import android.view.KeyEvent
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val dart: DartExecutor = controller.get().flutterEngine.dartExecutor

    private fun key(code: Int, action: Int) = controller.get().dispatchKeyEvent(KeyEvent(action, code))

    @Test
    fun pipCallsAnswerFromTheRules() {
        // Idling first lets queued startup work run before the window focus change.
        shadowOf(Looper.getMainLooper()).idle()
        // Once the first frame is shown, window focus hands the focus to the Flutter view.
        controller.windowFocusChanged(true)
        assertTrue(ShadowLog.getLogsForTag("ZunoStartup").any { it.msg == "native.flutterViewFocused" })
        // Picture-in-picture is reported as not supported in this environment.
        assertEquals(false, dart.call(PIP, "isPipSupported", null).value)
        // setPlaybackActive answers true even though active is the string yes.
        assertEquals(true, dart.call(PIP, "setPlaybackActive", mapOf("active" to "yes")).value)
        // A non-boolean `active` leaves playback off, so PiP is refused.
        assertEquals(false, dart.call(PIP, "enterPip", null).value)
        // Playback stayed off and PiP was refused, so the state is not in PiP and still visible.
        assertEquals(mapOf("inPip" to false, "visible" to true), dart.call(PIP, "getPipState", null).value)
        assertTrue(dart.call(PIP, "nope", null).notImplemented)
        // dart.received records calls the activity sent to Dart, here onPipModeChanged.
        assertTrue(dart.received.any { it.method == "onPipModeChanged" })
    }

    @Test
    fun dpadKeysAreRelayedOnlyWhileActive() {
        // Before setActive the key is not consumed.
        assertFalse(key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN))
        assertEquals(true, dart.call(KEYS, "setActive", mapOf("active" to true)).value)
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN))
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP))
        assertTrue(key(KeyEvent.KEYCODE_ENTER, KeyEvent.ACTION_DOWN))
        // Three consumed events lead to only two move calls, up then down.
        val moves = dart.received.filter { it.method == "move" }.map { it.arguments }
        assertEquals(listOf("up", "down"), moves)
        assertTrue(dart.call(KEYS, "other", null).notImplemented)
    }

    @Test
    fun destroyDetachesChannelsAndPlugins() {
        // Both handlers exist before destroy, so their absence afterwards comes from destroy.
        assertTrue(dart.hasHandler("zuno/playback_network"))
        assertTrue(dart.hasHandler("com.sevenmotion.zuno/edition"))
        controller.pause().stop().destroy()
        // After destroy none of the four channels keeps a handler, the PiP and key channels
        // included.
        for (channel in listOf(PIP, KEYS, "zuno/playback_network", "com.sevenmotion.zuno/edition")) {
            assertFalse(channel, dart.hasHandler(channel))
        }
    }

    companion object {
        const val PIP = "com.sevenmotion.zuno/pip"
        const val KEYS = "com.sevenmotion.zuno/field_keys"
    }
}
