/*
 * Adapts RequestSender to the RpcClient interface: each request is sent to the stored queue name
 * and the reply text is returned. The name is passed to the sender as it stands, so setQueueName
 * must be called before request.
 */
package rpc2.jms;

import javax.inject.Inject;

public class QueueRpcClient implements rpc2.client.RpcClient {

    private RequestSender sender;
    private String queueName;

    @Inject
    public QueueRpcClient(RequestSender clientQueues) {
        this.sender = clientQueues;
    }

    @Override
    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    @Override
    public String request(String requestData) throws Exception {
        return sender.sendRequest(queueName, requestData);
    }

}
