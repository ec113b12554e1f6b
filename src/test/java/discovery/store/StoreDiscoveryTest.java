/*
 * The first test runs a device registry in a temporary folder and a responder advertising a
 * broker_store service on port 61699, then starts StoreDiscovery and waits for a broker URL.
 * Keep-alive finder threads are counted by name: starting the responder adds none, a finished
 * discovery adds exactly one. The second test reuses one receive buffer for a long and then a
 * short reply, and checks that NetUtils.extractData reads only the last packet's length.
 */
package discovery.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.Test;

import app.core.CoreRegistryStore;
import app.net.NetUtils;
import discovery.model.ServiceInfo;
import discovery.multicast.MulticastResponder;

public class StoreDiscoveryTest {
	@Test
	public void deviceFindsTheStoreBrokerByMulticast() throws Exception {
		File dir = Files.createTempDirectory("device").toFile();
		// The lambda resolves every location to the temp folder, so the device's registry lives
		// there.
		CoreRegistryStore device = new CoreRegistryStore(location -> dir.getPath());
		device.setProperty("id", "d1");
		MulticastResponder store = new MulticastResponder();
		// s9 and port 61699 are expected back as the parent core id and the port of the found URL.
		store.addService(new ServiceInfo("u9", "broker_store", "s9", 61699));
		long keepAliveFinders = keepAliveFinders();
		store.start();
		assertEquals(keepAliveFinders, keepAliveFinders());

		new StoreDiscovery(device).start();
		// Up to 600 polls of 100 ms, one minute, for discovery to write a broker URL.
		for (int i = 0; i < 600 && device.getBrokerUrl() == null; i++) Thread.sleep(100);
		assertEquals(keepAliveFinders + 1, keepAliveFinders());
		// The found URL is stored both as the registry's broker URL and under the updater's broker
		// key.
		assertEquals(device.getBrokerUrl(), device.getProperty("core.updater.broker.url"));
		assertEquals("s9", device.getProperty("parent.broker.core.id"));
		assertTrue(device.getBrokerUrl(), device.getBrokerUrl().matches("tcp://[0-9.]+:61699"));
	}

	/**
	 * Thread names are the only visible trace of a finder, so live threads are counted by name.
	 */
	static long keepAliveFinders() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("MulticastResponder-finderForKeepalive")).count();
	}

	@Test
	public void aShorterPacketReceivedIntoTheSameBufferIsReadToItsOwnLength() throws Exception {
		try (DatagramSocket in = new DatagramSocket(0, InetAddress.getLoopbackAddress()); DatagramSocket out = new DatagramSocket()) {
			byte[] buffer = new byte[1500];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			// The first reply is longer, so its tail stays in the buffer after the second, shorter
			// one arrives.
			for (String reply : new String[] { "REPLY u=0f1e2d3c,n=keepalive,i=xyz,p=0", "REPLY u=u9,n=broker_store" }) {
				// String length works as the byte count because the replies are ASCII.
				out.send(new DatagramPacket(reply.getBytes(), reply.length(), in.getLocalSocketAddress()));
				// setData resets the length to the whole buffer; otherwise the next receive would
				// be capped at the previous packet's length.
				packet.setData(buffer, 0, buffer.length);
				in.receive(packet);
			}
			// Only the second reply comes back, so extraction stops at the packet's length, not at
			// the buffer's end.
			assertEquals("REPLY u=u9,n=broker_store", NetUtils.extractData(packet));
		}
	}
}
