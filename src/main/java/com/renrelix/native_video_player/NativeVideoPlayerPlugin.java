/*
 * Wires the native video player into a Flutter engine. On attach it replaces any previous network
 * channel and registers the native video view factory. It then obtains a UI registration from
 * AiPictureEngine and, if the texture registry is a FlutterRenderer, listens for the Flutter UI
 * being displayed. That event toggles the registration on the main thread. Both attach and detach
 * first remove that listener and close the registration through stopObservingFirstFrame.
 */
package com.renrelix.native_video_player;

import android.os.Handler;
import android.os.Looper;

import com.renrelix.native_video_player.ai.AiPictureEngine;
import com.renrelix.native_video_player.logic.AiPreflightGate;
import com.renrelix.native_video_player.network.PlaybackNetworkChannel;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.view.TextureRegistry;

import java.util.Objects;

public final class NativeVideoPlayerPlugin implements FlutterPlugin {
  private PlaybackNetworkChannel playbackNetwork;
  private FlutterUiDisplayListener startupListener;
  private FlutterRenderer startupRenderer;
  private AiPreflightGate.UiRegistration startupUi;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    // Tearing down earlier state first stops a repeated attach from leaving an old listener
    // attached or an old registration open.
    stopObservingFirstFrame();
    if (playbackNetwork != null) playbackNetwork.close();
    playbackNetwork = new PlaybackNetworkChannel(
        Objects.requireNonNull(binding.getApplicationContext()),
        Objects.requireNonNull(binding.getBinaryMessenger()));
    binding
        .getPlatformViewRegistry()
        .registerViewFactory(
            "native_video_player/view",
            new NativeVideoViewFactory(Objects.requireNonNull(binding.getBinaryMessenger())));
    AiPreflightGate.UiRegistration registration =
            AiPictureEngine.Companion.get(binding.getApplicationContext()).attachFlutterUi();
    startupUi = registration;
    TextureRegistry textures = binding.getTextureRegistry();
    // Only a FlutterRenderer offers the display listener. Otherwise the registration is kept and
    // closed later, but this plugin never toggles it.
    FlutterRenderer renderer = textures instanceof FlutterRenderer ? (FlutterRenderer) textures : null;
    if (renderer == null) return;

    FlutterUiDisplayListener listener =
        new FlutterUiDisplayListener() {
          @Override
          public void onFlutterUiDisplayed() {
            // Posting through mainHandler runs toggle on the main looper. The lambda captures this
            // attach's local registration, not the field.
            mainHandler.post(registration::toggle);
          }

          @Override
          public void onFlutterUiNoLongerDisplayed() {}
        };
    startupRenderer = renderer;
    startupListener = listener;
    renderer.addIsDisplayingFlutterUiListener(listener);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    stopObservingFirstFrame();
    if (playbackNetwork != null) playbackNetwork.close();
    playbackNetwork = null;
  }

  private void stopObservingFirstFrame() {
    if (startupListener != null && startupRenderer != null) {
        startupRenderer.removeIsDisplayingFlutterUiListener(startupListener);
    }
    startupListener = null;
    startupRenderer = null;
    if (startupUi != null) startupUi.close();
    startupUi = null;
  }

  /**
   * The field initializer runs at construction, so the handler exists before any attach posts to
   * it.
   */
  final Handler mainHandler = new Handler(Looper.getMainLooper());
}
