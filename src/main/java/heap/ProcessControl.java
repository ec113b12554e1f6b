/*
 * Whether a process controller supervises this process, read by load from the setting
 * process.control.enabled ("1" means yes). exit ends the process.
 */
package heap;

import app.core.FileSettings;
import basic.heap.ExitHandler;

public class ProcessControl {
    private static final ProcessControl instance = new ProcessControl();
    private volatile boolean enabled;

    public static ProcessControl getInstance() {
        return instance;
    }

    public void load() {
        enabled = FileSettings.instance.getBoolean("process.control.enabled", false);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static void exit(int code) {
        ExitHandler.exit(code);
    }
}
