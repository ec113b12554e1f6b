/*
 * Reports the app name given at construction and takes the version from the codebase folder name;
 * the full name joins them with a dash, e.g. "myapp-1.2".
 */
package app.core;

import location.PathProvider;

public class AppInfo implements AppIdentity {
    public static AppInfo instance;
    private PathProvider codebase;
    private final String appName;

    public AppInfo(PathProvider codebase, String appName) {
        this.codebase = codebase;
        this.appName = appName;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getVersion() {
        return codebase.getFolderName();
    }

    @Override
    public String getFullName() {
        return getAppName() + "-" + codebase.getFolderName();
    }
}
