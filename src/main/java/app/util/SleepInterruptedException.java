/*
 * Unchecked wrapper for an InterruptedException raised during a sleep.
 */
package app.util;

public class SleepInterruptedException extends RuntimeException {
    public SleepInterruptedException(InterruptedException ex) {
        super(ex);
    }
}
