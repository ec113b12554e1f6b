/*
 * Adds a jar to the system class path, where the system class loader still allows it.
 */
package app.agent;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public class SystemClassPath {
    public static void addJarToClasspath(String jarPath) {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        if (!(loader instanceof URLClassLoader)) {
            throw new RuntimeException("Can't add to class path: " + jarPath);
        }
        try {
            Method addUrl = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
            addUrl.setAccessible(true);
            addUrl.invoke(loader, new File(jarPath).toURI().toURL());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
