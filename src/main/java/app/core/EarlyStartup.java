/*
 * First step after the shared statics exist: sets up the shutdown hooks before anything can add
 * to them.
 */
package app.core;

import tasks.ShutdownHooks;

public class EarlyStartup {
    public static void run() {
        ShutdownHooks.getInstance();
    }
}
