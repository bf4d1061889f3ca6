/*
 * Tracks one incoming video URI: its context, a main-thread handler, a job, a volatile cancelled
 * flag polled by the copy loop, and the save state. A shared single-thread executor is available
 * for saves. queryState maps the URI to a MediaStore URI and answers EXISTS only when a matching
 * non-empty, non-pending, non-trashed video row is found; otherwise it answers CHECKED.
 */
package app.export

import jobs.Disposable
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
    var job: Disposable? = null

    @Volatile
    var cancelled = false
    var state = SaveState.CHECKING

    companion object {
        @JvmField
        val saveExecutor: ExecutorService = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun queryState(source: VideoSource): SaveState {
            val context = source.context
            val u = source.resolveLocal()
            val exists = u?.takeIf { it.authority == "media" }?.let { m ->
                val p = m.pathSegments
                // Internal-volume URIs and URIs not ending in a numeric id count as not existing.
                if (p.firstOrNull() == "internal" || p.lastOrNull()?.toLongOrNull() == null) {
                    return@let false
                }
                val isVideo = p.size == 4 && p[1] == "video" && p[2] == "media"
                val isFile = p.size == 3 && p[1] == "file"
                if (isVideo || isFile) {
                    val columns = listOf("_size").toMutableList().apply {
                        if (Build.VERSION.SDK_INT >= 29) {
                            add("is_pending")
                        }
                        if (Build.VERSION.SDK_INT >= 30) {
                            add("is_trashed")
                        }
                        if (isFile) {
                            add("media_type")
                        }
                    }
                    // A null cursor or any query exception yields false; a row also needs _size
                    // above zero.
                    runCatching {
                        context.contentResolver.query(m, columns.toTypedArray(), null, null, null)?.use { c ->
                            // Extra columns must be 0, except media_type which must be 3 (video).
                            c.moveToFirst() && c.getLong(0) > 0 && columns.drop(1).all { col ->
                                val v = c.getInt(c.getColumnIndexOrThrow(col))
                                if (col == "media_type") v == 3 else v == 0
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
            if (Build.VERSION.SDK_INT >= 29) {
                runCatching { MediaStore.getMediaUri(context, uri) }.getOrNull()
            } else {
                null
            }
        }
        else -> null
    }
}
