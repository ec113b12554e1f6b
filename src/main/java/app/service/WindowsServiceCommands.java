/*
 * Carries out the service steps as Windows command lines run through a CommandRunner. sc stops,
 * deletes and starts the service. install registers it with nssm, retrying with growing pauses,
 * and then writes its launch settings under the service's Parameters registry key. Only the nssm
 * install step checks an exit code. The results of the sc and reg add commands are ignored.
 */
package app.service;

import app.util.Sleeper;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsServiceCommands implements ServiceCommands {
    final Logger log = LoggerFactory.getLogger(this.getClass());
    private final CommandRunner executor;
    private final Sleeper sleeper;

    @Inject
    public WindowsServiceCommands(CommandRunner execCommand, Sleeper sleep) {
        this.executor = execCommand;
        this.sleeper = sleep;
    }

    @Override
    public void stop(String serviceName) {
        executor.execute("sc stop " + serviceName);
    }

    @Override
    public void delete(String serviceName) {
        executor.execute("sc delete " + serviceName);
    }

    @Override
    public boolean install(ServiceSpec serviceSpec) {
        final int retryCount = 10;
        long sleepTime = 3000;
        // Up to ten attempts. The pause doubles after each failure: 3, 6, 12 and so on up to 768
        // seconds after attempt nine. Nine failures add up to 1533 seconds of waiting before false
        // is returned.
        for (int idx = 1; idx <= retryCount; idx++) {
            // Success means exit code 0. The application argument on this line is a fixed word,
            // and the Application value written below points the service at javaExe.
            boolean success = executor.execute(String.format("%s install %s service-exe",
                    serviceSpec.nssmPath.toString(), serviceSpec.serviceName)) == 0;
            if (success) {
                break;
            }
            if (idx == retryCount) {
                log.warn("Retry exausted");
                return false;
            }
            log.warn("Sleeping {} millisec before attempt {}", sleepTime, idx);
            sleeper.sleep(sleepTime);
            sleepTime += sleepTime;
        }

        // These set the executable, working directory and arguments, make nssm restart the app
        // whenever it exits, and set nssm's stop-method waits in milliseconds.
        List<String> regs = Arrays.asList(
                "reg add HKLM\\SYSTEM\\CurrentControlSet\\services\\%SVCNAME%\\Parameters /v Application /t REG_EXPAND_SZ /f /d \"%EXE%\"",
                "reg add HKLM\\SYSTEM\\CurrentControlSet\\services\\%SVCNAME%\\Parameters /v AppDirectory /t REG_EXPAND_SZ /f /d \"%DIR%\"",
                "reg add HKLM\\SYSTEM\\CurrentControlSet\\services\\%SVCNAME%\\Parameters /v AppParameters /t REG_EXPAND_SZ /f /d \"%PARAMS%\"",
                "reg add HKLM\\SYSTEM\\CurrentControlSet\\services\\%SVCNAME%\\Parameters\\AppExit /ve /t REG_SZ /f /d Restart",
                "reg add HKLM\\SYSTEM\\CurrentControlSet\\services\\%SVCNAME%\\Parameters /v AppStopMethodConsole /t REG_DWORD /f /d 10000",
                "reg add HKLM\\SYSTEM\\CurrentControlSet\\services\\%SVCNAME%\\Parameters /v AppStopMethodThreads /t REG_DWORD /f /d 1500",
                "reg add HKLM\\SYSTEM\\CurrentControlSet\\services\\%SVCNAME%\\Parameters /v AppStopMethodWindow /t REG_DWORD /f /d 1500");
        for (String command : regs) {
            // Each replace changes only the templates that contain its placeholder, so every
            // template goes through all four.
            command = command.replace("%SVCNAME%", serviceSpec.serviceName);
            command = command.replace("%EXE%", serviceSpec.javaExe.toString());
            command = command.replace("%DIR%", serviceSpec.appDir.toString());
            // arguments already carries escaped quotes, so the jar path stays quoted inside the
            // quoted %PARAMS% value.
            command = command.replace("%PARAMS%", serviceSpec.arguments);
            executor.execute(command);
        }
        // This is reached only after nssm succeeded. It returns true whatever exit codes the
        // registry writes gave.
        return true;
    }

    @Override
    public void start(String serviceName) {
        executor.execute("sc start " + serviceName);
    }
}
