/*
 * Asks an NTP server for the time. The server and port come from the settings ntp.server and
 * ntp.port, by default pool.ntp.org and 123.
 */
package app.system.clock;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import app.core.FileSettings;

/**
 * Settings are looked up on each query, not cached here, and the client is built fresh per call.
 */
public class NtpClient {

    public NtpData query() throws IOException {
        String server = FileSettings.instance.getString("ntp.server", "pool.ntp.org");
        // A non-numeric ntp.port throws NumberFormatException before any network traffic.
        int port = Integer.parseInt(FileSettings.instance.getString("ntp.port", "123"));
        NTPUDPClient client = new NTPUDPClient();
        // Ten seconds; an unanswered request fails with an IOException instead of blocking.
        client.setDefaultTimeout(10000);
        try {
            TimeInfo info = client.getTime(InetAddress.getByName(server), port);
            // Offset and delay are only filled in after computeDetails, in milliseconds.
            info.computeDetails();
            NtpData data = new NtpData();
            // Dividing by 1000.0 gives seconds, e.g. an offset of 1500 ms becomes 1.5.
            data.offset = info.getOffset() / 1000.0;
            data.delay = info.getDelay() / 1000.0;
            data.dispersion = info.getMessage().getRootDispersionInMillisDouble() / 1000.0;
            // The local clock shifted by the offset stands in for the server's time.
            data.time = new Date(System.currentTimeMillis() + info.getOffset());
            return data;
        } finally {
            client.close();
        }
    }
}
