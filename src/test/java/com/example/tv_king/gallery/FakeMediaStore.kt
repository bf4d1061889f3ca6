/*
 * Test helpers: an in-memory MediaStore provider (authority "media") that keeps rows and their
 * bytes, a provider that shares one file from "another app", and a retriever shadow that reads the
 * MP4 'ftyp' header, since Robolectric parses no media.
 */
package com.example.tv_king.gallery

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/**
 * Keeps each inserted row in memory under an id that counts up from 1, and keeps that row's bytes
 * in a cache file named "media-<id>" that openFile opens. Tests read `rows` directly to check what
 * the app published.
 */
class FakeMediaStore : ContentProvider() {
    /**
     * Insertion-ordered map from id to the row's values. Update merges new values into the stored
     * ContentValues in place.
     */
    val rows = LinkedHashMap<Long, ContentValues>()
    private var nextId = 1L

    /**
     * Needs the provider to be attached to a context, as setupContentProvider does. The file
     * exists only after something opens it for writing.
     */
    private fun dataFile(id: Long) = File(context!!.cacheDir, "media-$id")

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Ids are never reused, so deleting a row leaves a gap.
        val id = nextId++
        rows[id] = ContentValues(values)
        // The returned uri ignores the insert uri: every row comes back under the external_primary
        // video collection. parseId later reads the id from its last segment.
        return ContentUris.withAppendedId(Uri.parse("content://media/external_primary/video/media"), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        // Only the id in the uri matters; selection and args are ignored. An unknown id reports
        // zero rows changed.
        val row = rows[ContentUris.parseId(uri)] ?: return 0
        // Merges the values: keys that are absent from `values` keep their earlier value.
        row.putAll(values)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int =
        if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0

    /**
     * Answers by id only. A uri for a missing row gives an empty cursor that still has the
     * requested columns.
     */
    override fun query(uri: Uri, columns: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        val cursor = MatrixCursor(columns)
        val id = ContentUris.parseId(uri)
        val row = rows[id] ?: return cursor
        // "_size" is the length of the backing file, which is 0 if it was never written. Every
        // other column is read as an integer and falls back to 0, so a text column such as a
        // display name also comes back as 0.
        cursor.addRow(columns!!.map { column ->
            when (column) {
                "_size" -> dataFile(id).length()
                else -> row.getAsInteger(column) ?: 0
            }
        })
        return cursor
    }

    /**
     * Opens the row's backing file in the caller's mode, for example "w" to create and write it or
     * "r" to read it. It does not check that the row exists.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(dataFile(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode))
}

/**
 * Serves any file in the cache dir, looked up by the uri's last path segment and opened read-only.
 * It reports every uri as video/mp4 whatever the bytes are, and refuses inserts, updates, deletes
 * and queries.
 */
class SharedFileProvider : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "video/mp4"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun query(uri: Uri, columns: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? = null
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
}

@Implements(MediaMetadataRetriever::class)
class Mp4RetrieverShadow {
    private var header = ByteArray(0)

    @Implementation
    fun setDataSource(path: String) {
        // Keeps the first 12 bytes, or fewer if the file is shorter.
        header = File(path).inputStream().use { it.readNBytes(12) }
    }

    @Implementation
    fun extractMetadata(key: Int): String? {
        // An MP4 is recognised by "ftyp" in bytes 4–7, after the 4-byte box size, and anything
        // under 8 bytes never matches. For example, "not a video at all" has "a vi" there.
        val mp4 = header.size >= 8 && String(header, 4, 4, Charsets.US_ASCII) == "ftyp"
        // Only HAS_VIDEO and MIMETYPE get an answer, and only for an MP4 header; everything else
        // is null.
        return when (key) {
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO -> if (mp4) "yes" else null
            MediaMetadataRetriever.METADATA_KEY_MIMETYPE -> if (mp4) "video/mp4" else null
            else -> null
        }
    }

    /**
     * Does nothing, because nothing is held open.
     */
    @Implementation
    fun release() {}
}
