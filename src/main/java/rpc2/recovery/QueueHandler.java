/*
 * Contract for listening on a named queue, closing that listener, and reporting whether the
 * session was replaced.
 */
package rpc2.recovery;

import rpc2.server.RpcHandler;

public interface QueueHandler {

    void listen(String queueName, RpcHandler executor) throws ConsumerCreationException;

    void close();

    boolean isSessionChanged();
}
