/*
 * Unchecked exception marking that a queue consumer could not be created, keeping the original
 * cause.
 */
package rpc2.recovery;

public class ConsumerCreationException extends RuntimeException {

    public ConsumerCreationException(Throwable cause) {
        super("Failed to create consumer", cause);
    }

}
