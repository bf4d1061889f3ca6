// Stand-in for the Flutter embedding (io.flutter.*), which no registry serves. The Dart side is
// played by callers of call(): each call is handed to the channel's native handler and its reply
// is kept; calls native code sends to Dart are recorded. Every message is logged in traffic.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DartExecutor implements BinaryMessenger {
  /** One reply to a call from the Dart side; it is answered at most once, from any thread. */
  public static final class Reply implements MethodChannel.Result {
    private final CountDownLatch answered = new CountDownLatch(1);
    private final String label;
    private final List<String> traffic;
    public volatile Object value;
    public volatile String errorCode;
    public volatile boolean notImplemented;

    Reply(String label, List<String> traffic) {
      this.label = label;
      this.traffic = traffic;
    }

    public boolean isAnswered() { return answered.getCount() == 0; }

    public boolean await(long millis) throws InterruptedException {
      return answered.await(millis, TimeUnit.MILLISECONDS);
    }

    private void answer(String text) {
      if (isAnswered()) throw new IllegalStateException("Reply already submitted");
      synchronized (traffic) { traffic.add(label + " -> " + text); }
      answered.countDown();
    }

    @Override public void success(Object result) { value = result; answer(String.valueOf(result)); }

    @Override public void error(String code, String message, Object details) {
      errorCode = code;
      answer("error " + code + ": " + message);
    }

    @Override public void notImplemented() { notImplemented = true; answer("notImplemented"); }
  }

  private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
  /** Calls native code sent to the Dart side, in order. */
  public final List<MethodCall> received = new ArrayList<>();
  public final List<String> traffic = new ArrayList<>();

  public BinaryMessenger getBinaryMessenger() { return this; }

  @Override public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
  }

  @Override public void send(String channel, MethodCall call, MethodChannel.Result callback) {
    synchronized (traffic) {
      received.add(call);
      traffic.add("native->dart " + channel + " " + call.method + " " + call.arguments);
    }
    // The stand-in Dart side installs no handlers of its own.
    if (callback != null) callback.notImplemented();
  }

  public boolean hasHandler(String channel) { return handlers.containsKey(channel); }

  /** Sends a call from the Dart side; a channel without a handler answers notImplemented. */
  public Reply call(String channel, String method, Object arguments) {
    Reply reply = new Reply("dart->native " + channel + " " + method + " " + arguments, traffic);
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) reply.notImplemented();
    else handler.onMethodCall(new MethodCall(method, arguments), reply);
    return reply;
  }
}
