/*
 * Runs a Runnable and logs any Exception it throws instead of passing it on. Errors still
 * propagate.
 */
package app.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeRunner {
    static final Logger log = LoggerFactory.getLogger(SafeRunner.class);

    public static void runQuietly(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception ex) {
            log.error("", ex);
        }
    }
}
