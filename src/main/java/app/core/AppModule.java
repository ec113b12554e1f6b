/*
 * Wires interfaces to implementations for injection. The first eight bindings hand out static
 * instances that AppBootstrap assigns, so this module must be built only after bootstrap has run.
 * The rest bind to classes, two of them in singleton scope.
 */
package app.core;

import javax.inject.Singleton;

import basic.binding.ClassBinder;
import messaging.SerializerApi;
import messaging.SpoolApi;
import messaging.SpoolQueue;
import messaging.XmlSerializer;
import location.DefaultPathProvider;
import location.LocationResolver;
import location.LocationSource;
import location.PathProvider;
import app.util.Sleeper;
import app.util.ThreadSleeper;
import app.service.CommandExecutor;
import app.service.CommandRunner;
import app.service.ServiceCommands;
import app.service.ServiceSpecFactory;
import app.service.ServiceSpecProvider;
import app.service.WindowsServiceCommands;
import system.DefaultSystemInfo;
import system.SystemInfo;
import dispatch.DefaultDispatcher;
import dispatch.DefaultGateway;
import dispatch.DefaultSender;
import dispatch.Dispatcher;
import dispatch.Gateway;
import dispatch.Sender;
import platform.PlatformApi;
import platform.PlatformHolder;
import util.RevisionInfo;
import util.Versioned;

public class AppModule extends ClassBinder {
	public AppModule() {
        // Each static field is read when this constructor runs, so it must already be assigned; a
        // later reassignment of the field does not reach this binding.
        bind(SerializerApi.class).toInstance(XmlSerializer.instance);
        bind(CoreRegistry.class).toInstance(CoreRegistryStore.instance);
        bind(LocationSource.class).toInstance(LocationResolver.instance);
        bind(PathProvider.class).toInstance(DefaultPathProvider.instance);
        bind(AppIdentity.class).toInstance(AppInfo.instance);
        bind(Settings.class).toInstance(FileSettings.instance);
        bind(SpoolApi.class).toInstance(SpoolQueue.instance);
        bind(Sleeper.class).toInstance(ThreadSleeper.INSTANCE);
        bind(ServiceCommands.class).to(WindowsServiceCommands.class);
        bind(CommandRunner.class).to(CommandExecutor.class);
        bind(ServiceSpecProvider.class).to(ServiceSpecFactory.class);
        bind(SystemInfo.class).to(DefaultSystemInfo.class);
        bind(Dispatcher.class).to(DefaultDispatcher.class);
        bind(Gateway.class).to(DefaultGateway.class);
        bind(Sender.class).to(DefaultSender.class);
        // Scoped as Singleton, as is Versioned below, so the injector shares one PlatformHolder
        // and one RevisionInfo.
        bind(PlatformApi.class).to(PlatformHolder.class).scope(Singleton.class);

        bind(Versioned.class).to(RevisionInfo.class).scope(Singleton.class);
    }
}
