/*
 * Tells whether this JVM runs on Windows.
 */
package app.util;

public class OsCheck {
    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
