/*
 * Guice bindings of the updater: the common app, RPC and discovery bindings, the broker URL read
 * from core.updater.broker.url, and each updater interface to its implementation.
 */
package updater;

import app.inject.BindingModule;
import app.net.SingletonBindings;
import rpc2.RpcModule;
import rpc2.jms.BrokerUrlProvider;
import rpc2.jms.UpdaterBrokerUrlProvider;
import updater.app.AppRepository;
import updater.app.AppRepositoryImpl;
import updater.app.Archive;
import updater.app.ArchiveWrapper;
import updater.app.Archiver;
import updater.app.CopyBuffer;
import updater.app.FileCache;
import updater.app.FileCacheImpl;
import updater.app.HttpPackDownloader;
import updater.app.PackDownloader;
import updater.app.ScriptExecutor;
import updater.app.ScriptRunner;
import updater.app.UpdateActions;
import updater.app.UpdateActionsImpl;
import updater.app.UpdateCheck;
import updater.app.UpdateCheckImpl;
import updater.app.UpdateListener;
import updater.app.UpdateNotifier;
import updater.server.ServerRepositoryProvider;
import updater.server.ServerRepositoryProviderImpl;

public class UpdaterModule extends BindingModule {

	@Override
	protected void configure() {
		// The shared app, RPC and singleton bindings come first, and the updater's own bindings
		// follow.
		configureBindings(new app.core.AppModule());
		// RpcModule receives BrokerUrlProvider.class, and this module binds that type itself right
		// after.
		configureBindings(new RpcModule(BrokerUrlProvider.class));
		configureBindings(new SingletonBindings());
		// The one binding here with a scope: every injection of BrokerUrlProvider shares a single
		// UpdaterBrokerUrlProvider.
		bind(BrokerUrlProvider.class).to(UpdaterBrokerUrlProvider.class).in(javax.inject.Singleton.class);
		// From here on each updater interface maps to its implementation with no scope given, so a
		// scope change for any of them belongs on its own line.
		bind(UpdateCheck.class).to(UpdateCheckImpl.class);
		bind(UpdateActions.class).to(UpdateActionsImpl.class);
		bind(UpdateListener.class).to(UpdateNotifier.class);
		bind(AppRepository.class).to(AppRepositoryImpl.class);
		bind(Archive.class).to(ArchiveWrapper.class);
		bind(Archiver.class).to(CopyBuffer.class);
		bind(ScriptExecutor.class).to(ScriptRunner.class);
		bind(PackDownloader.class).to(HttpPackDownloader.class);
		bind(FileCache.class).to(FileCacheImpl.class);
		bind(ServerRepositoryProvider.class).to(ServerRepositoryProviderImpl.class);
	}
}
