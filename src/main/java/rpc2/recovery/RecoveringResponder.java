/*
 * Opens a queue listener through a QueueHandler and keeps it alive. start records the name
 * supplier and handler, opens the listener, then starts a watchdog that periodically calls
 * restartIfChanged. A restart closes the current consumer and listens again under the freshest
 * name. Listening happens once or with up to ten attempts, depending on the failure policy.
 * lastQueueName holds the name last listened on successfully.
 */
package rpc2.recovery;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.jms.QueueNameSupplier;
import rpc2.server.RpcHandler;
import app.retry.Retrier;
import app.retry.RetryException;
import app.util.ThrowingRunnable;

public class RecoveringResponder implements ResponderService {

    final Logger log = LoggerFactory.getLogger(getClass());

    private final ResponderControl watchdog;
    private QueueHandler queueHandler;
    private String lastQueueName;
    private QueueNameSupplier queueNameSupplier;
    private RpcHandler executor;
    private Duration retryDelay = Duration.standardSeconds(5);
    private FailurePolicy failurePolicy;

    @Inject
    public RecoveringResponder(QueueHandler responder) {

        this.queueHandler = responder;
        this.watchdog = new SessionWatchdog(this);
    }

    @Override
    public void start(QueueNameSupplier changableName, RpcHandler executor) {
        this.queueNameSupplier = changableName;
        this.executor = executor;
        execute(changableName.getName(), executor);
        watchdog.start();
    }

    private void execute(String name, RpcHandler executor) {
        // Only FailFast listens once without retry; any other value, null included, goes through
        // executeWithRetry.
        if (failurePolicy == FailurePolicy.FailFast) {
            queueHandler.listen(name, executor);
        } else {
            executeWithRetry(name, executor);
        }
        // This is recorded only after listen returns. After a failed listen, a changed name still
        // differs on the next watchdog pass and triggers another restart.
        this.lastQueueName = name;
    }

    private void executeWithRetry(String name, RpcHandler executor) {
        Retrier retry = Retrier.create(10)
                .setSleepTime(retryDelay);

        retry.runWithRetry(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                queueHandler.listen(name, executor);
            }
        });

        // When the attempts run out, the last recorded failure is rethrown inside RetryException
        // so the caller sees it.
        if (!retry.isSucceeded()) {
            throw new RetryException(retry.getLastException());
        }

    }

    /**
     * Called from the watchdog thread, and only after start has set the supplier and handler. A
     * name change takes precedence; the session is checked only when the name is unchanged.
     * Example: last name "a" and supplier now "b" restart on "b" without looking at the session.
     */
    void restartIfChanged() {
        String freshName = queueNameSupplier.getName();
        if (!StringUtils.equals(lastQueueName, freshName)) {
            log.warn("Queue name is changed, restarting. Old name=[{}] new name=[{}]", lastQueueName, freshName);
            restart(freshName);
        } else {
            if (queueHandler.isSessionChanged()) {
                log.warn("Session is changed, restarting. Queue name [{}]", lastQueueName);
                restart(freshName);
            }
        }
    }

    /**
     * Closes only the consumer, then listens again with the RpcHandler kept from start.
     */
    private void restart(String freshName) {
        queueHandler.close();
        execute(freshName, executor);
    }

}
