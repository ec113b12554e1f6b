/*
 * Gives the current name of a queue, which may change while the program runs.
 */
package rpc2.jms;

public interface QueueNameSupplier {

    String getName();

}
