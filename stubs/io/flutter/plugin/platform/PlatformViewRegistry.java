// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves. create() plays the
// Dart side asking for a platform view of a registered type.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PlatformViewRegistry {
  private final Map<String, PlatformViewFactory> factories = new HashMap<>();
  private int nextId;

  /** False when the type already has a factory, as in the embedding. */
  public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
    if (factories.containsKey(viewTypeId)) return false;
    factories.put(viewTypeId, factory);
    return true;
  }

  public PlatformView create(String viewTypeId, Context context, Object args) {
    PlatformViewFactory factory = factories.get(viewTypeId);
    if (factory == null) throw new IllegalStateException("No factory for " + viewTypeId);
    return factory.create(context, nextId++, args);
  }
}
