/*
 * A service found by a query, with the address its reply came from.
 */
package discovery.model;

import java.net.InetAddress;

public class DiscoveredService extends ServiceInfo {
    public InetAddress address;

    @Override
    public String toString() {
        return super.toString() + ",a=" + address;
    }
}
