/*
 * Loads a Java agent into the JVM this code runs in, using the JDK attach API. The API is reached
 * by reflection, so its class is looked up only at run time. attachAgent first resolves the
 * VirtualMachine class through loadAttachApi, which falls back to the JRE's tools.jar. It then
 * attaches to its own process, loads the agent jar with its parameters and detaches.
 */
package app.agent;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaAgentLoader {
    private Class vmClass;

    public void attachAgent(String pathToAgentJar, String params) {
        Logger log = LoggerFactory.getLogger(this.getClass());
        // This call sits outside the try below, so a missing attach API reaches the caller instead
        // of being logged.
        loadAttachApi();
        try {
            String nameOfRunningVM = ManagementFactory.getRuntimeMXBean().getName();
            // This takes the text before '@' as the process id. If the name has no '@', indexOf
            // returns -1, substring throws, and the catch below logs the error.
            String pid = nameOfRunningVM.substring(0, nameOfRunningVM.indexOf('@'));
            // attach is static, so there is no target instance.
            Object vm = invokeReflective(vmClass, null, "attach", new Class[]{String.class}, pid);
            log.info("Loading javaagent params [{}] jar [{}]", params, pathToAgentJar);
            invokeReflective(vmClass, vm, "loadAgent", new Class[]{String.class, String.class}, pathToAgentJar, params);
            invokeReflective(vmClass, vm, "detach", new Class[0]);
        } catch (Exception ex) {
            // Any failure after the attach API is resolved is logged here and not passed on.
            log.error("", ex);
        }
    }

    /**
     * Only methods declared directly on clazz are found. Reflective failures are wrapped in an
     * unchecked exception.
     */
    private Object invokeReflective(Class clazz, Object instance, String methodName, Class<?>[] argsType, Object... args) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, argsType);
            return method.invoke(instance, args);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // Resolves the attach API, adding tools.jar of the running JRE when it is not on the classpath
    public void loadAttachApi() {
        try {
            vmClass = Class.forName("com.sun.tools.attach.VirtualMachine");
        } catch (ClassNotFoundException e) {
            // For example, a java.home of /opt/jdk/jre resolves to /opt/jdk/lib/tools.jar.
            String toolsJar = Paths.get(System.getProperty("java.home"))
                    .resolve("../lib/tools.jar")
                    .normalize()
                    .toString();
            boolean toolsJarExists = new File(toolsJar).exists();
            if (!toolsJarExists) {
                throw new RuntimeException("Jar not found: " + toolsJar);
            }
            // The lookup below is tried once more only after SystemClassPath.addJarToClasspath has
            // received the jar path. A second failure becomes unchecked.
            SystemClassPath.addJarToClasspath(toolsJar);
            try {
                vmClass = Class.forName("com.sun.tools.attach.VirtualMachine");
            } catch (ClassNotFoundException e1) {
                throw new RuntimeException(e1);
            }
        }
    }
}
