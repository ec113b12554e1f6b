/*
 * Maps an application name and version to an install directory and reports whether it is present.
 */
package updater.app;

import java.io.File;

import location.Location;

public interface AppRepository {
	boolean isInstalled(String appName, String appVersion);

	File getAppDirectory(String name, String version);

	void setInstallLocation(Location location);
}
