// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves: an empty focusable
// view that reports the first UI frame to the renderer once it is attached to a window.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class FlutterView extends FrameLayout {
  private final FlutterRenderer renderer;

  public FlutterView(Context context, FlutterRenderer renderer) {
    super(context);
    this.renderer = renderer;
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    post(renderer::onFirstFrameRendered);
  }
}
