/*
 * Test helpers: clips whose tracks Robolectric's extractor serves (Robolectric parses no media),
 * and an extractor shadow that lets several tracks be selected at once, serving them one after
 * another, as Robolectric's own allows only one.
 */
package app.export

import android.media.MediaExtractor
import android.media.MediaFormat
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer

fun clip(name: String, video: Boolean, audio: Boolean): String {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, "$name.mp4")
    file.writeBytes(ByteArray(64) { it.toByte() })
    val source = DataSource.toDataSource(file.absolutePath)
    if (video) ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 320, 240), ByteArray(4096) { 1 })
    if (audio) ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), ByteArray(1024) { 2 })
    return file.absolutePath
}

@Implements(MediaExtractor::class)
class MultiTrackExtractorShadow : ShadowMediaExtractor() {
    private val waiting = ArrayDeque<Int>()

    @Implementation
    override fun selectTrack(index: Int) {
        if (getSampleTrackIndex() < 0) super.selectTrack(index) else waiting.addLast(index)
    }

    @Implementation
    override fun readSampleData(buffer: ByteBuffer, offset: Int): Int {
        var size = super.readSampleData(buffer, offset)
        while (size < 0 && waiting.isNotEmpty()) {
            super.unselectTrack(getSampleTrackIndex())
            super.selectTrack(waiting.removeFirst())
            size = super.readSampleData(buffer, offset)
        }
        return size
    }
}
