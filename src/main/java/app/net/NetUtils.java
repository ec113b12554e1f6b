/*
 * Helpers for sleeping and for turning UDP packet payloads into strings.
 */
package app.net;

import java.net.DatagramPacket;

public class NetUtils {

	public static void sleepQuietly(long millis){
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interruption is wrapped in a RuntimeException, so callers need no checked catch.
			throw new RuntimeException(e);
		}
	}
	
	public static String describePacket(DatagramPacket packet){
		return String.format("pkt content: [%s] address %s of length %d ",new String(packet.getData(), packet.getOffset(), packet.getLength()).trim(),
				packet.getAddress(),packet.getLength());
	}
	
	
	public static String extractData(DatagramPacket packet){
		String dataStr=new String(packet.getData(), packet.getOffset(), packet.getLength());
		// Cuts the text at the first NUL character, so "ping\0\0" becomes "ping"; only the received
		// getLength bytes are decoded, with the platform charset.
		int pos=dataStr.indexOf((byte)0);
		if(pos>-1)
			dataStr=dataStr.substring(0, pos);
		return dataStr;
	}

}
