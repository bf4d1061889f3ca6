// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves; creation params
// arrive as objects, so there is no codec.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
  public abstract PlatformView create(Context context, int viewId, Object args);
}
