/*
 * Short text for a failure reported in a billing result.
 */
package billing;

public final class ExceptionUtil {
   private ExceptionUtil() {
   }

   public static String describe(Throwable failure) {
      String message = failure.getMessage();
      return message == null ? failure.getClass().getSimpleName() : failure.getClass().getSimpleName() + ": " + message;
   }
}
