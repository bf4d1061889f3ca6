/*
 * Logs export problems that are reported but not thrown.
 */
package logging;

import android.util.Log;

public final class ErrorLogger {
  private ErrorLogger() {}

  public static void warn(String message) {
    Log.w("ZunoExport", message);
  }

  public static void report(String message) {
    Log.e("ZunoExport", message);
  }
}
