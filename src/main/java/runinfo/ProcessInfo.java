/*
 * Name of this process as the JVM gives it, pid@host.
 */
package runinfo;

import java.lang.management.ManagementFactory;

public class ProcessInfo {
    public static String getProcessName() {
        return ManagementFactory.getRuntimeMXBean().getName();
    }
}
