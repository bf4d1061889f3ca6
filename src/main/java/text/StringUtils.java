/*
 * Null-safe string checks used when validating file names.
 */
package text;

public final class StringUtils {
  private StringUtils() {}

  public static boolean isEmpty(CharSequence value) {
    return value == null || value.length() == 0;
  }

  public static boolean contains(CharSequence value, char c) {
    return value != null && value.toString().indexOf(c) >= 0;
  }
}
