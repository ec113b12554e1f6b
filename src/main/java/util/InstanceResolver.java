/*
 * Maps a requested class to an instance of it, as Agent's RPC executor and bindings use.
 */
package util;

public interface InstanceResolver {

  <T> T getInstance(Class<T> type);
}
