// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves.
package io.flutter.embedding.engine.plugins;

import java.util.ArrayList;
import java.util.List;

public final class PluginRegistry {
  private final FlutterPlugin.FlutterPluginBinding binding;
  private final List<FlutterPlugin> plugins = new ArrayList<>();

  public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
    this.binding = binding;
  }

  /** Attaches the plugin at once; a plugin of the same class already added is kept instead. */
  public void add(FlutterPlugin plugin) {
    if (has(plugin.getClass())) return;
    plugins.add(plugin);
    plugin.onAttachedToEngine(binding);
  }

  public boolean has(Class<? extends FlutterPlugin> type) {
    for (FlutterPlugin plugin : plugins) if (plugin.getClass() == type) return true;
    return false;
  }

  public void removeAll() {
    for (FlutterPlugin plugin : new ArrayList<>(plugins)) plugin.onDetachedFromEngine(binding);
    plugins.clear();
  }
}
