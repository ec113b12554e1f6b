/*
 * Reports an application-startup event to headquarters once per instance. start launches a
 * background task at most once. That task retries the report every 30 seconds until the RPC call
 * succeeds, logging failures only at debug level.
 */
package rpc.contract.appcommon;

import app.core.AppBootstrap;
import app.core.CoreIdValidator;
import app.core.CoreRegistry;
import app.core.NodeGroup;
import app.util.ThreadSleeper;
import basic.heap.BackgroundTask;
import health.events.AppLogType;
import location.PathProvider;
import routing.Endpoints;
import rpc2.client.RpcProvider;
import util.ResourceUtils;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartupLogger {
	private final Logger logger=LoggerFactory.getLogger(getClass());

	private CoreIdValidator validity;
	private CoreRegistry core;
	private PathProvider codebase;
	private RpcProvider rpcProvider;
	private boolean started;

	@Inject
	public StartupLogger(CoreIdValidator coreValidity,CoreRegistry core,PathProvider codebase,RpcProvider rpcProvider) {
		this.validity=coreValidity;
		this.core=core;
		this.codebase=codebase;
		this.rpcProvider=rpcProvider;
	}
	
	/**
	 * Synchronized together with the started flag, so repeated or concurrent calls start only one
	 * task. The guard is per instance, and RpcModule binds this class as a singleton.
	 */
	public synchronized void start(){
		if(started){
			return;
		}
		started=true;
		new BackgroundTask().start("App-startup-logger",new Runnable() {
			@Override
			public void run() {
				sendWithRetry();
			}
		});
	}

	private void sendWithRetry() {
		while(true){
			try{
				sendStartupLog();
				return;
			}catch(Exception ex){
				logger.debug("",ex);
				ThreadSleeper.sleepMillis(30000L);
			}
		}
	}

	private void sendStartupLog(){
		validity.mute();
		validity.validate();
		
		ISystemHealthRpc systemHealth=rpcProvider.getProxy(ISystemHealthRpc.class, Endpoints.Headquarter.get());

		String parentInfo = parentInfo();
		String time="{ts '"+ResourceUtils.formatDate(AppBootstrap.startTime,"yyyy-MM-dd HH:mm:ss.SSS")+"'}";
		
		// The message reads time={ts '<start time as yyyy-MM-dd HH:mm:ss.SSS>'}. For DEVICE nodes
		// only, it is followed by ,parent=<parent broker core id>.
		systemHealth.appLog(AppLogType.APPLICATION_STARTUP.getCode(), core.getId(), AppBootstrap.getInstance().appName+"/"+codebase.getFolderName(), "time="+time+parentInfo);
	}

	private String parentInfo(){
		if(core.getNodeGroup()!=NodeGroup.DEVICE){
			return "";
		}
		return ",parent="+core.getProperty("parent.broker.core.id");
	}
}
