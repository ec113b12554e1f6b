/*
 * Serves InstanceResolver lookups from the Guice injector it is constructed with, logging at debug
 * level each requested type with the identity hash of the returned object, which shows whether
 * repeated lookups yield the same instance.
 */
package app.inject;

import com.google.inject.Inject;
import com.google.inject.Injector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.InstanceResolver;

public class InstanceLocator implements InstanceResolver {
    final static Logger log = LoggerFactory.getLogger(InstanceLocator.class);

    private Injector injector;

    @Inject
    public InstanceLocator(Injector injector) {
        this.injector = injector;
    }

    @Override
    public <T> T getInstance(Class<T> type) {
        T result = injector.getInstance(type);

        if (log.isDebugEnabled())
            log.debug("type={} instance={}", type.getName(), System.identityHashCode(result));

        return result;
    }
}
