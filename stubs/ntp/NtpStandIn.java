/*
 * Stand-in for an NTP server, not a real time source. It answers NTP requests over UDP with this
 * machine's clock moved by a settable offset, so ClockChecker sees a skew.
 *
 * Settings (system properties): ntp.host (default localhost), ntp.port (default 12300) and
 * ntp.offset.seconds (default 300).
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

public class NtpStandIn {

	public static void main(String[] args) throws Exception {
		InetAddress host = InetAddress.getByName(System.getProperty("ntp.host", "localhost"));
		int port = Integer.parseInt(System.getProperty("ntp.port", "12300"));
		long offsetMillis = (long) (Double.parseDouble(System.getProperty("ntp.offset.seconds", "300")) * 1000);
		try (DatagramSocket socket = new DatagramSocket(port, host)) {
			System.out.println(String.format("NTP stand-in on %s:%d, offset %d ms", host.getHostAddress(), port, offsetMillis));
			while (true) {
				NtpV3Impl request = new NtpV3Impl();
				DatagramPacket in = request.getDatagramPacket();
				socket.receive(in);
				TimeStamp received = TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis);
				NtpV3Impl reply = new NtpV3Impl();
				reply.setMode(NtpV3Packet.MODE_SERVER);
				reply.setVersion(request.getVersion());
				reply.setStratum(1);
				reply.setReferenceId(0x4c4f434c); // "LOCL"
				reply.setReferenceTime(received);
				reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
				reply.setReceiveTimeStamp(received);
				reply.setTransmitTime(TimeStamp.getNtpTime(System.currentTimeMillis() + offsetMillis));
				DatagramPacket out = reply.getDatagramPacket();
				out.setAddress(in.getAddress());
				out.setPort(in.getPort());
				socket.send(out);
				System.out.println("answered " + in.getAddress().getHostAddress() + ":" + in.getPort());
			}
		}
	}
}
