/*
 * Entry point for the updater application. main hands the class and AppModule to ServiceLauncher.
 * execute sets up the firewall rule, clock check, attachment directory, startup log and client RPC
 * in that order, then runs the update check forever.
 */
package main;

import app.core.ThrowingAction;
import app.inject.ServiceLauncher;
import app.system.clock.ClockChecker;
import location.Location;
import location.LocationSource;
import rpc.contract.appcommon.StartupLogger;
import updater.app.UpdateCheck;
import updater.firewall.FirewallRuleSetter;
import updater.rpc.ClientRpcStarter;
import util.InstanceResolver;

import java.io.File;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import proguard.annotation.KeepApplication;

@KeepApplication
public class Updater implements ThrowingAction {
	final Logger logger = LoggerFactory.getLogger(getClass());
	private final InstanceResolver services;

	public static void main(String[] args) throws InterruptedException {
		ServiceLauncher.run(Updater.class,args,new AppModule());
	}
	
	@Inject
	public Updater(InstanceResolver services) {
		this.services=services;
	}

	@Override
	public void execute() throws Exception {
		new FirewallRuleSetter().allowJava();
		ClockChecker.start();
		createAttachmentDir();
		services.getInstance(StartupLogger.class).start();
		services.getInstance(ClientRpcStarter.class).startRpc();
		UpdateCheck updateCheck = services.getInstance(UpdateCheck.class);
		int sleep=10000; //10sec
		while (true) {
			try {
				updateCheck.run();
				sleep=10000; //10sec
			} catch (Exception ex) {
				// The pause doubles from 10 s with each consecutive failure and is capped at 3000
				// s: 20, 40, and so on up to 2560 s, then 3000 s from the ninth failure on. One
				// success resets it to 10 s.
				sleep*=2;
				if(sleep>3000000){
					//50 min
					sleep=3000000; 
				}
				logger.error("polling error. sleeping for {} seconds",sleep/1000,ex);
			}
			Thread.sleep(sleep);
		}
	}

	private void createAttachmentDir() {
		try {
			// A failure here is only logged, so startup continues.
			new File(services.getInstance(LocationSource.class).resolve(Location.ATTACHMENT)).mkdirs();
		} catch (Exception ex) {
			logger.error("",ex);
		}
	}
}
