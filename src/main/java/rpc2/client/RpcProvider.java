/*
 * Gives a proxy of an RPC interface whose calls go to the given endpoint.
 */
package rpc2.client;

import routing.Endpoints;

public interface RpcProvider {
    <T> T getProxy(Class<T> type, Endpoints.Endpoint endpoint);
}
