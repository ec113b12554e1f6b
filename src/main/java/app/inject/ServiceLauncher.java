/*
 * Starts an application under Guice. run first lets handleInstallService act on an install flag,
 * which installs the service and exits; otherwise it bootstraps, builds an injector from the given
 * modules plus bindings for the action type and InstanceResolver, starts agents, archives logs and
 * only then executes the action.
 */
package app.inject;

import app.agent.AgentStarter;
import app.core.AppBootstrap;
import app.core.AppModule;
import app.core.ProgramArgs;
import app.core.ThrowingAction;
import app.logging.LogArchiver;
import app.service.ServiceInstaller;

import basic.heap.ExitHandler;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.InstanceResolver;

public class ServiceLauncher {
    final static Logger log = LoggerFactory.getLogger(ServiceLauncher.class);

    public static void run(Class<? extends ThrowingAction> type, String[] args, Module... modules) {
        if (handleInstallService(type, args)) {
            return;
        }

        try {
            AppBootstrap.start(type);

            ArrayList<Module> mods = new ArrayList<>(Arrays.asList(modules));
            // Binds ThrowingAction to the caller's type so the injector builds it with its
            // dependencies; a second binding for either type in the given modules makes
            // createInjector fail.
            mods.add(0, new AbstractModule() {
                @Override
                protected void configure() {
                    bind(ThrowingAction.class).to(type);
                    bind(InstanceResolver.class).to(InstanceLocator.class);
                }
            });
            Injector services = Guice.createInjector(mods);

            AgentStarter agentStarter = services.getInstance(AgentStarter.class);
            agentStarter.start();

            LogArchiver logArchiver = services.getInstance(LogArchiver.class);
            logArchiver.archive();

            ThrowingAction app = services.getInstance(ThrowingAction.class);
            app.execute();
        } catch (Exception e) {
            log.error("", e);
        }
    }

    public static boolean handleInstallService(Class<?> type, String[] args) {
        ProgramArgs.args = args;
        if (!ProgramArgs.contains("--install-service")) {
            return false;
        }

        AppBootstrap.start(type);

        Injector injector = Guice.createInjector(new BindingModule() {
            @Override
            protected void configure() {
                // The install path binds only AppModule's list, not the caller's modules or action
                // type.
                configureBindings(new AppModule());
            }
        });

        int exitCode;
        ServiceInstaller installer = injector.getInstance(ServiceInstaller.class);
        if (installer.install())
            exitCode = 0;
        else
            exitCode = 111;

        // The process exits with 0 on success and 111 on failure; the true result tells run to
        // stop.
        ExitHandler.exit(exitCode);
        return true;
    }
}
