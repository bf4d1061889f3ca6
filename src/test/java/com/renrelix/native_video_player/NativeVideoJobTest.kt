/*
 * Plays two generated WebM clips in native_video_player platform views after a proxy has been
 * stored, and follows their channel messages in dart.traffic. `pump` moves the main looper and
 * clock forward in 20 ms steps, sleeping briefly each step so player threads can run, and stops
 * early once a predicate on a snapshot of the traffic holds. `heard` looks for a native-to-Dart
 * call from one view. The test pauses view 0 while view 1 plays to its end, resumes view 0 with
 * clear voice on, and checks that disposing removes the views' handlers.
 */
package com.renrelix.native_video_player

import android.os.Looper
import com.example.tv_king.MainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import keystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Lets the player's threads work while the main looper and the clock move on [millis]. */
fun pump(dart: DartExecutor, millis: Int, until: (List<String>) -> Boolean = { false }) {
    // Takes millis / 20 steps of 20 ms virtual time, for example 500 steps for 10_000; a remainder
    // under 20 ms is dropped. The real 5 ms sleep per step lets threads outside the main looper
    // progress.
    repeat(millis / 20) {
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Copies the traffic under its lock so the predicate sees a stable list while other
        // threads append. On timeout it just returns, and callers assert afterwards.
        if (until(synchronized(dart.traffic) { dart.traffic.toList() })) return
    }
}

/**
 * Matches on the prefix only, so the arguments after the method name are ignored.
 */
fun List<String>.heard(view: Int, method: String) = any { it.startsWith("native->dart native_video_player/view_$view $method") }

@RunWith(RobolectricTestRunner::class)
class NativeVideoJobTest {
    @Test
    fun twoClipsPlayThroughTheStoredProxyAndDispose() {
        AndroidKeyStoreStandIn.install()
        installVp8Decoder()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val engine = activity.flutterEngine
        val dart = engine.dartExecutor
        val stored = dart.call("zuno/playback_network", "writeSettings", mapOf("json" to """{"proxy":{"host":"proxy.example","port":8080}}"""))
        // Waits until the write is answered; a null errorCode means the proxy was stored.
        pump(dart, 10_000) { stored.isAnswered }
        assertNull(stored.errorCode)

        // 250 frames at 40 ms is 10 s and 10 frames is 0.4 s, so the short clip ends long before
        // the long one.
        val views = listOf(webmClip("long", 250), webmClip("short", 10)).map {
            engine.platformViewRegistry.create("native_video_player/view", activity, mapOf("url" to it))
        }
        // Runs the pending view work so each SurfaceView exists before a surface is handed to it.
        shadowOf(Looper.getMainLooper()).idle()
        val surfaces = views.map { handSurface(it.view) }
        pump(dart, 10_000) { it.heard(0, "onFirstFrame") && it.heard(1, "onFirstFrame") }
        // Only view 0 is paused, and only after both views showed a frame.
        assertNull(dart.call("native_video_player/view_0", "pause", null).errorCode)
        pump(dart, 10_000) { it.heard(1, "onTrackClosed") }
        // A further second in which view 0 must not reach its end, which shows the pause holds.
        pump(dart, 1000)
        val paused = synchronized(dart.traffic) { dart.traffic.toList() }
        assertTrue(paused.heard(0, "onFirstFrame") && paused.heard(1, "onTrackClosed"))
        assertFalse(paused.heard(0, "onTrackClosed"))

        assertNull(dart.call("native_video_player/view_0", "setClearVoice", mapOf("enabled" to true)).errorCode)
        assertNull(dart.call("native_video_player/view_0", "play", null).errorCode)
        // Allows up to 30 s for the rest of the 10 s clip to play out.
        pump(dart, 30_000) { it.heard(0, "onTrackClosed") }
        assertTrue(synchronized(dart.traffic) { dart.traffic.heard(0, "onTrackClosed") })

        views.forEach { it.dispose() }
        surfaces.forEach { it.release() }
        assertFalse(dart.hasHandler("native_video_player/view_0") || dart.hasHandler("native_video_player/view_1"))
        // A call to a disposed view's channel is answered as not implemented.
        assertEquals(true, dart.call("native_video_player/view_1", "play", null).notImplemented)
    }
}
