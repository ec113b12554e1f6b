/*
 * Runs the added hooks once when the JVM shuts down; isShutdown tells whether that began.
 */
package tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShutdownHooks {
    static final Logger log = LoggerFactory.getLogger(ShutdownHooks.class);
    /**
     * Built eagerly at class load, which registers the JVM hook; EarlyStartup's getInstance call
     * triggers exactly that.
     */
    private static final ShutdownHooks instance = new ShutdownHooks();
    /**
     * Copy-on-write lets addHook run while runHooks iterates; a hook added after iteration starts
     * is not run.
     */
    private final List<Runnable> hooks = new CopyOnWriteArrayList<>();
    private volatile boolean shutdown;

    private ShutdownHooks() {
        // Registered only once, because the constructor is private and only the single instance
        // calls it.
        Runtime.getRuntime().addShutdownHook(new Thread(this::runHooks, "shutdown-hooks"));
    }

    public static ShutdownHooks getInstance() {
        return instance;
    }

    public void addHook(Runnable hook) {
        hooks.add(hook);
    }

    public boolean isShutdown() {
        return shutdown;
    }

    private void runHooks() {
        // Set before any hook runs, so isShutdown is already true inside the hooks.
        shutdown = true;
        for (Runnable hook : hooks) {
            try {
                hook.run();
            } catch (Exception ex) {
                log.warn("", ex);
            }
        }
    }
}
