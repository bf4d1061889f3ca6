// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves: method calls travel
// as objects between native channels and the stand-in Dart side, with no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Routes the calls the Dart side sends on this channel to handler; null removes it. */
  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

  /** Sends a call from native code to the Dart side; callback may be null. */
  void send(String channel, MethodCall call, MethodChannel.Result callback);
}
