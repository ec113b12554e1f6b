/*
 * The serving side failed the call; the message is its error.
 */
package rpc2.commons;

public class RpcRemoteException extends Exception {
    public RpcRemoteException(String message) {
        super(message);
    }
}
