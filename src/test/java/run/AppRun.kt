/*
 * Starts the app in its host: MainActivity under Robolectric with the stand-in Flutter engine. The
 * stand-in Dart side makes a few channel calls, then everything the channels carried is printed.
 */
package run

import android.os.Looper
import app.export.EditionChannelHandler
import app.export.MultiTrackExtractorShadow
import app.export.clip
import com.example.tv_king.MainActivity
import com.example.tv_king.gallery.FakeMediaStore
import keystore.AndroidKeyStoreStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MultiTrackExtractorShadow::class])
class AppRun {
    @Test
    fun run() {
        AndroidKeyStoreStandIn.install()
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = controller.get().flutterEngine.dartExecutor
        dart.call("com.sevenmotion.zuno/pip", "isPipSupported", null)
        dart.call("com.sevenmotion.zuno/pip", "setAspectRatio", mapOf("num" to 4, "den" to 1))
        dart.call("com.sevenmotion.zuno/field_keys", "setActive", mapOf("active" to true))
        dart.call("zuno/playback_network", "writeSettings", mapOf("json" to """{"proxy":{"host":"proxy.example","port":8080}}"""))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        dart.call("zuno/playback_network", "readSettings", null)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // Edition: a video-only clip, a video + audio clip, and a call without a path.
        for (args in listOf(mapOf("path" to clip("plain", true, false)), mapOf("path" to clip("talk", true, true)), emptyMap())) {
            dart.call("com.sevenmotion.zuno/edition", "saveGif", args)
        }
        EditionChannelHandler.executor.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop().destroy()
        synchronized(dart.traffic) { dart.traffic.forEach(::println) }
    }
}
