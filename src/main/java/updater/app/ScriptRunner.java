/*
 * Runs optional install scripts from an installed application's directory, first install-script,
 * then install-script-01, with .bat on Windows and .sh elsewhere. On non-Windows systems each
 * existing script is first made owner-executable. It then runs as an external process with the
 * directory as working directory, its output lines sent to the log and a four-minute watchdog.
 * Exit code 111 raises ScriptFailedException; other exit codes and I/O errors are only logged.
 */
package updater.app;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.LogOutputStream;
import org.apache.commons.exec.PumpStreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util.OsCheck;

import proguard.annotation.KeepName;

public class ScriptRunner implements ScriptExecutor  {
	final Logger log = LoggerFactory.getLogger(getClass());
	
	@Override
	public void runInstallScripts(String scriptDirectoryPath) {
		// The first script finishes before the second starts, and a ScriptFailedException from the
		// first means the second is not run.
		runScript(scriptDirectoryPath, scriptName(""));
		runScript(scriptDirectoryPath, scriptName("-01"));
	}

	private String scriptName(String suffix) {
		return OsCheck.isWindows() ? "install-script" + suffix + ".bat" : "install-script" + suffix + ".sh";
	}

	private void runScript(String scriptDirectoryPath, String scriptName) {
		File batchFile = new File(scriptDirectoryPath, scriptName);
		
		// A missing script is not an error; the step is silently skipped.
		if( !batchFile.exists()) return;

		try {
			if (!OsCheck.isWindows()) {
				// Permission errors are logged and execution is still attempted.
				Set<PosixFilePermission> perms = Files.getPosixFilePermissions(batchFile.toPath(), LinkOption.NOFOLLOW_LINKS);
				perms.add(PosixFilePermission.OWNER_EXECUTE);
				Files.setPosixFilePermissions(batchFile.toPath(), perms);
			}
		} catch (Exception ex) {
			log.error("", ex);
		}

		String batchPath = batchFile.getAbsolutePath();
		try {
			CommandLine cmdLine = CommandLine.parse(batchPath);
			DefaultExecutor executor = new DefaultExecutor();

			PumpStreamHandler psh = new PumpStreamHandler(new LogWriter(), new LogWriter());
			executor.setStreamHandler(psh);
			executor.setWorkingDirectory( new File(scriptDirectoryPath) );

			ExecuteWatchdog watchdog = new ExecuteWatchdog(4L * 60 * 1000); // 4 minutes
			// With null exit values the executor treats no exit code as an error, so every code
			// reaches the check below.
			executor.setExitValues(null);
			executor.setWatchdog(watchdog);

			int exitCode = executor.execute(cmdLine);

			log.info("Exit code [{}]", exitCode);
			// 111 is the only failure code; the exception is not an IOException, so it escapes the
			// catch and reaches the caller.
			if (exitCode == 111)
				throw new ScriptFailedException();

		} catch (IOException e) {
			log.error("", e);
		}
	}

	class LogWriter extends LogOutputStream {

		@Override
		protected void processLine(String line, int level) {
			log.info(line);
		}

	}

	@KeepName
	public class ScriptFailedException extends RuntimeException {
	}

}
