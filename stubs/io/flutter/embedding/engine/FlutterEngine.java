// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves: it runs no Dart;
// its DartExecutor lets a caller play the Dart side.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * Plugins share one binding over this engine's executor, renderer and view registry; destroy()
 * detaches each added plugin, then ends the renderer's displaying state.
 */
public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final FlutterRenderer renderer = new FlutterRenderer();
  private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
  private final PluginRegistry plugins;

  public FlutterEngine(Context context) {
    plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(
        context.getApplicationContext(), dartExecutor, renderer, platformViewRegistry));
  }

  public DartExecutor getDartExecutor() { return dartExecutor; }

  public FlutterRenderer getRenderer() { return renderer; }

  public PluginRegistry getPlugins() { return plugins; }

  public PlatformViewRegistry getPlatformViewRegistry() { return platformViewRegistry; }

  public void destroy() {
    plugins.removeAll();
    renderer.onUiNoLongerDisplayed();
  }
}
