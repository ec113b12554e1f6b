/*
 * Gives access to the repository where relay application packages are installed.
 */
package updater.server;

import updater.app.AppRepository;

public interface ServerRepositoryProvider {

	AppRepository getAppRepository();

}
