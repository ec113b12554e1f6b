/*
 * Blocks the calling thread until a condition holds, re-checking every ten seconds with no
 * timeout; await is the same with the retry log enabled.
 */
package app.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConditionWaiter {
    private static final Logger log = LoggerFactory.getLogger(ConditionWaiter.class);
    private String name;
    private final Condition condition;

    public ConditionWaiter(String name, Condition condition) {
        this.name = name;
        this.condition = condition;
    }

    public void await() {
        awaitValid(true);
    }

    public void awaitValid(boolean logError) {
        while (!condition.check()) {
            if (logError) log.error("{} is not valid. wait 10 seconds", name);
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // An interrupt ends the wait by rethrowing it unchecked, so callers leave with the
                // condition still false.
                throw new RuntimeException(e);
            }
        }
    }

    public interface Condition {
        boolean check();
    }
}
