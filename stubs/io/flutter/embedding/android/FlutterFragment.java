// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves; only the view id.
package io.flutter.embedding.android;

import android.view.View;

public class FlutterFragment {
  public static final int FLUTTER_VIEW_ID = View.generateViewId();
}
