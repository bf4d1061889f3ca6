// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves: creates the engine
// and its FlutterView, configures the engine on create and cleans it up on destroy.
package io.flutter.embedding.android;

import activity.ComponentActivity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends ComponentActivity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    FlutterView view = new FlutterView(this, flutterEngine.getRenderer());
    view.setId(FlutterFragment.FLUTTER_VIEW_ID);
    setContentView(view);
    configureFlutterEngine(flutterEngine);
  }

  public FlutterEngine getFlutterEngine() { return flutterEngine; }

  public void configureFlutterEngine(FlutterEngine flutterEngine) {}

  public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {}

  @Override
  protected void onDestroy() {
    cleanUpFlutterEngine(flutterEngine);
    flutterEngine.destroy();
    super.onDestroy();
  }
}
