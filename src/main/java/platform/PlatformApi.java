/*
 * Declares no methods, so it names a type and nothing more.
 */
package platform;

public interface PlatformApi {
}
