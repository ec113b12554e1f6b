/*
 * Turns RPC requests and responses into text and back.
 */
package rpc2.commons;

public interface MessageCodec {
    String encode(Object message);

    Object decode(String text);

    class Request {
        public String service;
        public String method;
        public Object[] args;
    }

    class Response {
        public Object result;
        public String error;
    }
}
