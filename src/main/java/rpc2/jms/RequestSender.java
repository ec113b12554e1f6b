/*
 * Sends one request text to a named queue and returns the reply text.
 */
package rpc2.jms;

public interface RequestSender {

    String sendRequest(String queueName, String requestData);

}
