/*
 * Serves Dart's com.sevenmotion.zuno/edition channel. saveGif copies the clip whose file path Dart
 * gives into an MP4 (video track, and the audio track when there is one, sample by sample) and
 * publishes it into Movies/ZUNO through MediaStoreWriter. Below API 29 the storage permission is
 * asked first: the call is parked in pendingPermission and MainActivity resumes it on request code
 * 55021. Replies are sent only while `attached`; failures answer an ExportException code.
 */
package app.export

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * context is used for the permission check, the cache directory and MediaStoreWriter; activity
 * only to ask for the storage permission.
 */
class EditionChannelHandler(
    messenger: BinaryMessenger,
    private val context: Context,
    private val activity: Activity,
) : MethodChannel.MethodCallHandler {
    /**
     * Checked inside every posted reply; once false, a finished export's outcome is dropped and
     * its Result gets no answer.
     */
    @Volatile
    var attached = true
    val channel = MethodChannel(messenger, "com.sevenmotion.zuno/edition")
    /** The saveGif call waiting for the storage permission, with its Result. */
    var pendingPermission: Pair<Any?, MethodChannel.Result>? = null
    private val main = Handler(Looper.getMainLooper())

    init {
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "saveGif") return result.notImplemented()
        // From API 29 no permission is checked; below it, a missing WRITE_EXTERNAL_STORAGE grant
        // defers the call instead of running it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            pendingPermission = call.arguments to result
            activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 55021)
            return
        }
        // The executor has a single thread, so exports run one after another in the order they
        // arrive.
        executor.execute { saveGif(call.arguments, result) }
    }

    /** Runs on [executor]; the reply is posted to the main thread. */
    fun saveGif(args: Any?, result: MethodChannel.Result) {
        // outcome ends up as a StatusInfo or an ExportException; any other exception becomes
        // export_failed, with its message or a fixed text when it has none.
        val outcome: Any = try {
            export(args)
        } catch (e: ExportException) {
            e
        } catch (e: Exception) {
            ExportException("export_failed", e.message ?: "Export impossible")
        }
        main.post {
            if (!attached) return@post
            if (outcome is StatusInfo) {
                result.success(
                    mapOf("done" to outcome.done, "message" to outcome.message, "path" to outcome.path),
                )
            } else if (outcome is ExportException) {
                result.error(outcome.code, outcome.message, null)
            }
        }
    }

    private fun export(args: Any?): StatusInfo {
        // Anything but a map with a non-empty String under path, such as null or a list, fails
        // with invalid_argument.
        val path = (args as? Map<*, *>)?.get("path") as? String
        if (path.isNullOrEmpty()) throw ExportException("invalid_argument", "Chemin du clip manquant")
        val source = File(path)
        // A missing path, a directory or a zero-byte file all fail with source_missing.
        if (!source.isFile || source.length() == 0L) {
            throw ExportException("source_missing", "Clip introuvable")
        }
        // For /tmp/take1.mov the name is ZUNO_take1.mp4; only the last extension is dropped, so
        // a.b.mov gives ZUNO_a.b.mp4.
        val name = "ZUNO_" + source.nameWithoutExtension + ".mp4"
        val dir = File(context.cacheDir, "zuno-edition").apply { mkdirs() }
        val out = File(dir, name)
        // The cache copy is deleted in finally whether copying or publishing succeeds or throws;
        // only the published copy stays.
        try {
            copyTracks(source, out)
            MediaStoreWriter(context).publishVideo(name, out, "video/mp4")
        } finally {
            out.delete()
        }
        return StatusInfo(true, "Clip enregistré", "Movies/ZUNO/$name")
    }

    private fun copyTracks(source: File, out: File) {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(source.absolutePath)
            val tracks = findTracks(extractor)
            val muxer = MediaMuxer(out.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            try {
                val video = muxer.addTrack(tracks.videoFormat)
                // Both tracks must be added before start; -1 marks a clip without audio, whose
                // audio track is then never selected.
                val audio = tracks.audioFormat?.let { muxer.addTrack(it) } ?: -1
                extractor.selectTrack(tracks.videoTrack)
                if (audio >= 0) extractor.selectTrack(tracks.audioTrack)
                muxer.start()
                // One buffer of 1 shl 20 = 1,048,576 bytes is reused for every sample.
                val buffer = ByteBuffer.allocate(1 shl 20)
                while (true) {
                    val frame = readFrame(extractor, buffer) ?: break
                    // Only the video track and possibly the audio track are selected, so every
                    // sample not from the video track belongs to the audio one.
                    val track = if (extractor.sampleTrackIndex == tracks.videoTrack) video else audio
                    muxer.writeSampleData(track, ByteBuffer.wrap(frame.data), frame.info)
                    extractor.advance()
                }
                // If the loop throws, stop is skipped and the finally only releases the muxer.
                muxer.stop()
            } finally {
                muxer.release()
            }
        } finally {
            extractor.release()
        }
    }

    private fun findTracks(extractor: MediaExtractor): SourceTracks {
        var videoTrack = -1
        var audioTrack = -1
        // The first track of each kind wins: for tracks audio, video, audio, videoTrack is 1 and
        // audioTrack 0. Tracks without a MIME type are skipped.
        for (i in 0 until extractor.trackCount) {
            val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME) ?: continue
            if (videoTrack < 0 && mime.startsWith("video/")) videoTrack = i
            if (audioTrack < 0 && mime.startsWith("audio/")) audioTrack = i
        }
        if (videoTrack < 0) throw ExportException("no_video_track", "Aucune piste vidéo")
        return SourceTracks(
            videoTrack,
            extractor.getTrackFormat(videoTrack),
            audioTrack,
            if (audioTrack >= 0) extractor.getTrackFormat(audioTrack) else null,
        )
    }

    /** The current sample, or null at the end of the selected tracks. */
    private fun readFrame(extractor: MediaExtractor, buffer: ByteBuffer): EncodedFrame? {
        buffer.clear()
        val size = extractor.readSampleData(buffer, 0)
        // A negative size means no selected track has samples left, which ends the copy loop.
        if (size < 0) return null
        val data = ByteArray(size)
        buffer.position(0)
        buffer.get(data, 0, size)
        val info = MediaCodec.BufferInfo()
        // Offset is 0 since the data starts at the array's beginning; sample time and flags pass
        // to the muxer unchanged.
        info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
        return EncodedFrame(data, info)
    }

    companion object {
        /**
         * One executor is shared by every handler, so exports from different handlers also run one
         * at a time.
         */
        @JvmField
        val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
