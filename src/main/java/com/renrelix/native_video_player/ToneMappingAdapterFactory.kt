/*
 * Wraps the codec adapter factory so HDR streams ask the decoder for SDR output on panels
 * without HDR.
 */
package com.renrelix.native_video_player

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter

@UnstableApi
internal class ToneMappingAdapterFactory(private val delegate: MediaCodecAdapter.Factory) :
    MediaCodecAdapter.Factory {
    override fun createAdapter(configuration: MediaCodecAdapter.Configuration): MediaCodecAdapter =
        TvVideoRenderersFactory.createCodecAdapter(delegate, configuration)
}
