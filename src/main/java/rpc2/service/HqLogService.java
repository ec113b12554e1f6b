/*
 * Starts an application's RPC responder and, beside it, a background loop that forwards spooled
 * log entries to headquarters. start hands the loop to a static worker shared by all instances. It
 * then registers IBasicRpc plus the given classes with the executor, and only after that starts
 * the responder on the queue name.
 */
package rpc2.service;

import app.util.ThreadSleeper;
import basic.heap.BackgroundTask;
import basic.rpc.IBasicRpc;
import log.HqLogAppender;
import log.HqLogUploader;
import log.LogSaver;
import rpc2.jms.QueueName;
import rpc2.jms.ResponderStarter;
import util.Worker;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HqLogService {
	final static Logger logger = LoggerFactory.getLogger(HqLogService.class);
	private final RpcExecutor rpcExecutor;
	private final ResponderStarter rpcServer;
	private final HqLogUploader hqLogSender;
	private final static Worker worker=new Worker();

	@Inject
	public HqLogService(RpcExecutor rpcExecutor, ResponderStarter rpcServer,HqLogUploader hqLogSender){
		this.rpcExecutor=rpcExecutor;
		this.rpcServer=rpcServer;
		this.hqLogSender=hqLogSender;
	}
	
	public void start(QueueName changableName, Class<?>...clazz){
		worker.execute(new Runnable() {
			
			@Override
			public void run() {
				new BackgroundTask().start("send-log-to-headQuarter", new Runnable() {
					@Override
					public void run() {
						runLogLoop();
					}
				});
			}
		});		
		
		rpcExecutor.register(IBasicRpc.class);
		for (Class<?> cla : clazz) {
			rpcExecutor.register(cla);
		}
		rpcServer.start(changableName,rpcExecutor);
	}
	
	private void runLogLoop(){
		logger.info("Hq log sender starting");
		// Needs HqLogAppender.instance to be set. Registering this thread keeps its own warnings
		// out of the spool.
		HqLogAppender.instance.addSkipThread(Thread.currentThread().getName());
		LogSaver logSaver=new LogSaver();
		while(true){
			try {
				drainLogs();
				ThreadSleeper.sleepMillis(10000L);//10sec
			} catch (Exception ex) {
				// Errors that LogSaver does not handle are logged, and either way the loop waits
				// 10 s and goes on.
				if(!logSaver.handle(ex)){
					logger.error("",ex);
				}
				ThreadSleeper.sleepMillis(10000L);//10sec
			}
		}
	}


	private void drainLogs() {
		// Sends entries with 100 ms pauses until sendPending returns false, which happens on an
		// empty spool or a failed send.
		while (hqLogSender.sendPending()){
			ThreadSleeper.sleepMillis(100L);
		}
	}
}
