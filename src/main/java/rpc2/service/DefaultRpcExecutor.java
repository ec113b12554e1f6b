/*
 * Decodes a request, finds the implementation of its registered interface through the
 * InstanceResolver, invokes the method named in it and writes the encoded result. A call to an
 * interface that is not registered, or one that throws, is answered with the error.
 */
package rpc2.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.commons.MessageCodec;
import util.InstanceResolver;

public class DefaultRpcExecutor implements RpcExecutor {
	final static Logger logger = LoggerFactory.getLogger(DefaultRpcExecutor.class);
	private final InstanceResolver services;
	private final MessageCodec codec;
	private final Map<String, Class<?>> registered = new ConcurrentHashMap<>();

	@Inject
	public DefaultRpcExecutor(InstanceResolver services, MessageCodec codec) {
		this.services = services;
		this.codec = codec;
	}

	@Override
	public void register(Class<?> type) {
		registered.put(type.getName(), type);
	}

	@Override
	public void handle(RpcChannel channel) throws Exception {
		MessageCodec.Response response = new MessageCodec.Response();
		try {
			MessageCodec.Request request = (MessageCodec.Request) codec.decode(channel.read());
			Class<?> type = registered.get(request.service);
			if (type == null) throw new IllegalArgumentException("Service not registered: " + request.service);
			response.result = find(type, request).invoke(services.getInstance(type), request.args);
		} catch (InvocationTargetException ex) {
			response.error = ex.getCause().toString();
		} catch (Exception ex) {
			response.error = ex.toString();
		}
		if (response.error != null) logger.warn("Rpc call failed: {}", response.error);
		channel.write(codec.encode(response));
	}

	private Method find(Class<?> type, MessageCodec.Request request) throws NoSuchMethodException {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(request.method) && method.getParameterCount() == request.args.length) return method;
		}
		throw new NoSuchMethodException(type.getName() + "." + request.method);
	}
}
