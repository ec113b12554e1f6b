/*
 * Sends one request text and returns the reply text.
 */
package rpc2.transport;

public interface RpcTransport {
	String post(String request) throws Exception;
}
