/*
 * Uploads spooled log payloads to headquarters one at a time. sendPending reads the next spooled
 * entry and sends it with this node's core id over the system-health RPC. It returns true only
 * after a successful send, so a caller can loop until it gets false.
 */
package log;

import app.core.CoreRegistry;
import messaging.SpoolApi;
import routing.Endpoints;
import rpc.contract.appcommon.ISystemHealthRpc;
import rpc2.client.RpcProvider;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HqLogSender implements HqLogUploader {
	private static final Logger logger = LoggerFactory
			.getLogger(HqLogSender.class);
	private final SpoolApi fileRepository;
	private final CoreRegistry core;
	private final RpcProvider rpcProvider;

	@Inject
	public HqLogSender(SpoolApi fileRepository, CoreRegistry core,
			RpcProvider rpcProvider) {
		this.fileRepository = fileRepository;
		this.core = core;
		this.rpcProvider = rpcProvider;
	}

	@Override
	public boolean sendPending() {
		SpoolApi.ReadResult content = fileRepository.dequeue();
		if (!content.found) {
			return false;
		}
		try {
			ISystemHealthRpc transport = rpcProvider.getProxy(ISystemHealthRpc.class,
					Endpoints.Headquarter.get());
			transport.addUnstructuredDocument(core.getId(), content.content);
			return true;
		} catch (Exception ex) {
			// On a send failure the payload goes back into the spool so it can be retried later.
			fileRepository.enqueue(content.content);
			logger.warn("Could not send log to HQ", ex);
			return false;
		}
	}
}
