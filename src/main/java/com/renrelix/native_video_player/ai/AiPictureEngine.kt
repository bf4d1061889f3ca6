/*
 * The app's AI picture engine, one per process. Its GL picture path is a renderer that is not part
 * of this build: here it only keeps the preflight gate that the Flutter UI opens.
 */
package com.renrelix.native_video_player.ai

import android.content.Context
import com.renrelix.native_video_player.logic.AiPreflightGate

class AiPictureEngine private constructor(val context: Context) {
    val gate = AiPreflightGate()

    fun attachFlutterUi(): AiPreflightGate.UiRegistration = gate.register()

    companion object {
        @Volatile
        private var instance: AiPictureEngine? = null

        fun get(context: Context): AiPictureEngine = instance ?: synchronized(this) {
            instance ?: AiPictureEngine(context.applicationContext).also { instance = it }
        }
    }
}
