/*
 * Creates a NativeVideoView for each native_video_player/view that Dart asks for.
 */
package com.renrelix.native_video_player

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Every create builds a separate view, while all views share the one messenger.
 */
class NativeVideoViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory() {
    /**
     * Args that are not a Map become null params, so the view finds no url and sends onError with
     * source_missing.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        NativeVideoView(context, viewId, args as? Map<*, *>, messenger)
}
