/*
 * Sleeper backed by Thread.sleep. Its static helpers turn an interrupted sleep into the unchecked
 * SleepInterruptedException.
 */
package app.util;

import org.joda.time.Duration;

public class ThreadSleeper implements Sleeper {


    /**
     * Shared instance that Retrier's constructor installs as its sleeper.
     */
    public static ThreadSleeper INSTANCE = new ThreadSleeper();

    @Override
    public void sleep(long millis) {
        sleepMillis(millis);
    }

    public static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            throw new SleepInterruptedException(ex);
        }
    }

    public static void sleepFor(Duration duration) {
        sleepMillis(duration.getMillis());
    }

}
