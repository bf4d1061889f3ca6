/*
 * Checks the zuno/playback_network settings across two activities. JSON written through one engine
 * must be read back unchanged by a new activity, clearSettings must make readSettings answer null,
 * and malformed input must fail with network_settings_invalid. `answer` makes the channel call and
 * polls up to 50 times, 20 ms apart, idling the main looper between polls; it returns the reply
 * whether or not it was answered.
 */
package com.renrelix.native_video_player.network

import android.os.Looper
import com.example.tv_king.MainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import keystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackNetworkJobTest {
    /**
     * Each call builds a new MainActivity, and with it a new Flutter engine.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun DartExecutor.answer(method: String, args: Any?): DartExecutor.Reply {
        val reply = call("zuno/playback_network", method, args)
        // At most about one second of real sleep in total.
        repeat(50) {
            if (reply.isAnswered) return reply
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return reply
    }

    @Test
    fun settingsSurviveReopenAndClear() {
        AndroidKeyStoreStandIn.install()
        val json = """{"proxy":{"host":"proxy.example","port":8080}}"""
        val first = start()
        assertNull(first.get().flutterEngine.dartExecutor.answer("writeSettings", mapOf("json" to json)).errorCode)
        // The first activity is torn down before the second starts, so the value read back must
        // come from storage.
        first.pause().stop().destroy()
        val dart = start().get().flutterEngine.dartExecutor
        // Read back as exactly the string that was written.
        assertEquals(json, dart.answer("readSettings", null).value)
        dart.answer("clearSettings", null)
        val cleared = dart.answer("readSettings", null)
        // Checked on its own, because an unanswered reply also has a null value.
        assertTrue(cleared.isAnswered)
        assertNull(cleared.value)
        // "[" is not valid JSON, and "x" is not a map holding "json"; both fail with the same
        // code.
        assertEquals("network_settings_invalid", dart.answer("writeSettings", mapOf("json" to "[")).errorCode)
        assertEquals("network_settings_invalid", dart.answer("writeSettings", "x").errorCode)
    }
}
