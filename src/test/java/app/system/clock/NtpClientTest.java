/*
 * Runs a one-shot fake NTP server on a loopback port, points the file settings at it, and expects
 * NtpClient to compute a 300 s offset from a reply whose timestamps are five minutes ahead.
 */
package app.system.clock;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.Test;

import app.core.FileSettings;
import main.Agent;

public class NtpClientTest {
	@Test
	public void clockSkewReportedByTheNtpServerIsFound() throws Exception {
		// Starts the shared updater before the settings are written.
		Agent.get();
		try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			FileSettings.instance.setProperty("ntp.server", "localhost");
			FileSettings.instance.setProperty("ntp.port", String.valueOf(server.getLocalPort()));
			Thread answer = new Thread(() -> {
				try {
					NtpV3Impl request = new NtpV3Impl();
					// The empty request packet serves as the receive buffer; after receive, the
					// same NtpV3Impl reads the client's transmit timestamp from it.
					DatagramPacket packet = request.getDatagramPacket();
					server.receive(packet);
					NtpV3Impl reply = new NtpV3Impl();
					reply.setMode(4);
					reply.setVersion(3);
					reply.setStratum(1);
					// Echoing the client's transmit time as originate time ties the reply to that
					// request.
					reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
					// Receive and transmit are both 300 000 ms ahead, so with little delay ((T2 -
					// T1) + (T3 - T4)) / 2 comes to (300 + 300) / 2 = 300 s.
					TimeStamp ahead = TimeStamp.getNtpTime(System.currentTimeMillis() + 300_000);
					reply.setReceiveTimeStamp(ahead);
					reply.setTransmitTime(ahead);
					DatagramPacket out = reply.getDatagramPacket();
					// The reply goes to the client's address, taken from the received packet.
					out.setSocketAddress(packet.getSocketAddress());
					server.send(out);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			answer.start();
			// A delta of 1 leaves room for the time the round trip takes.
			assertEquals(300, new NtpClient().query().offset, 1);
		}
	}
}
