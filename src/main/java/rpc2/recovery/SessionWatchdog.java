/*
 * Runs a background thread that asks the responder once per second to re-open its queue listener
 * if the queue name or session changed. The thread stops once shutdown has begun. start works once
 * per watchdog.
 */
package rpc2.recovery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import basic.heap.BackgroundTask;
import tasks.ShutdownHooks;
import app.util.ThreadSleeper;

class SessionWatchdog implements ResponderControl {

    final Logger log = LoggerFactory.getLogger(getClass());
    private RecoveringResponder responder;
    private BackgroundTask watchdogThread;

    public SessionWatchdog(RecoveringResponder responderCtl) {
        this.responder = responderCtl;
    }

    @Override
    public synchronized void start() {
        // A second start call throws, so each watchdog has at most one monitoring thread.
        if (watchdogThread != null) {
            throw new AlreadyStartedException();
        }
        watchdogThread = new BackgroundTask();
        watchdogThread.start(this.getClass().getSimpleName() + "-sessionAlive-and-queueName-Checker", new Runnable() {
            @Override
            public void run() {
                monitorLoop();
            }
        });
    }

    private void monitorLoop() {
        while (true) {
            try {
                if (ShutdownHooks.getInstance().isShutdown()) {
                    return;
                }
                responder.restartIfChanged();
            } catch (Exception ex) {
                // A failed check backs off for 10 seconds and then takes the regular 1-second
                // pause before the next pass.
                log.error("Sleeping for 10000 msec", ex);
                ThreadSleeper.sleepMillis(10000);
            }
            ThreadSleeper.sleepMillis(1000);
        }
    }

}
