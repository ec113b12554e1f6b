/*
 * Reinstalls an operating-system service from a spec built on each call. It stops and deletes any
 * service of that name, then installs it. It starts the service and returns true only when
 * installation reports success.
 */
package app.service;

import javax.inject.Inject;

public class ServiceInstaller {
    private ServiceSpecProvider specProvider;
    private final ServiceCommands commands;


    @Inject
    public ServiceInstaller(ServiceSpecProvider serviceSpecProvider,
                            ServiceCommands osCommand) {
        this.specProvider = serviceSpecProvider;
        this.commands = osCommand;
    }

    public boolean install() {
        ServiceSpec sp = specProvider.provideSpec();
        // The results of stop and delete are not checked, so a first install with no existing
        // service still goes ahead.
        commands.stop(sp.serviceName);
        commands.delete(sp.serviceName);
        final boolean installed = commands.install(sp);
        if (!installed) {
            return false;
        }
        commands.start(sp.serviceName);
        return true;
    }
}
