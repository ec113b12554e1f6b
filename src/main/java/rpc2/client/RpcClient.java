/*
 * Sends one encoded request to the queue set beforehand and returns the encoded reply.
 */
package rpc2.client;

public interface RpcClient {
    void setQueueName(String queueName);

    String request(String requestData) throws Exception;
}
