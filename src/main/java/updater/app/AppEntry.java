/*
 * One application version to install, locally or for relay.
 */
package updater.app;

public class AppEntry {
	public String name;
	public String version;
	public boolean forRelay;
}
