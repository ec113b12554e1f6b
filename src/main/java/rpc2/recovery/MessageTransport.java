/*
 * Adapts one incoming request text to RpcChannel. read returns the request, and write stores the
 * handler's reply in the public response field for the caller to send.
 */
package rpc2.recovery;

import rpc2.service.RpcChannel;

class MessageTransport implements RpcChannel {

    private final String request;
    public String response;

    MessageTransport(String request) {
        this.request = request;
    }

    @Override
    public String read() throws Exception {
        return request;
    }

    @Override
    public void write(String responseData) throws Exception {
        response = responseData;
    }

}
