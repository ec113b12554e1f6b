/*
 * Task contract like Runnable, but its run may throw checked exceptions.
 */
package app.util;

public interface ThrowingRunnable {
    void run() throws Exception;
}
