/*
 * Tracks the network interfaces that are up, carry an IPv4 address and can multicast (loopback
 * included). refresh reports whether that set changed since the last call.
 */
package discovery.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterfaceRegistry {
    private List<NetworkInterface> interfaces = new ArrayList<>();

    public synchronized boolean refresh() {
        List<NetworkInterface> found = new ArrayList<>();
        try {
            for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (net.isUp() && (net.supportsMulticast() || net.isLoopback()) && hasIpv4(net)) found.add(net);
            }
        } catch (SocketException e) {
            throw new RuntimeException(e);
        }
        boolean changed = !found.equals(interfaces);
        interfaces = found;
        return changed;
    }

    private boolean hasIpv4(NetworkInterface net) {
        for (InetAddress addr : Collections.list(net.getInetAddresses())) {
            if (addr instanceof Inet4Address) return true;
        }
        return false;
    }

    public synchronized List<NetworkInterface> interfaces() {
        return interfaces;
    }
}
