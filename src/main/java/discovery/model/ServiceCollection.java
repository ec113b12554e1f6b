/*
 * Services found by one search, each counted once however many replies name it.
 */
package discovery.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ServiceCollection {
    private final LinkedHashSet<DiscoveredService> services = new LinkedHashSet<>();

    public synchronized void add(DiscoveredService service) {
        services.add(service);
    }

    public synchronized int size() {
        return services.size();
    }

    public synchronized List<DiscoveredService> toList() {
        return new ArrayList<>(services);
    }
}
