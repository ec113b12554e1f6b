/*
 * The client queue of this app: "client.<core id>.<app name>", read fresh on every call, so a new
 * core id gives a new name.
 */
package rpc2.jms;

import javax.inject.Inject;

import app.core.AppIdentity;
import app.core.CoreRegistry;

public class QueueName implements QueueNameSupplier {

    private final CoreRegistry core;
    private final AppIdentity appInfo;

    @Inject
    public QueueName(CoreRegistry core, AppIdentity appInfo) {
        this.core = core;
        this.appInfo = appInfo;
    }

    @Override
    public String getName() {
        return String.format("client.%s.%s", core.getId(), appInfo.getAppName());
    }
}
