/*
 * Marks MainActivity's Flutter UI as ready once the renderer shows its first frame, then hands the
 * focus to the FlutterView.
 */
package video

import com.example.tv_king.MainActivity
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener

class FirstFrameListener(private val activity: MainActivity) : FlutterUiDisplayListener {
    override fun onFlutterUiDisplayed() {
        activity.flutterReady = true
        activity.requestFlutterFocus()
    }

    override fun onFlutterUiNoLongerDisplayed() {}
}
