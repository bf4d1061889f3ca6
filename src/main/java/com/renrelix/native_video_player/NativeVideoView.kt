/*
 * One native video player shown as a Flutter platform view. It plays the `url` its creation
 * params name with ExoPlayer (TvVideoRenderersFactory, ClearVoiceProcessor in the audio path),
 * routing http(s) loads through the stored playback proxy unless the host is local. Dart drives it
 * over native_video_player/view_<id> (play, pause, setClearVoice) and hears onFirstFrame,
 * onBitrateCap, onTrackClosed and onError({code}). Every half second a playback sample feeds
 * LiveBitrateReserve, whose cap limits the video bitrate. Playback pauses when the app leaves the
 * foreground. The GL/AI picture path is not part of this build: frames go straight to the view.
 */
package com.renrelix.native_video_player

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.SurfaceView
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.renrelix.native_video_player.logic.AppForeground
import com.renrelix.native_video_player.logic.HybridHdrScope
import com.renrelix.native_video_player.network.PlaybackProxyMedia
import com.renrelix.native_video_player.network.PlaybackProxyRoute
import com.renrelix.native_video_player.network.SecurePlaybackNetworkStore
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.json.JSONObject

/** True when the default display reports an HDR type. */
fun panelSupportsHdr(context: Context): Boolean {
    val display = (context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager)
        ?.getDisplay(Display.DEFAULT_DISPLAY) ?: return false
    return display.hdrCapabilities?.supportedHdrTypes?.isNotEmpty() == true
}

@UnstableApi
class NativeVideoView(
    private val context: Context,
    viewId: Int,
    private val params: Map<*, *>?,
    messenger: BinaryMessenger,
) : PlatformView, MethodChannel.MethodCallHandler, Player.Listener {
    private val main = Handler(Looper.getMainLooper())
    private val channel = MethodChannel(messenger, "native_video_player/view_$viewId")
    private val surface = SurfaceView(context)
    private val clearVoice = ClearVoiceProcessor()
    private val bitrate = LiveBitrateReserve()
    private val proxyMedia = PlaybackProxyMedia(context)
    private var player: ExoPlayer? = null
    private var cap = LiveBitrateReserve.AUTO
    private val foreground: (Boolean) -> Unit = { if (!it) player?.pause() }
    private val tick = ViewActionRunnable(this, 2)

    init {
        channel.setMethodCallHandler(this)
        AppForeground.addListener(foreground)
        main.post(ViewActionRunnable(this, 3))
    }

    override fun getView(): View = surface

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val current = player ?: return result.error("not_ready", "Lecteur non prêt", null)
        when (call.method) {
            "play" -> current.play()
            "pause" -> current.pause()
            "setClearVoice" -> clearVoice.setEnabled(call.argument<Any>("enabled") == true)
            else -> return result.notImplemented()
        }
        result.success(null)
    }

    override fun onRenderedFirstFrame() {
        main.post(ViewActionRunnable(this, 0))
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) main.post(ViewActionRunnable(this, 6))
    }

    override fun onPlayerError(error: PlaybackException) {
        val code = PlaybackProxyMedia.failureCode(error) ?: error.errorCodeName
        channel.invokeMethod("onError", mapOf("code" to code))
    }

    override fun dispose() {
        main.removeCallbacks(tick)
        AppForeground.removeListener(foreground)
        channel.setMethodCallHandler(null)
        player?.release()
        player = null
        proxyMedia.clear()
        bitrate.reset(cap)
    }

    /** The stored proxy settings as PlaybackProxyRoute.fromWire reads them; none means direct. */
    private fun storedRoute(): PlaybackProxyRoute {
        val json = try {
            SecurePlaybackNetworkStore(context).read()
        } catch (_: SecurePlaybackNetworkStore.Failure) {
            return PlaybackProxyRoute.Invalid
        } ?: return PlaybackProxyRoute.Direct
        val proxy = JSONObject(json).optJSONObject("proxy") ?: return PlaybackProxyRoute.Direct
        return PlaybackProxyRoute.fromWire(proxy.keys().asSequence().associateWith { proxy.get(it) })
    }

    private fun start() {
        val url = params?.get("url") as? String
            ?: return channel.invokeMethod("onError", mapOf("code" to "source_missing"))
        val factory = object : TvVideoRenderersFactory(
            context, params["ffmpeg"] == true, HybridHdrScope.HDR, Build.DEVICE, null,
        ) {
            override fun buildAudioSink(
                context: Context,
                enableFloatOutput: Boolean,
                enableAudioTrackPlaybackParams: Boolean,
            ): AudioSink = DefaultAudioSink.Builder(context)
                .setAudioProcessors(arrayOf<AudioProcessor>(clearVoice))
                .build()
        }
        val exo = ExoPlayer.Builder(context, factory).build()
        player = exo
        exo.addListener(this)
        exo.setVideoSurfaceView(surface)
        val item = MediaItem.fromUri(url)
        // With a proxy stored, every clip goes through PlaybackProxyMedia: its DefaultDataSource
        // reads local files itself and its client sends local hosts direct.
        when (val route = storedRoute()) {
            is PlaybackProxyRoute.HttpProxy -> exo.setMediaSource(proxyMedia.source(route, item))
            PlaybackProxyRoute.Invalid -> return channel.invokeMethod("onError", mapOf("code" to "network_settings_invalid"))
            else -> exo.setMediaSource(DefaultMediaSourceFactory(context).createMediaSource(item))
        }
        exo.prepare()
        exo.playWhenReady = params["autoplay"] != false && AppForeground.isForeground
        main.postDelayed(tick, SAMPLE_MS)
    }

    private fun sample() {
        val exo = player ?: return
        main.postDelayed(tick, SAMPLE_MS)
        val format = exo.videoFormat
        val displayed = format?.bitrate?.takeIf { it > 0 } ?: return
        val height = format.height
        val viewport = if (height > 0 && surface.height in 1 until height) {
            (displayed.toLong() * surface.height / height).toInt()
        } else displayed
        val next = bitrate.sample(
            exo.currentPosition, displayed.toLong(), exo.totalBufferedDuration, displayed, viewport,
            exo.playbackState == Player.STATE_BUFFERING,
        )
        if (next != cap) {
            cap = next
            exo.trackSelectionParameters =
                exo.trackSelectionParameters.buildUpon().setMaxVideoBitrate(next).build()
            channel.invokeMethod("onBitrateCap", next)
        }
    }

    companion object {
        private const val SAMPLE_MS = 500L

        @JvmStatic
        fun onRenderedFirstFrameCallback(view: NativeVideoView) {
            view.channel.invokeMethod("onFirstFrame", null)
        }

        /** The surface changed: hand the current one to the player again. */
        @JvmStatic
        fun runOutputSurfaceChanged(view: NativeVideoView) {
            view.player?.setVideoSurfaceView(view.surface)
        }

        @JvmStatic
        fun onFrameClockTick(view: NativeVideoView) = view.sample()

        @JvmStatic
        fun initView(view: NativeVideoView) = view.start()

        /** The GL picture path is not part of this build; frames go straight to the surface. */
        @JvmStatic
        fun bindGlIfNeeded(view: NativeVideoView) = runOutputSurfaceChanged(view)

        /** Frame copies feed the GL picture path, which is not part of this build. */
        @JvmStatic
        fun copyFrameDeferred(view: NativeVideoView) {}

        @JvmStatic
        fun noteTrackClosedCallback(view: NativeVideoView) {
            view.bitrate.pause()
            view.channel.invokeMethod("onTrackClosed", null)
        }
    }
}
