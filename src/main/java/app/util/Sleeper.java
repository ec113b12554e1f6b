/*
 * Pause taking milliseconds, so callers can be given something other than a real sleep.
 */
package app.util;

public interface Sleeper {
    void sleep(long millis);
}
