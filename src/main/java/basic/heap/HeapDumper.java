/*
 * Points the JVM's out-of-memory heap dump at a file named after the app in the HEAP_DUMP
 * location, creating the folder first.
 */
package basic.heap;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.sun.management.HotSpotDiagnosticMXBean;

import app.core.AppInfo;
import location.Location;
import location.LocationResolver;

public class HeapDumper {
    final Logger log = LoggerFactory.getLogger(getClass());
    private final LocationResolver location;
    private final AppInfo appInfo;

    public HeapDumper(LocationResolver location, AppInfo appInfo) {
        this.location = location;
        this.appInfo = appInfo;
    }

    public void prepareCandidateDump() {
        try {
            File dir = new File(location.resolve(Location.HEAP_DUMP));
            // Also creates missing parent folders; an existing folder is left as it is.
            dir.mkdirs();
            // Any failure from here on, including a JVM without this bean, only reaches the
            // warning below.
            HotSpotDiagnosticMXBean bean = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
            // Absolute path in the resolved folder, e.g. full name "updater" gives
            // "<folder>/updater.hprof".
            bean.setVMOption("HeapDumpPath", new File(dir, appInfo.getFullName() + ".hprof").getAbsolutePath());
            // The VM options are changed at run time, with no restart.
            bean.setVMOption("HeapDumpOnOutOfMemoryError", "true");
        } catch (Exception ex) {
            // Only logged with its stack, so startup carries on without a dump setting.
            log.warn("", ex);
        }
    }
}
