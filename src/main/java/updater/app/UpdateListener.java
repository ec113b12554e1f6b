/*
 * Callbacks that install an announced application version, either locally or for relay.
 */
package updater.app;

import java.io.IOException;

public interface UpdateListener {
	void notifyAvailability(String urlAppMask, String name, String version) throws Exception;
	void notifyAvailabilityForRelay(String updateUrl, AppEntry appPackage) throws IOException;
}
