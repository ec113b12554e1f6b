/*
 * This machine's own address.
 */
package discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LocalHost {
    public static InetAddress localAddress() throws UnknownHostException {
        // Resolves the local host name; throws UnknownHostException when it has no address.
        return InetAddress.getLocalHost();
    }
}
