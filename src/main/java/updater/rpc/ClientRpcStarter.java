/*
 * Serves the updater's client queue and forwards its spooled logs to headquarters.
 */
package updater.rpc;

import javax.inject.Inject;

import rpc2.jms.QueueName;
import rpc2.service.HqLogService;

public class ClientRpcStarter {
	private final HqLogService hqLogService;
	private final QueueName queueName;

	@Inject
	public ClientRpcStarter(HqLogService hqLogService, QueueName queueName) {
		this.hqLogService = hqLogService;
		this.queueName = queueName;
	}

	public void startRpc() {
		hqLogService.start(queueName);
	}
}
