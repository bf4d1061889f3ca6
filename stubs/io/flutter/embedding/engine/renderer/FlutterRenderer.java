// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves: it renders nothing,
// and tells its listeners when the FlutterView reports the first UI frame or goes away.
package io.flutter.embedding.engine.renderer;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

public class FlutterRenderer implements TextureRegistry {
  private final List<FlutterUiDisplayListener> listeners = new ArrayList<>();
  private boolean displaying;

  /** A listener added while the UI already shows is told at once, as the embedding does. */
  public void addIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
    listeners.add(listener);
    if (displaying) listener.onFlutterUiDisplayed();
  }

  public void removeIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
    listeners.remove(listener);
  }

  public boolean isDisplayingFlutterUi() { return displaying; }

  public void onFirstFrameRendered() {
    if (displaying) return;
    displaying = true;
    for (FlutterUiDisplayListener listener : new ArrayList<>(listeners)) listener.onFlutterUiDisplayed();
  }

  public void onUiNoLongerDisplayed() {
    if (!displaying) return;
    displaying = false;
    for (FlutterUiDisplayListener listener : new ArrayList<>(listeners)) {
      listener.onFlutterUiNoLongerDisplayed();
    }
  }
}
