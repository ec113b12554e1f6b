/*
 * Keeps a plain-text status file up to date for the running application. start deletes matching
 * old files from the run-info directory, sets the target file name and launches a thread that
 * rewrites the file about once a second. Each write holds the last sleep interval, the runtime
 * status description and the revision. The file path and sleepMillis are shared between start and
 * the polling thread, so start must run before pollLoop.
 */
package app.runinfo;

import app.core.AppIdentity;
import app.util.TextUtil;
import location.Location;
import location.LocationSource;
import util.RevisionInfo;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RunInfoWriter {
	private static final Logger logger = LoggerFactory
			.getLogger(RunInfoWriter.class);
	private final AppIdentity appInfo;
	private final LocationSource locations;
	private final RuntimeStatus runtimeStatus;
	private final RevisionInfo revisionInfo;
	private File runInfoFile;
	/**
	 * Delay before the next write. It is reset to 1000 ms after each successful write and doubled
	 * after each failed one, up to one minute, and buildContent prints it.
	 */
	private int sleepMillis;

	@Inject
	public RunInfoWriter(LocationSource location, AppIdentity appInfo,
			RevisionInfo revisionInfo) {
		this.appInfo = appInfo;
		this.revisionInfo = revisionInfo;
		runtimeStatus = new RuntimeStatus();
		locations = location;
	}

	public void start() {
		final File runInfoDirectory = new File(
				locations.resolve(Location.RUNINFO));
		runInfoDirectory.mkdirs();
		deleteStaleFiles(runInfoDirectory);
		this.runInfoFile = new File(runInfoDirectory, appInfo.getFullName()
				+ ".txt");
		logger.info("Writing runinfo to {}", runInfoFile.getAbsolutePath());
		try {
			Thread pollThread = new Thread(new Runnable() {

				public void run() {
					pollLoop();
				}
			});
			// Daemon so that the endless polling loop does not keep the JVM alive.
			pollThread.setDaemon(true);
			pollThread.setName(appInfo.getFullName() + "-runinfo");
			pollThread.start();
		} catch (Exception ex) {
			logger.error("", ex);
		}
	}

	private void deleteStaleFiles(File runInfoDirectory) {
		try {
			File[] files = runInfoDirectory.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().startsWith(appInfo.getAppName() + "-")) {
						f.delete();
					}
				}
			}
		} catch (Exception ex) {
			logger.warn("", ex);
		}
	}

	void pollLoop() {
		sleepMillis = 1000;
		while (true) {
			try {
				FileUtils.writeStringToFile(runInfoFile, buildContent());
				sleepMillis = 1000;
			} catch (IOException e) {
				// Example: two failed writes in a row leave 4000 ms, and the next write records
				// that value as Last sleep.
				sleepMillis = Math.min(sleepMillis * 2, 60 * 1000);
				logger.error("", e);
			}
			try {
				Thread.sleep(sleepMillis);
			} catch (InterruptedException e) {
			}
		}
	}

	private String buildContent() {
		StringBuilder sb = new StringBuilder();
		sb.append("Last sleep :" + sleepMillis + TextUtil.LINE_SEPARATOR);
		sb.append(runtimeStatus.describe());
		sb.append(TextUtil.LINE_SEPARATOR);
		sb.append(TextUtil.LINE_SEPARATOR);
		sb.append(revisionInfo.getRevision());
		return sb.toString();
	}
}
