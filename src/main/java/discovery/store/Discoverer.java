/*
 * Starts looking for the store that this node should follow.
 */
package discovery.store;

public interface Discoverer {
    void start();
}
