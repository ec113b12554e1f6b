/*
 * Names a running app: short name, version and combined full name.
 */
package app.core;

public interface AppIdentity {
    String getAppName();
    String getVersion();
    String getFullName();
}
