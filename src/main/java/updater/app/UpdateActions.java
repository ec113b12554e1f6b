/*
 * Loads pending application entries and the update URL, then exposes both.
 */
package updater.app;

import java.util.List;

public interface UpdateActions {

	void loadApps();

	List<AppEntry> getApps();

	String getUpdateUrl();

}
