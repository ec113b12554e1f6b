/*
 * Returns the broker URL from the core registry. When that value is null or blank, it falls back
 * to a local TCP URL on JmsConfiguration.port.
 */
package rpc2.jms;

import javax.inject.Inject;

import app.core.CoreRegistry;

public class DefaultBrokerUrlProvider implements BrokerUrlProvider {

    private CoreRegistry core;

    @Inject
    public DefaultBrokerUrlProvider(CoreRegistry core) {
        this.core = core;
    }

    @Override
    public String getBrokerUrl() {
        String result = core.getBrokerUrl();
        if (result == null || result.trim().equals("")) {
            result = String.format("tcp://127.0.0.1:%d", JmsConfiguration.port);
        }
        return result;
    }
}
