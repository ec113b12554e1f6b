/*
 * Null-tolerant emptiness checks; isBlank also counts whitespace-only text such as "  " as blank.
 */
package util;

public class TextChecks {

  public static boolean isNullOrEmpty(final String value) {
    return value == null || value.isEmpty();
  }

  public static boolean isBlank(final String value) {
    return value == null || value.trim().isEmpty();
  }
}
