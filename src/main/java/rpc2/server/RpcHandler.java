/*
 * Serves one request read from the channel and writes its reply there.
 */
package rpc2.server;

import rpc2.service.RpcChannel;

public interface RpcHandler {
	void handle(RpcChannel channel) throws Exception;
}
