/*
 * Drives ReceiveVideoActivity with ACTION_SEND intents and checks the toast, the result code and
 * the rows FakeMediaStore keeps. Before each test both providers are registered. `share` starts
 * the activity, then alternates between the VideoSource executor and the main looper until the
 * activity finishes, and `assertOutcome` checks finishing, the latest toast and the result. One
 * test saves a clip and then shares the saved item back; the other shares a text file in three
 * ways that must all fail.
 */
package com.example.tv_king.gallery

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.export.VideoSource
import com.sevenmotion.tv.seven_tv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Mp4RetrieverShadow::class])
class ReceiveVideoActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var media: FakeMediaStore

    @Before
    fun providers() {
        // Registered under authority "media" so MediaStore uris reach it; the instance is kept so
        // its rows can be read.
        media = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        // Uris under "com.other.share" play the part of a file shared by another app.
        Robolectric.setupContentProvider(SharedFileProvider::class.java, "com.other.share")
    }

    /**
     * The uri goes into both EXTRA_STREAM and ClipData. With grant false, neither the read flag
     * nor the uri permission is given.
     */
    private fun share(uri: Uri, type: String = "video/mp4", grant: Boolean = true): Activity {
        val intent = Intent(context, ReceiveVideoActivity::class.java).setAction(Intent.ACTION_SEND).setType(type)
            .putExtra(Intent.EXTRA_STREAM, uri)
        intent.clipData = ClipData.newRawUri(null, uri)
        if (grant) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Grants read access to the app's own package, which is the permission check the
            // activity meets when it opens the uri.
            context.grantUriPermission(context.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val activity = Robolectric.buildActivity(ReceiveVideoActivity::class.java, intent).setup().get()
        // Runs up to 20 rounds. Each round waits on an empty task submitted to
        // VideoSource.executor and then idles the main looper, so work passed between that
        // executor and the main thread keeps moving. The activity is returned either way, and
        // assertOutcome then fails if it is not finishing.
        repeat(20) {
            if (activity.isFinishing) return activity
            VideoSource.executor.submit {}.get()
            shadowOf(Looper.getMainLooper()).idle()
        }
        return activity
    }

    private fun assertOutcome(activity: Activity, message: Int, result: Int) {
        assertTrue(activity.isFinishing)
        // Only the newest toast is checked, so each call checks the message of the latest share.
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast())
        assertEquals(result, shadowOf(activity).resultCode)
    }

    @Test
    fun sharedVideoIsSavedThenReportedPresent() {
        // A 4-byte box size of 24, then "ftyp" and brand "mp42", then 4000 filler bytes: 4012
        // bytes, enough for the retriever shadow's 12-byte header check.
        val bytes = byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray() + ByteArray(4000) { it.toByte() }
        File(context.cacheDir, "clip.mp4").writeBytes(bytes)
        assertOutcome(share(Uri.parse("content://com.other.share/clip.mp4")), R.string.zuno_share_saved, Activity.RESULT_OK)

        // single() fails unless exactly one row was inserted.
        val (id, row) = media.rows.entries.single()
        // The row must no longer be pending once the save has finished.
        assertEquals(0, row.getAsInteger("is_pending"))
        assertEquals("Movies/ZUNO/", row.getAsString("relative_path"))
        // The name is "ZUNO_", then 64 lowercase hex digits, then ".mp4".
        assertTrue(row.getAsString("_display_name").matches(Regex("ZUNO_[0-9a-f]{64}\\.mp4")))
        // The backing file must hold the shared bytes unchanged.
        assertTrue(bytes.contentEquals(File(context.cacheDir, "media-$id").readBytes()))

        val saved = Uri.parse("content://media/external_primary/video/media/$id")
        // Sharing the saved item back gives a different message and must not add a second row.
        assertOutcome(share(saved), R.string.zuno_share_present, Activity.RESULT_OK)
        assertEquals(1, media.rows.size)
    }

    @Test
    fun badSharesFail() {
        File(context.cacheDir, "notes.txt").writeText("not a video at all")
        val uri = Uri.parse("content://com.other.share/notes.txt")
        // Wrong type: the intent says text/plain.
        assertOutcome(share(uri, type = "text/plain"), R.string.zuno_share_failed, Activity.RESULT_CANCELED)
        // Right type, but no read permission granted.
        assertOutcome(share(uri, grant = false), R.string.zuno_share_failed, Activity.RESULT_CANCELED)
        // Granted and typed as video, but the bytes hold no video: nothing is published.
        assertOutcome(share(uri), R.string.zuno_share_failed, Activity.RESULT_CANCELED)
        // None of the three failures left a row behind.
        assertTrue(media.rows.isEmpty())
    }
}
