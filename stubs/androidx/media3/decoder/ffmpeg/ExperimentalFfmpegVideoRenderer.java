// Stand-in for media3's FFmpeg decoder extension, which no registry serves: a renderer that
// supports no format, so ExoPlayer always falls through to the MediaCodec renderers.
package androidx.media3.decoder.ffmpeg;

import android.os.Handler;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.BaseRenderer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

@UnstableApi
public final class ExperimentalFfmpegVideoRenderer extends BaseRenderer {
  public ExperimentalFfmpegVideoRenderer(long allowedJoiningTimeMs, Handler eventHandler,
      VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
    super(C.TRACK_TYPE_VIDEO);
  }

  @Override public String getName() { return "ExperimentalFfmpegVideoRenderer"; }

  @Override public int supportsFormat(Format format) {
    return RendererCapabilities.create(C.FORMAT_UNSUPPORTED_TYPE);
  }

  @Override public void render(long positionUs, long elapsedRealtimeUs) {}

  @Override public boolean isReady() { return false; }

  @Override public boolean isEnded() { return true; }
}
