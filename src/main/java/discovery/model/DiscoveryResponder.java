/*
 * Announces services: answers the queries of finders.
 */
package discovery.model;

public interface DiscoveryResponder {
    void start();

    void addService(ServiceInfo desc);
}
