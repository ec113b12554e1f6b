/*
 * Contract for a component that starts once; a repeated start throws AlreadyStartedException.
 */
package rpc2.recovery;

public interface ResponderControl {

    void start() throws AlreadyStartedException;

    public static class AlreadyStartedException extends RuntimeException {
    }
}
