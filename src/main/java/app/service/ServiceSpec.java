/*
 * Holds the paths, name and arguments needed to register a service.
 */
package app.service;

import java.nio.file.Path;

public class ServiceSpec {
    public Path javaExe;
    public Path appDir;
    public String arguments;
    public String serviceName;
    public Path nssmPath;
}
