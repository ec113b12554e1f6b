/*
 * Gives the updater RPC of the injected endpoint.
 */
package updater.rpc;

import javax.inject.Inject;

import routing.Endpoints;

/**
 * Binds the rpc2 client provider to one injected endpoint, so callers of getRpc pass no routing of
 * their own.
 */
public class RpcProvider {
	private final rpc2.client.RpcProvider rpcProvider;
	private final Endpoints.Endpoint endpoint;

	@Inject
	public RpcProvider(rpc2.client.RpcProvider rpcProvider, Endpoints.Endpoint endpoint) {
		this.rpcProvider = rpcProvider;
		this.endpoint = endpoint;
	}

	public IUpdaterRpc getRpc() {
		// A proxy is requested from the rpc2 provider on each call.
		return rpcProvider.getProxy(IUpdaterRpc.class, endpoint);
	}
}
