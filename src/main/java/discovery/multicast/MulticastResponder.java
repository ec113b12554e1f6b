package discovery.multicast;

import discovery.model.DiscoveryResponder;
import discovery.model.ServiceInfo;

import app.net.NetUtils;
import app.net.MulticastGroup;
import discovery.net.InterfaceRegistry;
import basic.heap.BackgroundTask;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MulticastResponder implements DiscoveryResponder {

	/**
	 * Starting at 0 makes isStale true on the first loop pass, so the groups are joined
	 * immediately.
	 */
	long lastActivity = 0L;
	InterfaceRegistry registry = new InterfaceRegistry();
	boolean started;
	static final Logger log = LoggerFactory.getLogger(MulticastResponder.class);
	final ArrayList<ServiceInfo> services = new ArrayList<ServiceInfo>();

	private MulticastGroup responderGroup;

	private MulticastGroup finderGroup;

	private boolean keepAliveEnabled;

	private BackgroundTask keepAliveThread;

	public MulticastResponder() {
	}

	/**
	 * start may run only once; a second call throws. enableKeepAlive must be called first for the
	 * keep-alive loop to start.
	 */
	public void start() {
		if (started) {
			throw new RuntimeException("responder already started");
		}
		started = true;
		log.info("Starting responder");
		startKeepAlive();
		new BackgroundTask().start(getClass().getSimpleName()+"-monitorInterfaces", new Runnable() {
			@Override
			public void run() {
				monitorInterfaces();
			}
		});
	}
	
	private void startKeepAlive() {
		if (!keepAliveEnabled) {
			return;			
		}
		if ( keepAliveThread != null) {
			return;
		}
		keepAliveThread = new BackgroundTask();
		keepAliveThread.start(getClass().getSimpleName()+"-finderForKeepalive", new Runnable() {
			
			@Override
			public void run() {
				runKeepAliveFinder();
			}
		});
	}
	
	/**
	 * This finder has keep-alive disabled so it does not create another responder. Its results are
	 * discarded; only the queries it sends have an effect. Errors are logged, and the loop never
	 * ends.
	 */
	private void runKeepAliveFinder() {
		MulticastFinder finder = new MulticastFinder();
		finder.disableKeepAlive();
		while (true) {
			try {
				finder.findServices();
			} catch (Exception ex) {
				log.error("",ex);
			}
			NetUtils.sleepQuietly(5000L);
		}
	}

	private void monitorInterfaces() {
		// Both groups are created on the monitor thread, and only this thread uses them
		// afterwards.
		responderGroup = new MulticastGroup("230.0.0.1", 4007, 5000);
		finderGroup = new MulticastGroup("230.0.0.2", 4008, 5000);
		
		while (true) {
			try {
				monitorLoop();
			} catch (IOException e) {
				log.error("",e);
				// After a failed join or other IOException the loop waits 20 s and then re-enters
				// monitorLoop with the same groups.
				NetUtils.sleepQuietly(20000L);
			}
		}
	}
	
	private void monitorLoop() throws IOException {
			while (true) {
				if (log.isDebugEnabled()) {
					log.debug("MonitorInterfaces spinnning");
				}
				// touch runs before the joins, so even if a join throws, the next rejoin caused by
				// staleness comes at least 10 s later unless refresh reports a change.
				if (registry.refresh() || isStale()) {
					touch();
					finderGroup.join(registry.interfaces());
					responderGroup.join(registry.interfaces());
				}
				// With no interfaces, nothing is received; the loop only sleeps 1 s and checks
				// again.
				if (registry.interfaces().size() > 0) {
					receiveQuery(responderGroup.socket(),finderGroup.socket());
				}
				NetUtils.sleepQuietly(1000L);
			}
	}

	private void touch() {
		lastActivity = System.currentTimeMillis();		
	}

	private boolean isStale() {
		long elapsedTime = System.currentTimeMillis() - lastActivity;
		return elapsedTime > 10000L;
	}

	private void receiveQuery(MulticastSocket responderSocket, MulticastSocket finderSocket) {
		// A fresh zeroed buffer is used on each call, so the bytes after the datagram are zeros
		// that trim can strip.
		byte[] buffer = new byte[1500];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		try {
			packet.setData(buffer, 0, buffer.length);
			responderSocket.receive(packet);
			// Any received packet, query or not, counts as activity and postpones the staleness
			// rejoin; a timeout does not.
			touch();
			if (isQuery(packet)) {
				if (log.isDebugEnabled()) {
					log.debug("received {}",NetUtils.describePacket(packet));
				}
				sendReplies(packet,finderSocket);
			} else {
				log.debug("Received and ignored  {}",NetUtils.describePacket(packet));
			}
		} catch (SocketTimeoutException e) {
			
		} catch (IOException ex ) {
			log.error("",ex);
		}
	}

	private boolean isQuery(DatagramPacket packet) {
		String dataStr = NetUtils.extractData(packet);
		if (dataStr.startsWith("QUERY")) {
			return true;
		}
		return false;
	}

	private void sendReplies(DatagramPacket query, MulticastSocket socket) {	
		// The lock is held across all sends, so addService waits until every reply for this query
		// has gone out. A send failure is logged, and the remaining services are still answered.
		synchronized (services) {
			for ( final ServiceInfo service: services) {
				try {
					final String buf = "REPLY " + service.toString()
							+ ",q=" + new String(query.getData()).trim();
					byte[] bytes = buf.getBytes();
					DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
					packet.setAddress(InetAddress.getByName("230.0.0.2"));
					packet.setPort(4008);
					socket.send(packet);
					if (log.isDebugEnabled()) {
						log.debug("sent {}", NetUtils.describePacket(packet));
					}
				} catch (IOException ex) {
					log.error("",ex);
				}
			}
		}


	}

	public void addService(ServiceInfo desc) {
		synchronized (services) {
			services.add(desc);
		}
		log.info("Added service "+desc.toString());
	}
	
	/**
	 * Takes effect only if called before start, because startKeepAlive reads the flag once.
	 */
	void enableKeepAlive() {
		keepAliveEnabled = true;
	}

	} // end of MulticastResponder
