/*
 * Text constants.
 */
package app.util;

public class TextUtil {
    /**
     * Read from the JVM once, e.g. "\r\n" on Windows.
     */
    public static final String LINE_SEPARATOR = System.lineSeparator();
}
