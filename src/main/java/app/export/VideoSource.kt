/*
 * Tracks one incoming video URI: its context, a main-thread handler, a job, a volatile cancelled
 * flag polled by the copy loop, and the save state. A shared single-thread executor is available
 * for saves; runStep posts each step's state to the job on the main thread. queryState maps the URI to a MediaStore URI and answers EXISTS only when a matching
 * non-empty, non-pending, non-trashed video row is found; otherwise it answers CHECKED.
 */
package app.export

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class VideoSource(val context: Context, val uri: Uri) {
    val handler = Handler(Looper.getMainLooper())
    var job: ((SaveState) -> Unit)? = null

    @Volatile
    var cancelled = false
    var state = SaveState.CHECKING

    fun check(): Any? = VideoSaver(this, 1)()

    fun save(): Any? = VideoSaver(this, 0)()

    /** Runs [step] on the calling (worker) thread and posts the state it gives to [job]. */
    fun runStep(step: () -> Any?) {
        val next = try {
            step() as? SaveState ?: SaveState.FAILED
        } catch (_: Throwable) {
            SaveState.FAILED
        }
        handler.post {
            state = next
            job?.invoke(next)
        }
    }

    companion object {
        @JvmField
        val executor: ExecutorService = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun queryState(source: VideoSource): SaveState {
            val context = source.context
            val local = source.resolveLocal()
            val exists = local?.takeIf { it.authority == "media" }?.let { mediaUri ->
                val segments = mediaUri.pathSegments
                // Internal-volume URIs and URIs not ending in a numeric id count as not existing.
                if (segments.firstOrNull() == "internal" || segments.lastOrNull()?.toLongOrNull() == null) {
                    return@let false
                }
                val isVideo = segments.size == 4 && segments[1] == "video" && segments[2] == "media"
                val isFile = segments.size == 3 && segments[1] == "file"
                if (isVideo || isFile) {
                    val columns = listOf("_size").toMutableList().apply {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            add("is_pending")
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            add("is_trashed")
                        }
                        if (isFile) {
                            add("media_type")
                        }
                    }
                    // A null cursor or any query exception yields false; a row also needs _size
                    // above zero.
                    runCatching {
                        context.contentResolver.query(mediaUri, columns.toTypedArray(), null, null, null)?.use { cursor ->
                            // Extra columns must be 0, except media_type which must be 3 (video).
                            cursor.moveToFirst() && cursor.getLong(0) > 0 && columns.drop(1).all { col ->
                                val value = cursor.getInt(cursor.getColumnIndexOrThrow(col))
                                if (col == "media_type") value == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO else value == 0
                            }
                        } == true
                    }.getOrElse { false }
                } else false
            } == true
            return if (exists) SaveState.EXISTS else SaveState.CHECKED

        }
    }
}

/**
 * Keeps media URIs unchanged and maps media and external-storage document URIs through getMediaUri
 * on API 29 and above, giving null on failure. Every other URI returns null.
 */
private fun VideoSource.resolveLocal(): Uri? {
    val context = this.context
    val uri = this.uri
    return when (uri.authority) {
        "media" -> uri
        "com.android.providers.media.documents", "com.android.externalstorage.documents" -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                runCatching { MediaStore.getMediaUri(context, uri) }.getOrNull()
            } else {
                null
            }
        }
        else -> null
    }
}
