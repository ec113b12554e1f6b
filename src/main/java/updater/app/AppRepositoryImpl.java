/*
 * Resolves per-application install directories under a root selected by a mutable Location, which
 * starts as the apps location and can be switched with setInstallLocation. The root is resolved
 * again on every call, so a switch affects all later lookups. isInstalled counts an app as present
 * only when its name/version path exists and is a directory.
 */
package updater.app;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import location.Location;
import location.LocationSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppRepositoryImpl implements AppRepository {
	final Logger log = LoggerFactory.getLogger(getClass());

	private LocationSource location;

	private Archiver archive;

	private ScriptExecutor scriptRunner;

	private Location installLocation;

	@Inject
	public AppRepositoryImpl(LocationSource location, Archive archive, ScriptExecutor scriptRunner) {
		this.location = location;
		this.archive = archive;
		this.scriptRunner = scriptRunner;
		installLocation = Location.APPS;
	}

	private String getInstallRoot() {
		return location.resolve(installLocation);
	}

	@Override
	public void setInstallLocation(Location loc) {
		installLocation = loc;
	}

	@Override
	public boolean isInstalled(String appName, String appVersion) {
		File appVer = getAppDirectory(appName, appVersion);
		return appVer.exists() && appVer.isDirectory();
	}

	@Override
	public File getAppDirectory(String appName, String appVersion) {
		File root = new File(getInstallRoot());
		File result = new File(root, appName + "/" + appVersion);
		try {
			// Rejects a name or version that would resolve outside the install root; the directory
			// itself need not exist yet.
			if (!result.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator))
				throw new IllegalArgumentException(String.format("Invalid application name=%s version=%s", appName, appVersion));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
		
	
}
