/*
 * Finds the services announced on the network.
 */
package discovery.model;

import java.util.List;

public interface DiscoveryFinder {
    List<DiscoveredService> findServices();
}
