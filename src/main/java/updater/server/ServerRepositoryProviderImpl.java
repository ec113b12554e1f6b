/*
 * Hands out the injected application repository after pointing its install root at the server apps
 * location during construction, so every later lookup through getAppRepository resolves under that
 * location.
 */
package updater.server;

import javax.inject.Inject;

import location.Location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import updater.app.AppRepository;
import updater.app.Archive;

public class ServerRepositoryProviderImpl implements ServerRepositoryProvider {
	final static Logger LOG = LoggerFactory.getLogger(ServerRepositoryProviderImpl.class);

	private AppRepository appRepository;

	private Archive archive;

	@Inject
	public ServerRepositoryProviderImpl(AppRepository appRepository, Archive archive) {
		this.appRepository = appRepository;
		this.archive = archive;
		// Changes the injected instance in place rather than a copy.
		appRepository.setInstallLocation(Location.APPS_SERVER);
	}

	static Object lock = new Object();

	@Override
	public AppRepository getAppRepository() {
		return appRepository;
	}
			
}
