/*
 * Adds the native video player plugin to the engine; the engine attaches it at once.
 */
package video

import android.app.Activity
import com.renrelix.native_video_player.NativeVideoPlayerPlugin
import io.flutter.embedding.engine.FlutterEngine

class VideoPlugins(activity: Activity, engine: FlutterEngine) {
    init {
        engine.plugins.add(NativeVideoPlayerPlugin())
    }
}
