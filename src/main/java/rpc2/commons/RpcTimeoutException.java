/*
 * Unchecked exception thrown when an RPC request gets no reply within the wait limit.
 */
package rpc2.commons;

public class RpcTimeoutException extends RuntimeException {
}
