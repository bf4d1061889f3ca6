/*
 * Joins two strings.
 */
package strings;

public final class StringConcat {
  private StringConcat() {}

  public static String concat(String first, String second) {
    // A null argument is joined as the text null, as Java string concatenation does.
    return first + second;
  }
}
