/*
 * Eagerly created shared instance of the PlatformApi type, declaring no members of its own.
 */
package platform;

public class PlatformHolder implements PlatformApi {

  public static PlatformHolder instance = new PlatformHolder();
}
