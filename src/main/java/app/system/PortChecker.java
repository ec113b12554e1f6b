/*
 * Gates a service on its TCP port being free: checkPort wraps a PortProbe check, which logs an
 * error whenever the port is taken, in a ConditionWaiter labelled with the service and port, then
 * awaits it.
 */
package app.system;

import app.core.ConditionWaiter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortChecker {
    final static Logger log = LoggerFactory.getLogger(PortChecker.class);

    public static void checkPort(final int port, String service) {
        ConditionWaiter condition = new ConditionWaiter(service + " tcp port " + port, new ConditionWaiter.Condition() {
            @Override
            public boolean check() {
                boolean available = PortProbe.isFree(port);
                if (!available) {
                    log.error("Tcp port is already binded: {}", port);
                }
                return available;
            }
        });
        condition.await();
    }
}
