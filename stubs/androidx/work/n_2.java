// Stand-in for WorkManager's logger of the build this code was shrunk with (not served under this
// name): a debug, an error and an info line to android.util.Log.
package androidx.work;

import android.util.Log;

public final class n_2 {
  private static final n_2 INSTANCE = new n_2();

  public static n_2 c() {
    return INSTANCE;
  }

  public void a(String tag, String message) {
    Log.d(tag, message);
  }

  public void b(String tag, String message) {
    Log.e(tag, message);
  }

  public void b(String tag, String message, Throwable failure) {
    Log.e(tag, message, failure);
  }

  public void d(String tag, String message, Throwable failure) {
    Log.i(tag, message, failure);
  }
}
