/*
 * RpcHandler that serves the interfaces registered with it.
 */
package rpc2.service;

import rpc2.server.RpcHandler;

public interface RpcExecutor extends RpcHandler {
	void register(Class<?> type);
}
