/*
 * A queue already has its consumer. The message constructor lets the client rebuild it by name.
 */
package rpc2.jms.plugin.duplicate;

public class OneConsumerPerDestinationException extends Exception {

    public OneConsumerPerDestinationException(String message) {
        super(message);
    }
}
