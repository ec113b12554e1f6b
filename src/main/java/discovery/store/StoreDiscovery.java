/*
 * On nodes whose core id belongs to NodeGroup.DEVICE, runs a background loop that finds
 * "broker_store" services by multicast and points the core registry's broker and store URLs at one
 * of them. Each poll drops other services and any without an address or port, then sorts the rest.
 * If one matches the current broker URL, the current URL is kept; otherwise the last candidate in
 * sort order is used. Polling pauses while "discovery.disabled" is "1", and repeats every 10 s
 * after a successful poll or every 1 s when nothing was found.
 */
package discovery.store;

import app.core.CoreIdParser;
import app.core.CoreRegistry;
import app.core.NodeGroup;
import discovery.LocalHost;
import app.util.ThreadSleeper;
import basic.heap.BackgroundTask;
import discovery.model.DiscoveredService;
import discovery.multicast.MulticastFinder;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoreDiscovery implements Discoverer {
	final Logger log = LoggerFactory.getLogger(getClass());
	private final CoreRegistry core;
	boolean started;
	private MulticastFinder finder;

	@Inject
	public StoreDiscovery(CoreRegistry core) {
		this.core = core;
	}

	@Override
	public void start() {
		// Repeated calls do nothing. On non-device nodes started is still set, but no loop is
		// launched.
		if (started) {
			return;
		}
		started = true;
		NodeGroup group = CoreIdParser.requireGroup(core.getId());
		if (group == NodeGroup.DEVICE) {
			log.info("Starting store service discovery");
			new BackgroundTask().start(getClass().getSimpleName(),
					new Runnable() {
						@Override
						public void run() {
							pollLoop();
						}
					});
		}
	}

	private void pollLoop() {
		int defaultSleep = 10 * 1000;
		int sleep = defaultSleep;
		while (true) {
			try {
				waitWhileDisabled();
				if (pollOnce()) {
					sleep = defaultSleep;
				} else {
					sleep = 1000;
				}
			} catch (Exception ex) {
				// On an exception, sleep keeps the interval chosen by the last completed poll, and
				// that interval is the one reported here.
				log.error("polling error. sleeping for {} seconds", sleep / 1000, ex);
			}
			ThreadSleeper.sleepMillis(sleep);
		}
	}

	private void waitWhileDisabled() {
		while ("1".equals(core.getString("discovery.disabled", "0"))) {
			ThreadSleeper.sleepMillis(1000L);
		}
	}

	private boolean pollOnce() {
		// The finder is created lazily and reused, so its keep-alive responder is started once and
		// its query counter carries across polls.
		if (finder == null) {
			finder = new MulticastFinder();
		}

		if (log.isTraceEnabled()) {
			log.trace("Follows serviceFind");
		}

		final List<DiscoveredService> servicesFound = finder
				.findServices();
		// Walking backwards keeps the indexes of unvisited entries valid when an entry is removed.
		for (int idx = servicesFound.size() - 1; idx >= 0; idx--) {
			final DiscoveredService service = servicesFound.get(idx);
			if (log.isTraceEnabled()) {
				log.trace("main find {}", service);
			}

			if (!"broker_store".equals(service.name)) {
				servicesFound.remove(idx);
			} else if (service.address == null || service.port == 0) {
				servicesFound.remove(idx);
			}
		}
		if (servicesFound.size() == 0) {
			return false;
		}

		Collections.sort(servicesFound, serviceOrder);
		DiscoveredService candidateService = null;
		String candidateUrl = "";
		String candidateCoreId = "";
		for (DiscoveredService service : servicesFound) {
			candidateService = service;
			candidateCoreId = service.instance;
			candidateUrl = brokerUrl(service);
			// When any candidate already matches the current broker URL, nothing changes, even if
			// other candidates sort earlier.
			if (candidateUrl.equals(core.getBrokerUrl())) {
				return true;
			}
		}
		if (!candidateUrl.equals(core.getBrokerUrl())) {
			log.info("Parent broker url is changing from:[{}] to:[{}]",core.getBrokerUrl(),candidateUrl);
			log.info("Parent broker coreId is changing from:[{}] to:[{}]",core.getProperty("parent.broker.core.id"),candidateCoreId);
			log.info("Setting core property {} to:[{}]","core.updater.broker.url",candidateUrl);
			core.setBrokerUrl(candidateUrl);
			core.setProperty("core.updater.broker.url", candidateUrl);
			core.setProperty("parent.broker.core.id",candidateCoreId);
			// The store URL uses the service's actual address on port 4000, not the loopback
			// substitution made by brokerUrl.
			String storeUrl = String.format("http://%s:%d", candidateService.address.getHostAddress(), 4000);
			log.info("Setting core property {} to:[{}]","core.store.url",storeUrl);
			core.setProperty("core.store.url", storeUrl);
		}
		return true;
	}

	private String brokerUrl(final DiscoveredService service) {
		String brokerIp = service.address.getHostAddress();
		try {
			if (LocalHost.localAddress().getHostAddress().equals(brokerIp)) {
				brokerIp = "127.0.0.1";
			}
		} catch (UnknownHostException e) {
		}

		return String.format("tcp://%s:%d", brokerIp,
				service.port);
	}

	/**
	 * Null entries sort last. The key joins the fields without separators, e.g. name
	 * "broker_store", instance "a", uid "1" and port 5 give "broker_storea15".
	 */
	private Comparator<DiscoveredService> serviceOrder = new Comparator() {
		public int compareServices(DiscoveredService sx, DiscoveredService dx) {
			if (sx == null && dx == null) {
				return 0;
			}
			if (sx == null) {
				return 1;
			}
			if (dx == null) {
				return -1;
			}
			return sortKey(sx).compareTo(sortKey(dx));
		}

		private String sortKey(DiscoveredService svc) {
			return svc.name + svc.instance + svc.uid + svc.port;
		}

		@Override
		public int compare(Object x0, Object x1) {
			return compareServices((DiscoveredService) x0,
					(DiscoveredService) x1);
		}
	};

}
