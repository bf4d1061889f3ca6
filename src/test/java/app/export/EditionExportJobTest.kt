/*
 * Drives the edition channel's saveGif call through the Dart executor of a set-up MainActivity and
 * checks the rows written to FakeMediaStore, registered as the media provider. Clips come from the
 * clip helper, whose tracks Robolectric's extractor serves, with MultiTrackExtractorShadow letting
 * a clip's video and audio both be read. One test exports two clips and checks each row's name,
 * folder, pending flag and written size; the other checks the error code each bad call answers and
 * that no row is written.
 */
package app.export

import android.os.Looper
import com.example.tv_king.MainActivity
import com.example.tv_king.gallery.FakeMediaStore
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MultiTrackExtractorShadow::class])
class EditionExportJobTest {
    private val media = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
    private val dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor

    /**
     * Waits on an empty task submitted to EditionChannelHandler.executor and then idles the main
     * looper, so queued work on both has run before the reply is read.
     */
    private fun save(args: Any?): DartExecutor.Reply {
        val reply = dart.call("com.sevenmotion.zuno/edition", "saveGif", args)
        EditionChannelHandler.executor.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    @Test
    fun clipsAreExportedIntoMovies() {
        val plain = clip("plain", video = true, audio = false)
        val talk = clip("talk", video = true, audio = true)
        assertEquals(
            mapOf("done" to true, "message" to "Clip enregistré", "path" to "Movies/ZUNO/ZUNO_plain.mp4"),
            save(mapOf("path" to plain)).value,
        )
        // The exported name is the source file's name with ZUNO_ in front, here ZUNO_talk.mp4 from
        // talk.mp4.
        assertEquals("Movies/ZUNO/ZUNO_talk.mp4", (save(mapOf("path" to talk)).value as Map<*, *>)["path"])
        assertEquals(listOf("ZUNO_plain.mp4", "ZUNO_talk.mp4"), media.rows.values.map { it.getAsString("_display_name") })
        // Robolectric's muxer writes the samples as they come: the second clip holds both tracks'.
        val cache = RuntimeEnvironment.getApplication().cacheDir
        // The first clip holds only its 4096-byte video track; the second adds the 1024-byte audio
        // track, 4096 + 1024 = 5120. Each row's bytes are read from the cache file media-<row
        // key>.
        assertEquals(listOf(4096L, 5120L), media.rows.keys.map { File(cache, "media-$it").length() })
        for (row in media.rows.values) {
            assertEquals("Movies/ZUNO/", row.getAsString("relative_path"))
            // Every row ends with is_pending 0 and the same folder, so each export was finished,
            // not left pending.
            assertEquals(0, row.getAsInteger("is_pending"))
        }
    }

    @Test
    fun badCallsAnswerTheirCodes() {
        // A map without path and an argument that is not a map both answer invalid_argument; a
        // path with no file answers source_missing, and an audio-only clip no_video_track.
        assertEquals("invalid_argument", save(mapOf("other" to 1)).errorCode)
        assertEquals("invalid_argument", save("plain").errorCode)
        assertEquals("source_missing", save(mapOf("path" to "/nowhere/clip.mp4")).errorCode)
        assertEquals("no_video_track", save(mapOf("path" to clip("song", video = false, audio = true))).errorCode)
        // An unknown method is answered as not implemented, and none of these calls leaves a row
        // behind.
        assertEquals(true, dart.call("com.sevenmotion.zuno/edition", "other", null).notImplemented)
        assertEquals(0, media.rows.size)
    }
}
