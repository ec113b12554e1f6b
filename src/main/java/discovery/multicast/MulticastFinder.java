package discovery.multicast;

import discovery.model.DiscoveredService;
import discovery.model.DiscoveryFinder;
import discovery.model.ServiceCollection;
import discovery.model.ServiceInfo;

import app.net.MulticastGroup;
import app.net.NetUtils;
import discovery.net.InterfaceRegistry;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MulticastFinder implements DiscoveryFinder {

	InterfaceRegistry registry = new InterfaceRegistry();

	static final Logger log = LoggerFactory.getLogger(MulticastFinder.class);

	private List<NetworkInterface> interfaces;

	private MulticastGroup replyGroup = new MulticastGroup("230.0.0.2", 4008, 1000);

	private MulticastGroup queryGroup = new MulticastGroup("230.0.0.1", 4007, 500);

	/**
	 * Random per-instance part of each query id; together with queryCounter it gives query texts
	 * such as "QUERY-MULTI-4242-7".
	 */
	int queryIdSeed = new Random().nextInt(99999);
	int queryCounter = 0;

	private boolean keepAliveDisabled;

	private MulticastResponder responder;

	/**
	 * All rounds add into the same collection, and the per-address rounds run after the group-wide
	 * round even if it already found services, so total time grows with the number of IPv4
	 * addresses.
	 */
	List<DiscoveredService> collectServices(int maxResult) {
		startResponder();
		ServiceCollection result = new ServiceCollection();
		registry.refresh();
		this.interfaces = registry.interfaces();
		replyGroup.join(interfaces);
		queryGroup.join(interfaces);
		runQuery(maxResult, result, queryGroup.socket(), replyGroup.socket(), "MULTI");
		for (NetworkInterface net : interfaces) {
			for (final InetAddress addr : Collections.list(net.getInetAddresses())) {
				// Only IPv4 addresses get a dedicated round, matching the IPv4 group addresses
				// used here.
				if (!(addr instanceof Inet4Address)) {
					continue;
				}
				try {
					// This socket is bound to one local address so the query leaves through that
					// interface; replies are still read from the shared reply socket. An
					// IOException skips only this address.
					MulticastSocket sendSocket = openMulticastSocket(addr, "230.0.0.1", 4007);
					try {
						runQuery(maxResult, result, sendSocket, replyGroup.socket(), addr.getHostAddress());
					} finally {
						sendSocket.close();
					}
				} catch (IOException e) {
					log.error("",e);
				}
			}
		}
		return result.toList();
	}

	/**
	 * At most one responder is started per finder, advertising a random-uid "keepalive" service.
	 * The responder's own keep-alive loop calls disableKeepAlive on its finder, so that finder
	 * never starts a further responder.
	 */
	private void startResponder() {
		if (keepAliveDisabled) {
			return;			
		}
		if ( responder != null) {
			return;
		}
		responder = new MulticastResponder();
		responder.enableKeepAlive();
		ServiceInfo keepAlive = new ServiceInfo(UUID.randomUUID().toString(),"keepalive", "xyz", 0);
		responder.addService(keepAlive);
		responder.start();
	}

	private void runQuery(int maxResult, ServiceCollection result, MulticastSocket sendSocket, MulticastSocket listenSocket, String identifier) {
		new ReplyCollector(maxResult, result, sendSocket, listenSocket,identifier).awaitReplies();
	}

	/**
	 * Open a multicast socket on a given interface and port, join a multicast group.
	 * @param current interface addr
	 * @param group group addr
	 * @param port group port
	 * @return socket on interface, joined to the group
	 * @throws IOException
	 */
	private MulticastSocket openMulticastSocket(final InetAddress current, final String group, final int port) throws IOException {
		final InetSocketAddress socketAddress = new InetSocketAddress(group, port);
		final MulticastSocket socket = new MulticastSocket(port);
		try {
			socket.setInterface(current);
			socket.setTimeToLive(4);
			socket.joinGroup(socketAddress.getAddress());
			socket.setSoTimeout(500);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		if (log.isDebugEnabled()) {
			log.debug("Going to join {}:{} on {}", socketAddress.getAddress(), port, current.toString());
		}
		return socket;
	}

	/**
	 * With Integer.MAX_VALUE the result-size check in practice never ends a round early, so every
	 * round runs all of its cycles.
	 */
	public List<DiscoveredService> findServices() {
		return collectServices(Integer.MAX_VALUE);
	}
	
	public void disableKeepAlive() {
		keepAliveDisabled = true;
	}

	private class ReplyCollector {
		private int maxResults;
		private ServiceCollection result;
		private MulticastSocket sendSocket;
		private MulticastSocket listenSocket;
		private String identifier;

		public ReplyCollector(int maxResult, ServiceCollection result, MulticastSocket sendSocket,
				MulticastSocket listenSocket, String identifier) {
			maxResults = maxResult;
			this.result = result;
			this.sendSocket = sendSocket;
			this.listenSocket = listenSocket;
			this.identifier = identifier;
		}

		/**
		 * Trace: one query goes out first, then cycles counts down from 10. After each decrement a
		 * query is re-sent when cycles is 8, 6, 4, 2 or 0, giving six queries per round. Every
		 * receive, whether it returns a reply, another packet or a timeout, uses up one cycle.
		 */
		public void awaitReplies() {
			final DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
			int cycles;
			try {
				sendQuery(sendSocket);
				cycles = 10;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			while (cycles != 0) {
				cycles--;
				try {
					if (cycles % 2 == 0) {
						sendQuery(sendSocket);
					}
					// Resetting the length is needed because receive shrinks it to the size of the
					// previous datagram.
					packet.setData(receiveBuffer, 0, receiveBuffer.length);
					listenSocket.receive(packet);
					if (log.isDebugEnabled()) {
						log.debug("from {} {}", packet.getAddress(), NetUtils.describePacket(packet));
					}
					final String data = NetUtils.extractData(packet);
					if (!data.startsWith("REPLY ")) {
						continue;
					}
					DiscoveredService svc = new DiscoveredService();
					svc.address = packet.getAddress();
					// substring(6) drops the six-character "REPLY " prefix before the rest is
					// parsed.
					svc.parse(data.substring(6));
					result.add(svc);
					// The check is for exact equality with maxResults, so the round stops at the
					// moment the shared result reaches that size.
					if (result.size() == maxResults) {
						return;
					}
				} catch (SocketTimeoutException e) {
				} catch (IOException ex) {
					log.error("", ex);
				}
			}
		}

		private void sendQuery(MulticastSocket socket) throws IOException {
			// The counter resets only after exceeding 999999. A counter of 999999 yields query
			// number 1000000, and the next call resets to 0 and sends 1.
			if (queryCounter > 999999) {
				queryCounter = 0;
			}
			String buf = "QUERY-" + identifier + "-" + queryIdSeed + "-" + ++queryCounter;
			byte[] bytes = buf.getBytes();
			DatagramPacket query = new DatagramPacket(bytes, bytes.length);
			query.setAddress(InetAddress.getByName("230.0.0.1"));
			query.setPort(4007);
			socket.send(query);
			log.debug("Sent query, packet {}", NetUtils.describePacket(query));
		}

	}
	
    /**
     * One buffer serves every round of this finder; datagrams longer than 1500 bytes are truncated
     * on receive.
     */
    byte[] receiveBuffer = new byte[1500];
	
}
