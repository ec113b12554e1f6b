/*
 * Checks side effects of the running shared updater: the run-info file for version 1.0, log levels
 * taken from the settings while running, and LogArchiver moving other versions' logs aside. The
 * first two poll, because the running app, not the test, does the work. The last test loads a
 * class from a folder whose name has a space and checks the codebase found for it.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

import app.logging.LogArchiver;
import app.util.OsCheck;
import location.DefaultPathProvider;
import main.Agent;

/** What AppBootstrap and ServiceLauncher leave running beside the updater: run-info, log levels, log archive. */
public class RunningAppTest {
	static Agent agent;

	@BeforeClass
	public static void start() throws Exception {
		agent = Agent.get();
	}

	@Test
	public void runInfoFileIsWrittenForTheRunningVersion() throws Exception {
		File runInfo = new File(agent.root, "data/var/runinfo/updater-1.0.txt");
		// Up to 50 polls of 100 ms, about 5 s, before reading the file; the file must exist by
		// then or the read fails.
		for (int i = 0; i < 50 && !runInfo.exists(); i++) Thread.sleep(100);
		assertTrue(FileUtils.readFileToString(runInfo, StandardCharsets.UTF_8).startsWith("Last sleep :1000"));
	}

	@Test
	public void logLevelChangedInTheSettingsIsAppliedWhileRunning() throws Exception {
		Logger logger = Logger.getLogger("demo.level");
		FileSettings.instance.setProperty("log4j.logger.demo.level", "DEBUG");
		// Same 5 s polling, for the settings change to reach log4j.
		for (int i = 0; i < 50 && logger.getLevel() != Level.DEBUG; i++) Thread.sleep(100);
		assertEquals(Level.DEBUG, logger.getLevel());
	}

	@Test
	public void logsOfOtherVersionsAreMovedToPrevious() throws Exception {
		File logs = new File(agent.root, "data/var/log");
		// Only updater logs of a version other than 1.0 should move: updater-0.9.log and its
		// rollover .2 go, updater-1.0.log.7 stays as the current version's, other-0.9.log stays as
		// another app's.
		for (String name : Arrays.asList("updater-0.9.log", "updater-0.9.log.2", "updater-1.0.log.7", "other-0.9.log"))
			FileUtils.touch(new File(logs, name));
		// An older previous/updater-0.9.log already exists, so the moved file collides; the last
		// assertion expects exactly one file in previous named with the updater-0.9.log_ prefix.
		FileUtils.touch(new File(logs, "previous/updater-0.9.log"));
		agent.injector.getInstance(LogArchiver.class).archive();
		assertFalse(new File(logs, "updater-0.9.log").exists());
		assertTrue(new File(logs, "previous/updater-0.9.log.2").exists());
		assertTrue(new File(logs, "updater-1.0.log.7").exists());
		assertTrue(new File(logs, "other-0.9.log").exists());
		assertEquals(1, new File(logs, "previous").list((dir, name) -> name.startsWith("updater-0.9.log_")).length);
	}

	@Test
	public void codebaseInAFolderWithASpaceIsThatFolder() throws Exception {
		File dir = new File(agent.root, "with space");
		// The class file goes under its package path in the spaced folder, so a loader rooted at
		// that folder can load it.
		FileUtils.copyURLToFile(OsCheck.class.getResource("OsCheck.class"), new File(dir, "app/util/OsCheck.class"));
		// The codebase property is cleared for the duration of the test and restored in finally,
		// so the result has to come from the loaded class.
		String codebase = System.clearProperty("codebase");
		// A null parent means OsCheck cannot come from the test classpath, only from dir.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, null)) {
			// The URL of dir carries the space as %20, so equality requires the provider to hand
			// back the decoded folder path.
			assertEquals(dir, new File(new DefaultPathProvider(loader.loadClass("app.util.OsCheck")).getCodebaseSource()));
		} finally {
			System.setProperty("codebase", codebase);
		}
	}
}
