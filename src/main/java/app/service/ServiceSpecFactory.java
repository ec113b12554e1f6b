/*
 * Builds the service spec from the path of the application's jar. The jar's base name becomes the
 * service name. Two directories up from the jar is the app root, which holds bin/nssm.exe and
 * serves as the working directory. The Java executable is looked up two further levels above that
 * root, under a versioned jre folder.
 */
package app.service;

import app.core.AppIdentity;
import app.core.CoreRegistry;
import location.PathProvider;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;

public class ServiceSpecFactory implements ServiceSpecProvider {
    private AppIdentity appInfo;
    private final PathProvider codebase;
    private CoreRegistry core;

    @Inject
    public ServiceSpecFactory(AppIdentity appInfo, PathProvider codebase, CoreRegistry core) {
        this.appInfo = appInfo;
        this.codebase = codebase;
        this.core = core;
    }

    @Override
    public ServiceSpec provideSpec() {
        ServiceSpec serviceSpec = new ServiceSpec();
        serviceSpec.serviceName = getAppJarName();
        // For example, a jar at C:/r/apps/app-demo/lib/app-demo.jar gives the app root
        // C:/r/apps/app-demo.
        Path appRootDir = Paths.get(codebase.getCodebaseSource()).getParent().getParent();
        serviceSpec.nssmPath = appRootDir.resolve("bin/nssm.exe");
        serviceSpec.appDir = appRootDir;
        serviceSpec.javaExe = javaExePath(appRootDir);
        // This yields -jar \"path\". The backslash-escaped quotes keep the path quoted once it is
        // substituted into the double-quoted AppParameters value of a reg add command.
        serviceSpec.arguments = String.format("-jar \\\"%s\\\"", codebase.getCodebaseSource());
        return serviceSpec;
    }

    private String getAppJarName() {
        String jarName = FilenameUtils.getBaseName(codebase.getCodebaseSource());
        // Any base name not starting with "app-" aborts the spec with the full jar path as the
        // message.
        if (!jarName.startsWith("app-")) {
            throw new JarNameException(codebase.getCodebaseSource());
        }
        return jarName;
    }

    private Path javaExePath(Path dir) {
        // java.exe is chosen only when the app name is exactly "pgsql". Every other name gets
        // javaw.exe.
        boolean console = "pgsql".equals(appInfo.getAppName());
        String exe = console ? "java.exe" : "javaw.exe";
        String javaAppVersion = core.getString("java.app.version", "1");
        // Continuing the example, root C:/r/apps/app-demo goes up to C:/r. With the default
        // version "1", that gives C:/r/jre/1/bin/javaw.exe.
        return dir.getParent().getParent().resolve(String.format("jre/%s/bin/%s", javaAppVersion, exe));
    }


    private class JarNameException extends RuntimeException {
        public JarNameException(String message) {
            super(message);
        }
    }
}
