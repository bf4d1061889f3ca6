/*
 * Closes a resource after a failure, keeping any close error as suppressed on the original one.
 */
package streams;

public final class CloseUtils {
  private CloseUtils() {}

  public static void closeWith(AutoCloseable resource, Throwable cause) {
    if (resource == null) return;
    try {
      resource.close();
    } catch (Throwable closeFailure) {
      if (cause != null && cause != closeFailure) cause.addSuppressed(closeFailure);
    }
  }
}
