/*
 * Holds the JMS port, 4001 unless changed, which DefaultBrokerUrlProvider uses for its fallback
 * URL. It also keeps the injected settings and registry and a OneConsumerPlugin created at
 * construction.
 */
package rpc2.jms;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.core.CoreRegistry;
import app.core.Settings;
import rpc2.jms.plugin.duplicate.OneConsumerPlugin;

public class JmsConfiguration {

    static final Logger log = LoggerFactory.getLogger(JmsConfiguration.class);

    /**
     * Static and mutable: a change affects every fallback URL built afterwards.
     */
    public static int port = 4001;

    private Settings coreProperties;
    private CoreRegistry core;
    private OneConsumerPlugin duplicateDetector;

    @Inject
    public JmsConfiguration(Settings coreProperties, CoreRegistry coreRegistry) {
        this.coreProperties = coreProperties;
        this.core = coreRegistry;
        duplicateDetector = new OneConsumerPlugin();
    }

}
