/*
 * Reads the broker URL from registry key core.updater.broker.url and returns it unchanged, with no
 * fallback, so it may be null or blank.
 */
package rpc2.jms;

import javax.inject.Inject;

import app.core.CoreRegistry;

public class UpdaterBrokerUrlProvider implements BrokerUrlProvider {

    private CoreRegistry core;

    @Inject
    public UpdaterBrokerUrlProvider(CoreRegistry core) {
        this.core = core;
    }

    @Override
    public String getBrokerUrl() {
        return core.getProperty("core.updater.broker.url");
    }
}
