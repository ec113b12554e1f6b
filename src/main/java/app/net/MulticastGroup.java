/*
 * A multicast group on its port, one socket joined on the given interfaces, with a receive
 * timeout in milliseconds. join reopens the socket on the current interfaces.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MulticastGroup {
	static final Logger log = LoggerFactory.getLogger(MulticastGroup.class);
	private final String address;
	private final int port;
	private final int timeout;
	private MulticastSocket socket;

	public MulticastGroup(String address, int port, int timeout) {
		this.address = address;
		this.port = port;
		this.timeout = timeout;
	}

	public synchronized void join(List<NetworkInterface> interfaces) {
		try {
			if (socket != null) socket.close();
			socket = new MulticastSocket(port);
			socket.setSoTimeout(timeout);
			socket.setTimeToLive(4);
			InetSocketAddress group = new InetSocketAddress(InetAddress.getByName(address), port);
			for (NetworkInterface net : interfaces) {
				try {
					socket.joinGroup(group, net);
				} catch (IOException ex) {
					log.debug("Join {} on {} failed: {}", address, net.getName(), ex.toString());
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized MulticastSocket socket() {
		return socket;
	}
}
