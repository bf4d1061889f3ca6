/*
 * MediaCodec video renderer that reports the decoder it opened, with the device name, for the
 * streams its scope covers.
 */
package com.renrelix.native_video_player

import android.content.Context
import android.os.Handler
import androidx.media3.common.ColorInfo
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import callbacks.ReportCallback
import com.renrelix.native_video_player.logic.HybridHdrScope

/**
 * Passes all playback arguments to MediaCodecVideoRenderer unchanged; scope, device and the
 * optional report callback are used only when a decoder finishes opening.
 */
@UnstableApi
internal class HybridHdrVideoRenderer(
    context: Context,
    codecAdapterFactory: MediaCodecAdapter.Factory,
    mediaCodecSelector: MediaCodecSelector,
    allowedJoiningTimeMs: Long,
    enableDecoderFallback: Boolean,
    eventHandler: Handler?,
    eventListener: VideoRendererEventListener?,
    maxDroppedFramesToNotify: Int,
    private val scope: HybridHdrScope,
    private val device: String,
    private val report: ReportCallback?,
) : MediaCodecVideoRenderer(
    context, codecAdapterFactory, mediaCodecSelector, allowedJoiningTimeMs,
    enableDecoderFallback, eventHandler, eventListener, maxDroppedFramesToNotify,
) {
    /**
     * Runs the base handling first, then reports the decoder's name when the scope covers the
     * configured format's HDR state.
     */
    override fun onCodecInitialized(
        name: String,
        configuration: MediaCodecAdapter.Configuration,
        initializedTimestampMs: Long,
        initializationDurationMs: Long,
    ) {
        super.onCodecInitialized(name, configuration, initializedTimestampMs, initializationDurationMs)
        val colorInfo = configuration.format.colorInfo
        // A format without color info counts as SDR. So scope HDR reports only HDR streams, ALL
        // reports every stream, and NONE reports none.
        val hdr = colorInfo != null && ColorInfo.isTransferHdr(colorInfo)
        // With no report callback nothing is sent. The detail joins the device and the decoder
        // name with a colon.
        if (scope.covers(hdr)) report?.report("decoder", "$device:$name")
    }
}
