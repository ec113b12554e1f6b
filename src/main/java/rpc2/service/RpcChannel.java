/*
 * A string-based message channel: read returns the next message and write sends one, and both may
 * throw.
 */
package rpc2.service;

public interface RpcChannel {
	String read() throws Exception;
	void write(String s) throws Exception;
}
