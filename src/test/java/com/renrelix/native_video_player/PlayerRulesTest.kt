/*
 * Checks three player rules directly: ClearVoiceProcessor's gain on 16-bit mono PCM, the cap
 * LiveBitrateReserve gives as it samples playback, and the codes PlaybackProxyMedia.failureCode
 * gives for exceptions. The last test also opens three views in a running MainActivity and checks
 * the error code each sends to Dart. The `run` helper pushes samples through queueInput and reads
 * back what the output buffer holds.
 */
package com.renrelix.native_video_player

import android.net.Uri
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor.AudioFormat
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource.HttpDataSourceException
import com.example.tv_king.MainActivity
import com.renrelix.native_video_player.network.PlaybackProxyClient
import com.renrelix.native_video_player.network.PlaybackProxyMedia
import keystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.ConnectException
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    /**
     * Writes the samples as native-order shorts into a direct buffer; any value outside the short
     * range wraps. The output is read once, right after the single queueInput call.
     */
    private fun ClearVoiceProcessor.run(vararg samples: Int): List<Int> {
        val input = ByteBuffer.allocateDirect(samples.size * 2).order(ByteOrder.nativeOrder())
        samples.forEach { input.putShort(it.toShort()) }
        input.flip()
        queueInput(input)
        // Read in native order to match how the input was written; remaining / 2 gives the sample
        // count.
        val output = output.order(ByteOrder.nativeOrder())
        return List(output.remaining() / 2) { output.short.toInt() }
    }

    @Test
    fun clearVoiceGainFallsFastRisesSlowlyAndKeepsSilence() {
        val processor = ClearVoiceProcessor()
        processor.enabled = true
        processor.configure(AudioFormat(48_000, 1, C.ENCODING_PCM_16BIT))
        // The Media3 contract needs flush after configure before the new format takes effect, so
        // isActive is checked after it.
        processor.flush()
        assertTrue(processor.isActive)
        // A full-scale peak targets 0.7 and the gain falls halfway: 0.85.
        assertEquals(listOf(27_852, -8_500), processor.run(32_767, -10_000))
        // A quiet peak (0.1) targets the 2.0 ceiling and the gain rises a tenth of the way: 0.965.
        assertEquals(listOf(3_162, -965), processor.run(3_277, -1_000))
        // Silence targets unity.
        assertEquals(listOf(96), processor.run(100))
        // Once disabled, samples pass through unchanged, even both ends of the 16-bit range.
        processor.enabled = false
        assertEquals(listOf(32_767, -32_768), processor.run(32_767, -32_768))
        // After being disabled, a fresh configure leaves the processor inactive.
        processor.configure(AudioFormat(48_000, 1, C.ENCODING_PCM_16BIT))
        assertTrue(!processor.isActive)
    }

    @Test
    fun bitrateCapDropsOnBufferingAndLiftsAfterStableRuns() {
        // The sample arguments, as used here: playback position first, then the displayed bitrate;
        // the fifth value is the viewport cap and the last flag marks buffering.
        val reserve = LiveBitrateReserve()
        // Two buffering samples keep AUTO, the third caps at the viewport.
        assertEquals(LiveBitrateReserve.AUTO, reserve.sample(1_000, 4_000, 1_000, 4_000, 1_000, true))
        assertEquals(LiveBitrateReserve.AUTO, reserve.sample(1_100, 4_000, 1_000, 4_000, 1_000, true))
        // The cap that applies is the fifth argument, 1_000.
        assertEquals(1_000, reserve.sample(1_200, 4_000, 1_000, 4_000, 1_000, true))
        // 119 stable samples keep the cap; the 120th lifts it.
        repeat(119) { assertEquals(1_000, reserve.sample(2_000L + it, 1_500, 1_000, 4_000, 1_000, false)) }
        // The stable count carries across calls: 119 + 1 = 120 lifts the cap.
        assertEquals(LiveBitrateReserve.AUTO, reserve.sample(3_000, 1_500, 1_000, 4_000, 1_000, false))
        // A viewport no smaller than the displayed bitrate caps nothing.
        repeat(3) { assertEquals(LiveBitrateReserve.AUTO, reserve.sample(4_000, 4_000, 1_000, 4_000, 4_000, true)) }

        // Three stressed startup samples (position going back) cap without buffering.
        val startup = LiveBitrateReserve()
        // Sets a starting position of 4 s that the next two samples fall below.
        startup.sample(4_000, 4_000, 1_000, 4_000, 2_000, false)
        for (position in listOf(3_000L, 2_000L)) {
            assertEquals(LiveBitrateReserve.AUTO, startup.sample(position, 4_000, 1_000, 4_000, 2_000, false))
        }
        // The third backward step caps at the fifth argument, 2_000.
        assertEquals(2_000, startup.sample(1_000, 4_000, 1_000, 4_000, 2_000, false))
        // From 6 s, 60 stable samples with a bitrate above 1.6 times the cap lift it early; a
        // buffering sample starts the run again.
        repeat(30) { startup.sample(6_000L + it, 3_300, 1_000, 4_000, 2_000, false) }
        // A buffering sample restarts the stable run, so the 30 samples before it do not count.
        startup.sample(6_100, 3_300, 1_000, 4_000, 2_000, true)
        // 3_300 is above 1.6 × 2_000 = 3_200, so this run qualifies, but 59 samples are one short.
        repeat(59) { assertEquals(2_000, startup.sample(7_000L + it, 3_300, 1_000, 4_000, 2_000, false)) }
        // The 60th stable sample lifts the cap.
        assertEquals(LiveBitrateReserve.AUTO, startup.sample(8_000, 3_300, 1_000, 4_000, 2_000, false))

        // Puts the reserve into a buffering, capped-looking state before reset.
        startup.sample(1, 1, 1, 1, 1, true)
        // reset returns the value it was given, whether AUTO or 500.
        assertEquals(LiveBitrateReserve.AUTO, startup.reset(LiveBitrateReserve.AUTO))
        assertEquals(500, startup.reset(500))
        // limit() reads AUTO even right after reset(500).
        assertEquals(LiveBitrateReserve.AUTO, startup.limit())
    }

    @Test
    fun failuresReachDartAsCodes() {
        val spec = DataSpec(Uri.parse("https://cdn.example.com/a.mp4"))
        // Wraps a cause in an HttpDataSourceException of type TYPE_OPEN for the given spec.
        fun http(cause: IOException) = HttpDataSourceException(cause, spec, 2001, HttpDataSourceException.TYPE_OPEN)
        // The known cause is found even two levels down, inside a RuntimeException and then the
        // HTTP exception.
        assertEquals("authentication", PlaybackProxyMedia.failureCode(RuntimeException(http(PlaybackProxyClient.AuthenticationRequired()))))
        // A ConnectException with EndpointUnreachable attached as a suppressed exception maps to
        // "connection", while a bare ConnectException maps to "stream", so suppressed exceptions
        // are looked at too.
        val refused = ConnectException().apply { addSuppressed(PlaybackProxyClient.EndpointUnreachable()) }
        assertEquals("connection", PlaybackProxyMedia.failureCode(http(refused)))
        assertEquals("stream", PlaybackProxyMedia.failureCode(http(ConnectException())))
        // An IOException with no known cause gives no code.
        assertNull(PlaybackProxyMedia.failureCode(IOException()))

        AndroidKeyStoreStandIn.install()
        installVp8Decoder()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val engine = activity.flutterEngine
        val dart = engine.dartExecutor
        fun open(args: Map<String, Any>) = engine.platformViewRegistry.create("native_video_player/view", activity, args)
        // View 0 gets a path to a missing file, and view 1 gets no url at all.
        open(mapOf("url" to "/no/such/clip.webm"))
        open(emptyMap())
        shadowOf(Looper.getMainLooper()).idle()
        // A missing file is retried before it fails, a second apart and more.
        pump(dart, 20_000) { it.heard(0, "onError") }
        // "a/b" is not an accepted proxy host, so the next view reports network_settings_invalid
        // even though its clip exists.
        val stored = dart.call("zuno/playback_network", "writeSettings", mapOf("json" to """{"proxy":{"host":"a/b","port":80}}"""))
        pump(dart, 10_000) { stored.isAnswered }
        open(mapOf("url" to webmClip("any")))
        shadowOf(Looper.getMainLooper()).idle()
        // The spaces around " onError " match the method name, not some other text that merely
        // contains it.
        val errors = synchronized(dart.traffic) { dart.traffic.filter { " onError " in it } }
        // View 1 comes first because a missing url is reported at once, while the missing file
        // fails only after its retries.
        assertEquals(
            listOf(
                "native->dart native_video_player/view_1 onError {code=source_missing}",
                "native->dart native_video_player/view_0 onError {code=ERROR_CODE_IO_FILE_NOT_FOUND}",
                "native->dart native_video_player/view_2 onError {code=network_settings_invalid}",
            ),
            errors,
        )
    }
}
