/*
 * Fetches the apps list for this core from the update RPC, drops each package already installed in
 * its target repository and keeps the rest, sorted by AppOrder, together with the server's update
 * URL. Local packages are checked against the injected repository and relay packages against the
 * server repository. getApps and getUpdateUrl return null until loadApps has run, and each call
 * replaces both values.
 */
package updater.app;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.core.CoreRegistry;

import updater.rpc.IUpdaterRpc;
import updater.rpc.RpcProvider;
import updater.server.ServerRepositoryProvider;

import util.TextChecks;

public class UpdateActionsImpl implements UpdateActions {
	private static final Logger log = LoggerFactory.getLogger(UpdateActionsImpl.class);

	private final RpcProvider rpcProvider;
	private final AppRepository packageRepository;

	private ServerRepositoryProvider serverRepositoryProvider;

	private CoreRegistry core;

	private List<AppEntry> apps;
	
	private String updateUrl;

	@Inject
	public UpdateActionsImpl(RpcProvider rpcProvider, AppRepository packageRepository,
			ServerRepositoryProvider serverRepositoryProvider, CoreRegistry core) {
		this.rpcProvider = rpcProvider;
		this.packageRepository = packageRepository;
		this.serverRepositoryProvider = serverRepositoryProvider;
		this.core = core;
	}

	@Override
	public void loadApps() {
		// The broker host may be null and is passed to the RPC as is.
		IUpdaterRpc.AppsResponse appsResponse = rpcProvider.getRpc().apps(core.getId(), core.getUid(), getBrokerHost());
		updateUrl = appsResponse.updateUrl;
		
		if(log.isDebugEnabled()) log.debug("updaterUrl={}", updateUrl);
		
		ArrayList<AppEntry> res = new ArrayList<AppEntry>();
		for (IUpdaterRpc.AppPackage app : appsResponse.list) {
			if (shouldSkip(app)) continue;
			
			AppEntry entry = new AppEntry();
			entry.name = app.name;
			entry.version = app.version;
			entry.forRelay = app.forRelay;
			
			res.add(entry);
			if(log.isDebugEnabled()) log.debug("for me: name={} vers={} forRelay={}", app.name, app.version, app.forRelay);
		}
		// AppOrder returns a read-only view, so callers of getApps cannot change the list.
		apps = new AppOrder(res).sortedApps();
	}

	private String getBrokerHost() {
		try {
			String brokerUrl = core.getBrokerUrl();
			if (TextChecks.isBlank(brokerUrl)) return null;
			return new URI(brokerUrl).getHost();
		} catch( Exception ex){
			return null;
		}
	}

	/**
	 * An already installed version is skipped, so a repeated poll does not download it again.
	 */
	private boolean shouldSkip(IUpdaterRpc.AppPackage app) {
		AppRepository repo = packageRepository;
		if (app.forRelay)
			repo = serverRepositoryProvider.getAppRepository();

		return repo.isInstalled(app.name, app.version);
	}

	@Override
	public List<AppEntry> getApps() {
		return apps;
	}

	@Override
	public String getUpdateUrl() {
		return updateUrl;
	}
}
