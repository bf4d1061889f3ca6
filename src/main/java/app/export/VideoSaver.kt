/*
 * Kind 0 copies the shared video into a cache file while hashing it with SHA-256. It checks the
 * copy's length and that the file holds video, then publishes it through MediaStoreWriter under a
 * content-hash name and returns SAVED. Any other kind returns VideoSource.queryState. The temp
 * file is deleted on success and on every failure, and the failure is rethrown.
 */
package app.export

import android.media.MediaMetadataRetriever
import android.webkit.MimeTypeMap
import logging.ErrorLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.regex.Pattern

class VideoSaver(val source: VideoSource, val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val resolver = source.context.getContentResolver()
                val dir = File(source.context.getCacheDir(), "zuno-video-share")
                if (!dir.isDirectory && !dir.mkdirs()) {
                    ErrorLogger.report("Cache inaccessible")
                    return null
                }
                // Clears earlier copies so the folder holds only the current transfer.
                dir.listFiles()?.forEach(File::delete)
                val temp = File.createTempFile("incoming-", ".video", dir)
                try {
                    val digest = MessageDigest.getInstance("SHA-256")
                    (resolver.openAssetFileDescriptor(source.uri, "r") ?: throw IOException("Vidéo inaccessible"))
                        .use { descriptor ->
                            val length = descriptor.length
                            DigestInputStream(descriptor.createInputStream(), digest).use { input ->
                                FileOutputStream(temp).use { output ->
                                    val buffer = ByteArray(131072)
                                    // Cancellation ends the copy early; the check after the copy
                                    // turns that into an IOException.
                                    while (!source.cancelled) {
                                        val read = input.read(buffer)
                                        if (read < 0) break
                                        output.write(buffer, 0, read)
                                    }
                                }
                            }
                            // A negative descriptor length means the size is unknown, so the check
                            // is skipped; otherwise a short copy fails.
                            if (length >= 0 && temp.length() != length) throw IOException("Partage vidéo incomplet")
                        }
                    if (source.cancelled || temp.length() == 0L) {
                        throw IOException("Vidéo vide ou annulée")
                    }
                    val meta = MediaMetadataRetriever()
                    val mimeType = try {
                        meta.setDataSource(temp.absolutePath)
                        // A failed require throws IllegalArgumentException, which the outer catch
                        // handles like any other error.
                        require(meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "yes")
                        ((meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)?.takeIf { it.startsWith("video/") }
                            ?: resolver.getType(source.uri)?.takeIf {
                                it.startsWith(
                                    "video/"
                                ) && !it.contains('*')
                            })
                            ?: throw IOException("Type vidéo inconnu"))
                    } finally {
                        meta.release()
                    }
                    // Extensions that aren't one to eight ASCII letters or digits fall back to
                    // "video".
                    val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                        ?.takeIf { Pattern.compile("[a-zA-Z0-9]{1,8}").matcher(it).matches() }
                        ?: "video"
                    // Each digest byte becomes two lowercase hex digits, e.g. 0x0A becomes "0a".
                    // The name is therefore ZUNO_ plus 64 hex characters, a dot and the extension.
                    val name = "ZUNO_" + digest.digest().joinToString("") { "%02x".format(it) } + "." + ext
                    if (source.cancelled) throw IOException("Vidéo vide ou annulée")
                    MediaStoreWriter(source.context).publishVideo(name, temp, mimeType)
                    temp.delete()
                    return SaveState.SAVED
                } catch (t: Throwable) {
                    temp.delete()
                    throw t
                }
            }
            else -> return VideoSource.queryState(source)
        }
    }
}
