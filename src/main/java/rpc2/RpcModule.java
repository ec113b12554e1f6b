/*
 * Declares the RPC wiring by binding interfaces to their implementations. The interfaces cover
 * execution, client calls, message encoding, JMS sessions, broker URLs, the basic RPC service, log
 * upload and queue recovery. The skip classes are passed straight to ClassBinder.
 */
package rpc2;

import basic.binding.ClassBinder;
import basic.rpc.BasicRpcService;
import basic.rpc.IBasicRpc;
import log.HqLogSender;
import log.HqLogUploader;
import rpc.contract.appcommon.StartupLogger;

import javax.inject.Singleton;

import rpc2.client.DefaultRpcProvider;
import rpc2.client.RpcClient;
import rpc2.client.RpcProvider;
import rpc2.commons.DefaultMessageCodec;
import rpc2.commons.MessageCodec;
import rpc2.jms.ActiveMqSessionProvider;
import rpc2.jms.BrokerUrlProvider;
import rpc2.jms.ClientQueues;
import rpc2.jms.DefaultBrokerUrlProvider;
import rpc2.jms.QueueRpcClient;
import rpc2.jms.RequestSender;
import rpc2.jms.SessionProvider;
import rpc2.service.DefaultRpcExecutor;
import rpc2.service.RpcExecutor;
import rpc2.recovery.AdminQueueHandler;
import rpc2.recovery.QueueHandler;
import rpc2.recovery.RecoveringResponder;
import rpc2.recovery.ResponderService;

@SuppressWarnings("rawtypes")
public class RpcModule extends ClassBinder { 

	public RpcModule(Class...skip) {
		super(skip);
		
		// RpcExecutor, RpcClient, QueueHandler and ResponderService are bound without a scope, and
		// the others are singletons.
		bind(RpcExecutor.class).to(DefaultRpcExecutor.class);
		bind(RpcProvider.class).to(DefaultRpcProvider.class).in(Singleton.class);

		bind(MessageCodec.class).to(DefaultMessageCodec.class).in(Singleton.class);
		bind(RpcClient.class).to(QueueRpcClient.class);
		bind(RequestSender.class).to(ClientQueues.class).in(Singleton.class);
		
		bind(SessionProvider.class).to(ActiveMqSessionProvider.class).in(Singleton.class);
		bind(BrokerUrlProvider.class).to(DefaultBrokerUrlProvider.class).in(Singleton.class);

		bind(IBasicRpc.class).to(BasicRpcService.class).in(Singleton.class);
		
		// A singleton, so that StartupLogger's started flag is shared and the startup log task is
		// started only once.
		bind(StartupLogger.class).in(Singleton.class);

		// The HqLogUploader injected into HqLogService resolves to this single HqLogSender.
		bind(HqLogUploader.class).to(HqLogSender.class).in(Singleton.class);
		bind(QueueHandler.class).to(AdminQueueHandler.class);
		bind(ResponderService.class).to(RecoveringResponder.class);
	}
}
