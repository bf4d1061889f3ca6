/*
 * Supplies ExoPlayer video renderers for TV playback. buildVideoRenderers adds an FFmpeg software
 * renderer when requested, then a HybridHdrVideoRenderer built with the stored scope, device
 * string and report callback. Only the hybrid renderer uses getCodecAdapterFactory. That factory
 * is wrapped in ToneMappingAdapterFactory when the display panel lacked HDR support at
 * construction. The static createCodecAdapter asks the decoder itself for SDR output on HDR
 * streams whenever HdrToneMap.requestSdr agrees.
 */
package com.renrelix.native_video_player;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;

import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.decoder.ffmpeg.ExperimentalFfmpegVideoRenderer;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.renrelix.native_video_player.logic.HdrToneMap;
import com.renrelix.native_video_player.logic.HybridHdrScope;

import java.io.IOException;
import java.util.ArrayList;

import callbacks.ReportCallback;

/** Builds an optional FFmpeg video renderer followed by the hybrid HDR MediaCodec renderer. */
@UnstableApi
class TvVideoRenderersFactory extends DefaultRenderersFactory {
    private final Context appContext;
    private final boolean installFfmpegVideo;
    private final HybridHdrScope hybridScope;
    private final String hybridDevice;
    private final boolean toneMapHdrToSdr;
    private final ReportCallback hybridReport;

    public TvVideoRenderersFactory(Context context, boolean installFfmpegVideo,
                                   HybridHdrScope hybridScope, String hybridDevice,
                                   ReportCallback hybridReport) {
        super(context);
        this.appContext = context;
        this.installFfmpegVideo = installFfmpegVideo;
        this.hybridScope = hybridScope;
        this.hybridDevice = hybridDevice;
        this.hybridReport = hybridReport;
        // HDR panel support is read once here, so a display change after construction does not
        // switch the adapter factory.
        this.toneMapHdrToSdr = !NativeVideoViewKt.panelSupportsHdr(appContext);
    }

    /**
     * Requests SDR output from the codec for HDR content when HdrToneMap allows it,
     * then creates the adapter through the given factory.
     */
    public static MediaCodecAdapter createCodecAdapter(MediaCodecAdapter.Factory factory,
                                                       MediaCodecAdapter.Configuration configuration)
            throws IOException {
        Format format = configuration.format;
        // Missing colorInfo counts as SDR, and only transfers that ColorInfo classifies as HDR,
        // such as PQ or HLG, count as HDR.
        boolean hdr = format.colorInfo != null
                && ColorInfo.isTransferHdr(format.colorInfo);
        // The first argument is always false and the SDK level is the running device's. The
        // request key must be on the MediaFormat before createAdapter, because the codec reads it
        // when it is configured.
        if (HdrToneMap.INSTANCE.requestSdr(false, Build.VERSION.SDK_INT, hdr)) {
            configuration.mediaFormat.setInteger(
                    MediaFormat.KEY_COLOR_TRANSFER_REQUEST,
                    MediaFormat.COLOR_TRANSFER_SDR_VIDEO);
        }
        return factory.createAdapter(configuration);
    }

    /** Adds the optional FFmpeg renderer ahead of the hybrid HDR renderer. */
    @Override
    public void buildVideoRenderers(
            Context context,
            int extensionRendererMode,
            MediaCodecSelector mediaCodecSelector,
            boolean enableDecoderFallback,
            Handler eventHandler,
            VideoRendererEventListener eventListener,
            long allowedVideoJoiningTimeMs,
            ArrayList<Renderer> out) {
        // List order matters. When several renderers support a track equally well, ExoPlayer
        // prefers the earlier one, so an installed FFmpeg renderer takes priority over the hybrid
        // renderer.
        if (installFfmpegVideo) {
            out.add(new ExperimentalFfmpegVideoRenderer(
                    allowedVideoJoiningTimeMs,
                    eventHandler,
                    eventListener,
                    MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY));
        }
        out.add(new HybridHdrVideoRenderer(
                context, getCodecAdapterFactory(), mediaCodecSelector, allowedVideoJoiningTimeMs,
                enableDecoderFallback, eventHandler, eventListener,
                MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY, hybridScope, hybridDevice,
                hybridReport));
    }

    @Override
    public MediaCodecAdapter.Factory getCodecAdapterFactory() {
        // The wrapper decorates the default factory rather than replacing it, so devices with HDR
        // panels get the stock adapters.
        MediaCodecAdapter.Factory delegate = super.getCodecAdapterFactory();
        return toneMapHdrToSdr ? new ToneMappingAdapterFactory(delegate) : delegate;
    }
}
