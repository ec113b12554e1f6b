/*
 * Runs a task again and again until it finishes without an exception or the retry budget is spent,
 * pausing a fixed interval between attempts and logging each failure and any recovery. Callers
 * build it with create, may change the interval, call runWithRetry, then read the outcome from
 * isSucceeded or getLastException. The retry counter and last exception live on the instance and
 * are not reset between calls.
 */
package app.retry;

import app.util.Sleeper;
import app.util.ThreadSleeper;
import app.util.ThrowingRunnable;

import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Retrier {
    static final Logger log = LoggerFactory.getLogger(Retrier.class);
    private final int maxRetries;
    private int retryCount;
    private Duration sleepTime;
    private Sleeper sleeper;
    private Exception lastException;

    protected Retrier(int maxRetries) {
        this.maxRetries = maxRetries;
        this.sleeper = ThreadSleeper.INSTANCE;
        sleepTime = Duration.standardSeconds(1);
    }

    public static Retrier create(int times) {
        return new Retrier(times);
    }

    public Retrier setSleepTime(Duration sleepTime) {
        this.sleepTime = sleepTime;
        return this;
    }

    public void runWithRetry(ThrowingRunnable runnableEx) {
        while (true) {
            try {
                runnableEx.run();
                // Clearing the stored failure makes isSucceeded report on the final attempt only.
                lastException = null;
                if (retryCount > 0) {
                    log.info(String.format("Retry recovered at number %s", describeAttempt()));
                }
                break;
            } catch (Exception ex) {
                lastException = ex;
                // With maxRetries 2 the task runs at most three times: failures one and two raise
                // retryCount to 1 and 2, and the third failure finds it equal to maxRetries and
                // stops. The failure is kept but never rethrown.
                if (retryCount == maxRetries) {
                    break;
                }
                retryCount++;
                log.warn(String.format("Below the exception. After will follow retry number %s", describeAttempt()), ex);
                // The pause uses the one-second default unless setSleepTime changed it.
                sleeper.sleep(sleepTime.getMillis());
            }
        }

    }

    private String describeAttempt() {
        return String.format("%d of %d", retryCount, maxRetries);
    }

    public boolean isSucceeded() {
        return lastException == null;
    }

    public Exception getLastException() {
        return lastException;
    }

}
