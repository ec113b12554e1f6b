/*
 * Builds java.lang.reflect proxies: each call is encoded as {interface, method, args}, sent through
 * a fresh RpcClient to the endpoint's queue, and its reply decoded. A failure on the serving side
 * comes back as RpcRemoteException.
 */
package rpc2.client;

import java.lang.reflect.Proxy;

import javax.inject.Inject;
import javax.inject.Provider;

import routing.Endpoints;
import rpc2.commons.MessageCodec;
import rpc2.commons.RpcRemoteException;

public class DefaultRpcProvider implements RpcProvider {
    private final MessageCodec codec;
    private final Provider<RpcClient> clients;

    @Inject
    public DefaultRpcProvider(MessageCodec codec, Provider<RpcClient> clients) {
        this.codec = codec;
        this.clients = clients;
    }

    @Override
    public <T> T getProxy(Class<T> type, Endpoints.Endpoint endpoint) {
        Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            MessageCodec.Request request = new MessageCodec.Request();
            request.service = type.getName();
            request.method = method.getName();
            request.args = args == null ? new Object[0] : args;
            RpcClient client = clients.get();
            client.setQueueName(endpoint.getQueueName());
            MessageCodec.Response response = (MessageCodec.Response) codec.decode(client.request(codec.encode(request)));
            if (response.error != null) throw new RpcRemoteException(response.error);
            return response.result;
        });
        return type.cast(proxy);
    }
}
