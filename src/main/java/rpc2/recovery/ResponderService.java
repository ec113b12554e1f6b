/*
 * Contract for starting a responder on a changeable queue name, with fail-fast or ten-attempt
 * listening.
 */
package rpc2.recovery;

import rpc2.jms.QueueNameSupplier;
import rpc2.server.RpcHandler;

public interface ResponderService {

    void start(QueueNameSupplier changableName, RpcHandler executor);

    public enum FailurePolicy {
        FailFast, RetryTenTimes
    }

}
